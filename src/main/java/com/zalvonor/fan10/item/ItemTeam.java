/*
 * Renders one team row for a list adapter: setData stores a Team, and getView binds it to a reused
 * or newly inflated item_team layout through a ViewHolder kept in the view's tag. The caller sets
 * position and, if wanted, the delete listener before getView, since both are read there. The team
 * logo loads asynchronously through an image loader and a fade-in list that are static, so every
 * ItemTeam shares them. The load listener toggles the row's progress bar and fades a logo in only
 * the first time its URL completes.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.Team;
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

public class ItemTeam implements Item {

	private Team teamObject;
	/**
	 * Taken from the context of the current getView call, and rebuilt when that context changes.
	 */
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener;
	private boolean isEditing = false;
	private View.OnClickListener clDeleteTeam;
	/**
	 * Row index set by the adapter; getView hides the separator view only when it is 0, so only
	 * the first row loses it.
	 */
	public int position;

	/**
	 * Static and filled on the first getView, so every ItemTeam uses the same ResourcesFan10
	 * loader.
	 */
	protected static ImageLoader imageLoader = null;
	/**
	 * An empty URI or a failed load shows the launcher icon; images are decoded at a power-of-two
	 * subsample and kept in the memory cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_launcher)
			.cacheInMemory().build();
	/**
	 * URIs whose logo has already faded in, shared by all instances; entries are never removed, so
	 * a listed URI is never animated again.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	@Override
	public Object getData() {

		return teamObject;
	}

	@Override
	public void setData(Object data) {
		// Data of any other type is ignored and the previously stored team stays in place.
		if (data instanceof Team) {
			teamObject = (Team) data;

		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View myView, Context mContext) {
		
		ViewHolder holder;
		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(mContext).getImageLoader();
		}

		if (myView != null && (myView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) myView.getTag();

		} else {
			if (inflater == null || inflater.getContext() != mContext) {
				inflater = (LayoutInflater.from(mContext));
			}
			myView = inflater.inflate(R.layout.item_team, null);
			holder = new ViewHolder();
			holder.tvTeamName = (TextView) myView.findViewById(R.id.tvTeamName);
			holder.tvTeamLeague = (TextView) myView.findViewById(R.id.tvLeageName);
			holder.tvLastModified = (TextView) myView.findViewById(R.id.tvLastModified);
			holder.ivTeamLogo = (ImageView) myView.findViewById(R.id.ivTeamLogo);
			holder.loading = (ProgressBar) myView.findViewById(R.id.progressBar);
			holder.ivDelete = (ImageView) myView.findViewById(R.id.ivDelete);
			holder.sepatorV = myView.findViewById(R.id.v_separator_line);
			myView.setTag(holder);
		}

		if (position == 0) {
			holder.sepatorV.setVisibility(View.GONE);
		} else {
			holder.sepatorV.setVisibility(View.VISIBLE);
		}

		
		// A null name leaves whatever text a reused view already holds.
		String teamName = teamObject.getTeamName();
		if (teamName != null) {
			holder.tvTeamName.setText(teamName);
		}

		String tvTeamLeague = teamObject.getDomesticLeague();
		// A null or empty league is hidden with GONE, so it takes no space instead of leaving a
		// blank line.
		if (tvTeamLeague != null && !tvTeamLeague.isEmpty()) {
			holder.tvTeamLeague.setText(tvTeamLeague);
			holder.tvTeamLeague.setVisibility(View.VISIBLE);
		} else {
			holder.tvTeamLeague.setVisibility(View.GONE);
		}

		// The team goes in the button's tag so one shared delete listener can tell from the
		// clicked view which team was tapped; with no listener set, a reused view keeps its
		// earlier tag and listener.
		if (clDeleteTeam != null) {
			holder.ivDelete.setTag(teamObject);
			holder.ivDelete.setOnClickListener(clDeleteTeam);
		}

		holder.tvLastModified.setText(teamObject.getMatchMonthAgo());

		// The image URL template has a TEAM_ID placeholder replaced by the team id as text, so an
		// id of 42 puts 42 in its place.
		String url = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", teamObject.getTeamId() + "");

		imageLoader.displayImage(url, holder.ivTeamLogo, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				// Before loading, the reused image is cleared and the spinner shown, so a recycled
				// row doesn't show the previous team's logo during the fetch.
				super.onLoadingStarted(imageUri, view);
				((ImageView) view).setImageDrawable(null);
				holder.loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				holder.loading.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				// On failure only the spinner is hidden here; the options' fail image takes the
				// logo's place.
				holder.loading.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				holder.loading.setVisibility(View.INVISIBLE);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					// Only a URI not yet listed gets the 500 ms fade and is then recorded; the
					// same logo shown again later, for example from the memory cache, appears
					// without animation.
					boolean animateFromNetwork = !displayedImages.contains(imageUri);
					if (animateFromNetwork) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		});

		return myView;
	}

	private static class ViewHolder {
		private TextView tvTeamName, tvTeamLeague, tvLastModified;
		private ImageView ivTeamLogo, ivDelete;
		private View loading;
		private View sepatorV;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public boolean isEditing() {
		return isEditing;
	}

	public void setEditing(boolean isEditing) {
		this.isEditing = isEditing;
	}

	public View.OnClickListener getClDeleteTeam() {
		return clDeleteTeam;
	}

	public void setClDeleteTeam(View.OnClickListener clDeleteTeam) {
		this.clDeleteTeam = clDeleteTeam;
	}

}
