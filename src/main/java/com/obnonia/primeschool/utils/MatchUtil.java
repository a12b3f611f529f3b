/*
 * Helpers for the writing and reading answer contests: a rule dialog that opens the writing screen
 * in practice or match mode, tests of whether the current time lies in a contest window, a
 * per-user daily count kept through SPUtil, and submission of a score to a Bmob MatchScore row.
 * The window tests parse the fixed time strings below with one pattern. The dialog reads login
 * state from UserUtil. Score submission runs a query and then an update or a save, each reporting
 * through asynchronous callbacks. A static MatchType is kept through getType and setType, apart
 * from the type arguments the other methods take.
 */
package com.obnonia.primeschool.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.MatchScore;
import com.obnonia.primeschool.view.activity.TxMatchActivity;

import java.text.SimpleDateFormat;
import java.util.List;

public class MatchUtil {

    /**
     * 书写答题比赛开始时间
     */
    private static final String writeStartTimeStr = "2017-p01-09 00:00:00";
    /**
     * 书写答题比赛结束时间
     */
    private static final String writeEndTimeStr = "2017-p01-20 22:00:00";
    /**
     * 阅读答题比赛结束时间
     */
    private static final String readEndTimeStr = "2017-p01-20 22:00:00";
    /**
     * 阅读题目公开时间
     */
    private static final String readPublicTimeStr = "2017-p01-07 12:00:00";
    /**
     * 阅读答题比赛开始时间
     */
    private static final String readStartTimeStr = "2017-p01-09 00:00:00";
    /**
     * 书写答题比赛题目公开时间
     */
    private static final String writePublicTimeStr = "2017-p01-07 12:00:00";
    /**
     * Intent extra keys set by the rule dialog's buttons: the book id goes under
     * EXTRA_MATCH_BOOK_ID, and MODE_PRACTICE (1) or MODE_MATCH (2) goes under EXTRA_MATCH_MODE.
     */
    public static final String EXTRA_MATCH_BOOK_ID = "extraMatchBookId";
    public static final String EXTRA_MATCH_MODE = "extraMatchSchema";
    /**
     * Process-wide value read and written only through getType and setType; no other method here
     * reads it.
     */
    private static MatchType type;
    public static final int MODE_PRACTICE = 1;
    public static final int MODE_MATCH = 2;

    /**
     * 显示答题比赛规则
     */
    public static void showMatchRuleDialog(final Context context, final MatchType type, boolean isNew, final int bookId) {
        // WRITE and READ each pick their own rule layout, and the three view ids looked up below
        // must exist in the chosen layout.
        final Dialog dialog = new Dialog(context, R.style.kdialog);
        int layout = 0;
        switch (type) {
            case WRITE:
                layout = R.layout.dialog_tx_match_rule;
                break;
            case READ:
                layout = R.layout.dialog_read_match_rule;
                break;
        }
        dialog.setContentView(layout);

        // One listener serves all three views and tells them apart by view id; the screen to open
        // is chosen from the type captured from the method's arguments.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                switch (type) {
                    case WRITE:
                        intent.setClass(context, TxMatchActivity.class);
                        break;
                    case READ:
                        break;
                }
                // The close button shares this listener. Its id matches neither case, so it only
                // reaches the dismiss below. READ has no screen, so its intent has no target and
                // is not started.
                switch (v.getId()) {
                    case R.id.btn_practice:
                        intent.putExtra(EXTRA_MATCH_BOOK_ID, bookId);
                        //练习模式
                        intent.putExtra(EXTRA_MATCH_MODE, MODE_PRACTICE);
                        if (intent.getComponent() != null) context.startActivity(intent);
                        break;
                    // The match button needs a signed-in user; otherwise UserUtil.login is called
                    // and no screen is started, though the dialog is still dismissed below.
                    case R.id.btn_match_or_game:
                        //如果是没有登录
                        if (!UserUtil.isLogin()) {
                            UserUtil.login(context);
                        } else {
                            intent.putExtra(EXTRA_MATCH_BOOK_ID, bookId);
                            //比赛模式
                            intent.putExtra(EXTRA_MATCH_MODE, MODE_MATCH);
                            if (intent.getComponent() != null) context.startActivity(intent);
                        }
                        break;
                }
                dialog.dismiss();
            }
        };
        Button button = dialog.findViewById(R.id.btn_practice);
        button.getPaint().setTypeface(KsenseApp.katongTypeface);
        button.setOnClickListener(onClickListener);
        button = dialog.findViewById(R.id.btn_match_or_game);
        button.getPaint().setTypeface(KsenseApp.katongTypeface);
        button.setOnClickListener(onClickListener);
        dialog.findViewById(R.id.dialog_close).setOnClickListener(onClickListener);

        dialog.show();
    }

    /**
     * True when the current time lies between the type's question-public time and its end time,
     * both ends inclusive; the times are parsed by SimpleDateFormat in the default time zone, and
     * any exception leaves the result false.
     */
    public static boolean inPublicTime(MatchType type) {
        boolean result = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String endTimeStr = null;
            String startTimeStr = null;
            switch (type) {
                case WRITE:
                    endTimeStr = writeEndTimeStr;
                    startTimeStr = writePublicTimeStr;
                    break;
                case READ:
                    endTimeStr = readEndTimeStr;
                    startTimeStr = readPublicTimeStr;
                    break;
            }
            long startTime = dateFormat.parse(startTimeStr).getTime();
            long endTime = dateFormat.parse(endTimeStr).getTime();
            long nowTime = System.currentTimeMillis();
            if (nowTime >= startTime && nowTime <= endTime) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * The same inclusive test as inPublicTime, but the window starts at the type's match start
     * time.
     */
    private static boolean inMatchTime(MatchType type) {
        boolean result = false;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            String endTimeStr = null;
            String startTimeStr = null;
            switch (type) {
                case WRITE:
                    endTimeStr = writeEndTimeStr;
                    startTimeStr = writeStartTimeStr;
                    break;
                case READ:
                    endTimeStr = readEndTimeStr;
                    startTimeStr = readStartTimeStr;
                    break;
            }
            long startTime = dateFormat.parse(startTimeStr).getTime();
            long endTime = dateFormat.parse(endTimeStr).getTime();
            long nowTime = System.currentTimeMillis();
            if (nowTime >= startTime && nowTime <= endTime) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns the user's count stored in SPUtil under today's yyyy-MM-dd key. When that read gives
     * -1, yesterday's value is read instead and raised to at least 5; only a raised value is
     * stored for today.
     */
    public static int getToDayCount(Context context, String userId, MatchType type) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long nowTime = System.currentTimeMillis();

        int toDayCount = SPUtil.getToDayMatchCount(context, userId, type, simpleDateFormat.format(nowTime));
        if (toDayCount == -1) {
            // Yesterday is now minus 86,400,000 ms, which fits in an int. For example, yesterday 3
            // returns 5 and saves 5, while yesterday 8 returns 8 and saves nothing.
            toDayCount = SPUtil.getToDayMatchCount(context, userId, type, simpleDateFormat.format(nowTime - 24 * 60 * 60 * 1000));
            if (toDayCount < 5) {
                toDayCount = 5;
                setToDayCount(context, userId, type, 5);
            }
        }
        return toDayCount;
    }

    /**
     * Writes under the same date key that getToDayCount reads first, so later calls on the same
     * day return this value.
     */
    public static void setToDayCount(Context context, String userId, MatchType type, int count) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        long nowTime = System.currentTimeMillis();
        SPUtil.setToDayMatchCount(context, userId, type, simpleDateFormat.format(nowTime), count);
    }

    /**
     * Looks up the signed-in user's row for the type, stored as code 1 for WRITE and 2 for READ.
     * The asynchronous callback then updates that row or saves a new one. Nothing is returned and
     * failures are only logged, so callers cannot tell whether the score was stored.
     */
    public static void submitMatchScore(Context context, final MatchType type, final int score) {
        final String userId = UserUtil.getUserId();
        BmobQuery<MatchScore> query = new BmobQuery<>();
        query.addWhereEqualTo("userId", userId);
        switch (type) {
            case WRITE:
                query.addWhereEqualTo("type", 1);
                break;
            case READ:
                query.addWhereEqualTo("type", 2);
                break;
        }
        query.findObjects(new FindListener<MatchScore>() {
            @Override
            public void done(List<MatchScore> list, BmobException e) {
                if (e == null) {
                    // A fresh object is filled instead of the fetched one; giving it the stored
                    // objectId below makes update() write over the existing row.
                    final MatchScore matchScore = new MatchScore();
                    matchScore.setUserId(userId);
                    switch (type) {
                        case WRITE:
                            matchScore.setType(1);
                            break;
                        case READ:
                            matchScore.setType(2);
                            break;
                    }
                    if (list.size() > 0) {
                        // If the query returns several rows, only the first is used.
                        MatchScore storedScore = list.get(0);
                        // A score below 100 keeps the larger of the new and stored best. A score
                        // of 100 or more, when the stored best is already 100 or more, raises the
                        // best by one, e.g. stored 102 and score 100 give 103.
                        if (score < 100) {
                            matchScore.setMaxScore(score > storedScore.getMaxScore() ? score : storedScore.getMaxScore());
                        } else if (storedScore.getMaxScore() >= 100) {
                            matchScore.setMaxScore(storedScore.getMaxScore() + 1);
                        }
                        matchScore.setObjectId(storedScore.getObjectId());
                        // Running totals, for example: stored total 170 over 2 games plus a score
                        // of 90 gives total 260, count 3 and average 260/3 ≈ 86.67 as a float.
                        matchScore.setTotalScore(storedScore.getTotalScore() + score);
                        matchScore.setCount(storedScore.getCount() + 1);
                        matchScore.setAveScore(matchScore.getTotalScore() * 1.0f / matchScore.getCount());

                        matchScore.update(new UpdateListener() {
                            @Override
                            public void done(BmobException e) {
                                if (e != null) {
                                    Log.i("cwz", "提交比赛成绩失败！——" + e.getMessage());
                                }
                            }
                        });
                    } else {
                        // First result for this user and type: best, total and average all equal
                        // the score, and count starts at 1.
                        matchScore.setMaxScore(score);
                        matchScore.setTotalScore(score);
                        matchScore.setCount(1);
                        matchScore.setAveScore(score * 1.0f);

                        matchScore.save(new SaveListener<String>() {
                            @Override
                            public void done(String s, BmobException e) {
                                if (e != null) {
                                    Log.i("cwz", "提交比赛成绩失败！——" + e.getMessage());
                                }

                            }
                        });
                    }
                } else {
                    Log.i("cwz", "查询比赛成绩失败！——" + e.getMessage());
                }
            }
        });
    }

    /**
     * 比赛类型：书写(WRITE)、阅读(READ)
     */
    public enum MatchType {
        WRITE,
        READ
    }

    public static MatchType getType() {
        return type;
    }

    public static void setType(MatchType type) {
        MatchUtil.type = type;
    }

    /**
     * 根据时间求出结果跨度，返回年级
     */
    public static int getGrade(String startDate, String endDate) {
        // Counts school years between two dates whose first two '-'-separated fields are year and
        // month; a null start date gives 1.
        if (null == startDate) {
            return 1;
        } else {
            int startMonth = Integer.valueOf(startDate.split("-")[0]) * 12 + Integer.valueOf(startDate.split("-")[1]);
            int endMonth = Integer.valueOf(endDate.split("-")[0]) * 12 + Integer.valueOf(endDate.split("-")[1]);
            // Month difference over 12, rounded up: month 9 of one year to month 3 two years later
            // is 18 months, 18/12 = 1.5, so grade 2; equal months give 0.
            double grade = (endMonth - startMonth) * 1.0 / 12;
            return (int) Math.ceil(grade);
        }
    }
}
