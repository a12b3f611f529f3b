/*
 * Shows a points ranking. On create, one query loads up to 100 JiFenPaiHang rows ordered by
 * descending total, with their kaixinUser included, and hands them to the list adapter. A second
 * chain finds the signed-in user's own row and counts the rows with a strictly higher total to
 * derive that user's rank. The two lookups run independently, and each updates its own view when
 * its callback arrives. The rules entry opens WebViewActivity with a URL and a title passed as
 * extras.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.JiFenPaiHang;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.view.adapter.PaiHangListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GlobalPaihangActivity extends Activity{

    private TextView tv_user_pai_hang;
    private PaiHangListAdapter adapter;
    private final List<JiFenPaiHang> jiFenPaiHangList = new ArrayList<>();
    private ListView lv_global_pai_hang;

    private int total = 0;//用户自己的总积分
    private int paihang = 0;//用户的排名




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_pai_hang);

        tv_user_pai_hang = findViewById(R.id.tv_user_pai_hang);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_ruler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(GlobalPaihangActivity.this, WebViewActivity.class);
                intent.putExtra("EXTRA_URL", "https://docs.example/doc/scoring-rules");
                intent.putExtra("EXTRA_TITLE", "积分规则");
                startActivity(intent);
            }
        });

        lv_global_pai_hang = findViewById(R.id.lv_global_pai_hang);
        adapter = new PaiHangListAdapter(GlobalPaihangActivity.this, jiFenPaiHangList);
        lv_global_pai_hang.setAdapter(adapter);

        getPaiHangDataFromBmob();
        getUserDataFromBmob();
    }


    private void getUserDataFromBmob() {
        KaixinUser currentUser = BmobUser.getCurrentUser(KaixinUser.class);
        // With no signed-in user the summary line stays as laid out and no query is sent.
        if (currentUser == null) return;
        BmobQuery<JiFenPaiHang> query = new BmobQuery<JiFenPaiHang>();
        query.addWhereEqualTo("kaixinUser", currentUser);
        query.setLimit(1);
        query.findObjects(new FindListener<JiFenPaiHang>() {
            @Override
            public void done(List<JiFenPaiHang> list, BmobException e) {
                // If the user has no ranking row, or the query fails, the rank is never computed
                // and the summary is not updated.
                if (e == null && list != null && !list.isEmpty()){
                    total = list.get(0).getTotal();
                    BmobQuery<JiFenPaiHang> query = new BmobQuery<JiFenPaiHang>();
                    // Rank is the number of rows with a higher total plus one, so tied users share
                    // a rank. Example: for totals 500, 300 and 300, both 300 users count one
                    // higher row and get rank 2.
                    query.addWhereGreaterThan("total", total);
                    query.count(JiFenPaiHang.class, new CountListener() {
                        @Override
                        public void done(Integer count, BmobException e) {
                            // A failed count leaves the summary line unchanged.
                            if (e == null){
                                paihang = count + 1;
                                refreshUserInfo();
                            }
                        }
                    });
                }
            }
        });
    }

    private void refreshUserInfo() {
        tv_user_pai_hang.setText("我的积分：" + total + "  附近排名：" + paihang);
    }


    private void getPaiHangDataFromBmob() {
        BmobQuery<JiFenPaiHang> query = new BmobQuery<JiFenPaiHang>();
        query.setLimit(100);
        // The '-' prefix sorts by total in descending order, and include fetches each row's
        // kaixinUser along with it for the adapter.
        query.order("-total");
        query.include("kaixinUser");
        query.findObjects(new FindListener<JiFenPaiHang>() {
            @Override
            public void done(List<JiFenPaiHang> list, BmobException e) {
                if (e == null) {
                    if (adapter != null) {
                        // The fetched list is handed to the adapter only on success; on error the
                        // ListView keeps its initially empty data.
                        adapter.changeData(list);
                    }
                }
            }
        });
    }

}
