/*
 * Drives MainActivity under Robolectric with the database copied first. The helper home() stores
 * agreement before opening, so only the agreement tests see that dialog. Clicks on buttons,
 * covers, dialog items and list rows are followed by reading the next started Intent from the
 * activity's shadow, or the latest dialog from ShadowDialog. The cover tests rely on adapter
 * positions 0 to 11, with volume 1 at position 6, so position 5 is volume 12 and position 11 is
 * volume 6. The see bar takes its max and progress from DataHandle and WordStudyStatusUtil for the
 * centred volume. The recommendation tests depend on a rotation value in SPUtil that each launch
 * reads and advances.
 */
package com.obnonia.primeschool.view.activity;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.database.DataHandle;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: agreement, covers and bars, help, account entries, games and the recommendation. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The test application, set in setUp and passed as the context to the SPUtil calls.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // what LoadingActivity does before it opens home
        DeviceUtil.copyDataBase(app);
    }

    private MainActivity home() {
        // Storing agreement first keeps the agreement dialog out of every test that opens home
        // through this helper.
        SPUtil.saveAgree(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String next(MainActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Null when nothing was started, so a test can tell "no screen" from a wrong one; each
        // call takes the next Intent from the shadow's queue.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static AlertDialog latestAlert() {
        // The cast holds for the agreement dialog and the grade picker, the dialogs it is used on
        // here.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void agreeingStoresItSoTheDialogDoesNotComeBack() {
        // Without a stored agreement, the first start shows the agreement dialog.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        AlertDialog dialog = latestAlert();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SPUtil.getHasAgree(app));
        // After agreeing, pausing and resuming opens no new dialog: the latest one is still the
        // one already answered.
        controller.pause().resume();
        assertEquals(dialog, latestAlert());
    }

    @Test
    public void refusingClosesHomeAndViewingOpensThePolicyPage() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The neutral button opens the policy page without recording agreement; the negative
        // button then refuses, which finishes home and still stores nothing.
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        Intent policy = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), policy.getComponent().getClassName());
        assertFalse(SPUtil.getHasAgree(app));

        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(home.isFinishing());
        assertFalse(SPUtil.getHasAgree(app));
    }

    @Test
    public void arrowsAndSwipeMoveTheCoversAndTheBarsFollowTheCentredVolume() {
        MainActivity home = home();
        KProgressBar see = home.findViewById(R.id.main_prog_shizi);
        // Idling lets the cover flow lay out and centre a volume before the bar is read.
        ShadowLooper.idleMainLooper();
        // first start centres volume 1
        assertEquals(DataHandle.getInstance().getWordCount(1), see.getMax());

        home.findViewById(R.id.main_arrow_right).performClick();
        ShadowLooper.idleMainLooper();
        // One press right centres volume 2, whose word count and seen count become the bar's max
        // and progress.
        assertEquals(DataHandle.getInstance().getWordCount(2), see.getMax());
        assertEquals(WordStudyStatusUtil.getSeeNum(2), see.getProgress());

        // Two presses left go from volume 2 past volume 1 to volume 12 at position 5.
        home.findViewById(R.id.main_arrow_left).performClick();
        home.findViewById(R.id.main_arrow_left).performClick();
        ShadowLooper.idleMainLooper();
        // left of volume 1 is volume 12
        assertEquals(DataHandle.getInstance().getWordCount(12), see.getMax());

        // a swipe to the left brings the next cover to the centre
        swipe(home.findViewById(R.id.main_volumeview), -100);
        // A drag of -100 pixels moves the flow left, so volume 1 returns to the centre.
        assertEquals(DataHandle.getInstance().getWordCount(1), see.getMax());
    }

    /** Drags across the view by dx pixels and lets the cover flow settle. */
    private static void swipe(View view, int dx) {
        // All events share the down time t; the moves are 50 ms apart, and the up comes at t+600,
        // 100 ms after the last move.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Each move goes one tenth further: with dx -100 the offsets are -10, -20, …, -100,
            // ending dx from the centre.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Two seconds of main-looper time lets the fling and the snap to the centre finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    @Test
    public void theRightArrowStopsAtTheLastCover() {
        MainActivity home = home();
        RecyclerView covers = home.findViewById(R.id.main_volumeview);
        View right = home.findViewById(R.id.main_arrow_right);
        // from volume 1 (position 6) to the last cover, volume 6, and one press more
        for (int i = 0; i < 6; i++) {
            // Five presses go from position 6 to 11; the sixth finds no cover further right and
            // leaves 11 centred, and one press left then gives 10.
            right.performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(11, centred(covers));
        home.findViewById(R.id.main_arrow_left).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(10, centred(covers));
    }

    /** The adapter position of the cover in the middle of the cover flow. */
    private static int centred(RecyclerView covers) {
        for (int i = 0; i < covers.getChildCount(); i++) {
            View cover = covers.getChildAt(i);
            // A child counts as centred when its midpoint is within one pixel of the list's
            // midpoint, which allows for integer halving; -1 means no child qualified.
            if (Math.abs((cover.getLeft() + cover.getRight()) / 2 - covers.getWidth() / 2) <= 1) {
                return covers.getChildAdapterPosition(cover);
            }
        }
        return -1;
    }

    @Test
    public void coverTapOpensThatVolume() {
        MainActivity home = home();
        ShadowLooper.idleMainLooper();
        RecyclerView covers = home.findViewById(R.id.main_volumeview);
        // position 8 is volume 3
        covers.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.book_img).performClick();
        Intent study = shadowOf(home).getNextStartedActivity();
        assertEquals(BookStudyActivity.class.getName(), study.getComponent().getClassName());
        // The opened BookStudyActivity receives the volume as its book id extra.
        assertEquals(3, study.getIntExtra(BookStudyActivity.EXTRA_BOOK_ID, 0));
    }

    @Test
    public void helpAsksForTheSuggestPageWhichShowsTheStoredHelpText() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.main_help_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.help_need_help).performClick();
        // without an account it asks to sign in first
        assertEquals(LoginActivity.class.getName(), next(home));

        // Once signed in, the same entry closes the help dialog and opens SuggestActivity, whose
        // WebView, after idling, was loaded with data containing 使用帮助.
        TestSupport.login("13800000001");
        home.findViewById(R.id.main_help_btn).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        help.findViewById(R.id.help_need_help).performClick();
        assertFalse(help.isShowing());
        SuggestActivity suggest = TestSupport.next(home);
        ShadowLooper.idleMainLooper();
        WebView web = suggest.findViewById(R.id.wvSug);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("使用帮助"));
    }

    @Test
    public void accountEntriesFollowLoginStateAndRole() {
        MainActivity home = home();
        // Signed out, the nickname is hidden and the search button leads to login.
        assertEquals(View.GONE, home.findViewById(R.id.main_nickname).getVisibility());
        home.findViewById(R.id.btn_search).performClick();
        assertEquals(LoginActivity.class.getName(), next(home));

        TestSupport.login("13800000002");
        // A new home is built after login so it reads the signed-in state: the nickname is shown,
        // and both search and the nickname open UserInfoActivity.
        home = home();
        TextView nick = home.findViewById(R.id.main_nickname);
        assertEquals(View.VISIBLE, nick.getVisibility());
        home.findViewById(R.id.btn_search).performClick();
        assertEquals(UserInfoActivity.class.getName(), next(home));
        nick.performClick();
        assertEquals(UserInfoActivity.class.getName(), next(home));
        // The teacher flag is read on the click: after setting it, the same home's nickname opens
        // TeacherHomeActivity.
        SPUtil.setIsTeacher(app, true);
        nick.performClick();
        assertEquals(TeacherHomeActivity.class.getName(), next(home));
    }

    @Test
    public void gamesOpenDisappearGameAndTheGradePickerOpensSearchIdiom() {
        MainActivity home = home();
        home.findViewById(R.id.btn_xiaoxiaole).performClick();
        assertEquals(DisappearGameActivity.class.getName(), next(home));

        home.findViewById(R.id.btn_zhaochengyu).performClick();
        // Grade index 2 opens SearchIdiomActivity with BOOKID 3, so the extra is the picked index
        // plus one; pickGrade(0) below gives 1.
        pickGrade(2);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchIdiomActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(3, search.getIntExtra("BOOKID", 0));
    }

    private static void pickGrade(int index) {
        ListView grades = latestAlert().getListView();
        // performItemClick needs a row view, so one is built from the adapter; the index also
        // serves as the position and the id.
        grades.performItemClick(grades.getAdapter().getView(index, null, grades), index, index);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void recommendationFollowsTheStoredRotation() {
        // this launch reads 0 (the 消消乐 start dialog) and stores 1 for the next
        MainActivity home = home();
        assertEquals(1, SPUtil.getMainRecType(app));
        // Recommendation 0 shows a difficulty dialog, and choosing easy opens
        // DisappearGameActivity.
        home.findViewById(R.id.btn_match_or_game).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_difficulty_easy).performClick();
        assertEquals(DisappearGameActivity.class.getName(), next(home));

        // the next launch recommends 找成语
        home = home();
        // The second home reads 1 and shows the grade picker, where grade 0 gives BOOKID 1.
        home.findViewById(R.id.btn_match_or_game).performClick();
        pickGrade(0);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchIdiomActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(1, search.getIntExtra("BOOKID", 0));
    }

    @Test
    public void theReadMatchRecommendationHasNoScreenToOpen() {
        // the third launch recommends 认读擂台, whose rule dialog has no screen behind it
        SPUtil.saveMainRecType(app, 2);
        // The storage permission is granted before home opens, so this path runs with it held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = home();
        home.findViewById(R.id.btn_match_or_game).performClick();
        Dialog rule = ShadowDialog.getLatestDialog();
        // Practice closes the rule dialog, and no activity is started.
        rule.findViewById(R.id.btn_practice).performClick();
        assertFalse(rule.isShowing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void moreFunctionsOpenTheGridWhenWeChatCannotTakeTheRequest() {
        MainActivity home = home();
        // Here the button ends up opening MoreFunctionActivity.
        home.findViewById(R.id.btn_more_function).performClick();
        assertEquals(MoreFunctionActivity.class.getName(), next(home));
    }
}
