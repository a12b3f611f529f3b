/*
 * Shows the signed-in user's result for one match type: their best score and their place among all
 * players of that type. onCreate reads the user and the type, builds the views, starts an
 * asynchronous score lookup and wires the click that opens the full ranking for the same type. The
 * lookup's callbacks write into scoreTv and rankingTv, so initView must set those fields before
 * queryData runs.
 */
package com.obnonia.primeschool.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.CountListener;
import cn.bmob.v3.listener.FindListener;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.model.KaixinUser;
import com.obnonia.primeschool.model.MatchScore;
import com.obnonia.primeschool.utils.ToastUtil;
import com.obnonia.primeschool.utils.UserUtil;

import java.util.List;

public class MatchDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent key for the match type; callers must supply it, because a missing value falls back to
     * -1 and closes the screen.
     */
    public static final String EXTRA_MATCH_TYPE = "extraMatchType";

    private KaixinUser user;
    private int type;
    private TextView scoreTv;
    private TextView rankingTv;
    private TextView rankTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);
        user = UserUtil.getKUser();
        // -1 marks an absent extra and is checked just below.
        type = getIntent().getIntExtra(EXTRA_MATCH_TYPE, -1);
        if (user == null || type == -1) {
            finish();
            // Returning here keeps initView from reading a null user and keeps queryData from
            // querying with type -1.
            return;
        }
        initView();
        queryData();
        setListener();
    }

    private void initView() {
        TextView titleTv = findViewById(R.id.tv_title);
        titleTv.setTypeface(KsenseApp.katongTypeface);
        ImageView avatarIv = findViewById(R.id.iv_avatar);
        TextView nickNameTv = findViewById(R.id.tv_nickname);
        nickNameTv.setTypeface(KsenseApp.katongTypeface);
        TextView scoreLabelTv = findViewById(R.id.tv_score_label);
        scoreLabelTv.setTypeface(KsenseApp.katongTypeface);
        scoreTv = findViewById(R.id.tv_score);
        scoreTv.setTypeface(KsenseApp.katongTypeface);
        TextView rankingLabelTv = findViewById(R.id.tv_ranking_label);
        rankingLabelTv.setTypeface(KsenseApp.katongTypeface);
        rankingTv = findViewById(R.id.tv_ranking);
        rankingTv.setTypeface(KsenseApp.katongTypeface);
        rankTv = findViewById(R.id.tv_rank_score);
        rankTv.setTypeface(KsenseApp.katongTypeface);
        // Only the nickname is filled here; avatarIv is looked up but given no image.
        nickNameTv.setText(user.getDisplayName());
    }

    private void queryData() {
        BmobQuery<MatchScore> bmobQuery = new BmobQuery<>();
        // Narrows records to the current user and this match type; only the first record in the
        // result is used below.
        bmobQuery.addWhereEqualTo("userId", user.getObjectId());
        bmobQuery.addWhereEqualTo("type", type);
        bmobQuery.findObjects(new FindListener<MatchScore>() {
            @Override
            public void done(List<MatchScore> list, BmobException e) {
                if (e == null) {
                    // With no record the user has neither a score nor a place, so both show 0.
                    if (list.size() == 0) { // 没有比赛记录
                        scoreTv.setText(String.valueOf(0));
                        rankingTv.setText(String.valueOf(0));
                    } else {
                        MatchScore matchScore = list.get(0);
                        // The displayed score is the record's maxScore.
                        scoreTv.setText(String.valueOf(matchScore.getMaxScore()));
                        BmobQuery<MatchScore> bmobQuery = new BmobQuery<>();
                        // Place is derived from totalScore: the count of same-type records with a
                        // strictly greater totalScore, plus one. For example, if 3 records score
                        // higher the user shows 4, and records with an equal total share a place.
                        bmobQuery.addWhereGreaterThan("totalScore", matchScore.getTotalScore());
                        bmobQuery.addWhereEqualTo("type", type);
                        bmobQuery.count(MatchScore.class, new CountListener() {
                            @Override
                            public void done(Integer higherCount, BmobException e) {
                                if (e == null) {
                                    // If the count fails, the ranking text keeps whatever it held.
                                    rankingTv.setText(String.valueOf(higherCount + 1));
                                }
                            }
                        });
                    }

                } else {
                    // Only a failure of the first query is shown to the user.
                    ToastUtil.show(MatchDetailActivity.this, "获取比赛成绩失败");
                }
            }
        });
    }

    private void setListener() {
        rankTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_rank_score) {
            // Passes the same type on, so the ranking lists the same match.
            startActivity(new Intent(this, MatchRankActivity.class).putExtra(MatchRankActivity.EXTRA_MATCH_TYPE, type));
        }
    }
}
