/*
 * Tests the dictation match, TxMatchActivity, in practice and match modes by driving its
 * handwriting pad with synthetic touch strokes and reading results back from the Bmob tables. Each
 * test copies the content database and logs in a user whose objectId is kept in userId. open then
 * goes through the more-functions grid and the mode dialog, and draws the pad once onto a bitmap
 * before any stroke is written. Scores, wrong-book entries, study logs and match scores are
 * fetched with rows, which runs a BmobQuery into a Rows listener and idles the looper until its
 * callback has filled the list.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.MatchScore;
import com.obnonia.primeschool.model.StudyLog;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.widget.TxMatchWriteView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static com.obnonia.primeschool.view.activity.MoreFunctionActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TxMatchActivityTest {

    /** Straight strokes (corner points on a 300 px pad) that the recogniser reads as the key. */
    static final Map<String, int[][]> STROKES = new HashMap<>();

    static {
        // Each int array is one stroke given as x, y corner pairs, so {40, 150, 260, 150} is a
        // line from (40, 150) to (260, 150). Six values, as in the second stroke of 口, make a
        // stroke that turns one corner.
        STROKES.put("一", new int[][]{{40, 150, 260, 150}});
        STROKES.put("口", new int[][]{{60, 110, 60, 190}, {60, 110, 240, 110, 240, 190}, {60, 190, 240, 190}});
        STROKES.put("土", new int[][]{{80, 120, 220, 120}, {150, 40, 150, 250}, {40, 250, 260, 250}});
        STROKES.put("木", new int[][]{{40, 100, 260, 100}, {150, 30, 150, 270}, {150, 100, 50, 230}, {150, 100, 250, 230}});
        STROKES.put("目", new int[][]{{80, 40, 80, 260}, {80, 40, 220, 40, 220, 260}, {80, 110, 220, 110},
                {80, 180, 220, 180}, {80, 260, 220, 260}});
        STROKES.put("耳", new int[][]{{50, 50, 250, 50}, {80, 50, 80, 230}, {200, 50, 200, 270}, {80, 110, 200, 110},
                {80, 170, 200, 170}, {40, 240, 260, 220}});
        STROKES.put("手", new int[][]{{210, 40, 90, 70}, {80, 110, 220, 110}, {60, 170, 240, 170}, {150, 50, 150, 270, 120, 250}});
    }

    /** Writes the character's strokes on the pad as a finger would, five moves a line. */
    static void write(View pad, String character) {
        // Each segment is split into fifths. For 一, k = 1 gives x = 40 + 220 * 1 / 5 = 84 with y
        // staying 150, and k = 5 lands on the end point. A character missing from STROKES makes
        // get return null and the loop throw, which is why the practice test checks containsKey
        // first.
        long t = SystemClock.uptimeMillis();
        for (int[] s : STROKES.get(character)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, s[0], s[1], 0));
            for (int i = 2; i < s.length; i += 2) {
                for (int k = 1; k <= 5; k++) {
                    float x = s[i - 2] + (s[i] - s[i - 2]) * k / 5f;
                    float y = s[i - 1] + (s[i + 1] - s[i - 1]) * k / 5f;
                    // The first argument reads t before t += 10 runs, so each move is stamped 10
                    // ms after the event before it.
                    pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_MOVE, x, y, 0));
                }
            }
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t += 10, MotionEvent.ACTION_UP,
                    s[s.length - 2], s[s.length - 1], 0));
        }
    }

    /** Collects the rows a query finds; subclass it anonymously so that it names the table. */
    static class Rows<T> extends FindListener<T> {
        /**
         * Filled by done and read by rows only after the looper has run the callback; reusing one
         * listener for two queries appends both results to this list.
         */
        final List<T> list = new ArrayList<>();

        @Override
        public void done(List<T> found, BmobException e) {
            list.addAll(found);
        }
    }

    /** The rows of the listener's table whose key equals value, as the Bmob replacement holds them. */
    static <T> List<T> rows(Rows<T> rows, String key, Object value) {
        // Builds an equality query on one column and hands the listener to findObjects. The result
        // only arrives after the main looper runs, which is why the looper is idled before the
        // list is returned.
        BmobQuery<T> query = new BmobQuery<>();
        query.addWhereEqualTo(key, value);
        query.findObjects(rows);
        ShadowLooper.idleMainLooper();
        return rows.list;
    }

    /**
     * objectId of the user logged in before each test; the wrong-book and match-score queries
     * filter on it.
     */
    private String userId;

    @Before
    public void logIn() {
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        userId = TestSupport.login("13800000072").getObjectId();
    }

    /** Opens the match from the more-functions grid and its rule dialog's button. */
    private TxMatchActivity open(int button) throws Exception {
        MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
        // Item 4 of the more-functions grid brings up the dialog whose buttons choose practice
        // (btn_practice) or match mode (btn_match_or_game).
        MoreFunctionActivityTest.tapItem((RecyclerView) more.findViewById(R.id.rcv_more_function), 4);
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        TxMatchActivity match = TestSupport.next(more);
        TxMatchWriteView pad = match.findViewById(R.id.wv_tx_match);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        return match;
    }

    @Test
    public void practiceShowsTheBlankedPhraseAndARightWritingScoresTen() throws Exception {
        TxMatchActivity match = open(R.id.btn_practice);
        TxMatchWriteView pad = match.findViewById(R.id.wv_tx_match);
        // 像只会写几个字的孩子：跳过不会写的题，整轮都不会就重来一轮
        for (int taps = 0; !STROKES.containsKey(pad.getWord().getName()); taps++) {
            // Words with no entry in STROKES are skipped by tapping next. When a round ends, seen
            // as the activity finishing or a dialog with a see-answer button, practice is opened
            // again. The guard fails the test after 300 taps instead of looping forever.
            assertTrue(taps < 300);
            match.findViewById(R.id.tv_tx_match_next).performClick();
            if (match.isFinishing() || ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().findViewById(R.id.btn_see_answer) != null) {
                // Clearing the dialog record stops the next pass from seeing the old round's
                // dialog and reopening at once.
                ShadowDialog.reset();
                match = open(R.id.btn_practice);
                pad = match.findViewById(R.id.wv_tx_match);
            }
        }
        String word = pad.getWord().getName();
        String phrase = text(match.findViewById(R.id.tv_tx_match_phrase));
        // The phrase shows the character replaced by a blank padded with spaces, and its pinyin
        // line is filled.
        assertTrue(phrase.contains(" __ "));
        assertFalse(phrase.contains(word));
        assertFalse(text(match.findViewById(R.id.tv_tx_match_phrase_pinyin)).isEmpty());

        write(pad, word);
        match.findViewById(R.id.tv_tx_match_submit).performClick();
        // A right answer shows this toast, raises the score label to 10 and adds nothing to the
        // wrong book.
        assertEquals("恭喜您写对了，+10分", ShadowToast.getTextOfLatestToast());
        assertEquals("10", text(match.findViewById(R.id.tv_tx_match_score)));
        assertTrue(rows(new Rows<WrongCollection>() { }, "userId", userId).isEmpty());
        // the answer is logged as dictation under the character's own lesson, and earns a point
        StudyLog log = rows(new Rows<StudyLog>() { }, "studyType", 6).get(0);
        assertEquals(word, log.getWrod());
        assertTrue(log.isRight());
        assertEquals(DataHandle.getInstance().searchWord(word).getLessonId(), log.getLessonid());
        assertEquals(Collections.singletonList("听写汉字 +1分"), PointsAndRankingsTest.pointRows());
    }

    @Test
    public void stepTenDrawsFromTheLastTenthOfTheVolume() throws Exception {
        // 一年级上册 has three lessons; its last tenth is lesson 3, 口耳目手足
        SPUtil.saveTxStep(RuntimeEnvironment.getApplication(), 10);
        // The saved step is read when practice opens; with step 10, the first three words must all
        // come from that last lesson, and the assertion message names the word that does not.
        TxMatchActivity match = open(R.id.btn_practice);
        TxMatchWriteView pad = match.findViewById(R.id.wv_tx_match);
        for (int i = 0; i < 3; i++) {
            assertTrue(pad.getWord().getName(), "口耳目手足".contains(pad.getWord().getName()));
            match.findViewById(R.id.tv_tx_match_next).performClick();
        }
    }

    @Test
    public void practiceWrongWritingGoesToTheWrongBookAndOffersTheStrokeDemo() throws Exception {
        TxMatchActivity match = open(R.id.btn_practice);
        TxMatchWriteView pad = match.findViewById(R.id.wv_tx_match);
        String word = pad.getWord().getName();
        write(pad, "一"); // 一 is no word of the content database, so it is always wrong
        match.findViewById(R.id.tv_tx_match_submit).performClick();
        ShadowLooper.idleMainLooper();

        // A wrong writing leaves the score at 0 and adds one wrong-book row of type 2 whose
        // question starts with the word and a #, and splits into three #-separated parts.
        assertEquals("0", text(match.findViewById(R.id.tv_tx_match_score)));
        List<WrongCollection> wrong = rows(new Rows<WrongCollection>() { }, "userId", userId);
        assertEquals(1, wrong.size());
        assertEquals(2, wrong.get(0).getWrongType());
        assertTrue(wrong.get(0).getQuestion().startsWith(word + "#"));
        assertEquals(3, wrong.get(0).getQuestion().split("#").length);

        // Accepting the demo offer shows the demo view and makes next unclickable. Three seconds
        // of looper time are enough here for the demo to hide again and next to be re-enabled,
        // with the same word still on the pad.
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("要看看这个字怎么写吗？", text(offer.findViewById(R.id.tv_default_dialog_message)));
        offer.findViewById(R.id.btn_default_dialog_positive).performClick();
        View demo = match.findViewById(R.id.mhv_tx_match);
        assertEquals(View.VISIBLE, demo.getVisibility());
        assertFalse(match.findViewById(R.id.tv_tx_match_next).isClickable());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, demo.getVisibility());
        assertTrue(match.findViewById(R.id.tv_tx_match_next).isClickable());
        assertEquals(word, pad.getWord().getName());
    }

    @Test
    public void matchEndsOnAWrongWritingWithTheScoreDialogAndSubmitsTheScore() throws Exception {
        TxMatchActivity match = open(R.id.btn_match_or_game);
        // In match mode the next button carries the stage label, and the first wrong writing ends
        // the run.
        assertEquals("第1关", text(match.findViewById(R.id.tv_tx_match_next)));
        write((View) match.findViewById(R.id.wv_tx_match), "一");
        match.findViewById(R.id.tv_tx_match_submit).performClick();
        ShadowLooper.idleMainLooper();

        Dialog score = ShadowDialog.getLatestDialog();
        assertEquals("您本次听写获得了0分，很遗憾闯关失败！继续努力吧",
                text(score.findViewById(R.id.tv_content)));
        assertEquals(View.VISIBLE, score.findViewById(R.id.btn_see_answer).getVisibility());
        // The saved step stays at 1, and one MatchScore row of type 1 records one attempt with a
        // max score of 0.
        assertEquals(1, SPUtil.getTxStep(match));
        List<MatchScore> scores = rows(new Rows<MatchScore>() { }, "userId", userId);
        assertEquals(1, scores.size());
        assertEquals(Integer.valueOf(1), scores.get(0).getType());
        assertEquals(Integer.valueOf(1), scores.get(0).getCount());
        assertEquals(Integer.valueOf(0), scores.get(0).getMaxScore());
        score.findViewById(R.id.btn_ok).performClick();
        assertTrue(match.isFinishing());
    }

    @Test
    public void blankSubmitIsRefused() throws Exception {
        TxMatchActivity match = open(R.id.btn_match_or_game);
        // An empty pad is refused before anything is scored: a toast, a submit button that stays
        // clickable, and no MatchScore row.
        match.findViewById(R.id.tv_tx_match_submit).performClick();
        assertEquals("空白不可以提交哦", ShadowToast.getTextOfLatestToast());
        assertTrue(match.findViewById(R.id.tv_tx_match_submit).isClickable());
        assertTrue(rows(new Rows<MatchScore>() { }, "userId", userId).isEmpty());
    }

    @Test
    public void theClockCountsDownEachSecondAndStopsInTheBackground() throws Exception {
        TxMatchActivity match = open(R.id.btn_practice);
        TextView clock = match.findViewById(R.id.tv_tx_match_time);
        // the clock is a java.util.Timer that ticks in real time
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper();
        // Strips the s suffix to read the seconds; the first reading must be at most 60 and the
        // next one strictly lower.
        int first = Integer.parseInt(clock.getText().toString().replace("s", ""));
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        int second = Integer.parseInt(clock.getText().toString().replace("s", ""));
        assertTrue(first + " then " + second, first <= 60 && second < first);
        // onPause is called directly on the activity rather than through a controller; after
        // another second the clock must still show its last value.
        match.onPause();
        Thread.sleep(1100);
        ShadowLooper.idleMainLooper();
        assertEquals(second + "s", clock.getText().toString());
    }

    @Test
    public void aGuestIsSentToLogInByBothButtons() throws Exception {
        // With nobody logged in, match mode starts LoginActivity straight from the grid. Practice
        // first opens TxMatchActivity, which finishes during setup and starts LoginActivity
        // itself.
        BmobUser.logOut();
        MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
        MoreFunctionActivityTest.tapItem((RecyclerView) more.findViewById(R.id.rcv_more_function), 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_match_or_game).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());

        MoreFunctionActivityTest.tapItem((RecyclerView) more.findViewById(R.id.rcv_more_function), 4);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_practice).performClick();
        ActivityController<TxMatchActivity> practice = Robolectric.buildActivity(TxMatchActivity.class,
                shadowOf(more).getNextStartedActivity()).setup();
        assertTrue(practice.get().isFinishing());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(practice.get()).getNextStartedActivity().getComponent().getClassName());
        // Destroying the controller takes the finished practice screen through onDestroy before
        // the test ends.
        practice.destroy();
    }
}
