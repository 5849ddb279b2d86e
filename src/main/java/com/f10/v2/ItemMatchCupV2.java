/*
 * Builds one row of a match list for an adapter: a match card, or a league header row when a
 * divider text is set. For a match row, getView reuses a ViewHolder kept in the view's tag, fills
 * in the team names, then chooses the centre text from the match status: live score and period,
 * countdown or kick-off time, final score, postponed or cancelled. It then loads both team crests
 * through the static image loader, whose listeners toggle a progress view for each side. A header
 * row is inflated anew on every call and gets the compress listener, coloured by the expand flag.
 * setData must have supplied a MatchObject before a match row is drawn.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import io.vov.vitamio.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class ItemMatchCupV2 implements Item {

	/**
	 * Attached to the match container, whose tag holds the current MatchObject, so the listener
	 * can find out which match was tapped.
	 */
	private View.OnClickListener clMatchDetail;
	/**
	 * The inflater is taken from the context of each call. The image loader is static, so it is
	 * shared by every item and created from whichever context arrives first.
	 */
	private LayoutInflater inflater = null;
	private MatchObject matchObject;
	/**
	 * An empty string makes getView draw a match row; any other text makes it draw a header row
	 * showing this text.
	 */
	private String divider = "";
	/**
	 * Shows the date line for upcoming and unknown statuses, and shows a placeholder drawable
	 * instead of a crest when the crest URL equals the fixed URL compared in getView.
	 */
	private boolean worldCup = false;
	protected static ImageLoader imageLoader = null;
	/**
	 * URLs whose crest has already faded in. The list belongs to this item, so the same crest
	 * fades in again when it loads in another item.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	/**
	 * An empty URI and a failed load both show the launcher icon; images are downsampled by powers
	 * of two and cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();
	private OnClickListener clCompress;
	/**
	 * Read only when drawing a header row that has a compress listener, to choose the title
	 * colour.
	 */
	private boolean isExpand = false;
	private OnClickListener clResult;
	private OnClickListener clStanding;
	private boolean shouldHideDividerOptions = false;

	@Override
	public Object getData() {
		return matchObject;
	}
	
	@Override
	public void setData(Object data) {
		// Values that are not a MatchObject are ignored, so the previous match stays in place.
		if(data instanceof MatchObject)
			this.matchObject = (MatchObject)data;
	}

	/**
	 * Holds the views that matchCup looks up, so that a recycled row skips the findViewById calls.
	 */
	private static class ViewHolder {
		private TextView tvTeamA_name;
		private TextView tvTeamB_name;
		private TextView tvMatchHour;
		private TextView tvMatchDate;
		private TextView tvFinal;
		private ImageView ivTeamA;
		private ImageView ivTeamB;
		private View containerMatch;
		private View loadingB;
		private View loadingA;
		private TextView tvComment;
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View vi, Context context) {

		// Created once, from the first context passed in, and shared by every item after that.
		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();

		// With a null context neither branch runs, and the view passed in is returned unchanged.
		if (divider.isEmpty() && context != null) {

			ViewHolder h;

			// The header branch never sets a tag on its root view, so a recycled header row fails
			// this check and a fresh match layout is inflated.
			if (vi != null && vi.getTag() instanceof ViewHolder)
				h = (ViewHolder) vi.getTag();
			else {
				if (inflater == null || inflater.getContext() != context)
					inflater = LayoutInflater.from(context);

				h = new ViewHolder();
				vi = matchCup(h);
				vi.setTag(h);
			}

			final ViewHolder viewHolder = h;

			DateFan10 dFan10 = matchObject.getMatchDate();
			String hour = "";

			// Formats the time in 12-hour form with an AM/PM marker, for example "3:05 PM". If
			// formatting fails, hour stays empty.
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm aa");
				hour = sdf.format(dFan10.getDate());
			} catch (Exception e) {
				e.printStackTrace();
			}

			h.tvTeamA_name.setText(matchObject.getTeam_a());
			h.tvTeamB_name.setText(matchObject.getTeam_b());
			// A recycled row may still show the previous match's state, so both views are hidden
			// first and only the status branches below show them again.
			h.tvFinal.setVisibility(View.GONE);
			h.tvMatchDate.setVisibility(View.GONE);
			
			// The comment text is set only when Cup mode is off.
			if(!ResourcesFan10.getInstance(context).Cup){
				if (h.tvComment != null) {
					h.tvComment.setText("" + matchObject.getComments());
				}
			}

			// Formats the date as a two-digit day and a short month name, which depends on the
			// locale.
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM");
			String dateStr = sdf.format(matchObject.getMatchDate().getDate());

			// A null, empty or "-" match time hides the centre text. INVISIBLE rather than GONE
			// keeps the row's layout in place.
			if (matchObject.getMatch_time() == null
					|| matchObject.getMatch_time().isEmpty()
					|| matchObject.getMatch_time().equalsIgnoreCase("-")) {
				h.tvMatchHour.setVisibility(View.INVISIBLE);
				h.tvFinal.setVisibility(View.INVISIBLE);
			} else {

				h.tvMatchHour.setVisibility(View.VISIBLE);
				switch (matchObject.getMatchStatus()) {
				case 1: // running
					
					// Penalties appear only when at least one side has a non-zero count. Goals 1
					// and 1 with penalties 4 and 3 give "(4) 1 - 1 (3)"; with no penalties the
					// text is "1 - 1".
					String score = matchObject.getTeamA_penalties() == 0
							&& matchObject.getTeam_b_penalties() == 0 ? matchObject
							.getTeam_a_goals()
							+ " - "
							+ matchObject.getTeam_b_goals()
							: "("
									+ matchObject.getTeamA_penalties()
									+ ") "
									+ matchObject.getTeam_a_goals()
									+ " - "
									+ matchObject.getTeam_b_goals()
									+ " ("
									+ matchObject.getTeam_b_penalties() + ")";

					h.tvMatchHour.setText(score);
					h.tvFinal.setVisibility(View.VISIBLE);

					if(!ResourcesFan10.getInstance(context).Cup){
						if (h.tvComment != null) {
							h.tvComment
									.setBackgroundResource(com.zalvonor.fan10.R.drawable.ic_bubble);
						}
					}
					String status = "";
					// Periods of play show the minute followed by an apostrophe, for example 67'.
					// Breaks and end states show a localized label. Any other period leaves the
					// status empty.
					switch (matchObject.getPeriod()) {
					case FIRST_HALF:
						status = matchObject.getMinutes() + "'";
						break;
					case HALF_TIME:
						status = context
								.getString(com.zalvonor.fan10.R.string.match_state_half_time);
						break;
					case SECOND_HALF:
						status = matchObject.getMinutes() + "'";
						break;
					case FULLTIME:
						status = context
								.getString(com.zalvonor.fan10.R.string.match_state_full_time);
						break;
					case PENALTIES:
						status = context
								.getString(com.zalvonor.fan10.R.string.match_state_penalties);
						break;
					case EXTRA_TIME_BREAK:
						status = context
								.getString(com.zalvonor.fan10.R.string.match_state_extra_time_break);
						break;
					case EXTRA_TIME_FIRST_HALF:
						status = matchObject.getMinutes() + "'";
						break;
					case EXTRA_TIME_SECOND_HALF:
						status = matchObject.getMinutes() + "'";
						break;
					}

					h.tvFinal.setText(status);

					break;
				case 2: // upcoming

					// The result is now minus kick-off, so it is negative before the match. The
					// absolute value is used. A kick-off 45 minutes away gives 45, which is over
					// 30, so the hour and date are shown. At 20 minutes the row shows "20 MIN"
					// with an empty final line. At 3 minutes it shows the starts_in text over "3
					// MIN". A match 10 minutes past kick-off that is still marked upcoming also
					// shows "10 MIN".
					int minutesCounter = getTimeRemaining();

					if (minutesCounter < 0)
						minutesCounter = minutesCounter * -1;

					if (minutesCounter > 30) {
						h.tvMatchHour.setText(hour.toUpperCase());

						h.tvFinal.setText(dateStr);
						h.tvFinal.setVisibility(View.VISIBLE);

						// The date line appears only for World Cup items or when Cup mode is on;
						// otherwise it stays GONE from the reset above.
						if (worldCup) {
							try {
								h.tvMatchDate.setVisibility(View.VISIBLE);
								h.tvMatchDate.setText(dateStr);
							} catch (Exception e) {
								e.printStackTrace();
								h.tvMatchDate.setVisibility(View.GONE);
							}
						} else if (ResourcesFan10.getInstance(context).Cup) {
							try {
								h.tvMatchDate.setVisibility(View.VISIBLE);
								h.tvMatchDate.setText(dateStr);
							} catch (Exception e) {
								e.printStackTrace();
								h.tvMatchDate.setVisibility(View.GONE);
							}
						}

					} else if (minutesCounter > 5) {

						h.tvMatchHour.setText(minutesCounter + " MIN");
						h.tvFinal.setText("");

					} else {
						
						// This is the resource-id overload of setText, so the localized string is
						// looked up and shown.
						h.tvMatchHour.setText(com.zalvonor.fan10.R.string.starts_in);
						h.tvFinal.setVisibility(View.VISIBLE);
						h.tvFinal.setText(minutesCounter + " MIN");
					}

					break;

				case 3: // finished

					String score2 = matchObject.getTeamA_penalties() == 0
							&& matchObject.getTeam_b_penalties() == 0 ? matchObject
							.getTeam_a_goals()
							+ " - "
							+ matchObject.getTeam_b_goals()
							: "("
									+ matchObject.getTeamA_penalties()
									+ ") "
									+ matchObject.getTeam_a_goals()
									+ " - "
									+ matchObject.getTeam_b_goals()
									+ " ("
									+ matchObject.getTeam_b_penalties() + ")";

					h.tvMatchHour.setText(score2);
					h.tvFinal.setVisibility(View.VISIBLE);
					h.tvFinal.setText(context
							.getString(com.zalvonor.fan10.R.string.match_state_full_time));

					break;

				case 4: // postponed
					h.tvMatchHour.setText(context
							.getString(com.zalvonor.fan10.R.string.match_state_postponed));
					break;

				case 5:
					h.tvMatchHour.setText(hour.toUpperCase());
					break;

				case 6: // canceled
					h.tvMatchHour.setText(context
							.getString(com.zalvonor.fan10.R.string.match_state_cancelled));
					break;

				default:
					h.tvMatchHour.setText(hour.toUpperCase());

					if (worldCup) {
						try {
							h.tvMatchDate.setVisibility(View.VISIBLE);
							h.tvMatchDate.setText(dateStr);
						} catch (Exception e) {
							e.printStackTrace();
							h.tvMatchDate.setVisibility(View.GONE);
						}
					} else if (ResourcesFan10.getInstance(context).Cup) {
						try {
							h.tvMatchDate.setVisibility(View.VISIBLE);
							h.tvMatchDate.setText(dateStr);
						} catch (Exception e) {
							e.printStackTrace();
							h.tvMatchDate.setVisibility(View.GONE);
						}
					}

					break;
				}

			}

			// The tag is refreshed on every bind, so a reused container always carries the match
			// it currently shows.
			h.containerMatch.setTag(matchObject);
			if (clMatchDetail != null) {
				h.containerMatch.setOnClickListener(clMatchDetail);
			}

			// Each crest URL is made by putting the team id in place of TEAM_ID in the shared
			// template.
			String url1 = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID",
					"" + matchObject.getTeam_a_id());
			String url2 = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID",
					"" + matchObject.getTeam_b_id());

			// Only World Cup items swap this URL for the placeholder drawable. Every other URL
			// goes to the loader.
			if (worldCup && url1
					.equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png"))
				h.ivTeamA.setImageResource(com.zalvonor.fan10.R.drawable.ic_comming_soon);
			else
				imageLoader.displayImage(url1, h.ivTeamA, options,
						new SimpleImageLoadingListener() {
							// Clears the old bitmap so that a recycled row does not show the
							// previous team's crest while loading.
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
								viewHolder.loadingA
										.setVisibility(View.VISIBLE);
								((ImageView) view).setImageDrawable(null);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								super.onLoadingCancelled(imageUri, view);
								viewHolder.loadingA
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								viewHolder.loadingA
										.setVisibility(View.INVISIBLE);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								viewHolder.loadingA
										.setVisibility(View.INVISIBLE);

								// The fade-in runs only the first time a URL completes for this
								// item; later loads show the image straight away.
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

			if (worldCup && url2
					.equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png"))
				h.ivTeamB.setImageResource(com.zalvonor.fan10.R.drawable.ic_comming_soon);
			else
				imageLoader.displayImage(url2, h.ivTeamB, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								super.onLoadingStarted(imageUri, view);
								viewHolder.loadingB
										.setVisibility(View.VISIBLE);
								((ImageView) view).setImageDrawable(null);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								super.onLoadingCancelled(imageUri, view);
								viewHolder.loadingB
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
								viewHolder.loadingB
										.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								viewHolder.loadingB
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
		}else if (context != null) {

			// Header row: the inflater is rebuilt if it was made from another context.
			if (inflater == null || inflater.getContext() != context)
				inflater = LayoutInflater.from(context);

			// The header layout is inflated on every call, whatever view was passed in, so header
			// rows are never recycled.
			vi = inflater.inflate(com.zalvonor.fan10.R.layout.item_divider_cup_v2, null);

			if (vi != null) {
				vi.findViewById(com.zalvonor.fan10.R.id.itemDivider).setBackgroundResource(
						com.zalvonor.fan10.R.color.bg_gray_none);
				vi.findViewById(com.zalvonor.fan10.R.id.v_separator_header)
						.setVisibility(View.GONE);

				TextView tvleagueName = (TextView) vi
						.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
				tvleagueName.setText(divider);

				// Without a compress listener, the title keeps its layout colour and is not
				// clickable. When the row is expanded the title is gray, otherwise orange. The
				// divider text is put in the tag so the listener can tell which header was tapped.
				if (clCompress != null) {
					if(isExpand)
						tvleagueName.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.gray_normal_v2));
					else
						tvleagueName.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.orange_action_bar));

					tvleagueName.setTag(divider);
					tvleagueName.setOnClickListener(clCompress);
				}

			}

		}
		return vi;
	}

	/**
	 * Expects the inflater to be set already; getView assigns it before calling. The comment view
	 * is not looked up here.
	 */
	private View matchCup(ViewHolder h) {
		View vi;
		vi = inflater.inflate(com.zalvonor.fan10.R.layout.item_match_cup_v2, null);
		h.tvMatchDate = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvMatchDate);
		h.tvTeamA_name = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvTeamA);
		h.tvTeamB_name = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvTeamB);
		h.tvMatchHour = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvResult);
		h.tvFinal = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvFinal);
		h.ivTeamA = (ImageView) vi.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
		h.ivTeamB = (ImageView) vi.findViewById(com.zalvonor.fan10.R.id.ivTeamB);
		h.containerMatch = (LinearLayout) vi
				.findViewById(com.zalvonor.fan10.R.id.container_item_match);
		h.loadingA = vi.findViewById(com.zalvonor.fan10.R.id.progressBar);
		h.loadingB = vi.findViewById(com.zalvonor.fan10.R.id.progressBar1);
		return vi;
	}

	/**
	 * Returns whole minutes from kick-off to now; integer division truncates toward zero. Ninety
	 * seconds before kick-off gives a difference of -90000 ms, then -90 s, then -1 minute.
	 */
	private int getTimeRemaining() {
		
		int minutes = 0;

		DateFan10 dFan10 = matchObject.getMatchDate();
		DateTime dt2 = new DateTime(dFan10.getDate().getTime());
		DateTime dt1 = new DateTime();
		long diff = dt1.getMillis() - dt2.getMillis();
		minutes = (int) ((diff / 1000) / 60);
		
		return minutes;
	}

	public android.view.View.OnClickListener getClickListener() {
		return clMatchDetail;
	}

	public void setClickListener(android.view.View.OnClickListener clickListener) {
		this.clMatchDetail = clickListener;
	}

	public String getDivider() {
		return divider;
	}

	/**
	 * Setting non-empty text turns this item into a header row on the next getView call; setting
	 * it to empty turns it back into a match row.
	 */
	public void setDivider(String divider) {
		this.divider = divider;
	}

	public boolean isWorldCup() {
		return worldCup;
	}

	public void setWorldCup(boolean worldCup) {
		this.worldCup = worldCup;
	}

	public android.view.View.OnClickListener getOnClickListenerCompress() {
		return clCompress;
	}

	public void setOnClickListenerCompress(OnClickListener clCompress) {
		this.clCompress = clCompress;
	}

	public boolean isExpand() {
		return isExpand;
	}

	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}

	public OnClickListener getClResult() {
		return clResult;
	}

	public void setClResult(OnClickListener clResult) {
		this.clResult = clResult;
	}

	public OnClickListener getClStanding() {
		return clStanding;
	}

	public void setClStanding(OnClickListener clStanding) {
		this.clStanding = clStanding;
	}
	
	public boolean isShouldHideDividerOptions() {
		return shouldHideDividerOptions;
	}

	public void setShouldHideDividerOptions(boolean shouldHideDividerOptions) {
		this.shouldHideDividerOptions = shouldHideDividerOptions;
	}

}
