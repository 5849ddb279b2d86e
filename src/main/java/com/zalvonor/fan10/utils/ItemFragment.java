/*
 * Carousel page that shows one drawable from a fixed list, picked by the position argument, at
 * half the screen width and height, inside a root layout scaled by the scale argument. newInstance
 * packs position and scale into the arguments. onCreate reads the display metrics, and
 * onCreateView then sizes the image with them, so that order is needed.
 */
package com.zalvonor.fan10.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;

public class ItemFragment extends Fragment {

	private static final String DRAWABLE_RESOURE = "resource";
	private static final String POSITON = "position";
	private static final String SCALE = "scale";
	private int screenHeight;
	private int screenWidth;

	/**
	 * Indexed by the position argument; a position outside 0 to 5 throws
	 * ArrayIndexOutOfBoundsException in onCreateView.
	 */
	private int[] imageArray = { R.drawable.image0, R.drawable.image1, R.drawable.image2, R.drawable.image3, R.drawable.image4, R.drawable.image5 };

	/**
	 * Fragment.instantiate attaches the bundle as arguments, so position and scale are restored
	 * when the system recreates the fragment. The log call goes through this package's Log
	 * wrapper.
	 */
	public static Fragment newInstance(Context context, int pos, float scale) {
		Bundle b = new Bundle();
		b.putInt(POSITON, pos);
		b.putFloat(SCALE, scale);
		Log.e("CarouselPagerAdapter", "ItemFragment pos=" + pos);

		return Fragment.instantiate(context, ItemFragment.class.getName(), b);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWidthAndHeight();
	}

	@SuppressLint("SetTextI18n")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is created.
		if (container == null) {
			return null;
		}

		final int pos = this.getArguments().getInt(POSITON);
		final float scale = this.getArguments().getFloat(SCALE);
		// On a 1080 by 1920 screen this gives a 540 by 960 image.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);

		LinearLayout l = (LinearLayout) inflater.inflate(R.layout.fragment_image, container, false);

		TextView tv = (TextView) l.findViewById(R.id.text);
		CarouselLinearLayout root = (CarouselLinearLayout) l.findViewById(R.id.root_container);
		ImageView iv = (ImageView) l.findViewById(R.id.pagerImg);

		Log.e("CarouselPagerAdapter", "ItemFragment onCreateView=" + pos);

		tv.setText("");
		iv.setLayoutParams(params);
		iv.setImageResource(imageArray[pos]);

		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		root.setScaleBoth(scale);

		return l;
	}

	/**
	 * Reads the hosting activity's default display, so it needs an attached activity, which
	 * onCreate provides.
	 */
	private void getWidthAndHeight() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
	}
}
