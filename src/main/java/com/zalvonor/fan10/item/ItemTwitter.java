/*
 * Builds one list row for a News item: author, text with web links turned clickable, a relative
 * time, a logo image and an optional full-size media image. If addPage is set, it builds a centred
 * "view more" divider row instead. getView reuses a recycled row when its tag holds a ViewHolder,
 * otherwise it inflates a new one, and then initTwitt fills every field from newObject. Images
 * load through one ImageLoader shared by all instances. Each image fades in only the first time
 * its URI finishes loading for this item.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.util.Linkify;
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

public class ItemTwitter implements Item {

	/**
	 * Shared by all instances and set lazily on the first getView call. Every row uses the same
	 * loader; the inflater is rebuilt whenever getView gets a different context.
	 */
	protected static ImageLoader imageLoader;
	private LayoutInflater inflater;
	private DisplayImageOptions options;
	private Context mContext;
	/**
	 * Stays null until setData receives a News. Other argument types leave it unchanged.
	 */
	private News newObject;
	/**
	 * When true, getView ignores newObject and the recycled view and returns the divider row.
	 */
	private boolean addPage;

	public ItemTwitter(Context context) {
		this.mContext = context;
		// Shows ic_launcher for an empty URI and for a failed load, downsamples by powers of two
		// and caches bitmaps in memory. Both image loads in initTwitt use these options.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.build();
	}

	/**
	 * URIs that have already faded in for this item. contains is a linear scan of the list, and
	 * entries are never removed.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	private int teamId = -1;

	@Override
	public Object getData() {
		return newObject;
	}

	@Override
	public void setData(Object data) {
		// Any other type, including null, is ignored, so the previous News stays bound.
		if (data instanceof News) {
			newObject = (News) data;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, final Context context) {
		ViewHolder viewHolder;
		View v = convertView;
		// The first context passed in decides which loader every later instance uses.
		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();

		// This row is inflated fresh on every call and never tagged with a ViewHolder, so a
		// recycled divider fails the check below and is re-inflated as a tweet row.
		if (isAddPage()) {
			if (inflater == null || inflater.getContext() != context)
				inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.item_divider, null);
			TextView tvLeagueName = (TextView) v.findViewById(R.id.tvLeagueName);
			tvLeagueName.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			tvLeagueName.setTextColor(context.getResources().getColor(R.color.red));
			tvLeagueName.setText(context.getResources().getString(R.string.view_more));
			tvLeagueName.setGravity(Gravity.CENTER_HORIZONTAL
					| Gravity.CENTER_VERTICAL);
			return v;
		}

		// A recycled view is reused only if its tag is a ViewHolder. Otherwise v is replaced by a
		// new inflation.
		if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {

			if (inflater == null || inflater.getContext() != context)
				inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.item_news_twit, null);

			viewHolder = new ViewHolder();
			viewHolder.tvTitle = (TextView) v.findViewById(R.id.tvTitle);
			viewHolder.tvHours = (TextView) v.findViewById(R.id.tvHours);
			viewHolder.tvComment = (TextView) v.findViewById(R.id.tvComment);
			viewHolder.ivLogo = (ImageView) v.findViewById(R.id.ivLogo);
			viewHolder.loading = (ProgressBar) v
					.findViewById(R.id.progressBar);
			viewHolder.ivUrlMedia = (ImageView) v
					.findViewById(R.id.ivUrlMedia);
			v.setTag(viewHolder);
		}
		// Binding runs for new and reused rows alike. Every branch below writes a value or "" so
		// that a recycled row never keeps the previous item's text.
		initTwitt(viewHolder);
		return v;
	}

	private void initTwitt(final ViewHolder viewHolder) {


		if (newObject != null && newObject.getText() != null) {

			// If Linkify throws, the plain text set just before it stays visible without links.
			try {
				
				viewHolder.tvComment.setText(newObject.getText());
				Linkify.addLinks(viewHolder.tvComment, Linkify.WEB_URLS);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			viewHolder.tvComment.setText("");
		}
		if (newObject != null && newObject.getAuthor() != null) {

			viewHolder.tvTitle.setText(newObject.getAuthor());

		} else {
			viewHolder.tvTitle.setText("");
		}
		// Both the outer date and its inner date must be non-null. DateParser formats the inner
		// value with the constructor's context, not the one passed to getView.
		if (newObject != null && newObject.getDate() != null
				&& newObject.getDate().getDate() != null) {

			String hours = DateParser.getTimeAgo(newObject.getDate().getDate(),
					mContext);
			viewHolder.tvHours.setText(hours);
		} else {
			viewHolder.tvHours.setText("");
		}
		try {
			String urlImage = newObject.getImage();
				// A null URL still calls displayImage, so the empty-URI drawable from options
				// replaces whatever image a recycled row showed.
				if (urlImage != null) {
					imageLoader.displayImage(urlImage, viewHolder.ivLogo,
							options, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									// Clearing the drawable keeps a recycled row from showing the
									// old logo while the new one loads. The logo and the media
									// image share one spinner, so the last callback to run decides
									// whether it is visible.
									super.onLoadingStarted(imageUri, view);
									((ImageView) view).setImageDrawable(null);
									viewHolder.loading
											.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									super.onLoadingCancelled(imageUri, view);
									viewHolder.loading
											.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									super.onLoadingFailed(imageUri, view,
											failReason);
									viewHolder.loading
											.setVisibility(View.INVISIBLE);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									viewHolder.loading
											.setVisibility(View.INVISIBLE);

									// For example, on the first completion for a URI the list
									// lacks it, so the view fades in over 500 ms and the URI is
									// added. A later bind of the same URI finds it in the list and
									// appears at once.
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
				} else {
					imageLoader.displayImage(null, viewHolder.ivLogo, options);
				}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String urlMediaFull = newObject.getImgFull();
			// An empty string is treated like null: the media view is removed from layout and the
			// spinner is hidden.
			if (urlMediaFull != null && !urlMediaFull.equals("")) {
				// a recycled row may have hidden the media view
				viewHolder.ivUrlMedia.setVisibility(View.VISIBLE);
				imageLoader.displayImage(urlMediaFull,
						viewHolder.ivUrlMedia, options,
						new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// Same handling as the logo listener, applied to the media view.
								// Both listeners record into the same displayedImages list.
								super.onLoadingStarted(imageUri, view);
								((ImageView) view).setImageDrawable(null);
								viewHolder.loading
										.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								super.onLoadingCancelled(imageUri, view);
								viewHolder.loading
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								viewHolder.loading
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								viewHolder.loading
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
			} else {
				viewHolder.loading
						.setVisibility(View.INVISIBLE);
				viewHolder.ivUrlMedia.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	static class ViewHolder {
		private TextView tvTitle;
		private TextView tvHours;
		private TextView tvComment;
		private ImageView ivLogo;
		private ImageView ivUrlMedia;
		private ProgressBar loading;
	}

	public boolean isAddPage() {
		return addPage;
	}

	public void setAddPage(boolean addPage) {
		this.addPage = addPage;
	}


}
