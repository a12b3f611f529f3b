/*
 * Checks the study-score chart. The test raises volume 12's listened count until it matches the
 * highest of all volume study counts, then opens ScoreActivity from the user page. It redraws the
 * ScoreView onto a bitmap canvas and reads the rectangles Robolectric recorded, to confirm that
 * volume 12's listen bar is the tallest. It also checks that the bind button opens BindActivity
 * and that a guest is sent to login.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.view.widget.ScoreView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
    /**
     * Must equal the paint colour ScoreView uses for listen bars, because bars are told apart only
     * by colour.
     */
    private static final int LISTEN_COLOUR = 0xFF43A047;

    /** Whether the chart's last 认字 (listened) bar, volume 12's, is its tallest bar. */
    private static boolean lastVolumeListenBarIsTallest(ScoreView chart) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        float tallest = 0;
        float last = 0;
        for (int i = 3; i < drawn.getRectPaintHistoryCount(); i++) {   // after the three legend keys
            ShadowCanvas.RectPaintHistoryEvent bar = drawn.getDrawnRect(i);
            tallest = Math.max(tallest, bar.bottom - bar.top);
            // Each listen-coloured bar overwrites last, so after the loop it holds the last one
            // drawn, which is taken as volume 12's.
            if (bar.paint.getColor() == LISTEN_COLOUR) {
                last = bar.bottom - bar.top;
            }
        }
        // last > 0 rules out the case where no listen bar was drawn yet, when both values would be
        // 0.
        return last > 0 && last == tallest;
    }

    @Test
    public void chartShowsTheStudyCountsAndBindOpensBindScreen() throws Exception {
        TestSupport.login("15900000019");
        int[] counts = WordStudyStatusUtil.getAllBookStudyCount();
        // Starting at 1 makes the loop below add at least one listen, so volume 12's bar has a
        // positive height even when every count is zero.
        int max = 1;
        for (int c : counts) {
            max = Math.max(max, c);
        }
        while (WordStudyStatusUtil.getListenNum(12) < max) {   // volume 12 listened: the tallest bar
            // a character not listened to yet each time; one already listened to is not counted again
            String character = String.valueOf((char) ('一' + WordStudyStatusUtil.getListenNum(12)));
            WordStudyStatusUtil.saveHasListen(RuntimeEnvironment.getApplication(), 12, 1, character);
            ShadowLooper.idleMainLooper();
        }
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_study_score).performClick();
        ScoreActivity score = TestSupport.next(info);
        ScoreView chart = score.findViewById(R.id.myscore);
        // Retries up to 300 times, 10 ms apart, idling so the counting thread's result reaches the
        // view.
        for (int i = 0; i < 300 && !lastVolumeListenBarIsTallest(chart); i++) {   // counted on a thread
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(lastVolumeListenBarIsTallest(chart));
        // With nothing bound, the tip is empty and opening the screen started no other activity.
        assertEquals("", ((TextView) score.findViewById(R.id.bind_tip)).getText().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        score.findViewById(R.id.bind_btn).performClick();
        BindActivity bind = TestSupport.next(score);
        assertEquals("请输入姓名", ((TextView) bind.findViewById(R.id.register_nickname)).getHint().toString());
    }

    @Test
    public void nobodySignedInIsSentToLogin() {
        // Nobody is signed in, so ScoreActivity redirects to login as soon as it is set up.
        Robolectric.buildActivity(ScoreActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
