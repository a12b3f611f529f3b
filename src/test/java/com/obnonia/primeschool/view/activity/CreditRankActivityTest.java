/*
 * Checks the credit ranking's two tabs. credit() mimics how the app syncs a credit: an optional
 * CreditRecord row, which the this-month tab counts, and an increment of the user's credit, which
 * the total tab ranks. Each test opens the ranking from the user info screen and reads each tab's
 * RecyclerView through the fragment whose RANK_TYPE argument matches. The second test writes a
 * CreditRecord straight into the local Bmob table file to pin its createdAt to the first second of
 * the month.
 */
package com.obnonia.primeschool.view.activity;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.model.CreditRecord;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.view.fragment.CreditRankFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CreditRankActivityTest {

    /** A credit as the app syncs it: a CreditRecord row, and the amount added to the user's credit. */
    private static void credit(KaixinUser user, int amount, boolean record) {
        // With record false, only the total changes, which models a credit earned in an earlier
        // month.
        if (record) {
            CreditRecord r = new CreditRecord();
            r.setUserID(user.getObjectId());
            r.setCreditType(amount);
            r.save(null);
        }
        // A fresh KaixinUser carrying only the objectId sends just the increment to that user's
        // row.
        KaixinUser k = new KaixinUser();
        k.setObjectId(user.getObjectId());
        k.increment("credit", amount);
        k.update(null);
        ShadowLooper.idleMainLooper();
    }

    /** "name score" of each row of the tab's list. */
    private static String rows(CreditRankActivity screen, int type) {
        StringBuilder s = new StringBuilder();
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            // Every tab's fragment is in the manager; only the one whose RANK_TYPE argument
            // matches is read.
            if (f.getArguments().getInt(CreditRankFragment.RANK_TYPE) == type) {
                RecyclerView list = f.getView().findViewById(R.id.rcv_credit_rank);
                for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                    // Each position is bound into a newly created holder of view type 0, so rows
                    // can be read without any layout or scrolling.
                    RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
                    list.getAdapter().bindViewHolder(row, i);
                    View v = row.itemView;
                    s.append(((TextView) v.findViewById(R.id.tv_rank_user_name)).getText()).append(' ')
                            .append(((TextView) v.findViewById(R.id.tv_rank_score)).getText()).append(';');
                }
            }
        }
        return s.toString();
    }

    @Test
    public void monthAndTotalTabsRankTheUsersCredit() throws Exception {
        KaixinUser a = TestSupport.login("13000000016");
        KaixinUser b = TestSupport.login("13000000017");
        credit(a, 5, true);
        credit(a, 3, true);
        credit(b, 4, true);
        credit(b, 16, false);   // earned before this month

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_credit_rank).performClick();
        CreditRankActivity rank = TestSupport.next(info);
        ShadowLooper.idleMainLooper();

        // This month: a has 5+3=8 and b has 4, so a ranks first.
        assertEquals("13000000016 8;13000000017 4;", rows(rank, CreditRankFragment.TYPE_MONTH));
        // The tab text switches to the total ranking and is marked selected.
        rank.findViewById(R.id.tv_credit_rank_tap).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(rank.findViewById(R.id.tv_credit_rank_tap).isSelected());
        // Total: b has 4+16=20 and a has 8, so the order flips.
        assertEquals("13000000017 20;13000000016 8;", rows(rank, CreditRankFragment.TYPE_MAIN));
    }

    @Test
    public void aCreditEarnedEarlyOnTheFirstCountsForTheMonth() throws Exception {
        KaixinUser a = TestSupport.login("13000000018");
        // the server's record of a credit earned just after midnight on the 1st of this month
        String first = new SimpleDateFormat("yyyy-MM-'01 00:00:01'", Locale.US).format(new Date());
        String row = "[{\"userID\":\"" + a.getObjectId() + "\",\"creditType\":7,\"objectId\":\"r000000001\","
                + "\"createdAt\":\"" + first + "\",\"updatedAt\":\"" + first + "\"}]";
        File table = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bmob/CreditRecord.json");
        // Files.write replaces the whole table with this single row, so it is the only
        // CreditRecord.
        Files.write(table.toPath(), row.getBytes(StandardCharsets.UTF_8));
        // The credit total is raised by the same 7 without writing a second record.
        credit(a, 7, false);

        UserInfoActivity info = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        info.findViewById(R.id.tv_user_credit_rank).performClick();
        CreditRankActivity rank = TestSupport.next(info);
        ShadowLooper.idleMainLooper();

        // A record made at 00:00:01 on the 1st still falls inside this month's ranking.
        assertEquals("13000000018 7;", rows(rank, CreditRankFragment.TYPE_MONTH));
    }
}
