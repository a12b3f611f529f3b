/*
 * Drives KzryActivity, and once DiscernPinyinActivity, under Robolectric with the lesson database
 * copied in, opening lesson 2 of book 3 through the same extras the book screen passes. Each test
 * reads the current pager page through the adapter's page list, then clicks an answer or an arrow.
 * It checks the colours, clickability and page counters, and the study-type-4 StudyLog rows that a
 * click writes. Tests that expect a log first sign in with their own phone, so each test's rows
 * and points belong to a separate user.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.StudyLog;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.view.adapter.DiscernPinyinAdapter;
import com.obnonia.primeschool.view.widget.ForbidSlideViewPage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** 看字认音: a sentence and two pinyin options per character, marked and logged. */
@RunWith(RobolectricTestRunner.class)
public class KzryActivityTest {

    /**
     * Compared as full ARGB ints against getCurrentTextColor after a click: GREEN marks a right
     * answer, RED a wrong one.
     */
    private static final int GREEN = 0xff99cc00; // holo_green_light
    private static final int RED = 0xffff4444; // holo_red_light

    @Before
    public void setUp() {
        // Every activity here reads its questions from the copied database, so it is copied before
        // each test rather than once.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
    }

    /** The screen as BookStudyActivity's 看字认音 button opens it. */
    private static KzryActivity open(int bookId, int lesson) {
        // setup() takes the activity through create, start and resume, so the pager is filled
        // before the test reads it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KzryActivity.class)
                .putExtra("extraBookId", bookId).putExtra("extraLessonIndex", lesson);
        return Robolectric.buildActivity(KzryActivity.class, intent).setup().get();
    }

    /** The page the pager shows. */
    private static View page(Activity kzry) {
        ForbidSlideViewPage pager = kzry.findViewById(R.id.vp_discern_pinyin);
        List<View> pages = ((DiscernPinyinAdapter) pager.getAdapter()).getPageList();
        // The modulo keeps the lookup inside the page list even if the current item is larger than
        // the list; with five pages, item 0 gives page 0.
        return pages.get(pager.getCurrentItem() % pages.size());
    }

    private static TextView view(View page, int id) {
        return page.findViewById(id);
    }

    /** The 看字认音 logs (type 4) in the Bmob replacement. */
    private static List<StudyLog> logs() {
        // The empty anonymous subclass keeps StudyLog as a type argument that survives erasure;
        // only rows whose studyType equals 4 are asked for.
        return TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<StudyLog>() { }, "studyType", 4);
    }

    @Test
    public void theRightPinyinIsMarkedLoggedUnderTheLessonAndEarnsAPoint() throws Exception {
        TestSupport.login("13800000021");
        KzryActivity kzry = open(3, 2);
        // The top counter reads 1/5: the first of the lesson's five characters.
        assertEquals("1/5", ((TextView) kzry.findViewById(R.id.tv_discern_pinyin_title_page_count)).getText().toString());
        View page = page(kzry);
        // the lesson's characters come in its own order: 变,晒,冰,海,洋
        assertEquals("小蝌蚪慢慢变成了青蛙。", view(page, R.id.tv_question_sentence).getText().toString());
        TextView right = view(page, R.id.tv_answer_a);
        assertEquals("biàn", right.getText().toString());
        assertEquals("biǎn", view(page, R.id.tv_answer_b).getText().toString());

        // A right click turns the answer green and makes both answers unclickable. The log row
        // then carries the character, the result, type 4, and the book and lesson ids from the
        // Intent extras.
        right.performClick();
        assertEquals(GREEN, right.getCurrentTextColor());
        assertFalse(right.isClickable());
        assertFalse(view(page, R.id.tv_answer_b).isClickable());
        // get(0) is the row just written, because this phone's user has logged nothing before.
        StudyLog log = logs().get(0);
        assertEquals("变", log.getWrod());
        assertTrue(log.isRight());
        assertEquals(4, log.getStudyType());
        assertEquals(3, log.getBookid());
        assertEquals(2, log.getLessonid());
        // Exactly one point row is expected, so a right answer adds a single point entry for this
        // user.
        assertEquals(Collections.singletonList("看字认音 +1分"), PointsAndRankingsTest.pointRows());
    }

    @Test
    public void theOtherPinyinScreenLogsUnderItsLessonToo() {
        TestSupport.login("13800000023");
        // DiscernPinyinActivity takes the same two extras, and its log must also carry book 3 and
        // lesson 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiscernPinyinActivity.class)
                .putExtra("extraBookId", 3).putExtra("extraLessonIndex", 2);
        DiscernPinyinActivity discern = Robolectric.buildActivity(DiscernPinyinActivity.class, intent).setup().get();
        view(page(discern), R.id.tv_answer_a).performClick();
        StudyLog log = logs().get(0);
        assertEquals("变", log.getWrod());
        assertEquals(3, log.getBookid());
        assertEquals(2, log.getLessonid());
    }

    @Test
    public void aWrongPinyinIsMarkedRedAndLeavesTheQuestionOpen() {
        TestSupport.login("13800000022");
        KzryActivity kzry = open(3, 2);
        // Option b holds the wrong pinyin, biǎn, on the first page.
        TextView wrong = view(page(kzry), R.id.tv_answer_b);
        wrong.performClick();
        assertEquals(RED, wrong.getCurrentTextColor());
        // The page is read again after the click; option a stays clickable so the question can
        // still be answered, and the stored row has isRight false.
        assertTrue(view(page(kzry), R.id.tv_answer_a).isClickable());
        assertFalse(logs().get(0).isRight());
    }

    @Test
    public void theArrowsPageThroughTheQuestions() {
        // No sign-in here, since paging writes nothing.
        KzryActivity kzry = open(3, 2);
        View left = kzry.findViewById(R.id.ib_discern_pinyin_page_left);
        View right = kzry.findViewById(R.id.ib_discern_pinyin_page_right);
        // On the first page the left arrow is not clickable, because there is no page before 1.
        assertFalse(left.isClickable());
        right.performClick();
        TextView count = kzry.findViewById(R.id.tv_discern_pinyin_bottom_page_count);
        // One press right moves the bottom counter and the sentence to the second character, 晒.
        assertEquals("2/5", count.getText().toString());
        assertEquals("太阳一晒，地上的水就干了。", view(page(kzry), R.id.tv_question_sentence).getText().toString());
        assertTrue(left.isClickable());
        left.performClick();
        assertEquals("1/5", count.getText().toString());
        // Going back to page 1 disables the left arrow again.
        assertFalse(left.isClickable());
    }
}
