/*
 * Static contact screen. Its layout is inflated once and reused. Each resume registers the
 * fragment as MainActivity's current content, clears the loading indicator and message overlay,
 * and sets an orange action bar with the contact title. It also reports a "Contacto" view to
 * analytics.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;

/**
 * This class corresponds to the contact section of the application
 */
public class ContactFragment extends Fan10StartBaseFragment implements View.OnClickListener {

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is cached in a field, so later view creations return the same instance;
        // inflating with a null parent skips container layout params.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_contact, null);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).content = this;
        }

        cancelLoading();

        configActionBar();

        goneMsg();

        try {
            AnalyticsManager.sendQueriesByContent(getActivity(), "Contacto", "", "", "");
        } catch (Exception e) {
            Log.e("NewsFragments", e.getMessage());
        }
    }

    private void configActionBar() {
        setTitleHeader(R.string.contact_section);
        setMenuButton(R.drawable.ab_menu, null);
        setOption(android.R.color.transparent, null);
        setOption2(android.R.color.transparent, null);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).actionBar.setBackgroundResource(R.color.orange_action_bar);
        }
    }

    @Override
    public void onClick(View v) {
    }
}
