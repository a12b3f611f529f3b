/*
 * Lists wrong idiom-search records handed over by the previous screen and either opens the idiom
 * dictionary for one of them or, in edit mode, deletes the selected ones through a Bmob batch.
 * onCreate creates the adapter in initView, wires the item and button listeners, then adds the
 * intent's records to wrongCollectionList and notifies the adapter. The editable flag decides
 * whether an item tap navigates or toggles selection. The adapter's selection flags are matched to
 * the list by index, and only records whose batch result carries no error are removed locally.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobBatch;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.datatype.BatchResult;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.view.adapter.BaseRecyclerViewAdapter;
import com.obnonia.primeschool.view.adapter.WrongSearchIdiomAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题本---找成语
 */
public class WrongSearchIdiomActivity extends BaseActivity implements View.OnClickListener {

    private TextView editAndCancelTv, selectAllTv, deleteTv;
    private LinearLayout editBarLl;
    private WrongSearchIdiomAdapter searchIdiomAdapter;
    /**
     * Starts false, so taps navigate at first; the edit/cancel view is the only place that flips
     * it.
     */
    private boolean editable = false;
    /**
     * One list object for the whole lifetime, filled once in initData and trimmed by successful
     * deletes.
     */
    private final List<WrongCollection> wrongCollectionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_search_idiom);
        // This order matters because setListener and initData both call searchIdiomAdapter, which
        // exists only after initView.
        initView();
        setListener();
        initData();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        editAndCancelTv = findViewById(R.id.tv_wrong_collection_edit_and_cancel);
        editBarLl = findViewById(R.id.ll_wrong_collection_edit_bar);
        selectAllTv = findViewById(R.id.tv_wrong_collection_select_all);
        deleteTv = findViewById(R.id.tv_wrong_collection_delete);
        RecyclerView recyclerView = findViewById(R.id.rcv_wrong_search_idiom);
        searchIdiomAdapter = new WrongSearchIdiomAdapter(this, wrongCollectionList);
        recyclerView.setAdapter(searchIdiomAdapter);
    }

    private void setListener() {
        searchIdiomAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onClickItem(int position, int viewType) {
                if (!editable) {
                    Log.i("cwz", "打开找成语页面");
                    // The raw question string of the tapped record is passed as "extraIdiom"; no
                    // "#" splitting is done here.
                    startActivity(new Intent(WrongSearchIdiomActivity.this, IdiomDictionaryActivity.class)
                            .putExtra("extraIdiom", wrongCollectionList.get(position).getQuestion()));
                } else {
                    // In edit mode a tap only flips that row's selection in the adapter.
                    searchIdiomAdapter.setSelectOrNot(position);
                }
            }
        });
        editAndCancelTv.setOnClickListener(this);
        selectAllTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wrong_collection_edit_and_cancel:
                // The label, the edit bar and the adapter's mode are all switched from this new
                // value.
                editable = !editable;
                editAndCancelTv.setText(getString(editable ? R.string.wrong_collection_edit_cancel : R.string.wrong_collection_edit));
                editBarLl.setVisibility(editable ? View.VISIBLE : View.GONE);
                searchIdiomAdapter.setEditableOrNot(editable);
                break;
            case R.id.tv_wrong_collection_select_all:
                searchIdiomAdapter.setSelectAllOrNot();
                break;
            case R.id.tv_wrong_collection_delete:
                // Selection flags come from the adapter and are indexed like wrongCollectionList.
                deleteWrongCollection(searchIdiomAdapter.getSelects());
                break;
            default:
                break;
        }
    }

    /**
     * 删除被选中的错题
     */
    private void deleteWrongCollection(boolean[] selects) {
        final List<BmobObject> deleteList = new ArrayList<>();
        //整理需要删除的问题
        for (int i = 0; i < selects.length; i++) {
            if (selects[i]) {
                // Builds the delete request in list order; the result handler later relies on this
                // order.
                deleteList.add(wrongCollectionList.get(i));
            }
        }
        // With no row selected the method returns without sending a batch.
        if (deleteList.size() == 0) {
            return;
        }
        BmobBatch bmobBatch = new BmobBatch();
        bmobBatch.deleteBatch(deleteList);
        bmobBatch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(List<BatchResult> list, BmobException e) {
                if (e == null) {
                    // Results are matched to deleteList by position and bounded by both sizes. For
                    // example, if two records are sent and only the first result has no error,
                    // just that first record is removed.
                    for (int i = 0; i < list.size() && i < deleteList.size(); i++) {
                        BatchResult batchResult = list.get(i);
                        if (batchResult.getError() == null) {
                            wrongCollectionList.remove(deleteList.get(i));
                        }
                    }
                    // The list is refreshed after any partial success, and records that failed to
                    // delete stay listed.
                    searchIdiomAdapter.notifyDataSetChanged();
                } else {
                    // If the request as a whole fails, the local list is left unchanged and a
                    // failure toast is shown.
                    ToastUtil.show(WrongSearchIdiomActivity.this, getString(R.string.operation_failure));
                }
            }
        });


    }

    private void initData() {
        // Uses the same "extraWrongCollectionList" key as the dictation list screen.
        List<WrongCollection> list = getIntent().getParcelableArrayListExtra("extraWrongCollectionList");
        wrongCollectionList.addAll(list);
        searchIdiomAdapter.notifyDataSetChanged();
    }
}
