/*
 * A RadioButton that takes its font from an asset path, set in code or read from the customFont
 * attribute of the TextViewPlus styleable during inflation. It keeps a static cache of typefaces
 * by asset path, separate from EditTextPlus's cache, so the same font used by both classes is
 * loaded twice.
 */
package com.utilities.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RadioButton;

import com.draletra.utilities.R;

import java.util.HashMap;
import java.util.Map;

public class RadioButtonPlus extends RadioButton
{
	private static final String TAG = "TextViewPlus";

	private static Map<String, Typeface> typefaces = new HashMap<String, Typeface>( 3 );

	public RadioButtonPlus( Context context )
	{
		super( context );
	}

	public RadioButtonPlus( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setCustomFont( context, attrs );
	}

	public RadioButtonPlus( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		setCustomFont( context, attrs );
	}

	private void setCustomFont( Context context, AttributeSet attrs )
	{
		TypedArray arr = context.obtainStyledAttributes( attrs, R.styleable.TextViewPlus );
		String customFont = arr.getString( R.styleable.TextViewPlus_customFont );
		setCustomFont( context, customFont );
		arr.recycle();
	}

	/**
	 * Returns false and keeps the current typeface when the asset cannot be loaded; only
	 * successful loads enter the cache, so a missing font is retried on each call.
	 */
	public boolean setCustomFont( Context context, String asset )
	{
		Typeface tf = null;
		if( typefaces.containsKey( asset ) )
		{
			tf = typefaces.get( asset );
		} else
		{
			try
			{
				tf = Typeface.createFromAsset( context.getAssets(), asset );
				typefaces.put( asset, tf );
			} catch( Exception e )
			{
				Log.e( TAG, "Could not get typeface: " + e.getMessage() );
				return false;
			}
		}
		setTypeface( tf );
		return true;
	}

}
