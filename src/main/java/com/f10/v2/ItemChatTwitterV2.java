/*
 * Builds and binds one list row for a chat message in a social-post style: name, @handle, text,
 * optional attached image, relative date, like count and state, and profile picture. The adapter
 * passes the message in through setData and then calls getView. getView reuses a recycled row when
 * its tag holds a ViewHolder and otherwise inflates a new layout. The item is itself the click
 * listener for the reply, like, show-all-replies and image views. onClick routes each tap by view
 * id to a listener registered through the setters, or opens the detail screen for the image.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.utils.Formatear;
import com.zalvonor.fan10.utils.ImageLoadingListenerWithProgressBar;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemChatTwitterV2 implements Item, View.OnClickListener {
	/**
	 * Shared by all instances and set on the first getView call from the app's resource holder.
	 */
	protected static ImageLoader imageLoader = null;

	private OnItemClickListener clickReply;
	private OnItemClickListener clickLike;
	private OnItemClickListener clickShowAllReplies;
	private ChatMessage messageObject;

	/**
	 * A synchronized list shared across all rows. The completion callback below adds each URI when
	 * its bitmap first arrives, so the 500 ms fade runs once per URI and later loads of that URI
	 * appear without animation. Nothing here removes entries, so the list grows with each distinct
	 * URI.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Fades an image in only on its first successful load; the cancel, failure and start callbacks
	 * do nothing.
	 */
	SimpleImageLoadingListener simpleImageLoader = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// A null bitmap skips both the fade and the record, so a later successful load of the
			// same URI still animates.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				if (!displayedImages.contains(imageUri)) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

	};

	/**
	 * For attachments, an empty URI or a failed load shows the default profile drawable.
	 * IN_SAMPLE_POWER_OF_2 decodes at a power-of-two reduced size, and bitmaps are kept in the
	 * memory cache.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_profile)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.default_profile).cacheInMemory().build();
	/**
	 * Each builder call replaces the value set before it, so for profile pictures the empty-URI
	 * and failure images end up as the chat Twitter icon, not the default profile drawable.
	 */
	private DisplayImageOptions optionsProfilePicture = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_profile)
			.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.default_profile)
			.showImageForEmptyUri(R.drawable.ic_chat_twitter).showImageOnFail(R.drawable.ic_chat_twitter).cacheInMemory().build();

	public ItemChatTwitterV2(Context context, String types) {
	}

	@Override
	public Object getData() {
		return messageObject;
	}

	/**
	 * Anything that is not a ChatMessage, null included, is ignored and leaves the previous
	 * message in place.
	 */
	@Override
	public void setData(Object obj) {
		if (obj instanceof ChatMessage)
			messageObject = (ChatMessage) obj;
	}

	/**
	 * Holds the row's child views in the view tag, so a recycled row needs no findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		private TextView tvName;
		private TextView tvUsername;
		private TextView tvMessage;
		private TextView tvLikes;
		private TextView tvDate;
		private ImageView ivImage;
		private ImageView btnLike;
		private View btnReply;
		private View btnShowAllReplies;
		private ImageView ivProfilePicture;
		private View imageContainer;
		private ProgressBar progressbar;
	}

	/**
	 * Each field is set in both the shown and the hidden branch, because a recycled row may still
	 * carry another message's visibility, text or colours.
	 */
	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context contexto) {
		View vi = convertView;
		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(contexto).getImageLoader();

		ViewHolder holder;
		// The instanceof test also rejects recycled rows whose tag holds a different holder class,
		// such as the one in ItemChatVideoV2; those rows are inflated again.
		if (vi == null || !(vi.getTag() instanceof ViewHolder)) {
			// This is taken from the context of the screen that is showing the row.
			vi = LayoutInflater.from(contexto).inflate(R.layout.item_chat_twitter_v2, null);

			holder = new ViewHolder();
			holder.tvName = (TextView) vi.findViewById(R.id.item_chat_twitter_name);
			holder.tvUsername = (TextView) vi.findViewById(R.id.item_chat_twitter_username);
			holder.tvMessage = (TextView) vi.findViewById(R.id.item_chat_twitter_message);
			holder.tvDate = (TextView) vi.findViewById(R.id.item_chat_twitter_date);
			holder.ivImage = (ImageView) vi.findViewById(R.id.item_chat_twitter_image);
			holder.tvLikes = (TextView) vi.findViewById(R.id.item_chat_twitter_like_quantity);
			holder.btnLike = (ImageView) vi.findViewById(R.id.item_chat_twitter_like);
			holder.btnReply = vi.findViewById(R.id.item_chat_twitter_btn_reply);
			holder.btnShowAllReplies = vi.findViewById(R.id.tvShowAllReplies);
			holder.ivProfilePicture = (ImageView) vi.findViewById(R.id.item_chat_twitter_profile_user);
			holder.imageContainer = vi.findViewById(R.id.item_chat_twitter_image_container);
			holder.progressbar = (ProgressBar) vi.findViewById(R.id.item_chat_twitter_progressbar);

			vi.setTag(holder);
		} else
			holder = (ViewHolder) vi.getTag();

		// With no message set, the row keeps whatever a recycled view last showed, and only the
		// click listeners below are rebound.
		if (messageObject != null) {
			// Dates less than a week old read as relative times at minute resolution, such as "5
			// minutes ago" plus the clock time. Older dates are shown as an absolute date and
			// time.
			String dateString = (String) DateUtils.getRelativeDateTimeString(contexto, messageObject.getMessageDate().getDate().getTime(), DateUtils.MINUTE_IN_MILLIS,
					DateUtils.WEEK_IN_MILLIS, 0);

			if (dateString != null) {
				holder.tvDate.setText(dateString);
			}

			// The display name takes precedence and the username is the fallback. With neither
			// present, the name view is hidden.
			if (messageObject.getDisplayName() != null && !messageObject.getDisplayName().isEmpty()) {
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvName.setText(messageObject.getDisplayName());
			} else if (messageObject.getUserName() != null && !messageObject.getUserName().isEmpty()) {
				holder.tvName.setVisibility(View.VISIBLE);
				holder.tvName.setText(messageObject.getUserName());
			} else {
				holder.tvName.setVisibility(View.GONE);
			}

			if (messageObject.getMessage() != null && !messageObject.getMessage().isEmpty()) {
				holder.tvMessage.setVisibility(View.VISIBLE);
				holder.tvMessage.setText(messageObject.getMessage());
			} else
				holder.tvMessage.setVisibility(View.GONE);
			// A social name such as "fan" is shown as "@fan".
			if (messageObject.getSocialName() != null && !messageObject.getSocialName().isEmpty()) {
				holder.tvUsername.setText("@" + messageObject.getSocialName());
				holder.tvUsername.setVisibility(View.VISIBLE);
			} else {
				holder.tvUsername.setVisibility(View.GONE);

			}
			// The attached image loads with a progress bar listener; without a URL the whole
			// container is hidden.
			if (messageObject.getImg() != null && !messageObject.getImg().isEmpty()) {
				holder.imageContainer.setVisibility(View.VISIBLE);
				Log.e("PrincipalActivity", "messageObject.getImg()" + messageObject.getImg());
				ImageLoader.getInstance().displayImage(messageObject.getImg(), holder.ivImage, options,
						new ImageLoadingListenerWithProgressBar(holder.progressbar, ImageLoadingListenerWithProgressBar.AnimationTime.ALWAYS, false));

			} else
				holder.imageContainer.setVisibility(View.GONE);

			// A count of zero or less leaves the label blank instead of showing "0"; for example,
			// 3 likes shows "3".
			String likes = "";
			if (messageObject.getLikes() > 0)
				likes += messageObject.getLikes();
			holder.tvLikes.setText(likes);
			if (messageObject.isLiked()) {
				holder.btnLike.setImageResource(R.drawable.btn_like_orange);
				holder.tvLikes.setTextColor(contexto.getResources().getColor(R.color.orange));
			} else {
				holder.btnLike.setImageResource(R.drawable.btn_like);
				holder.tvLikes.setTextColor(contexto.getResources().getColor(R.color.gray_normal));
			}
			// Only top-level messages (level 0) with more responses than MAX_CHAT_MESSAGES_REPLIES
			// show the button. If the constant were 3, a root message with 4 responses would show
			// it and one with 3 would not.
			if (messageObject.getMessageLevel() == 0 && messageObject.getResponses() != null && messageObject.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES)
				holder.btnShowAllReplies.setVisibility(View.VISIBLE);
			else
				holder.btnShowAllReplies.setVisibility(View.GONE);
			// Passing null still goes through the loader, so a recycled row's old picture is
			// replaced by the empty-URI image from optionsProfilePicture.
			if (messageObject.getSocialImage() != null)
				ImageLoader.getInstance().displayImage(messageObject.getSocialImage(), holder.ivProfilePicture, optionsProfilePicture);
			else
				ImageLoader.getInstance().displayImage(null, holder.ivProfilePicture, optionsProfilePicture);
		}

		// Listeners are rebound on every call, so a recycled row's clicks reach the item whose
		// data the row now shows.
		holder.btnShowAllReplies.setOnClickListener(this);
		holder.btnReply.setOnClickListener(this);
		holder.btnLike.setOnClickListener(this);
		holder.ivImage.setOnClickListener(this);

		return vi;
	}

	/**
	 * A listener left null makes its button's click do nothing.
	 */
	public void setClickListenerReply(OnItemClickListener onClick) {
		this.clickReply = onClick;
	}

	public void setClickListenerLike(OnItemClickListener clickLike) {
		this.clickLike = clickLike;
	}

	public void setClickShowAllReplies(OnItemClickListener clickShowAllReplies) {
		this.clickShowAllReplies = clickShowAllReplies;
	}

	/**
	 * For the reply, like and show-all-replies buttons, the click is forwarded to the matching
	 * listener along with the current message. The image needs no listener: the message is
	 * converted with Formatear.cambiaChatMessage and NewDetailActivity is started from the clicked
	 * view's context, with the result under both the "selectedNew" and "new" extras.
	 */
	@Override
	public void onClick(View v) {
		Log.e("PrincipalActivity", "v.getId()" + v.getId());
		switch (v.getId()) {
		case R.id.item_chat_twitter_btn_reply:
			if (clickReply != null)
				clickReply.onClick(v, messageObject);
			break;
		case R.id.item_chat_twitter_image:
			// Open the message in the detail screen
			Intent i = new Intent(v.getContext(), NewDetailActivity.class);
			i.putExtra("selectedNew", Formatear.cambiaChatMessage(messageObject));
			i.putExtra("new", Formatear.cambiaChatMessage(messageObject));
			v.getContext().startActivity(i);

			break;

		case R.id.item_chat_twitter_like:
			if (clickLike != null)
				clickLike.onClick(v, messageObject);
			break;
		case R.id.tvShowAllReplies:
			if (clickShowAllReplies != null)
				clickShowAllReplies.onClick(v, messageObject);
			break;
		}
	}
}
