/*
 * Drives the teacher's class screens through Robolectric, moving from one screen to the next by
 * clicking and then reading texts back from views and list rows. Each test first saves Bmob model
 * rows and then idles the main looper, so saves and queries finish before anything is asserted.
 * openClass builds on manager: it saves one class for the signed-in teacher and opens it from the
 * class list. The three statistics tests share the fields first, second and volume2. statistics()
 * sets them, and the assertions then compare the screens' rows against them.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.HanziClass;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.StudyLog;
import com.obnonia.primeschool.model.WordStudyStatus;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.StudyLogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import cn.bmob.v3.BmobUser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A teacher's classes: 班级管理, creating a class, its detail, students and study logs, and the three
 * statistics screens over the rows the students' devices wrote. Each test's own setup stores that
 * the class feature is paid for.
 */
@RunWith(RobolectricTestRunner.class)
public class ClassesTest {
    /**
     * The account that owns the class; openClass stores its objectId as the class's teacherId.
     */
    private static final String TEACHER = "15500000023";
    /**
     * Every status and log row written for the class carries this code, and the statistics must
     * count only those rows; "999999" stands for another class.
     */
    private static final String CODE = "445566";

    @Before
    public void paidForTheClassFeature() {
        // The database is copied before any screen starts, so the screens and the DataHandle book
        // lookups below can read from it.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        SPUtil.setHasPayedForClass(RuntimeEnvironment.getApplication(), true);
    }

    /** The signed-in teacher opens 班级管理 on the teacher home. */
    private static ActivityController<ClassManagerActivity> manager() {
        // setup() takes the activity through create, start and resume, so the 班级管理 button is laid
        // out and has its click listener.
        TeacherHomeActivity home = Robolectric.buildActivity(TeacherHomeActivity.class).setup().get();
        home.findViewById(R.id.ll_banjiguanli).performClick();
        // The intent the click started is replayed into a real ClassManagerActivity, so the
        // manager gets the same extras as in the app.
        Intent intent = shadowOf(home).getNextStartedActivity();
        ActivityController<ClassManagerActivity> c = Robolectric.buildActivity(ClassManagerActivity.class, intent).setup();
        // The class list is filled from a query callback; idling here lets it land before the
        // caller reads lv_class.
        ShadowLooper.idleMainLooper();
        return c;
    }

    /** The teacher's class, opened from its row in 班级管理. */
    private static ClassDetailActivity openClass() throws Exception {
        HanziClass c = new HanziClass();
        c.setClass_Code(CODE);
        c.setClass_Name("二年级一班");
        c.setSchoolName("实验小学");
        c.setTeacherName("李老师");
        // login returns the signed-in user and also leaves the teacher as current user for
        // manager() below, whose list must find this class by teacherId.
        c.setTeacherId(TestSupport.login(TEACHER).getObjectId());
        c.save(null);
        // save(null) has no listener, so only idling the looper guarantees the row exists before
        // the list queries it.
        ShadowLooper.idleMainLooper();
        ClassManagerActivity manager = manager().get();
        ((ListView) manager.findViewById(R.id.lv_class)).performItemClick(null, 0, 0);
        return TestSupport.next(manager);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of one row of the screen's list. */
    private static String row(Activity screen, int list, int position, int... ids) {
        // Returns every listed TextView's text joined by single spaces, e.g. ids tv_class_name,
        // tv_class_code give "一年级二班 123456".
        ListView lv = screen.findViewById(list);
        // The row is inflated fresh from the adapter rather than taken from the ListView's
        // children, so it works even when the list has not been laid out.
        android.view.View row = lv.getAdapter().getView(position, null, lv);
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(((TextView) row.findViewById(id)).getText()).append(' ');
        }
        // trim removes the space left after the last text.
        return s.toString().trim();
    }

    @Test
    public void createsAClassWithASixDigitCodeAndListsIt() throws Exception {
        TestSupport.login(TEACHER);
        ActivityController<ClassManagerActivity> back = manager();
        ClassManagerActivity manager = back.get();
        manager.findViewById(R.id.btn_create_class).performClick();
        CreateClassActivity create = TestSupport.next(manager);
        ShadowLooper.idleMainLooper();
        ((TextView) create.findViewById(R.id.edt_class_name)).setText("一年级二班");
        ((TextView) create.findViewById(R.id.edt_school_name)).setText("实验小学");
        ((TextView) create.findViewById(R.id.edt_teacher_name)).setText("王老师");
        create.findViewById(R.id.btn_new_class).performClick();
        ShadowLooper.idleMainLooper();
        String code = text(create, R.id.txt_class_code);
        // The screen shows the generated code once the save has completed, and it must be exactly
        // six digits.
        assertTrue(code.matches("\\d{6}"));
        assertTrue(create.isFinishing());
        // The teacher owns exactly one class, counted on the server by teacherId.
        assertEquals(1, PointsAndRankingsTest.count(HanziClass.class, "teacherId", BmobUser.getCurrentUser().getObjectId()));

        back.pause().resume();   // back from creating: the list queries again
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) manager.findViewById(R.id.lv_class)).getAdapter().getCount());
        // The single row shows the name typed on the create screen and the same code the create
        // screen showed.
        assertEquals("一年级二班 " + code, row(manager, R.id.lv_class, 0, R.id.tv_class_name, R.id.tv_class_code));
    }

    @Test
    public void detailShowsTheClassAndDeletesIt() throws Exception {
        ClassDetailActivity detail = openClass();
        // The four detail texts, joined in this order, must equal the values openClass saved.
        assertEquals(CODE + " 二年级一班 实验小学 李老师", text(detail, R.id.tv_class_code) + " " + text(detail, R.id.tv_class_name)
                + " " + text(detail, R.id.tv_school_name) + " " + text(detail, R.id.tv_teacher_name));

        detail.findViewById(R.id.btn_del_class).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, PointsAndRankingsTest.count(HanziClass.class, "class_Code", CODE));
        assertTrue(detail.isFinishing());
    }

    @Test
    public void studentListOpensAStudentsStudyLog() throws Exception {
        ClassDetailActivity detail = openClass();
        // A student joins CODE. The log saved next is the one the student's study log must show.
        PointsAndRankingsTest.join("13800000024", CODE);
        StudyLogUtil.saveKanZiRenYin('人', true, 1, 1);
        ShadowLooper.idleMainLooper();
        // The teacher becomes current user again, so the student list is queried as the class's
        // teacher.
        TestSupport.login(TEACHER);

        detail.findViewById(R.id.btn_stu_list).performClick();
        ClassStudentListActivity students = TestSupport.next(detail);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) students.findViewById(R.id.lv_class_student_list)).getAdapter().getCount());
        assertEquals("13800000024", row(students, R.id.lv_class_student_list, 0, R.id.tv_student_phone));
        ListView list = students.findViewById(R.id.lv_class_student_list);
        // The click listener sits on the row view the adapter returns, so clicking a freshly
        // inflated row opens that student's log.
        list.getAdapter().getView(0, null, list).performClick();
        StudyLogActivity log = TestSupport.next(students);
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((ListView) log.findViewById(R.id.lv_study_log)).getAdapter().getCount());
        // The right=true 看字认音 entry shows as 看字认音 with result 正确.
        assertEquals("看字认音 正确", row(log, R.id.lv_study_log, 0, R.id.tv_log_type, R.id.tv_log_result));
    }

    // ---- statistics: two students of the class, one of another class, volumes 1 and 2 lesson 1 ----

    private String first;
    private String second;
    private String volume2;

    /**
     * One WordStudyStatus row per student, volume and lesson 1. see, listen and write hold the
     * characters studied each way, and null means none.
     */
    private static void status(KaixinUser u, String code, int book, String see, String listen, String write) {
        WordStudyStatus s = new WordStudyStatus();
        s.setKaixinUser(u);
        s.setClass_code(code);
        s.setEdition(1);
        s.setBookid(book);
        s.setLessonid(1);
        s.setHasSee(see);
        s.setHasListen(listen);
        s.setHasWrite(write);
        s.save(null);
    }

    /**
     * Every StudyLog goes to CODE, lesson 1. The effort screen reads type 5 as its listen column
     * and type 6 as its write column.
     */
    private static void log(KaixinUser u, int book, String word, int type, boolean right) {
        StudyLog l = new StudyLog();
        l.setKaixinUser(u);
        l.setClass_code(CODE);
        l.setEdition(1);
        l.setBookid(book);
        l.setLessonid(1);
        l.setWrod(word);
        l.setStudyType(type);
        l.setRight(right);
        l.save(null);
    }

    /** Fills the class's rows, then opens the screen from its button on the class detail. */
    private <T extends Activity> T statistics(int button) throws Exception {
        // The lesson's word list is one comma-separated string; each word contributes only its
        // first character.
        String[] words = DataHandle.getInstance().getBook(1).getLessonList().get(0).getWordListStr().split(",");
        first = words[0].substring(0, 1);
        second = words[1].substring(0, 1);
        volume2 = DataHandle.getInstance().getBook(2).getLessonList().get(0).getWordListStr().substring(0, 1);
        KaixinUser a = TestSupport.login("13700000025");
        KaixinUser b = TestSupport.login("13700000026");
        // Volume 1 data: student a saw first and second and listened to first; student b saw first
        // and wrote first. The 999999 student did everything with first and must never be counted.
        status(a, CODE, 1, first + second, first, null);
        status(b, CODE, 1, first, null, first);
        status(TestSupport.login("13700000027"), "999999", 1, first, first, first);
        // On volume 2, only b saw and listened to volume2.
        status(b, CODE, 2, volume2, volume2, null);
        // Type 5 logs for first are one right (a) and one wrong (b), which gives 50%; the single
        // type 6 log (b, right) gives 100%. a's wrong type 6 log on volume 2 gives 0%.
        log(a, 1, first, 5, true);
        log(b, 1, first, 5, false);
        log(b, 1, first, 6, true);
        log(a, 2, volume2, 6, false);
        ClassDetailActivity detail = openClass();
        detail.findViewById(button).performClick();
        T screen = TestSupport.next(detail);
        choose(screen, R.id.spiner_book, 0);   // the spinners choose volume 1, lesson 1
        return screen;
    }

    private static void choose(Activity screen, int spinner, int position) {
        ((AppCompatSpinner) screen.findViewById(spinner)).setSelection(position);
        // Five 20 ms idles, 100 ms of looper time in all, let posted work and any work it posts in
        // turn run.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void studyRecordListsEachStudentsWordsOfTheChosenTypeAndVolume() throws Exception {
        ClassStudyRecordActivity record = statistics(R.id.btn_cls_study_record);
        // Volume 1 has two rows, one each for a and b; the 999999 student is left out.
        assertEquals(2, ((ListView) record.findViewById(R.id.lv_word_study_list)).getAdapter().getCount());
        // Row 0 under the default type (看) is a with first and second.
        assertEquals("13700000025 " + first + second, row(record, R.id.lv_word_study_list, 0, R.id.tv_student_name, R.id.tv_word));
        choose(record, R.id.spiner_type, 2);   // 写
        // Under 写, only b wrote first, and b is row 1.
        assertEquals("13700000026 " + first, row(record, R.id.lv_word_study_list, 1, R.id.tv_student_name, R.id.tv_word));

        choose(record, R.id.spiner_type, 0);
        choose(record, R.id.spiner_book, 1);
        // Volume 2 has a status row only for b.
        assertEquals(1, ((ListView) record.findViewById(R.id.lv_word_study_list)).getAdapter().getCount());
        assertEquals("13700000026 " + volume2, row(record, R.id.lv_word_study_list, 0, R.id.tv_student_name, R.id.tv_word));
    }

    @Test
    public void studyStaticCountsTheStudentsPerWord() throws Exception {
        ClassStudyStaticActivity stats = statistics(R.id.btn_cls_study_static);
        int[] columns = {R.id.tv_name, R.id.tv_see, R.id.tv_listen, R.id.tv_write};
        // first: seen by a and b (2), heard by a (1), written by b (1). The 999999 student adds
        // nothing.
        assertEquals(first + " 2 1 1", row(stats, R.id.lv_word_study_static, 0, columns));
        // second: only a saw it.
        assertEquals(second + " 1 0 0", row(stats, R.id.lv_word_study_static, 1, columns));
        choose(stats, R.id.spiner_book, 1);
        // volume2: b saw and listened to it and wrote nothing.
        assertEquals(volume2 + " 1 1 0", row(stats, R.id.lv_word_study_static, 0, columns));
        choose(stats, R.id.spiner_lesson, 1);   // lesson 2: no records, no rows
        assertEquals(0, ((ListView) stats.findViewById(R.id.lv_word_study_static)).getAdapter().getCount());
    }

    @Test
    public void studyEffortGivesTheShareOfRightAnswers() throws Exception {
        ClassStudyEffortActivity effort = statistics(R.id.btn_cls_study_effort);
        int[] columns = {R.id.tv_name, R.id.tv_listen, R.id.tv_write};
        // first: listen is 1 right of 2 type 5 logs, 50%; write is 1 right of 1 type 6 log, 100%.
        assertEquals(first + " 50% 100%", row(effort, R.id.lv_word_study_effort, 0, columns));
        // second has no logs and shows 0% in both columns rather than being dropped.
        assertEquals(second + " 0% 0%", row(effort, R.id.lv_word_study_effort, 1, columns));
        choose(effort, R.id.spiner_book, 1);
        // The only volume 2 log is a's wrong type 6, so write is 0%, and listen, with no logs, is
        // also 0%.
        assertEquals(volume2 + " 0% 0%", row(effort, R.id.lv_word_study_effort, 0, columns));
        choose(effort, R.id.spiner_lesson, 1);   // lesson 2: no logs, no rows
        assertEquals(0, ((ListView) effort.findViewById(R.id.lv_word_study_effort)).getAdapter().getCount());
    }
}
