/*
 * Base fragment for match-status views whose subclasses assign the time label, result label and
 * loading spinner. showMatchTime switches between a loading state and a shown state, and the
 * showResult flag it sets decides whether refreshResult writes anything. Both refresh methods can
 * be called from any thread because they post their work to the UI thread. They drop the update
 * quietly when the fragment is not added, the activity is finishing, or the target view or value
 * is null.
 */
package com.zalvonor.fan10.fragment;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MatchStatusBaseFragment extends Fragment {

    /**
     * Left null here; the refresh methods skip their work until a subclass sets these fields.
     */
    protected TextView tvMatchTime;
    protected TextView tvResult;
    protected ProgressBar pvLoading;

    /**
     * Starts false, so results are ignored until showMatchTime(true) has run.
     */
    private boolean showResult = false;

    /**
     * Checks attachment before posting, because getActivity() is needed to reach runOnUiThread.
     */
    public void refreshChronometer(final String time) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing())
            if (tvMatchTime != null && time != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvMatchTime.setText(time);
                        // An empty string hides the label instead of showing a blank. For example,
                        // "" sets GONE and "45'" sets VISIBLE; visibility is changed only when it
                        // differs.
                        if (time.isEmpty()) {
                            if (tvMatchTime.getVisibility() != View.GONE)
                                tvMatchTime.setVisibility(View.GONE);
                        } else if (tvMatchTime.getVisibility() != View.VISIBLE)
                            tvMatchTime.setVisibility(View.VISIBLE);
                    }
                });
            }
    }

    public void refreshResult(final String result) {
        if (isAdded() && getActivity() != null && !getActivity().isFinishing())
            if (tvResult != null && result != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The flag is read when the runnable runs, not when it is posted. So a
                        // showMatchTime(false) in between discards the result.
                        if (showResult) {
                            tvMatchTime.setVisibility(View.VISIBLE);
                            tvResult.setText(result);
                            pvLoading.setVisibility(View.GONE);
                        }
                    }
                });
            }
    }

    /**
     * Unlike the refresh methods, this touches views directly without posting, so callers run it
     * on the UI thread.
     */
    public void showMatchTime(boolean show) {
        if (show) {
            tvMatchTime.setVisibility(View.VISIBLE);
            showResult = true;
            pvLoading.setVisibility(View.GONE);
        } else {
            tvMatchTime.setVisibility(View.GONE);
            // Puts back the placeholder score so an old result is not shown while loading.
            tvResult.setText("- : -");
            showResult = false;
            pvLoading.setVisibility(View.VISIBLE);
        }
    }

    public boolean isShowResult() {
        return showResult;
    }
}
