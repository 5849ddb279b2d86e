package com.zalvonor.fan10.adapters;

import android.support.v4.app.FragmentManager;

import com.zalvonor.fan10.fragment.ResultadoFanielaFragment;
import com.zalvonor.fan10.utils.MyPageAdapter;

import java.util.List;

/**
 * One page per ResultadoFanielaFragment of the list it is given. The caller keeps adding to that same list and
 * then calls notifyDataSetChanged, so the count is always read from the list.
 */
public class ResultadoPagerAdapter extends MyPageAdapter {

    public ResultadoPagerAdapter(FragmentManager fm, List<ResultadoFanielaFragment> fragments) {
        super(fm, fragments);
    }
}
