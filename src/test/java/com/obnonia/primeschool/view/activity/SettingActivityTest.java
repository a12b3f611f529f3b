/*
 * Drives the settings screen under Robolectric and checks each of its rows: the textbook-edition
 * dialog, feedback, rating, about, and the agreement and privacy pages. Every test starts from a
 * freshly copied content database and a fully set-up SettingActivity held in setting. The edition
 * test then reads the same database through DataHandle and a new BookStudyActivity, so it relies
 * on the copy made in the @Before method. Rows that open another screen go through open, which
 * clicks the row and returns the screen it started.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Feedback;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.obnonia.primeschool.view.activity.MoreFunctionActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private SettingActivity setting;

    @Before
    public void openSettings() {
        // Runs before each test and ahead of building the activity, so the stored edition and the
        // lesson and word rows are in place when SettingActivity and DataHandle read them.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    /**
     * Clicks a settings row by its view id and hands back the activity that click started, as
     * TestSupport.next resolves it.
     */
    private Activity open(int row) throws ClassNotFoundException {
        setting.findViewById(row).performClick();
        return TestSupport.next(setting);
    }

    @Test
    public void chosenEditionIsStoredShownAndServesTheBooks() {
        TextView editionTv = setting.findViewById(R.id.tv_edition);
        // The label starts at 人教版 with book 1 stored as edition 1. After 长春版 is chosen, the book,
        // its first lesson and that lesson's first word all carry 3, so the choice is written to
        // every table the study screens read.
        assertEquals("人教版", editionTv.getText().toString());
        assertEquals(1, DataHandle.getInstance().getBook(1).getEdition());

        setting.findViewById(R.id.rl_textbook_choose).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog marks the current edition as selected, and tapping another closes it at once
        // with no confirm step.
        assertTrue(dialog.findViewById(R.id.tv_edition_rjb).isSelected());
        dialog.findViewById(R.id.tv_edition_ccb).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("长春版", editionTv.getText().toString());
        assertEquals(3, DataHandle.getInstance().getBook(1).getEdition());
        assertEquals(3, DataHandle.getInstance().getLessonList(1).get(0).getEdition());
        assertEquals(3, DataHandle.getInstance().getWordList(1, 1).get(0).getEdition());
        // the volume's page shows that edition's own lessons
        Intent volume = new Intent(setting, BookStudyActivity.class).putExtra("extraBookId", 1);
        // Volume 1 opens on the first lesson title of the newly chosen edition, and the right
        // arrow moves to the next one.
        BookStudyActivity study = Robolectric.buildActivity(BookStudyActivity.class, volume).setup().get();
        assertEquals("字词一", text(study.findViewById(R.id.book_title)));
        study.findViewById(R.id.book_right).performClick();
        assertEquals("字词二", text(study.findViewById(R.id.book_title)));
        // 再次打开设置时显示所存的版本
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("长春版", text(again.findViewById(R.id.tv_edition)));
    }

    @Test
    public void feedbackIsKeptWithTheUserThenThankedButAnEmptyOneIsRefused() throws Exception {
        // Logs in first so the saved Feedback row can be tied to this user; the empty submit below
        // only toasts and leaves the screen open.
        KaixinUser user = TestSupport.login("13800000044");
        Activity feedback = open(R.id.rl_user_feedback);
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        assertEquals("请先写下您的意见", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("字再大一点");
        feedback.findViewById(R.id.btn_feedback_submit).performClick();
        // The save completes in a callback, so the thank-you toast and the finish are only visible
        // after the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        // Queries the Feedback table by content; exactly one row must exist, owned by the
        // logged-in user's objectId.
        List<Feedback> kept = TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<Feedback>() { }, "content", "字再大一点");
        assertEquals(1, kept.size());
        assertEquals(user.getObjectId(), kept.get(0).getKaixinUser().getObjectId());
    }

    @Test
    public void rateAsksTheStoreForThisApp() {
        // Rating opens no screen of the app; it fires an ACTION_VIEW intent at a market URI that
        // searches for the app's package name.
        setting.findViewById(R.id.rl_software_grade).performClick();
        Intent market = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=pname:com.obnonia.primeschool", market.getDataString());
    }

    @Test
    public void aboutUsShowsTheVersion() throws Exception {
        Activity about = open(R.id.rl_about_us);
        // The version label is prefixed with 版本 and a space.
        assertEquals("版本 1.0", text(about.findViewById(R.id.tv_about_us_version)));
    }

    @Test
    public void agreementAndPrivacyOpenTheirPages() throws Exception {
        // Parallel arrays pair each row at index i with the title and URL its page must show, so
        // both pages are checked by one loop.
        int[] rows = {R.id.rl_user_agreement, R.id.rl_privacy_policy};
        String[] titles = {"服务协议", "隐私政策"};
        String[] urls = {"https://docs.example/user-agreement", "https://docs.example/privacy-policy"};
        for (int i = 0; i < 2; i++) {
            Activity page = open(rows[i]);
            // Idling runs the new page's posted work before its title and the WebView's last
            // loaded URL are read.
            ShadowLooper.idleMainLooper();
            assertEquals(titles[i], text(page.findViewById(R.id.tv_title)));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
        }
    }
}
