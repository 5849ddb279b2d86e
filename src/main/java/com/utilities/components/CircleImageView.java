/*
 * Draws the view's drawable as a circle with a ring on top. The image is center-cropped to fill
 * the smaller padded side. The three-argument constructor reads the border color and width from
 * XML, and setup loads them into the stroke paint. onDraw rebuilds the bitmap shader from the
 * current drawable on every pass.
 */
package com.utilities.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.draletra.utilities.R;

/**
 * ImageView that draws its image cropped to a circle, with a border ring of
 * circle_border_width in circle_border_color.
 */
public class CircleImageView extends ImageView
{
	private final Paint bitmapPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Paint borderPaint = new Paint( Paint.ANTI_ALIAS_FLAG );
	private final Matrix shaderMatrix = new Matrix();
	/**
	 * The one-argument constructor reads no attributes, so it keeps white and width 0, which draws
	 * no ring.
	 */
	private int borderColor = Color.WHITE;
	private int borderWidth = 0;

	public CircleImageView( Context context )
	{
		super( context );
		setup();
	}

	public CircleImageView( Context context, AttributeSet attrs )
	{
		this( context, attrs, 0 );
	}

	public CircleImageView( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.CircleImageView, defStyle, 0 );
		borderColor = a.getColor( R.styleable.CircleImageView_circle_border_color, Color.WHITE );
		borderWidth = a.getDimensionPixelSize( R.styleable.CircleImageView_circle_border_width, 0 );
		// The TypedArray must be recycled after reading. setup runs last so the paint gets the
		// values just read.
		a.recycle();
		setup();
	}

	private void setup()
	{
		borderPaint.setStyle( Paint.Style.STROKE );
		borderPaint.setColor( borderColor );
		borderPaint.setStrokeWidth( borderWidth );
	}

	@Override
	protected void onDraw( Canvas canvas )
	{
		Bitmap bitmap = getBitmap( getDrawable() );
		if( bitmap == null )
		{
			return;
		}
		// The diameter is the smaller padded side. For example, a 200x120 view with 10 px padding
		// on every side gives min(180, 100) = 100.
		float size = Math.min( getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom() );
		if( size <= 0 )
		{
			return;
		}
		float cx = getPaddingLeft() + ( getWidth() - getPaddingLeft() - getPaddingRight() ) / 2f;
		float cy = getPaddingTop() + ( getHeight() - getPaddingTop() - getPaddingBottom() ) / 2f;
		float radius = size / 2f;

		// Center-crops the bitmap into the circle.
		BitmapShader shader = new BitmapShader( bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP );
		// Scales the shorter bitmap side to the diameter and centres the result on (cx, cy). A
		// 400x300 bitmap in a 100 px circle gets scale 1/3 and becomes about 133x100; the circle
		// clips the extra width.
		float scale = size / Math.min( bitmap.getWidth(), bitmap.getHeight() );
		shaderMatrix.setScale( scale, scale );
		shaderMatrix.postTranslate( cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f );
		shader.setLocalMatrix( shaderMatrix );
		bitmapPaint.setShader( shader );

		canvas.drawCircle( cx, cy, radius - borderWidth, bitmapPaint );
		if( borderWidth > 0 )
		{
			// A stroke is centred on its path, so radius minus half the width keeps the whole ring
			// inside the circle. With radius 50 and width 4, the ring spans 46 to 50, just outside
			// the image circle drawn above.
			canvas.drawCircle( cx, cy, radius - borderWidth / 2f, borderPaint );
		}
	}

	/**
	 * A BitmapDrawable gives its bitmap directly. Any other drawable is rendered into a new ARGB
	 * bitmap at its intrinsic size, using 1 px for a side it does not report, so a plain color
	 * still fills the circle after scaling.
	 */
	private Bitmap getBitmap( Drawable drawable )
	{
		if( drawable == null )
		{
			return null;
		}
		if( drawable instanceof BitmapDrawable )
		{
			return ( (BitmapDrawable) drawable ).getBitmap();
		}
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888 );
		Canvas canvas = new Canvas( bitmap );
		drawable.setBounds( 0, 0, width, height );
		drawable.draw( canvas );
		return bitmap;
	}
}
