/*
 * Presents a list of feature entries and sends a tap on each to its screen, dialog or game. Each
 * entry carries a numeric type, and the click handler switches on that type, so the numbers given
 * in fillMoreFunctionList must match the switch cases. Two entries open web pages whose addresses
 * requestWebUrl loads asynchronously; until that load succeeds the fields hold their key names and
 * taps on those entries do nothing. The lesson index from the intent is passed on to the write
 * match.
 */
package com.obnonia.primeschool.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.DataDictionary;
import com.obnonia.primeschool.model.MoreFunction;
import com.obnonia.primeschool.utils.GameUtil;
import com.obnonia.primeschool.utils.MatchUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.adapter.BaseRecyclerViewAdapter;
import com.obnonia.primeschool.view.adapter.MoreFunctionAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MoreFunctionActivity extends BaseActivity {

    /**
     * Intent key for the lesson index; when it is absent, lessonId is 0.
     */
    public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";    // 课本下标

    /**
     * Read only by the type 0 entry, which hands it to the match rule dialog.
     */
    private int lessonId;   // 当前课本下标

    private RecyclerView moreFunctionRcv;
    private List<MoreFunction> moreFunctionList;
    private MoreFunctionAdapter moreFunctionAdapter;

    /**
     * Starts as the key name, which serves as the "not loaded" marker checked in the click
     * handler; requestWebUrl replaces it with the fetched address.
     */
    private String readLessonUrl = "read_lesson_url";
    /**
     * Uses the same marker scheme as readLessonUrl, for the poetry page.
     */
    private String tangPoetryUrl = "tang_poetry_url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_function);
        // initData must run before initView because the adapter is built from moreFunctionList.
        // setListener needs the adapter to exist.
        initData();
        initView();
        setListener();
        // The reply arrives later on a callback; until then, taps on the web entries see the
        // marker values and are ignored.
        requestWebUrl();
    }

    private void initData() {
        lessonId = getIntent().getIntExtra(EXTRA_LESSON_INDEX, 0);
        fillMoreFunctionList();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        moreFunctionRcv = findViewById(R.id.rcv_more_function);
        moreFunctionAdapter = new MoreFunctionAdapter(this, moreFunctionList);
        moreFunctionRcv.setAdapter(moreFunctionAdapter);
    }

    private void setListener() {
        moreFunctionAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onClickItem(int position, int viewType) {
                // Dispatches on the entry's type, not its position, so reordering
                // fillMoreFunctionList does not change what each tap does.
                final int type = moreFunctionList.get(position).getType();
                // Type 2 (read match) has no screen, so fillMoreFunctionList does not list it.
                switch (type) {
                    case 5:// 用户信息
                        // Types 5 and 9 need a signed-in user; without one the login flow starts
                        // instead of the target screen.
                        if (!UserUtil.isLogin()) {
                            UserUtil.login(MoreFunctionActivity.this);
                        } else {
                            startActivity(new Intent(MoreFunctionActivity.this, UserInfoActivity.class));
                        }
                        break;
                    case 6:// 朗读课文
                        // Ignores the tap while the address still holds the marker, that is,
                        // before requestWebUrl has succeeded or when its reply lacked this key.
                        if (!readLessonUrl.equals("read_lesson_url")) {
                            Log.i("cwz", "朗读课文：" + readLessonUrl);
                            startActivity(new Intent(MoreFunctionActivity.this, WebActivity.class)
                                    .putExtra("extraTitle", getString(R.string.read_lesson))
                                    .putExtra("extraWebUrl", readLessonUrl));
                        }
                        break;
                    case 0:// 写出比赛
                        // Passes the current lessonId, while type 2 below always passes 1.
                        MatchUtil.showMatchRuleDialog(MoreFunctionActivity.this, MatchUtil.MatchType.WRITE, true, lessonId );
                        break;
                    case 2: // 读出比赛
                        MatchUtil.showMatchRuleDialog(MoreFunctionActivity.this, MatchUtil.MatchType.READ, true, 1);
                        break;
                    case 7://  唐诗三百首
                        // Logs before the check, so an address that has not loaded is logged as
                        // its marker.
                        Log.i("cwz", "唐诗三百首：" + tangPoetryUrl);
                        if (!tangPoetryUrl.equals("tang_poetry_url")) {
                            startActivity(new Intent(MoreFunctionActivity.this, WebActivity.class)
                                    .putExtra("extraTitle", getString(R.string.tang_dynasty))
                                    .putExtra("extraWebUrl", tangPoetryUrl));
                        }
                        break;
                    case 9:// 错题集
                        if (!UserUtil.isLogin()) {
                            UserUtil.login(MoreFunctionActivity.this);
                        } else {
                            startActivity(new Intent(MoreFunctionActivity.this, WrongCollectionActivity.class));
                        }
                        break;
                    case 8:// 设置
                        startActivity(new Intent(MoreFunctionActivity.this, SettingActivity.class));
                        break;
                    case 3:// 成语查询
                        // Twelve grade and term labels in order; the chosen index maps to a book
                        // id that starts at 1.
                        final String[] items = {"一年级上册", "一年级下册", "二年级上册", "二年级下册",
                                "三年级上册", "三年级下册", "四年级上册", "四年级下册",
                                "五年级上册", "五年级下册", "六年级上册", "六年级下册"};
                        //dialog参数设置
                        AlertDialog.Builder builder = new AlertDialog.Builder(MoreFunctionActivity.this);  //先得到构造器
                        builder.setTitle("请选择年级"); //设置标题
                        // Item 0 starts checked. Tapping any item starts the search screen at
                        // once, with no confirm button.
                        builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                Intent intent =new Intent();
                                intent.setClass(MoreFunctionActivity.this, SearchIdiomActivity.class);
                                // which is 0-based, so picking the third label, index 2, sends
                                // BOOKID 3.
                                intent.putExtra("BOOKID", which + 1);
                                startActivity(intent);
                            }
                        });
                        AlertDialog dialog = builder.create();  //创建对话框
                        dialog.show(); // 显示对话框
                        break;
                    case 1:// 消失游戏
                        GameUtil.showStartDisappearGameDialog(MoreFunctionActivity.this, 0);
                        break;
                    case 14:// 听写
                        // Types 14, 11, 12 and 13 differ only in the target screen and the "type"
                        // text extra; 11, 12 and 13 share DajiStartActivity and are told apart
                        // only by that string.
                        Intent intent = new Intent(MoreFunctionActivity.this, TingXieActivity.class);
                        intent.putExtra("type", "听写");
                        startActivity(intent);
                        break;
                    case 11:// 同音
                        Intent tongYinIntent = new Intent(MoreFunctionActivity.this, DajiStartActivity.class);
                        tongYinIntent.putExtra("type", "同音");
                        startActivity(tongYinIntent);
                        break;
                    case 12:// 火眼金睛
                        Intent huoYanIntent = new Intent(MoreFunctionActivity.this, DajiStartActivity.class);
                        huoYanIntent.putExtra("type", "火眼金睛");
                        startActivity(huoYanIntent);
                        break;
                    case 13:// 写汉字
                        Intent xieHanziIntent = new Intent(MoreFunctionActivity.this, DajiStartActivity.class);
                        xieHanziIntent.putExtra("type", "写汉字");
                        startActivity(xieHanziIntent);
                        break;
                    }
            }
        });
    }

    private void requestWebUrl() {
        // Fetches both keys in one query with a contained-in filter.
        String[] keys = {"read_lesson_url", "tang_poetry_url"};
        BmobQuery<DataDictionary> query = new BmobQuery<>();
        query.addWhereContainedIn("key", Arrays.asList(keys));
        query.findObjects(new FindListener<DataDictionary>() {
            @Override
            public void done(List<DataDictionary> list, BmobException e) {
                // On an error or an empty result, both fields keep their marker values; a key
                // missing from the result leaves only that field unchanged.
                if (e == null && list.size() > 0) {
                    for (DataDictionary data : list) {
                        // Matching on key rather than on position lets the results come back in
                        // any order.
                        if (data.getKey().equals("read_lesson_url")) {
                            readLessonUrl = data.getValue();
                        } else if (data.getKey().equals("tang_poetry_url")) {
                            tangPoetryUrl = data.getValue();
                        }
                    }
                }
                // Logs in every case, failures included, showing whatever values the fields now
                // hold.
                Log.i("cwz", "rlUrl = " + readLessonUrl + ", tpUrl = " + tangPoetryUrl);
            }
        });
    }

    private void fillMoreFunctionList() {
        // Builds a fresh list; the order of the adds here is the display order.
        moreFunctionList = new ArrayList<>();
        //消失游戏
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_disappear_game, getString(R.string.disappear_title), 1));
        // 同音
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_disappear_game, getString(R.string.xiaoxiaole), 11));
        // 火眼金睛
        moreFunctionList.add(new MoreFunction(R.drawable.eye, getString(R.string.fire_eye), 12));
        // 成语查询
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_search_idiom, getString(R.string.search_idiom), 3));
        // Type 0 is the entry that carries lessonId into the match dialog.
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_tx_match, getString(R.string.tx_match), 0)); // 听写比赛
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_ting_xie, getString(R.string.ting_xie), 14)); // 听写
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_write_game, getString(R.string.write_game), 13)); // 写汉字
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_read_lesson, getString(R.string.read_lesson), 6)); // 朗读课文
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_tang_poetry, getString(R.string.tang_dynasty), 7)); // 唐诗三百首
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_wrong_collection, getString(R.string.wrong_collection), 9)); // 错题集
        // 用户信息
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_user_info, getString(R.string.user_info), 5));
        // 设置
        moreFunctionList.add(new MoreFunction(R.drawable.selector_more_function_setting, getString(R.string.setting), 8));
    }
}
