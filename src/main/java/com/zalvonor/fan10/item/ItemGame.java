/*
 * Builds one list row for a match. getView reuses or inflates the row layout and keeps its child
 * views in a ViewHolder tag. It fills in the team names, then decides what the result and date
 * labels show from the match time string and the status code. Last, it asks the shared static
 * image loader for both team logos; their listeners toggle one progress view per logo and fade a
 * logo in the first time this item shows that URL. setData must have stored a MatchObject before
 * getView runs, because every label is read from it.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.DateFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class ItemGame implements Item {
	/**
	 * Set only through setData, which ignores any argument that is not a MatchObject, so a wrong
	 * type leaves the previous match in place.
	 */
	private MatchObject matchObject;

	/**
	 * Shared by all ItemGame instances and fetched lazily from ResourcesFan10 on the first
	 * getView, so it exists only after a row has been bound.
	 */
	protected static ImageLoader imageLoader;

	/**
	 * Static as well, so every ItemGame inflates with the inflater built from the Context last
	 * passed to getView.
	 */
	private static LayoutInflater inflater;

	/**
	 * Built per item in the constructor: ic_launcher stands in for empty or failed URLs, images
	 * are downsampled by powers of two, and results are kept in the memory cache.
	 */
	private DisplayImageOptions options;

	/**
	 * Held as the convertView tag so a reused row skips the findViewById lookups.
	 */
	private static class ViewHolder {
		private ImageView ivTeamA;
		private ImageView ivTeamB;
		private TextView tvTeamB_name;
		private TextView tvResult;
		private TextView tvDate;
		private TextView tvTeamA_name;
		private View loadingA;
		private View loadingB;
	}

	/**
	 * URLs this item has already faded in; it belongs to the instance, so a new ItemGame for the
	 * same match fades its logos again.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public Object getData() {
		return matchObject;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof MatchObject) {
			this.matchObject = (MatchObject) data;
		}
	}

	public ItemGame() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.build();
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context mContext) {
		// imageLoader
		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(mContext).getImageLoader();
		}

		// init views
		ViewHolder viewHolder = null;

		// A null view, or one whose tag is not this class's ViewHolder, is inflated afresh;
		// otherwise the cached holder is reused as is.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			// The shared inflater is rebuilt only when the Context passed in differs from the one
			// it was created with.
			if (inflater == null || inflater.getContext() != mContext) {
				inflater = LayoutInflater.from(mContext);
			}

			// With a null parent, the root element's layout_ attributes are not turned into layout
			// params.
			convertView = inflater.inflate(R.layout.item_games, null);
			viewHolder = new ViewHolder();

			viewHolder.tvTeamA_name = (TextView) convertView
					.findViewById(R.id.tvTeamA);

			viewHolder.tvTeamB_name = (TextView) convertView
					.findViewById(R.id.tvTeamB);

			viewHolder.tvResult = (TextView) convertView
					.findViewById(R.id.tvResult);

			viewHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);

			viewHolder.ivTeamA = (ImageView) convertView
					.findViewById(R.id.ivTeamA);

			viewHolder.ivTeamB = (ImageView) convertView
					.findViewById(R.id.ivTeamB);

			viewHolder.loadingA = convertView.findViewById(R.id.progressBar);
			viewHolder.loadingB = convertView.findViewById(R.id.progressBar2);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set names
		viewHolder.tvTeamA_name.setText(matchObject.getTeam_a());
		viewHolder.tvTeamB_name.setText(matchObject.getTeam_b());

		// SHOW RESULT
		viewHolder.tvResult.setVisibility(View.VISIBLE);
		viewHolder.tvDate.setVisibility(View.VISIBLE);

		String date = "";
		try {
			DateFormat formatter;

			// Day of month and short month name in the default locale; any failure, such as a
			// missing date, is printed and leaves date as the empty string.
			formatter = new SimpleDateFormat("dd-MMM");
			date = formatter.format(matchObject.getMatchDate().getDate());

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// A null, empty or "-" match time overrides the status: the row shows only the date and
		// hides the result label.
		if (matchObject.getMatch_time() == null
				|| matchObject.getMatch_time().isEmpty()
				|| matchObject.getMatch_time().equalsIgnoreCase("-")) {
			if (date != null) {
				viewHolder.tvDate.setText(date);
			}
			viewHolder.tvResult.setVisibility(View.GONE);
		} else {
			// Any code other than 1, 2 or 3 falls to default, which shows the plain score without
			// penalties, plus the date.
			switch (matchObject.getMatchStatus()) {
			case 1: // live
				String matchResult = "";
				// Penalties are shown only when either side has a nonzero count: goals 1 and 1
				// with penalties 4 and 3 give "(4) 1 - 1 (3)", while penalties 0 and 0 give just
				// "1 - 1".
				if (matchObject.getTeamA_penalties() == 0
						&& matchObject.getTeam_b_penalties() == 0) {
					matchResult = new StringBuilder()
							.append(matchObject.getTeam_a_goals()).append(" - ")
							.append(matchObject.getTeam_b_goals()).toString();
				} else {
					matchResult = new StringBuilder().append("(")
							.append(matchObject.getTeamA_penalties())
							.append(") ")
							.append(matchObject.getTeam_a_goals())
							.append(" - ")
							.append(matchObject.getTeam_b_goals())
							.append(" (")
							.append(matchObject.getTeam_b_penalties())
							.append(")").toString();
				}

				viewHolder.tvResult.setText(matchResult);
				viewHolder.tvDate.setVisibility(View.VISIBLE);
				// While live, the date label holds the minute instead of the date, so 67 becomes
				// 67'.
				viewHolder.tvDate.setText(matchObject.getMinutes() + "'");
				break;

			case 2: // not started yet
				viewHolder.tvDate.setText(date);
				DateFan10 dateFan10 = matchObject.getMatchDate();
				String time = "";
				try {
					DateFormat formatter = new SimpleDateFormat("h:mm aa");
					time = formatter.format(dateFan10.getDate());
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				// getTimeRemaining returns elapsed minutes, which are negative before the start,
				// so the sign is dropped: 12 minutes before the start gives -12, which becomes 12.
				int min = getTimeRemaining();
				if (min < 0) {
					min *= -1;
				}

				// More than 30 minutes away shows the clock time, 6 to 30 shows the countdown, and
				// 5 or less also swaps the date for the starts_in text. Because of the absolute
				// value, a status-2 match already past its start also lands in these bands.
				if (min > 30) {
					viewHolder.tvResult.setText(time);
				} else if (min > 5) {
					viewHolder.tvResult.setText(min + " MIN");
				} else {
					viewHolder.tvDate.setText(R.string.starts_in);
					viewHolder.tvResult.setText(min + " MIN");
				}

				break;

			case 3: // finished
				String resultFinished = "";
				// Same rule as the live case: the bracketed counts appear only when at least one
				// of them is nonzero.
				if (matchObject.getTeamA_penalties() == 0
						&& matchObject.getTeam_b_penalties() == 0) {
					resultFinished = new StringBuilder()
							.append(matchObject.getTeam_a_goals()).append(" - ")
							.append(matchObject.getTeam_b_goals()).toString();
				} else {
					resultFinished = new StringBuilder().append("(")
							.append(matchObject.getTeamA_penalties())
							.append(") ")
							.append(matchObject.getTeam_a_goals())
							.append(" - ")
							.append(matchObject.getTeam_b_goals())
							.append(" (")
							.append(matchObject.getTeam_b_penalties())
							.append(")").toString();
				}

				viewHolder.tvResult.setText(resultFinished);
				viewHolder.tvDate.setText(date);
				break;

			default:
				viewHolder.tvResult.setVisibility(View.VISIBLE);
				viewHolder.tvResult.setText(matchObject.getTeam_a_goals()
						+ " - " + matchObject.getTeam_b_goals());

				viewHolder.tvDate.setText(date);
				break;
			}
		}

		// Each logo URL is the URL_IMAGES template with every TEAM_ID placeholder replaced by the
		// team id, so team id 42 puts "42" where TEAM_ID stood.
		String urlTeamA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""
				+ matchObject.getTeam_a_id());
		String urlTeamB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""
				+ matchObject.getTeam_b_id());
		// A final copy is needed because viewHolder is assigned in two branches and so cannot be
		// captured by the anonymous listeners directly.
		final ViewHolder viewHolder2 = viewHolder;
		imageLoader.displayImage(urlTeamA, viewHolder.ivTeamA, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						viewHolder2.loadingA.setVisibility(View.VISIBLE);

						// Clearing the drawable keeps a reused row from showing the previous
						// match's logo while this one loads.
						ImageView imgV = (ImageView) view;

						imgV.setImageDrawable(null);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						viewHolder2.loadingA.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						viewHolder2.loadingA.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The spinner is hidden before the bitmap is checked, so it comes down on
						// every completion. The fade runs only for a URL's first completion on
						// this item; later ones, such as a rebind, show the logo without
						// animation.
						viewHolder2.loadingA.setVisibility(View.INVISIBLE);

						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				});

		// Team B mirrors team A but uses the second progress view; the two requests are
		// independent and may finish in either order.
		imageLoader.displayImage(urlTeamB, viewHolder.ivTeamB, options,
				new SimpleImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						viewHolder2.loadingB.setVisibility(View.VISIBLE);

						ImageView imgV = (ImageView) view;

						imgV.setImageDrawable(null);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						viewHolder2.loadingB.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						viewHolder2.loadingB.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						viewHolder2.loadingB.setVisibility(View.INVISIBLE);

						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages
									.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				});

		return convertView;
	}

	/**
	 * Minutes from the match start to now: the millisecond difference is divided by 1000 and then
	 * by 60 with integer division, truncating toward zero, so 90 seconds before the start gives -1
	 * and 59 seconds after gives 0.
	 */
	private int getTimeRemaining() {

		DateFan10 dateFan10 = matchObject.getMatchDate();
		DateTime startTime = new DateTime(matchObject.getMatchDate().getDate()
				.getTime());
		DateTime currentTime = new DateTime();

		long secs = (currentTime.getMillis() - startTime.getMillis()) / 1000;
		return (int) (secs / 60);
	}
}
