/*
 * Runs a timed pair-matching game on a grid of cells built from one book's word list. Each round
 * pairs a character with its pinyin, a homophone, or the character that completes a phrase, and
 * shuffles the pairs into itemList, which the adapter shows. The adapter's callbacks change the
 * score and play feedback animations. A Timer counts down once a second on the UI thread, and
 * finishGame saves any new record and shows the finish dialog. The shared canRun flag pauses the
 * countdown when the activity is paused or the game has ended.
 */
package com.obnonia.primeschool.view.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.database.DataHandle;
import com.obnonia.primeschool.model.DisappearItem;
import com.obnonia.primeschool.model.Word;
import com.obnonia.primeschool.utils.CharUtil;
import com.obnonia.primeschool.utils.MusicUtils;
import com.obnonia.primeschool.utils.SPUtil;
import com.obnonia.primeschool.view.DisappearGameItemDecoration;
import com.obnonia.primeschool.view.adapter.DisappearGameAdapter;
import com.obnonia.primeschool.view.dialog.DisappearFinishGameDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class XiaoxiaoleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Round length in timer ticks, which are one second apart. The tick shows the value before it
	 * decrements, so the display runs from 90s down to 0s.
	 */
	private final static int maxTime = 90;
	public final static int TYPE_PIN_YIN = 0;
	public final static int TYPE_TONG_YIN = 1;
	public final static int TYPE_PHRASE = 2;
	public final static int DIFFICULTY_EASY = 0;
	public final static int DIFFICULTY_MEDIUM = 1;
	public final static int DIFFICULTY_HIGHLY = 2;
	public final static String GAME_NAME = "disappear";
	public final static String EXTRA_BOOKID = "extraBookId";
	public final static String EXTRA_TYPE = "extraType";
	public final static String EXTRA_DIFFICULTY = "extraDifficulty";
	private DisappearGameAdapter rcvAdapter;
	private TextView timeTv;
	private TextView scoreTv;
	private TextView recordTv;
	private TextView addScoreTv;
	private TextView restartTv;
	/**
	 * Base width of the grid. initData adds the difficulty extra to it, giving 4, 5 or 6 columns.
	 */
	private int column = 4;
	private int bookid = 1;
	private int score;
	private int record;
	private int type;
	private int time;
	private Timer timer;
	private TimerTask timerTask;
	private final List<DisappearItem> itemList = new ArrayList<>();
	private DisappearFinishGameDialog finishGameDialog;
	private boolean canRun = true;
	/**
	 * Holds only success animators that are still running. Each removes itself when it ends, so
	 * reStart can cancel the ones left.
	 */
	private final List<ValueAnimator> animatorList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiaoxiaole);
		initData();
		initView();
		setListener();
		startGame();
	}

	private void initData() {
		bookid = getIntent().getIntExtra(EXTRA_BOOKID, 1);
		type = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PIN_YIN);
		int difficulty = getIntent().getIntExtra(EXTRA_DIFFICULTY, DIFFICULTY_EASY);
		score = 0;
		record = SPUtil.getGameMaxScore(XiaoxiaoleActivity.this, GAME_NAME, 0);
		// This must run before generateQuestion, because the pair count depends on column.
		// initView also reads column, so initData must come before initView.
		column += difficulty;
		generateQuestion();
	}

	private void initView() {
		TextView title = findViewById(R.id.tv_title);
		title.setTypeface(KsenseApp.katongTypeface);
		RecyclerView rcv = findViewById(R.id.rcv_disappear_game);
		float density = getResources().getDisplayMetrics().density;
		// Converts 10dp to pixels, rounded to the nearest pixel. For example, density 2.0 gives
		// (int) 20.5 = 20.
		int gapHorizontal = (int) (density * 10f + 0.5f);
		rcv.addItemDecoration(new DisappearGameItemDecoration(gapHorizontal, column));
		rcv.setLayoutManager(new GridLayoutManager(XiaoxiaoleActivity.this, column));
		rcvAdapter = new DisappearGameAdapter(this, itemList);
		rcv.setAdapter(rcvAdapter);
		scoreTv = findViewById(R.id.tv_game_score);
		scoreTv.setTypeface(KsenseApp.katongTypeface);
		scoreTv.setText(String.valueOf(score));
		recordTv = findViewById(R.id.tv_game_record);
		recordTv.setTypeface(KsenseApp.katongTypeface);
		recordTv.setText(getString(R.string.game_record) + record);
		timeTv = findViewById(R.id.tv_game_time);
		timeTv.setTypeface(KsenseApp.katongTypeface);
		restartTv = findViewById(R.id.tv_game_restart);
		restartTv.setTypeface(KsenseApp.katongTypeface);
		addScoreTv = findViewById(R.id.tv_add_score);
		addScoreTv.setTypeface(KsenseApp.katongTypeface);
		// The floating score label stays invisible until the first match result places it.
		addScoreTv.setAlpha(0);
	}

	private void setListener() {
		rcvAdapter.setGetResultListener(new DisappearGameAdapter.OnGetResultListener() {
			@Override
			public void onSucceed(final View firstView, final View secondView) {
				MusicUtils.getInstance().play(XiaoxiaoleActivity.this, R.raw.success_sound);
				score += 10;
				scoreTv.setText(String.valueOf(score));
				setAddScoreTvLocation("+10", secondView);
				// Matched cells stay opaque for the first half second, then fade out linearly. For
				// example, fraction 0.75 gives alpha (1 - 0.75) * 2 = 0.5. The range check stops
				// any alpha outside 0 to 1 from reaching the views.
				final ValueAnimator animator = new ValueAnimator();
				animator.setDuration(1000);
				animator.setFloatValues(0, 1);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = animation.getAnimatedFraction();
						float alpha;
						if (fraction > 0.5) {
							alpha = (1 - fraction) * 2f;
						} else {
							alpha = 1f;
						}
						if (alpha >= 0 && alpha <= 1f) {
							firstView.setAlpha(alpha);
							secondView.setAlpha(alpha);
						}
						addScoreTv.setAlpha(1 - fraction);
						// Moves the label up 2px on each animation frame, so how far it drifts
						// depends on the frame rate. Its scale grows from 1 to 1.5 over the
						// animation.
						addScoreTv.setY(addScoreTv.getY() - 2f);
						addScoreTv.setScaleX(1f + 0.5f*fraction);
						addScoreTv.setScaleY(1f + 0.5f*fraction);
					}
				});
				animator.addListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animatorList.remove(animator);
					}
				});
				animatorList.add(animator);
				animator.start();
			}

			@Override
			public void onFailure(final View firstView, final View secondView) {
				MusicUtils.getInstance().play(XiaoxiaoleActivity.this, R.raw.failure_sound);
				// Score only changes in steps of +10 and -5, so it is always a multiple of 5.
				// Penalising only above zero therefore keeps it at 0 or higher: 5 goes to 0, and 0
				// stays 0.
				if (score > 0) {
					score -= 5;
				}
				scoreTv.setText(String.valueOf(score));
				// The adapter's item views carry their DisappearGameViewHolder as the view tag.
				// This cast relies on that.
				final ImageView errorIv1 = ((DisappearGameAdapter.DisappearGameViewHolder) firstView.getTag()).errorIv;
				final ImageView errorIv2 = ((DisappearGameAdapter.DisappearGameViewHolder) secondView.getTag()).errorIv;
				setAddScoreTvLocation("-5", secondView);
				final ValueAnimator animator = new ValueAnimator();
				animator.setDuration(1000);
				animator.setFloatValues(0, 1);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float fraction = animation.getAnimatedFraction();
						float alpha = 1 - fraction;
						errorIv1.setAlpha(alpha);
						errorIv2.setAlpha(alpha);
						addScoreTv.setAlpha(alpha);
						addScoreTv.setY(addScoreTv.getY() - 2f);
						addScoreTv.setScaleX(1f + 0.5f*fraction);
						addScoreTv.setScaleY(1f + 0.5f*fraction);
					}
				});
				animator.start();
			}

			@Override
			public void onFinish() {
				finishGame();
			}

			private void setAddScoreTvLocation(String text, View secondItemView) {
				int[] location = new int[2];
				secondItemView.getLocationInWindow(location);
				addScoreTv.setText(text);
				// Places the label at the second cell's window position, shifted right by half the
				// label's current width (integer division). Setting the scale to 0 hides it until
				// the first animation frame.
				addScoreTv.setX(location[0] + addScoreTv.getWidth() / 2);
				addScoreTv.setY(location[1]);
				addScoreTv.setAlpha(1f);
				addScoreTv.setScaleX(0f);
				addScoreTv.setScaleY(0f);
			}

		});
		restartTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_game_restart) {
			// Clicks are disabled here and enabled again as reStart's last step.
			restartTv.setClickable(false);
			reStart();
		}
	}

	private void generateQuestion() {
		// This is a number of pairs: column * 4 / 2. Each accepted word adds two cells, so the
		// grid gets column * 4 cells. For example, 5 columns gives 10 pairs and 20 cells.
		int number = column * 4 / 2;
		List<Word> allWords = DataHandle.getInstance().getWordList(bookid);
		List<DisappearItem> items = new ArrayList<>();
		switch (type) {
			case TYPE_PIN_YIN:
				generatePinYinItem(number, allWords, items);
				break;
			case TYPE_TONG_YIN:
				generateTongYinItem(number, allWords, items);
				break;
			case TYPE_PHRASE:
				generatePhraseItem(number, allWords, items);
				break;
		}
		// itemList is cleared and refilled in place, so the adapter keeps its reference to it.
		// Each pass moves one randomly chosen item from items, which shuffles the pairs. If type
		// matches no case, items stays empty and the grid is empty.
		itemList.clear();
		while (items.size() > 0) {
			int random = CharUtil.getRandomInt(items.size());
			itemList.add(items.remove(random));
		}
	}

	private void generatePinYinItem(int number, List<Word> allWords, List<DisappearItem> items) {
		// Every i-- makes a rejected word not count toward number. The loop ends once number pairs
		// are built or allWords runs out, whichever comes first.
		for (int i = 0; i < number; i++) {
			if (allWords.size() == 0) {
				break;
			}
			int random = CharUtil.getRandomInt(allWords.size());
			Word word = allWords.remove(random);
			String pinYin = word.getPinyin();
			String pinyinStr;
			// pinyin with several readings: take the first non-empty part
			if (pinYin.contains(",")) {
				String[] split = pinYin.split("#");
				if (!TextUtils.isEmpty(split[0])) {
					pinyinStr = split[0];
				} else if (!TextUtils.isEmpty(split[1])) {
					pinyinStr = split[1];
				} else {
					i--;
					continue;
				}
			} else {
				pinyinStr = pinYin;
			}

			// Rejects a word whose reading already appears in items. items holds both characters
			// and readings, so a match against either kind counts.
			boolean isExist = false;
			for (DisappearItem item : items) {
				if (item.getItemStr().equals(pinyinStr)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				// One cell is built from the character, the other from the reading, and each gets
				// its partner's text as its second argument.
				items.add(new DisappearItem(String.valueOf(word.getName().charAt(0)), pinyinStr));
				items.add(new DisappearItem(pinyinStr, String.valueOf(word.getName().charAt(0))));
			} else {
				i--;
			}
		}
	}

	private void generateTongYinItem(int number, List<Word> allWords, List<DisappearItem> items) {
		for (int i = 0; i < number; i++) {
			if (allWords.size() == 0) {
				break;
			}
			int random = CharUtil.getRandomInt(allWords.size());
			Word word = allWords.remove(random);
			if (word.getTongYinList() == null || word.getTongYinList().size() <= 0) {
				i--;
				continue;
			}
			// Uses the text after the first "|" of the word's first homophone entry.
			String tongYinStr = word.getTongYinList().get(0).split("\\|")[1];
			boolean isExist = false;
			for (DisappearItem item : items) {
				// Skips a word if its full name or its homophone text is already on a cell.
				if (item.getItemStr().equals(word.getName()) || item.getItemStr().equals(tongYinStr)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				items.add(new DisappearItem(String.valueOf(word.getName().charAt(0)), tongYinStr));
				items.add(new DisappearItem(tongYinStr, String.valueOf(word.getName().charAt(0))));
			} else {
				i--;
			}
		}
	}

	private void generatePhraseItem(int number, List<Word> allWords, List<DisappearItem> items) {
		for (int i = 0; i < number; i++) {
			if (allWords.size() == 0) {
				break;
			}
			int random = CharUtil.getRandomInt(allWords.size());
			// The word is read with get here and removed in every branch below, so it is never
			// drawn twice.
			Word word = allWords.get(random);
			if (word.getPhraseList() == null || word.getPhraseList().size() <= 0) {
				allWords.remove(word);
				i--;
				continue;
			}
			String phraseStr = word.getPhraseList().get(0).split("\\|")[0];
			// Removes the word itself from the first part of its first phrase. Only a remainder of
			// at most one character is kept; for example, a two-character phrase containing the
			// word leaves the single partner character.
			phraseStr = phraseStr.replace(word.getName(), "");
			if (phraseStr.length() > 1) {
				allWords.remove(word);
				i--;
				continue;
			}
			boolean isExist = false;
			for (DisappearItem item : items) {
				if (item.getItemStr().equals(word.getName()) || item.getItemStr().equals(phraseStr)) {
					isExist = true;
					break;
				}
			}
			if (!isExist) {
				allWords.remove(word);
				items.add(new DisappearItem(String.valueOf(word.getName().charAt(0)), phraseStr));
				items.add(new DisappearItem(phraseStr, String.valueOf(word.getName().charAt(0))));
			} else {
				allWords.remove(word);
				i--;
			}
		}
	}

	private void startGame() {
		time = maxTime;
		timer = new Timer();
		// The task runs on the Timer's own thread and posts each tick to the UI thread, where the
		// views are updated. Once canRun is false, each tick returns without changing anything.
		timerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!canRun) {
							return;
						}
						timeTv.setText(time + "s");
						if (time == 0) {
							finishGame();
						} else {
							time--;
						}
					}
				});
			}
		};
		// The first tick comes after one second, and later ticks follow every second.
		timer.schedule(timerTask, 1000, 1000);
	}

	private void finishGame() {
		// Stops the countdown. The timer keeps running, which lets reStart resume it by setting
		// canRun back to true.
		canRun = false;
		if (score > record) {
			record = score;
			SPUtil.setGameMaxScore(XiaoxiaoleActivity.this, GAME_NAME, record);
			recordTv.setText(getString(R.string.game_record) + score);
			showFinishGameDialog(true);
		} else {
			showFinishGameDialog(false);
		}
	}

	private void showFinishGameDialog(boolean breakScore) {
		// The dialog is built once and reused. Later finishes dismiss it, pass in the new score
		// and show it again. It cannot be cancelled, so only its buttons close it.
		if (finishGameDialog == null) {
			finishGameDialog = new DisappearFinishGameDialog(this, R.style.kdialog, score, breakScore, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.btn_game_again:
							reStart();
							break;
						case R.id.btn_game_leave:
						case R.id.dialog_close:
							finish();
							break;
					}
				}
			});
			finishGameDialog.setCancelable(false);
		} else {
			finishGameDialog.dismiss();
			finishGameDialog.setNewScore(score, breakScore);
		}
		// Skips showing the dialog while the activity is finishing.
		if (!isFinishing()) {
			finishGameDialog.show();
		}
	}

	private void reStart() {
		// cancel runs onAnimationEnd, which removes the animator from animatorList, so a copy is walked
		for (ValueAnimator animator : new ArrayList<>(animatorList)) {
			animator.cancel();
		}
		addScoreTv.setAlpha(0);
		animatorList.clear();
		// The new items are generated before notifyDataSetChanged so that the grid redraws the
		// fresh shuffle. The score and time are also reset before canRun resumes the existing
		// timer.
		generateQuestion();
		score = 0;
		scoreTv.setText(String.valueOf(score));
		rcvAdapter.reSet();
		rcvAdapter.notifyDataSetChanged();
		time = maxTime;
		timeTv.setText(time + "s");
		canRun = true;
		restartTv.setClickable(true);
	}

	@Override
	protected void onResume() {
		// Lets the countdown resume when the activity comes back to the foreground.
		canRun = true;
		super.onResume();
	}

	@Override
	protected void onPause() {
		canRun = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Stops the timer thread so that no ticks are posted after the activity is destroyed.
		// startGame always runs in onCreate, so both fields are set by this point.
		timerTask.cancel();
		timer.cancel();
		super.onDestroy();
	}

}
