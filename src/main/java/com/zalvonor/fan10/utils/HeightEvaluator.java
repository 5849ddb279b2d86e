/*
 * Animator evaluator that on each frame writes the interpolated integer into the view's layout
 * height and re-applies the params; fraction 0.5 from 0 to 200 sets height 100.
 */
package com.zalvonor.fan10.utils;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.IntEvaluator;

public class HeightEvaluator extends IntEvaluator {

	private final View view;

	public HeightEvaluator(View view) {
		this.view = view;
	}
	
	@Override
	public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
		
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		
		lp.height = super.evaluate(fraction, startValue, endValue);;
		
		view.setLayoutParams(lp);
		
		return lp.height;
	}
}
