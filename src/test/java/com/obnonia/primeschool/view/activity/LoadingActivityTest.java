/*
 * Runs the launch screen under Robolectric and advances the main looper's clock past its timer,
 * then follows the Intent it starts into MainActivity. The study tests first have a signed-in user
 * see a lesson in KtszActivity and then restart the process through TestSupport. They then check
 * that the stored WordStudyStatus row is read back on the next launch, both for the home progress
 * bar and for later saves, which must update that row rather than add another. One test hides the
 * stored table during launch so that the first load fails.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.WordStudyStatus;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.widget.KProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.bmob.v3.Bmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

    @Test
    public void splashCopiesTheDatabaseAndOpensHomeWithTwelveVolumes() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // setup() alone must already have copied the database into files/database, before any
        // timer fires.
        assertTrue(new File(loading.getFilesDir(), "database/v2characters_v104.db").length() > 0);
        // the timer has not run out yet
        assertNull(shadowOf(loading).getNextStartedActivity());

        // Four seconds of main-looper time passes the splash timer, after which the next started
        // activity is home.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView covers = main.findViewById(R.id.main_volumeview);
        // Twelve items in the cover list, one per volume.
        assertEquals(12, covers.getAdapter().getItemCount());
    }

    @Test
    public void aSignedInUsersStudyIsCountedOnTheHomeBarsAfterARestart() throws Exception {
        Intent lesson = seeTheFirstLesson("13800000043");

        TestSupport.restartProcess();
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // Home shows its agreement dialog unless agreement is stored, so it is saved before
        // TestSupport.next builds home.
        SPUtil.saveAgree(loading);
        MainActivity main = TestSupport.next(loading);
        // The see bar shows 1 because the 天 seen before the restart was read back at launch.
        assertEquals(1, ((KProgressBar) main.findViewById(R.id.main_prog_shizi)).getProgress());

        // seeing it again adds to the user's row for the lesson, not a second row
        Robolectric.buildActivity(KtszActivity.class, lesson).setup();
        ShadowLooper.idleMainLooper();
        List<WordStudyStatus> rows = TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WordStudyStatus>() { },
                "lessonid", 1);
        assertEquals(1, rows.size());
        assertEquals("天", rows.get(0).getHasSee());
    }

    @Test
    public void aStudyLoadThatFailsAtTheStartIsSentAgainBeforeTheNextSave() throws Exception {
        Intent lesson = seeTheFirstLesson("13800000045");

        // a new process starts without a network: the stored rows can't be read
        TestSupport.restartProcess();
        Bmob.initialize(RuntimeEnvironment.getApplication(), "");
        File table = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/WordStudyStatus.json");
        File kept = new File(table.getPath() + ".kept");
        // Replacing the table file with a directory of the same name makes reading the stored rows
        // fail during launch; both calls returning true confirms the swap took place.
        assertTrue(table.renameTo(kept) && table.mkdir());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        // After launch has idled, the directory is removed and the real file put back, so only the
        // launch-time load failed.
        assertTrue(table.delete() && kept.renameTo(table));

        SPUtil.saveAgree(loading);
        TestSupport.next(loading);
        ShadowLooper.idleMainLooper();
        Robolectric.buildActivity(KtszActivity.class, lesson).setup();
        ShadowLooper.idleMainLooper();
        // A single row for lesson 1 after the later save shows that the failed load was sent again
        // before saving, instead of a second row being added.
        assertEquals(1, TxMatchActivityTest.rows(new TxMatchActivityTest.Rows<WordStudyStatus>() { },
                "lessonid", 1).size());
    }

    /** A new process in which the phone's user signs in and sees 天 in the first lesson; returns that lesson's Intent. */
    private static Intent seeTheFirstLesson(String phone) throws Exception {
        // Restarting first gives every caller the same starting point, whatever earlier tests left
        // behind.
        TestSupport.restartProcess();
        TestSupport.login(phone);
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), KtszActivity.class)
                .putExtra("extraBookId", 1).putExtra("extraLessonIndex", 1);
        // 天, the lesson's first character, counts as seen once the screen is set up and the looper
        // idles.
        Robolectric.buildActivity(KtszActivity.class, lesson).setup();   // 天 seen
        ShadowLooper.idleMainLooper();
        return lesson;
    }
}
