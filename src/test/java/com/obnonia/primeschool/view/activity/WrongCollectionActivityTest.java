/*
 * Tests the wrong-answer book. Before each test a fresh login saves four wrong answers: one to
 * write, two from dictation, and one idiom. Tests open the book through position 9 of the
 * more-functions grid, check each group's title, count and recent line, open group lists and their
 * rows, redo a dictation item on the writing pad, and delete items in edit mode. openBook,
 * openGroup, row and question are package-visible helpers built on MoreFunctionActivityTest's
 * tapItem, row and text. Stored rows are counted with TxMatchActivityTest.rows filtered by the
 * login's user id.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static com.obnonia.primeschool.view.activity.MoreFunctionActivityTest.tapItem;
import static com.obnonia.primeschool.view.activity.MoreFunctionActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WrongCollectionActivityTest {

    /**
     * The login's object id. It is the owner of the saved records and the filter used when
     * counting stored rows after deletes.
     */
    private String userId;

    /** The user's earlier wrong answers: a character to write, two dictation items, an idiom. */
    @Before
    public void logInWithEarlierWrongAnswers() {
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        userId = TestSupport.login("13800000095").getObjectId();
        // Entries are paired with the type in types: type 1 is a single character, type 2 is
        // character#word#pinyin, type 4 is an idiom. Types 1, 2, 2, 4 give group counts 1, 2, 0,
        // 1.
        String[] questions = {"口", "口#人口#rén kǒu", "土#泥土#ní tǔ", "一举两得"};
        int[] types = {1, 2, 2, 4};
        for (int i = 0; i < questions.length; i++) {
            WrongCollection wrong = new WrongCollection();
            wrong.setUserId(userId);
            wrong.setQuestion(questions[i]);
            wrong.setWrongType(types[i]);
            // Saved without a listener; the idle below lets all four saves run before any test
            // starts.
            wrong.save(null);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Opens the wrong-answer book from the more-functions grid. */
    static WrongCollectionActivity openBook() throws Exception {
        MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
        // Position 9 of the more-functions grid opens the wrong-answer book.
        tapItem((RecyclerView) more.findViewById(R.id.rcv_more_function), 9);
        WrongCollectionActivity book = TestSupport.next(more);
        ShadowLooper.idleMainLooper();
        return book;
    }

    /**
     * group is the row position in the book: 0 writing, 1 dictation, 2 reading, 3 idiom.
     */
    static Activity openGroup(int group) throws Exception {
        WrongCollectionActivity book = openBook();
        tapItem((RecyclerView) book.findViewById(R.id.rcv_wrong_collection), group);
        return TestSupport.next(book);
    }

    private static View row(Activity screen, int list, int position) {
        return MoreFunctionActivityTest.row((RecyclerView) screen.findViewById(list), position);
    }

    static String question(Activity screen, int list, int position) {
        return text(row(screen, list, position).findViewById(R.id.tv_wrong_collection_question));
    }

    @Test
    public void groupsCountTheWrongAnswersAndTheirRowsOpenTheLessonOrTheIdiom() throws Exception {
        WrongCollectionActivity book = openBook();
        String[] titles = {"写汉字错题", "听写错题", "读汉字错题", "找成语错题"};
        int[] counts = {1, 2, 0, 1};
        for (int group = 0; group < 4; group++) {
            View row = row(book, R.id.rcv_wrong_collection, group);
            assertEquals(titles[group], text(row.findViewById(R.id.tv_wrong_collection_title)));
            assertEquals("错题数：" + counts[group], text(row.findViewById(R.id.tv_wrong_collection_count)));
            // The recent line is visible exactly when a group has at least one wrong answer, so
            // the reading group, with 0, hides it.
            assertEquals(counts[group] > 0, row.findViewById(R.id.tv_wrong_collection_recent).getVisibility() == View.VISIBLE);
        }

        Activity write = openGroup(0);
        assertEquals("口", question(write, R.id.rcv_wrong_write_word, 0));
        row(write, R.id.rcv_wrong_write_word, 0).performClick();
        Intent lesson = shadowOf(write).getNextStartedActivity();
        // The 口 row opens KtszActivity at book 1, lesson 3.
        assertEquals(KtszActivity.class.getName(), lesson.getComponent().getClassName());
        assertEquals(1, lesson.getIntExtra("extraBookId", 0));
        assertEquals(3, lesson.getIntExtra("extraLessonIndex", 0));

        Activity idioms = openGroup(3);
        row(idioms, R.id.rcv_wrong_search_idiom, 0).performClick();
        Intent dictionary = shadowOf(idioms).getNextStartedActivity();
        assertEquals(IdiomDictionaryActivity.class.getName(), dictionary.getComponent().getClassName());
        // The idiom row passes its text to the dictionary as extraIdiom.
        assertEquals("一举两得", dictionary.getStringExtra("extraIdiom"));
    }

    @Test
    public void aDictationItemIsRedoneByWriting() throws Exception {
        Activity list = openGroup(1);
        // The test does not rely on the list's order; first is the position of the 人口 row, 0 or 1.
        int first = question(list, R.id.rcv_wrong_listen_write, 0).equals("人口") ? 0 : 1;
        row(list, R.id.rcv_wrong_listen_write, first).performClick();
        Activity detail = TestSupport.next(list);
        // The title counts the item's place among 2. For example, first = 1 gives 听写错题(2/2).
        assertEquals("听写错题(" + (first + 1) + "/2)", text(detail.findViewById(R.id.tv_title)));
        assertEquals("rén kǒu", text(detail.findViewById(R.id.tv_wrong_question_pinyin)));
        // The word is shown with its target character replaced by U+FF3F, so 人口 shows as 人＿.
        assertEquals("人\uff3f", text(detail.findViewById(R.id.tv_wrong_question)));

        View pad = detail.findViewById(R.id.wv_wrong_listen_write);
        pad.draw(new Canvas(Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888)));
        TxMatchActivityTest.write(pad, "一");
        detail.findViewById(R.id.iv_wrong_listen_write_submit).performClick();
        // A wrong character gives the retry toast. Clearing and then writing 口 fills the blank and
        // shows 人口.
        assertEquals("写错了，再试一次吧", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.iv_wrong_listen_write_clear).performClick();
        TxMatchActivityTest.write(pad, "口");
        assertEquals("人口", text(detail.findViewById(R.id.tv_wrong_question)));
        detail.findViewById(R.id.iv_wrong_listen_write_submit).performClick();
        assertEquals("写对了，真棒！", ShadowToast.getTextOfLatestToast());

        // Moves to the other item: right when 人口 came first, left when it came second. Either way
        // 泥土 is shown next, as 泥＿.
        detail.findViewById(first == 0 ? R.id.iv_wrong_right : R.id.iv_wrong_left).performClick();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("泥\uff3f", text(detail.findViewById(R.id.tv_wrong_question)));
        assertEquals("ní tǔ", text(detail.findViewById(R.id.tv_wrong_question_pinyin)));
    }

    @Test
    public void editModeDeletesTheSelectedItemsAndThenAll() throws Exception {
        Activity list = openGroup(1);
        TextView edit = list.findViewById(R.id.tv_wrong_collection_edit_and_cancel);
        // In edit mode the button reads 取消 and the edit bar is shown.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_wrong_collection_edit_bar).getVisibility());
        String kept = question(list, R.id.rcv_wrong_listen_write, 1);
        row(list, R.id.rcv_wrong_listen_write, 0).performClick();
        assertTrue(row(list, R.id.rcv_wrong_listen_write, 0).findViewById(R.id.v_wrong_collection_edit_point).isSelected());
        // In edit mode a row click only selects the row; no detail screen is started.
        assertNull(shadowOf(list).getNextStartedActivity());
        list.findViewById(R.id.tv_wrong_collection_delete).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = list.findViewById(R.id.rcv_wrong_listen_write);
        // The delete removes the selected row from the list and from the store, taking the stored
        // rows from 4 to 3.
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals(kept, question(list, R.id.rcv_wrong_listen_write, 0));
        assertEquals(3, TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WrongCollection>() { }, "userId", userId).size());

        // Select-all then delete empties the dictation list. The writing and idiom rows remain, so
        // 2 stored rows are left.
        list.findViewById(R.id.tv_wrong_collection_select_all).performClick();
        list.findViewById(R.id.tv_wrong_collection_delete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, rows.getAdapter().getItemCount());
        assertEquals(2, TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WrongCollection>() { }, "userId", userId).size());
    }
}
