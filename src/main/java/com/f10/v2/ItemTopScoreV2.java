/*
 * Renders one top-scorer row from a Player: name, goal count, team name and a photo fetched by
 * URL. getView reuses a recycled row through its ViewHolder tag or inflates a new one, then starts
 * an asynchronous image load. The load's listener toggles the row's progress bar and fades the
 * image in the first time each URL is shown by this item. The inflater and the image loader are
 * statics shared across instances. setData must supply a Player before getView.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.Player;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import io.vov.vitamio.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemTopScoreV2 implements Item {

	/**
	 * Static cache that is rebuilt whenever getView receives a different Context, so rows inflate
	 * with the caller's Context.
	 */
	private static LayoutInflater inflater = null;
	private Player player;
	protected static ImageLoader imageLoader;
	
	/**
	 * Per-instance set of image URIs that have already faded in, so later displays of the same URI
	 * appear without the animation.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * An empty URI or a failed load shows the launcher icon. Images are downsampled by a power of
	 * two and cached in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();

	@Override
	public Object getData() {
		return player;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof Player) {
			player = (Player) data;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View v, Context c) {
		View vi = v;
		ViewHolder holder;

		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(c).getImageLoader();
		}

		// A view whose tag is not this class's ViewHolder is replaced by a fresh inflation.
		if (v != null && v.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) v.getTag();
		} else {
			if (inflater == null || inflater.getContext() != c) {
				inflater = LayoutInflater.from(c);
			}
			vi = inflater.inflate(com.zalvonor.fan10.R.layout.item_top_score, null);
			holder = new ViewHolder();
			// The goal count is written into the layout's tvPosition view.
			holder.tvGoals = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvPosition);
			holder.tvName = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvName);
			holder.tvLeagueName = (TextView) vi.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
			holder.ivImage = (ImageView) vi.findViewById(com.zalvonor.fan10.R.id.ivImage);
			holder.loading = (ProgressBar) vi.findViewById(com.zalvonor.fan10.R.id.progressBar);
			
			vi.setTag(holder);
		}

		// A null name clears whatever text the recycled view already had.
		if (player.getName() != null) {
			holder.tvName.setText(player.getName());
		} else {
			holder.tvName.setText("");
		}
		// Concatenating with "" turns the goal number into text, for example 12 becomes "12".
		holder.tvGoals.setText("" + player.goal);
		holder.tvLeagueName.setText(player.teamName);
		
		// The image URL is the template with its PLAYER_ID placeholder replaced by the player's
		// personID.
		String URL_FULL = ConnectionsWSFan10.URL_IMAGE_PLAYER.replace("PLAYER_ID", "" + player.personID);
		imageLoader.displayImage(URL_FULL, holder.ivImage, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {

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
						holder.loading.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

						// The spinner is hidden on completion, cancellation and failure, so it
						// does not stay visible once the load ends.
						holder.loading.setVisibility(View.INVISIBLE);
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;						
							// Only the first completed load of a URI fades in over 500 ms, and the
							// URI is then recorded.
							boolean firstDisplay = !displayedImages.contains(imageUri);
							if (firstDisplay) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				});
		
		return vi;
	}
	
	private static class ViewHolder {
		private TextView tvGoals;
		private TextView tvName;
		private TextView tvLeagueName;
		private ImageView ivImage;
		private ProgressBar loading;
	}

}
