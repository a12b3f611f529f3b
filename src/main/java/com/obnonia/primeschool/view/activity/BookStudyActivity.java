/*
 * Pages through the lessons of one book in a ViewPager and shows the current lesson's name with an
 * index/count label. onCreate asks for storage permission and loads the book named by the ID
 * extra. It finishes at once if no ID is given; otherwise it builds the pager and wires the
 * buttons. lessonIndex is the shared state: swipes, left/right clicks, long presses and onRestart
 * all move the pager through it. The exercise buttons pass lessonIndex+1 to other screens as a
 * 1-based lesson number.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Book;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.pay.OrderUtil;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.view.adapter.BookStudyPvAdapter;
import com.obnonia.primeschool.view.dialog.CurriculumGridDialog;

import java.util.List;

/**
 * 书籍学习
 */
public class BookStudyActivity extends Activity implements View.OnClickListener,
        View.OnLongClickListener {

    /**
     * Intent extra key for the book ID. A value of 0 or no extra at all means there is no book.
     */
    public final static String EXTRA_BOOK_ID = "extraBookId";
    private final static String TAG = "BookStudyActivity";
    private TextView titleView, yeshuView;
    private ViewPager viewPager;
    /**
     * Zero-based page index that is kept in step with the pager.
     */
    private int lessonIndex = 0; // 当前课的位置
    private int lessonCount = 0;
    private Book book;
    private static final String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_EXTERNAL_STORAGE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookstudy);
        //申请SD卡读写权限
        verifyStoragePermissions(BookStudyActivity.this);

        initData();
        // initData leaves book null when the ID extra is 0 or absent, so the activity ends before
        // initView reads book.
        if (book == null) {
            finish();
            return;
        }
        initView();
        setListener();
    }

    /**
     * 检查文件读写权限
     */
    public static void verifyStoragePermissions(Activity activity) {

        try {
            //检测是否有写的权限
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            // Only write permission is checked. When it is missing, read and write are both
            // requested. The answer arrives later, so onCreate carries on without waiting.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                // 没有写的权限，去申请写的权限，会弹出对话框
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            // Any failure is only printed, so the screen still opens.
            e.printStackTrace();
        }
    }

    private void initData() {
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which is treated as no book.
        int bookId = intent.getIntExtra(EXTRA_BOOK_ID, 0);
        if (bookId == 0) {
            return;
        }
        book = DataHandle.getInstance().getBook(bookId);
        // lessonCount is cached once here. The page label and the right-button bound both rely on
        // it.
        lessonCount = book.getLessonList().size();
    }

    private void initView() {
        titleView = this.findViewById(R.id.book_title);
        yeshuView = this.findViewById(R.id.book_yeshu);
        titleView.getPaint().setTypeface(KsenseApp.katongTypeface);
        yeshuView.getPaint().setTypeface(KsenseApp.katongTypeface);
        viewPager = this.findViewById(R.id.book_viewpager);
        // lessonIndex is still 0 here, so the screen starts on the first lesson. For a 12-lesson
        // book the label reads "1/12".
        titleView.setText(book.getLessonList().get(lessonIndex).getName());
        yeshuView.setText((lessonIndex + 1) + "/" + lessonCount); // onPageSelected 不报第一页
        BookStudyPvAdapter adapter = new BookStudyPvAdapter(BookStudyActivity.this, book.getLessonList());
        viewPager.setAdapter(adapter);
    }

    private void setListener() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Swipes and every setCurrentItem call that changes the page end up here. This is
                // where the label, the title and the saved index catch up with the pager.
                lessonIndex = position;
                yeshuView.setText((lessonIndex + 1) + "/" + lessonCount);
                titleView.setText(book.getLessonList().get(lessonIndex).getName());

                //保存当前lesson
                OrderUtil.setCurrentLessonIndex(lessonIndex);
            }

        });

        findViewById(R.id.bookstudy_back).setOnClickListener(this);
        findViewById(R.id.book_left).setOnClickListener(this);
        findViewById(R.id.book_left).setOnLongClickListener(this);
        findViewById(R.id.book_right).setOnClickListener(this);
        findViewById(R.id.book_right).setOnLongClickListener(this);
        findViewById(R.id.book_discern_pinyin).setOnClickListener(this);
        findViewById(R.id.book_ktsz).setOnClickListener(this);
        findViewById(R.id.book_tyrz).setOnClickListener(this);
        findViewById(R.id.book_txhz).setOnClickListener(this);
        findViewById(R.id.downarrow).setOnClickListener(this);
        // The arrow and the title both open the same lesson picker dialog.
        findViewById(R.id.book_title).setOnClickListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another screen reapplies lessonIndex, so the pager shows the last
        // lesson selected.
        viewPager.setCurrentItem(lessonIndex);
    }

    @Override
    public boolean onLongClick(View v) {

        // A long press jumps to the first or last lesson. Returning true consumes the press, so no
        // click fires after it.
        switch (v.getId()) {
            case R.id.book_left:
                lessonIndex = 0;
                viewPager.setCurrentItem(lessonIndex, true);

                //保存当前lesson
                OrderUtil.setCurrentLessonIndex(lessonIndex);
                break;
            case R.id.book_right:
                lessonIndex = lessonCount - 1;
                viewPager.setCurrentItem(lessonIndex, true);

                //保存当前lesson
                OrderUtil.setCurrentLessonIndex(lessonIndex);
                break;
        }


        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bookstudy_back:
                finish();
                break;
            case R.id.book_left:
                if (lessonIndex > 0) {
                    // The pre-decrement changes lessonIndex before paging, so from 3 the pager
                    // goes to 2. At 0 nothing happens. The save to OrderUtil happens in
                    // onPageSelected.
                    viewPager.setCurrentItem(--lessonIndex, true);
                }
                break;
            case R.id.book_right:
                // Moves right only while another lesson remains, which keeps the index below
                // lessonCount.
                if (lessonIndex < lessonCount - 1) {
                    viewPager.setCurrentItem(++lessonIndex, true);
                }
                break;
            case R.id.book_discern_pinyin:
                // The exercise screens take a 1-based lesson number, so lesson index 0 is sent as
                // 1.
                startActivity(new Intent(BookStudyActivity.this, KzryActivity.class).putExtra("extraBookId", book.getBookId()).putExtra("extraLessonIndex", lessonIndex+1));
                break;
            case R.id.book_ktsz:
                startActivity(new Intent(BookStudyActivity.this, KtszActivity.class).putExtra("extraBookId", book.getBookId()).putExtra("extraLessonIndex", lessonIndex+1));
                break;
            case R.id.book_tyrz:
                startActivity(new Intent(BookStudyActivity.this, TyrzActivity.class).putExtra("extraBookId", book.getBookId()).putExtra("extraLessonIndex", lessonIndex+1));
                break;
            case R.id.book_txhz:
                boolean canWrite = false;
                // Scans the words of the current lesson. The writing screen opens only if at least
                // one word needs writing; otherwise a toast is shown.
                List<Word> words = DataHandle.getInstance().getWordList(book.getBookId(), lessonIndex+1);
                for (Word word : words) {
                    if (word.isNeedWrite()) {
                        canWrite = true;
                        break;
                    }
                }
                if (canWrite) {
                    // This screen is given its extras under the keys EXTRA_BOOK_ID and
                    // EXTRA_LESSON_INDEX, not the lowercase keys used above.
                    startActivity(new Intent(BookStudyActivity.this, TxhanziActivity.class).putExtra("EXTRA_BOOK_ID", book.getBookId()).putExtra("EXTRA_LESSON_INDEX", lessonIndex+1));
                    // Breaking here skips the toast below.
                    break;
                }
                ToastUtil.show(BookStudyActivity.this, R.string.no_write_tip);
                break;
            case R.id.downarrow:
            case R.id.book_title:
                // The dialog is handed the book and this activity's pager.
                CurriculumGridDialog lessonGridDialog = new CurriculumGridDialog(BookStudyActivity.this, book, viewPager);
                lessonGridDialog.bindEvent(BookStudyActivity.this);
                // The dialog is still built, but it is not shown while the activity is finishing.
                if (!this.isFinishing()) {
                    lessonGridDialog.show();
                }
                break;
            default:
                break;
        }
    }
}
