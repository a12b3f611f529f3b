/*
 * Plays 火眼金睛 through its real screens. answers() loads every question's correct spelling from Bmob
 * into a map keyed by the title "A:B", and choose() uses that map to click the right or the wrong
 * option on purpose. next() presses the dialog button and waits out its fade. The tests check the
 * streak counter, the result dialog, the best streak stored in gameInfo, the 10-second timeout,
 * and wrapping around after the last question.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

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
import static org.junit.Assert.assertTrue;

/** 火眼金睛：两个写法选对的一个，10 秒一题，连对题数和存下的最好成绩。 */
@RunWith(RobolectricTestRunner.class)
public class FireEyeGameActivityTest {

    /**
     * The game and its start page both keep the best streak under the 火眼金睛 key here.
     */
    private final SharedPreferences gameInfo = RuntimeEnvironment.getApplication()
            .getSharedPreferences("gameInfo", Context.MODE_PRIVATE);

    @Test
    public void rightChoicesBuildAStreakAndAWrongOneEndsItAndStoresTheBest() throws Exception {
        DajiStartActivity start = Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", "火眼金睛")).setup().get();
        start.findViewById(R.id.start).performClick();
        FireEyeGameActivity game = TestSupport.next(start);
        Map<String, String> answers = answers();
        // The counter already reads 1 before any answer.
        assertEquals("连答对1题  共1000题", text(game, R.id.correct_count));

        choose(game, answers, true);
        assertEquals("答对了", text(game, R.id.title_time_up));
        assertEquals("获得游戏积分100", text(game, R.id.message));
        next(game);
        assertEquals("连答对2题  共1000题", text(game, R.id.correct_count));
        choose(game, answers, true);
        next(game);
        choose(game, answers, false);
        assertEquals("答错了", text(game, R.id.title_time_up));
        assertEquals("挑战失败", text(game, R.id.message));
        assertEquals("重来", text(game, R.id.next));
        // The streak of two rights is stored once the wrong answer ends it.
        assertEquals(2, gameInfo.getInt("火眼金睛", 0));

        next(game);
        assertEquals("连答对1题  共1000题", text(game, R.id.correct_count));
        DajiStartActivity again = Robolectric.buildActivity(DajiStartActivity.class, new Intent().putExtra("type", "火眼金睛")).setup().get();
        // A new start page reads the stored best of 2.
        assertEquals("连续答对题数：2", text(again, R.id.integral));
    }

    @Test
    public void tenSecondsWithoutAChoiceLosesButKeepsTheStoredBest() throws Exception {
        // A stored best of 5, which a timed-out first question (streak 0) must not lower.
        gameInfo.edit().putInt("火眼金睛", 5).commit();
        FireEyeGameActivity game = Robolectric.buildActivity(FireEyeGameActivity.class).setup().get();
        // Ten seconds of looper time run out the first question's countdown.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("答错了", text(game, R.id.title_time_up));
        assertEquals(View.GONE, game.findViewById(R.id.option_one).getVisibility());
        assertEquals(5, gameInfo.getInt("火眼金睛", 0));

        next(game);
        assertEquals(View.VISIBLE, game.findViewById(R.id.option_one).getVisibility());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // After 重来 the countdown restarts: 5 seconds in, 5s remain.
        assertEquals("5s", text(game, R.id.less_time));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        // Another 5 seconds time out the new question and show the alert again.
        assertEquals(View.VISIBLE, game.findViewById(R.id.alert).getVisibility());
    }

    @Test
    public void afterTheLastQuestionNextStartsOverTheList() throws Exception {
        FireEyeGameActivity game = Robolectric.buildActivity(FireEyeGameActivity.class).setup().get();
        Map<String, String> answers = answers();
        // 答到倒数第二题时按钮变成“排行榜”；再答对最后一题后按下一题
        boolean last = false;
        // The 1100 bound keeps the loop finite even if 排行榜 never shows; the list holds 1000
        // questions.
        for (int i = 0; i < 1100 && !last; i++) {
            choose(game, answers, true);
            last = text(game, R.id.next).equals("排行榜");
            next(game);
        }
        assertTrue(last);
        choose(game, answers, true);
        next(game);
        // After the last question, the options come back and a right answer is still accepted, so
        // play starts over from the top of the list.
        assertEquals(View.VISIBLE, game.findViewById(R.id.option_one).getVisibility());
        choose(game, answers, true);
        assertEquals("答对了", text(game, R.id.title_time_up));
    }

    /** 按题目表点对的（right）或错的那个写法 */
    private static void choose(FireEyeGameActivity game, Map<String, String> answers, boolean right) {
        String one = text(game, R.id.option_one);
        String two = text(game, R.id.option_two);
        // The title may list the two spellings in either order, so both keys are tried.
        String answer = answers.containsKey(one + ":" + two) ? answers.get(one + ":" + two) : answers.get(two + ":" + one);
        // Clicks option_one when it is the answer and right is wanted, or when it is not and a
        // wrong choice is wanted; otherwise it clicks option_two.
        game.findViewById(answer.equals(one) == right ? R.id.option_one : R.id.option_two).performClick();
    }

    /** 点提示框的按钮，等它淡出 */
    private static void next(FireEyeGameActivity game) {
        game.findViewById(R.id.next).performClick();
        // 500 ms of looper time lets the dialog finish fading before the next read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }

    private static Map<String, String> answers() {
        final Map<String, String> answers = new HashMap<>();
        BmobQuery<GameQuestion> query = new BmobQuery<>();
        query.addWhereEqualTo("type", "火眼金睛");
        // Bmob returns a limited page by default; 1000 covers the whole question list.
        query.setLimit(1000);
        query.findObjects(new FindListener<GameQuestion>() {
            @Override
            public void done(List<GameQuestion> list, BmobException e) {
                for (GameQuestion question : list) {
                    answers.put(question.getTitle(), question.getAnswer());
                }
            }
        });
        // The callback fills the map only when the looper runs, so the map is complete only after
        // this idle.
        ShadowLooper.idleMainLooper();
        return answers;
    }

    private static String text(android.app.Activity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
