/*
 * Inflates the item_day layout into this RelativeLayout. When the layout's root row gains focus,
 * it shows the v_selector view inside that row, and it hides it again when focus leaves.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;

public class CustomExpandView extends RelativeLayout implements OnClickListener {
	private MainActivity mActivity = null;
	private LinearLayout rlView;
	public CustomExpandView(Context context) {
		super(context);
		initialize();
	}

	public CustomExpandView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public void initialize(){
		// The context is cast to MainActivity, so creating this view with any other context throws
		// ClassCastException.
		mActivity = (MainActivity) getContext();
		LayoutInflater li = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.item_day, this, true);
        // Child 0 is the inflated layout root, which this cast requires to be a LinearLayout.
        rlView = (LinearLayout)getChildAt(0);

		rlView.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				Log.i("Onfocuschange","onfocuschange");
				// The selector is looked up inside the row on each focus change and must be a
				// TextView with id v_selector, or the cast fails.
				TextView vSelected = (TextView) v.findViewById(R.id.v_selector);
				if(hasFocus){
					vSelected.setVisibility(View.VISIBLE);
				}else{
					vSelected.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {
		
	}
	
}
