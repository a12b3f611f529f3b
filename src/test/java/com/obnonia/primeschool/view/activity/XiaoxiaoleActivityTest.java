/*
 * Drives the TYPE_PIN_YIN mode of XiaoxiaoleActivity for book 1 under Robolectric: it scores one
 * match, restarts while that match's score animation is still running, then clears the whole new
 * board and reads the finish dialog. The stored best score, set before the activity starts,
 * decides whether the dialog reports a record.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** 消消乐 of one book: restart while a match is still fading, and the end dialog's record note. */
@RunWith(RobolectricTestRunner.class)
public class XiaoxiaoleActivityTest {

    /** The game's clock is a real-time java.util.Timer that only onDestroy stops. */
    private ActivityController<XiaoxiaoleActivity> controller;

    @Before
    public void copyContentDatabase() {
        // Runs before each test, so the activity built in the test finds the copied database
        // already in place.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    @After
    public void destroyGame() {
        // Without this the game's real-time Timer thread would keep running into later tests.
        controller.destroy();
    }

    @Test
    public void restartDuringTheScoreAnimationDealsANewBoardAndAnUnbeatenBestIsNoRecord() {
        // A best score of 1000 keeps the final 80 below the record, so the dialog's record line
        // must stay hidden.
        SPUtil.setGameMaxScore(RuntimeEnvironment.getApplication(), XiaoxiaoleActivity.GAME_NAME, 1000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiaoxiaoleActivity.class)
                .putExtra(XiaoxiaoleActivity.EXTRA_BOOKID, 1)
                .putExtra(XiaoxiaoleActivity.EXTRA_TYPE, XiaoxiaoleActivity.TYPE_PIN_YIN);
        // setup() takes the activity through create, start and resume, so the board's cells exist
        // before they are clicked.
        controller = Robolectric.buildActivity(XiaoxiaoleActivity.class, intent).setup();
        XiaoxiaoleActivity game = controller.get();
        List<View> cells = DisappearGameActivityTest.cells(game);
        cells.get(0).performClick();
        DisappearGameActivityTest.partner(cells, cells.get(0)).performClick();
        assertEquals("10", ((TextView) game.findViewById(R.id.tv_game_score)).getText().toString());
        // the +10 bubble is still rising
        game.findViewById(R.id.tv_game_restart).performClick();
        // Restart must show 0 even though the animation from the earlier match has not yet
        // finished.
        assertEquals("0", ((TextView) game.findViewById(R.id.tv_game_score)).getText().toString());

        // Looked up again because restart deals a new board.
        cells = DisappearGameActivityTest.cells(game);
        for (View cell : cells) {
            // No cell may stay disabled by the match that was still fading at restart.
            assertTrue(cell.isClickable());
        }
        for (View cell : cells) {
            // Skips cells already cleared as the partner of an earlier cell in this loop.
            if (cell.isClickable()) {
                cell.performClick();
                DisappearGameActivityTest.partner(cells, cell).performClick();
            }
        }
        Dialog finish = ShadowDialog.getLatestDialog();
        // 80 is eight matches at 10 points each, all scored after the restart, so the 10 from
        // before the restart is not counted.
        assertEquals("80", ((TextView) finish.findViewById(R.id.tv_game_finish_score)).getText().toString());
        // GONE because 80 does not beat the stored 1000.
        assertEquals(View.GONE, finish.findViewById(R.id.tv_game_finish_break_score).getVisibility());
    }
}
