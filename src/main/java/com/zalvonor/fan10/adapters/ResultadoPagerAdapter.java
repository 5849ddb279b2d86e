package com.zalvonor.fan10.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalvonor.fan10.fragment.ResultadoFanielaFragment;

import java.util.List;

/**
 * One page per ResultadoFanielaFragment of the list it is given. The caller keeps adding to that same list and
 * then calls notifyDataSetChanged, so the count is always read from the list.
 */
public class ResultadoPagerAdapter extends FragmentStatePagerAdapter {

    private List<ResultadoFanielaFragment> fragments;

    public ResultadoPagerAdapter(FragmentManager fm, List<ResultadoFanielaFragment> fragments) {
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
