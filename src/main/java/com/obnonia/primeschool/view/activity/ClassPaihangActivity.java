/*
 * Shows a ranking of up to 100 JiFenPaiHang records for the class code passed as CLASS_CODE,
 * highest total first. Each record comes with its linked kaixinUser and is shown through
 * PaiHangListAdapter.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.JiFenPaiHang;
import com.obnonia.primeschool.view.adapter.PaiHangListAdapter;

import java.util.ArrayList;
import java.util.List;

public class ClassPaihangActivity extends Activity {

    private ListView lv_global_pai_hang;

    /**
     * Starts empty; the query result reaches the adapter through changeData.
     */
    private final List<JiFenPaiHang> jiFenPaiHangList = new ArrayList<>();

    private PaiHangListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_class_pai_hang);

        String classCode = getIntent().getStringExtra("CLASS_CODE");

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lv_global_pai_hang = findViewById(R.id.lv_class_pai_hang);

        adapter = new PaiHangListAdapter(this, jiFenPaiHangList);
        lv_global_pai_hang.setAdapter(adapter);

        getDataFromBmob(classCode);
    }

    private void getDataFromBmob(String classCode) {
        BmobQuery<JiFenPaiHang> query = new BmobQuery<>();
        query.addWhereEqualTo("classCode", classCode);
        query.setLimit(100);
        query.order("-total");  // 按总分降序
        // include makes each result carry the linked kaixinUser object rather than only its
        // pointer.
        query.include("kaixinUser");
        query.findObjects(new FindListener<JiFenPaiHang>() {
            @Override
            public void done(List<JiFenPaiHang> list, BmobException e) {
                // On error the list stays empty and nothing is shown to the user.
                if (e == null) {
                    if (adapter != null) {
                        adapter.changeData(list);
                    }
                }
            }
        });
    }
}
