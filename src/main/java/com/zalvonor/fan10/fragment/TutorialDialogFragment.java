/*
 * Shows a dialog that holds a swipeable pager of tutorial pages. onCreateView inflates the layout,
 * finds the pager and gives it an adapter built on the child fragment manager, so the page
 * fragments belong to this dialog rather than to the host activity. The adapter creates each page
 * through ScreenSlidePageFragment.newInstance with its position, and it reads the page count from
 * the static count field.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.utils.CarouselPagerAdapter;

public class TutorialDialogFragment extends DialogFragment {

    /**
     * The factory attaches an empty arguments bundle before returning the new dialog.
     */
    public static TutorialDialogFragment newInstance() {
        TutorialDialogFragment TutorialDialogFragment = new TutorialDialogFragment();
        Log.e("CarouselPagerAdapter", "TutorialDialogFragment::newInstance");
        Bundle args = new Bundle();
        TutorialDialogFragment.setArguments(args);
        return TutorialDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private PagerAdapter mPagerAdapter;
    private ViewPager mPager;
    public static final int LOOPS = 1000;
    public CarouselPagerAdapter adapter;
    public static ViewPager pager;
    /**
     * Because this field is static, changing it alters the page count of every instance; the
     * adapter reads it on each getCount call.
     */
    public static int count = 5;
    public static int FIRST_PAGE = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tuturial_fandivinar, container, false);
        Log.e("CarouselPagerAdapter", "TutorialDialogFragment::onCreateView 1" + rootView);
        Log.e("CarouselPagerAdapter", "TutorialDialogFragment::onCreateView 2");
        mPager = (ViewPager) rootView.findViewById(R.id.myviewpager);

        mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        return rootView;
    }

    /**
     * A state pager adapter saves the state of pages that are off screen but drops their
     * fragments, so getItem must build a fresh page whenever it is asked.
     */
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions run from 0 to count minus 1.
            return ScreenSlidePageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return count;
        }
    }

}
