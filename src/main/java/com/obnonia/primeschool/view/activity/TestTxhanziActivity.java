/*
 * Runs one part of a graded writing test, with a page per word as the page label counts. The grade
 * and part sent in the launching Intent pick the word list and the title, and the right page
 * reports each written character through the write callbacks. A word's name holds one or more
 * comma-separated characters: wordIndex tracks the page and wIndex tracks the character being
 * written on it. Each page change resets wIndex and plays a sound. Each completed character then
 * advances wIndex or turns the page. After the last character of the last word, the part is scored
 * into the shared result object and the next part or screen opens.
 */
package com.obnonia.primeschool.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.constants.TestGradeConstant;
import com.obnonia.primeschool.constants.TestPartConstant;
import com.obnonia.primeschool.data.test.FirstGradeTestData;
import com.obnonia.primeschool.data.test.SecondGradeTestData;
import com.obnonia.primeschool.model.HanziLevelTestResult;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.BitmapUtil;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.view.layout.BookLayout;
import com.obnonia.primeschool.view.layout.TestTxhanziLeftPage;
import com.obnonia.primeschool.view.layout.TestTxhanziRightPage;
import com.obnonia.primeschool.view.listener.IWriteOkListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own page-change, click and write listener, so all of these callbacks share the index
 * and score fields below.
 */
public class TestTxhanziActivity extends Activity implements BookLayout.OnBookPageChangeListener, View.OnClickListener, IWriteOkListener {

	private BookLayout bookLayout;
	private TestTxhanziRightPage rightPage;
	private TestTxhanziLeftPage leftPage;
	private TextView topYeshuView;
	private TextView bottomYeshuView;
	private ImageButton backBtn;
	private ImageButton bottomBtnLeft;
	private ImageButton bottomPageRight;

	/**
	 * Both values come from Intent extras and decide which word list loads and which screen
	 * follows the last word.
	 */
	private TestGradeConstant testGrade;
	private TestPartConstant testPart;

	public static final String EXTRA_GRADE = "EXTRA_GRADE";
	public static final String EXTRA_TEST_PART = "EXTRA_TEST_PART";
	public static final String EXTRA_SCORE = "EXTRA_SCORE";
	public static final String EXTRA_TEST_RESULT = "EXTRA_TEST_RESULT";
	/**
	 * Arrives as an Intent extra and receives this part's score. It is then passed on as an extra
	 * to the next part, so it collects the scores of every part.
	 */
	private HanziLevelTestResult testResult;

	private int titleId;

	private int preScore;
	/**
	 * Starts at 0 in each instance, and each part runs in a new instance, so errors never carry
	 * over between parts. onWriteError is the only place it changes, so it is never positive.
	 */
	private int score;

	// 需要书写的汉字
	private List<Word> needWriteWordList = new ArrayList<>();
	// 当前的字所在needWriteWordList中的位置
	private int wordIndex = 0;
	// 当前的书写目标组合
	private int wIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_txhanzi);
		initData();
		// Any other grade or part has no words, and the screen closes here.
		if (needWriteWordList.isEmpty()) {
			finish();
			return;
		}
		initView();
		setListener();

		// Shows the first page and plays its sound before any page has been turned.
		onPageChange(0);
	}

	private void initData() {
		Intent intent = getIntent();
		testGrade = (TestGradeConstant) intent.getSerializableExtra(EXTRA_GRADE);
		testPart = (TestPartConstant) intent.getSerializableExtra(EXTRA_TEST_PART);
		preScore = intent.getIntExtra(EXTRA_SCORE, 0);
		testResult = (HanziLevelTestResult) intent.getSerializableExtra(EXTRA_TEST_RESULT);

		// Grade one has parts three to five here and grade two only parts three and four. The
		// title and the list are set in the same branch, so titleId is set whenever the list is
		// non-empty.
		if (testGrade == TestGradeConstant.FIRST_GRADE_TEST) {
			switch (testPart) {
			case PART_THREE:
				needWriteWordList = FirstGradeTestData.getPartThree();
				titleId = R.string.test_first_grade__part3;
				break;
			case PART_FOUR:
				needWriteWordList = FirstGradeTestData.getPartFour();
				titleId = R.string.test_first_grade__part4;
				break;
			case PART_FIVE:
				needWriteWordList = FirstGradeTestData.getPartFive();
				titleId = R.string.test_first_grade__part5;
				break;
			default:
				finish();
				break;
			}
		} else if (testGrade == TestGradeConstant.SECOND_GRADE_TEST) {
			switch (testPart) {
			case PART_THREE:
				titleId = R.string.test_second_grade__part3;
				needWriteWordList = SecondGradeTestData.getPartThree();
				break;
			case PART_FOUR:
				titleId = R.string.test_second_grade__part4;
				needWriteWordList = SecondGradeTestData.getPartFour();
				break;
			default:
				finish();
				break;
			}
		}
	}

	private void initView() {
		TextView titleView = findViewById(R.id.tv_title);
		bookLayout = findViewById(R.id.txhanzi_booklayout);
		rightPage = findViewById(R.id.rightview);
		backBtn = findViewById(R.id.txhanzi_back);
		topYeshuView = findViewById(R.id.txhanzi_yeshu);
		bottomYeshuView = findViewById(R.id.bottom_yeshu);
		titleView.setTypeface(KsenseApp.katongTypeface);
		topYeshuView.setTypeface(KsenseApp.katongTypeface);
		bottomYeshuView.setTypeface(KsenseApp.katongTypeface);
		bottomBtnLeft = findViewById(R.id.page_left);
		bottomPageRight = findViewById(R.id.page_right);
		leftPage = findViewById(R.id.leftview);
		titleView.setText(titleId);
		
		// Both bottom page buttons start disabled.
		bottomBtnLeft.setEnabled(false);
		bottomPageRight.setEnabled(false);
		bottomBtnLeft.setClickable(false);
		bottomBtnLeft.setClickable(true);
	}

	private void setListener() {
		// The left button passes 1 and the right passes 2; onWriteCompeted also passes 2 to move
		// on to the next word.
		bottomBtnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookLayout.btnPageDown(1);
			}
		});
		bottomPageRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bookLayout.btnPageDown(2);
			}
		});
		rightPage.setWriteOkListener(this);
		// bookid and lessonid are final fields set to 1 when the object is constructed, before
		// onCreate runs, so they hold their values here even though they are declared at the end
		// of the class.
		bookLayout.setContentWordList(needWriteWordList, wordIndex, bookid, lessonid);
		bookLayout.setOnBookPageChangeListener(this);
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.txhanzi_back:
			this.finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onPageChange(int newIndex) {
		// 页数更改
		wIndex = 0;
		// Every new page starts at the word's first character, both here and on the right page, so
		// the two indexes stay in step.
		rightPage.setWordIndex(0);
		
		wordIndex = newIndex;
		// The page label is 1-based: index 0 of a 5-word list shows "1/5" in both the top and the
		// bottom label.
		String yeshuString = (wordIndex + 1) + "/" + needWriteWordList.size();
		topYeshuView.setText(yeshuString);
		bottomYeshuView.setText(yeshuString);
		
		Word currentWord = needWriteWordList.get(wordIndex);
		// The name is split on commas, and since wIndex was just reset only the first part is
		// spoken. For a name "a,b" the sound file for "a" plays.
		String name = currentWord.getName();
		
		// 发音
		MusicUtils.getInstance().play(TestTxhanziActivity.this,
				CharUtil.getFileName(name.split(",")[wIndex], null));
		
		topYeshuView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
			}
		}, 2000);

	}

	@Override
	public void onWriteOk() {

		// A correct stroke leaves score as it is; only onWriteError changes it.
		bookLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
			}
		}, 2500);
	
	}

	@Override
	public void onWriteError(int whichmistake) {
		// whichmistake is not read, so every kind of error costs the same 2 points.
		score -= 2;
	}

	@Override
	public void onWriteCompeted() {
		// The next step runs 2500 ms after completion and reads wIndex and wordIndex at that time.
		bookLayout.postDelayed(new Runnable() {

			@Override
			public void run() {
				Word currentWord = needWriteWordList.get(wordIndex);
				String[] hzArr = currentWord.getName().split(",");
				// The left page swaps its pinyin for the character just written, hzArr[wIndex],
				// only for words whose pinyin is non-empty.
				if (currentWord.getPinyin() != null && !"".equals(currentWord.getPinyin())) {
					leftPage.changePinyinToHanzi(hzArr[wIndex]);
				}
				// 结束判断，如果是最后一页最后一个字
				if (wIndex == hzArr.length - 1 && wordIndex == needWriteWordList.size() - 1) {
					// Grade one chains parts three, four and five in this same activity, and each
					// launch carries the updated testResult. This instance is not finished when
					// part four or part five starts.
					if (testGrade == TestGradeConstant.FIRST_GRADE_TEST) {
						switch (testPart) {
						case PART_THREE:
							Intent partFourIntent = new Intent(TestTxhanziActivity.this, TestTxhanziActivity.class);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_GRADE, TestGradeConstant.FIRST_GRADE_TEST);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_PART, TestPartConstant.PART_FOUR);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_NEED_HIDE_WORD, false);
							// Each part is out of 20 and every wrong stroke reported to
							// onWriteError takes 2 off, so 3 errors give score -6 and 20 - 6 = 14.
							// With no errors score is 0 and the part scores the full 20. The result
							// is floored at 0, so 10 errors or more give 0.
							testResult.setWriteHzWithPyScore((score != 0) ? Math.max(20 - Math.abs(score), 0) : 20);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_RESULT, testResult);
							TestTxhanziActivity.this.startActivity(partFourIntent);
							break;
						case PART_FOUR:
							Intent partFiveIntent = new Intent(TestTxhanziActivity.this, TestTxhanziActivity.class);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_GRADE, TestGradeConstant.FIRST_GRADE_TEST);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_PART, TestPartConstant.PART_FIVE);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_NEED_HIDE_WORD, false);
							// Part four's score goes to the no-hint field under the same 20-point
							// rule as part three.
							testResult.setWriteHzNoHintScore((score != 0) ? Math.max(20 - Math.abs(score), 0) : 20);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_RESULT, testResult);
							TestTxhanziActivity.this.startActivity(partFiveIntent);
							break;
						case PART_FIVE:
							// The last grade-one part stores its score, sums all parts into the
							// total and marks the result as grade 1.
							testResult.setWriteHzFanyiScore((score != 0) ? Math.max(20 - Math.abs(score), 0) : 20);
							testResult.setTotalScore(testResult.countTotalScore());
							testResult.setGrade(1);
							// The result is saved with the user's phone number only when a user is
							// attached. In every case the total appears in a long toast, the main
							// screen opens and this screen finishes.
							if(testResult.getKaixinUser()!=null){
								testResult.setPhone(testResult.getKaixinUser().getMobilePhoneNumber());
								testResult.save(null);
							}
							Toast.makeText(TestTxhanziActivity.this, "恭喜你，回答完啦！共获得分数：" + testResult.getTotalScore(),
									Toast.LENGTH_LONG).show();
							Intent intent = new Intent(TestTxhanziActivity.this, MainActivity.class);
							TestTxhanziActivity.this.startActivity(intent);
							TestTxhanziActivity.this.finish();
							break;
						default:
							break;
						}
					} else if (testGrade == TestGradeConstant.SECOND_GRADE_TEST) {
						switch (testPart) {
						case PART_THREE:
							Intent partFourIntent = new Intent(TestTxhanziActivity.this, TestTxhanziActivity.class);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_GRADE, TestGradeConstant.SECOND_GRADE_TEST);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_PART, TestPartConstant.PART_FOUR);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_NEED_HIDE_WORD, false);
							testResult.setWriteHzWithPyScore((score != 0) ? Math.max(20 - Math.abs(score), 0) : 20);
							partFourIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_RESULT, testResult);
							TestTxhanziActivity.this.startActivity(partFourIntent);
							break;
						case PART_FOUR:
							
							Intent partFiveIntent = new Intent(TestTxhanziActivity.this, TestKzryActivity.class);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_GRADE, TestGradeConstant.SECOND_GRADE_TEST);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_PART, TestPartConstant.PART_FIVE);
							testResult.setWriteHzNoHintScore((score != 0) ? Math.max(20 - Math.abs(score), 0) : 20);
							partFiveIntent.putExtra(TestTxhanziActivity.EXTRA_TEST_RESULT, testResult);
							TestTxhanziActivity.this.startActivity(partFiveIntent);
							break;
						default:
							break;
						}
					}
				} else {
					// 如果本位要写的字没写完
					if (wIndex == hzArr.length - 1) {
						rightPage.setWordIndex(0);
						bookLayout.btnPageDown(2);
					} else {
						// Otherwise clear the drawing and pre-increment wIndex, so the activity
						// and the right page both point to the next character.
						rightPage.clearPaint();
						rightPage.setWordIndex(++wIndex);
						
					}
				}
			}
		}, 2500);

	}

	@Override
	protected void onDestroy() {
		// Stops any playing sound and recycles bitmaps before the superclass teardown runs.
		MusicUtils.getInstance().stop();
		BitmapUtil.recycleBitmaps();
		super.onDestroy();
	}
	
	public static final String EXTRA_BOOK_ID = "EXTRA_BOOK_ID";
	public static final String EXTRA_LESSON_INDEX = "EXTRA_LESSON_INDEX";
	public static final String EXTRA_IS_PINYIN= "EXTRA_IS_PINYIN";
	public static final String EXTRA_NEED_HIDE_WORD = "EXTRA_NEED_HIDE_WORD";
	
	private final int bookid = 1;
	private final int lessonid = 1;
}
