/*
 * Builds a cup screen with a header, a placeholder message and four radio tabs, and swaps child
 * TabCupFragmentV2 pages into a tab container. The caller sets cup and competition first, because
 * onCreateView copies them into newly built child pages. Each child gets this fragment as its
 * reference, so it can show or hide the shared placeholder through showPlaceHolder and
 * hiddenPlaceHolder. The image loader is static and shared by every instance.
 */
package com.f10.v2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.fragment.IReference;
import com.zalvonor.fan10.utils.Constants;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.vov.vitamio.R;

public class CupBaseFragmentV2 extends Fan10StartBaseFragment implements RadioGroup.OnCheckedChangeListener, IReference {
    /**
     * Inflated once and kept, so later onCreateView calls reuse the same hierarchy and its cached
     * child views instead of inflating again.
     */
    private View view;
    protected TextView CupNameTV, CupPlaceTV;
    protected View CupInfoContainerV;
    protected TabCupFragmentV2 currentFragment;
    TabCupFragmentV2 frGames, frNews, frGroups;
    private ProgressDialog dialog;
    public static final String IS_SEACH_TEAM = "searchTeam";
    public static final String TEAM_NAME = "teamName";
    protected ImageView ivBacgroundBanner;
    public Constants.Cups cup;
    private TextView placeHolderFragmentTV;
    private Competition competition;
    protected View contentOptionAB;



    /**
     * Static, so it is fetched from ResourcesFan10 on the first onCreateView of any instance and
     * reused by all later ones.
     */
    protected static ImageLoader imageLoader;

    /**
     * Empty URIs and failed loads both fall back to the launcher icon; images are subsampled by
     * powers of two and cached in memory.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogEvent.getInstance(getActivity()).sendEvent("My Teams");

        if (view == null) {
            view = inflater.inflate(com.zalvonor.fan10.R.layout.fragment_cup_base_v2, null);
            contentOptionAB =  view.findViewById(com.zalvonor.fan10.R.id.ll_content_option_action_bar);
            ivBacgroundBanner = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.iv_banner);
            CupInfoContainerV = view.findViewById(com.zalvonor.fan10.R.id.ll_content_name_cup);
            CupNameTV = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_title_cup);
            CupPlaceTV = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_place_cup);
            placeHolderFragmentTV = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_place_holder_fragments);

        }
        ResourcesFan10.getInstance(getActivity()).Cup = false;
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(getActivity()).getImageLoader();
        }
        // These run on every onCreateView, so a recreated view gets fresh tab pages built from the
        // current cup and competition, and the listener is attached again.
        configTabSFragment();
        initFragments();

        configActionBar();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // The action bar belongs to the activity, so its title, buttons and transparent background
        // are set again each time this screen returns.
        cancelLoading();
        configActionBar();
        goneMsg();
    }

    private void configActionBar() {

        setTitleHeader(" ");
        setMenuButton(com.zalvonor.fan10.R.drawable.ab_menu, null);
        setOption2(com.zalvonor.fan10.R.drawable.ab_forward, null);
        ((MainActivity) getActivity()).actionBar.setBackgroundResource(android.R.color.transparent);

    }

    /**
     * Replaces any earlier page instances. Each page receives the current cup and competition
     * values, so a later setCup or setCompetition call on this fragment does not reach pages that
     * already exist.
     */
    private void initFragments() {
        frGames = new TabCupFragmentV2();
        frGames.setFragmentType(1);
        frGames.setCup(cup);
        frGames.reference = this;
        frGames.setCompetition(competition);
        frGroups = new TabCupFragmentV2();
        frGroups.setFragmentType(5);
        frGroups.setCup(cup);
        frGroups.reference = this;
        frGroups.setCompetition(competition);
    }

    private void configTabSFragment() {
        RadioGroup rg_custom_tap = (RadioGroup) view.findViewById(com.zalvonor.fan10.R.id.rg_custom_tap);
        rg_custom_tap.setOnCheckedChangeListener(this);
        ((RadioButton) view.findViewById(com.zalvonor.fan10.R.id.rb_tap_1)).setText(getString(com.zalvonor.fan10.R.string.tab_comments));
        ((RadioButton) view.findViewById(com.zalvonor.fan10.R.id.rb_tap_2)).setText(getString(com.zalvonor.fan10.R.string.tab_ticker));
        ((RadioButton) view.findViewById(com.zalvonor.fan10.R.id.rb_tap_3)).setText(getString(com.zalvonor.fan10.R.string.tab_line_up));
        ((RadioButton) view.findViewById(com.zalvonor.fan10.R.id.rb_tap_4)).setText(getString(com.zalvonor.fan10.R.string.tab_stats));
    }

    /**
     * Skipped when isAlive is false. Replace removes whatever page is in tabsFragment, and
     * currentFragment records the new one.
     */
    protected void changeFragment(TabCupFragmentV2 fragment) {
        if (isAlive()) {
            currentFragment = fragment;
            getChildFragmentManager().beginTransaction().replace(com.zalvonor.fan10.R.id.tabsFragment, fragment).commit();
        }
    }

    public Constants.Cups getCup() {
        return cup;
    }

    public void setCup(Constants.Cups cup) {
        this.cup = cup;
    }

    /**
     * The loading text appears before any switch, so it stays until hiddenPlaceHolder is called.
     * For rb_tap_3 while frNews is null, or for any other id, only the placeholder changes and the
     * previous page stays.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        showPlaceHolder(com.zalvonor.fan10.R.string.loading, com.zalvonor.fan10.R.color.orange_action_bar);
        switch (checkedId) {

            case com.zalvonor.fan10.R.id.rb_tap_1:
                changeFragment(frGames);
                break;
            case com.zalvonor.fan10.R.id.rb_tap_2:
                changeFragment(frGroups);
                break;
            case com.zalvonor.fan10.R.id.rb_tap_3:
                if (frNews != null)
                    changeFragment(frNews);
                break;
        }
    }

    /**
     * Opens SearchTeamActivityV2 without extras.
     */
    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(),SearchTeamActivityV2.class);
            startActivity(intent);
        }
    };

    @Override
    public void showPlaceHolder(int msg, int color) {
        // Null until the first onCreateView inflates the layout, so calls that arrive earlier do
        // nothing.
        if (placeHolderFragmentTV == null)
            return;
        placeHolderFragmentTV.setVisibility(View.VISIBLE);
        placeHolderFragmentTV.setText(msg);
        // msg and color are resource ids, so getColor resolves the color through the activity's
        // resources.
        placeHolderFragmentTV.setTextColor(getActivity().getResources().getColor(color));
    }

    @Override
    public void hiddenPlaceHolder() {
        // Same guard as showPlaceHolder. GONE also frees the layout space the message used.
        if (placeHolderFragmentTV == null)
            return;
        placeHolderFragmentTV.setVisibility(View.GONE);
    }

    public Competition getCompetition() {
        return competition;
    }

    /**
     * Read only when initFragments builds the pages, so set this before the view is created.
     */
    public void setCompetition(Competition competition) {
        this.competition = competition;
    }

}
