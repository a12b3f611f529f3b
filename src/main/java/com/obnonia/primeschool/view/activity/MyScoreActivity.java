/*
 * Shows the signed-in user's JiFenDetail score entries and routes to the ranking screens. onCreate
 * binds an adapter over an initially empty list, then starts two independent Bmob queries. One
 * fills the list with up to 500 entries, most recently updated first. The other checks class
 * membership and decides what the class-ranking button does: members go to ClassPaihangActivity
 * with their class code, while others are sent to MyClassActivity to join a class. The rules and
 * global-ranking buttons open fixed screens.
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
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.ClassStudent;
import com.obnonia.primeschool.model.JiFenDetail;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.view.adapter.MyScoreListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyScoreActivity extends Activity {

    private ListView lv_my_score;

    /**
     * Starts empty so the adapter has a list before the query returns. It is replaced wholesale by
     * the query result.
     */
    private List<JiFenDetail> jiFenDetailList = new ArrayList<>();

    private MyScoreListAdapter adapter;

    private TextView tv_ruler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_score);
        lv_my_score = findViewById(R.id.lv_my_score);
        adapter = new MyScoreListAdapter(this,jiFenDetailList);
        lv_my_score.setAdapter(adapter);
        // Both queries filter by this user, so a missing user closes the screen before either
        // query starts.
        final KaixinUser kaixinUser = BmobUser.getCurrentUser(KaixinUser.class);
        if (kaixinUser==null){
            finish();
            return;
        }

        getDataFromBmob(kaixinUser);

        //获取班级信息
        getClassInfoFromBmob(kaixinUser);

        findViewById(R.id.tv_ruler).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyScoreActivity.this, WebViewActivity.class);
                intent.putExtra("EXTRA_URL","https://shimo.im/docs/8a08dd92675b43ef");
                intent.putExtra("EXTRA_TITLE","积分规则");
                startActivity(intent);
            }
        });

        findViewById(R.id.btn_global_pai_hang).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyScoreActivity.this, GlobalPaihangActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * The class-ranking listener is attached only inside this callback, so its target depends on
     * the lookup. Members get the class ranking for their code; no membership or a failed query
     * sends the user to join a class.
     */
    private void getClassInfoFromBmob(final KaixinUser kaixinUser) {
        BmobQuery<ClassStudent> query = new BmobQuery<>();
        query.addWhereEqualTo("kaixinUser", kaixinUser);
        query.include("hanziClass");
        query.setLimit(1);
        query.findObjects(new FindListener<ClassStudent>() {
            @Override
            public void done(List<ClassStudent> list, BmobException e) {
                if (e == null && list != null && list.size() > 0) {
                    // Relies on include("hanziClass") above, so the linked class fields, including
                    // its code, arrive with the membership.
                    final String classCode = list.get(0).getHanziClass().getClass_Code();
                    findViewById(R.id.btn_class_pai_hang).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("CLASS_CODE", classCode);
                            intent.setClass(MyScoreActivity.this, ClassPaihangActivity.class);
                            startActivity(intent);
                        }
                    });

                } else {
                    findViewById(R.id.btn_class_pai_hang).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(MyScoreActivity.this, MyClassActivity.class);
                            startActivity(intent);
                            // This screen closes after opening the class screen, so going back
                            // from there does not land here.
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void getDataFromBmob(final KaixinUser kaixinUser) {
        BmobQuery<JiFenDetail> query = new BmobQuery<>();
        query.addWhereEqualTo("kaixinUser",kaixinUser);
        // The leading minus sorts by update time in descending order, so the newest entries come
        // first. At most 500 are fetched.
        query.order("-updatedAt");
        query.setLimit(500);
        query.findObjects(new FindListener<JiFenDetail>() {
            @Override
            public void done(List<JiFenDetail> list, BmobException e) {
                if (e==null){
                    // On error the list keeps its earlier content. On success the reply replaces
                    // the field and is handed to the adapter.
                    jiFenDetailList = list;
                    adapter.changeData(jiFenDetailList);
                }
            }
        });
    }
}
