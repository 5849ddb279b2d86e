/*
 * Builds a cup screen on the base cup fragment. It selects the cup, lets the base class build the
 * view, fills the banner with the competition's name and area, relabels the tabs as schedule and
 * groups, and opens the games fragment. The action bar is set up again on each resume. Taps on the
 * option views are forwarded to the child fragment shown at the time.
 */
package com.f10.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.utils.Constants;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;

public class GoldCupFragmentV2  extends CupBaseFragmentV2 implements View.OnClickListener {
    private View view;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Assigned before super.onCreateView, so it is already set while the base class builds the
        // view.
        cup = Constants.Cups.AMERICA_CUP;
        view = super.onCreateView(inflater, container, savedInstanceState);
        configGoldCup();
        // Sets the Cup flag on the shared ResourcesFan10 instance.
        ResourcesFan10.getInstance(getActivity()).Cup=true;
        configTabSFragmentCupAmerican();
        ((RadioButton) view.findViewById(R.id.rb_tap_1)).setChecked(true);
        // Starts on the first tab, checked just above, with the games fragment.
        changeFragment(frGames);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume: no title, a menu button, a transparent second option, an option
        // button wired to this fragment's onClick, and a transparent action bar background.
        configActionBar();


    }

    private void configGoldCup() {
        ivBacgroundBanner.setImageResource(R.drawable.bg_banner_gold_cup);
        CupNameTV.setText(getCompetition().getName());
        CupPlaceTV.setText(getCompetition().getAreaName());
        view.findViewById(R.id.tv_option_1).setOnClickListener(this);
        view.findViewById(R.id.tv_option_2).setOnClickListener(this);
        view.findViewById(R.id.tv_option_3).setVisibility(View.GONE);


    }
  private void configActionBar(){
      setTitleHeader("");
      setMenuButton(R.drawable.ab_menu, null);
      setOption2(android.R.color.transparent, null);
      setOption(R.drawable.ab_option, this);
      ((MainActivity) getActivity()).actionBar.setBackgroundResource(android.R.color.transparent);
  }
    /**
     * Only the first two tabs are used; the other three are hidden.
     */
    private void configTabSFragmentCupAmerican() {
        ((RadioButton) view.findViewById(R.id.rb_tap_1)).setText(getString(R.string.cup_schedule));
        ((RadioButton) view.findViewById(R.id.rb_tap_2)).setText(getString(R.string.cup_groups));
        ((RadioButton) view.findViewById(R.id.rb_tap_3)).setVisibility(View.GONE);
        ((RadioButton) view.findViewById(R.id.rb_tap_4)).setVisibility(View.GONE);
        ((RadioButton) view.findViewById(R.id.rb_tap_5)).setVisibility(View.GONE);
    }


    @Override
    public void onDestroyView() {
        Log.e("ChatFragment", "onDestroy");

        // Removes every child of the old parent, detaching this view before the base class runs
        // its own teardown.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_option_1:
                // Options 1 and 2 are handed, with the options panel, to the child fragment shown
                // at the time.
                if (currentFragment != null)
                    currentFragment.onclickOption(R.id.tv_option_1, contentOptionAB);
                break;
            case R.id.tv_option_2:
                currentFragment.onclickOption(R.id.tv_option_2, contentOptionAB);
                break;
            case R.id.container_option_actionbar:
                // Flips the options panel between shown and hidden.
                if (contentOptionAB.isShown())
                    contentOptionAB.setVisibility(View.GONE);
                else
                    contentOptionAB.setVisibility(View.VISIBLE);
                break;
            default:
                break;

        }
    }

}
