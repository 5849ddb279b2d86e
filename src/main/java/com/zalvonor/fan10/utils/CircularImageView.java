/*
 * Draws the view's bitmap drawable clipped to a circle, over a larger circle in the border paint
 * (white by default), in place of the usual ImageView drawing, and draws nothing while no bitmap
 * has been loaded. Each constructor calls setup to prepare both paints once. onMeasure stores the
 * size minus the border on both sides in viewWidth and viewHeight, and onDraw reads viewWidth to
 * place both circles. Each draw reloads the bitmap and rescales it to the canvas, so a new bitmap
 * drawable shows on the next redraw.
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
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CircularImageView extends ImageView {

	/**
	 * Measured size minus borderWidth on each side, set in onMeasure; only viewWidth is read when
	 * drawing, so the circle size follows the width alone.
	 */
	private int viewWidth, viewHeight;
	private Bitmap image;
	private Paint paint, paintBorder;
	private BitmapShader shader;
	private int borderWidth = 4;
	
	
	public CircularImageView(Context context,AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public CircularImageView(Context context) {
		super(context);
		setup();
	}
	@SuppressLint("NewApi")
	private void setup() {
		paint = new Paint();
		paint.setAntiAlias(true);

		paintBorder = new Paint();
		// paintBorder already exists at this point, so the null check in setBorderColor passes and
		// white is applied.
		setBorderColor(Color.WHITE);
		paintBorder.setAntiAlias(true);

		// The shadow color is transparent. A software layer is requested with paintBorder so a
		// shadow layer can render on shapes, since hardware-accelerated drawing on many platform
		// levels applies shadow layers only to text.
		paintBorder.setShadowLayer(4.0f, 0.0f, 2.0f, Color.TRANSPARENT);
		if (Build.VERSION.SDK_INT >= 11) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, paintBorder);
		}

		this.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		this.setScaleType(ScaleType.CENTER_INSIDE);
	}

	/**
	 * The new width is used in drawing at once, but viewWidth keeps the old border subtracted
	 * until the next measure pass.
	 */
	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
		this.invalidate();
	}

	public void setBorderColor(int borderColor) {
		if (paintBorder != null)
			paintBorder.setColor(borderColor);

		this.invalidate();
	}

	/**
	 * Only BitmapDrawable sources are loaded; any other drawable type is ignored. A null or
	 * non-bitmap drawable keeps the last loaded bitmap.
	 */
	private void loadBitmap() {
		if (this.getDrawable() instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
			image = bitmapDrawable.getBitmap();
		}
	} 

	@SuppressLint("DrawAllocation") 
	@Override
	public void onDraw(Canvas canvas) {
		loadBitmap();

		// init shader
		if (image != null) {
			// The bitmap is stretched to the whole canvas, ignoring aspect ratio, with clamped
			// edges; each circle filled with this shader shows the part of the stretched image
			// that lies under it.
			shader = new BitmapShader(Bitmap.createScaledBitmap(image, canvas.getWidth(), canvas.getHeight(), false), 
					Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP);
			paint.setShader(shader);

			// Circular image
			int circleCenter = viewWidth / 2;
			// Example: a 100 px wide view with borderWidth 4 gives viewWidth 92 and circleCenter
			// 46, so both circles are centered at (50, 50); the border circle has radius 46 and
			// the image circle radius 42, leaving a 4 px ring.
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

		viewWidth = width - (borderWidth * 2);
		viewHeight = height - (borderWidth * 2);

		setMeasuredDimension(width, height);
	}

	/**
	 * Returns the offered spec size in every mode, so a wrap_content width takes all the width the
	 * parent offers.
	 */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
			result = specSize;
		} else {
			// When the size is not exact, the size offered by the parent is used.
			result = specSize;
		}

		return result;
	}

	/**
	 * Also returns the offered size in every mode and then adds 2 pixels, so a height spec of 100
	 * measures as 102.
	 */
	private int measureHeight(int measureSpecHeight, int measureSpecWidth) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpecHeight);
		int specSize = MeasureSpec.getSize(measureSpecHeight);

		if (specMode == MeasureSpec.EXACTLY) {
			// The parent has determined an exact size for the child.
			result = specSize;
		} else {
			result = specSize;
		}

		return (result + 2);
	}

}
