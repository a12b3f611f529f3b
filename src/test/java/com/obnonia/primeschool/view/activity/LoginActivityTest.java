/*
 * Exercises LoginActivity under Robolectric. Each test copies the database and opens the screen
 * fresh, then types a phone, ticks or leaves the agreement box and requests an SMS code, whose
 * value TestSupport can read back. The successful sign-in is checked end to end. A known user's
 * StudyDetail and an unexpired KaixinVip are saved in advance, and after login the current user,
 * the local study detail, the VIP flag in shared preferences and the home nickname must all
 * reflect them. Other tests cover repeated sign-ins against the local CreditRecord table, the
 * links to other screens, and rejection of a bad phone, an unchecked agreement or a wrong code.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.CreditRecord;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.KaixinVip;
import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Date;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A phone the screen accepts, in contrast to "12345", which it rejects.
     */
    private static final String PHONE = "13812345678";

    /**
     * Rebuilt before every test by openLogin; the full sign-in test replaces it with the screen
     * opened from home.
     */
    private LoginActivity login;

    /** UserUtil.login opens the screen with a plain Intent when nobody is signed in. */
    @Before
    public void openLogin() {
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private void type(String phone, boolean agree) {
        ((TextView) login.findViewById(R.id.edtUser)).setText(phone);
        ((CheckBox) login.findViewById(R.id.cb_agree)).setChecked(agree);
        // The code button sends a request only when the phone and the agreement pass. Idling lets
        // any toast or code delivery happen before the test checks.
        login.findViewById(R.id.getIdentifyCode).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void smsSignInStoresUserSyncsStudyAndVipAndHomeShowsNickname() throws Exception {
        // login creates the user whose object id the study data is tied to; logging out keeps that
        // user stored with nobody signed in, so the screen must sign it back in.
        KaixinUser known = TestSupport.login(PHONE);
        BmobUser.logOut();
        StudyDetail sd = new StudyDetail();
        sd.setUserID(known.getObjectId());
        sd.setBookID(2);
        sd.setLessonID(3);
        sd.setWordID("4e00");
        sd.setSeeStatus(true);
        // Saved with a null listener; the idle below lets both saves finish before home opens.
        sd.save(null);
        KaixinVip vip = new KaixinVip();
        vip.setPhoneNum(PHONE);
        // The end date is thirty days ahead: 86400000 ms is one day, and 30 × 86400000 =
        // 2592000000 ms, which needs the long literal because the product is larger than an int
        // can hold.
        vip.setEndDate(new BmobDate(new Date(System.currentTimeMillis() + 86400000L * 30)));
        vip.save(null);
        ShadowLooper.idleMainLooper();

        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // With nobody signed in, the search button opens login. Home is paused and stopped so it
        // can be resumed afterwards and refresh its nickname.
        home.get().findViewById(R.id.btn_search).performClick();
        login = TestSupport.next(home.get());
        home.pause().stop();
        type(PHONE, true);
        ((TextView) login.findViewById(R.id.edtIdentifyCode)).setText(TestSupport.smsCode(PHONE));
        // The sign-in button is enabled here, after a code was requested and typed in.
        assertTrue(login.findViewById(R.id.btnLog).isEnabled());
        login.findViewById(R.id.btnLog).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(known.getObjectId(), BmobUser.getCurrentUser().getObjectId());
        assertTrue(login.isFinishing());   // closed by the login bus once the study details synced
        // The study detail saved remotely is now in the local database, looked up by book 2,
        // lesson 3 and the word id as the int 0x4e00, the same hex value as the string "4e00".
        assertTrue(DataHandle.getInstance().getStudyDetail(2, 3, 0x4e00).isSeeStatus());
        assertTrue(login.getSharedPreferences("SP_UTIL", 0).getBoolean("IS_VIP", false));
        // Restarting and resuming home makes it read the user again and show the phone as its
        // nickname.
        home.restart().start().resume();
        assertEquals(PHONE, ((TextView) home.get().findViewById(R.id.main_nickname)).getText().toString());
    }

    @Test
    public void theUsersCreditRecordsAreKeptOnceHoweverOftenItSignsIn() {
        KaixinUser user = TestSupport.login(PHONE);
        CreditRecord r = new CreditRecord();
        r.setUserID(user.getObjectId());
        r.setBookID(2);
        r.setLessonID(3);
        r.setWordID("4e00");
        r.setCreditType(5);
        r.save(null);
        ShadowLooper.idleMainLooper();

        // Two on-screen sign-ins of the same user must still leave one synced CreditRecord row for
        // it in the local db_study_detail database.
        TestSupport.loginOnScreen(PHONE);
        TestSupport.loginOnScreen(PHONE);
        // The count covers rows with the user's object id and Is_Sync equal to 1.
        SQLiteDatabase db = login.openOrCreateDatabase("db_study_detail", 0, null);
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "CreditRecord", "User_Id = ? and Is_Sync = 1",
                new String[]{user.getObjectId()}));
        db.close();
    }

    @Test
    public void linksOpenAgreementRegisterResetAndTeacherLogin() {
        int[] links = {R.id.tv_user_agreement, R.id.tv_register, R.id.tv_forget_password, R.id.tv_teacher_login};
        Class<?>[] screens = {WebViewActivity.class, RegActivity.class, ForgetActivity.class, TeacherLoginActivity.class};
        // Each link is clicked in turn, and the next started activity must be the screen at the
        // same index in screens.
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent next = shadowOf(login).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After the links are followed, the login screen is finishing.
        assertTrue(login.isFinishing());
    }

    @Test
    public void badPhoneOrUncheckedAgreementSendsNoCode() {
        // First a bad phone with the agreement ticked, then a good phone without it; each gives
        // its own toast, no code is stored for PHONE, and the sign-in button stays disabled.
        type("12345", true);
        assertEquals("请您输入正确的用户名或手机号", ShadowToast.getTextOfLatestToast());
        type(PHONE, false);
        assertEquals("请您仔细阅读并慎重决定是否同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.smsCode(PHONE));
        assertFalse(login.findViewById(R.id.btnLog).isEnabled());
    }

    @Test
    public void wrongSmsCodeSignsNobodyIn() {
        type(PHONE, true);
        String code = TestSupport.smsCode(PHONE);
        // Picks a six-digit code that differs from the real one, whatever the real one is.
        String wrong = code.equals("000000") ? "111111" : "000000";
        ((TextView) login.findViewById(R.id.edtIdentifyCode)).setText(wrong);
        login.findViewById(R.id.btnLog).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("登录失败,手机号或验证码错误", ShadowToast.getTextOfLatestToast());
        // The wrong code leaves nobody signed in and keeps the screen open for another try.
        assertNull(BmobUser.getCurrentUser());
        assertFalse(login.isFinishing());
    }
}
