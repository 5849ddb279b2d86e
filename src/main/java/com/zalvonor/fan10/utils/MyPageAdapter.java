package com.zalvonor.fan10.utils;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * Pages are the given fragments, in order. State-based, so a new adapter with new fragments
 * replaces the pages of the previous one.
 */
public class MyPageAdapter extends FragmentStatePagerAdapter {

    private List<? extends Fragment> fragments;

    public MyPageAdapter(FragmentManager fm, List<? extends Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
