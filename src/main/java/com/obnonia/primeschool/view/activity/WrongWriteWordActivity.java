/*
 * Shows the wrong-answer entries handed in through the launching intent and lets the user either
 * open an entry's word or, in edit mode, select entries and delete them. Deletion is a single Bmob
 * batch request, and an entry leaves the list only when its own batch result carries no error. The
 * activity owns wrongCollectionList and passes that same instance to the adapter, so every change
 * to the list is followed by notifyDataSetChanged. onCreate builds the views, then the listeners,
 * then loads the data, in that order.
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
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WrongCollection;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.view.adapter.BaseRecyclerViewAdapter;
import com.obnonia.primeschool.view.adapter.WrongWriteWordAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题集-写词义
 */

public class WrongWriteWordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Decides what an item tap does: open the word when false, toggle that row's selection when
     * true.
     */
    private boolean editable=false;
    private TextView editAndCancelTv;
    private LinearLayout editBarLl;
    private TextView selectAllTv;
    private TextView deleteTv;

    private WrongWriteWordAdapter writeWordAdapter;
    /**
     * The adapter holds this same list instance, so it is only changed in place and never
     * reassigned.
     */
    private final List<WrongCollection> wrongCollectionList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_write_word);
        // Views and the adapter must exist before setListener attaches handlers to them.
        initView();
        setListener();
        initData();
    }

    private void initView(){
        TextView titleTv= findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);

        editAndCancelTv = findViewById(R.id.tv_wrong_collection_edit_and_cancel);
        editBarLl = findViewById(R.id.ll_wrong_collection_edit_bar);
        selectAllTv = findViewById(R.id.tv_wrong_collection_select_all);
        deleteTv = findViewById(R.id.tv_wrong_collection_delete);

        RecyclerView wrongCollectionRcv=findViewById(R.id.rcv_wrong_write_word);
        writeWordAdapter =new WrongWriteWordAdapter(this,wrongCollectionList);
        wrongCollectionRcv.setAdapter(writeWordAdapter);
    }

    private void setListener(){
        writeWordAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onClickItem(int position,int viewType) {
                // Outside edit mode the entry's question text is used to look up the word, and its
                // book, lesson and word ids are passed on to KtszActivity.
                if(!editable){
                    //获取单词信息
                    Word word=DataHandle.getInstance().searchWord(wrongCollectionList.get(position).getQuestion());
                    startActivity(new Intent(WrongWriteWordActivity.this, KtszActivity.class)
                            .putExtra("extraBookId", word.getBookId())
                            .putExtra("extraLessonIndex", word.getLessonId())
                            .putExtra("extraWordId", word.getWordId()));
                }else {
                    writeWordAdapter.setSelectOrNot(position);
                }
            }
        });
        editAndCancelTv.setOnClickListener(this);
        selectAllTv.setOnClickListener(this);
        deleteTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_wrong_collection_edit_and_cancel:
                // editable is flipped inside the expression before the label is chosen, so turning
                // edit mode on shows the cancel text.
                editAndCancelTv.setText(getString((editable=!editable)?R.string.wrong_collection_edit_cancel:R.string.wrong_collection_edit));
                editBarLl.setVisibility(editable?View.VISIBLE:View.GONE);
                writeWordAdapter.setEditableOrNot(editable);
                break;
            case R.id.tv_wrong_collection_select_all:
                Log.i("WrongWriteWord","selectAll");
                writeWordAdapter.setSelectAllOrNot();
                break;
            case R.id.tv_wrong_collection_delete:
                // getSelects is read as one flag per adapter position, in the same order as
                // wrongCollectionList.
                deleteWrongCollection(writeWordAdapter.getSelects());
                break;
            default:break;
        }
    }

    private void deleteWrongCollection(boolean selects[]){
        final List<BmobObject> deleteList=new ArrayList<>();
        // Flag i maps to list entry i; for example, flags {false, true, true} collect entries 1
        // and 2.
        for(int i=0;i<selects.length;i++){
            if(selects[i]){
                deleteList.add(wrongCollectionList.get(i));
            }
        }
        // With nothing selected, no request is sent.
        if(deleteList.size()==0){
            return;
        }
        BmobBatch bmobBatch=new BmobBatch();
        bmobBatch.deleteBatch(deleteList);
        bmobBatch.doBatch(new QueryListListener<BatchResult>() {
            @Override
            public void done(List<BatchResult> list, BmobException e) {
                if(e==null){
                    // Batch results are matched to deleteList by position, and the loop stops at
                    // the shorter of the two lists. Removal is by object rather than by index, so
                    // earlier removals do not shift the later ones.
                    for(int i=0;i<list.size()&&i<deleteList.size();i++){
                        if(list.get(i).getError()==null){
                            wrongCollectionList.remove(deleteList.get(i));
                        }
                    }
                    writeWordAdapter.notifyDataSetChanged();
                }else {
                    // If the whole batch fails, the list is left unchanged and only a toast is
                    // shown.
                    ToastUtil.show(WrongWriteWordActivity.this,getString(R.string.operation_failure));
                }
            }
        });
    }

    private void initData(){
        // The entries arrive as a parcelable list extra and are appended to the shared list.
        List<WrongCollection> temp = getIntent().getParcelableArrayListExtra("extraWrongCollectionList");
        wrongCollectionList.addAll(temp);
        writeWordAdapter.notifyDataSetChanged();
    }
}
