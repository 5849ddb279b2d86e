/*
 * Lets a user view or edit one group's name, image and member list. onCreate reads the Group from
 * the intent and grants admin rights when the signed-in user's id matches the group's creator id.
 * It then fetches members, and hrGroupMembers parses the reply and fills both the gallery strip
 * and the removable member list. Admins can pick a new image from the camera or the gallery, which
 * onActivityResult decodes into groupImage, and saveChanges sends the name together with that
 * bitmap when one was picked. Removing a member goes through listenerRemoveUser and hrRemoveUser,
 * which re-fetches the members on success, and the network handlers share the single dialog field
 * for their progress spinner.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.item.ItemGroupMember;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.GalleryAdapter;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.f10.v2.SearchTeamActivityV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class GroupEditActivity extends Activity implements View.OnClickListener {

	private Gallery gallery;
	private EditText etGroupName;
	private ListView memberList;
	private TextView tvEditMembers, btnSaveChanges, tvTitle, tvMembers;
	/**
	 * Label text read once from the layout in initViews, so each member reload rebuilds "N label"
	 * from the original text instead of prefixing a new count onto an already counted string.
	 */
	private CharSequence membersLabel;
	/**
	 * Group being shown, taken from the intent in onCreate; its id keys every member, remove and
	 * save request.
	 */
	private Group mGroup;
	/**
	 * True only when the signed-in user created the group; loadList uses it to decide which rows
	 * get a delete listener.
	 */
	private boolean userIsAdmin = false;
	/**
	 * Replaced wholesale by each successful member fetch; both the gallery adapter and the list
	 * rows are built from it.
	 */
	private List<User> groupMembers;
	/**
	 * listContainer is an overlay holding the full member list; its visibility decides whether
	 * back closes it or leaves the screen.
	 */
	private RelativeLayout btnBack, listContainer;

	/**
	 * Image URIs whose fade-in has already run, so showing the same image again skips the
	 * animation.
	 */
	private final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	// PICK IMAGE FROM CAMERA OR GALLERY
	private ProgressDialog dialog;
	/**
	 * Static, so it is shared by every instance; initViews fills it from ResourcesFan10 only while
	 * it is still null.
	 */
	protected static ImageLoader imageLoader;
	private ImageView ivGroupImage;
	/**
	 * Absolute path of the file the camera app is told to write; it is set to null when that file
	 * cannot be created, so onActivityResult ignores the camera result.
	 */
	private String mCurrentPhotoPath = "";
	public static final int ACTION_TAKE_PHOTO = 1;
	public static final int ACTION_GALLERY_PHOTO = 2;
	private File myPictureFile = null;
	/**
	 * Decoded, orientation-corrected picked image; when it is non-null, saveChanges uploads it
	 * along with the name.
	 */
	private Bitmap groupImage = null;

	View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(GroupEditActivity.this,
					SearchTeamActivityV2.class);
			startActivity(intent);
		}
	};

	/**
	 * Delete handler that loadList attaches to removable rows; it only acts when the clicked
	 * view's tag is the User to remove.
	 */
	View.OnClickListener listenerRemoveUser = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			if (!ManagerConnection.checkInternetConnection(GroupEditActivity.this)) {
				AlertClass.showAlert(
						getResources().getString(R.string.no_internet),
						GroupEditActivity.this);
				return;
			}
			if (arg0.getTag() instanceof User) {
				final User user = (User) arg0.getTag();
				if (ManagerConnection
						.checkInternetConnection(GroupEditActivity.this)) {

					// The spinner stays up until hrRemoveUser dismisses it in either of its
					// callbacks.
					dialog = ProgressDialog.show(GroupEditActivity.this, "",
							GroupEditActivity.this.getResources().getString(
									R.string.loading));
					String userId = user.getUserId();

					ConnectionsWSFan10 connectionFan10 = new ConnectionsWSFan10(
							GroupEditActivity.this);
					connectionFan10.deleteGroupMember(userId,
							mGroup.getGroupId(), hrRemoveUser);

					return;

				} else {
					AlertClass.showAlert(
							getResources().getString(R.string.no_internet),
							GroupEditActivity.this);
				}

			}
		}

	};

	/**
	 * On a 200 reply it parses a JSON array into groupMembers, updates the count label and
	 * rebuilds the gallery and the list. A non-200 status or a transport error shows the no-data
	 * alert, while a malformed body is only logged.
	 */
	ManagerConnection.ConnectionHandlerResponse hrGroupMembers = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connection) {
			if (dialog != null)
				dialog.dismiss();

			int status = connection.getStatusCode();
			if (status == HttpURLConnection.HTTP_OK) {
				JSONArray response = null;
				try {
					response = new JSONArray(connection.getResponse());
					JSONParser jsonParser = new JSONParser(
							GroupEditActivity.this);
					groupMembers = jsonParser.parseGroupMembers(response);
					
					// Puts the count in front of the label's text from the layout. If the parse
					// gives no members, it falls back to "1".
					if (groupMembers != null && groupMembers.size() > 0)
						tvMembers
								.setText(groupMembers.size() + " "
										+ membersLabel);
					else
						tvMembers.setText("1 " + membersLabel);

					loadMemberList();

					loadList();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else
				AlertClass.showAlert(
						getResources().getString(R.string.no_data),
						GroupEditActivity.this);

		}

		@Override
		public void onError(String errorMessage) {
			AlertClass.showAlert(getResources().getString(R.string.no_data),
					GroupEditActivity.this);
		}
	};

	/**
	 * Success is recognised only when the "response" string contains "has been removed", and then
	 * the members are fetched again so the count, gallery and rows reflect the removal. Any other
	 * text, a non-200 status, an unparsable body or a transport error shows the not-removed alert.
	 */
	ManagerConnection.ConnectionHandlerResponse hrRemoveUser = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connection) {
			if (dialog != null)
				dialog.dismiss();
			
			int status = connection.getStatusCode();
			if (status == HttpURLConnection.HTTP_OK) {

				try {
					JSONObject response = new JSONObject(
							connection.getResponse());

					// optString gives an empty string for a missing key, so a reply without the
					// field falls through to the failure alert.
					String responseMessage = response.optString("response");

					if (responseMessage != null
							&& responseMessage.contains("has been removed"))
						getGroupMembers();
					else
						AlertClass.showAlert(
								getResources().getString(
										R.string.error_member_not_remove),
								GroupEditActivity.this);

				} catch (JSONException e) {
					AlertClass.showAlert(getResources().getString(
							R.string.error_member_not_remove),
							GroupEditActivity.this);
					e.printStackTrace();
				}

			} else
				AlertClass.showAlert(
						getResources().getString(R.string.error_member_not_remove),
						GroupEditActivity.this);

		}

		@Override
		public void onError(String errorMessage) {
			if (dialog != null)
				dialog.dismiss();
			AlertClass.showAlert(
					getResources().getString(R.string.error_member_not_remove),
					GroupEditActivity.this);
		}

	};

	ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connection) {
			dialog.dismiss();

			int status = connection.getStatusCode();
			if (status == HttpURLConnection.HTTP_OK) {

				try {
					JSONObject response = new JSONObject(
							connection.getResponse());

					JSONObject success = response.optJSONObject("response");

					if (success != null) {
						String responseMessage = success
								.optString("description");
						if (responseMessage != null
								&& !responseMessage.isEmpty()
								&& responseMessage
										.contains("has been succesfully sent"))
							AlertClass.showAlert(
									getResources().getString(
											R.string.add_successful),
									GroupEditActivity.this);
						else
							AlertClass.showAlert(
									getResources().getString(
											R.string.error_user_not_added),
									GroupEditActivity.this);
					} else {

						String error = response.optString("error");
						if (error != null
								&& !error.isEmpty()
								&& error.contains("The invitation has been already sent in the past."))
							AlertClass.showAlert(
									getResources().getString(
											R.string.error_already_invited),
									GroupEditActivity.this);
						else
							AlertClass.showAlert(
									getResources().getString(
											R.string.error_user_not_added),
									GroupEditActivity.this);

					}

				} catch (JSONException e) {
					AlertClass.showAlert(getResources().getString(
							R.string.error_user_not_added),
							GroupEditActivity.this);
					e.printStackTrace();
				}

			} else
				AlertClass.showAlert(
						getResources().getString(R.string.error_user_not_added),
						GroupEditActivity.this);

		}

		@Override
		public void onError(String errorMessage) {
			dialog.dismiss();
			AlertClass.showAlert(
					getResources().getString(R.string.error_user_not_added),
					GroupEditActivity.this);
		}
	};

	/**
	 * An alert appears only when "response" contains "group has been modified". A 200 reply with
	 * other text just closes the spinner, while a parse failure, another status or a transport
	 * error shows the no-data alert.
	 */
	ManagerConnection.ConnectionHandlerResponse hrEditGroup = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connection) {
			if (dialog != null)
				dialog.dismiss();
			
			int status = connection.getStatusCode();
			if (status == HttpURLConnection.HTTP_OK) {

				try {
					JSONObject response = new JSONObject(
							connection.getResponse());

					String responseMessage = response.optString("response");
					if (responseMessage != null
							&& !responseMessage.isEmpty()
							&& responseMessage
									.contains("group has been modified"))
						AlertClass.showAlert(
								getResources()
										.getString(R.string.group_modified),
								GroupEditActivity.this);

				} catch (JSONException e) {
					AlertClass.showAlert(
							getResources().getString(R.string.no_data),
							GroupEditActivity.this);
					e.printStackTrace();
				}

			} else
				AlertClass
						.showAlert(getResources().getString(R.string.no_data),
								GroupEditActivity.this);

		}

		@Override
		public void onError(String errorMessage) {
			if (dialog != null)
				dialog.dismiss();
			AlertClass
					.showAlert(getResources().getString(R.string.no_data), GroupEditActivity.this);
		}
	};

	@Override
	@SuppressLint("DefaultLocale")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_group);
		initViews();

		// The Group arrives as a Serializable stored under the key "GroupName".
		Bundle bundle = getIntent().getExtras();

		if (bundle.getSerializable("GroupName") != null) {
			mGroup = (Group) bundle.getSerializable("GroupName");
			if (mGroup.getGroupName() != null) {
				// The title is upper-cased and the edit field word-capitalised, e.g. "city fans"
				// becomes "CITY FANS" in the title and "City Fans" in the field.
				tvTitle.setText(mGroup.getGroupName().toUpperCase());
				etGroupName.setText(WordUtils
						.capitalize(mGroup.getGroupName()));
			}

		}

		User myUserData = ResourcesFan10.getInstance(GroupEditActivity.this).getUser();
		String myUserId = myUserData.getUserId();
		// A null user id never matches, so that user gets the read-only view.
		if (myUserId != null && myUserId.equals(mGroup.getCreatorId())) {
			userIsAdmin = true;
			// For admins the activity itself handles image clicks, replacing the listener set in
			// initViews; onClick routes this view to the same picker dialog.
			ivGroupImage.setOnClickListener(this);
		} else {
			// Read-only layout: the members button reads "view all", the image and name cannot be
			// edited, and the camera badge and save button are hidden.
			tvEditMembers.setText(R.string.view_all);
			ivGroupImage.setEnabled(false);
			findViewById(R.id.cameraLayout).setVisibility(View.GONE);
			findViewById(R.id.grassShadow).setVisibility(View.VISIBLE);
			findViewById(R.id.containerGroupImage).setBackgroundColor(
					getResources().getColor(android.R.color.transparent));
			etGroupName.setEnabled(false);
			btnSaveChanges.setVisibility(View.GONE);

			// Only this read-only branch loads the group's existing image from its URL.
			if (mGroup != null && mGroup.getGroupImage() != null) {
				imageLoader.displayImage(mGroup.getGroupImage(), ivGroupImage,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								// Clears the previous drawable so an old picture does not linger
								// while the new one loads.
								super.onLoadingStarted(imageUri, view);
								((ImageView) view).setImageDrawable(null);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								super.onLoadingCancelled(imageUri, view);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								super.onLoadingFailed(imageUri, view,
										failReason);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									ImageView imageView = (ImageView) view;
									// The fade runs only the first time a URI is displayed; later
									// displays of that URI appear at once.
									boolean firstDisplay = !displayedImages
											.contains(imageUri);
									if (firstDisplay) {
										FadeInBitmapDisplayer
												.animate(imageView, 500);
										displayedImages.add(imageUri);
									}
								}
							}
						});
			}

		}
		// Members are fetched for every user, whether admin or not.
		getGroupMembers();
	}/********************************* Main Method onCreate Ends************************************/

	/**
	 * Checks that the name is not empty, then posts the name and, if one was picked, the new
	 * image; hrEditGroup closes the spinner and reports the outcome.
	 */
	private void saveChanges() {

		String groupName = etGroupName.getText().toString();
		if (groupName == null || groupName.isEmpty()) {
			AlertClass.showAlert(
					getResources().getString(R.string.group_name_needed), GroupEditActivity.this);
			return;
		}

		if (ManagerConnection.checkInternetConnection(this)) {

			dialog = ProgressDialog.show(GroupEditActivity.this, "",
					getResources().getString(R.string.loading));

			// The overload is chosen by whether onActivityResult produced a bitmap.
			if (groupImage == null) {
				ConnectionsWSFan10 connection = new ConnectionsWSFan10(
						GroupEditActivity.this);
				// Concatenating with "" turns the id into a String whatever its type.
				connection.saveGroupEdits("" + mGroup.getGroupId(), ""
						+ groupName, hrEditGroup);
			} else {
				ConnectionsWSFan10 connection = new ConnectionsWSFan10(
						GroupEditActivity.this);
				connection.saveGroupEdits("" + mGroup.getGroupId(), ""
						+ groupName, groupImage, hrEditGroup);
			}

		} else
			AlertClass.showAlert(getResources().getString(R.string.no_internet),
					GroupEditActivity.this);

	}

	/**
	 * Centres the strip on the middle member: size / 2 uses integer division, so 5 members select
	 * index 2 and 4 members also select index 2.
	 */
	private void loadMemberList() {
		gallery.setAdapter(new GalleryAdapter(this, groupMembers, true));
		gallery.setSpacing(10);
		gallery.setSelection(groupMembers.size() / 2, true);
	}

	/**
	 * The overlay is closed again by the action-bar back button or the system back key.
	 */
	private void showMemberList() {
		listContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Replies go to hrGroupMembers; called from onCreate and again after a successful removal.
	 */
	private void getGroupMembers() {

		if (ManagerConnection.checkInternetConnection(GroupEditActivity.this)) {
			ConnectionsWSFan10 connectionWSFan10 = new ConnectionsWSFan10(
					GroupEditActivity.this);
			connectionWSFan10.getGroupMembers("" + mGroup.getGroupId(),
					hrGroupMembers);
		} else
			AlertClass.showAlert(getResources().getString(R.string.no_internet),
					GroupEditActivity.this);

	}

	/**
	 * Binds the views and wires their clicks; onCreate runs it right after setContentView and
	 * before it touches tvTitle or etGroupName.
	 */
	private void initViews() {
		etGroupName = (EditText) findViewById(R.id.etGroupName);
		tvEditMembers = (TextView) findViewById(R.id.tvEditMembers);
		btnSaveChanges = (TextView) findViewById(R.id.btnSaveChanges);
		tvTitle = (TextView) findViewById(R.id.tv_title_actionbar);
		tvMembers = (TextView) findViewById(R.id.tvMembers);
		// Read before any count overwrites the text, so it holds the bare label from the layout.
		membersLabel = tvMembers.getText();

		ivGroupImage = (ImageView) findViewById(R.id.ivGroupImage);

		// MEMBERS LIST
		btnBack = (RelativeLayout) findViewById(R.id.container_menu_actionbar);
		listContainer = (RelativeLayout) findViewById(R.id.listContainer);
		memberList = (ListView) findViewById(R.id.memberList);
		btnBack.setOnClickListener(this);

		gallery = (Gallery) findViewById(R.id.imageGallery);
		tvEditMembers.setOnClickListener(this);

		// SHOW CAMERA DIALOG OPTION
		ivGroupImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPickImageDialog();
			}
		});

		// SAVE CHANGES OF GROUP NAME AND IMAGE
		btnSaveChanges.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveChanges();
			}
		});

		// The loader is taken once from ResourcesFan10 and then reused through the static field.
		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(
					GroupEditActivity.this).getImageLoader();

	}

	/**
	 * Builds one row per member. In admin mode every member except the signed-in admin gets the
	 * delete listener and the admin flag, and if the signed-in id is null every row gets them. For
	 * example, an admin in a three-member group sees delete on two rows, while a non-admin sees
	 * none. A null or empty list returns early and leaves the previous adapter in place.
	 */
	public void loadList() {

		if (groupMembers == null || groupMembers.isEmpty())
			return;

		User myUserData = ResourcesFan10.getInstance(GroupEditActivity.this).getUser();
		String myUserId = myUserData.getUserId();

		List<Item> items = new ArrayList<Item>();

		for (int i = 0; i < groupMembers.size(); i++) {
			ItemGroupMember item = new ItemGroupMember();
			item.setData(groupMembers.get(i));
			if (userIsAdmin && (myUserId == null
					|| !myUserId.equals(groupMembers.get(i).getUserId()))) {
				item.setListenerDeleteUser(listenerRemoveUser);
				item.setAdmin(true);
			} else
				item.setAdmin(false);
			items.add(item);
		}

		AdapterGeneric listAdapter = new AdapterGeneric(this, items);
		memberList.setAdapter(listAdapter);
	}

	@SuppressLint({ "InlinedApi", "NewApi" })
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.container_menu_actionbar:
			// Back on the action bar first closes the member overlay and only finishes the
			// activity when the overlay is already hidden.
			if (listContainer.getVisibility() == View.GONE)
				finish();
			else
				listContainer.setVisibility(View.GONE);
			break;
		case R.id.tvEditMembers:
			showMemberList();
			break;
		// Reached only when the activity is the image's listener, which onCreate sets for admins;
		// it falls through to the default break.
		case R.id.ivGroupImage:
			showPickImageDialog();
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (listContainer.getVisibility() == View.GONE)
			super.onBackPressed();
		else
			listContainer.setVisibility(View.GONE);

	}

	/**
	 * Two-choice dialog; each choice launches its intent and then dismisses the dialog, and the
	 * picked image comes back through onActivityResult under the matching request code.
	 */
	private void showPickImageDialog() {

		final Dialog alert = new Dialog(GroupEditActivity.this,
				R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_pick_image);

		TextView tvTakePhoto = (TextView) alert.findViewById(R.id.tvTakePhoto);
		TextView tvSelectImage = (TextView) alert
				.findViewById(R.id.tvSelectImage);

		tvTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent();
				alert.dismiss();
			}
		});

		tvSelectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchGalleryIntent();
				alert.dismiss();
			}
		});

		alert.show();
	}

	/**
	 * The gallery request code lets onActivityResult tell this result apart from a camera result.
	 */
	private void dispatchGalleryIntent() {
		Intent pickPhoto = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(pickPhoto, ACTION_GALLERY_PHOTO);
	}// end of dispatchGalleryIntent

	/**
	 * Creates the target file first so the camera writes to a known path. On IOException the
	 * intent still starts, but without EXTRA_OUTPUT and with the path null, so the result is
	 * skipped.
	 */
	private void dispatchTakePictureIntent() {

		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		try {
			myPictureFile = PhotoManager.createImageFile();
			mCurrentPhotoPath = myPictureFile.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(myPictureFile));
		} catch (IOException ex) {
			ex.printStackTrace();
			myPictureFile = null;
			mCurrentPhotoPath = null;
		}

		startActivityForResult(takePictureIntent, ACTION_TAKE_PHOTO);

	}// end of dispatchTakePictureIntent

	/**
	 * Both cases show the picked file right away through the image loader, then decode a reduced
	 * copy, correct its orientation with PhotoManager and show that bitmap. The bitmap is kept in
	 * groupImage for saveChanges.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This local loader shadows the static field.
		ImageLoader imageLoader = ResourcesFan10
				.getInstance(GroupEditActivity.this).getImageLoader();
		// Shows the launcher icon for an empty URI or a failed load, uses power-of-two sampling
		// and caches in memory.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
				.build();
		BitmapFactory.Options bitmapOption = null;
		String path = null;

		switch (requestCode) {

		case ACTION_TAKE_PHOTO:
			if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
				imageLoader.displayImage("file://" + mCurrentPhotoPath,
						ivGroupImage, options);
				bitmapOption = new BitmapFactory.Options();
				// A sample size above 1 decodes a reduced copy, cutting each side several times
				// over, so a large photo stays small enough to hold and upload.
				bitmapOption.inSampleSize = 5;
				groupImage = BitmapFactory.decodeFile(mCurrentPhotoPath,
						bitmapOption);

				// decodeFile returns null when the file cannot be decoded, which leaves groupImage
				// null and the loader's display of the file in place.
				if (groupImage != null) {
					groupImage = PhotoManager.imageOreintationValidator(
							groupImage, mCurrentPhotoPath);
					ivGroupImage.setImageBitmap(groupImage);
				}

			}
			break;

		case ACTION_GALLERY_PHOTO:
			if (resultCode == RESULT_OK && data != null) {
				// PhotoManager resolves the returned content URI to a file path, so the same
				// decode steps as the camera case apply.
				path = PhotoManager.getPhotoPath(data, this);
				imageLoader.displayImage("file://" + path, ivGroupImage,
						options);
				bitmapOption = new BitmapFactory.Options();
				bitmapOption.inSampleSize = 5;
				groupImage = BitmapFactory.decodeFile(path, bitmapOption);
				if (groupImage != null) {
					groupImage = PhotoManager.imageOreintationValidator(
							groupImage, path);
					ivGroupImage.setImageBitmap(groupImage);
				}
			}
			break;
		default:
			break;
		}
	}
}
