/*
 * An EditText whose font can be set from an asset path, given either in code or through the
 * customFont attribute of the TextViewPlus styleable when the view is inflated from XML. Loaded
 * typefaces are kept in a static map keyed by asset path, so each path is read from assets once
 * per process.
 */
package com.utilities.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.draletra.utilities.R;

import java.util.HashMap;
import java.util.Map;

public class EditTextPlus extends EditText
{
	private static final String TAG = "EditTextPlus";

	/**
	 * Shared by every EditTextPlus instance; failed loads are never stored, so each later call
	 * with that path retries the load.
	 */
	private static Map<String, Typeface> typefaces = new HashMap<String, Typeface>( 3 );

	public EditTextPlus( Context context )
	{
		super( context );
	}

	public EditTextPlus( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		setCustomFont( context, attrs );
	}

	public EditTextPlus( Context context, AttributeSet attrs, int defStyle )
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
	 * Returns false, leaving the current typeface unchanged, when loading from assets throws; the
	 * exception message is logged.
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
