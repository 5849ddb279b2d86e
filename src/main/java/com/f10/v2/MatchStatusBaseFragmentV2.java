/*
 * Base fragment that keeps the match clock, both scores and a loading bar in step. showMatchTime
 * switches between two modes: a result mode that shows the clock and hides the loader, and a
 * loading mode. refreshResult writes scores only in result mode. Both refresh methods post their
 * work through runOnUiThread.
 */
package com.f10.v2;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MatchStatusBaseFragmentV2 extends Fragment{
	
	/**
	 * This class never assigns these views itself; the refresh methods null-check some of them,
	 * while showMatchTime uses them directly.
	 */
	protected TextView tvMatchTime;
	protected TextView scoreATV;
	protected TextView scoreBTV;
	/**
	 * Set only by showMatchTime; while false, refreshResult does nothing.
	 */
	private boolean showResult= false;
	protected ProgressBar pvLoading;
	
	public MatchStatusBaseFragmentV2() {
	}

	public void refreshChronometer(final String time) {
		// The update is dropped when the fragment is detached, the activity is finishing, the
		// clock view is unset or time is null. An empty time hides the clock and any other time
		// shows it.
		if(isAdded() && getActivity() != null && !getActivity().isFinishing() && tvMatchTime != null && time!= null) {
			 getActivity().runOnUiThread(new Runnable() {
	             public void run() {
	            	 tvMatchTime.setText(time);
		 	    	if(time.isEmpty()) {
		 	    		if(tvMatchTime.getVisibility() != View.GONE) {
		 	    			tvMatchTime.setVisibility(View.GONE);
		 	    		}
		 	    	} else if(tvMatchTime.getVisibility() != View.VISIBLE) {
		 	    		tvMatchTime.setVisibility(View.VISIBLE);
	 	    		}
	             }
	         });
		}
	 }
	 
	 public void refreshResult(final String resultA, final String resultB) {
		 // Only scoreATV and resultA are checked here; the posted code also uses tvMatchTime,
		 // scoreBTV and pvLoading.
		 if(isAdded() && getActivity() != null && !getActivity().isFinishing() && scoreATV != null && resultA!= null) {
			 getActivity().runOnUiThread(new Runnable() {
	             public void run() {
	 	 	    	if(showResult) {
	 	 				tvMatchTime.setVisibility(View.VISIBLE);
	 	 				scoreATV.setText(resultA);
	 	 				scoreBTV.setText(resultB);
	 	 				pvLoading.setVisibility(View.GONE);
	 	 	    	}
	             }
	         });
		}
	 }

	/**
	 * Uses all four views without null checks, so it must run only after they are assigned.
	 */
	public void showMatchTime(boolean show) {
		if(show) {
			tvMatchTime.setVisibility(View.VISIBLE);
	    	showResult = true;
	    	pvLoading.setVisibility(View.GONE);
		} else {
			tvMatchTime.setVisibility(View.GONE);
	    	scoreATV.setText("");
	    	scoreBTV.setText("");
	    	showResult = false;
	    	pvLoading.setVisibility(View.VISIBLE);
		}
	}
	
	public boolean isShowResult() {
		return showResult;
	}
	
}
