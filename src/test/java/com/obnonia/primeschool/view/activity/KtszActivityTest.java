/*
 * Tests KtszActivity, opened with a book id and a lesson index. It shows one character per page
 * with its pinyin, page counter, sentence, near forms and idioms. Viewing a page marks the
 * character as seen twice over: in the local study detail, and in a WordStudyStatus row on the
 * Bmob store, kept per account and textbook edition. The home screen's progress bar counts these
 * seen characters. Page turns run on a real thread for about a second, so tests poll with real
 * sleeps. Drawing checks render views into a shadowed Canvas and count the recorded paths and
 * circles.
 */
package com.obnonia.primeschool.view.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.WordStudyStatus;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.widget.KProgressBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 看图识字: a lesson's characters page by page, the dictionary and the write dialog. */
@RunWith(RobolectricTestRunner.class)
public class KtszActivityTest {

    /**
     * The application is set in setUp and shared by the helpers that copy the database or change
     * settings.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceUtil.copyDataBase(app);
        // Storage permission is granted up front so the screens under test find it already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The screen as BookStudyActivity's 看图识字 button opens it. */
    private static KtszActivity open(int bookId, int lesson) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KtszActivity.class)
                .putExtra("extraBookId", bookId).putExtra("extraLessonIndex", lesson);
        return Robolectric.buildActivity(KtszActivity.class, intent).setup().get();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void seeingACharacterStoresItLocallyAndOnTheServerAndHomeCountsIt() throws Exception {
        TestSupport.login("13800000011");
        // The seen count is read before the visit so the home progress can be compared relative to
        // it.
        int seenBefore = WordStudyStatusUtil.getSeeNum(1);
        Intent intent = new Intent(app, BookStudyActivity.class).putExtra("extraBookId", 1);
        BookStudyActivity study = Robolectric.buildActivity(BookStudyActivity.class, intent).setup().get();
        // the first character on the page of 天地人, in the lesson's own order
        study.findViewById(R.id.book_group_word1).performClick();
        KtszActivity ktsz = TestSupport.next(study);
        View page = ktsz.getWindow().getDecorView();
        assertEquals("天", text(page, R.id.ktsz_word));
        assertEquals("tiān", text(page, R.id.ktsz_pinyin));
        assertEquals("1/6", text(page, R.id.ktsz_yeshu));
        assertEquals("蓝蓝的天上飘着几朵白云。", text(page, R.id.sentence_view));
        // Idling lets the seen record be saved locally and sent to the server before both are
        // checked.
        ShadowLooper.idleMainLooper();

        assertTrue(DataHandle.getInstance().getStudyDetail(1, 1, '天').isSeeStatus());
        List<WordStudyStatus> rows = studyStatusRows();
        assertEquals(1, rows.size());
        // hasSee keeps the seen characters of a lesson as one string, so one page seen gives "天".
        assertEquals("天", rows.get(0).getHasSee());
        assertEquals(1, rows.get(0).getBookid());
        assertEquals(1, rows.get(0).getLessonid());

        SPUtil.saveAgree(app);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Home's literacy progress is the seen count before the visit plus the one new character.
        assertEquals(seenBefore + 1, ((KProgressBar) home.findViewById(R.id.main_prog_shizi)).getProgress());
    }

    @Test
    public void seeingGoesToTheRowsOfTheAccountAndEditionInUse() throws Exception {
        TestSupport.restartProcess();
        TestSupport.loginOnScreen("13800000081");
        open(1, 1);   // 天 seen
        ShadowLooper.idleMainLooper();
        // another child signs in on this phone, and sees the same lesson
        Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.btn_user_logout).performClick();
        TestSupport.loginOnScreen("13800000082");
        open(1, 1);
        ShadowLooper.idleMainLooper();
        // Rows are filtered by the second account's phone; its single row proves the seen mark
        // went to that account.
        List<WordStudyStatus> rows = TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WordStudyStatus>() { },
                "phone", "13800000082");
        assertEquals(1, rows.size());
        assertEquals("天", rows.get(0).getHasSee());

        // then chooses 语文S版, whose first lesson also starts 天, 人
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.rl_textbook_choose).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_edition_yws).performClick();
        KtszActivity ktsz = open(1, 1);
        ShadowLooper.idleMainLooper();
        ktsz.findViewById(R.id.page_right).performClick();
        // This edition's first lesson has 8 pages, and turning right moves the counter from 1/8 to
        // 2/8.
        assertEquals("2/8", waitForPage(ktsz.getWindow().getDecorView(), "1/8"));
        ShadowLooper.idleMainLooper();
        rows = TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WordStudyStatus>() { }, "edition", 2);
        assertEquals(1, rows.size());
        // The second page appends its character to the same row, so "天" + "人" gives "天人".
        assertEquals("天人", rows.get(0).getHasSee());
        // Edition 1's rows are left as they were, each still holding only "天".
        for (WordStudyStatus row : TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WordStudyStatus>() { }, "edition", 1)) {
            assertEquals("天", row.getHasSee());
        }
    }

    /** The WordStudyStatus rows in the Bmob replacement. */
    private static List<WordStudyStatus> studyStatusRows() {
        final List<WordStudyStatus> found = new ArrayList<>();
        // An unconstrained query returns every row, and the idle below delivers the callback
        // before the list is returned; returning without it would give an empty list.
        new BmobQuery<WordStudyStatus>().findObjects(new FindListener<WordStudyStatus>() {
            @Override
            public void done(List<WordStudyStatus> list, BmobException e) {
                found.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        return found;
    }

    @Test
    public void theArrowsTurnThePagesAndAnIdiomOpensTheIdiomDictionary() throws Exception {
        KtszActivity ktsz = open(2, 1);
        View page = ktsz.getWindow().getDecorView();
        assertEquals("1/6", text(page, R.id.ktsz_yeshu));
        String first = text(page, R.id.ktsz_word);
        ktsz.findViewById(R.id.page_right).performClick();
        assertEquals("2/6", waitForPage(page, "1/6"));
        String second = text(page, R.id.ktsz_word);
        // The second page must show another character, or the counter could change without the
        // content moving.
        assertFalse(first.equals(second));
        ktsz.findViewById(R.id.tv_cheng_yu_dictionary1).performClick();
        Intent idiom = shadowOf(ktsz).getNextStartedActivity();
        assertEquals(IdiomDictionaryActivity.class.getName(), idiom.getComponent().getClassName());
        // The idiom link passes exactly the idiom displayed, and that idiom contains the current
        // page's character.
        assertEquals(text(page, R.id.cheng_yu_word1), idiom.getStringExtra("extraIdiom"));
        assertTrue(idiom.getStringExtra("extraIdiom").contains(second));

        ktsz.findViewById(R.id.page_left).performClick();
        assertEquals("1/6", waitForPage(page, "2/6"));
        assertEquals(first, text(page, R.id.ktsz_word));
    }

    @Test
    public void theLeftArrowOnTheFirstPageDrawsNoTurningPage() {
        KtszActivity ktsz = open(2, 1);
        View book = ktsz.findViewById(R.id.booklayout);
        // Path draws are counted before the click; an equal count afterwards means no turning page
        // was drawn.
        int shadows = pathsDrawn(book);
        ktsz.findViewById(R.id.page_left).performClick();
        assertEquals("1/6", text(ktsz.getWindow().getDecorView(), R.id.ktsz_yeshu));
        // a turning page is drawn with its shadow path over the book
        assertEquals(shadows, pathsDrawn(book));
    }

    @Test
    public void aNearFormWithoutPinyinDoesNotShowThePreviousCharactersPinyin() throws Exception {
        // edition 3's first lesson starts 天 (near forms 夫|fū, 大|dà), 你; here 你's near form has
        // no pinyin. Reading edition 1 first makes DataHandle load edition 3 afresh.
        DataHandle.getInstance().getBook(1);
        // The near form is rewritten without its "|pinyin" part, so 你's page has a near form with
        // no pinyin to show.
        updateWords("update Word set xingjin = '您' where name = '你'");
        SPUtil.setEdition(app, 3);
        KtszActivity ktsz = open(1, 1);
        View page = ktsz.getWindow().getDecorView();
        assertEquals("fū", text(page, R.id.xing_jin_pinyin1));
        ktsz.findViewById(R.id.page_right).performClick();
        assertEquals("2/6", waitForPage(page, "1/6"));
        assertEquals("您", text(page, R.id.xing_jin_word1));
        assertEquals("", text(page, R.id.xing_jin_pinyin1));
        // leave edition 1, as the database has it, cached for the tests that follow
        updateWords("update Word set xingjin = '您|nín' where name = '你'");
        SPUtil.setEdition(app, 1);
        DataHandle.getInstance().getBook(1);
    }

    private static void updateWords(String sql) {
        // A separate read-write connection to the copied database runs one statement and closes,
        // so the edit lands in the file DataHandle reads on its next load.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(KsenseApp.DatabasePath, null, SQLiteDatabase.OPEN_READWRITE);
        db.execSQL(sql);
        db.close();
    }

    private static int pathsDrawn(View view) {
        Canvas canvas = new Canvas();
        view.draw(canvas);
        // The shadowed canvas records each drawPath call; the count is the number of paths the
        // view drew.
        return shadowOf(canvas).getPathPaintHistoryCount();
    }

    /** Lets the page turn (a real thread of about a second) finish and returns the counter. */
    private static String waitForPage(View page, String from) throws InterruptedException {
        // Sets a three-second real-time deadline. Each round advances the looper 100 ms and stops
        // as soon as the counter differs from the starting value. On timeout it returns the
        // unchanged counter, so the caller's assertion shows what was read.
        for (long t = System.currentTimeMillis() + 3000; System.currentTimeMillis() < t; ) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (!from.equals(text(page, R.id.ktsz_yeshu))) {
                break;
            }
            // The sleep gives the page-turn thread real time to progress between idles.
            Thread.sleep(50);
        }
        return text(page, R.id.ktsz_yeshu);
    }

    @Test
    public void theDictionaryShowsTheCharactersEntry() {
        KtszActivity ktsz = open(1, 1);
        ktsz.findViewById(R.id.ktsz_dictionary).performClick();
        // The dictionary opens in a dialog, so its views are looked up in the dialog's window.
        View dictionary = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("天", text(dictionary, R.id.tv_dictionary_word));
        String entry = text(dictionary, R.id.tv_dictionary_content);
        assertTrue(entry, entry.contains("拼音：tiān"));
        assertTrue(entry, entry.contains("笔画：4"));
        assertTrue(entry, entry.contains("成语：天长地久"));
    }

    @Test
    public void theWriteDialogJudgesTheWritingAndRewardsLions() {
        // Lesson 3 opens on 口, whose style line gives 3 strokes.
        KtszActivity ktsz = open(1, 3);
        assertEquals("口", text(ktsz.getWindow().getDecorView(), R.id.ktsz_word));
        ktsz.findViewById(R.id.ktsz_write).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ShadowLooper.idleMainLooper();
        View root = dialog.getWindow().getDecorView();
        assertEquals("【口部】【3画】【独体结构】", text(root, R.id.word_style));
        View pad = root.findViewById(R.id.txhanzi_tracingview);
        View lions = root.findViewById(R.id.mh_rewardlion);
        // two strokes are not 口
        stroke(pad, 60, 60, 60, 180);
        stroke(pad, 60, 60, 180, 60, 180, 180);
        root.findViewById(R.id.txhanzi_submit).performClick();
        // After a wrong attempt the lions are shown, but the first is still grey.
        assertEquals(View.VISIBLE, lions.getVisibility());
        assertFalse(firstLionColoured(lions));

        // Clearing the pad hides the lions again before the next attempt.
        root.findViewById(R.id.txhanzi_clear).performClick();
        assertEquals(View.INVISIBLE, lions.getVisibility());
        // These three strokes, left side, top-then-right side and bottom, make up 口 and colour the
        // first lion.
        stroke(pad, 60, 90, 60, 150);
        stroke(pad, 60, 90, 180, 90, 180, 150);
        stroke(pad, 60, 150, 180, 150);
        root.findViewById(R.id.txhanzi_submit).performClick();
        assertTrue(firstLionColoured(lions));
    }

    /** One stroke through the given points (x, y pairs). */
    private static void stroke(View pad, int... xy) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            for (int s = 1; s <= 10; s++) {
                // Each segment is split into 10 moves; from (60,60) to (60,180), s = 5 gives y =
                // 60 + 120 × 5 / 10 = 120.
                float x = xy[i - 2] + (xy[i] - xy[i - 2]) * s / 10f;
                float y = xy[i - 1] + (xy[i + 1] - xy[i - 1]) * s / 10f;
                // Event times t + i*10 + s rise through the stroke, for example t+21 to t+30 for i
                // = 2. They stay below the up event at t+200 for strokes of up to ten points.
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10 + s, MotionEvent.ACTION_MOVE, x, y, 0));
            }
        }
        int n = xy.length;
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1], 0));
    }

    /** Whether the first of the three lions is drawn in colour (not as a grey outline). */
    private static boolean firstLionColoured(View lions) {
        Canvas canvas = new Canvas();
        lions.draw(canvas);
        // a coloured lion is drawn as four circles, a grey outline as one
        return shadowOf(canvas).getCirclePaintHistoryCount() > 3;
    }

    @Test
    public void withoutALessonTheScreenCloses() {
        // The intent carries a book but no extraLessonIndex, so the screen has no lesson to show
        // and must finish during setup.
        Intent intent = new Intent(app, KtszActivity.class).putExtra("extraBookId", 1);
        KtszActivity ktsz = Robolectric.buildActivity(KtszActivity.class, intent).setup().get();
        assertTrue(ktsz.isFinishing());
    }
}
