/*
 * Draws one video news row for a generic list adapter. setData accepts only VideoNews, and getView
 * reuses a recycled row when its tag is this class's ViewHolder, otherwise it inflates
 * item_news_video and caches its views in a new holder. The row is then filled from the stored
 * item, with the thumbnail loaded asynchronously through the shared image loader.
 */
package com.zalvonor.fan10.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.VideoNews;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;

import java.text.DateFormat;

/**
 * News-feed row of the videos category: thumbnail, title, description and date of a VideoNews.
 */
public class ItemNewsVideo implements Item {

	private VideoNews videoNews;

	/**
	 * The launcher icon is shown for an empty or failed thumbnail URL; power-of-two downsampling
	 * limits decoded bitmap size, and decoded images are kept in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_launcher)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
			.showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();

	@Override
	public Object getData() {
		return videoNews;
	}

	@Override
	public void setData(Object data) {
		// Data of any other type is ignored, leaving the previous item in place.
		if (data instanceof VideoNews) {
			videoNews = (VideoNews) data;
		}
	}

	@Override
	public View getView(View convertView, Context context) {
		ViewHolder holder;
		View view;
		// The tag type check keeps a row built by another Item class from being cast and reused
		// here.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(context).inflate(R.layout.item_news_video, null);
			holder = new ViewHolder();
			holder.ivThumbnail = (ImageView) view.findViewById(R.id.iv_thumbnail_news_video);
			holder.tvTitle = (TextView) view.findViewById(R.id.tv_title_news_video);
			holder.tvDescription = (TextView) view.findViewById(R.id.tv_description_news_video);
			holder.tvDate = (TextView) view.findViewById(R.id.tv_date_news_video);
			view.setTag(holder);
		}

		// With no item set, a recycled row keeps the texts and image it showed before.
		if (videoNews != null) {
			holder.tvTitle.setText(videoNews.getTitle());
			holder.tvDescription.setText(videoNews.getDescription());
			if (videoNews.getDate() != null) {
				holder.tvDate.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(videoNews.getDate()));
			} else {
				holder.tvDate.setText("");
			}
			ResourcesFan10.getInstance(context).getImageLoader()
					.displayImage(videoNews.getThumbnail(), holder.ivThumbnail, options);
		}
		return view;
	}

	private static class ViewHolder {
		private ImageView ivThumbnail;
		private TextView tvTitle;
		private TextView tvDescription;
		private TextView tvDate;
	}
}
