/*
 * Shows a themed dialog with a title and three text actions: take photo, gallery and remove. The
 * caller attaches a click listener to each action through the setters and can change the title
 * through getTitleTextView. When canDelete is false, the remove action and the line_last view are
 * hidden.
 */
package com.utilities.components;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.draletra.utilities.R;

/**
 * Dialog to take a photo, pick one from the gallery or, when canDelete, remove the current one.
 */
public class PhotoContactDialog extends Dialog
{
	private TextView tvTitle;
	private TextView tvTakePhoto;
	private TextView tvGallery;
	private TextView tvRemove;

	public PhotoContactDialog( Activity activity, boolean canDelete )
	{
		super( activity, R.style.CustomDialogTheme );
		setContentView( R.layout.photo_contact_dialog );

		tvTitle = (TextView) findViewById( R.id.tv_title_photo_contact_dialog );
		tvTakePhoto = (TextView) findViewById( R.id.tv_take_photo_contact_dialog );
		tvGallery = (TextView) findViewById( R.id.tv_gallery_photo_contact_dialog );
		tvRemove = (TextView) findViewById( R.id.tv_remove_photo_contact_dialog );

		if( !canDelete )
		{
			// GONE rather than INVISIBLE, so the hidden row takes no space in the layout.
			tvRemove.setVisibility( View.GONE );
			findViewById( R.id.line_last_photo_contact_dialog ).setVisibility( View.GONE );
		}
	}

	public TextView getTitleTextView()
	{
		return tvTitle;
	}

	/**
	 * The dialog does not dismiss itself on a click, so a listener that should close it has to
	 * call dismiss.
	 */
	public void setOnTakePictureListener( View.OnClickListener listener )
	{
		tvTakePhoto.setOnClickListener( listener );
	}

	public void setOnGalleryListener( View.OnClickListener listener )
	{
		tvGallery.setOnClickListener( listener );
	}

	public void setOnRemoveListener( View.OnClickListener listener )
	{
		tvRemove.setOnClickListener( listener );
	}
}
