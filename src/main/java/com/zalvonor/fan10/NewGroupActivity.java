/*
 * Collects a name and a picture for a new group, uploads them, then opens the chat of the group
 * that was created. The picture comes from the camera or the gallery through a pick dialog, and
 * onActivityResult shows a preview and keeps a downsampled bitmap in groupImage. createNewGroup
 * checks the form and starts the upload. handlerResponse stores the returned id in groupId and
 * asks for the user's groups, and handlerResponseGroupInfo finds that id in the list and hands the
 * group to GroupChatActivity. The progress dialog opened before the upload is dismissed by the
 * handler that replies.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.f10.v2.SearchTeamActivityV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
public class NewGroupActivity extends Activity {

	// Hidden once an image has been taken or picked, in onActivityResult.
	private LinearLayout cameraLayout;

	private EditText etGroupName;
	private ImageView ivGroupImage;
	private ImageView ivBack;
	private TextView btnCreateGroup;

	// Downsampled bitmap that createNewGroup uploads. It stays null until an image result arrives,
	// and onDestroy recycles it.
	private Bitmap groupImage;
	// Opened by createNewGroup and dismissed by the response handlers.
	private ProgressDialog dialog;

	// Path of the file the camera writes to. It is set to null when that file can't be created,
	// and then onActivityResult skips request code 1.
	private String mCurrentPhotoPath = "";
	private File myPictureFile = null;
	// Id of the group just created. handlerResponse writes it, and handlerResponseGroupInfo reads
	// it to find that group in the list.
	int groupId;

	/**
	 * Opens the team search screen.
	 */
	View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(NewGroupActivity.this, SearchTeamActivityV2.class);
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_group);
		initViews();

		ivGroupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickImageDialog();
			}
		});

		btnCreateGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createNewGroup();
			}
		});

		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// Each option starts its own activity for a result and then closes the dialog. The chosen
	// image comes back through onActivityResult.
	private void showPickImageDialog() {

		final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_pick_image);

		TextView takePhotoView = (TextView) alert.findViewById(R.id.tvTakePhoto);
		TextView selectImageView = (TextView) alert.findViewById(R.id.tvSelectImage);

		takePhotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent();
				alert.dismiss();
			}
		});

		selectImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchGalleryIntent();
				alert.dismiss();
			}
		});

		alert.show();
	}

	private void dispatchGalleryIntent() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 marks a gallery pick in onActivityResult.
		startActivityForResult(galleryIntent, 2);
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			// The camera is given a file to write the full image into, so onActivityResult reads
			// mCurrentPhotoPath rather than the returned intent.
			myPictureFile = PhotoManager.createImageFile();
			mCurrentPhotoPath = myPictureFile.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myPictureFile));
		} catch (IOException e) {
			// If the file can't be created, the intent still starts without EXTRA_OUTPUT, and the
			// null path makes its result ignored.
			e.printStackTrace();
			myPictureFile = null;
			mCurrentPhotoPath = null;
		}
		// Request code 1 marks a camera capture in onActivityResult.
		startActivityForResult(takePictureIntent, 1);
	}

	@SuppressLint("DefaultLocale")
	private void initViews() {
		etGroupName = (EditText) findViewById(R.id.et_group_name);
		ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);
		cameraLayout = (LinearLayout) findViewById(R.id.cameraLayout);
		ivBack = (ImageView) findViewById(R.id.iv_menu_actionbar);
		btnCreateGroup = (TextView) findViewById(R.id.btnCreateGroup);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_actionbar);
		tvTitle.setText(getResources().getString(
				R.string.new_group_section).toUpperCase());
	}

	// Checks run in the order name, image, connection, and the first one that fails shows its own
	// alert. Only an empty name is rejected, so a name made of spaces passes. The user id comes
	// from the preferences and is empty if none is stored.
	private void createNewGroup() {
		if (!etGroupName.getText().toString().isEmpty()) {
			if (groupImage != null) {
				if (ManagerConnection.checkInternetConnection(this)) {
					SharedPreferences sharedPreferences =
							this.getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
					String userId = sharedPreferences.getString("userId", "");
					// The upload runs while the progress dialog shows, and handlerResponse
					// continues the flow.
					dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
					ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
					connection.createGroup("" + userId, etGroupName.getText().toString(), groupImage, handlerResponse);
				} else {
					AlertClass.showAlert(getResources().getString(
							R.string.no_internet), NewGroupActivity.this);
				}
			} else {
				AlertClass.showAlert(getResources().getString(
						R.string.no_image), NewGroupActivity.this);
			}

		} else {
			AlertClass.showAlert(getResources().getString(
					R.string.group_name_needed), NewGroupActivity.this);
		}
	}

	// A 200 body whose "response" object carries the new id leads to a second request for the
	// user's groups. A missing "response" object throws and ends in the no-data alert, and a
	// missing or non-numeric id makes optInt give 0.
	ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (connectionResponse.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(connectionResponse.getResponse());
					// A reply carrying an "error" key shows the no-data alert and goes no further.
					if (jsonObject.opt("error") == null) {
						JSONObject object = jsonObject.getJSONObject("response");
						groupId = object.optInt("id");
						ConnectionsWSFan10 connectionsWSFan10= new ConnectionsWSFan10(NewGroupActivity.this);
						// This user id comes from ResourcesFan10, not from the preferences read in
						// createNewGroup.
						connectionsWSFan10.getGroups(
								ResourcesFan10.getInstance(NewGroupActivity.this)
										.getUser().getUserId(),
								handlerResponseGroupInfo);
					} else {
						AlertClass.showAlert(getResources().getString(
								R.string.no_data), NewGroupActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					AlertClass.showAlert(getResources().getString(
							R.string.no_data), NewGroupActivity.this);
				}
			} else {
				AlertClass.showAlert(getResources().getString(
						R.string.no_data), NewGroupActivity.this);
			}
		}

		@Override
		public void onError(String error) {
			dialog.dismiss();
			AlertClass.showAlert(getResources().getString(
					R.string.no_data), NewGroupActivity.this);
		}
	};
	// Parses the group list into Group objects, picks out the one just created and opens its chat.
	ManagerConnection.ConnectionHandlerResponse handlerResponseGroupInfo= new ManagerConnection.ConnectionHandlerResponse (){

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
			dialog.dismiss();
			if (connectionResponse.getStatusCode() == 200) {
				try {
					JSONArray jsonArray = new JSONArray(connectionResponse.getResponse());
					List<Group> groups = new JSONParser(NewGroupActivity.this).parseGroups(jsonArray);
					// The lookup goes through List.indexOf, so it depends on Group.equals matching
					// on the id alone. If nothing matches, indexOf gives -1 and the no-data
					// alert is shown instead.
					Group group = new Group();
					group.setGroupId(groupId);
					int index = groups.indexOf(group);
					if (index < 0) {
						AlertClass.showAlert(NewGroupActivity.this.getResources().getString(
								R.string.no_data), NewGroupActivity.this);
						return;
					}
					group = groups.get(index);
					Intent intent = new Intent(NewGroupActivity.this, GroupChatActivity.class);
					// The found Group is passed as an extra and flagged as new. finish() takes
					// this form off the back stack, so leaving the chat does not show the form
					// again.
					intent.putExtra("GroupName", group);
					intent.putExtra("newGroup", true);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
					AlertClass.showAlert(NewGroupActivity.this.getResources().getString(
							R.string.no_data), NewGroupActivity.this);
				}
			} else {
				AlertClass.showAlert(NewGroupActivity.this.getResources().getString(
						R.string.no_data), NewGroupActivity.this);
			}
		}

		@Override
		public void onError(String error) {
			dialog.dismiss();
			AlertClass.showAlert(NewGroupActivity.this.getResources().getString(
					R.string.no_data), NewGroupActivity.this);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (groupImage != null) {
			groupImage.recycle();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		ImageLoader imageLoader = ResourcesFan10.getInstance(this).getImageLoader();

		// These options apply to the on-screen preview only. The launcher icon stands in when the
		// path is empty or loading fails, and scaling is by powers of two.
		DisplayImageOptions options =
				new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
						.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_launcher)
						.cacheInMemory().cacheOnDisc().build();

		switch (requestCode) {
		case 2:
			// A gallery result needs the returned intent, because the chosen image's path is read
			// from it.
			if (resultCode == RESULT_OK && data != null) {
				String photoPath = PhotoManager.getPhotoPath(data, this);
				imageLoader.displayImage("file://" + photoPath, ivGroupImage, options);

				BitmapFactory.Options bmOptions = new BitmapFactory.Options();
				// The decoder rounds inSampleSize down to a power of two, so 5 acts as 4: a
				// 4000x3000 photo decodes to 1000x750, a sixteenth of the pixels.
				bmOptions.inSampleSize = 5;

				cameraLayout.setVisibility(View.GONE);

				groupImage = BitmapFactory.decodeFile(photoPath, bmOptions);

				// The decoded bitmap and its file path go to
				// PhotoManager.imageOreintationValidator, and its result becomes the bitmap that
				// is uploaded.
				groupImage = PhotoManager.imageOreintationValidator(groupImage, photoPath);

			}
			break;

		case 1:

			// The camera path ignores data, because the image is in the file prepared by
			// dispatchTakePictureIntent.
			if (resultCode == RESULT_OK) {
				if (mCurrentPhotoPath != null) {
					imageLoader.displayImage("file://" + mCurrentPhotoPath, ivGroupImage, options);

					BitmapFactory.Options bmOptions = new BitmapFactory.Options();
					bmOptions.inSampleSize = 5;
					cameraLayout.setVisibility(View.GONE);
					groupImage = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
					groupImage = PhotoManager.imageOreintationValidator(groupImage, mCurrentPhotoPath);
				}
			}
			break;

		}
	}
}
