/*
 * Walks through registration, starting from the login screen's link. fill requests a verification
 * code and types the code TestSupport gives for the phone. It also enters a name, a password and
 * an optional introducer, then submits. One test checks that the new user becomes current and that
 * the introducer gets a KaixinVip row and a RecomRecord row. The other checks that a duplicate
 * user name is refused and no user is saved. Rows are counted with PointsAndRankingsTest.count.
 */
package com.obnonia.primeschool.view.activity;

import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.KaixinVip;
import com.obnonia.primeschool.model.RecomRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RegActivityTest {
    private static final String INTRODUCER = "13900000001";
    private static final String PHONE = "13900000002";

    /** Opens register from the login screen's link and fills it in, the code as the SMS stand-in sent it. */
    private RegActivity fill(String phone, String user, String introducer) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        RegActivity reg = TestSupport.next(login);
        ((TextView) reg.findViewById(R.id.edtPhoneNumber)).setText(phone);
        // The code is requested and the looper idled before the code is read back for this phone.
        reg.findViewById(R.id.tvVerify).performClick();
        ShadowLooper.idleMainLooper();
        ((TextView) reg.findViewById(R.id.edtVerifyCode)).setText(TestSupport.smsCode(phone));
        ((TextView) reg.findViewById(R.id.edtUser)).setText(user);
        ((TextView) reg.findViewById(R.id.edtPassword)).setText("secret1");
        ((TextView) reg.findViewById(R.id.edtIntroducer)).setText(introducer);
        reg.findViewById(R.id.btnReg).performClick();
        ShadowLooper.idleMainLooper();
        return reg;
    }

    @Test
    public void registersUserAndRewardsTheIntroducer() throws Exception {
        // The introducer must already exist as a user. Logging out afterwards means the
        // registration starts with nobody signed in.
        TestSupport.login(INTRODUCER);
        BmobUser.logOut();
        RegActivity reg = fill(PHONE, "xiaoming1", INTRODUCER);

        KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
        assertEquals("xiaoming1", user.getUsername());
        assertEquals(PHONE, user.getMobilePhoneNumber());
        assertEquals(1, PointsAndRankingsTest.count(KaixinVip.class, "phoneNum", INTRODUCER));
        assertEquals(1, PointsAndRankingsTest.count(RecomRecord.class, "presenterPhoneNum", INTRODUCER));
        // Advances the main looper's clock by two seconds, so a delayed finish posted after a
        // successful registration gets to run.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(reg.isFinishing());
    }

    @Test
    public void takenUserNameIsRefused() throws Exception {
        // The first registration, with the introducer's phone, takes the user name; an empty
        // introducer field means no referral.
        fill(INTRODUCER, "xiaoming1", "");
        BmobUser.logOut();
        RegActivity reg = fill(PHONE, "xiaoming1", "");

        assertTrue(ShadowToast.getTextOfLatestToast().contains("already taken"));
        assertEquals(0, PointsAndRankingsTest.count(KaixinUser.class, "mobilePhoneNumber", PHONE));
        // The register button is clickable again, so the user can correct the name and retry.
        assertTrue(reg.findViewById(R.id.btnReg).isClickable());
        // Even after the same two-second wait, a refused registration leaves the screen open.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(reg.isFinishing());
    }
}
