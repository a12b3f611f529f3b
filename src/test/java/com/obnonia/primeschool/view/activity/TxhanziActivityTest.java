package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;

/** 写汉字 practice: the lesson's characters to write, judged, and the page turning after a right one. */
@RunWith(RobolectricTestRunner.class)
public class TxhanziActivityTest {

    @Before
    public void setUp() {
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

    @Test
    public void aRightlyWrittenCharacterTurnsThePageByItself() throws Exception {
        TxhanziActivity tx = open(1, 3);
        // 口, 目 and 耳 are the characters of the lesson to write
        assertEquals("1/3", counter(tx));
        assertEquals("妈妈在门＿等我。", ((TextView) tx.findViewById(R.id.txhanzi_sentence)).getText().toString());
        View pad = tx.findViewById(R.id.handwriteview);
        stroke(pad, 2, 4, 2, 7);
        stroke(pad, 2, 4, 8, 4, 8, 7);
        stroke(pad, 2, 7, 8, 7);
        tx.findViewById(R.id.txhanzi_submit).performClick();
        assertEquals("2/3", counterAfterTurn(tx, "1/3"));
        assertEquals("同学们的＿光都看向黑板。", ((TextView) tx.findViewById(R.id.txhanzi_sentence)).getText().toString());
    }

    @Test
    public void aWrongCharacterLeavesThePageForAnotherTry() throws Exception {
        TxhanziActivity tx = open(1, 3);
        View pad = tx.findViewById(R.id.handwriteview);
        // 一 is not 口
        stroke(pad, 2, 5, 8, 5);
        tx.findViewById(R.id.txhanzi_submit).performClick();
        assertEquals("1/3", counterAfterTurn(tx, "1/3"));
        // the arrow still turns it
        tx.findViewById(R.id.page_right).performClick();
        assertEquals("2/3", counterAfterTurn(tx, "1/3"));
    }
}
