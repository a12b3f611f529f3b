/*
 * Drives the listen-and-pick screen under Robolectric. Each test opens it for a book and lesson,
 * reads the shown group of characters, presses begin, and clicks the right option for each
 * question until the result dialog appears. The answer helper works out which option is right from
 * the lesson's words, so no test fixes an option position. The main looper is idled after opening
 * and after every pick so that animations, the next question and the dialog have been posted
 * before anything is asserted. The tests check the score text and the dialog's button label, and
 * the stored listen status, point rows and study logs that a finished group leaves behind.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.StudyLog;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 听音认字: groups of up to five characters, each picked from five options, then the score. */
@RunWith(RobolectricTestRunner.class)
public class TyrzActivityTest {

    /**
     * The five option views in screen order. answer scans all of them, and the wrong-pick test
     * takes the first or second of them as its wrong option.
     */
    private static final int[] OPTIONS = {R.id.tyrenzi_test1, R.id.tyrenzi_test2, R.id.tyrenzi_test3,
            R.id.tyrenzi_test4, R.id.tyrenzi_test5};

    @Before
    public void setUp() {
        // Runs before each test because open, answer and the status checks all read lessons and
        // study details through DataHandle.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    /** The screen as BookStudyActivity's 听音认字 button opens it, with its group drawn. */
    private static TyrzActivity open(int bookId, int lesson) {
        // The book id and lesson index travel as int extras. Book 1 lesson 2 yields the five
        // characters checked in the first test, and book 1 lesson 1 yields a group plus a second
        // group.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TyrzActivity.class)
                .putExtra("extraBookId", bookId).putExtra("extraLessonIndex", lesson);
        TyrzActivity tyrz = Robolectric.buildActivity(TyrzActivity.class, intent).setup().get();
        // Half a second of looper time lets the group's drawing finish before the character and
        // option views are read.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        return tyrz;
    }

    private static String text(TyrzActivity tyrz, int id) {
        return ((TextView) tyrz.findViewById(id)).getText().toString();
    }

    /** The one option that fills the blank of the shown sentence with its lesson character. */
    private static TextView answer(TyrzActivity tyrz, int bookId, int lesson) {
        // The phrase view shows the question sentence with its character replaced by the
        // full-width blank ＿.
        String sentence = text(tyrz, R.id.tyrenzi_phrase);
        for (Word word : DataHandle.getInstance().getWordList(bookId, lesson)) {
            // Only the first character of the word's name is blanked. For example, a sentence
            // containing 金 matches the shown phrase only when ＿ stands exactly where 金 was.
            String name = word.getName().substring(0, 1);
            if (word.getSentence().replace(name, "＿").equals(sentence)) {
                TextView found = null;
                for (int id : OPTIONS) {
                    if (text(tyrz, id).equals(name)) {
                        // the answer stands among the options once, never again as a distractor
                        assertTrue(name + " shown twice", found == null);
                        found = tyrz.findViewById(id);
                    }
                }
                // A word whose blanked sentence matches but whose character is not among the
                // options is passed over, so a later word can still match.
                if (found != null) {
                    return found;
                }
            }
        }
        // Reached only when no word of the lesson both gives the shown phrase and appears among
        // the options.
        throw new AssertionError("no option fills " + sentence);
    }

    /** Picks the right option and lets its animation and the next question come. */
    private static void pickRight(TyrzActivity tyrz, int bookId, int lesson) {
        answer(tyrz, bookId, lesson).performClick();
        // Three seconds covers the pick's animation and the switch to the next question. After the
        // group's last pick it covers the switch to the result dialog.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
    }

    @Test
    public void aGroupOfFiveEndsWithTheScoreAndStoresWhatWasHeard() throws Exception {
        TestSupport.login("13800000031");
        TyrzActivity tyrz = open(1, 2);
        // the group's five characters are shown before the test begins
        String lesson = "金木水火土";
        for (int id : new int[]{R.id.tyrenzi_test_zi1, R.id.tyrenzi_test_zi2, R.id.tyrenzi_test_zi3,
                R.id.tyrenzi_test_zi4, R.id.tyrenzi_test_zi5}) {
            String shown = text(tyrz, id);
            assertTrue(shown, shown.length() == 1 && lesson.contains(shown));
        }
        tyrz.findViewById(R.id.tyrenzi_begin_test).performClick();
        // After begin, the first question's sentence is shown with its blank.
        assertTrue(text(tyrz, R.id.tyrenzi_phrase).contains("＿"));
        // Five right picks, one for each character of the group.
        for (int i = 0; i < 5; i++) {
            pickRight(tyrz, 1, 2);
        }
        Dialog result = ShadowDialog.getLatestDialog();
        // Five characters, all right at the first pick, give 100.
        assertEquals("得分：100", ((TextView) result.findViewById(R.id.result_score)).getText().toString());
        Button ok = result.findViewById(R.id.dialog_ok);
        // 确定 marks the lesson's last group; the six-character test expects 下一组 after its first
        // group.
        assertEquals("确定", ok.getText().toString());

        // Finishing the group marks every word of the lesson as heard in its stored study detail.
        for (Word word : DataHandle.getInstance().getWordList(1, 2)) {
            assertTrue(word.getName(), DataHandle.getInstance().getStudyDetail(1, 2, word.getWordId()).isListenStatus());
        }
        // Confirming finishes the screen and leaves exactly one point row worth 5 points.
        ok.performClick();
        assertTrue(tyrz.isFinishing());
        assertEquals(Collections.singletonList("听音认字 +5分"), PointsAndRankingsTest.pointRows());
    }

    @Test
    public void aWrongFirstPickCountsTheCharacterWrongAndStaysDisabled() {
        TestSupport.login("13800000032");
        TyrzActivity tyrz = open(1, 3);
        tyrz.findViewById(R.id.tyrenzi_begin_test).performClick();
        TextView right = answer(tyrz, 1, 3);
        // Any option but the right one: the first option, or the second when the right answer sits
        // first.
        TextView wrong = tyrz.findViewById(right.getId() == OPTIONS[0] ? OPTIONS[1] : OPTIONS[0]);
        wrong.performClick();
        // Straight after a wrong click even the right option is disabled.
        assertFalse(right.isEnabled());
        // After 500 ms the right option is enabled again, while the wrong option stays off for the
        // rest of the question.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(right.isEnabled());
        assertFalse(wrong.isEnabled());
        // The first of these five picks answers the already-missed first question, so five picks
        // still finish the group.
        for (int i = 0; i < 5; i++) {
            pickRight(tyrz, 1, 3);
        }
        Dialog result = ShadowDialog.getLatestDialog();
        // One of five characters counted wrong gives 4 of 5, that is 80.
        assertEquals("得分：80", ((TextView) result.findViewById(R.id.result_score)).getText().toString());
        // one wrong and five right answers are logged
        List<StudyLog> logs = logs();
        // Five right answers plus the one wrong pick make 6 logs. The first log is the wrong one,
        // with study type 5.
        assertEquals(6, logs.size());
        assertFalse(logs.get(0).isRight());
        assertEquals(5, logs.get(0).getStudyType());
    }

    @Test
    public void aSixCharacterLessonGivesASecondGroupOfOne() {
        TyrzActivity tyrz = open(1, 1);
        // Lesson 1 has six characters, so the next-group control is shown from the start.
        assertTrue(tyrz.findViewById(R.id.tyrenzi_next_group).isShown());
        tyrz.findViewById(R.id.tyrenzi_begin_test).performClick();
        for (int i = 0; i < 5; i++) {
            pickRight(tyrz, 1, 1);
        }
        Button ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok);
        // After the first group of five, the dialog offers 下一组 instead of 确定.
        assertEquals("下一组", ok.getText().toString());
        ok.performClick();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The second group holds one character; the second slot shows ? because it has no
        // character.
        assertEquals(1, text(tyrz, R.id.tyrenzi_test_zi1).length());
        assertEquals("?", text(tyrz, R.id.tyrenzi_test_zi2));
        tyrz.findViewById(R.id.tyrenzi_begin_test).performClick();
        // One pick ends the single-character group, and its dialog then offers 确定.
        pickRight(tyrz, 1, 1);
        ok = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok);
        assertEquals("确定", ok.getText().toString());
    }

    /** The 听音认字 logs (type 5) in the Bmob replacement. */
    private static List<StudyLog> logs() {
        // Returns the stored StudyLog rows whose studyType field equals 5, which is the type the
        // wrong-pick test asserts on its first log.
        return TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<StudyLog>() { }, "studyType", 5);
    }
}
