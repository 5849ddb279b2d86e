/*
 * Feeds a gallery-style list in one of two modes fixed at construction: day cells built from Day
 * objects, or member avatars built from User objects. The flag set by the constructor decides
 * which list getCount and getView read, and the other list stays empty. Avatars load through the
 * shared ImageLoader from ResourcesFan10, which is fetched on the first avatar view. Each image
 * URI fades in only on its first completed load, tracked in a synchronized list owned by this
 * adapter instance.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.Day;
import com.zalvonor.fan10.entities.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {

	/**
	 * Static, so once fetched it is shared by every adapter instance.
	 */
	protected static ImageLoader imageLoader;
	private ArrayList<Day> matchDates = new ArrayList<>();
	private ArrayList<User> users = new ArrayList<>();
	private boolean isGroupMember = false;

	/**
	 * Gains one entry per distinct URI that finished loading and is never cleared, so the fade
	 * runs once per URI for this adapter.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	private LayoutInflater mInflater;
	private Context context;

	/**
	 * Copies the list, so later changes to the caller's list do not change the count.
	 */
	public GalleryAdapter(Context context, List<Day> matchDates) {
		this.matchDates = new ArrayList<>(matchDates);
		this.context = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list parameter holds users, and this is the only constructor that turns on member mode.
	 */
	public GalleryAdapter(Context context, List<User> matchDates,
			boolean isGroupMember) {
		users = new ArrayList<>(matchDates);
		this.context = context;
		this.isGroupMember = isGroupMember;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		if (!isGroupMember)
			return matchDates.size();
		else
			return users.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, so getItem(3) gives 3, not the Day or User at index 3.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (!isGroupMember) {
			View v = convertView;

			// A recycled view is reused as it is; only the number text is rewritten below.
			if (v == null)
				v = mInflater.inflate(R.layout.item_day, null);

			TextView tvNumber = (TextView) v.findViewById(R.id.tv_day_number);
			LinearLayout itemContainer = (LinearLayout) v
					.findViewById(R.id.container_day_minimized);

			Day day = matchDates.get(position);

			// the current day shows a "today" label instead of its number
			if (day.isToday()) {
				tvNumber.setText(R.string.today);
			} else {
				tvNumber.setText(day.getDayNumber());
			}

			return v;
		} else {
			View v = convertView;

			if (v == null)
				v = mInflater.inflate(R.layout.item_member_coverflow, null);

			// ResourcesFan10.getInstance also initialises the loader if this is the first use of
			// that singleton.
			if (imageLoader == null)
				imageLoader = ResourcesFan10.getInstance(context)
						.getImageLoader();

			User user = users.get(position);

			ImageView ivCup = (ImageView) v.findViewById(R.id.ivMember);

			// With no user or no image URL the view is returned without starting a load.
			if (user != null && user.getImg() != null) {

				imageLoader.displayImage(user.getImg(), ivCup,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								super.onLoadingCancelled(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								// A null bitmap skips the fade and keeps the URI out of the list,
								// so a later successful load of it still fades in.
								if (loadedImage == null)
									return;

								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages
										.contains(imageUri);

								// Fades over 500 ms, then records the URI so the same avatar shown
								// again appears without animation.
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView,
											500);
									displayedImages.add(imageUri);
								}
							}
						});
			}

			return v;
		}
	}

}
