/*
 * Drives the more-functions grid under Robolectric and checks where each tile leads. The helpers
 * scroll a RecyclerView row into view, tap it and read its title. Each test then reads the Intent
 * the tap queued on the activity's shadow, or the dialog it opened. The screen is reached either
 * from MainActivity's button, after copying the content database, or built directly. It is built
 * with a user signed in, or with nobody signed in to check the guest route. The tests rely on
 * fixed tile positions in a twelve-item grid.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreFunctionActivityTest {

    /** The list row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // scrollToPosition only requests a layout. Idling the main looper lets the RecyclerView
        // lay out and bind the row; without it, findViewHolderForAdapterPosition can return null
        // for an off-screen row and the next call throws.
        list.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps the list row at position. */
    static void tapItem(RecyclerView list, int position) {
        row(list, position).performClick();
        // Lets work that the click posts, such as starting an activity or showing a dialog, run
        // before the caller inspects the shadow or the latest dialog.
        ShadowLooper.idleMainLooper();
    }

    static String text(View view) {
        // The view must be a TextView; any other view throws ClassCastException.
        return ((TextView) view).getText().toString();
    }

    private static String title(RecyclerView grid, int position) {
        return text(row(grid, position).findViewById(R.id.tv_more_function_title));
    }

    @Test
    public void homeButtonWithoutWeChatOpensMoreFunctionsAndReadLessonOpensItsPage() throws Exception {
        // Done before MainActivity is built, so the activity starts with the content database
        // already in place.
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_more_function).performClick();
        MoreFunctionActivity more = TestSupport.next(main);
        ShadowLooper.idleMainLooper();
        RecyclerView grid = more.findViewById(R.id.rcv_more_function);
        // Exactly twelve tiles are expected; positions 7 and 8 are the two web-page tiles checked
        // below.
        assertEquals(12, grid.getAdapter().getItemCount());

        assertEquals("朗读课文", title(grid, 7));
        tapItem(grid, 7);
        // getNextStartedActivity removes the intent it returns, so the read after the second tap
        // sees only that tap's intent.
        Intent web = shadowOf(more).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://app.example/read_lesson.html", web.getStringExtra("extraWebUrl"));
        assertEquals("朗读课文", web.getStringExtra("extraTitle"));

        assertEquals("唐诗三百首", title(grid, 8));
        tapItem(grid, 8);
        assertEquals("http://app.example/tang_poetry.html",
                shadowOf(more).getNextStartedActivity().getStringExtra("extraWebUrl"));
    }

    @Test
    public void eachItemOpensItsScreen() {
        // Signed in so the tiles open their own screens; without a user, the wrong-answer book at
        // position 9 goes to login instead, as the last test shows.
        TestSupport.login("13800000071");
        MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
        RecyclerView grid = more.findViewById(R.id.rcv_more_function);

        assertEquals("听写比赛", title(grid, 4));
        tapItem(grid, 4);
        // This tile shows a dialog rather than starting an activity, so the test looks for the
        // practice button in the latest dialog.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_practice));

        // Parallel arrays read at the same index. For example, i = 0 taps position 1, expects the
        // title "消消乐", DajiStartActivity and the type extra "同音". A null type means no "type"
        // extra is sent, because getStringExtra returns null for an absent key.
        int[] positions = {1, 2, 5, 6, 9, 10, 11};
        String[] titles = {"消消乐", "火眼金睛", "听写", "写汉字", "错题集", "用户信息", "设置"};
        Class<?>[] screens = {DajiStartActivity.class, DajiStartActivity.class, TingXieActivity.class,
                DajiStartActivity.class, WrongCollectionActivity.class, UserInfoActivity.class, SettingActivity.class};
        String[] types = {"同音", "火眼金睛", "听写", "写汉字", null, null, null};
        for (int i = 0; i < positions.length; i++) {
            assertEquals(titles[i], title(grid, positions[i]));
            tapItem(grid, positions[i]);
            Intent next = shadowOf(more).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(types[i], next.getStringExtra("type"));
        }
    }

    @Test
    public void wrongAnswerBookAsksAGuestToLogIn() {
        // Nobody is signed in here, so tapping position 9 must start LoginActivity rather than
        // WrongCollectionActivity.
        MoreFunctionActivity more = Robolectric.buildActivity(MoreFunctionActivity.class).setup().get();
        tapItem((RecyclerView) more.findViewById(R.id.rcv_more_function), 9);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(more).getNextStartedActivity().getComponent().getClassName());
    }
}
