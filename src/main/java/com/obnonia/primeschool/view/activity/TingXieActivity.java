/*
 * Offers two ways into word selection for dictation. The book entry asks, in two dialogs, for a
 * textbook volume and then a lesson, and passes their one-based numbers to SelectWordActivity. The
 * handwriting entry opens that activity with no extras.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.Book;
import com.obnonia.primeschool.model.Lesson;

import java.util.ArrayList;
import java.util.List;

public class TingXieActivity extends Activity {

	private LinearLayout lv_book, lv_hand;
	private ImageView iv_book, iv_hand,iv_back;
	private TextView tv_book, tv_hand;
	private Book book;
	private List<Lesson> lessonList = new ArrayList<Lesson>();
	/**
	 * Reused for each volume choice; it is cleared and refilled from the chosen book's lessons.
	 */
	private final List<String> lessonNames = new ArrayList<String>();
	/**
	 * Keys of the extras SelectWordActivity receives; both values are one-based.
	 */
	public static final String EXTRA_BOOK_ID = "extraBookId";
	public static final String EXTRA_LESSON_INDEX = "extraLessonIndex";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ting_xie);
		init();
		setListener();
	}

	private void init() {
		lv_book = findViewById(R.id.lv_book);
		lv_hand = findViewById(R.id.lv_hand);
		iv_book = findViewById(R.id.iv_more_function_book);
		iv_hand = findViewById(R.id.iv_more_function_hand);
		iv_back=findViewById(R.id.back);
		tv_book = findViewById(R.id.tv_more_function_book_title);
		tv_hand = findViewById(R.id.tv_more_function_book_title);

	}

	private void setListener() {
		lv_book.setOnClickListener(new View.OnClickListener() {
			
			// Twelve volumes, an upper and a lower one for each of six grades. Position plus one
			// is the book id: the third entry (index 2) loads book 3.
			private String [] grade={"一年级上册","一年级下册","二年级上册","二年级下册","三年级上册","三年级下册","四年级上册","四年级下册","五年级上册","五年级下册","六年级上册","六年级下册"};

			@Override
			public void onClick(View v) {
				
				//对年级和册进行选择
				AlertDialog.Builder gradeBuilder=new AlertDialog.Builder(TingXieActivity.this);
				gradeBuilder.setTitle("请选择年级").setSingleChoiceItems(grade, 0, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The grade dialog is closed before the lesson dialog is shown.
						dialog.cancel();
						book=DataHandle.getInstance().getBook(which+1);
						lessonList = book.getLessonList();
						// Clearing keeps lessons from an earlier choice out of the new list.
						if (lessonNames.size() != 0) {
							lessonNames.clear();
						}
						for (int i = 0; i < lessonList.size(); i++) {
							lessonNames.add(lessonList.get(i).getName());
						}
						//选择课表
						final String[] selectLesson=lessonNames.toArray(new String[lessonNames.size()]);
						AlertDialog.Builder lessonBuilder=new AlertDialog.Builder(TingXieActivity.this);
						lessonBuilder.setTitle("请选择课表").setSingleChoiceItems(selectLesson, 0, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int idLesson) {
								dialog.cancel();
								// which is still the grade dialog's position here; idLesson 0
								// becomes lesson index 1.
								Intent intent=new Intent(TingXieActivity.this,SelectWordActivity.class)
								.putExtra(EXTRA_BOOK_ID, which+1)
								.putExtra(EXTRA_LESSON_INDEX, idLesson+1);
								startActivity(intent);
							}
						}).show();
					}
				}).show();
				Log.e("book", "click");
			}
		});
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    // 点击手写
		lv_hand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the selection screen with no book or lesson extras.
				startActivity(new Intent(TingXieActivity.this,
						SelectWordActivity.class));
			}
		});
	}
}
