/*
 * Runs the home screen: a cover-flow carousel of twelve textbook volumes, three progress bars for
 * the centered volume, and buttons that lead to games, matches, search, user pages and help. In
 * onCreate it reads and advances the rotating recommendation type, binds views, builds the
 * carousel, and routes every tap to this activity's listener methods. When the carousel selection
 * changes, the position is mapped to a volume index and the progress bars are refreshed. Tapping a
 * cover opens the study screen and records the position, which onDestroy saves and the next
 * onCreate restores. onResume requires the user-agreement flag before it requests storage
 * permission, shows the nickname or refreshes progress, and the login bus delivers refresh events
 * between onCreate and onDestroy.
 */
package com.obnonia.primeschool.view.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import cn.bmob.v3.BmobUser;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.model.WordStudyStatusUtil;
import com.obnonia.primeschool.pay.OrderUtil;
import com.obnonia.primeschool.utils.EventBusUtil;
import com.obnonia.primeschool.utils.GameUtil;
import com.obnonia.primeschool.utils.MatchUtil;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.utils.UserUtil;
import com.obnonia.primeschool.view.adapter.SelectBookAdapter;
import com.obnonia.primeschool.view.customview.RecyclerCoverFlow;
import com.obnonia.primeschool.view.listener.SelectClickListener;
import com.obnonia.primeschool.view.listener.onVolumeClickListener;
import com.obnonia.primeschool.view.widget.KProgressBar;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recycler.coverflow.CoverFlowLayoutManger;

/**
 * Acts as its own click, volume and cover-selection listener, so taps from views and from
 * SelectBookAdapter all arrive in onClick, onVolumeClick or selectClickListener.
 */
public class MainActivity extends AppCompatActivity implements
        onVolumeClickListener, View.OnClickListener, SelectClickListener {

    private final static String TAG = "MainActivity";
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String MINI_PROGRAM_ID = "YOUR_MINI_PROGRAM_ID";

    /**
     * Zero-based volume number, 0 to 11, derived from the carousel position; lookups that take a
     * volume id receive volumeIndex + 1.
     */
    private int volumeIndex = 0;
    private ImageButton helpBtn;
    private ImageButton btn_login;
    private KProgressBar shiziBar;
    private KProgressBar renzibar;
    private KProgressBar xieziBar;
    private TextView shiTv;
    private TextView renTv;
    private TextView xieTv;
    private Button btnCloseAD;
    private RecyclerCoverFlow selectBook;
    private Button btnPaihang;
    private ImageView unReceive;
    private TextView nickName;
    private ImageButton arrowLeft;
    private ImageButton arrowRight;
    private KaixinUser currentUser;
    private Button userInfoBtn;
    private Button moreFunctionBtn;
    private Button btn_xiaoxiaole, btn_zhaochengyu;

    public static final String CLOSE_PEN_LIST_ACTIVITY = "CLOSE_PEN_LIST_ACTIVITY";

    private static final int REC_GAME = 0;  // 消消乐
    private static final int REC_SEARCH_IDIOM = 1;  // 找成语
    private static final int REC_READ_MATCH = 2; // 认读擂台
    private static final int REC_TX_MATCH = 3;  // 书写擂台
    /**
     * Decides which screen btn_match_or_game opens; it is compared against the REC_ constants and
     * read from preferences once per creation.
     */
    private int recType = 0;

    /**
     * Carousel position of the last tapped cover; onDestroy writes it only when clickBook is true.
     */
    private int lastSelectBookIndex = 0;
    private boolean clickBook = false;// 是否点击过课本
    /**
     * Centered carousel position, changed both by the selection callback and by the arrow buttons.
     */
    private int currentBookIndex = 0;
    private final List<Integer> bookCovers = new ArrayList<Integer>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        EventBusUtil.getLoginBus().register(this);

        // 轮换首页推荐的类型
        recType = SPUtil.getMainRecType(this);
        // Stores the next value, so each creation reads a different type from the one before;
        // reading 1 shows idiom search now and stores 2.
        SPUtil.saveMainRecType(this, (recType + 1));
        // initViews must run first because setListener dereferences the view fields it assigns.
        initViews();
        setListener();
    }

    /**
     * 初始化控件们 <br />
     */
    private void initViews() {
        btn_login = findViewById(R.id.btn_login);
        shiziBar = findViewById(R.id.main_prog_shizi);
        renzibar = findViewById(R.id.main_prog_renzi);
        xieziBar = findViewById(R.id.main_prog_xiezi);
        arrowLeft = findViewById(R.id.main_arrow_left);
        arrowRight = findViewById(R.id.main_arrow_right);
        shiTv = findViewById(R.id.main_prog_shi);
        renTv = findViewById(R.id.main_prog_ren);
        xieTv = findViewById(R.id.main_prog_xie);
        nickName = findViewById(R.id.main_nickname);
        nickName.setOnClickListener(this);
        nickName.getPaint().setTypeface(KsenseApp.katongTypeface);
        helpBtn = findViewById(R.id.main_help_btn);
        userInfoBtn = findViewById(R.id.btn_search);
        moreFunctionBtn = findViewById(R.id.btn_more_function);
        btnCloseAD = findViewById(R.id.btn_closead);
        selectBook = findViewById(R.id.main_volumeview);
        shiTv.setTypeface(KsenseApp.katongTypeface);
        renTv.setTypeface(KsenseApp.katongTypeface);
        xieTv.setTypeface(KsenseApp.katongTypeface);

        // 12 书目
        bookCovers.add(R.drawable.book_7);
        bookCovers.add(R.drawable.book_8);
        bookCovers.add(R.drawable.book_9);
        bookCovers.add(R.drawable.book_10);
        bookCovers.add(R.drawable.book_11);
        bookCovers.add(R.drawable.book_12);
        bookCovers.add(R.drawable.book_1);
        bookCovers.add(R.drawable.book_2);
        bookCovers.add(R.drawable.book_3);
        bookCovers.add(R.drawable.book_4);
        bookCovers.add(R.drawable.book_5);
        bookCovers.add(R.drawable.book_6);

        // The adapter gets this activity as its SelectClickListener, so cover taps reach
        // selectClickListener.
        SelectBookAdapter adapter = new SelectBookAdapter(bookCovers, this);
        selectBook.setAdapter(adapter);

        selectBook.setOnItemSelectedListener(new CoverFlowLayoutManger.OnSelected() {
            @Override
            public void onItemSelected(int position) {
                // Maps position to volume: position 0 gives (0 + 6) % 12 = 6, volume 7, matching
                // book_7; position 6 gives 0, volume 1, matching book_1.
                volumeIndex = (position + 6) % 12;
                currentBookIndex = position;
                updateTopView();
            }
        });

        // 获得sharedPreferences对象
        SharedPreferences sharedPreferences = this.getSharedPreferences("BOOK_INDEX",
                Context.MODE_PRIVATE);
        // 利用getXXX方法获得存储的各项数据
        int bookIndex = sharedPreferences.getInt("bookIndex", 6);
        // Restores the position saved in onDestroy; the default of 6 centers book_1, the first
        // volume.
        selectBook.scrollToPosition(bookIndex);

        // 消消乐
        btn_xiaoxiaole = findViewById(R.id.btn_xiaoxiaole);
        btn_xiaoxiaole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, DisappearGameActivity.class);
                startActivity(intent);
            }
        });
        // 找成语
        btn_zhaochengyu = findViewById(R.id.btn_zhaochengyu);
        btn_zhaochengyu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item index which, 0 to 11, becomes BOOKID which + 1, so the first grade-one
                // volume is 1; the dialog closes after launching.
                final String[] items = {"一年级上册", "一年级下册", "二年级上册",
                        "二年级下册", "三年级上册", "三年级下册", "四年级上册", "四年级下册", "五年级上册",
                        "五年级下册", "六年级上册", "六年级下册"};
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this).setTitle("请选择年级")
                        .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setClass(MainActivity.this, SearchIdiomActivity.class);
                                intent.putExtra("BOOKID", which + 1);
                                startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                alertBuilder.show();
            }
        });

    }

    /**
     * 设置控件们的监听 <br />
     * 避免冗余代码
     */
    private void setListener() {
        // All of these taps go to onClick, which dispatches on the view id.
        helpBtn.setOnClickListener(this);
        shiziBar.setOnClickListener(this);
        renzibar.setOnClickListener(this);
        xieziBar.setOnClickListener(this);
        arrowLeft.setOnClickListener(this);
        arrowRight.setOnClickListener(this);
        shiTv.setOnClickListener(this);
        renTv.setOnClickListener(this);
        xieTv.setOnClickListener(this);
        userInfoBtn.setOnClickListener(this);
        moreFunctionBtn.setOnClickListener(this);
        btn_login.setOnClickListener(this);
        btnCloseAD.setOnClickListener(this);
        findViewById(R.id.btn_match_or_game).setOnClickListener(this);
    }


    @Override
    public void onVolumeClick(int index) {
        // The index is zero-based, so the study screen receives index + 1 as its book id.
        startActivity(new Intent(this, BookStudyActivity.class)
                .putExtra("extraBookId", index + 1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                UserUtil.login(this);
                break;
            case R.id.btn_match_or_game:
                // Uses the type fixed in onCreate, so the button opens the same kind of screen
                // until the activity is recreated.
                switch (recType) {
                    case REC_GAME:
                        GameUtil.showStartDisappearGameDialog(this, 0);
                        break;
                    case REC_SEARCH_IDIOM:
                        final String[] items = {"一年级上册", "一年级下册", "二年级上册",
                                "二年级下册", "三年级上册", "三年级下册", "四年级上册", "四年级下册", "五年级上册",
                                "五年级下册", "六年级上册", "六年级下册"};
                        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(MainActivity.this).setTitle("请选择年级")
                                .setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setClass(MainActivity.this, SearchIdiomActivity.class);
                                        intent.putExtra("BOOKID", which + 1);
                                        startActivity(intent);
                                    }
                                });
                        alertBuilder.show();
                        break;
                    case REC_READ_MATCH:
                        // The read match always passes volume 1, while the write match below
                        // passes the centered volume, volumeIndex + 1.
                        MatchUtil.showMatchRuleDialog(this, MatchUtil.MatchType.READ, true, 1);
                        break;
                    case REC_TX_MATCH:
                        MatchUtil.showMatchRuleDialog(this, MatchUtil.MatchType.WRITE, true, (volumeIndex + 1));
                        break;
                }
                break;
            case R.id.btn_more_function: // 更多功能
                //启动小程序
                if (KsenseApp.iwxapi == null) {
                    // app发送消息给微信
                    KsenseApp.iwxapi = WXAPIFactory.createWXAPI(getApplicationContext(), APP_ID, true);
                    // 将该app注册到微信
                    KsenseApp.iwxapi.registerApp(APP_ID);
                }
                // The shared KsenseApp API object is created and registered above only when it is
                // still null, so later taps reuse it; the request targets the released build of
                // the mini program.
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = MINI_PROGRAM_ID; // 填小程序原始id
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;//可选打开 开发版，体验版和正式版
                // When sendReq returns false the request was not handed to WeChat, so the in-app
                // MoreFunctionActivity opens instead.
                if (!KsenseApp.iwxapi.sendReq(req)) { // 微信接不了请求时打开更多功能
                    startActivity(new Intent(this, MoreFunctionActivity.class));
                }
                break;
            case R.id.btn_search:
                //已登录则跳转到个人信息界面，还没有的话，才需登录
                if (BmobUser.getCurrentUser() == null) {
                    //还未登录的状态（之前未登录或登录失败），跳转到登录界面
                    UserUtil.login(this);
                }
                else {
                    //已经登录的状态，跳转到个人信息界面
                    startActivity(new Intent(this, UserInfoActivity.class));
                }
                break;
            case R.id.main_arrow_left:
                // The bounds keep the position within 0 to bookCovers.size() - 1, that is 0 to 11;
                // tapping left at 0 or right at 11 does nothing.
                if (currentBookIndex > 0) {
                    currentBookIndex--;
                    // Scrolling moves the carousel; the selection callback can also reset
                    // currentBookIndex to the position it reports.
                    selectBook.scrollToPosition(currentBookIndex);
                }
                break;
            case R.id.main_arrow_right:
                if (currentBookIndex < bookCovers.size() - 1) {
                    currentBookIndex++;
                    selectBook.scrollToPosition(currentBookIndex);
                }
                break;
            case R.id.main_help_btn:
                showHelpDialog();
                break;
            case R.id.main_nickname:
                // The teacher flag stored in preferences picks the destination screen.
                if (SPUtil.getIsTeacher(this)) {
                    Intent intent = new Intent(this, TeacherHomeActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, UserInfoActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * 点击帮助显示 <br />
     */

    private void showHelpDialog() {
        // The close button only dismisses; the help button dismisses first and then opens the
        // suggestion page.
        final Dialog dialog = new Dialog(this, R.style.kdialog);
        dialog.setContentView(R.layout.help_dialog);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.help_need_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                OrderUtil.gotoSuggestWeb(MainActivity.this);
            }
        });
        // Showing a dialog for a finishing activity can fail for lack of a valid window, so it is
        // shown only while the activity is alive.
        if (!isFinishing()) {
            dialog.show();
        }
    }


    /**
     * 显示搜索的dialog <br />
     */
    private void showSearchWordDialog() {
        // The search button turns unclickable while searchWord runs, so repeated taps cannot
        // launch the result twice; it is re-enabled only when the search fails.
        final Dialog dialog = new Dialog(this, R.style.kdialog);
        dialog.setContentView(R.layout.dialog_search_word);
        dialog.findViewById(R.id.btn_search_word).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setClickable(false);
                String checkString = ((EditText) dialog.findViewById(R.id.et_search_word)).getText().toString().trim();
                if (searchWord(checkString)) {
                    dialog.dismiss();
                } else {
                    v.setClickable(true);
                }
            }
        });
        if (!isFinishing()) {
            dialog.show();
        }

    }

    /**
     * 查询点击
     *
     * @param text
     * @return
     */
    private boolean searchWord(String text) {
        // The caller trims the text, so input of only spaces counts as empty; the hint toast
        // appears and false keeps the dialog open.
        if (TextUtils.isEmpty(text)) {
            ToastUtil.show(this, getString(R.string.search_word_hint));
            return false;
        }
        // Only one character is accepted; length counts UTF-16 units, so a character outside the
        // basic plane, which takes two units, is rejected too.
        if (text.length() > 1) {
            ToastUtil.show(this, getString(R.string.word_not_only_toast));
            return false;
        }
        // A null result means the character was not found, which leads to the failure toast below.
        Word word = DataHandle.getInstance().searchWord(text);
        if (word != null) {
            Log.i("cwz", "bookId = " + word.getBookId() + ", lessonIndex = " + word.getLessonId());
            // Opens the stroke screen at the found word's book, lesson and word ids; returning
            // true lets the dialog close.
            startActivity(new Intent(this, KtszActivity.class)
                    .putExtra("extraBookId", word.getBookId())
                    .putExtra("extraLessonIndex", word.getLessonId())
                    .putExtra("extraWordId", word.getWordId())
            );
            return true;
        }
        ToastUtil.show(this, getString(R.string.search_fail));
        return false;
    }

    /**
     * 更新当前册的识字、认字、写字进度 <br />
     */
    private void updateTopView() {
        // All three bars share the volume's word count as their maximum, so each one shows a
        // studied count out of the same total.
        int wordNum = DataHandle.getInstance().getWordCount(volumeIndex + 1);
        shiziBar.setMax(wordNum);
        renzibar.setMax(wordNum);
        xieziBar.setMax(wordNum);
        // The see, listen and write counts for volumeIndex + 1 fill the three bars in that order.
        shiziBar.setProgress(WordStudyStatusUtil.getSeeNum(volumeIndex + 1));
        renzibar.setProgress(WordStudyStatusUtil.getListenNum(volumeIndex + 1));
        xieziBar.setProgress(WordStudyStatusUtil.getWriteNum(volumeIndex + 1));
    }

    /**
     * Runs on the main thread because it changes views; the type string is ignored and the counts
     * are simply re-read after a login or logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginOrLogout(String type) {
        updateTopView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dialog does not block, so the checks below run in this same pass; until agreement is
        // saved they are skipped and run on a later resume.
        if (!SPUtil.getHasAgree(this)) {
            showAgreeDialog();
        }
        if (SPUtil.getHasAgree(this)) {
            //申请存储权限
            verifyStoragePermissions(this);
        }

        if (SPUtil.getHasAgree(this)) {
            // The nickname is shown only when there is a current user, using KaixinUser's display
            // name.
            if (BmobUser.getCurrentUser() == null) {
                // still not login
                btn_login.setVisibility(View.GONE);
                nickName.setVisibility(View.GONE);
            } else {
                nickName.setText(BmobUser.getCurrentUser(KaixinUser.class).getDisplayName());
                nickName.setVisibility(View.VISIBLE);
                btn_login.setVisibility(View.GONE);
            }
            // Cached user may be null when nobody is signed in.
            currentUser = BmobUser.getCurrentUser(KaixinUser.class);
            updateTopView();
        }
    }


    // Storage Permissions
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both read and write are requested together, although the check below looks only at write.
     */
    private static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Checks if the app has permission to write to device storage <p>
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     * @param activity
     */
    public static void verifyStoragePermissions(Activity activity) {
        // Check if we have write permission
        try {
            // The request is made only when write access is not granted; the answer returns
            // through the activity with code REQUEST_EXTERNAL_STORAGE.
            int permission = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(
                        activity,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so onResume continues.
            e.printStackTrace();
        }
    }


    /**
     * 用户协议
     */
    private void showAgreeDialog() {
        // Not cancelable, so back or an outside tap cannot skip a choice; refusing finishes the
        // activity, viewing the policy opens a web page and closes this dialog, which the next
        // resume shows again because agreement is still unsaved.
        new AlertDialog.Builder(this)
                .setTitle("用户协议和隐私保护政策")
                .setMessage("请您务必审慎阅读、充分理解用户协议和隐私保护政策各条款,包括但不限于：为了向你提供学习汉字等服务，我们需要收集你的手机号、学习记录等个人信息。如您同意，请点击\"同意\"开始接受我们的服务。")
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .setNeutralButton("查看用户协议及隐私保护政策", (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setClass(this, WebViewActivity.class);
                    intent.putExtra("EXTRA_URL", "http://policy.example/agreement.html");
                    intent.putExtra("EXTRA_TITLE", "用户协议及隐私保护政策");
                    startActivity(intent);
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SPUtil.saveAgree(MainActivity.this);
                    }
                }).setCancelable(false)
                .show();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the bus holds no
        // reference after destruction.
        EventBusUtil.getLoginBus().unregister(this);
        // Only a cover tap sets clickBook, so carousel scrolling alone never changes the stored
        // position.
        if (clickBook) { // 记住最后点击的课本
            // 获得sharedPreferences对象
            SharedPreferences sharedPreferences = this.getSharedPreferences("BOOK_INDEX", Context.MODE_PRIVATE);
            //获得editor对象
            SharedPreferences.Editor editor = sharedPreferences.edit();
            //写数据
            editor.putInt("bookIndex", lastSelectBookIndex);
            //提交数据
            editor.commit();
        }
        super.onDestroy();
    }

    @Override
    public void selectClickListener(int position) {
        // Position 8 gives 8 % 6 = 2 and extra 3; position 1 gives 1 + 6 = 7 and extra 8, the same
        // volumes the selection callback derives; a negative position leaves 0, giving extra 1.
        int bookId = 0;
        if (position >= 6) {
            bookId += (position % 6);
        } else {
            if (position >= 0 && position < 6) {
                bookId = (position % 6) + 6;
            }
        }

        // Set before launching so that onDestroy persists lastSelectBookIndex.
        clickBook = true;
        startActivity(new Intent(this, BookStudyActivity.class)
                .putExtra("extraBookId", bookId + 1));
        lastSelectBookIndex = position;
    }
}
