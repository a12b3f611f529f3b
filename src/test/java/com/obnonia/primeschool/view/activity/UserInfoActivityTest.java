/*
 * Checks the user screen that the home screen opens for a signed-in user. open logs in, copies the
 * database, clicks the home button, and returns the activity that click started. The first test
 * checks that the name and phone both show the login number, that each row starts its own screen,
 * and that the level-test dialog starts the first-grade game. The second test checks that logging
 * out clears the current user, returns home with the back stack cleared, and finishes the screen.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * Used both as the login and as the expected text of the name and phone rows.
     */
    private static final String PHONE = "13600000004";

    /** The signed-in user's way in: the home screen's user button. */
    private UserInfoActivity open() throws Exception {
        TestSupport.login(PHONE);
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking btn_search is how the home screen reaches the user screen.
        home.findViewById(R.id.btn_search).performClick();
        return TestSupport.next(home);
    }

    @Test
    public void showsTheUserAndOpensTheUsersOwnScreens() throws Exception {
        UserInfoActivity info = open();
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals(PHONE, ((TextView) info.findViewById(R.id.tv_user_phone)).getText().toString());

        // rows and screens are parallel arrays: row i must start screens[i].
        // getNextStartedActivity takes each intent off the queue, so every pass checks only its
        // own click.
        int[] rows = {R.id.tv_user_change_avatar, R.id.tv_user_my_score, R.id.tv_user_study_score, R.id.tv_user_credit_rank};
        Class<?>[] screens = {ChooseImageActivity.class, MyScoreActivity.class, ScoreActivity.class, CreditRankActivity.class};
        for (int i = 0; i < rows.length; i++) {
            info.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        }
        info.findViewById(R.id.tv_user_level_test).performClick();
        Dialog test = ShadowDialog.getLatestDialog();
        assertTrue(test.isShowing());
        // Picking first grade in the dialog starts TestXiaoxiaoleActivity.
        test.findViewById(R.id.btn_first_grade).performClick();
        assertEquals(TestXiaoxiaoleActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logOutSignsOutAndGoesHome() throws Exception {
        UserInfoActivity info = open();
        info.findViewById(R.id.btn_user_logout).performClick();

        // Logging out leaves BmobUser with no current user.
        assertNull(BmobUser.getCurrentUser());
        Intent home = shadowOf(info).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent must carry FLAG_ACTIVITY_CLEAR_TOP, and the user screen must be
        // finishing.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(info.isFinishing());
    }
}
