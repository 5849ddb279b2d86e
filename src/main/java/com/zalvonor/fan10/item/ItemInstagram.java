/*
 * Builds one list row for a News entry, or, when addPage is set, a centered "view more" divider
 * row instead. The normal path reuses or inflates the image layout and shows the Instagram user as
 * the title. The time label is relative text from DateParser, computed with the Context given to
 * the constructor. initImages then loads the optional logo and full image, each with its own
 * progress bar and a one-time fade-in per URL on this item. setData must have stored a News object
 * before getView runs.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemInstagram implements Item {
	/**
	 * Stored only when setData receives a News; other types are ignored and the previous value
	 * stays.
	 */
	private News newObject;

	private DisplayImageOptions options;
	protected static ImageLoader imageLoader;

	private LayoutInflater inflater;

	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	/**
	 * Starts at -1 until setTeamId is called.
	 */
	private int teamId = -1;

	/**
	 * When true, getView skips the image layout entirely and returns the divider row.
	 */
	private boolean addPage;

	/**
	 * Context from the constructor, used for the relative-time text; getView's own Context
	 * parameter is used for inflating and for resources.
	 */
	private Context mContext;

	public ItemInstagram(Context mContext) {
		super();
		this.mContext = mContext;
		// init Image loader options
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.build();
	}

	@Override
	public Object getData() {
		return newObject;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof News) {
			this.newObject = (News) data;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context mContext) {
		// imageLoader
		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(mContext).getImageLoader();
		}

		// The divider row is inflated fresh on every call and never tagged. It is not reused here,
		// and if it is later passed back as convertView for a normal item, it fails the ViewHolder
		// check and is replaced.
		if (isAddPage()) {
			if (inflater == null || inflater.getContext() != mContext) {
				inflater = LayoutInflater.from(mContext);
			}

			View convertView2 = inflater.inflate(R.layout.item_divider, null);

			TextView tvLeagueName = (TextView) convertView2
					.findViewById(R.id.tvLeagueName);

			// Set in code on top of the divider layout: white background, red text, the view_more
			// string, centered.
			tvLeagueName
					.setBackgroundColor(mContext.getResources().getColor(
							android.R.color.white));

			tvLeagueName.setTextColor(mContext.getResources().getColor(
					R.color.red));
			tvLeagueName.setText(mContext.getResources().getString(
					R.string.view_more));
			tvLeagueName.setGravity(Gravity.CENTER);
			return convertView2;
		}

		// init views
		ViewHolder viewHolder = null;

		// Any view without this class's ViewHolder tag, including a divider row, is inflated
		// again.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			if (inflater == null || inflater.getContext() != mContext) {
				inflater = LayoutInflater.from(mContext);
			}

			convertView = inflater.inflate(R.layout.item_news_image, null);
			viewHolder = new ViewHolder();

			viewHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.tvTitle);

			viewHolder.tvHours = (TextView) convertView
					.findViewById(R.id.tvHours);
			viewHolder.ivLogo = (ImageView) convertView
					.findViewById(R.id.ivLogo);
			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.ivImage);

			viewHolder.loading = (ProgressBar) convertView
					.findViewById(R.id.progressBar);

			viewHolder.loadingImage = (ProgressBar) convertView
					.findViewById(R.id.loadingImage);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set names
		viewHolder.tvTitle.setText(newObject.getInstagramUser());

		// Set Date/Hour
		String dateParsed = "";
		// DateParser turns the post's date into relative text using the constructor's Context, not
		// the one passed to getView.
		dateParsed = DateParser.getTimeAgo(newObject.getDate().getDate(),
				this.mContext);

		viewHolder.tvHours.setText(dateParsed);

		// Both images are requested again on every bind, so a reused row's views are pointed at
		// this item's URLs.
		initImages(viewHolder);

		return convertView;
	}

	private void initImages(ViewHolder viewHolder) {
		String icon = newObject.getIcon();
		String img = newObject.getImgFull();

		// Only a null icon hides the logo; an empty string still goes to the loader, where the
		// options' empty-URI picture, ic_launcher, applies.
		if (icon == null) {
			viewHolder.ivLogo.setVisibility(View.GONE);
		} else {
			viewHolder.ivLogo.setVisibility(View.VISIBLE);
			imageLoader.displayImage(icon, viewHolder.ivLogo, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// Clearing first keeps a reused row from showing another post's logo
							// while this one loads; the loading spinner belongs to the logo.
							ImageView imgV = (ImageView) view;

							imgV.setImageDrawable(null);
							viewHolder.loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							super.onLoadingCancelled(imageUri, view);
							viewHolder.loading.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							viewHolder.loading.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							viewHolder.loading.setVisibility(View.INVISIBLE);
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView,
											500);
									displayedImages.add(imageUri);
								}
							}
						}

					});
		}

		// Unlike the icon, the full image is hidden for both null and empty URLs.
		if (img == null || img.isEmpty()) {
			viewHolder.ivImage.setVisibility(View.GONE);
		} else {
			viewHolder.ivImage.setVisibility(View.VISIBLE);
			// The request is wrapped so that an exception thrown while starting it is printed
			// instead of escaping getView.
			try {
				imageLoader.displayImage(img, viewHolder.ivImage, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
								ImageView imgV = (ImageView) view;

								imgV.setImageDrawable(null);
								viewHolder.loadingImage
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								super.onLoadingCancelled(imageUri, view);
								viewHolder.loadingImage
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								viewHolder.loadingImage
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// loadingImage is the full image's own spinner, separate from the
								// logo's loading, so each request can finish independently.
								viewHolder.loadingImage
										.setVisibility(View.INVISIBLE);
								if (loadedImage != null) {
									ImageView imageView = (ImageView) view;
									boolean firstDisplay = !displayedImages
											.contains(imageUri);
									if (firstDisplay) {
										FadeInBitmapDisplayer.animate(
												imageView, 500);
										displayedImages.add(imageUri);
									}
								}
							}

						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	public boolean isAddPage() {
		return addPage;
	}

	public void setAddPage(boolean addPage) {
		this.addPage = addPage;
	}

	/**
	 * The row's child views, stored as the convertView tag so a reused row skips the lookups.
	 */
	static class ViewHolder {
		private TextView tvTitle;
		private TextView tvHours;
		private ImageView ivLogo;
		private ImageView ivImage;
		private ProgressBar loading;
		private ProgressBar loadingImage;
	}
}
