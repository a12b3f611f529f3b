/*
 * Tests the writing screen, TxhanziActivity, opened with a book id and a lesson index. Characters
 * are drawn on the handwriting pad with stroke on a 10 by 10 grid scaled to the pad, submitted,
 * and the page counter is compared before and after the turn. Because the turn is posted with a
 * delay and then finished on another thread, counterAfterTurn both advances the looper clock and
 * waits in real time. Results are checked in the local study details, the points rows, the wrong
 * book and the home screen's writing bar.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.widget.KProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 写汉字 practice: the lesson's characters to write, judged, recorded, and the page turning after a right one. */
@RunWith(RobolectricTestRunner.class)
public class TxhanziActivityTest {

    @Before
    public void setUp() {
        // Only the content database is shared setup; each test logs in its own account.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    /** The screen as BookStudyActivity's 写汉字 button opens it. */
    private static TxhanziActivity open(int bookId, int lesson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxhanziActivity.class)
                .putExtra("EXTRA_BOOK_ID", bookId).putExtra("EXTRA_LESSON_INDEX", lesson);
        return Robolectric.buildActivity(TxhanziActivity.class, intent).setup().get();
    }

    private static String counter(TxhanziActivity tx) {
        return ((TextView) tx.findViewById(R.id.txhanzi_yeshu)).getText().toString();
    }

    /** One stroke through the given points (x, y pairs, 0-10) in a square as wide as the pad. */
    private static void stroke(View pad, int... xy) {
        // One grid unit is a tenth of the pad's shorter side, so on a 300 px wide pad the point
        // (2, 4) lands at (60, 120). Each segment becomes ten moves stamped t + i * 10 + s, so
        // later segments get later times, and the up comes at t + 200.
        float w = Math.min(pad.getWidth(), pad.getHeight()) / 10f;
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0] * w, xy[1] * w, 0));
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                float x = (xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10f) * w;
                float y = (xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10f) * w;
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + s, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        int n = xy.length;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, xy[n - 2] * w, xy[n - 1] * w, 0));
    }

    /** Runs the clock past the delayed turn and lets the turning thread (about a second) finish. */
    private static String counterAfterTurn(TxhanziActivity tx, String from) throws InterruptedException {
        // First advances the looper 2.5 s past the delayed turn, then polls for up to 3 s of real
        // time, idling 100 ms of looper time each round, until the counter differs from the value
        // before the submit. If it never changes, the unchanged counter is returned, which is how
        // a wrong writing is shown to keep its page.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (!from.equals(counter(tx))) {
                break;
            }
            Thread.sleep(50);
        }
        return counter(tx);
    }

    /**
     * 口 in three strokes: the left side, then the top and right side as one turning stroke, then
     * the bottom.
     */
    private static void writeKou(View pad) {
        stroke(pad, 2, 4, 2, 7);
        stroke(pad, 2, 4, 8, 4, 8, 7);
        stroke(pad, 2, 7, 8, 7);
    }

    @Test
    public void twoCharactersWrittenRightInARowAreRecordedAndCountedOnTheWritingBar() throws Exception {
        TestSupport.restartProcess();
        TestSupport.login("13800000041");
        TxhanziActivity tx = open(1, 3);
        // 口, 耳 and 目 are the characters of the lesson to write, in its order
        assertEquals("1/3", counter(tx));
        assertEquals("妈妈在门＿等我。", ((TextView) tx.findViewById(R.id.txhanzi_sentence)).getText().toString());
        View pad = tx.findViewById(R.id.handwriteview);
        writeKou(pad);
        tx.findViewById(R.id.txhanzi_submit).performClick();
        assertEquals("2/3", counterAfterTurn(tx, "1/3"));
        assertEquals("小兔子有一对长长的＿朵。", ((TextView) tx.findViewById(R.id.txhanzi_sentence)).getText().toString());
        // the pad starts empty again, so 耳's six strokes are judged alone
        stroke(pad, 2, 2, 8, 2);
        stroke(pad, 3, 2, 3, 8);
        stroke(pad, 7, 2, 7, 9);
        stroke(pad, 3, 4, 7, 4);
        stroke(pad, 3, 6, 7, 6);
        stroke(pad, 1, 8, 9, 7);
        tx.findViewById(R.id.txhanzi_submit).performClick();
        assertEquals("3/3", counterAfterTurn(tx, "2/3"));

        // After the second right answer, 耳's write status is set in the study details and the
        // points table holds a single +2 row for the writing check. Once the agreement flag is
        // saved, MainActivity's writing bar shows progress 2.
        assertTrue(DataHandle.getInstance().getStudyDetail(1, 3, '耳').isWriteStatus());
        assertEquals(Collections.singletonList("书写评判 +2分"), PointsAndRankingsTest.pointRows());
        SPUtil.saveAgree(RuntimeEnvironment.getApplication());
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(2, ((KProgressBar) home.findViewById(R.id.main_prog_xiezi)).getProgress());
    }

    @Test
    public void aWrongCharacterLeavesThePageForAnotherTryAndGoesToTheWrongBook() throws Exception {
        TestSupport.login("13800000042");
        TxhanziActivity tx = open(1, 3);
        View pad = tx.findViewById(R.id.handwriteview);
        // 一 is not 口
        stroke(pad, 2, 5, 8, 5);
        tx.findViewById(R.id.txhanzi_submit).performClick();
        // The full wait passes with the counter still at 1/3, so no turn happened; the first group
        // of the wrong book then lists 口 as its first question.
        assertEquals("1/3", counterAfterTurn(tx, "1/3"));
        Activity wrongWrites = WrongCollectionActivityTest.openGroup(0);
        assertEquals("口", WrongCollectionActivityTest.question(wrongWrites, R.id.rcv_wrong_write_word, 0));
        // the arrow still turns it
        tx.findViewById(R.id.page_right).performClick();
        assertEquals("2/3", counterAfterTurn(tx, "1/3"));
    }

    @Test
    public void withoutALessonTheScreenCloses() {
        // Only the book id is passed, with no lesson index, and setup alone is enough for the
        // screen to finish.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxhanziActivity.class).putExtra("EXTRA_BOOK_ID", 1);
        TxhanziActivity tx = Robolectric.buildActivity(TxhanziActivity.class, intent).setup().get();
        assertTrue(tx.isFinishing());
    }
}
