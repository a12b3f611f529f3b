/*
 * Plays the homophone-elimination game. A question is shown as a grid of boxes, each with a
 * character in content and its pinyin, and clicking two visible boxes with the same pinyin clears
 * both. Tests check clearing, the wrong-pair and time-up alerts, the 60-second timer, the number
 * of passed levels stored under 同音字大消除, level picking from the grid, and refetching after a failed
 * load. Shown questions are compared with stored ones by normalizing both sides: boxTexts joins
 * the boxes' sorted 字(拼音) strings with colons, and levelTitles sorts and rejoins each title's
 * colon-separated parts, so the comparison ignores box order. solve pairs boxes by pinyin alone,
 * passLevel repeats it while the alert offers 下一题, and next presses the alert button and waits out
 * its fade.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.GameQuestion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 同音字大消除：一关的题目做成格子，同音的两格消掉，配错失败，倒计时，过关存进度，选关。 */
@RunWith(RobolectricTestRunner.class)
public class XiaoYinGameActivityTest {

    /**
     * The key 同音字大消除 holds the number of levels passed. It stays absent after a failure, and
     * passing level 1 as a new player stores 1.
     */
    private final SharedPreferences gameInfo = RuntimeEnvironment.getApplication()
            .getSharedPreferences("gameInfo", Context.MODE_PRIVATE);

    @Test
    public void pairingSameReadingsClearsEachQuestionAndPassingTheLevelStoresProgress() throws Exception {
        // With one level stored, the first grid is checked against the questions of every level,
        // because levelTitles(null) does not filter by mission.
        gameInfo.edit().putInt("同音字大消除", 1).commit();
        // The start screen takes type 同音, which differs from the preference key.
        DajiStartActivity start = Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", "同音")).setup().get();
        start.findViewById(R.id.start).performClick();
        XiaoYinGameActivity game = TestSupport.next(start);
        assertTrue(levelTitles(null).contains(boxTexts(game)));

        solve(game);
        // Once solved, every box's content is hidden.
        for (View box : boxes(game)) {
            assertEquals(View.GONE, box.findViewById(R.id.content).getVisibility());
        }
        assertEquals("答题成功", text(game, R.id.title_time_up));
        assertEquals("下一题", text(game, R.id.next));
        next(game);
        // Only the question index is asserted; the level prefix is left unchecked.
        assertTrue(text(game, R.id.index).endsWith(" 2/10"));
        assertEquals(View.VISIBLE, boxes(game).get(0).findViewById(R.id.content).getVisibility());

        passLevel(game);
        assertEquals("恭喜您解锁了下一关", text(game, R.id.title_time_up));
        // Passing the level raises the stored count from 1 to 2.
        assertEquals(2, gameInfo.getInt("同音字大消除", 0));
        next(game);
        assertTrue(text(game, R.id.index).endsWith(" 1/10"));
        assertFalse(boxes(game).isEmpty());
    }

    @Test
    public void aWrongPairFailsTheLevelAndRetryStartsItAgain() throws Exception {
        // Nothing is stored, so the game opens at level 1.
        XiaoYinGameActivity game = Robolectric.buildActivity(XiaoYinGameActivity.class).setup().get();
        // Kept so the test can show that retry restarts with the same first question.
        String first = boxTexts(game);
        solve(game);
        next(game);
        List<View> boxes = boxes(game);
        // Pairs the first box with the first box whose pinyin differs, which makes a wrong pair on
        // question 2.
        for (View other : boxes) {
            if (!text(other, R.id.pinyin).equals(text(boxes.get(0), R.id.pinyin))) {
                boxes.get(0).findViewById(R.id.content).performClick();
                other.findViewById(R.id.content).performClick();
                break;
            }
        }
        assertEquals("答题错误", text(game, R.id.title_time_up));
        assertEquals("挑战失败", text(game, R.id.message));
        assertEquals("重来", text(game, R.id.next));

        next(game);
        assertTrue(text(game, R.id.index).endsWith(" 1/10"));
        assertEquals(first, boxTexts(game));
        // A failure stores nothing, so the key is still absent.
        assertFalse(gameInfo.contains("同音字大消除"));
    }

    @Test
    public void theSixtySecondTimerRunsForEveryQuestionAndTimeUpOffersRetry() throws Exception {
        XiaoYinGameActivity game = Robolectric.buildActivity(XiaoYinGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The time label is a bare number. After 10 seconds it must be at most 50.
        assertTrue(Integer.parseInt(text(game, R.id.time)) <= 50);
        // Sixty-one seconds in all passes the 60-second limit.
        ShadowLooper.idleMainLooper(51, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, game.findViewById(R.id.alert).getVisibility());
        assertEquals("时间到", text(game, R.id.title_time_up));
        assertEquals("重来", text(game, R.id.next));

        next(game);
        solve(game);
        assertEquals("下一题", text(game, R.id.next));
        next(game);
        assertEquals(View.GONE, game.findViewById(R.id.alert).getVisibility());
        // The timer restarts for each question and runs out again 61 seconds after the move on.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("时间到", text(game, R.id.title_time_up));
    }

    @Test
    public void theLevelGridOpensPassedLevelsAndPlaysTheOnePicked() throws Exception {
        gameInfo.edit().putInt("同音字大消除", 2).commit();
        XiaoYinGameActivity game = Robolectric.buildActivity(XiaoYinGameActivity.class).setup().get();
        game.findViewById(R.id.btn_guangqia).performClick();
        RecyclerView grid = game.findViewById(R.id.points_item);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, grid.getVisibility());
        // With 2 levels passed, cell 2 shows level 3, and cell 3 cannot be clicked.
        assertEquals("3", text(grid.getChildAt(2), R.id.point_title));
        assertFalse(grid.getChildAt(3).findViewById(R.id.point_img).isClickable());

        grid.getChildAt(0).findViewById(R.id.point_img).performClick();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("第1关 1/10", text(game, R.id.index));
        assertTrue(levelTitles("1").contains(boxTexts(game)));
        // 重玩已过的关不改进度
        passLevel(game);
        assertEquals(2, gameInfo.getInt("同音字大消除", 0));
    }

    @Test
    @Config(qualifiers = "w480dp-h240dp")
    public void closedLevelsScrolledIntoTheGridShowNoNumber() {
        // With 2 levels passed, only cells 0 to 2 are open.
        gameInfo.edit().putInt("同音字大消除", 2).commit();
        XiaoYinGameActivity game = Robolectric.buildActivity(XiaoYinGameActivity.class).setup().get();
        game.findViewById(R.id.btn_guangqia).performClick();
        RecyclerView grid = game.findViewById(R.id.points_item);
        ShadowLooper.idleMainLooper();
        // on a low screen the 15 levels do not fit, so scrolling down reuses the open levels' cells
        grid.scrollBy(0, 2000);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Every cell left after the scroll is a closed level, past position 2, and must show
            // an empty title even though its view was recycled.
            assertTrue(grid.getChildAdapterPosition(cell) > 2);
            assertEquals("", text(cell, R.id.point_title));
        }
    }

    @Test
    public void aNewPlayerStartsAtLevelOneAndPassingItMovesOnToLevelTwo() throws Exception {
        DajiStartActivity start = Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", "同音")).setup().get();
        start.findViewById(R.id.start).performClick();
        XiaoYinGameActivity game = TestSupport.next(start);
        assertEquals("第1关 1/10", text(game, R.id.index));
        assertTrue(levelTitles("1").contains(boxTexts(game)));

        passLevel(game);
        // A new player who passes level 1 stores 1, and next moves on to level 2.
        assertEquals(1, gameInfo.getInt("同音字大消除", 0));
        next(game);
        assertEquals("第2关 1/10", text(game, R.id.index));
        assertTrue(levelTitles("2").contains(boxTexts(game)));
        DajiStartActivity again = Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", "同音")).setup().get();
        // The start screen reports the stored count of passed levels.
        assertEquals("已通过1关", text(again, R.id.timu));
    }

    @Test
    public void passingTheCurrentLevelPickedFromTheGridGoesOnToTheNextOne() throws Exception {
        gameInfo.edit().putInt("同音字大消除", 1).commit();
        XiaoYinGameActivity game = Robolectric.buildActivity(XiaoYinGameActivity.class).setup().get();
        // With 1 passed, level 2 is the current level: passing it stores 2 and moves on to level
        // 3.
        pickLevel(game, 2);
        passLevel(game);
        assertEquals(2, gameInfo.getInt("同音字大消除", 0));
        next(game);
        assertEquals("第3关 1/10", text(game, R.id.index));
        assertTrue(levelTitles("3").contains(boxTexts(game)));
        // 重玩刚过的那关不加进度
        pickLevel(game, 2);
        passLevel(game);
        assertEquals(2, gameInfo.getInt("同音字大消除", 0));
    }

    @Test
    public void questionsThatFailToLoadAreSaidSoAndFetchedAgainOnRetry() throws Exception {
        // A directory standing at the question file's path makes the load fail, which shows the
        // 题目加载失败 toast and leaves no boxes.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/GameQuestion.json").mkdirs();
        XiaoYinGameActivity game = Robolectric.buildActivity(XiaoYinGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("题目加载失败", ShadowToast.getTextOfLatestToast());
        assertTrue(boxes(game).isEmpty());

        // Removing the directory does not reload the questions by itself: the timer runs out
        // first, and the retry then fetches level 1.
        new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/GameQuestion.json").delete();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertEquals("时间到", text(game, R.id.title_time_up));
        next(game);
        assertTrue(levelTitles("1").contains(boxTexts(game)));
    }

    /** 打开选关列表，点第 level 关 */
    private static void pickLevel(XiaoYinGameActivity game, int level) {
        game.findViewById(R.id.btn_guangqia).performClick();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) game.findViewById(R.id.points_item)).getChildAt(level - 1).findViewById(R.id.point_img).performClick();
        // The index text confirms the picked level has loaded at question 1.
        assertEquals("第" + level + "关 1/10", text(game, R.id.index));
    }

    /** 消掉所有同音的对子 */
    private static void solve(XiaoYinGameActivity game) {
        List<View> boxes = boxes(game);
        // Every ordered pair is tried. The visibility checks skip boxes already cleared, so a box
        // is never clicked after it is gone, and a == b keeps a box from pairing with itself.
        for (View a : boxes) {
            for (View b : boxes) {
                TextView first = a.findViewById(R.id.content);
                TextView second = b.findViewById(R.id.content);
                if (a != b && first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE
                        && text(a, R.id.pinyin).equals(text(b, R.id.pinyin))) {
                    first.performClick();
                    second.performClick();
                }
            }
        }
    }

    /** 做完本关剩下的题，停在过关提示上 */
    private static void passLevel(XiaoYinGameActivity game) {
        // The cap of 20 rounds sits above the 10 questions of a level.
        for (int i = 0; i < 20; i++) {
            solve(game);
            // Any alert other than 下一题, whether level passed, failed or time up, ends the run.
            if (!text(game, R.id.next).equals("下一题")) {
                return;
            }
            next(game);
        }
    }

    /** 点提示框的按钮，等它淡出 */
    private static void next(XiaoYinGameActivity game) {
        game.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static List<View> boxes(XiaoYinGameActivity game) {
        // Idling first lets the grid lay out its current boxes. Only children attached to the
        // RecyclerView are collected.
        ShadowLooper.idleMainLooper();
        RecyclerView grid = game.findViewById(R.id.word_list);
        List<View> boxes = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            boxes.add(grid.getChildAt(i));
        }
        return boxes;
    }

    /** 格子里的“字(拼音)”，排好序后用冒号连起来 */
    private static String boxTexts(XiaoYinGameActivity game) {
        // The TreeSet sorts the texts and drops duplicates, so box order does not matter.
        TreeSet<String> texts = new TreeSet<>();
        for (View box : boxes(game)) {
            texts.add(text(box, R.id.content) + "(" + text(box, R.id.pinyin) + ")");
        }
        return String.join(":", texts);
    }

    /** 同音字大消除各题（mission 为 null 时不限关）的格子，同 boxTexts 的写法 */
    private static List<String> levelTitles(String mission) {
        final List<String> titles = new ArrayList<>();
        BmobQuery<GameQuestion> query = new BmobQuery<>();
        query.addWhereEqualTo("type", "同音字大消除");
        if (mission != null) {
            query.addWhereEqualTo("mission", mission);
        }
        // Raises the row limit to 1000 for the unfiltered query across all levels.
        query.setLimit(1000);
        query.findObjects(new FindListener<GameQuestion>() {
            @Override
            public void done(List<GameQuestion> list, BmobException e) {
                for (GameQuestion question : list) {
                    // Each title is normalized like boxTexts. For example, "b:a" becomes "a:b".
                    titles.add(String.join(":", new TreeSet<>(Arrays.asList(question.getTitle().split(":")))));
                }
            }
        });
        // The query callback fills titles only while the looper idles here.
        ShadowLooper.idleMainLooper();
        return titles;
    }

    /**
     * Reads a text view inside a grid cell or box; the overload below reads one from the activity.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
