/*
 * Builds and binds a list row for a video preview, with a caption, a thumbnail and a YouTube or
 * Vine badge, from either a ChatMessage or a News object. setData stores whichever of the two it
 * receives. getData, getView and onClick all use the chat message when one is set and fall back to
 * the news item otherwise. Rows are recycled through a ViewHolder kept in the view's tag, and a
 * tap on the thumbnail container goes to the listener set with setOnClickVideo, together with the
 * data object.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.utils.ImageLoadingListenerWithProgressBar;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListener;

public class ItemChatVideoV2 implements Item, View.OnClickListener {

	protected static ImageLoader imageLoader;
	private ChatMessage messageObject;
	private News newsObject;

	private OnItemClickListener onClickVideo;

	/**
	 * EXACTLY_STRETCHED scales the bitmap to the target view's size, enlarging smaller images if
	 * needed. The default profile drawable covers empty and failed URIs.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_profile)
			.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).showImageOnFail(R.drawable.default_profile).cacheInMemory().build();

	public ItemChatVideoV2(Context context, String types) {
	}

	public ItemChatVideoV2(Context context) {
	}

	@Override
	public Object getData() {
		if (messageObject != null) {
			return messageObject;
		}
		return newsObject;
	}

	/**
	 * Each type fills its own field without clearing the other. Once a ChatMessage is set, a later
	 * News is stored but never shown. Any other type is ignored.
	 */
	@Override
	public void setData(Object obj) {
		if (obj instanceof ChatMessage)
			messageObject = (ChatMessage) obj;
		else if (obj instanceof News) {
			newsObject = (News) obj;
			Log.e("NewsFragment set data", obj.toString());
		}
	}

	private static class ViewHolder {
		private TextView tvMessage;
		private ImageView ivThumbnail;
		private View containerThumbnail;
		private ImageView ivIcon;
		private ProgressBar progressbar;
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context contexto) {
		View vi = convertView;
		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(contexto).getImageLoader();

		ViewHolder holder;
		// A recycled row tagged with another class's holder is inflated again instead of being
		// cast.
		if (vi == null || !(vi.getTag() instanceof ViewHolder)) {
			vi = LayoutInflater.from(contexto).inflate(R.layout.item_chat_video_v2, null);
			holder = new ViewHolder();
			holder.tvMessage = (TextView) vi.findViewById(R.id.item_chat_video_message);
			holder.ivThumbnail = (ImageView) vi.findViewById(R.id.item_chat_video_thumbnail);
			holder.containerThumbnail = vi.findViewById(R.id.item_chat_video_container_thumbnail);
			holder.ivIcon = (ImageView) vi.findViewById(R.id.item_chat_video_icon);
			holder.progressbar = (ProgressBar) vi.findViewById(R.id.item_chat_video_progressbar);
			vi.setTag(holder);

		} else {
			holder = (ViewHolder) vi.getTag();
		}

		if (messageObject != null) {
			if (messageObject.getSocialTitle() != null) {
				holder.tvMessage.setText(messageObject.getSocialTitle());
			} else {
				holder.tvMessage.setText("");
			}
			// Without a URL, any pending load for this view is cancelled before the placeholder is
			// set, so a slower load started for an earlier row cannot overwrite it.
			if (messageObject.getImg() != null && !messageObject.getImg().isEmpty()) {
				ImageLoader.getInstance().displayImage(messageObject.getImg(), holder.ivThumbnail, options,
						new ImageLoadingListenerWithProgressBar(holder.progressbar, ImageLoadingListenerWithProgressBar.AnimationTime.ONLY_FIRST_TIME, false));
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.ivThumbnail);
				holder.ivThumbnail.setImageResource(R.drawable.default_profile);
			}

			// Other types clear the badge, so a recycled row does not keep an earlier item's icon.
			if (messageObject.getType() == ChatMessage.MessageType.YOUTUBE) {
				holder.ivIcon.setImageResource(R.drawable.ic_youtube);
			} else if (messageObject.getType() == ChatMessage.MessageType.VINE) {
				holder.ivIcon.setImageResource(R.drawable.ic_vine);
			} else {
				holder.ivIcon.setImageDrawable(null);
			}
		} else if (newsObject != null) {
			if (newsObject.getText() != null) {
				holder.tvMessage.setText(newsObject.getText());
			} else {
				holder.tvMessage.setText("");
			}
			// News rows use the low-resolution image URL.
			if (newsObject.getImgLow() != null && !newsObject.getImgLow().isEmpty()) {
				ImageLoader.getInstance().displayImage(newsObject.getImgLow(), holder.ivThumbnail, options,
						new ImageLoadingListenerWithProgressBar(holder.progressbar, ImageLoadingListenerWithProgressBar.AnimationTime.ONLY_FIRST_TIME, false));
			} else {
				ImageLoader.getInstance().cancelDisplayTask(holder.ivThumbnail);
				holder.ivThumbnail.setImageResource(R.drawable.default_profile);
			}

			// News type 3 is a YouTube video, 4 a Vine
			if (newsObject.getType() == 3) {
				holder.ivIcon.setImageResource(R.drawable.ic_youtube);
			} else if (newsObject.getType() == 4) {
				holder.ivIcon.setImageResource(R.drawable.ic_vine);
			} else {
				holder.ivIcon.setImageDrawable(null);
			}
		}

		// Rebound on every call, so a tap reports the data this item holds now.
		holder.containerThumbnail.setOnClickListener(this);

		return vi;
	}

	public OnItemClickListener getOnClickVideo() {
		return onClickVideo;
	}

	public void setOnClickVideo(OnItemClickListener onClickVideo) {
		this.onClickVideo = onClickVideo;
	}

	/**
	 * Sends the chat message when one is set, otherwise the news object, which is null if setData
	 * never received either type.
	 */
	@Override
	public void onClick(View v) {
		if (onClickVideo != null) {
			if (messageObject != null) {
				onClickVideo.onClick(v, messageObject);
			} else
				onClickVideo.onClick(v, newsObject);
		}
	}
}
