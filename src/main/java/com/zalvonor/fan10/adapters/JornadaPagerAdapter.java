package com.zalvonor.fan10.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zalvonor.fan10.fragment.JornadaFragment;

import java.util.List;

/**
 * One page per JornadaFragment of the list it is given. The caller keeps adding to that same list and
 * then calls notifyDataSetChanged, so the count is always read from the list.
 */
public class JornadaPagerAdapter extends FragmentStatePagerAdapter {

    private List<JornadaFragment> fragments;

    public JornadaPagerAdapter(FragmentManager fm, List<JornadaFragment> fragments) {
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
