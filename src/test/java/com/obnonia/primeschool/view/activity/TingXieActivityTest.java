/*
 * Tests the dictation entry screen, TingXieActivity opened with the type extra 听写, and the
 * SelectWordActivity it leads to. Characters come either from a textbook lesson chosen through two
 * list dialogs, picked with pick, or are typed by hand. Either way the result is read back from
 * the word grid with shown, which also requires a stroke picture in every cell.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.utils.DeviceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class TingXieActivityTest {

    private TingXieActivity tingXie;

    @Before
    public void openDictation() {
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TingXieActivity.class).putExtra("type", "听写");
        tingXie = Robolectric.buildActivity(TingXieActivity.class, intent).setup().get();
    }

    /** Taps the row of the list dialog shown last. */
    private static void pick(int row) {
        // performItemClick with the row's real view fires the dialog's item listener as a tap
        // would, and idling lets the next dialog or screen appear.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ShadowLooper.idleMainLooper();
    }

    /** The characters the word grid shows, one stroke picture each. */
    private static String shown(SelectWordActivity select) {
        GridView grid = select.findViewById(R.id.list_view);
        ListAdapter cells = grid.getAdapter();
        StringBuilder words = new StringBuilder();
        for (int i = 0; i < cells.getCount(); i++) {
            words.append(cells.getItem(i));
            assertNotNull(cells.getView(i, null, grid).findViewById(R.id.word_img));
        }
        return words.toString();
    }

    @Test
    public void aLessonPickedFromTheTextbookShowsItsCharacters() throws Exception {
        tingXie.findViewById(R.id.lv_book).performClick();
        ShadowLooper.idleMainLooper();
        pick(0); // 一年级上册
        // The second dialog lists the volume's lessons. Picking row 1 passes book id 1 and lesson
        // index 2, so the index is the row plus one.
        ListView lessons = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("金木水火土", lessons.getAdapter().getItem(1));
        pick(1);
        SelectWordActivity select = TestSupport.next(tingXie);
        assertEquals(1, select.getIntent().getIntExtra(SelectWordActivity.EXTRA_BOOK_ID, 0));
        assertEquals(2, select.getIntent().getIntExtra(SelectWordActivity.EXTRA_LESSON_INDEX, 0));
        // The grid's order is not checked: both strings are sorted so that only the set of
        // characters must match.
        char[] shown = shown(select).toCharArray();
        Arrays.sort(shown);
        char[] lesson = "金木水火土".toCharArray();
        Arrays.sort(lesson);
        assertEquals(new String(lesson), new String(shown));
    }

    @Test
    public void typedCharactersAreShownAndUnknownOnesLeftOut() throws Exception {
        tingXie.findViewById(R.id.lv_hand).performClick();
        SelectWordActivity select = TestSupport.next(tingXie);
        EditText input = select.findViewById(R.id.edit_word);
        // The filter runs as the text changes. 一 is not in the content database, so a toast
        // reports it and only 口 and 手 are shown.
        input.setText("口一手");
        assertEquals("暂无此字，换一个试试", ShadowToast.getTextOfLatestToast());
        assertEquals("口手", shown(select));

        // Twenty-one characters exceed the limit of 20, so the input is refused with a toast and
        // the grid keeps its previous two characters.
        input.setText("口手口手口手口手口手口手口手口手口手口手口");
        assertEquals("只能选择20个哦", ShadowToast.getTextOfLatestToast());
        assertEquals("口手", shown(select));
    }
}
