/*
 * Robolectric tests of DataHandle against the content database, which setUp puts in place before
 * each test. They check that books, lessons and words follow the edition stored through SPUtil,
 * that word counts and search read the same data, and that a word's study record survives a
 * getStudyDetail/updateStudyDetail round trip. The record must also show up in
 * getAllBookStudyCount, reach the server only for a signed-in user, and be dropped when its book
 * id is 0.
 */
package com.obnonia.primeschool.database;

import android.app.Application;

import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.Lesson;
import com.obnonia.primeschool.model.StudyDetail;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The content database's rules the study screens rest on, and a word's stored study state. */
@RunWith(RobolectricTestRunner.class)
public class DataHandleTest {

    private Application app;
    /**
     * DataHandle is a singleton, so its state outlives each test; the first test sets the edition
     * back to 1 at its end.
     */
    private final DataHandle data = DataHandle.getInstance();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DeviceUtil.copyDataBase(app);
    }

    @Test
    public void aVolumesLessonsAndWordsComeFromTheStoredEdition() {
        // The edition is set before any read, so every lookup below returns edition 2's rows.
        SPUtil.setEdition(app, 2);
        assertEquals("一年级上册", data.getBook(1).getName());
        List<Lesson> lessons = data.getLessonList(1);
        assertEquals(2, lessons.size());
        assertEquals("识字二", data.getLesson(1, 2).getName());
        assertEquals(2, lessons.get(0).getEdition());

        List<String> names = new ArrayList<>();
        for (Word word : data.getWordList(1, 1)) {
            // Adding 写 to characters flagged needWrite lets one string check the names, the flags
            // and their order together.
            names.add(word.getName() + (word.isNeedWrite() ? "写" : ""));
            assertEquals(1, word.getLessonId());
        }
        assertEquals("[天写, 人写, 我, 金, 水写, 土写, 耳写, 手]", names.toString());
        // All lessons of book 1 together, the same 16 that getWordCount(1) reports.
        assertEquals(16, data.getWordList(1).size());
        assertEquals(2, data.getWordList(1).get(0).getEdition());
        // A book id past the twelfth gives null rather than an exception.
        assertNull(data.getBook(13));
        SPUtil.setEdition(app, 1);
        assertEquals(1, data.getBook(1).getEdition());
    }

    @Test
    public void theWordCountAddsUpEveryLessonsCharacters() {
        // 6 + 5 + 5 and 5 + 5 + 5
        assertEquals(16, data.getWordCount(1));
        assertEquals(15, data.getWordCount(12));
    }

    @Test
    public void searchFindsTheFirstLessonWithTheCharacterOrNothing() {
        // 口 is first found in book 1, lesson 3.
        Word word = data.searchWord("口");
        assertEquals("kǒu", word.getPinyin());
        assertEquals(1, word.getBookId());
        assertEquals(3, word.getLessonId());
        // A character found in no lesson gives null.
        assertNull(data.searchWord("龙"));
    }

    @Test
    public void aWordsStudyStateIsKeptInOneRowPerUserAndWord() {
        // Arguments are book, lesson and character; a fresh record is unseen and, with nobody
        // signed in, belongs to "unLogin".
        StudyDetail detail = data.getStudyDetail(1, 1, '人');
        assertFalse(detail.isSeeStatus());
        assertEquals("unLogin", detail.getUserID());
        assertEquals("4eba", detail.getWordID());
        detail.setSeeStatus(true);
        data.updateStudyDetail(detail);

        // Reading the record again shows the change reached storage, not just the object.
        detail = data.getStudyDetail(1, 1, '人');
        assertTrue(detail.isSeeStatus());
        detail.setListenStatus(true);
        data.updateStudyDetail(detail);
        // Counts run three per book (seen, heard, written), so book 1 occupies indexes 0 to 2.
        int[] counts = data.getAllBookStudyCount();
        // book 1: seen 1, heard 1, written 0
        assertArrayEquals(new int[]{1, 1, 0}, new int[]{counts[0], counts[1], counts[2]});
        // without an account nothing goes to the server
        assertFalse(data.getStudyDetail(1, 1, '人').isSync());
    }

    @Test
    public void aSignedInUsersStateGoesToTheServerAndIsMarkedSynced() {
        TestSupport.login("13800000041");
        StudyDetail detail = data.getStudyDetail(2, 1, '春');
        detail.setWriteStatus(true);
        data.updateStudyDetail(detail);
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper();
        assertTrue(data.getStudyDetail(2, 1, '春').isSync());

        final List<StudyDetail> rows = new ArrayList<>();
        // The query has no conditions, so exactly one row proves only this record was sent.
        new BmobQuery<StudyDetail>().findObjects(new FindListener<StudyDetail>() {
            @Override
            public void done(List<StudyDetail> list, BmobException e) {
                rows.addAll(list);
            }
        });
        ShadowLooper.idleMainLooper();
        assertEquals(1, rows.size());
        assertEquals("6625", rows.get(0).getWordID());
        assertTrue(rows.get(0).isWriteStatus());
    }

    @Test
    public void aRecordWithoutItsBookIsNotStored() {
        // Book id 0 is the case under test; the same character is then read under book 1.
        StudyDetail detail = data.getStudyDetail(0, 1, '人');
        detail.setSeeStatus(true);
        data.updateStudyDetail(detail);
        // Book 1's seen count stays 0 and its record stays unseen, so the book-0 record neither
        // was stored nor overwrote it.
        assertEquals(0, data.getAllBookStudyCount()[0]);
        assertFalse(data.getStudyDetail(1, 1, '人').isSeeStatus());
    }
}
