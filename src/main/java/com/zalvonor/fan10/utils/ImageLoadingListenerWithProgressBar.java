/*
 * Image-loading listener that shows an optional progress view while a load runs and hides it on
 * failure or completion. On completion it can replace the image with a rounded-corner copy and
 * clear the background of a container view kept in the image view's tag, then fades the image in
 * according to the chosen AnimationTime. The record of animated URIs is static, so ONLY_FIRST_TIME
 * applies across all listener instances. Cancelled loads leave the progress view as it was.
 */
package com.zalvonor.fan10.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.utilities.utils.GenericUtilities;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ImageLoadingListenerWithProgressBar implements ImageLoadingListener{
	private View progressBar;
	/**
	 * Fade duration in milliseconds passed to FadeInBitmapDisplayer.
	 */
	private static final int ANIMATION_TIME = 2000;
	/**
	 * Each animate call appends, even under ALWAYS, so a URI can appear more than once; entries
	 * are never removed.
	 */
	static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private AnimationTime animationType;
	private boolean rounded;
	
	/**
	 * ALWAYS fades every completed load, ONLY_FIRST_TIME only URIs not yet in the shared list,
	 * NO_ANIMATION none.
	 */
	public enum AnimationTime{
		NO_ANIMATION,
		ONLY_FIRST_TIME,  
		ALWAYS;
	}
	
	public ImageLoadingListenerWithProgressBar(AnimationTime animationTime,boolean rounded){
		animationType = animationTime;
		this.rounded = rounded;
	}
	
	public ImageLoadingListenerWithProgressBar(ProgressBar progressBar, AnimationTime animationTime, boolean rounded){
		animationType = animationTime;
		this.rounded = rounded;
		this.progressBar = progressBar;
	}
	
	public void setProgressBar(View v) {
		progressBar = v;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
		// Only switches from INVISIBLE, so a progress view set to GONE stays gone.
		if (progressBar != null && progressBar.getVisibility() == View.INVISIBLE)
			progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
			progressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

		// The rounded copy is set on the view directly, and a View stored as the tag gets a
		// transparent background so it does not show behind the cut corners.
		if(rounded && loadedImage != null){
			ImageView imageRounded = (ImageView) view;
			imageRounded.setImageBitmap(getRoundedCornerBitmap(
					view.getContext(), loadedImage));
			if (view.getTag() != null
					&& (view.getTag() instanceof View)) {
				View contView = (View) view.getTag();
				contView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		// Hidden before the null-bitmap return so the progress view goes away even when no image
		// came back.
		if (progressBar != null && progressBar.getVisibility() == View.VISIBLE)
			progressBar.setVisibility(View.INVISIBLE);

		if (loadedImage == null)
			return;

		ImageView imageView = (ImageView) view;
		

		switch (animationType) {
		case ALWAYS:
			animate(imageUri, imageView);
			break;
		case ONLY_FIRST_TIME:
			if (!displayedImages.contains(imageUri)) {
				animate(imageUri, imageView);
			}
			break;
		case NO_ANIMATION:
			break;
		}

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
	
	private void animate(String imageUri, ImageView view) {
		FadeInBitmapDisplayer.animate(view, ANIMATION_TIME);
		displayedImages.add(imageUri);
	}
	
	/**
	 * Paints an opaque rounded rectangle with a 10 dp corner radius, then draws the input with
	 * SRC_IN so only pixels inside the rectangle survive; the ARGB_8888 output has the input's
	 * size and transparent corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap input) {
		Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, input.getWidth(), input.getHeight());
		final RectF rectF = new RectF(rect);

		final float roundPx = GenericUtilities.convertDpToPixel(10, context);

		paint.setAntiAlias(true);
		// Clears to fully transparent so the area outside the rounded rectangle keeps alpha 0.
		canvas.drawARGB(0, 0, 0, 0);
		// Serves only as a mask: SRC_IN keeps the source pixels where the mask has alpha, so this
		// colour never shows.
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(input, rect, rect, paint);

		return output;
	}
}
