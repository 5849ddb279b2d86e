/*
 * Listener tied to one progress bar and one image view: starting a load shows the bar and clears
 * the image, while completion, failure or cancellation hides the bar. The view given to the
 * constructor is the one cleared, even if the loader reports a different view.
 */
package com.zalvonor.fan10.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class MyImageLoaderListerner extends SimpleImageLoadingListener {

	private ProgressBar loading;
	private ImageView imageView;

	public MyImageLoaderListerner(ProgressBar loading, ImageView imageView) {
		this.loading = loading;
		this.imageView = imageView;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		super.onLoadingStarted(imageUri, view);
		loading.setVisibility(View.VISIBLE);
		// Clearing first stops a recycled view from showing its previous picture while the load
		// runs.
		imageView.setImageDrawable(null);
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		super.onLoadingCancelled(imageUri, view);
		loading.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		super.onLoadingFailed(imageUri, view, failReason);
		loading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Neither calls the superclass nor sets the bitmap; the loader itself displays the image.
	 */
	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		loading.setVisibility(View.INVISIBLE);
	}
	
}
