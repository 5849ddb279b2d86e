/*
 * Builds one tutorial page: newInstance stores the position in the fragment arguments, and
 * onCreateView reads it back to pick the matching image from PAGES.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvonor.fan10.R;

/**
 * One page of the game tutorial: the bundled tutorial image of its position.
 */
public class ScreenSlidePageFragment extends Fragment {

    private static final String ARG_POSITION = "position";

    /**
     * Positions 0 to TutorialDialogFragment.count - 1.
     */
    private static final int[] PAGES = { R.drawable.image0, R.drawable.image1, R.drawable.image2,
            R.drawable.image3, R.drawable.image4 };

    public static Fragment newInstance(int position) {
        ScreenSlidePageFragment fragment = new ScreenSlidePageFragment();
        Bundle args = new Bundle();
        // Arguments are kept by the framework when the fragment is recreated, unlike a constructor
        // field.
        args.putInt(ARG_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_screen_slide_page, container, false);
        int position = getArguments().getInt(ARG_POSITION);
        ((ImageView) view.findViewById(R.id.iv_slide_page)).setImageResource(PAGES[position]);
        return view;
    }
}
