/*
 * Supplies the two tabs of the credit ranking screen, monthly first and overall second. The
 * constructor creates both CreditRankFragment instances up front, each with a RANK_TYPE argument
 * telling it which ranking to show. getItem hands back the same instance for a given position
 * every time.
 */
package com.obnonia.primeschool.view.adapter;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.obnonia.primeschool.view.fragment.CreditRankFragment;

/**
 * 积分排行viewpager适配器
 */
public class CreditRankPagerAdapter extends FragmentPagerAdapter {
    private final String[] tabTitles = {"月排行", "总排行"};
    private final CreditRankFragment monthRankFragment;
    private final CreditRankFragment rankFragment;

    public CreditRankPagerAdapter(final FragmentManager fm) {
        super(fm);
        monthRankFragment = new CreditRankFragment();
        Bundle monthRankBundle = new Bundle();
        monthRankBundle.putInt(CreditRankFragment.RANK_TYPE, CreditRankFragment.TYPE_MONTH);
        monthRankFragment.setArguments(monthRankBundle);
        rankFragment = new CreditRankFragment();
        Bundle rankBundle = new Bundle();
        rankBundle.putInt(CreditRankFragment.RANK_TYPE, CreditRankFragment.TYPE_MAIN);
        rankFragment.setArguments(rankBundle);
    }

    @Override
    public Fragment getItem(final int position) {
        // Only positions 0 and 1 map to a fragment; any other position returns null, which matches
        // the count of 2.
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = monthRankFragment;
                break;
            case 1:
                fragment = rankFragment;
                break;
            default:
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(final int position) {
        // Titles follow the same index order as getItem.
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return 2;
    }
}
