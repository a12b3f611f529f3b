/*
 * Checks the 消消乐 pairing game. A board of item cells is read from the RecyclerView, and each
 * cell's DisappearItem is reached through its ViewHolder tag; partner() finds the cell whose item
 * matches a given cell. The tests click pairs to score (+10 for a match, −5 for a miss, never
 * below 0), pick a mode and difficulty through home dialogs, clear the board to reach the finish
 * dialog and the stored best score, and watch the real-time countdown. Every opened game goes
 * through open(), so @After can destroy it.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.DisappearItem;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.adapter.DisappearGameAdapter.DisappearGameViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 消消乐：配对得分、弹框选模式和难度、最高分、结束弹框、倒计时。 */
@RunWith(RobolectricTestRunner.class)
public class DisappearGameActivityTest {

    /** 游戏的计时器是真实时间的 java.util.Timer，只有 onDestroy 停得了它 */
    private ActivityController<DisappearGameActivity> controller;

    @Before
    public void copyContentDatabase() {
        // The game builds its board from the copied database, so the copy comes before any game
        // opens.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    @After
    public void destroyGame() {
        // Each test's game is destroyed here, so its timer thread cannot keep ticking into the
        // next test.
        if (controller != null) {
            controller.destroy();
        }
    }

    @Test
    public void homeButtonOpensPinyinPairsWhereAMatchScoresTenAndAMissCostsFive() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_xiaoxiaole).performClick();
        DisappearGameActivity game = open(shadowOf(home).getNextStartedActivity());
        List<View> cells = cells(game);
        // 简单：4 列 4 行，字与拼音各一格
        assertEquals(16, cells.size());
        TextView score = game.findViewById(R.id.tv_game_score);

        // 0 分时配错不扣分
        cells.get(0).performClick();
        // A miss at 0 points leaves the score at 0.
        notPartner(cells, cells.get(0)).performClick();
        assertEquals("0", score.getText().toString());

        View first = cells.get(0);
        View second = partner(cells, first);
        // Exactly one of the pair is a single Han character: the != compares the two matches, so
        // this is an exclusive or.
        assertTrue(item(first).getItemStr().matches("\\p{IsHan}") != item(second).getItemStr().matches("\\p{IsHan}"));
        first.performClick();
        second.performClick();
        assertEquals("10", score.getText().toString());
        // Matched cells stop taking clicks.
        assertFalse(first.isClickable() || second.isClickable());

        // Picks cell 1, or cell 2 when cell 1 was the partner just matched, so the next miss
        // starts from an unmatched cell.
        View other = cells.get(cells.get(1) == second ? 2 : 1);
        other.performClick();
        notPartner(cells, other).performClick();
        // 10 − 5 = 5.
        assertEquals("5", score.getText().toString());
    }

    @Test
    public void dialogsChangeToHomophonesAndHardStartSixColumnsOfHomophonePairs() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 首次启动的今日推荐是消消乐
        home.findViewById(R.id.btn_match_or_game).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_disappear_change_type).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_type_tongyin).performClick();
        Dialog start = ShadowDialog.getLatestDialog();
        assertEquals("汉字配同音字", ((TextView) start.findViewById(R.id.tv_disappear_type)).getText().toString());
        start.findViewById(R.id.btn_difficulty_highly).performClick();

        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(DisappearGameActivity.TYPE_TONG_YIN, intent.getIntExtra(DisappearGameActivity.EXTRA_TYPE, -1));
        assertEquals(DisappearGameActivity.DIFFICULTY_HIGHLY, intent.getIntExtra(DisappearGameActivity.EXTRA_DIFFICULTY, -1));
        // 困难：6 列 4 行
        List<View> cells = cells(open(intent));
        assertEquals(24, cells.size());
        // partner() throws when a cell has no match, so this loop checks that every cell has one.
        for (View cell : cells) {
            partner(cells, cell);
        }
    }

    @Test
    public void clearingTheBoardStoresTheBestScoreAndAgainOrLeaveFollow() throws Exception {
        // A stored best of 30, which a full board of 8 pairs (80 points) beats.
        SPUtil.setGameMaxScore(RuntimeEnvironment.getApplication(), DisappearGameActivity.GAME_NAME, 30);
        DisappearGameActivity game = open(null);
        TextView record = game.findViewById(R.id.tv_game_record);
        assertEquals("最高分：30", record.getText().toString());

        clearBoard(game);
        Dialog finish = ShadowDialog.getLatestDialog();
        assertEquals("80", ((TextView) finish.findViewById(R.id.tv_game_finish_score)).getText().toString());
        assertEquals(View.VISIBLE, finish.findViewById(R.id.tv_game_finish_break_score).getVisibility());
        // 80 > 30, so the new best is stored and the record line shows it.
        assertEquals(80, SPUtil.getGameMaxScore(game, DisappearGameActivity.GAME_NAME, 0));
        assertEquals("最高分：80", record.getText().toString());

        finish.findViewById(R.id.btn_game_again).performClick();
        assertEquals("0", ((TextView) game.findViewById(R.id.tv_game_score)).getText().toString());
        for (View cell : cells(game)) {
            assertTrue(cell.isClickable());
        }
        // 第二局配错一次，75 分：最高分不变，也不报新纪录
        List<View> cells = cells(game);
        View second = partner(cells, cells.get(0));
        cells.get(0).performClick();
        second.performClick();
        View other = cells.get(cells.get(1) == second ? 2 : 1);
        other.performClick();
        notPartner(cells, other).performClick();
        clearBoard(game);
        assertEquals("75", ((TextView) finish.findViewById(R.id.tv_game_finish_score)).getText().toString());
        // The same finish dialog is reused; with 75 below 80, the new-record line is hidden.
        assertEquals(View.GONE, finish.findViewById(R.id.tv_game_finish_break_score).getVisibility());
        assertEquals(80, SPUtil.getGameMaxScore(game, DisappearGameActivity.GAME_NAME, 0));

        finish.findViewById(R.id.btn_game_leave).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void countdownTicksEachSecondAndHoldsWhilePaused() throws Exception {
        TextView time = open(null).findViewById(R.id.tv_game_time);
        // 计时器在自己的线程上按真实时间每秒走一次
        Thread.sleep(3000);
        ShadowLooper.idleMainLooper();
        int left = Integer.parseInt(time.getText().toString().replace("s", ""));
        // The assertion only holds once the countdown has dropped below 90.
        assertTrue(left < 90);

        controller.pause();
        Thread.sleep(2000);
        ShadowLooper.idleMainLooper();
        // While paused, the text stays at the value read before the pause.
        assertEquals(left + "s", time.getText().toString());
    }

    private DisappearGameActivity open(Intent intent) {
        // A null intent opens the game with its default type and difficulty; the controller is
        // kept for the @After destroy.
        controller = Robolectric.buildActivity(DisappearGameActivity.class, intent).setup();
        return controller.get();
    }

    /** 把剩下的对子全部配完 */
    private static void clearBoard(DisappearGameActivity game) {
        List<View> cells = cells(game);
        // The clickable check at each step skips partners already matched earlier in the loop.
        for (View cell : cells) {
            if (cell.isClickable()) {
                cell.performClick();
                partner(cells, cell).performClick();
            }
        }
    }

    /** The board's cells; XiaoxiaoleActivityTest reads its board, of the same adapter, through it too. */
    static List<View> cells(Activity game) {
        // Idling first lets the grid bind and lay out its children. Only attached children are
        // collected, so the board must fit on screen.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = game.findViewById(R.id.rcv_disappear_game);
        List<View> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(grid.getChildAt(i));
        }
        return cells;
    }

    private static DisappearItem item(View cell) {
        // The adapter stores each cell's ViewHolder as its tag, and the holder gives back the
        // cell's item.
        return ((DisappearGameViewHolder) cell.getTag()).getItem();
    }

    static View partner(List<View> cells, View cell) {
        for (View other : cells) {
            // A partner is the cell whose item string equals this cell's matches string.
            if (item(other).getItemStr().equals(item(cell).getMatchesStr())) {
                return other;
            }
        }
        throw new AssertionError("no partner for " + item(cell).getItemStr());
    }

    private static View notPartner(List<View> cells, View cell) {
        for (View other : cells) {
            // Skips the cell itself, cells already matched, and its true partner, so a click on
            // the result is always a miss.
            if (other != cell && other.isClickable() && !item(other).getItemStr().equals(item(cell).getMatchesStr())) {
                return other;
            }
        }
        throw new AssertionError();
    }
}
