/*
 * Runs the grade level test end to end, from the user screen's dialog through the chain of part
 * screens. Each part hands a HanziLevelTestResult to the next in the EXTRA_TEST_RESULT extra, and
 * that result accumulates the scores. Second grade starts with pinyin choice (TestKzryActivity)
 * and moves to the writing screen (TestTxhanziActivity); first grade starts with a pair-matching
 * board, then pinyin choice, then writing. The helpers answer from the grade data classes' own
 * answer keys, tap board cells by their label, and wait out animations. Waiting means advancing
 * the main looper, or sleeping in real time where a page turn or countdown runs on its own.
 * Further tests cover leaving mid-part, a part with no questions closing at once, and the last
 * part saving the result and returning home.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.constants.TestGradeConstant;
import com.obnonia.primeschool.constants.TestPartConstant;
import com.obnonia.primeschool.data.test.FirstGradeTestData;
import com.obnonia.primeschool.data.test.SecondGradeTestData;
import com.obnonia.primeschool.model.DisappearItem;
import com.obnonia.primeschool.model.HanziLevelTestResult;
import com.obnonia.primeschool.model.PinyinQuestion;
import com.obnonia.primeschool.model.StudyLog;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.view.adapter.TestDiscernPinyinAdapter;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.obnonia.primeschool.view.activity.MoreFunctionActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HanziLevelTestUtilTest {

    @Before
    public void setUp() {
        // Each test starts with the content database copied into place for the screens that read
        // from it.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    /** Opens the level-test dialog from the user's own screen and taps a grade. */
    private static Activity chooseGrade(int button) throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_level_test).performClick();
        // The grade button in the dialog starts part one; next returns that activity.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return TestSupport.next(info);
    }

    /** Picks each page's answer (the wrong one on the pages listed, in order) and waits for the page to turn. */
    private static void answer(Activity kzry, List<PinyinQuestion> key, int... wrongPages) {
        ViewPager pager = kzry.findViewById(R.id.vp_discern_pinyin);
        for (int page = 0; page < key.size(); page++) {
            assertEquals(page, pager.getCurrentItem());
            // Picks A when the key's answer is 1, flipped by XOR on pages listed in wrongPages.
            // For example, answer 1 on page 4 with wrongPages {4} gives true ^ true = false, so B
            // is tapped. binarySearch requires wrongPages in ascending order.
            boolean a = key.get(page).getAnswer() == 1 ^ Arrays.binarySearch(wrongPages, page) >= 0;
            // The adapter's page list is indexed by page % 3, so three views are reused in turn;
            // page 4 uses view 1.
            View pageView = ((TestDiscernPinyinAdapter) pager.getAdapter()).getPageList().get(page % 3);
            pageView.findViewById(a ? R.id.tv_answer_a : R.id.tv_answer_b).performClick();
            // Four seconds covers the answer feedback and the page turn. The next round asserts
            // that the current item has advanced, so a shorter wait fails there.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        }
    }

    private static HanziLevelTestResult result(Activity next) {
        return (HanziLevelTestResult) next.getIntent().getSerializableExtra("EXTRA_TEST_RESULT");
    }

    @Test
    public void secondGradeStartsWithPinyinAndCarriesTheScoreOn() throws Exception {
        TestSupport.login("13800000091");
        Activity part1 = chooseGrade(R.id.btn_second_grade);
        assertEquals("二年级测试 第一部分：看字选拼音", text(part1.findViewById(R.id.tv_title)));
        // Only page 4 is answered wrongly.
        answer(part1, SecondGradeTestData.getPartOneQuestionList(), 4);
        // only the one wrong pick is logged as a wrong 看字认音 answer
        List<StudyLog> wrong = TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<StudyLog>() { }, "right", false);
        assertEquals(1, wrong.size());
        assertEquals(4, wrong.get(0).getStudyType());
        Activity part2 = TestSupport.next(part1);
        assertTrue(part1.isFinishing());
        assertEquals(TestPartConstant.PART_TWO, part2.getIntent().getSerializableExtra("EXTRA_TEST_PART"));
        // The pinyin score carries across parts: 9 after part one with one miss, then 19 after
        // part two answered without a miss.
        assertEquals(Integer.valueOf(9), result(part2).getSelectPinyinScore());
        assertEquals("13800000091", result(part2).getKaixinUser().getMobilePhoneNumber());

        answer(part2, SecondGradeTestData.getPartTwoQuestionList());
        Activity part3 = TestSupport.next(part2);
        assertEquals(TestTxhanziActivity.class, part3.getClass());
        assertEquals(Integer.valueOf(19), result(part3).getSelectPinyinScore());
        // The writing part opens on the first of its eight pages.
        assertEquals("1/8", text(part3.findViewById(R.id.txhanzi_yeshu)));
    }

    @Test
    public void firstGradeMatchesPinyinPairsThenPinyinThenWriting() throws Exception {
        TestSupport.login("13800000092");
        Activity part1 = chooseGrade(R.id.btn_first_grade);
        RecyclerView board = part1.findViewById(R.id.rcv_disappear_game);
        // The 24 cells are the 12 pairs matched below, each contributing an item cell and a match
        // cell.
        assertEquals(24, board.getAdapter().getItemCount());
        // These two cells do not form a pair, so this is the one miss before all twelve pairs are
        // matched; the carried score ends at 19.
        tapCell(board, "yǐng");
        tapCell(board, "伞"); // a miss costs 5
        for (DisappearItem pinyin : FirstGradeTestData.getPartOne().subList(0, 12)) {
            // Tapping a pair's item cell and then its match cell clears both; each tap is idled so
            // the board updates before the next one.
            tapCell(board, pinyin.getItemStr());
            tapCell(board, pinyin.getMatchesStr());
        }
        Activity part2 = TestSupport.next(part1);
        assertEquals(TestKzryActivity.class, part2.getClass());
        assertEquals(Integer.valueOf(19), result(part2).getHanziPeiYinScore());

        // Wrong on pages 0 and 5, listed in ascending order as binarySearch needs; the pinyin
        // score then reads 16.
        answer(part2, FirstGradeTestData.getPartTwoQuestionList(), 0, 5);
        Activity part3 = TestSupport.next(part2);
        assertEquals(Integer.valueOf(16), result(part3).getSelectPinyinScore());
        assertEquals("一年级测试 第三部分：看拼音写汉字", text(part3.findViewById(R.id.tv_title)));
    }

    @Test
    public void firstGradeRestartsDuringTheScoreAnimationAndEndsWhenTheClockRunsOut() throws Exception {
        TestSupport.login("13800000094");
        Activity part1 = chooseGrade(R.id.btn_first_grade);
        RecyclerView board = part1.findViewById(R.id.rcv_disappear_game);
        List<DisappearItem> pairs = FirstGradeTestData.getPartOne().subList(0, 12);
        tapCell(board, pairs.get(0).getItemStr());
        // This click is not idled, so the score animation is still running when restart is tapped.
        cell(board, pairs.get(0).getMatchesStr()).performClick();
        // the +10 bubble is still rising
        part1.findViewById(R.id.tv_game_restart).performClick();
        // Restart zeroes the score at once, even while the earlier animation is pending.
        assertEquals("0", text(part1.findViewById(R.id.tv_game_score)));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the next frames lay the new board out

        for (DisappearItem pinyin : pairs.subList(0, 10)) {
            tapCell(board, pinyin.getItemStr());
            tapCell(board, pinyin.getMatchesStr());
        }
        // the clock's last second: two pairs are left unmatched
        ReflectionHelpers.setField(part1, "time", 1);
        Thread.sleep(2500);
        ShadowLooper.idleMainLooper();
        Activity part2 = TestSupport.next(part1);
        assertEquals(TestKzryActivity.class, part2.getClass());
        // Ten pairs matched with no miss and two left over carry 16 as the pairing score.
        assertEquals(Integer.valueOf(16), result(part2).getHanziPeiYinScore());
        assertTrue(part1.isFinishing());
    }

    @Test
    public void leavingRightAfterTheLastAnswerStartsNoFurtherPart() throws Exception {
        TestSupport.login("13800000095");
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_level_test).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second_grade).performClick();
        // Part one is built here from the started intent, not through next, so the test keeps its
        // controller and can drive pause, stop and destroy itself.
        ActivityController<TestKzryActivity> part1 = Robolectric.buildActivity(TestKzryActivity.class,
                shadowOf(info).getNextStartedActivity()).setup();
        List<PinyinQuestion> key = SecondGradeTestData.getPartOneQuestionList();
        answer(part1.get(), key.subList(0, key.size() - 1));
        ViewPager pager = part1.get().findViewById(R.id.vp_discern_pinyin);
        View last = ((TestDiscernPinyinAdapter) pager.getAdapter()).getPageList().get((key.size() - 1) % 3);
        // The last answer is tapped without idling, so its delayed hand-off to part two is still
        // pending when the screen is left and destroyed.
        last.findViewById(R.id.tv_answer_a).performClick();
        part1.get().onBackPressed();
        part1.pause().stop().destroy();
        // Four seconds is the wait that normally brings the next part in answer; here nothing may
        // have been started.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNull(shadowOf(part1.get()).getNextStartedActivity());
    }

    @Test
    public void aPartWithoutItsOwnQuestionsClosesItsScreen() {
        // Each screen is given first grade with PART_SIX, a pair it has no questions for, and must
        // finish during setup.
        Class<?>[] screens = {TestKzryActivity.class, TestTxhanziActivity.class, TestZuciActivity.class};
        for (Class<?> screen : screens) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                    .putExtra("EXTRA_GRADE", TestGradeConstant.FIRST_GRADE_TEST)
                    .putExtra("EXTRA_TEST_PART", TestPartConstant.PART_SIX)
                    .putExtra("EXTRA_TEST_RESULT", new HanziLevelTestResult());
            // The unchecked cast is needed because buildActivity takes a Class of an Activity
            // subtype, while the array holds Class<?>.
            @SuppressWarnings("unchecked")
            Activity opened = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
            assertTrue(screen.getSimpleName(), opened.isFinishing());
        }
    }

    private static void tapCell(RecyclerView board, String label) {
        cell(board, label).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static View cell(RecyclerView board, String label) {
        for (int i = 0; i < board.getAdapter().getItemCount(); i++) {
            // Every cell must have a laid-out view holder, since findViewHolderForAdapterPosition
            // returns null for a position that is not laid out; the whole 24-cell board is
            // expected on screen.
            View cell = board.findViewHolderForAdapterPosition(i).itemView;
            if (label.equals(text(cell.findViewById(R.id.tv_disappear_game_item)))) {
                return cell;
            }
        }
        // No cell carries the label, so the label becomes the failure message.
        throw new AssertionError(label);
    }

    /** Waits until the book's page counter reads counter: the page turns on a thread of its own, in real time. */
    private static void awaitPage(Activity book, String counter) throws InterruptedException {
        // Polls at most 50 times at 100 ms, about five seconds of real time, before the final
        // assertion reports the counter actually shown.
        for (int i = 0; i < 50 && !counter.equals(text(book.findViewById(R.id.txhanzi_yeshu))); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(counter, text(book.findViewById(R.id.txhanzi_yeshu)));
    }

    /** The Intent with which the first grade's pinyin part hands on to the writing part. */
    private static Activity firstGradeWriting(HanziLevelTestResult result) {
        // These are part three's extras with EXTRA_IS_PINYIN set, the first grade's pinyin-hinted
        // writing.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestTxhanziActivity.class)
                .putExtra("EXTRA_GRADE", TestGradeConstant.FIRST_GRADE_TEST)
                .putExtra("EXTRA_TEST_PART", TestPartConstant.PART_THREE)
                .putExtra("EXTRA_IS_PINYIN", true)
                .putExtra("EXTRA_TEST_RESULT", result);
        return Robolectric.buildActivity(TestTxhanziActivity.class, intent).setup().get();
    }

    @Test
    public void aRightCharacterTurnsToTheNextWordAndTwoWrongOnesShowHowToWriteIt() throws Exception {
        Activity part3 = firstGradeWriting(new HanziLevelTestResult());
        View pad = part3.findViewById(R.id.handwriteview);
        TxMatchActivityTest.write(pad, "一");
        // Two submissions of a wrong character make the tracing guide (txhanzi_miaohong) visible,
        // as checked after three seconds.
        part3.findViewById(R.id.txhanzi_submit).performClick();
        part3.findViewById(R.id.txhanzi_submit).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, part3.findViewById(R.id.txhanzi_miaohong).getVisibility());
        // Five more seconds let the tracing guide finish before the real word is written.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);

        TxMatchActivityTest.write(pad, "手"); // the first word is 手
        part3.findViewById(R.id.txhanzi_submit).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The right character moves the book from page 1 to page 2 of 7.
        awaitPage(part3, "2/7");
    }

    @Test
    public void theLastPartSavesTheResultAndReturnsHome() throws Exception {
        // The earlier parts' scores are preset so the total can be checked. Part five adds 19 and
        // part six adds 11, giving 19 + 20 + 18 + 19 + 11 = 87.
        HanziLevelTestResult earlier = new HanziLevelTestResult();
        earlier.setKaixinUser(TestSupport.login("13800000093"));
        earlier.setSelectPinyinScore(19);
        earlier.setWriteHzWithPyScore(20);
        earlier.setWriteHzNoHintScore(18);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestKzryActivity.class)
                .putExtra("EXTRA_GRADE", TestGradeConstant.SECOND_GRADE_TEST)
                .putExtra("EXTRA_TEST_PART", TestPartConstant.PART_FIVE)
                .putExtra("EXTRA_TEST_RESULT", earlier);
        Activity part5 = Robolectric.buildActivity(TestKzryActivity.class, intent).setup().get();
        // One wrong answer, on page 3, leaves the character word-choice score at 19.
        answer(part5, SecondGradeTestData.getPartFiveQuestionList(), 3);
        Activity part6 = TestSupport.next(part5);
        assertEquals(Integer.valueOf(19), result(part6).getSelectHzZuciScore());

        List<Word> pages = SecondGradeTestData.getPartSix();
        for (int page = 0; page < pages.size(); page++) {
            // Each page is awaited by its counter, from 1/10 up to 10/10, because pages turn on
            // their own thread.
            awaitPage(part6, (page + 1) + "/10");
            // 山口 is a word; 一 makes none
            TxMatchActivityTest.write(part6.findViewById(R.id.handwriteview), "山".equals(pages.get(page).getName()) ? "口" : "一");
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            part6.findViewById(R.id.txhanzi_submit).performClick();
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        assertEquals(MainActivity.class.getName(), shadowOf(part6).getNextStartedActivity().getComponent().getClassName());
        assertTrue(part6.isFinishing());
        // The result rows are filtered by the account's phone; exactly one row must have been
        // saved.
        List<HanziLevelTestResult> saved = TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<HanziLevelTestResult>() { },
                "phone", "13800000093");
        assertEquals(1, saved.size());
        assertEquals(Integer.valueOf(11), saved.get(0).getWriteHzZuciScore());
        assertEquals(Integer.valueOf(87), saved.get(0).getTotalScore());
        // A second grade test is stored as grade 2.
        assertEquals(Integer.valueOf(2), saved.get(0).getGrade());
        assertEquals("恭喜你，回答完啦！共获得分数：87", ShadowToast.getTextOfLatestToast());
    }
}
