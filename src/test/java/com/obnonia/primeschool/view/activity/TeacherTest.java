/*
 * Exercises the teacher screens with a user already logged in by TestSupport.login and a
 * TeacherHomeActivity built before each test. Screens opened from home are fetched with
 * TestSupport.next, and text is entered through type. Asynchronous saves and sign-ins are
 * completed by idling the main looper before asserting on BmobUser's current user and the SPUtil
 * flags. The SMS test logs out first and signs in a different number, PHONE, through
 * LoginActivity's teacher link.
 */
package com.obnonia.primeschool.view.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teacher sign-in, the teacher home, its info screen, log-out and the paid class feature's lock. */
@RunWith(RobolectricTestRunner.class)
public class TeacherTest {
    private TeacherHomeActivity home;
    /**
     * Used only by the SMS sign-in test, apart from the account logged in before each test; the
     * teacher home must show it after sign-in.
     */
    private static final String PHONE = "15800000020";

    @Before
    public void teacherSignedIn() {
        TestSupport.login("15700000021");
        home = Robolectric.buildActivity(TeacherHomeActivity.class).setup().get();
    }

    /**
     * Works through TextView, so it also fills the EditText fields of the info and login screens.
     */
    private static void type(android.app.Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    @Test
    public void teacherInfoSavesNameSchoolAndAddress() throws Exception {
        home.findViewById(R.id.ll_jiaoshiziliao).performClick();
        TeacherInfoActivity info = TestSupport.next(home);
        type(info, R.id.edt_teacher_name, "王老师");
        type(info, R.id.edt_school_name, "实验小学");
        type(info, R.id.edt_school_address, "人民路1号");
        info.findViewById(R.id.btn_teacher_info_save).performClick();
        // The save updates the user in a callback; after idling, the local current user must hold
        // all three fields and the info screen must have finished.
        ShadowLooper.idleMainLooper();

        KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
        assertEquals("王老师", user.getTruename());
        assertEquals("实验小学", user.getSchoolName());
        assertEquals("人民路1号", user.getSchoolAddress());
        assertTrue(info.isFinishing());
    }

    @Test
    public void logOutSignsOutAndOpensHome() {
        home.findViewById(R.id.btn_teacher_logout).performClick();

        // Log-out clears the current user within the click, with no looper idle, starts
        // MainActivity and finishes the teacher home.
        assertNull(BmobUser.getCurrentUser());
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void classManagementStaysLockedAfterAWrongCode() throws Exception {
        home.findViewById(R.id.ll_banjiguanli).performClick();
        PayForClassActivity pay = TestSupport.next(home);
        pay.findViewById(R.id.btn_input).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText("123456");
        // The code dialog's view, reached through the shadow, is the EditText itself. A wrong code
        // keeps the pay screen open and leaves the paid flag false, so the class-management entry
        // still leads to PayForClassActivity.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(pay.isFinishing());
        assertFalse(SPUtil.getHasPayedForClass(pay));
        home.findViewById(R.id.ll_banjiguanli).performClick();
        assertEquals(PayForClassActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void smsCodeSignsInATeacherAndOpensTeacherHome() throws Exception {
        BmobUser.logOut();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_teacher_login).performClick();
        TeacherLoginActivity teacher = TestSupport.next(login);
        type(teacher, R.id.edtUser, PHONE);
        // Requesting the code completes asynchronously; after idling, TestSupport.smsCode supplies
        // the code issued for PHONE so it can be typed.
        teacher.findViewById(R.id.getIdentifyCode).performClick();
        ShadowLooper.idleMainLooper();
        type(teacher, R.id.edtIdentifyCode, TestSupport.smsCode(PHONE));
        teacher.findViewById(R.id.btnLog).performClick();
        ShadowLooper.idleMainLooper();

        // Sign-in must set both the local teacher flag and the user's isTeacher field, finish the
        // login screen and open the teacher home showing the phone number.
        assertTrue(SPUtil.getIsTeacher(teacher));
        assertTrue(BmobUser.getCurrentUser(KaixinUser.class).getIsTeacher());
        assertTrue(teacher.isFinishing());
        TeacherHomeActivity home = TestSupport.next(teacher);
        assertEquals(PHONE, ((TextView) home.findViewById(R.id.txt_teacher_phone)).getText().toString());
    }
}
