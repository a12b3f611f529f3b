/*
 * Exercises points and rankings end to end through the Bmob query API. Tests earn points by
 * signing in on the login screen, which gives the daily login award, and by calling JiFenUtil's
 * award methods. They read the points back from MyScoreActivity's list, from the global and class
 * ranking screens, or from direct BmobQuery counts and finds. Setup copies the content database
 * and saves a class with a fixed code, so students can join it through MyClassActivity. A failed
 * save is simulated by turning the JiFenDetail table file into a directory; deleting that
 * directory lets the next attempt succeed. Every save or query is followed by idling the main
 * looper, so its callback has run before anything is asserted.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.ClassStudent;
import com.obnonia.primeschool.model.HanziClass;
import com.obnonia.primeschool.model.JiFenPaiHang;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.JiFenUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Points (JiFenUtil into the Bmob replacement), MyScoreActivity, the global and class rankings, MyClassActivity. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndRankingsTest {
    /**
     * Six digits, the format the join screen accepts; the last test shows a five-digit code being
     * refused.
     */
    static final String CODE = "246810";

    @Before
    public void aTeachersClass() {
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        HanziClass c = new HanziClass();
        c.setClass_Code(CODE);
        c.setClass_Name("一年级二班");
        // Saved with no listener. The looper is idled so the class exists before any test tries to
        // join it.
        c.save(null);
        ShadowLooper.idleMainLooper();
    }

    /** Rows of the table whose column equals the value, as the Bmob replacement counts them. */
    static <T> int count(Class<T> table, String key, Object value) {
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals. It starts at -1, so a callback that never ran shows as -1 rather than a
        // plausible 0.
        final int[] n = {-1};
        new BmobQuery<T>().addWhereEqualTo(key, value).count(table, new CountListener() {
            @Override
            public void done(Integer count, cn.bmob.v3.exception.BmobException e) {
                n[0] = count;
            }
        });
        ShadowLooper.idleMainLooper();
        return n[0];
    }

    /** Signs the phone in on the login screen, which earns the daily login points, and studies the words for a point each. */
    private static void earn(String phone, String... words) {
        TestSupport.loginOnScreen(phone);
        for (String word : words) {
            // The looper is idled after each award, so that award's save has finished before the
            // next one starts.
            JiFenUtil.addShengZiXueXiJifen(RuntimeEnvironment.getApplication(), word);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The user's points screen, opened from the user's own page. */
    static MyScoreActivity myScore() throws Exception {
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_my_score).performClick();
        MyScoreActivity score = TestSupport.next(info);
        ShadowLooper.idleMainLooper();
        return score;
    }

    /** A student without a class taps the class ranking on the points screen and joins by code. */
    static MyClassActivity join(String phone, String code) throws Exception {
        TestSupport.login(phone);
        MyScoreActivity score = myScore();
        score.findViewById(R.id.btn_class_pai_hang).performClick();
        MyClassActivity my = TestSupport.next(score);
        ShadowLooper.idleMainLooper();
        ((TextView) my.findViewById(R.id.edt_class_code)).setText(code);
        my.findViewById(R.id.btn_join_class).performClick();
        ShadowLooper.idleMainLooper();
        return my;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void myScoreListsEachPointsAwardOfTheUser() throws Exception {
        earn("13400000006", "人");
        // A second user earns only login points, which checks that the points screen lists just
        // the signed-in user's awards. The expected list holds a single login row, so signing the
        // first user back in through TestSupport.login must not earn a second one.
        earn("13400000007");
        TestSupport.login("13400000006");

        assertEquals(Arrays.asList("每日登录 +3分", "生字学习 +1分"), pointRows());
    }

    /** The rows of the signed-in user's points screen as "type +n分", sorted. */
    static List<String> pointRows() throws Exception {
        ListView list = myScore().findViewById(R.id.lv_my_score);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {   // newest first, to the second
            // Passing a null convertView makes the adapter build a fresh row for each position.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.tv_score_type) + " " + text(row, R.id.tv_score_num));
        }
        // Sorting by natural order makes the comparison independent of the list's time order,
        // since awards made within the same second can come in either order.
        rows.sort(null);
        return rows;
    }

    @Test
    public void globalRankingOrdersTheTotalsAndShowsTheUsersPlace() throws Exception {
        earn("13300000008", "人", "口", "手");
        earn("13300000009", "大");
        earn("13300000010");

        MyScoreActivity score = myScore();
        score.findViewById(R.id.btn_global_pai_hang).performClick();
        GlobalPaihangActivity rank = TestSupport.next(score);
        ShadowLooper.idleMainLooper();

        ListView list = rank.findViewById(R.id.lv_global_pai_hang);
        assertEquals(3, list.getAdapter().getCount());
        // Each login gives 3 and each word 1, so the three users have 3+3 = 6, 3+1 = 4 and 3+0 =
        // 3, in descending order.
        int[] totals = {6, 4, 3};
        for (int i = 0; i < totals.length; i++) {
            assertEquals(totals[i], ((JiFenPaiHang) list.getAdapter().getItem(i)).getTotal());
            assertEquals(totals[i], ((JiFenPaiHang) list.getAdapter().getItem(i)).getSeven());   // all earned today
        }
        // The last earn left the third user signed in, so the screen shows that user's 3 points at
        // place 3.
        assertEquals("我的积分：3  附近排名：3", text(rank.getWindow().getDecorView(), R.id.tv_user_pai_hang));
    }

    /** The Bmob replacement's JiFenDetail table file; made a directory, its saves and updates fail. */
    private static File pointsTable() {
        // The file sits under the app's files directory; a directory at this path keeps the table
        // from being written.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/JiFenDetail.json");
    }

    /** The user's ranking total in the Bmob replacement, 0 without a ranking row. */
    private static int total(KaixinUser user) {
        final int[] total = {0};
        new BmobQuery<JiFenPaiHang>().addWhereEqualTo("kaixinUser", user).findObjects(new FindListener<JiFenPaiHang>() {
            @Override
            public void done(List<JiFenPaiHang> list, cn.bmob.v3.exception.BmobException e) {
                // Only the first matching row is read, since each user is expected to have a
                // single ranking row.
                total[0] = list.isEmpty() ? 0 : list.get(0).getTotal();
            }
        });
        ShadowLooper.idleMainLooper();
        return total[0];
    }

    @Test
    public void loginPointsNotSavedAreEarnedAtTheNextLogin() throws Exception {
        pointsTable().mkdirs();   // e.g. offline
        TestSupport.loginOnScreen("13400000030");
        // A missing toast shows that the award is not announced when its record cannot be saved.
        assertFalse(ShadowToast.showedToast("今天首次登录获得3积分"));
        assertEquals(0, total(BmobUser.getCurrentUser(KaixinUser.class)));

        // Removing the directory lets the table be written again. The second screen login on the
        // same day must then grant the award that failed, instead of treating the day's login as
        // already rewarded.
        pointsTable().delete();
        TestSupport.loginOnScreen("13400000030");
        assertEquals(Collections.singletonList("每日登录 +3分"), pointRows());
        assertEquals(3, total(BmobUser.getCurrentUser(KaixinUser.class)));
    }

    /** Studying, writing, 看字认音, 听音认字, 听写 and sharing while their first record of the day cannot be saved. */
    @Test
    public void firstPointsOfTheDayNotSavedAreEarnedAtTheNextTry() throws Exception {
        // Signed in through TestSupport.login rather than the screen, so no login points mix in;
        // the expected 6 is one point per kind.
        KaixinUser user = TestSupport.login("13400000031");
        pointsTable().mkdirs();
        earnEachKind();
        // None of the six failed awards shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, total(user));

        pointsTable().delete();
        earnEachKind();
        // These are the six kinds in sorted string order, because pointRows sorts its rows.
        assertEquals(Arrays.asList("书写评判 +1分", "分享好友 +1分", "听写汉字 +1分", "听音认字 +1分", "生字学习 +1分", "看字认音 +1分"),
                pointRows());
        assertEquals(6, total(user));
    }

    private static void earnEachKind() {
        Context app = RuntimeEnvironment.getApplication();
        JiFenUtil.addShengZiXueXiJifen(app, "人");
        ShadowLooper.idleMainLooper();
        JiFenUtil.addShuXiePingPanJifen(app, "人");
        ShadowLooper.idleMainLooper();
        JiFenUtil.addKanZiRenYinJifen(app, "人");
        ShadowLooper.idleMainLooper();
        JiFenUtil.addTingYinRenZiJifen(app, "人");
        ShadowLooper.idleMainLooper();
        JiFenUtil.addTingXieHanZiJifen(app, "人");
        ShadowLooper.idleMainLooper();
        JiFenUtil.addFenXingHaoYouJifen(app);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aShareWhoseRecordIsNotUpdatedAddsNoPoint() {
        KaixinUser user = TestSupport.login("13400000032");
        JiFenUtil.addFenXingHaoYouJifen(RuntimeEnvironment.getApplication());
        // The first share saves its record, so the total becomes 1 and a toast is shown.
        ShadowLooper.idleMainLooper();
        assertEquals(1, total(user));

        // Deleting the table and creating a directory in its place means the existing share record
        // cannot be updated on the second share.
        pointsTable().delete();
        pointsTable().mkdirs();
        JiFenUtil.addFenXingHaoYouJifen(RuntimeEnvironment.getApplication());
        ShadowLooper.idleMainLooper();
        assertEquals(1, ShadowToast.shownToastCount());   // the first share's
        assertEquals(1, total(user));
    }

    @Test
    public void classRankingHoldsOnlyTheClassmates() throws Exception {
        // The first student joins the class and earns nothing, since TestSupport.login gives no
        // login award. The second earns 3 without joining. The third joins, then earns 3 through a
        // screen login. The class ranking must hold only the two students who joined.
        join("13100000013", CODE);
        earn("13100000014");
        join("13100000015", CODE);
        earn("13100000015");

        MyScoreActivity score = myScore();
        score.findViewById(R.id.btn_class_pai_hang).performClick();
        ClassPaihangActivity rank = TestSupport.next(score);
        ShadowLooper.idleMainLooper();

        ListView list = rank.findViewById(R.id.lv_class_pai_hang);
        assertEquals(2, list.getAdapter().getCount());
        JiFenPaiHang first = (JiFenPaiHang) list.getAdapter().getItem(0);
        // The third student's 3 beats the first student's 0, so the third student heads the list.
        assertEquals("13100000015", first.getKaixinUser().getUsername());
        assertEquals(3, first.getTotal());
    }

    @Test
    public void joinsAClassByItsCodeAndLeavesIt() throws Exception {
        // A successful join finishes MyClassActivity.
        assertTrue(join("13200000011", CODE).isFinishing());
        KaixinUser user = BmobUser.getCurrentUser(KaixinUser.class);
        assertEquals(CODE, user.getClass_code());
        // Joining writes one ClassStudent row for the user and one ranking row tagged with the
        // class code.
        assertEquals(1, count(ClassStudent.class, "kaixinUser", user));
        assertEquals(1, count(JiFenPaiHang.class, "classCode", CODE));

        // later the class is reached from the user's own page
        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_my_class).performClick();
        MyClassActivity my = TestSupport.next(info);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, my.findViewById(R.id.ll_has_class).getVisibility());
        assertTrue(text(my.getWindow().getDecorView(), R.id.tv_calss_info).contains("一年级二班"));
        // Leaving deletes both rows, sets the user's class code to an empty string and finishes
        // the screen.
        my.findViewById(R.id.btn_exit_class).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, count(ClassStudent.class, "kaixinUser", user));
        assertEquals(0, count(JiFenPaiHang.class, "classCode", CODE));
        assertEquals("", BmobUser.getCurrentUser(KaixinUser.class).getClass_code());
        assertTrue(my.isFinishing());
    }

    @Test
    public void classCodeMustBeSixDigitsOfAnExistingClass() throws Exception {
        // A five-digit code fails the format check and shows the input-error toast.
        MyClassActivity my = join("13200000012", "24681");
        assertEquals("输入错误，班级编码应为六位数字", ShadowToast.getTextOfLatestToast());
        ((TextView) my.findViewById(R.id.edt_class_code)).setText("135790");
        my.findViewById(R.id.btn_join_class).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("加入班级失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(ClassStudent.class, "kaixinUser", BmobUser.getCurrentUser(KaixinUser.class)));
        assertFalse(my.isFinishing());
    }
}
