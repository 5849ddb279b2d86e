package com.zalvonor.fan10.adapters;

import android.support.v4.app.FragmentManager;

import com.zalvonor.fan10.fragment.JornadaFragment;
import com.zalvonor.fan10.utils.MyPageAdapter;

import java.util.List;

/**
 * One page per JornadaFragment of the list it is given. The caller keeps adding to that same list and
 * then calls notifyDataSetChanged, so the count is always read from the list.
 */
public class JornadaPagerAdapter extends MyPageAdapter {

    public JornadaPagerAdapter(FragmentManager fm, List<JornadaFragment> fragments) {
        super(fm, fragments);
    }
}
