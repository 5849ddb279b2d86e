/*
 * Builds one list row for a group member. getView reuses or inflates the row and shows the
 * member's display name, falling back to the username. When the item is marked admin, it also
 * shows a delete icon that switches to a confirm button wired to the delete listener. The confirm
 * state lives in isDeleteVisible on the item, so rebinding a row restores which of the two
 * controls shows. The picture loads through the shared static image loader with a progress bar and
 * fades in the first time this item shows a URL.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.User;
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

public class ItemGroupMember implements Item {
	private User user;

	protected static ImageLoader imageLoader;

	/**
	 * Set by setAdmin before getView; when false, both delete controls are hidden.
	 */
	private boolean isAdmin;

	/**
	 * Per instance here, and rebuilt only when a different Context arrives.
	 */
	private LayoutInflater inflater;

	private DisplayImageOptions options;

	private static class ViewHolder {
		private TextView tvUserName;
		private ImageView ivImage;
		private ImageView ivDelete;
		private Button btnConfirmDelete;
		private ProgressBar loading;
	}

	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	@Override
	public Object getData() {
		return user;
	}

	@Override
	public void setData(Object data) {
		if (data instanceof User) {
			this.user = (User) data;
		}
	}

	/**
	 * Whether the confirm button replaces the delete icon. It is kept on the item, not the view,
	 * so it follows the user rather than whichever reused row shows them.
	 */
	private boolean isDeleteVisible = false;

	/**
	 * Attached to the confirm button only while the confirm state is on; the button carries the
	 * user in its tag.
	 */
	private View.OnClickListener listenerDeleteUser;

	private View.OnClickListener clickListener;

	public ItemGroupMember() {
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_profile)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.default_profile).cacheInMemory()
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

		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			if (inflater == null || inflater.getContext() != mContext) {
				inflater = LayoutInflater.from(mContext);
			}

			convertView = inflater.inflate(R.layout.item_group_member, null);
			viewHolder = new ViewHolder();

			viewHolder.tvUserName = (TextView) convertView
					.findViewById(R.id.tvUsername);

			viewHolder.ivImage = (ImageView) convertView
					.findViewById(R.id.ivImage);

			viewHolder.ivDelete = (ImageView) convertView
					.findViewById(R.id.ivDeleteUser);

			viewHolder.btnConfirmDelete = (Button) convertView
					.findViewById(R.id.btnConfirmDelete);

			viewHolder.loading = (ProgressBar) convertView
					.findViewById(R.id.progressBar);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Set user name
		if (user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
			viewHolder.tvUserName.setText(user.getDisplayName());
		} else if (user.getUsername() != null) {
			viewHolder.tvUserName.setText(user.getUsername());
		} else {
			viewHolder.tvUserName.setText("");
		}

		// Configure delete btn
		if (isAdmin) {
			// The icon and the button are always opposites: with confirm on only the button shows,
			// with it off only the icon.
			viewHolder.ivDelete.setVisibility(isDeleteVisible ? View.GONE : View.VISIBLE);
			viewHolder.btnConfirmDelete.setVisibility(isDeleteVisible ? View.VISIBLE : View.GONE);
			// The tag is refreshed on every bind because the button may come from another member's
			// row.
			viewHolder.btnConfirmDelete.setTag(user);
			if (isDeleteVisible && listenerDeleteUser != null) {
				viewHolder.btnConfirmDelete.setOnClickListener(listenerDeleteUser);
			}
			final ViewHolder viewHolder2 = viewHolder;

			// A new listener is set on each bind and replaces the one from the row's previous
			// user, so a click always toggles this item's state.
			viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					viewHolder2.btnConfirmDelete.setTag(user);
					// The first click turns confirm on, swaps the icon for the button and attaches
					// the delete listener. The else branch turns confirm off and hides the button;
					// the next getView then sets the icon's visibility again.
					if (!isDeleteVisible) {
						isDeleteVisible = true;
						viewHolder2.btnConfirmDelete
								.setVisibility(View.VISIBLE);
						viewHolder2.ivDelete.setVisibility(View.GONE);

						if (listenerDeleteUser != null) {
							viewHolder2.btnConfirmDelete
									.setOnClickListener(listenerDeleteUser);
						}
					} else {
						isDeleteVisible = false;

						viewHolder2.btnConfirmDelete.setVisibility(View.GONE);
					}

				}
			});
		} else {
			// Non-admin rows hide both controls so that a reused admin row does not keep them.
			viewHolder.ivDelete.setVisibility(View.GONE);
			viewHolder.btnConfirmDelete.setVisibility(View.GONE);
		}

		// image
		String img = user.getImg();

		// A null URL shows the default picture and no loading indicator.
		if (img != null) {
			final ViewHolder viewHolder2 = viewHolder;
			imageLoader.displayImage(img, viewHolder.ivImage, options,
					new SimpleImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							// Clearing the picture keeps a reused row from showing the previous
							// member while this one loads.
							ImageView imgV = (ImageView) view;

							imgV.setImageDrawable(null);
							viewHolder2.loading.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							super.onLoadingCancelled(imageUri, view);
							viewHolder2.loading.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
							viewHolder2.loading.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The spinner is hidden on every completion; the fade-in runs only for
							// each URL's first completion on this item.
							viewHolder2.loading.setVisibility(View.INVISIBLE);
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
		} else {
			// Passing the null through the loader, rather than setting a drawable directly, lets
			// the options pick the empty-URI picture.
			imageLoader.displayImage(null, viewHolder.ivImage, options);
			viewHolder.loading.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public View.OnClickListener getListenerDeleteUser() {
		return listenerDeleteUser;
	}

	public void setListenerDeleteUser(View.OnClickListener listenerDeleteUser) {
		this.listenerDeleteUser = listenerDeleteUser;
	}
}
