/*
 * Shows a vertical list of users ordered by credit, either for the month or overall, chosen by an
 * int fragment argument. onCreateView builds the view once and caches it, so initView and
 * queryData run only on the first call. queryData refills the list the adapter was built over and
 * notifies it. For the monthly ranking, each entry is then fetched again by objectId and swapped
 * for the full record, keeping the ranking's monthly credit. Ranking failures are ignored, and
 * per-user failures are only logged.
 */
package com.obnonia.primeschool.view.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.utils.CreditRankUtil;
import com.obnonia.primeschool.view.adapter.CreditRankAdapter;

import java.util.ArrayList;
import java.util.List;

public class CreditRankFragment extends Fragment {
    /**
     * Argument key read with getArguments().getInt, so the fragment must be created with
     * arguments; a missing key reads as 0, which is TYPE_MONTH.
     */
    public static String RANK_TYPE = "rankType";
    public static int TYPE_MONTH = 0;
    public static int TYPE_MAIN = 1;

    private View rootView;
    private CreditRankAdapter rankAdapter;
    private final List<KaixinUser> userList = new ArrayList<>();
    private int type;

    /**
     * On later calls rootView is already set, so the list is not rebuilt and no new query is sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_credit_rank, container, false);

            // 是月排行，还是总排行
            type = getArguments().getInt(RANK_TYPE);

            // 初始化列表
            initView();

            // 查询数据
            queryData();
        }
        return rootView;
    }

    private void initView() {
        RecyclerView recyclerView = rootView.findViewById(R.id.rcv_credit_rank);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // The adapter holds this same list instance, which is why the callbacks change it in place
        // and then notify instead of passing a new list.
        rankAdapter = new CreditRankAdapter(getContext(), userList, type);
        recyclerView.setAdapter(rankAdapter);

        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * 按排行的类型查询数据
     */
    private void queryData() {
        // A type other than the two constants sends no query, and the list stays empty.
        if (type == TYPE_MONTH) {
            CreditRankUtil.queryMonthCreditRank(new CreditRankUtil.QueryRankListener() {
                @Override
                public void onQueryRankSuccess(List<KaixinUser> list) {
                    userList.clear();
                    userList.addAll(list);
                    rankAdapter.notifyDataSetChanged();

                    // 逐个查询用户的完整数据
                    for (int i=0; i < list.size(); i ++) {
                        queryUserData(i);
                    }
                }

                @Override
                public void onQueryException(String msg) {
                }
            });
        }
        else if (type == TYPE_MAIN) {
            CreditRankUtil.queryCreditRank(new CreditRankUtil.QueryRankListener() {
                @Override
                public void onQueryRankSuccess(List<KaixinUser> list) {
                    userList.clear();
                    userList.addAll(list);
                    rankAdapter.notifyDataSetChanged();
                }

                @Override
                public void onQueryException(String msg) {
                }
            });
        }
    }

    /**
     * 查询排行的每一个用户的完整数据，保留月积分后刷新该项
     */
    private void queryUserData(final int position) {
        BmobQuery<KaixinUser> query = new BmobQuery<>();
        // The ranking entry is read before the request so its monthly credit can be copied onto
        // the fetched record, which then replaces it at the same index.
        final KaixinUser user = userList.get(position);
        query.getObject(user.getObjectId(), new QueryListener<KaixinUser>() {
            @Override
            public void done(KaixinUser fullUser, BmobException e) {
                if (e == null) {
                    fullUser.setMonthCredit(user.getMonthCredit());
                    userList.set(position, fullUser);
                    rankAdapter.notifyItemChanged(position);
                }
                else {
                    Log.i("cwz", "获取用户Data失败，userId = " + user.getObjectId());
                }
            }
        });
    }
}
