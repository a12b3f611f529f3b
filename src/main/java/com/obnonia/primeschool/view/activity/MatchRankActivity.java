/*
 * Lists up to 100 match records of one type as a ranking. queryData fetches the records, turns
 * each into a placeholder user holding only its object id and max score, and shows them at once.
 * queryUserData then fetches each full user and swaps it into the same position. userList is the
 * list given to the adapter, so it is changed in place and each change is followed by a notify
 * call.
 */
package com.obnonia.primeschool.view.activity;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.QueryListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.MatchScore;
import com.obnonia.primeschool.view.adapter.TxMatchRankAdapter;

import java.util.ArrayList;
import java.util.List;

public class MatchRankActivity extends BaseFragmentActivity {

    public static final String EXTRA_MATCH_TYPE = "extraMatchType";

    private TxMatchRankAdapter rankAdapter;

    /**
     * Final, so the list handed to the adapter in initView is never replaced; queryData clears and
     * refills it instead.
     */
    private final List<KaixinUser> userList = new ArrayList<>();

    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_rank);
        // A missing extra yields -1 and closes the screen.
        type = getIntent().getIntExtra(EXTRA_MATCH_TYPE, -1);
        if (type == -1) {
            finish();
            return;
        }
        initView();
        queryData();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        RecyclerView rankRv = findViewById(R.id.rcv_tx_match_rank);
        rankRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        rankAdapter = new TxMatchRankAdapter(this, userList);
        rankRv.setAdapter(rankAdapter);
        rankRv.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
    }

    private void queryData() {
        BmobQuery<MatchScore> bmobQuery = new BmobQuery<>();
        bmobQuery.addWhereEqualTo("type", type);
        // Type 1 ranks by best single score and type 2 by total score, both highest first; any
        // other type gets no explicit order.
        switch (type) {
            case 1: // 按最高分排序
                bmobQuery.order("-maxScore");
                break;
            case 2: // 按总分排序
                bmobQuery.order("-totalScore");
                break;
        }
        // Caps the ranking at 100 rows.
        bmobQuery.setLimit(100);
        bmobQuery.findObjects(new FindListener<MatchScore>() {
            @Override
            public void done(List<MatchScore> list, BmobException e) {
                if (e == null) {
                    // Clearing first keeps a repeated result from adding duplicate rows.
                    userList.clear();
                    for (MatchScore score : list) {
                        KaixinUser kaixinUser = new KaixinUser();
                        kaixinUser.setObjectId(score.getUserId());
                        kaixinUser.setMaxScore(score.getMaxScore());
                        userList.add(kaixinUser);
                    }
                    // Rows show only the placeholder data until the per-user lookups below
                    // complete.
                    rankAdapter.notifyDataSetChanged();
                    for (int i = 0; i < userList.size(); i++) {
                        // Makes one network lookup per row, up to 100. Replies can arrive in any
                        // order, and each one writes only its own position.
                        queryUserData(i);
                    }

                }
            }
        });

    }

    private void queryUserData(final int position) {
        BmobQuery<KaixinUser> bmobQuery = new BmobQuery<>();
        // Keeps the placeholder so its maxScore survives; the fetched user comes from the user
        // table, not from the score record.
        final KaixinUser user = userList.get(position);
        bmobQuery.getObject(user.getObjectId(), new QueryListener<KaixinUser>() {
            @Override
            public void done(KaixinUser kaixinUser, BmobException e) {
                if (e == null) {
                    // Copies the score onto the fetched user before it replaces the placeholder.
                    kaixinUser.setMaxScore(user.getMaxScore());
                    userList.set(position, kaixinUser);
                    rankAdapter.notifyItemChanged(position);
                } else {
                    // On failure the placeholder row stays in place.
                    Log.i("cwz", "获取用户Data失败，userId = " + user.getObjectId());
                }
            }
        });
    }
}
