/*
 * Plays the write-a-character game by feeding touch strokes to its writing pad. The tests then
 * check the recognized character, the right and wrong alerts, the countdown, the level progress
 * stored in the gameInfo preferences, and the level grid. answers loads a mission's
 * question-to-answer map from the question store, and each test looks up the shown question in
 * that map to choose the character to write. write sends, for every stroke, a down event,
 * interpolated move events and an up event, then gives recognition a second to finish. next
 * presses the alert's button and waits for its fade. passLevel keeps answering while the alert
 * offers 下一题 and stops on the level's final alert.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 写汉字：在书写板上写出读音对应的字，识别结果对照答案，过关存进度，倒计时，选关。 */
@RunWith(RobolectricTestRunner.class)
public class WriteGameActivityTest {

    /** 第一关各字的笔画：每笔是一串 x,y（约 300 见方） */
    private static final Map<String, int[][]> STROKES = new HashMap<>();

    static {
        // Each row is one stroke made of x,y pairs joined by straight segments. Only level-1
        // answers are here, plus 一 and 二, which the wrong-answer test uses; write has no strokes
        // for any other character.
        STROKES.put("一", new int[][]{{50, 150, 250, 150}});
        STROKES.put("二", new int[][]{{80, 100, 220, 100}, {40, 200, 260, 200}});
        STROKES.put("三", new int[][]{{70, 60, 230, 60}, {90, 150, 210, 150}, {40, 240, 260, 240}});
        STROKES.put("十", new int[][]{{40, 130, 260, 130}, {150, 30, 150, 280}});
        STROKES.put("人", new int[][]{{150, 50, 148, 110, 100, 170, 40, 280}, {128, 170, 200, 230, 290, 280}});
        STROKES.put("大", new int[][]{{30, 100, 270, 100}, {150, 20, 150, 100, 120, 200, 40, 280}, {150, 130, 200, 210, 270, 270}});
        STROKES.put("口", new int[][]{{50, 100, 60, 200}, {50, 100, 250, 100, 240, 200}, {60, 200, 240, 200}});
        STROKES.put("日", new int[][]{{70, 40, 70, 270}, {70, 40, 230, 40, 230, 270}, {70, 155, 230, 155}, {70, 270, 230, 270}});
        STROKES.put("月", new int[][]{{90, 40, 90, 180, 80, 230, 60, 270, 30, 300}, {90, 40, 230, 40, 230, 290, 210, 300, 190, 290},
                {90, 120, 230, 120}, {90, 200, 230, 200}});
    }

    /**
     * The game keeps its progress in this file under the key 写汉字, read here with a default of 0.
     * Passing level 1 stores 2.
     */
    private final SharedPreferences gameInfo = RuntimeEnvironment.getApplication()
            .getSharedPreferences("gameInfo", Context.MODE_PRIVATE);

    @Test
    public void writingEachAnswerPassesTheLevelAndStoresTheNextOne() throws Exception {
        // Opening the game from the start screen with type 写汉字 checks that its start button leads
        // to WriteGameActivity.
        DajiStartActivity start = Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", "写汉字")).setup().get();
        start.findViewById(R.id.start).performClick();
        WriteGameActivity game = TestSupport.next(start);
        Map<String, String> answers = answers("1");
        // point_num shows the level and the question's index out of 10.
        assertEquals("第1关 1/10", text(game, R.id.point_num));

        String answer = answers.get(text(game, R.id.question));
        write(game, answer);
        // The recognized character appears in show before confirm is pressed.
        assertEquals(answer, text(game, R.id.show));
        game.findViewById(R.id.confirm).performClick();
        assertEquals("答对了", text(game, R.id.title_time_up));
        assertEquals("下一题", text(game, R.id.next));
        next(game);
        assertEquals("第1关 2/10", text(game, R.id.point_num));
        // Moving on empties show for the new question.
        assertEquals("", text(game, R.id.show));

        passLevel(game, answers);
        assertEquals("已解锁下一关", text(game, R.id.message));
        // Passing level 1 stores 2 under the game's key.
        assertEquals(2, gameInfo.getInt("写汉字", 0));
        next(game);
        assertEquals("第2关 1/10", text(game, R.id.point_num));
        // The first question after next belongs to mission 2.
        assertTrue(answers("2").containsKey(text(game, R.id.question)));
    }

    @Test
    public void aWrongCharacterFailsAndRetryStartsTheLevelOver() throws Exception {
        // Built directly with no stored progress, the game starts at level 1, which is why
        // answers("1") applies.
        WriteGameActivity game = Robolectric.buildActivity(WriteGameActivity.class).setup().get();
        Map<String, String> answers = answers("1");
        answerRight(game, answers);
        next(game);
        String answer = answers.get(text(game, R.id.question));
        write(game, answer);
        // 清除后重写一个错字
        game.findViewById(R.id.clear).performClick();
        assertEquals("", text(game, R.id.show));
        // Writes a character that cannot be the answer: 二 when the answer is 一, otherwise 一.
        write(game, answer.equals("一") ? "二" : "一");
        game.findViewById(R.id.confirm).performClick();
        assertEquals("答错了", text(game, R.id.title_time_up));
        assertEquals("请重新开始挑战", text(game, R.id.message));
        assertEquals("重来", text(game, R.id.next));

        // Retry goes back to question 1 of the same level.
        next(game);
        assertEquals("第1关 1/10", text(game, R.id.point_num));
        assertTrue(answers.containsKey(text(game, R.id.question)));
    }

    @Test
    public void twentySecondsWithoutAnAnswerFail() throws Exception {
        WriteGameActivity game = Robolectric.buildActivity(WriteGameActivity.class).setup().get();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Five seconds in, the label reads 14s. Fifteen more seconds, 20 in all, run the time out
        // and show the failure alert.
        assertEquals("剩余时间：14s", text(game, R.id.time));
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, game.findViewById(R.id.alert).getVisibility());
        assertEquals("答错了", text(game, R.id.title_time_up));
    }

    @Test
    public void theLevelGridReplaysAPassedLevelWithoutChangingProgress() throws Exception {
        // commit writes the value synchronously, before the activity that reads it is built.
        gameInfo.edit().putInt("写汉字", 3).commit();
        WriteGameActivity game = Robolectric.buildActivity(WriteGameActivity.class).setup().get();
        assertEquals("第3关 1/10", text(game, R.id.point_num));
        game.findViewById(R.id.points).performClick();
        RecyclerView grid = game.findViewById(R.id.points_item);
        // Idling lets the grid lay out its cells so that getChildAt finds them.
        ShadowLooper.idleMainLooper();
        // Cell 2 shows level 3, the stored level. Cell 3, level 4, cannot be clicked.
        assertEquals("3", ((TextView) grid.getChildAt(2).findViewById(R.id.point_title)).getText().toString());
        assertFalse(grid.getChildAt(3).findViewById(R.id.point_img).isClickable());

        // Picking cell 0 hides the grid and restarts at level 1, question 1.
        grid.getChildAt(0).findViewById(R.id.point_img).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, grid.getVisibility());
        assertEquals("第1关 1/10", text(game, R.id.point_num));
        passLevel(game, answers("1"));
        next(game);
        // Replaying a passed level leaves the stored 3 unchanged but still moves on to level 2.
        assertEquals(3, gameInfo.getInt("写汉字", 0));
        assertEquals("第2关 1/10", text(game, R.id.point_num));
    }

    @Test
    public void passingTheCurrentLevelPickedFromTheGridGoesOnToTheNextOne() throws Exception {
        // With nothing stored, cell 0 is the current level, so passing it stores 2.
        WriteGameActivity game = Robolectric.buildActivity(WriteGameActivity.class).setup().get();
        game.findViewById(R.id.points).performClick();
        ShadowLooper.idleMainLooper();
        ((RecyclerView) game.findViewById(R.id.points_item)).getChildAt(0).findViewById(R.id.point_img).performClick();
        ShadowLooper.idleMainLooper();
        passLevel(game, answers("1"));
        assertEquals(2, gameInfo.getInt("写汉字", 0));
        next(game);
        assertEquals("第2关 1/10", text(game, R.id.point_num));
        assertTrue(answers("2").containsKey(text(game, R.id.question)));
    }

    /** 写出当前题的答案并确定 */
    private static void answerRight(WriteGameActivity game, Map<String, String> answers) {
        write(game, answers.get(text(game, R.id.question)));
        game.findViewById(R.id.confirm).performClick();
    }

    /** 答完本关剩下的题，停在过关提示上 */
    private static void passLevel(WriteGameActivity game, Map<String, String> answers) {
        answerRight(game, answers);
        // The loop stops when the alert no longer offers 下一题, meaning the level is passed or
        // failed. The cap of 20 sits above the 10 questions of a level.
        for (int i = 0; i < 20 && text(game, R.id.next).equals("下一题"); i++) {
            next(game);
            answerRight(game, answers);
        }
    }

    /** 点提示框的按钮，等它淡出 */
    private static void next(WriteGameActivity game) {
        game.findViewById(R.id.next).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** 在书写板上按笔画写出这个字，等它识别完 */
    private static void write(WriteGameActivity game, String character) {
        View pad = game.findViewById(R.id.write_word);
        // One down time, taken once per character, is shared by every event of every stroke.
        long t = SystemClock.uptimeMillis();
        for (int[] stroke : STROKES.get(character)) {
            touch(pad, t, MotionEvent.ACTION_DOWN, stroke[0], stroke[1]);
            // Each segment from point (i-2, i-1) to point (i, i+1) is cut into ten moves. For
            // example, 50,150 to 250,150 gives x = 70, 90, …, 250 at y = 150.
            for (int i = 2; i < stroke.length; i += 2) {
                for (int s = 1; s <= 10; s++) {
                    touch(pad, t, MotionEvent.ACTION_MOVE, stroke[i - 2] + (stroke[i] - stroke[i - 2]) * s / 10f,
                            stroke[i - 1] + (stroke[i + 1] - stroke[i - 1]) * s / 10f);
                }
            }
            // The stroke lifts at its last pair of coordinates.
            touch(pad, t, MotionEvent.ACTION_UP, stroke[stroke.length - 2], stroke[stroke.length - 1]);
        }
        // One second lets the pad finish recognizing before show is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void touch(View pad, long downTime, int action, float x, float y) {
        // Meta state 0; the event is recycled once dispatched because obtain takes it from a
        // shared pool.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        pad.dispatchTouchEvent(event);
        event.recycle();
    }

    /** 这一关各题的题目到答案 */
    private static Map<String, String> answers(String mission) {
        final Map<String, String> answers = new HashMap<>();
        BmobQuery<GameQuestion> query = new BmobQuery<>();
        query.addWhereEqualTo("type", "写汉字");
        query.addWhereEqualTo("mission", mission);
        // The callback fills the map only when the looper runs it. The idle below does that before
        // the map is returned.
        query.findObjects(new FindListener<GameQuestion>() {
            @Override
            public void done(List<GameQuestion> list, BmobException e) {
                for (GameQuestion question : list) {
                    answers.put(question.getTitle(), question.getAnswer());
                }
            }
        });
        ShadowLooper.idleMainLooper();
        return answers;
    }

    private static String text(android.app.Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
