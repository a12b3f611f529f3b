/*
 * Plays the 找成语 game. question waits for the generating thread to hide its notice and reads the
 * idiom from the log. pick taps options whose text matches each character, across the two option
 * rows. Outcomes are checked through the score text, the result and finish dialogs, the started
 * intents and the WrongCollection rows. All tests copy the content database first; a guest is
 * redirected to login.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 找成语：按顺序点四个字，提交后对照成语表判分，答错记入错题本，弹框的各个按钮。 */
@RunWith(RobolectricTestRunner.class)
public class SearchIdiomActivityTest {

    @Before
    public void copyContentDatabase() {
        // The game draws its questions from this database, so it must be copied before any
        // activity is created.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    @Test
    public void homeGradeChoiceGivesAQuestionWhoseRightIdiomScoresTwentyAndOpensTheDictionary() throws Exception {
        TestSupport.login("13800000051");
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.btn_zhaochengyu).performClick();
        ListView grades = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Choosing list index 2 must give BOOKID 3, one more than the index.
        grades.performItemClick(grades.getAdapter().getView(2, null, grades), 2, 2);
        SearchIdiomActivity game = TestSupport.next(home);
        assertEquals(3, game.getIntent().getIntExtra("BOOKID", 0));

        String idiom = question(game);
        assertEquals("找成语(1/5)", text(game, R.id.tv_title));
        pick(game, idiom);
        game.findViewById(R.id.btn_search_idiom_submit).performClick();
        // A right answer adds 20 to the score, so five right answers make the 100 checked in the
        // finish dialog.
        assertEquals("20", text(game, R.id.tv_search_idiom_score));
        Dialog result = ShadowDialog.getLatestDialog();
        assertEquals("答对了，真棒！", ((TextView) result.findViewById(R.id.tv_search_idiom_right_or_wrong_msg)).getText().toString());

        result.findViewById(R.id.btn_search_idiom_dictionary).performClick();
        Intent dictionary = shadowOf(game).getNextStartedActivity();
        assertEquals(IdiomDictionaryActivity.class.getName(), dictionary.getComponent().getClassName());
        assertEquals(idiom, dictionary.getStringExtra("extraIdiom"));
        // The next question advances the title counter from 1/5 to 2/5.
        result.findViewById(R.id.btn_search_idiom_next).performClick();
        question(game);
        assertEquals("找成语(2/5)", text(game, R.id.tv_title));
    }

    @Test
    public void aWrongIdiomGoesToTheWrongAnswerBookAndTryAgainClearsThePicks() throws Exception {
        KaixinUser user = TestSupport.login("13800000052");
        SearchIdiomActivity game = Robolectric.buildActivity(SearchIdiomActivity.class,
                new Intent().putExtra("BOOKID", 1)).setup().get();
        String idiom = question(game);
        // 不满四个字不判
        pick(game, idiom.substring(0, 3));
        // With only three characters picked, submitting only shows a toast and nothing is judged.
        game.findViewById(R.id.btn_search_idiom_submit).performClick();
        assertEquals("请选满四个字再提交", ShadowToast.getTextOfLatestToast());
        // Adds the fourth character so all four slots are full; reset must then clear them all
        // before the reversed attempt.
        pick(game, idiom.substring(3));
        game.findViewById(R.id.iv_search_idiom_reset).performClick();

        // The same four characters in reverse order, submitted as a wrong answer.
        pick(game, new StringBuilder(idiom).reverse().toString());
        game.findViewById(R.id.btn_search_idiom_submit).performClick();
        // Lets the wrong-answer record's save finish before the rows are queried.
        ShadowLooper.idleMainLooper();
        assertEquals("0", text(game, R.id.tv_search_idiom_score));
        List<WrongCollection> wrong = wrongAnswers();
        assertEquals(1, wrong.size());
        assertEquals(4, wrong.get(0).getWrongType());
        assertEquals(idiom, wrong.get(0).getQuestion());
        assertEquals(user.getObjectId(), wrong.get(0).getUserId());

        // Try again keeps the same question and clears the picks, so picking the right idiom now
        // moves the score from 0 to 20.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_search_idiom_wrong_try).performClick();
        assertEquals("", text(game, R.id.tv_search_idiom_answer1));
        pick(game, idiom);
        game.findViewById(R.id.btn_search_idiom_submit).performClick();
        assertEquals("20", text(game, R.id.tv_search_idiom_score));
    }

    @Test
    public void fiveQuestionsEndInTheFinishDialogWithPlayAgainAndLeave() throws Exception {
        TestSupport.login("13800000053");
        SearchIdiomActivity game = Robolectric.buildActivity(SearchIdiomActivity.class,
                new Intent().putExtra("BOOKID", 12)).setup().get();
        Dialog finish = playFiveRight(game);
        assertEquals(View.VISIBLE, finish.findViewById(R.id.ll_search_idiom_finish).getVisibility());
        assertEquals("100", ((TextView) finish.findViewById(R.id.tv_search_idiom_finish_score)).getText().toString());

        // Play again resets the score to 0 and the counter to 1/5.
        finish.findViewById(R.id.btn_search_idiom_finish_again).performClick();
        question(game);
        assertEquals("0", text(game, R.id.tv_search_idiom_score));
        assertEquals("找成语(1/5)", text(game, R.id.tv_title));

        // A second full round, this time leaving from the finish dialog, which finishes the game
        // activity.
        playFiveRight(game).findViewById(R.id.btn_search_idiom_finish_leave).performClick();
        assertTrue(game.isFinishing());
    }

    @Test
    public void aSignedOutChildIsSentToLogin() throws Exception {
        SearchIdiomActivity game = Robolectric.buildActivity(SearchIdiomActivity.class,
                new Intent().putExtra("BOOKID", 1)).setup().get();
        // With nobody signed in, the game starts LoginActivity and finishes itself.
        assertEquals(LoginActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
    }

    /** 五道题都答对，每道后点“下一道”，返回结束弹框 */
    private static Dialog playFiveRight(SearchIdiomActivity game) throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            pick(game, question(game));
            game.findViewById(R.id.btn_search_idiom_submit).performClick();
            // After the fifth question the latest dialog is the finish dialog, which this helper
            // returns.
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_search_idiom_next).performClick();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** 等出题线程出完题，返回这道题的成语（出题时写在日志里） */
    private static String question(SearchIdiomActivity game) throws InterruptedException {
        // Waits up to 500 × 10 ms while the generating notice is visible, idling so the thread's
        // posted result is applied.
        for (int i = 0; i < 500 && game.findViewById(R.id.tv_generate_question).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(View.GONE, game.findViewById(R.id.tv_generate_question).getVisibility());
        String idiom = null;
        // Keeps the last matching line, because the log collects one line per question during a
        // test and the newest is the current question.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cwz")) {
            if (item.msg.startsWith("idiom = ")) {
                idiom = item.msg.substring("idiom = ".length());
            }
        }
        return idiom;
    }

    /** 依次点选项里还没点过的这些字 */
    private static void pick(SearchIdiomActivity game, String chars) {
        for (char c : chars.toCharArray()) {
            for (TextView option : options(game)) {
                // Picked options are expected to stop being clickable, so a repeated character
                // taps a different option. break taps one option per character; a character with
                // no match is skipped.
                if (option.isClickable() && option.getText().toString().equals(String.valueOf(c))) {
                    option.performClick();
                    break;
                }
            }
        }
    }

    private static List<TextView> options(SearchIdiomActivity game) {
        List<TextView> options = new ArrayList<>();
        // Options are collected from the first row, then the second, in child order.
        for (int row : new int[]{R.id.ll_choose_item1, R.id.ll_choose_item2}) {
            LinearLayout line = game.findViewById(row);
            for (int i = 0; i < line.getChildCount(); i++) {
                options.add((TextView) line.getChildAt(i));
            }
        }
        return options;
    }

    private static List<WrongCollection> wrongAnswers() {
        final List<WrongCollection> rows = new ArrayList<>();
        // The query has no condition, so it returns every row; each test signs in only one user,
        // so all rows belong to that user.
        new BmobQuery<WrongCollection>().findObjects(new FindListener<WrongCollection>() {
            @Override
            public void done(List<WrongCollection> list, BmobException e) {
                rows.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return rows;
    }

    private static String text(SearchIdiomActivity game, int id) {
        return ((TextView) game.findViewById(id)).getText().toString();
    }
}
