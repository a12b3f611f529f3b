/*
 * Exercises the password reset flow the way a signed-out user meets it: the login screen's link
 * opens ForgetActivity, a phone number is entered, a code is requested, and then the code and a
 * new password are submitted. For a registered phone, the test checks that the submitted code
 * rewrites the stored password and that the screen closes after a delay. For an unregistered
 * phone, it checks that a toast appears and no code is issued. The helpers must be called in
 * order, open before submit, and each one idles the main looper so the callbacks queued by its
 * clicks run before the caller asserts.
 */
package com.obnonia.primeschool.view.activity;

import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForgetActivityTest {
    /**
     * Both tests use this phone, and the second expects it to be unregistered, so it relies on the
     * first test's login not carrying over.
     */
    private static final String PHONE = "13700000003";

    /** Opens reset from the login screen's link and asks for a code for the phone. */
    private ForgetActivity open(String phone) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_password).performClick();
        ForgetActivity forget = TestSupport.next(login);
        ((TextView) forget.findViewById(R.id.edtPhoneNumber)).setText(phone);
        forget.findViewById(R.id.tvVerify).performClick();
        // Idling here runs the code request's callback, so the toast and any issued code exist
        // when open returns.
        ShadowLooper.idleMainLooper();
        return forget;
    }

    /**
     * The two password fields always get the same value, so only the code decides whether the
     * reset succeeds.
     */
    private void submit(ForgetActivity forget, String code) {
        ((TextView) forget.findViewById(R.id.edtSmsCode)).setText(code);
        ((TextView) forget.findViewById(R.id.edtPassword)).setText("newpass9");
        ((TextView) forget.findViewById(R.id.edtConfirm)).setText("newpass9");
        forget.findViewById(R.id.btnmodify).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String users(ForgetActivity forget) throws Exception {
        // Reads the stored user rows as UTF-8 JSON text; callers then match a substring, so the
        // check depends on the exact key/value spacing of that file.
        return new String(Files.readAllBytes(new File(forget.getFilesDir(), "bmob/_User.json").toPath()), "UTF-8");
    }

    @Test
    public void smsCodeSetsTheNewPassword() throws Exception {
        // Logging in registers the phone, and logging out afterwards makes the reset start from a
        // signed-out state.
        TestSupport.login(PHONE);
        BmobUser.logOut();
        ForgetActivity forget = open(PHONE);
        submit(forget, TestSupport.smsCode(PHONE));

        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(users(forget).contains("\"password\":\"newpass9\""));
        // The screen finishes only after a delay, so the clock is advanced two seconds before
        // isFinishing is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(forget.isFinishing());
    }

    @Test
    public void unregisteredPhoneGetsNoCode() throws Exception {
        open(PHONE);

        assertEquals("该号码还未注册,请您注册", ShadowToast.getTextOfLatestToast());
        assertNull(TestSupport.smsCode(PHONE));
    }
}
