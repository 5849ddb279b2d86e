/*
 * A RelativeLayout showing a profile photo and a camera button. Once a host Activity or Fragment
 * is given to initActionPicture, tapping the button opens a PhotoContactDialog that picks from the
 * gallery, takes a picture or removes the current one. Each action is started with
 * startActivityForResult on the host activity, using the request codes below, so the host's
 * onActivityResult handles the returned image. The stored photo path and the delete flag live in
 * SharedPreferences named by TAG, and camera photos are written to a folder named by nameDir on
 * external storage.
 */
package com.utilities.components;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.draletra.utilities.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureProfileComponent extends RelativeLayout
{
	/**
	 * Request codes passed to startActivityForResult, so the host can tell which action returned.
	 */
	public static final int ACTION_TAKE_PHOTO		= 1;
	public static final int ACTION_GALLERY_PHOTO	= 2;
	public static final int ACTION_DELETE_PHOTO		= 3;

	private static final String TAG					= "PICTURE_PROFILE_COMPONENT";

	private static final String JPEG_FILE_PREFIX	= "IMG_";
	private static final String JPEG_FILE_SUFFIX	= ".jpg";

	private ImageView photoProfile, iconTakeimage;

	private SharedPreferences sharedPreferences;

	private PhotoContactDialog contactDialog;

	private Fragment fragment;

	private Activity activity;

	/**
	 * Set by dispatchTakePictureIntent to the file the camera should fill; becomes null when that
	 * file could not be created.
	 */
	private String mCurrentPhotoPath = "";

	/**
	 * The dialog reads the persisted flag through isCanDelete rather than this field; neverDelete,
	 * when true, hides removal regardless of that flag.
	 */
	private boolean canDelete = false, neverDelete = false;

	private File myPictureFile = null;

	/**
	 * ctx is assigned only by the one-argument constructor; context is reassigned on every init
	 * call.
	 */
	private Context context, ctx;

	private String title;

	/**
	 * Captured only when styled attributes were given; removePhoto falls back to
	 * R.drawable.profile_photo when it is null.
	 */
	private Drawable defaultBackground;

	private AttributeSet attrs;
	/**
	 * Directory name for the stored photos; defaults to the app name
	 */
	private String nameDir = "";

	/**
	 * No attributes are passed here, so sizes and images come from the layout alone and
	 * defaultBackground stays null.
	 */
	public PictureProfileComponent( Context context )
	{
		super( context );
		this.ctx = context;
		init( context, null, R.layout.picture_profile_layout );
	}

	public PictureProfileComponent( Context context, AttributeSet attrs )
	{
		super( context, attrs );
		init( context, attrs, R.layout.picture_profile_layout );
	}

	public PictureProfileComponent( Context context, AttributeSet attrs, int defStyle )
	{
		super( context, attrs, defStyle );
		init( context, attrs, R.layout.picture_profile_layout );
	}

	/**
	 * @return the photoProfile
	 */
	public ImageView getPhotoProfile()
	{
		return photoProfile;
	}

	/**
	 * @param photoProfile
	 *            the photoProfile to set
	 */
	public void setPhotoProfile( ImageView photoProfile )
	{
		this.photoProfile = photoProfile;
	}

	/**
	 * @return the iconTakeimage
	 */
	public ImageView getIconTakeimage()
	{
		return iconTakeimage;
	}

	/**
	 * @param iconTakeimage
	 *            the iconTakeimage to set
	 */
	public void setIconTakeimage( ImageView iconTakeimage )
	{
		this.iconTakeimage = iconTakeimage;
	}

	public void changeBackground()
	{
		setBackgroundColor( Color.TRANSPARENT );
	}

	/**
	 * Re-runs init with a null AttributeSet, so styled sizes and images are not reapplied to the
	 * new layout and any defaultBackground from before is kept.
	 */
	public void setContentViewCustom( Context context, int resource )
	{
		init( context, null, resource );
	}

	/**
	 * Runs again from setContentViewCustom, replacing the layout inflated into this view.
	 * Preferences are opened only once.
	 */
	private void init( Context context, AttributeSet attrs, int layout )
	{
		this.context = context;

		// Opened once and reused when init runs again.
		if( sharedPreferences == null )
		{
			sharedPreferences = context.getSharedPreferences( TAG, Context.MODE_PRIVATE );
		}

		// Reset to the app name on every init, so a value from setNameDir must be set again after
		// setContentViewCustom.
		nameDir = context.getString( R.string.app_name );

		LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

		// Clearing first makes a repeated init replace the previous layout instead of stacking a
		// second copy.
		removeAllViews();
		View convertView = inflater.inflate( layout, this, true );

		convertView.setBackgroundColor( Color.TRANSPARENT );

		setBackgroundColor( Color.TRANSPARENT );

		// The inflated layout must contain both ids, since these views are dereferenced below when
		// attributes are given and when initActionPicture sets the click listener.
		photoProfile = (ImageView) convertView.findViewById( R.id.iv_photo_profile_component );
		iconTakeimage = (ImageView) convertView.findViewById( R.id.iv_photo_button_profile_component );

		if( attrs != null )
		{

			this.attrs = attrs;

			TypedArray a = context.obtainStyledAttributes( attrs, R.styleable.PictureProfileComponent, 0, 0 );
			// Each size falls back to 100 pixels when the attribute is absent; the cast to int
			// drops any fraction.
			int height_photo_profile = (int) a.getDimension( R.styleable.PictureProfileComponent_height_photo_profile, 100 );
			photoProfile.getLayoutParams().height = height_photo_profile;

			int width_photo_profile = (int) a.getDimension( R.styleable.PictureProfileComponent_width_photo_profile, 100 );
			photoProfile.getLayoutParams().width = width_photo_profile;

			int background_photo_profile = a.getResourceId( R.styleable.PictureProfileComponent_background_photo_profile, R.drawable.profile_photo );
			photoProfile.setImageResource( background_photo_profile );

			defaultBackground = photoProfile.getDrawable();

			int height_button_profile = (int) a.getDimension( R.styleable.PictureProfileComponent_height_button_profile, 100 );
			iconTakeimage.getLayoutParams().height = height_button_profile;

			int width_button_profile = (int) a.getDimension( R.styleable.PictureProfileComponent_width_button_profile, 100 );
			iconTakeimage.getLayoutParams().width = width_button_profile;

			int background_button_profile = a.getResourceId( R.styleable.PictureProfileComponent_background_button_profile, R.drawable.btn_camera );

			iconTakeimage.setImageResource( background_button_profile );

			a.recycle();
		}

	}

	/**
	 * Set activity when the activity is passed to the component
	 * 
	 * @param activity
	 */
	public void initActionPicture( Activity activity )
	{
		this.activity = activity;
		initActionPicture();
	}

	/**
	 * Set fragment when the fragment is passed to the component
	 * 
	 * @param fragment
	 */
	public void initActionPicture( Fragment fragment )
	{
		this.fragment = fragment;
		initActionPicture();
	}

	private void initActionPicture()
	{
		// The dialog is rebuilt on every tap, so it reflects the current title and persisted
		// delete flag.
		iconTakeimage.setOnClickListener( new OnClickListener()
		{
			@Override
			public void onClick( View arg0 )
			{

				// A fragment set at any time takes precedence over an activity when building the
				// dialog.
				if( fragment != null )
				{
					boolean _canDelete = neverDelete ? false : isCanDelete();

					contactDialog = new PhotoContactDialog( fragment.getActivity(), _canDelete );
				} else if( activity != null )
				{
					contactDialog = new PhotoContactDialog( activity, neverDelete ? false : isCanDelete() );
				} else
				{
					// With no host given, the tap does nothing.
					contactDialog = null;
					return;
				}

				contactDialog.getTitleTextView().setText( title );

				contactDialog.setOnGalleryListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{

						// functionality of gallery
						dispatchGalleryIntent();

						contactDialog.dismiss();

					}
				} );

				contactDialog.setOnTakePictureListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{

						// functionality of take a photo
						dispatchTakePictureIntent();
						contactDialog.dismiss();
					}
				} );

				contactDialog.setOnRemoveListener( new OnClickListener()
				{
					@Override
					public void onClick( View v )
					{
						removePhoto();
						contactDialog.dismiss();
					}
				} );

				contactDialog.show();

			}
		} );
	}

	/**
	 * Deletes the file only when the saved path is non-empty and contains nameDir, e.g. a saved
	 * path like /sdcard/Photos/IMG_x.jpg with nameDir Photos, so images picked from elsewhere are
	 * left on disk. It then restores the default image, persists the cleared flag and empty path,
	 * and starts DeleteItemActivity, which finishes at once, so the host still receives an
	 * onActivityResult for ACTION_DELETE_PHOTO.
	 */
	private void removePhoto()
	{
		String p = getPath();

		if( !p.equals( "" ) && p.contains( getNameDir() ) )
		{
			myPictureFile = new File( p );
			myPictureFile.delete();
			myPictureFile = null;
		}

		if( defaultBackground != null )
		{
			photoProfile.setImageDrawable( defaultBackground );
		} else
		{
			photoProfile.setImageResource( R.drawable.profile_photo );
		}

		canDelete = false;
		saveCantDelete( canDelete );
		savepath( "" );

		Intent intent = null;

		// An activity is preferred here over a fragment; without either, only the local reset
		// above happens.
		if( activity != null )
		{
			intent = new Intent( activity, DeleteItemActivity.class );
			try
			{
				activity.startActivityForResult( intent, ACTION_DELETE_PHOTO );
			} catch( android.content.ActivityNotFoundException anfe )
			{
				Log.e( "PICTURE_PROFILE_COMPONENT-ELIMINAR FOTO:",
						"para usar esta funcionalidad usted deberia declarar: com.draletra.utilidades.DeleteItemActivity en el manifest de su proyecto " );
			}
		} else
		{
			if( fragment != null )
			{
				intent = new Intent( fragment.getActivity(), DeleteItemActivity.class );
				try
				{
					fragment.getActivity().startActivityForResult( intent, ACTION_DELETE_PHOTO );
				} catch( android.content.ActivityNotFoundException anfe )
				{
					Log.e( "PICTURE_PROFILE_COMPONENT-ELIMINAR FOTO:",
							"para usar esta funcionalidad usted deberia agregar: com.draletra.utilidades.DeleteItemActivity en el manifest de su proyecto " );
				}
			}
		}
	}

	private void dispatchGalleryIntent()
	{
		// Picks from external-storage images, where the user's photos are.
		Intent intent = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );

		// Even in the fragment case the request is started on the fragment's activity, so the
		// result arrives in that activity's onActivityResult.
		if( activity != null )
		{
			activity.startActivityForResult( intent, ACTION_GALLERY_PHOTO );
		} else
		{
			if( fragment != null )
			{
				fragment.getActivity().startActivityForResult( intent, ACTION_GALLERY_PHOTO );
			}
		}
	}

	/**
	 * Creates the target file first and passes its Uri as EXTRA_OUTPUT so the camera writes the
	 * full image there. If the file cannot be created the camera is still launched without that
	 * extra and mCurrentPhotoPath is null. The saved preference path is not changed here; getPath
	 * stays as before until savepath is called.
	 */
	private void dispatchTakePictureIntent()
	{
		Intent takePictureIntent = new Intent( android.provider.MediaStore.ACTION_IMAGE_CAPTURE );
		// Create the File where the photo should go
		try
		{
			myPictureFile = createImageFile();
			mCurrentPhotoPath = myPictureFile.getAbsolutePath();
			takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, Uri.fromFile( myPictureFile ) );
		} catch( IOException e )
		{
			e.printStackTrace();
			myPictureFile = null;
			mCurrentPhotoPath = null;
		}

		if( activity != null )
		{
			activity.startActivityForResult( takePictureIntent, ACTION_TAKE_PHOTO );
		} else
		{
			if( fragment != null )
			{
				fragment.getActivity().startActivityForResult( takePictureIntent, ACTION_TAKE_PHOTO );
			}
		}
	}

	/**
	 * Uses the same path check as removePhoto but leaves the image and delete flag alone, and
	 * clears the saved path only when it matched.
	 */
	public void removeMyTakePhoto()
	{
		String p = getPath();

		if( !p.equals( "" ) && p.contains( getNameDir() ) )
		{
			myPictureFile = new File( p );
			myPictureFile.delete();
			myPictureFile = null;
			savepath( "" );
		}
	}

	/**
	 * Names files IMG_ plus a yyyyMMdd_HHmmss stamp plus .jpg at the external storage root under
	 * nameDir. Two captures in the same second get the same name, and createNewFile then leaves
	 * the existing file in place. The .nomedia marker is created only when the folder did not
	 * exist yet.
	 */
	private File createImageFile() throws IOException
	{
		// Create an image file name
		String timeStamp = new SimpleDateFormat( "yyyyMMdd_HHmmss" ).format( new Date() );
		String imageFileName = JPEG_FILE_PREFIX + timeStamp + JPEG_FILE_SUFFIX;

		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();

		String dir = sd + "/" + nameDir;

		File mypath = new File( dir );

		if( !mypath.exists() )
		{
			mypath.mkdirs();

			// crea el archivo .nomedia
			File nomedia = new File( mypath, ".nomedia" );

			nomedia.createNewFile();
		}

		File image = new File( mypath, imageFileName );

		// Create the empty image file
		image.createNewFile();

		return image;
	}

	/**
	 * Clears the shown image without touching the saved path or flag.
	 */
	public void initImage()
	{

		if( photoProfile != null )
		{
			photoProfile.setImageDrawable( null );
			photoProfile.refreshDrawableState();
			photoProfile.setBackgroundColor( Color.TRANSPARENT );
		}
	}

	/**
	 * commit writes synchronously, so getPath sees the value as soon as this returns.
	 */
	public void savepath( String path )
	{

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString( TAG + "-path:", path );
		editor.commit();
	}

	/**
	 * Returns an empty string when nothing was saved, which the removal methods treat as no file
	 * to delete.
	 */
	public String getPath()
	{
		return sharedPreferences.getString( TAG + "-path:", "" );
	}

	public void saveCantDelete( boolean value )
	{

		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean( TAG + "-canDelete:", value );
		editor.commit();
	}

	public boolean getCanDelete()
	{
		return sharedPreferences.getBoolean( TAG + "-canDelete:", false );
	}

	public String getmCurrentPhotoPath()
	{
		return mCurrentPhotoPath;
	}

	public String getNameDir()
	{
		return nameDir;
	}

	public void setNameDir( String nameDir )
	{
		this.nameDir = nameDir;
	}

	/**
	 * Reads the persisted flag, not the canDelete field.
	 */
	public boolean isCanDelete()
	{
		return getCanDelete();
	}

	/**
	 * Only persists the value; the canDelete field is left unchanged.
	 */
	public void setCanDelete( boolean canDelete )
	{
		saveCantDelete( canDelete );
	}

	/**
	 * Set the alert header
	 * 
	 * @param title
	 */
	public void setTitleTakeDialogoPhoto( String title )
	{
		this.title = title;
	}

	public boolean isNeverDelete()
	{
		return neverDelete;
	}

	/**
	 * Kept in memory only, unlike the delete flag.
	 */
	public void setNeverDelete( boolean neverDelete )
	{
		this.neverDelete = neverDelete;
	}

}
