/*
 * Builds a write-match ranking by signing in three users in turn and submitting their scores
 * through MatchUtil. It then follows the ranking path from TxMatchActivity to MatchDetailActivity
 * and on to MatchRankActivity. The expected values show that each user is ranked once, by best
 * score; that the detail screen shows the signed-in user's own best score and place; and that
 * names show the phone with its middle four digits masked. A user without a match sees 0 for both
 * score and place.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.TestSupport;
import com.obnonia.primeschool.utils.DeviceUtil;
import com.obnonia.primeschool.utils.MatchUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static com.obnonia.primeschool.view.activity.MoreFunctionActivityTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailActivityTest {

    /** Signs the phone's user in and hands in the scores of the user's earlier matches. */
    private static void played(String phone, int... scores) {
        // Each call signs in a different user, so the scores that follow belong to that phone; the
        // last caller stays signed in.
        TestSupport.login(phone);
        for (int score : scores) {
            MatchUtil.submitMatchScore(RuntimeEnvironment.getApplication(), MatchUtil.MatchType.WRITE, score);
            // Idling after every submit lets each score save before the next one is sent.
            ShadowLooper.idleMainLooper();
        }
    }

    private static String cell(RecyclerView list, int position, int id) {
        // Reads one text field from the row at that position, through the row helper shared with
        // MoreFunctionActivityTest.
        return text(MoreFunctionActivityTest.row(list, position).findViewById(id));
    }

    @Test
    public void myScoreShowsMyPlaceAndOpensTheRanking() throws Exception {
        played("13800000082", 90, 90);
        played("13800000083", 70);
        // This user is still signed in when the screens open: a best of 80, against 90 and 70,
        // puts it second.
        played("13800000081", 80, 60);
        DeviceUtil.copyDataBase(RuntimeEnvironment.getApplication());
        // Book 1 in match mode, the screen that leads to the ranking.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TxMatchActivity.class)
                .putExtra(MatchUtil.EXTRA_MATCH_BOOK_ID, 1).putExtra(MatchUtil.EXTRA_MATCH_MODE, MatchUtil.MODE_MATCH);
        TxMatchActivity match = Robolectric.buildActivity(TxMatchActivity.class, intent).setup().get();

        match.findViewById(R.id.tv_tx_match_rank).performClick();
        MatchDetailActivity detail = TestSupport.next(match);
        ShadowLooper.idleMainLooper();
        assertEquals("80", text(detail.findViewById(R.id.tv_score)));
        assertEquals("2", text(detail.findViewById(R.id.tv_ranking)));

        detail.findViewById(R.id.tv_rank_score).performClick();
        MatchRankActivity rank = TestSupport.next(detail);
        ShadowLooper.idleMainLooper();
        RecyclerView list = rank.findViewById(R.id.rcv_tx_match_rank);
        // Three rows, one per user, although two users submitted twice; the rows are ordered by
        // best score, 90, 80, 70.
        assertEquals(3, list.getAdapter().getItemCount());
        String[] scores = {"90", "80", "70"};
        String[] names = {"1380****0082", "1380****0081", "1380****0083"};
        for (int i = 0; i < 3; i++) {
            assertEquals(String.valueOf(i + 1), cell(list, i, R.id.tv_rank_num));
            assertEquals(scores[i], cell(list, i, R.id.tv_rank_score));
            assertEquals(names[i], cell(list, i, R.id.tv_rank_user_name));
        }
    }

    @Test
    public void withoutAMatchMyScoreAndPlaceAreNought() {
        TestSupport.login("13800000084");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchDetailActivity.class)
                .putExtra(MatchDetailActivity.EXTRA_MATCH_TYPE, 1);
        // Opened directly with match type 1 instead of from a match, then idled so the score and
        // place can load.
        MatchDetailActivity detail = Robolectric.buildActivity(MatchDetailActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("0", text(detail.findViewById(R.id.tv_score)));
        assertEquals("0", text(detail.findViewById(R.id.tv_ranking)));
    }
}
