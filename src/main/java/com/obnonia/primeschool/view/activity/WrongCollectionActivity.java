/*
 * Shows the signed-in user's wrong-answer records in four groups by wrongType and opens a review
 * screen for a tapped group. The groups are created in onCreate before the adapter gets the outer
 * list, and onResume queries Bmob on each visit, clearing and refilling the same inner lists so
 * the adapter's references stay valid. Tapping group 0, 1 or 3 passes that group's list as a
 * parcelable extra.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.adapter.BaseRecyclerViewAdapter;
import com.obnonia.primeschool.view.adapter.WrongCollectionAdapter;

import java.util.ArrayList;
import java.util.List;

public class WrongCollectionActivity extends BaseActivity {
    /**
     * Intent extra key under which a group's records are passed to its review screen.
     */
    public static final String EXTRA_WRONG_COLLECTION_LIST = "extraWrongCollectionList";
    public static final String EXTRA_WRONG_COLLECTION_POSITION = "extraWrongCollectionPosition";

    private WrongCollectionAdapter wrongCollectionAdapter;

    /**
     * Four lists, indexed by wrongType minus 1; each is created as an ArrayList, which the casts
     * in setListener rely on.
     */
    private final List<List<WrongCollection>> wrongCollectionListList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_collection);
        // Must run before initView, because the adapter is built from this list.
        for (int i = 0; i < 4; i++) {
            wrongCollectionListList.add(new ArrayList<WrongCollection>());
        }
        initView();
        setListener();
    }

    private void initView() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setTypeface(KsenseApp.katongTypeface);

        RecyclerView rcv_wrong_collection = findViewById(R.id.rcv_wrong_collection);
        wrongCollectionAdapter = new WrongCollectionAdapter(this, wrongCollectionListList);
        rcv_wrong_collection.setAdapter(wrongCollectionAdapter);
    }

    private void setListener() {
        wrongCollectionAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onClickItem(int groupPosition, int viewType) {
                // groupPosition equals the list index; only groups 0, 1 and 3 open a screen.
                switch (groupPosition) {
                    case 0:
                        startActivity(new Intent(WrongCollectionActivity.this, WrongWriteWordActivity.class)
                                .putParcelableArrayListExtra(EXTRA_WRONG_COLLECTION_LIST, (ArrayList<? extends Parcelable>) wrongCollectionListList.get(0)));
                        break;

                    case 1:
                        startActivity(new Intent(WrongCollectionActivity.this, WrongListenWriteActivity.class)
                                .putParcelableArrayListExtra(EXTRA_WRONG_COLLECTION_LIST, (ArrayList<? extends Parcelable>) wrongCollectionListList.get(1)));
                        break;

                    case 3:
                        startActivity(new Intent(WrongCollectionActivity.this, WrongSearchIdiomActivity.class)
                                .putParcelableArrayListExtra(EXTRA_WRONG_COLLECTION_LIST, (ArrayList<? extends Parcelable>) wrongCollectionListList.get(3)));
                        break;
                }
            }
        });
    }

    private void initData() {
        BmobQuery<WrongCollection> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", UserUtil.getUserId());
        // Up to 1000 records, newest first by createdAt; that order is kept inside each group.
        query.setLimit(1000);
        query.order("-createdAt");
        query.findObjects(new FindListener<WrongCollection>() {
            @Override
            public void done(List<WrongCollection> list, BmobException e) {
                if (e == null) {
                    // The inner lists are cleared rather than replaced, so the adapter keeps the
                    // same objects and repeated resumes do not duplicate entries.
                    for (List<WrongCollection> wrongCollectionList : wrongCollectionListList) {
                        wrongCollectionList.clear();
                    }
                    for (WrongCollection wrongCollection : list) {
                        // Expects wrongType between 1 and 4; for example type 2 goes to group 1,
                        // which opens WrongListenWriteActivity.
                        wrongCollectionListList.get(wrongCollection.getWrongType() - 1).add(wrongCollection);
                    }
                    wrongCollectionAdapter.notifyDataSetChanged();
                } else {
                    // On failure the groups keep whatever the last successful query loaded.
                    Log.i("cwz", "获取错题集失败：" + e.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on each resume means returning from a review screen shows the current records.
        initData();
    }
}
