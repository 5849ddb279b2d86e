/*
 * Draws the view's drawable as a circle the same way as CircularImageView, but the border paint is
 * transparent, so only the image circle shows. loadBitmap also turns drawables that are not
 * bitmaps into a bitmap. Without an exact spec, measurement uses the drawable's intrinsic size
 * plus the border on both sides. onMeasure stores the size minus the border for onDraw, which
 * places both circles from viewWidth alone.
 */
package com.zalvonor.fan10.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CircularImageViewWithoutBorder extends ImageView {

	private int viewWidth, viewHeight;
	private Bitmap image;
	private Paint paint, paintBorder;
	private BitmapShader shader;
	/**
	 * Still sets the inset of the image circle and the amount subtracted in onMeasure, even though
	 * the border itself is painted transparent.
	 */
	private int borderWidth = 4;
	
	
	public CircularImageViewWithoutBorder(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public CircularImageViewWithoutBorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CircularImageViewWithoutBorder(Context context) {
		super(context);
		setup();
	}
	@SuppressLint("NewApi")
	private void setup() {
		paint = new Paint();
		paint.setAntiAlias(true);

		paintBorder = new Paint();
		// The outer circle is still drawn each time, but in this transparent color it leaves no
		// visible mark.
		setBorderColor(Color.TRANSPARENT);
		paintBorder.setAntiAlias(true);

		paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, paintBorder);
		}

		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (paintBorder != null)
			paintBorder.setColor(borderColor);

		this.invalidate();
	}

	private void loadBitmap() {
		// Drawables that are not a BitmapDrawable are rendered into a bitmap. A null drawable
		// leaves the previously loaded image in use.
		Drawable drawable = this.getDrawable();

		if (drawable instanceof BitmapDrawable) {
			image = ((BitmapDrawable) drawable).getBitmap();
		} else if (drawable != null) {
			// Drawables without an intrinsic size report a non-positive value and are rendered at
			// the view's current size; if that is also zero, as before the first layout, no bitmap
			// is made.
			int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
			int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
			if (w > 0 && h > 0) {
				image = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				// The drawable is drawn into a fresh ARGB bitmap at that size, and its bounds are
				// put back afterwards so the bounds ImageView set for its own layout are left as
				// they were.
				Rect oldBounds = drawable.copyBounds();
				drawable.setBounds(0, 0, w, h);
				drawable.draw(new Canvas(image));
				drawable.setBounds(oldBounds);
			}
		}
	} 

	@SuppressLint("DrawAllocation") 
	@Override
	public void onDraw(Canvas canvas) {
		loadBitmap();

		// init shader
		if (image != null) {
			// The bitmap is stretched to the full canvas with clamped edges; the circles below
			// reveal the part of it under them.
			shader = new BitmapShader(Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false), 
					Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);

			// Circular image
			int circleCenter = viewWidth / 2;
			// Example: width 100 and borderWidth 4 give viewWidth 92 and circleCenter 46, so the
			// image circle is centered at (50, 50) with radius 42.
			canvas.drawCircle(circleCenter
					+ borderWidth, circleCenter
					+ borderWidth, circleCenter + borderWidth - 4.0f,
					paintBorder);

			canvas.drawCircle(circleCenter
					+ borderWidth, circleCenter
					+ borderWidth, circleCenter - 4.0f,
					paint);
			
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width = measureWidth(widthMeasureSpec);
		int height = measureHeight(heightMeasureSpec, widthMeasureSpec);

		// These content sizes are stored for onDraw.
		viewWidth = width - (borderWidth * 2);
		viewHeight = height - (borderWidth * 2);

		setMeasuredDimension(width, height);
	}

	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
			result = specSize;
		} else {
			// Without an exact spec this uses the drawable width plus the border.
			Drawable drawable = getDrawable();
			// Example: intrinsic width 120 and borderWidth 4 give 128; under AT_MOST 100 this is
			// capped to 100, and under UNSPECIFIED it stays 128. A negative intrinsic width counts
			// as 0.
			result = (drawable != null ? Math.max(drawable.getIntrinsicWidth(), 0) : 0) + borderWidth * 2;
			if (specMode == MeasureSpec.AT_MOST)
				result = Math.min(result, specSize);
		}

		return result;
	}

	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
			result = specSize;
		} else {
			Drawable drawable = getDrawable();
			result = (drawable != null ? Math.max(drawable.getIntrinsicHeight(), 0) : 0) + borderWidth * 2;
			if (specMode == MeasureSpec.AT_MOST)
				result = Math.min(result, specSize);
		}

		// The 2 extra pixels are added in every mode and after the AT_MOST cap, so an exact spec
		// of 100 gives 102 and an intrinsic height of 80 with border 4 gives 90.
		return (result + 2);
	}

}
