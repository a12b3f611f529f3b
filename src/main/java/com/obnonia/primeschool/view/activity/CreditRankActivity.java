/*
 * Shows credit rankings as two swipeable pages, with a tab label for each: the label with the
 * month id at page 0 and the other at page 1. Tabs and pager stay in step both ways, because
 * tapping a tab scrolls the pager and a page change updates which tab is selected.
 */
package com.obnonia.primeschool.view.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.obnonia.primeschool.KsenseApp;
import com.obnonia.primeschool.R;
import com.obnonia.primeschool.view.adapter.CreditRankPagerAdapter;

public class CreditRankActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TextView monthRankTv;
    private TextView rankTv;
    private ViewPager rankVp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_rank);
        initView();
        setListener();
    }

    private void initView() {
        monthRankTv = findViewById(R.id.tv_credit_rank_tap_month);
        monthRankTv.setTypeface(KsenseApp.katongTypeface);
        // Page 0 is the pager's starting page, so its tab starts out selected.
        monthRankTv.setSelected(true);
        rankTv = findViewById(R.id.tv_credit_rank_tap);
        rankTv.setTypeface(KsenseApp.katongTypeface);
        rankVp = findViewById(R.id.vp_credit_rank);
        rankVp.setAdapter(new CreditRankPagerAdapter(getSupportFragmentManager()));
    }

    private void setListener() {
        monthRankTv.setOnClickListener(this);
        rankTv.setOnClickListener(this);
        rankVp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Both tabs are set on each change so that only one is marked: page 0 selects the
                // month tab and clears the other, and page 1 does the reverse. Any higher position
                // leaves both as they were.
                if (position <= 1) {
                    monthRankTv.setSelected(position == 0);
                    rankTv.setSelected(position == 1);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_credit_rank_tap:
                // Smooth scroll; the onPageSelected callback that follows updates the tab
                // selection, so the click does not set it directly.
                rankVp.setCurrentItem(1, true);
                break;
            case R.id.tv_credit_rank_tap_month:
                rankVp.setCurrentItem(0, true);
                break;
        }
    }
}
