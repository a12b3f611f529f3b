/*
 * Robolectric tests of BookStudyActivity opened for a given book. They page through a volume's
 * lessons with the arrow buttons and long presses, checking the title and the current/total
 * counter, and jump to a lesson through the grid dialog opened by tapping the title. They also
 * check that the four exercise buttons start their screens with the shown book and lesson, that a
 * lesson with nothing to write shows a toast instead, and that the screen closes when no book id
 * is passed. setUp puts the database in place and grants storage access first.
 */
package com.obnonia.primeschool.view.activity;

import android.Manifest;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A volume's lessons in the pager, the lesson grid and the four exercises of the shown lesson. */
@RunWith(RobolectricTestRunner.class)
public class BookStudyActivityTest {

    @Before
    public void setUp() {
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        // storage was granted earlier, so the screen asks for nothing
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The screen as a cover tap on home opens it. */
    private static BookStudyActivity open(int bookId) {
        // The same intent and extra key the home screen uses for a cover tap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookStudyActivity.class)
                .putExtra("extraBookId", bookId);
        return Robolectric.buildActivity(BookStudyActivity.class, intent).setup().get();
    }

    private static String text(BookStudyActivity study, int id) {
        return ((TextView) study.findViewById(id)).getText().toString();
    }

    @Test
    public void arrowsAndLongPressesPageThroughTheLessonsWithTitleAndCounter() {
        BookStudyActivity study = open(1);
        // The title is the shown lesson's name, and the counter reads current/total with the first
        // lesson as 1.
        assertEquals("天地人", text(study, R.id.book_title));
        assertEquals("1/3", text(study, R.id.book_yeshu));

        study.findViewById(R.id.book_right).performClick();
        assertEquals("金木水火土", text(study, R.id.book_title));
        assertEquals("2/3", text(study, R.id.book_yeshu));

        study.findViewById(R.id.book_right).performLongClick();
        assertEquals("口耳目", text(study, R.id.book_title));
        assertEquals("3/3", text(study, R.id.book_yeshu));
        // the last lesson has no next one
        study.findViewById(R.id.book_right).performClick();
        // Still 3/3: a tap on the last lesson does nothing.
        assertEquals("3/3", text(study, R.id.book_yeshu));

        // A long press on the left arrow goes from 3/3 straight to 1/3, to the first lesson rather
        // than one step back.
        study.findViewById(R.id.book_left).performLongClick();
        assertEquals("1/3", text(study, R.id.book_yeshu));
        // A tap on the first lesson stays there.
        study.findViewById(R.id.book_left).performClick();
        assertEquals("天地人", text(study, R.id.book_title));
    }

    @Test
    public void theLessonGridJumpsToTheTappedLesson() {
        BookStudyActivity study = open(2);
        // Tapping the title opens a dialog whose grid has one item per lesson, two for book 2.
        study.findViewById(R.id.book_title).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_curriculum);
        assertEquals(2, grid.getAdapter().getCount());
        // Grid position 1 is the second lesson; the dialog closes, the pager moves to item 1 and
        // the counter shows 2/2.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("姓氏歌", text(study, R.id.book_title));
        assertEquals("2/2", text(study, R.id.book_yeshu));
        assertEquals(1, ((ViewPager) study.findViewById(R.id.book_viewpager)).getCurrentItem());
    }

    @Test
    public void theFourEntriesOpenTheShownLesson() {
        BookStudyActivity study = open(3);
        // One step right shows pager item 1 of book 3, which the extras below report as lesson 2,
        // one more than the pager position.
        study.findViewById(R.id.book_right).performClick();
        int[] buttons = {R.id.book_discern_pinyin, R.id.book_ktsz, R.id.book_tyrz};
        Class<?>[] screens = {KzryActivity.class, KtszActivity.class, TyrzActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            study.findViewById(buttons[i]).performClick();
            // Each call takes the intent off the queue, so every round sees only the one its own
            // click started.
            Intent intent = shadowOf(study).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(3, intent.getIntExtra("extraBookId", 0));
            assertEquals(2, intent.getIntExtra("extraLessonIndex", 0));
        }
        // The writing entry carries the same values under TxhanziActivity's own extra keys.
        study.findViewById(R.id.book_txhz).performClick();
        Intent write = shadowOf(study).getNextStartedActivity();
        assertEquals(TxhanziActivity.class.getName(), write.getComponent().getClassName());
        assertEquals(3, write.getIntExtra(TxhanziActivity.EXTRA_BOOK_ID, 0));
        assertEquals(2, write.getIntExtra(TxhanziActivity.EXTRA_LESSON_INDEX, 0));
    }

    @Test
    public void aLessonWithNothingToWriteShowsTheTipInsteadOfTheWritingScreen() {
        // edition 3 with a lesson whose need-write list is empty; reading edition 1 first makes
        // DataHandle load edition 3 afresh from this database
        DataHandle.getInstance().getBook(1);
        // Writes straight to the database file at KsenseApp.DatabasePath, beside DataHandle.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(KsenseApp.DatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
        // Book 4, lesson 1 of edition 3 now has an empty need-write list.
        db.execSQL("update Lesson set need_write_list = '' where edition = 3 and book_id = 4 and lesson_id = 1");
        db.close();
        // Switching the edition after the edit means the next read of edition 3 sees the blanked
        // row.
        SPUtil.setEdition(RuntimeEnvironment.getApplication(), 3);

        BookStudyActivity study = open(4);
        study.findViewById(R.id.book_txhz).performClick();
        // Nothing was started; the no-write tip toast is shown instead.
        assertNull(shadowOf(study).getNextStartedActivity());
        assertEquals(study.getString(R.string.no_write_tip), ShadowToast.getTextOfLatestToast());
        // leave edition 1 cached for the tests that follow
        SPUtil.setEdition(RuntimeEnvironment.getApplication(), 1);
        DataHandle.getInstance().getBook(1);
    }

    @Test
    public void withoutABookTheScreenCloses() {
        // Without the extraBookId extra the activity finishes during setup.
        BookStudyActivity study = Robolectric.buildActivity(BookStudyActivity.class).setup().get();
        assertTrue(study.isFinishing());
    }
}
