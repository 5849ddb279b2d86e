/*
 * Runs a group's chat screen. It loads messages from a web service in pages, polls for newer ones
 * every few seconds, and sends text, replies or a picked image. It also handles likes, reports and
 * zoom, and lets the group creator attach a live match or invite contacts. Loaded messages live in
 * messagesPerPage, with the newest page at index 0, and initChatList turns them into one flat list
 * with nested replies. Fetches run one at a time: getChatMessages and updateMessages set
 * isRefreshing, and the matching response handler clears it. onCreate must receive a Group extra,
 * because initViews reads mGroup without a null check.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.Contact;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.item.ItemMatch;
import com.zalvonor.fan10.utils.AddGroupMemberAdapter;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.f10.v2.ItemChatMessageV2;
import com.f10.v2.ItemChatTwitterV2;
import com.f10.v2.ItemChatVideoV2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListener;
import com.utilities.utils.GenericUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.mutable.MutableInt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("DefaultLocale")
public class GroupChatActivity extends FragmentActivity implements
		View.OnClickListener, EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Intent extra key for the Group object. The same key is used when the Group is handed on to
	 * GroupEditActivity.
	 */
	public static final String GROUP_NAME = "GroupName";
	/**
	 * Polling period in milliseconds for initTimer. The first poll runs 50 ms after the timer is
	 * scheduled.
	 */
	public static final int TIMER_TIME = 7000;
	/**
	 * Intent extra flag. When it is true, onCreate shows the add-members layout straight away.
	 */
	public static final String NEW_GROUP = "newGroup";

	/**
	 * Static and shared by every instance. initViews fills it from ResourcesFan10 the first time a
	 * non-creator opens a group.
	 */
	protected static ImageLoader imageLoader;
	/**
	 * Image URIs that have already faded in. It is static and synchronized, so the fade plays only
	 * on the first display of a URI within the process, whichever instance shows it.
	 */
	private static final List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	private DisplayImageOptions options;

	private StickyListHeadersListView stickyList;

	private ImageView ivLogo, btnAddLiveMatch;
	private TextView btnAddMember;
	private TextView teamName, tvAddLiveMatch;
	private View invisibleView;
	/**
	 * Set from the GROUP_NAME extra. Its id becomes teamId, which every chat request uses.
	 */
	private Group mGroup;
	private int teamId;
	/**
	 * Read from preferences. It is an empty string when no user id is stored.
	 */
	private String userId;

	private ListView lvMatches;
	private MatchObject match;

	/**
	 * Non-null while a showAlert dialog is open. Closing or accepting that dialog resets it to
	 * null.
	 */
	private AlertDialog.Builder chatDialog;

	private RelativeLayout containerAddMember, containerLiveMatch,
			containerResult;
	private EditText etSendMessage;

	/**
	 * One progress dialog slot shared by the match, add-member, live-match and report handlers.
	 * Each request that shows a dialog replaces the reference.
	 */
	private ProgressDialog dialog;

	private PullToRefreshListView lvChat;
	private ImageView ivEmoticon;
	private ImageView ivAddImage;
	private ImageView ivImageAdded;
	private FrameLayout emojiconLayout;

	private Button btnSend;
	private RelativeLayout loading;
	/**
	 * The match picked in the live-match list. hrAddLiveGame reads it and clears it.
	 */
	private MatchObject selectedMatch;

	/**
	 * Created on the first render. Later renders swap its items and notify it, so the ListView
	 * keeps one adapter.
	 */
	private AdapterGeneric adapter;

	private AddGroupMemberAdapter adapterGroupMember;

	private Timer timer;

	private TextView tvNoMessages;

	private RelativeLayout btnBack;

	private ImageView ivAddMember, ivClose, ivCloseAddMember;

	/**
	 * Sorted by name before it is shown. A click position indexes this list, so its order must
	 * match the adapter's order.
	 */
	private List<Contact> emailContacts;

	/**
	 * Holds only matches with status 1. Row positions in lvMatches index this list directly.
	 */
	private List<MatchObject> liveMatches = new ArrayList<MatchObject>();

	private float initialTouchY;

	/**
	 * The message whose like request is pending. Only the latest like is tracked, so a second like
	 * sent before the first answer replaces it.
	 */
	protected ChatMessage lastLikedMessage;

	/**
	 * True while the result panel is slid in. The tab's touch listener flips it on each slide.
	 */
	private boolean isShowingBox = true;
	/**
	 * Stays true until hrGetMessages handles a successful first load. Until then the tab ignores
	 * touches and polling is not started.
	 */
	private boolean firstTime = true;
	private boolean isFirstSend = true;
	/**
	 * While true, the polling timer skips updateMessages, so no fetch runs during an image upload.
	 */
	private boolean isSendingImage = false;
	private boolean isEmojiVisible = false;
	private boolean groupChat = true;

	/**
	 * Page counter for pulling older messages. onRefresh increments it before the request. A busy
	 * guard, an offline state, an empty result or a failure each undo the step. When it equals the
	 * number of loaded pages, page - 2 right after the increment is the index of the oldest page.
	 */
	private int page = 1;
	/**
	 * Ids of reported messages, stored as strings. The list is passed to every ItemChatMessageV2.
	 */
	private ArrayList<String> reportedMessagesId = new ArrayList<String>();
	@SuppressLint("UseSparseArrays")
	private LinkedList<LinkedList<ChatMessage>> messagesPerPage = new LinkedList<LinkedList<ChatMessage>>();

	private File myPictureFile = null;
	/**
	 * Set to null when the camera file cannot be created. onActivityResult checks for that null
	 * and ignores the capture.
	 */
	private String mCurrentPhotoPath = "";
	/**
	 * The picked image waiting to be sent. It is recycled in onDestroy.
	 */
	private Bitmap imageBitmap;
	/**
	 * Size of the last pulled page. After a pull the list jumps to this position, so the rows that
	 * were on top stay near the top.
	 */
	private int lastPageSize = 100;
	/**
	 * -1 sends a top-level message. Any other value is the parent id for the next text send, set
	 * by clickReply and reset after a send response.
	 */
	private int chatMessageIdForReply = -1;
	/**
	 * Guards against overlapping fetches. Whoever sets it true must see the matching handler, or
	 * the offline branch, set it back to false.
	 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);
	/**
	 * Cursor for polling: the id of the last message in the previous update batch. -1 makes the
	 * next request compute the highest loaded id with getMaxChatMessageId.
	 */
	private int lastMessageIdReceived = -1;
	private RelativeLayout zoomLayout;
	private ImageView ivCloseZoom;
	private PhotoView ivZoom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat);
		// The user id here comes from preferences. Other paths read it from ResourcesFan10
		// instead.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"Fan10Preferences", Context.MODE_PRIVATE);
		userId = sharedPreferences.getString("userId",
				"");
		Bundle extras = getIntent().getExtras();
		// mGroup is set only when the extra is present. initViews dereferences it unconditionally.
		if (extras != null && extras.getSerializable(GROUP_NAME) != null) {
			mGroup = (Group) extras.getSerializable(GROUP_NAME);
			teamId = mGroup.getGroupId();
		}

		if (extras != null && extras.getBoolean(NEW_GROUP, false)) {
			findViewById(R.id.layAddMembers).setVisibility(View.VISIBLE);
		}

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The touch listener is registered again on every resume. Each call replaces the previous
		// listener.
		setMatchLayoutMovement();
		// Marks the next successful load as the first one, which adds the newer messages as a
		// new front page and restarts polling.
		firstTime = true;
		loading.setVisibility(View.VISIBLE);
		getChatMessages(false);
	}

	/**
	 * Toggles the result panel by touching the tab, but only after the first load has finished.
	 * Lifting the finger above or at the press point slides a shown panel out. Lifting it below or
	 * at the press point slides a hidden panel in, so a plain tap toggles the panel either way.
	 * Returning true consumes every event, which makes sure ACTION_UP reaches this listener.
	 */
	private void setMatchLayoutMovement() {
		findViewById(R.id.ivSolapa).setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!firstTime) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialTouchY = event.getY();
						break;

					case MotionEvent.ACTION_UP:
						Log.i("ACTION", "UP. EVENT Y = " + event.getY()
								+ " PREVIOUS Y = " + initialTouchY);
						float checkpoint = event.getY();
						if (isShowingBox) {
							if ((initialTouchY > checkpoint)
									|| (initialTouchY == checkpoint)) {
								isShowingBox = false;
								slideOut(800, 0);
							}
						} else {
							if (!isShowingBox) {
								if ((initialTouchY < checkpoint)
										|| (initialTouchY == checkpoint)) {
									isShowingBox = true;
									slideIn(800, 0);
								}
							}
						}
						break;
					}
				}
				return true;
			}
		});
	}

	/**
	 * Slides the panel down into view. It moves the panel from translation -height + peek to 0 and
	 * at the same time grows invisibleView from 0 to the panel's height. For a 300 px panel with a
	 * 40 px peek, the panel moves from -260 to 0 while the view grows from 0 to 300.
	 */
	private void slideIn(int duration, int offset) {
		AnimatorSet animatorSet = new AnimatorSet();
		final float peekHeight = (float) getResources().getDimensionPixelSize(
				R.dimen.solapa_height);
		final ViewGroup.LayoutParams params = invisibleView.getLayoutParams();

		ValueAnimator heightAnimation = ValueAnimator.ofInt(0,
				containerResult.getHeight());

		heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					if (invisibleView != null && params != null) {
						params.height = (Integer) animation
								.getAnimatedValue();
						invisibleView.requestLayout();
					}
				} catch (Exception e) {
				}
			}
		});

		if (messagesPerPage != null && messagesPerPage.size() > 1
				&& messagesPerPage.get(1) != null
				&& messagesPerPage.get(1).size() >= 3)
			animatorSet.playTogether(ObjectAnimator.ofFloat(containerResult,
					"translationY",
					-containerResult.getHeight() + peekHeight, 0), // =>
																	// destination
																	// position
					heightAnimation);
		else
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(containerResult, "translationY", -containerResult.getHeight() + peekHeight, 
							0), 
					heightAnimation);

		animatorSet.setStartDelay(offset);
		animatorSet.setDuration(duration);
		animatorSet.start();
	}

	/**
	 * Reverses slideIn. The panel moves from 0 up to -height + peek, leaving the peek strip
	 * visible, while invisibleView shrinks from the panel's height back to 0.
	 */
	private void slideOut(int duration, int offset) {
		AnimatorSet animatorSet = new AnimatorSet();
		final float peekHeight = (float) getResources().getDimensionPixelSize(
				R.dimen.solapa_height);
		final ViewGroup.LayoutParams params = invisibleView.getLayoutParams();

		ValueAnimator heightAnimation = ValueAnimator.ofInt(
				containerResult.getHeight(), 0);
		heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				try {
					if (invisibleView != null && params != null) {
						params.height = (Integer) animation
								.getAnimatedValue();
						invisibleView.requestLayout();
					}
				} catch (Exception e) {
				}
			}
		});

		if (messagesPerPage != null && messagesPerPage.size() > 1
				&& messagesPerPage.get(1) != null
				&& messagesPerPage.get(1).size() >= 3)
			animatorSet.playTogether(ObjectAnimator.ofFloat(containerResult,
					"translationY", 0,
					-containerResult.getHeight() + peekHeight), // =>
																// destination
																// position
					heightAnimation);
		else
			animatorSet.playTogether(
					ObjectAnimator.ofFloat(containerResult, "translationY", 0, 
							-containerResult.getHeight() + peekHeight), 
					heightAnimation);

		animatorSet.setStartDelay(offset);
		animatorSet.setDuration(duration);
		animatorSet.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops polling so that no timer tick calls updateMessages after the activity is
		// destroyed.
		cancelTimer();
		if (imageBitmap != null) {
			imageBitmap.recycle();
		}
	}

	/**
	 * Shows the tapped image full screen. The close button or the Back key (see onBackPressed)
	 * hides it again.
	 */
	public void setZoomLayout(Drawable drawable) {
		zoomLayout.setVisibility(View.VISIBLE);
		ivZoom.setImageDrawable(drawable);
		ivCloseZoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				zoomLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Attaches a live match to the group, and only when online. The match is stored in
	 * selectedMatch first because hrAddLiveGame reads it once the server answers. The user and
	 * group ids are sent as strings.
	 */
	private void addLiveMatch(MatchObject match) {
		if (ManagerConnection.checkInternetConnection(this)) {
			if (ResourcesFan10.getInstance(this).getUser() == null) {
				UserManager.loadUser(this);
			}
			selectedMatch = match;
			String userId = ResourcesFan10.getInstance(this).getUser()
					.getUserId();
			dialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.loading));
			new ConnectionsWSFan10(this).addLiveMatch("" + userId, ""
					+ mGroup.getGroupId() + "", "" + match.getMatchId() + "",
					hrAddLiveGame);
		} else {
			AlertClass.showAlert(this.getResources().getString(
					R.string.no_internet), this);
		}
	}

	/**
	 * Binds the views and splits the screen by role. When the group's creator id is missing or
	 * differs from the current user, the screen shows the group name and logo and hides the
	 * add-match button. Otherwise it shows settings and add-people actions.
	 */
	private void initViews() {
		btnBack = (RelativeLayout) findViewById(R.id.container_menu_actionbar);
		containerLiveMatch = (RelativeLayout) findViewById(R.id.container_live_match);
		containerResult = (RelativeLayout) findViewById(R.id.container_result);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_actionbar);
		btnAddMember = (TextView) findViewById(R.id.btnAddMember);
		tvAddLiveMatch = (TextView) findViewById(R.id.tvAddLiveMatch);
		btnAddLiveMatch = (ImageView) findViewById(R.id.btnAddMatch);
		ivLogo = (ImageView) findViewById(R.id.ivTeam);
		teamName = (TextView) findViewById(R.id.tv_team_name);
		invisibleView = findViewById(R.id.invisibleView);
		lvMatches = (ListView) findViewById(R.id.lvMatches);
		ivClose = (ImageView) findViewById(R.id.ivClose);
		ivCloseAddMember = (ImageView) findViewById(R.id.ivCloseAddMember);
		containerAddMember = (RelativeLayout) findViewById(R.id.container_add_contact);
		stickyList = (StickyListHeadersListView) findViewById(R.id.list);
		RelativeLayout container = (RelativeLayout) findViewById(R.id.container_option_actionbar);
		container.setVisibility(View.VISIBLE);
		ivAddMember = (ImageView) findViewById(R.id.iv_option_actionbar);
		zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
		ivCloseZoom = (ImageView) findViewById(R.id.ivCloseZoom);
		ivZoom = (PhotoView) findViewById(R.id.ivZoom);

		btnBack.setOnClickListener(this);
		btnAddLiveMatch.setOnClickListener(this);
		container.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		tvTitle.setText(mGroup.getGroupName().toUpperCase());
		lvChat = (PullToRefreshListView) findViewById(R.id.listView);
		loading = (RelativeLayout) findViewById(R.id.loading);
		ivEmoticon = (ImageView) findViewById(R.id.ivEmoticon);
		ivAddImage = (ImageView) findViewById(R.id.ivAddImage);
		ivImageAdded = (ImageView) findViewById(R.id.ivImageAdded);
		etSendMessage = (EditText) findViewById(R.id.etSendMessage);
		tvNoMessages = (TextView) findViewById(R.id.tvNoMessages);
		btnSend = (Button) findViewById(R.id.btnSend);
		emojiconLayout = (FrameLayout) findViewById(R.id.emojiconLayout);
		ivAddImage.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		ivEmoticon.setOnClickListener(this);
		etSendMessage.setOnClickListener(this);
		lvChat.setOnRefreshListener(this);

		lvChat.getRefreshableView().setCacheColorHint(
				android.R.color.transparent);
		lvChat.getRefreshableView().setFocusable(false);
		lvChat.getRefreshableView().setFocusableInTouchMode(false);

		// btnAddMember is shown on create for new groups and opens the same contact picker as the
		// add-people action.
		btnAddMember.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setAddMemberLayout();
			}
		});

		// Replaces the activity listener set on the same view above, so the close tap hides the
		// live-match panel directly.
		findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				containerLiveMatch.setVisibility(View.GONE);
			}
		});

		if (ResourcesFan10.getInstance(this).getUser() == null) {
			UserManager.loadUser(this);
		}
		String userId = ResourcesFan10.getInstance(this).getUser()
				.getUserId();
		// A null creator id counts as not being the creator.
		if (mGroup.getCreatorId() == null || !mGroup.getCreatorId().equals(userId)) {
			ivAddMember.setImageResource(R.drawable.ic_see_member);
			btnAddLiveMatch.setVisibility(View.GONE);
			tvAddLiveMatch.setVisibility(View.GONE);
			ivLogo.setVisibility(View.VISIBLE);
			teamName.setVisibility(View.VISIBLE);
			String logo = mGroup.getGroupName();
			if (logo != null) {
				teamName.setText(logo);
			}

			// Loaded once per process, because the field is static.
			if (imageLoader == null) {
				imageLoader = ResourcesFan10.getInstance(this)
						.getImageLoader();
			}

			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_launcher)
					.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
					.showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
					.build();

			String imageUrl = mGroup.getGroupImage();
			imageLoader.displayImage(imageUrl, ivLogo, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							super.onLoadingStarted(imageUri, view);
							((ImageView) view).setImageDrawable(null);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							super.onLoadingCancelled(imageUri, view);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							super.onLoadingFailed(imageUri, view, failReason);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// A URI fades in only on its first successful load and is then
							// remembered in displayedImages.
							if (loadedImage != null) {
								ImageView imageView = (ImageView) view;
								boolean firstDisplay = !displayedImages
										.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView,
											500);
									displayedImages.add(imageUri);
								}
							}
						}
					});
		} else {
			ivLogo.setVisibility(View.GONE);
			teamName.setVisibility(View.GONE);
			ivCloseAddMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					hideMemberLayout();
				}
			});

			((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_settings);
			((RelativeLayout) findViewById(R.id.container_option_actionbar)).setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.container_option_actionbar)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(GroupChatActivity.this, GroupEditActivity.class);
					intent.putExtra(GROUP_NAME, mGroup);
					startActivity(intent);

				}
			});
			
			((ImageView) findViewById(R.id.iv_option_actionbar_2))
			.setImageResource(R.drawable.ic_add_people);
			((RelativeLayout) findViewById(R.id.container_option_actionbar_2))
					.setVisibility(View.VISIBLE);
			RelativeLayout layAddMember = ((RelativeLayout) findViewById(R.id.container_option_actionbar_2));
			layAddMember.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setAddMemberLayout();
				}
			});
		}

		// The row position is used directly as an index into liveMatches.
		lvMatches.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				addLiveMatch(liveMatches.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.btnAddMatch:
			getMatches();
			break;
		case R.id.etSendMessage:
			if (isEmojiVisible) {
				hideEmoji();
			}
			break;
		case R.id.ivAddImage:
			showPickImageDialog();
			break;
		// Text takes priority over an attached image. Text is sent only while the edit box is
		// visible, and it is hidden while an image is attached.
		case R.id.btnSend:
			if (etSendMessage.getText() != null
					&& !etSendMessage.getText().toString().isEmpty()
					&& etSendMessage.getVisibility() == View.VISIBLE) {
				String textToSend = etSendMessage.getText().toString();
				etSendMessage.setText("");
				// The button stays disabled until handlerResponseSend re-enables it on success or
				// on error, or the send method re-enables it when offline, which blocks double sends.
				btnSend.setEnabled(false);
				sendChatMessage(textToSend);
			} else if (imageBitmap != null
					&& ivImageAdded.getVisibility() == View.VISIBLE) {
				btnSend.setEnabled(false);
				sendImage();
			}
			// After any Send tap the keyboard and the emoji panel are hidden, whether or not
			// anything was sent.
			imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
			hideEmoji();
			break;
		case R.id.ivEmoticon:
			isEmojiVisible = true;
			emojiconLayout.setVisibility(View.VISIBLE);
			imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
			break;
		case R.id.container_menu_actionbar:
			finish();
			break;
		case R.id.container_option_actionbar: {
			Intent intent = new Intent(this, GroupEditActivity.class);
			intent.putExtra(GROUP_NAME, mGroup);
			startActivity(intent);
			break;
		}

		case R.id.flagPeople:
			showReportCommentDialog(v);
			break;
		default:
			break;
		}
	}

	/**
	 * Opens the live-match panel and asks for matches between the dates DateParser returns for
	 * offsets 1 and 0. The list is reset first so hrMatches starts from an empty list.
	 */
	private void getMatches() {
		if (ManagerConnection.checkInternetConnection(this)) {
			containerLiveMatch.setVisibility(View.VISIBLE);
			if (liveMatches != null) {
				liveMatches.clear();
			}
			liveMatches = new ArrayList<MatchObject>();
			dialog = ProgressDialog.show(this, "",
					getResources().getString(R.string.loading));
			String toDate = DateParser.getChatDateTo(0);
			String fromDate = DateParser.getChatDateFrom(1);

			new ConnectionsWSFan10(this).getMatchs(fromDate, toDate,
					hrMatches);

		} else {
			AlertClass.showAlert(getResources().getString(R.string.no_internet),
					this);
		}
	}

	/**
	 * Builds a new adapter from liveMatches, one ItemMatch per match, in the same order.
	 */
	private void initLiveMatchsList() {
		ArrayList<Item> list = new ArrayList<Item>();
		for (int i = 0; i < liveMatches.size(); i++) {
			Item item = new ItemMatch();
			item.setData(liveMatches.get(i));
			list.add(item);
		}

		lvMatches
				.setAdapter(new AdapterGeneric(GroupChatActivity.this, list));
	}

	/**
	 * Shows the contact picker, sorted with String.compareTo on names, which is case sensitive. A
	 * tap invites the contact's email at that position and shows a progress dialog that
	 * hrAddMember dismisses.
	 */
	private void setAddMemberLayout() {
		containerAddMember.setVisibility(View.VISIBLE);
		emailContacts = UserManager.getNameEmailDetails(GroupChatActivity.this);
		Collections.sort(emailContacts, new Comparator<Contact>() {
			@Override
			public int compare(Contact one, Contact other) {
				return one.getName().compareTo(other.getName());
			}
		});

		adapterGroupMember = new AddGroupMemberAdapter(GroupChatActivity.this,
				emailContacts);
		stickyList.setAdapter(adapterGroupMember);

		stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ManagerConnection.checkInternetConnection(GroupChatActivity.this)) {
					dialog = ProgressDialog.show(GroupChatActivity.this, "",
							getResources().getString(R.string.loading));
					new ConnectionsWSFan10(GroupChatActivity.this)
							.inviteGroupMember(
									""
											+ userId,
									""
											+ mGroup.getGroupId(),
									emailContacts.get(position).getEmail(),
									hrAddMember);
				} else {
					AlertClass.showAlert(
							getResources().getString(R.string.no_internet),
							GroupChatActivity.this);
				}
			}
		});
	}

	private void hideMemberLayout() {
		containerAddMember.setVisibility(View.GONE);
	}

	/**
	 * An open zoom view takes Back first. The activity closes only when the zoom view is hidden.
	 */
	@Override
	public void onBackPressed() {
		if (zoomLayout.getVisibility() == View.VISIBLE) {
			zoomLayout.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Asks before reporting. The view must be the ImageView flag tagged with its ChatMessage,
	 * because clComment casts both. The negative button does nothing beyond closing the dialog.
	 */
	private void showReportCommentDialog(final View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.report_comment).setPositiveButton(
				R.string.report, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						clComment(view);
					}
				});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.show();
	}

	/**
	 * Turns the flag on and disables it before the request, so the same message cannot be reported
	 * again from this row.
	 */
	private void clComment(View view) {
		ImageView iv = (ImageView) view;
		iv.setImageResource(R.drawable.ic_flag_on);
		iv.setEnabled(false);
		ChatMessage chatMessage = (ChatMessage) view.getTag();
		reportComment(chatMessage);
	}

	/**
	 * Only runs when online. The id is added to reportedMessagesId here and again by
	 * HandlerReportComment on success, so the list can hold it twice.
	 */
	private void reportComment(ChatMessage chatMessage) {
		if (ManagerConnection.checkInternetConnection(this)) {
			if (ResourcesFan10.getInstance(this).getUser() != null) {
				UserManager.loadUser(this);
			}
			reportedMessagesId.add("" + chatMessage.getId());
			new ConnectionsWSFan10(this).reportComment(userId,
					chatMessage.getId(), new HandlerReportComment(chatMessage
							.getId()));
		} else {
			loading.setVisibility(View.GONE);
			showAlert(
					GroupChatActivity.this.getResources().getString(
							R.string.no_internet), GroupChatActivity.this);
		}

	}

	/**
	 * With isOnlyRefresh, asks for an older page, using the first message of page index page - 2
	 * as the cursor, and hrRefreshMessages appends the result. Example: after one page has loaded,
	 * a pull sets page to 2 and sends the first id of page 0. Without it, asks for page 1, with no
	 * cursor when nothing is loaded, else with the newest known id, so hrGetMessages gets only
	 * newer messages.
	 */
	private void getChatMessages(boolean isOnlyRefresh) {
		Log.i("ChatFragment", "Get Chat Messages");
		// A pull made while another request is running gets no response of its own. Its page step
		// is undone and the refresh indicator is closed here after 500 ms instead of by
		// hrRefreshMessages.
		if (isRefreshing.get() == false) {
			isRefreshing.set(true);
			if (ManagerConnection.checkInternetConnection(GroupChatActivity.this)) {
				ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(GroupChatActivity.this);
				if (isOnlyRefresh) {

					if ((page - 2) < messagesPerPage.size()) {
						if (messagesPerPage.get(page - 2) != null
								&& !messagesPerPage.get(page - 2).isEmpty()
								&& messagesPerPage.get(page - 2).getFirst() != null) {
							int lastChatMessageId = messagesPerPage.get(page - 2).getFirst().getId();
							connectionsWS.getChatMessagesGroup("" + teamId,
									"" + userId, page, lastChatMessageId,
									hrRefreshMessages);
						} else {
							connectionsWS.getChatMessagesGroup("" + teamId,
									"" + userId, page, null, hrRefreshMessages);
						}
					} else {
						connectionsWS.getChatMessagesGroup("" + teamId,
								"" + userId, page, null, hrRefreshMessages);
					}
				} else {
					if (messagesPerPage.isEmpty()) {
						connectionsWS.getChatMessagesGroup("" + teamId,
								"" + userId, 1, null, hrGetMessages);
					} else {
						if (messagesPerPage != null
								&& messagesPerPage.getFirst() != null
								&& !messagesPerPage.getFirst().isEmpty()
								&& messagesPerPage.getFirst().getLast() != null) {
							// Uses the cursor from the last poll when there is one, and otherwise
							// the highest id across all loaded pages and replies.
							connectionsWS.getChatMessagesGroup("" + teamId,
									"" + userId, 1, lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived,
									hrGetMessages);
						} else {
							connectionsWS.getChatMessagesGroup("" + teamId,
									"" + userId, 1, null, hrGetMessages);
						}
					}
				}
			} else {
				// Offline: the flag is cleared here because no handler will run, and a pull's page
				// step is undone.
				isRefreshing.set(false);
				loading.setVisibility(View.GONE);
				if (isOnlyRefresh) {
					page--;
					lvChat.onRefreshComplete();
				}
				try {
					showAlert(
							GroupChatActivity.this.getResources().getString(
									R.string.no_internet),
							GroupChatActivity.this);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		} else {
			if (isOnlyRefresh) {
				page--;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						lvChat.onRefreshComplete();
					}
				}, 500);
			}
		}
	}

	/**
	 * The polling step. With loaded messages it asks for messages after the cursor and
	 * hrUpdateMessages handles them. With nothing loaded it falls back to a full first-page load
	 * through hrGetMessages. Offline it only clears the flag, with no alert, so each tick stays
	 * silent.
	 */
	private void updateMessages() {
		if (isRefreshing.get() == false) {
			isRefreshing.set(true);
			if (ManagerConnection.checkInternetConnection(GroupChatActivity.this)) {
				ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(GroupChatActivity.this);
				if (!messagesPerPage.isEmpty()
						&& messagesPerPage.getFirst() != null
						&& !messagesPerPage.getFirst().isEmpty()
						&& messagesPerPage.getFirst().getLast() != null) {
					int lastMessageId = lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived;
					connectionsWS.updateGroupChatMessages("" + teamId, "" + userId,
							lastMessageId, hrUpdateMessages);
				} else {
					connectionsWS.getChatMessagesGroup("" + teamId, "" + userId,
							1, null, hrGetMessages);
				}
			} else {
				loading.setVisibility(View.GONE);
				isRefreshing.set(false);
			}
		}
	}

	/**
	 * Refreshes after a successful send: a full load when nothing is held yet, otherwise an
	 * incremental update.
	 */
	private void getChatMessagesSend() {
		if (messagesPerPage.isEmpty()) {
			getChatMessages(false);
		} else {
			updateMessages();
		}
	}

	/**
	 * Uploads imageBitmap with a null caption. isSendingImage pauses polling until
	 * handlerResponseSend runs. Offline, the button is re-enabled and the image stays attached.
	 */
	private void sendImage() {
		if (ManagerConnection.checkInternetConnection(GroupChatActivity.this)) {
			isSendingImage = true;
			SharedPreferences sharedPreferences = getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
			String userId = sharedPreferences.getString("userId","");
			new ConnectionsWSFan10(GroupChatActivity.this).setChatImage(""
					+ userId, "" + teamId, null, imageBitmap, true,
					handlerResponseSend);
		} else {
			btnSend.setEnabled(true);
			showAlert(
					GroupChatActivity.this.getResources().getString(
							R.string.no_internet), GroupChatActivity.this);
		}
	}

	/**
	 * Sends text, attaching it as a reply when chatMessageIdForReply holds an id. Offline, the
	 * text is put back in the box so it is not lost.
	 */
	private void sendChatMessage(String message) {
		if (ManagerConnection.checkInternetConnection(GroupChatActivity.this)) {
			SharedPreferences sharedPreferences = getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
			String userId = sharedPreferences.getString("userId", "");
			ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(GroupChatActivity.this);
			if (chatMessageIdForReply < 0) {
				connectionsWS.setChatMessagesGroup("" + userId, message, "" + teamId, null,
						handlerResponseSend);
			} else {
				connectionsWS.setChatMessagesGroup("" + userId, message, "" + teamId,
						"" + chatMessageIdForReply, handlerResponseSend);
			}
		} else {
			btnSend.setEnabled(true);
			etSendMessage.setText(message);
			showAlert(
					GroupChatActivity.this.getResources().getString(
							R.string.no_internet), GroupChatActivity.this);
		}
	}

	/**
	 * Searches depth first for the message's parent. A direct match at one level gets the message
	 * appended to its responses, creating the list on the first reply, and ends that level's loop.
	 * Otherwise it descends into each message's replies. When no parent is found, the message is
	 * not attached anywhere.
	 */
	public void matchMessageWithParent(ChatMessage chatMessageToMatch,
			LinkedList<ChatMessage> chatListToSearch) {
		for (ChatMessage chatMessage : chatListToSearch) {
			if (chatMessage.getId() == chatMessageToMatch.getParentMessageId()) {
				if (chatMessage.getResponses() == null) {
					chatMessage.setResponses(new LinkedList<ChatMessage>());
				}
				chatMessage.getResponses().addLast(chatMessageToMatch);
				return;
			} else {
				if (chatMessage.getResponses() != null
						&& !chatMessage.getResponses().isEmpty()) {
					matchMessageWithParent(chatMessageToMatch,
							chatMessage.getResponses());
				}
			}
		}
	}

	/**
	 * Keeps only matches with status 1 and rebuilds the list when at least one exists. A JSON
	 * error leaves the panel open without an alert, while a network error closes it.
	 */
	ManagerConnection.ConnectionHandlerResponse hrMatches = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (connResponse.getStatusCode() == 200) {
				JSONArray jsonArray;
				try {
					jsonArray = new JSONArray(connResponse.getResponse());
					JSONParser parser = new JSONParser(GroupChatActivity.this);
					List<MatchObject> listmatches = parser.parseMatchs(
							jsonArray, false);

					for (MatchObject match : listmatches) {
						if (match.getMatchStatus() == 1) {
							liveMatches.add(match);
						}
					}

					if (liveMatches != null && !liveMatches.isEmpty()) {
						initLiveMatchsList();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				AlertClass.showAlert(getResources().getString(R.string.no_data),
						GroupChatActivity.this);
			}
		}

		@Override
		public void onError(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			containerLiveMatch.setVisibility(View.GONE);
			AlertClass.showAlert(
					GroupChatActivity.this.getResources().getString(
							R.string.no_data), GroupChatActivity.this);
		}
	};

	/**
	 * Classifies the invite result by substrings of the server text: description for success, and
	 * error for an earlier invite. Every other case shows the generic not-added alert. The contact
	 * panel is hidden on every path.
	 */
	ManagerConnection.ConnectionHandlerResponse hrAddMember = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			dialog.dismiss();
			if (connResponse.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(
							connResponse.getResponse());
					JSONObject responseObject = jsonObject
							.optJSONObject("response");
					if (responseObject != null) {
						String description = responseObject
								.optString("description");
						if (description != null && !description.isEmpty()
								&& description.contains("has been succesfully sent")) {
							AlertClass.showAlert(getResources().getString(
									R.string.add_successful),
									GroupChatActivity.this);
						} else {
							AlertClass.showAlert(
									getResources().getString(
											R.string.error_user_not_added),
									GroupChatActivity.this);
						}
					} else {
						String error = jsonObject.optString("error");
						if (error != null
								&& !error.isEmpty()
								&& error.contains("The invitation has been already sent in the past.")) {
							AlertClass.showAlert(getResources().getString(
									R.string.error_already_invited),
									GroupChatActivity.this);
						} else {
							AlertClass.showAlert(
									getResources().getString(
											R.string.error_user_not_added),
									GroupChatActivity.this);
						}
					}
					hideMemberLayout();
				} catch (JSONException e) {
					AlertClass.showAlert(
							getResources().getString(
									R.string.error_user_not_added),
							GroupChatActivity.this);
					hideMemberLayout();
					e.printStackTrace();
				}
			} else {
				AlertClass.showAlert(
						getResources().getString(R.string.error_user_not_added),
						GroupChatActivity.this);
			}
			hideMemberLayout();
		}

		@Override
		public void onError(String response) {
			dialog.dismiss();
			hideMemberLayout();
			AlertClass.showAlert(
					getResources().getString(R.string.error_user_not_added),
					GroupChatActivity.this);
		}
	};

	/**
	 * On status 200, the Group object travels under the key isGroupChat, and the admin flag is
	 * true because only the creator sees the add-match button.
	 */
	ManagerConnection.ConnectionHandlerResponse hrAddLiveGame = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (connResponse.getStatusCode() == 200) {
				Intent intent = new Intent(GroupChatActivity.this,
						MatchChatActivity.class);
				// Opens the chosen match's chat for the group. finish() keeps Back from
				// returning to this screen.
				intent.putExtra("match", selectedMatch);
				intent.putExtra("isGroupChat", mGroup);
				intent.putExtra("isUserAdmin", true);
				startActivity(intent);
				selectedMatch = null;
				finish();
			} else {
				AlertClass.showAlert(getResources().getString(R.string.no_data),
						GroupChatActivity.this);
			}
		}

		@Override
		public void onError(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			AlertClass.showAlert(getResources().getString(R.string.no_data),
					GroupChatActivity.this);
		}
	};

	/**
	 * Handles full loads. The first load after a resume, while firstTime is true, places the page
	 * as described below, saves the batch size in the comment preferences under "Group" plus the
	 * group id, then starts polling. Polling starts only from this path, so a failed or non-200
	 * first load leaves firstTime true and no timer running. Later calls add any non-empty batch
	 * as a new front page without changing page.
	 */
	ManagerConnection.ConnectionHandlerResponse hrGetMessages = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			loading.setVisibility(View.GONE);
			if (connResponse.getStatusCode() == 200) {
				if (firstTime) {
					JSONParser parser = new JSONParser(GroupChatActivity.this);
					LinkedList<ChatMessage> messages = parser
							.parseChatMessages(connResponse.getResponse());
					// True when the front page already holds messages, as it does when the
					// activity resumes after an earlier load.
					boolean hasLoadedPages = !messagesPerPage.isEmpty()
							&& messagesPerPage.getFirst() != null
							&& !messagesPerPage.getFirst().isEmpty();
					if (messages != null && !messages.isEmpty()) {
						if (messages.size() < 4 && isShowingBox) {
							// With fewer than four messages and the panel shown, the view whose
							// height follows the panel is made visible.
							findViewById(R.id.invisibleView).setVisibility(View.VISIBLE);
						}
						// A reload on resume gets only the messages newer than the held ones, so they
						// form a new front page.
						if (hasLoadedPages) {
							page++;
							// Resetting the cursor makes the next poll compute the highest id from
							// all pages, which now include this batch.
							lastMessageIdReceived = -1;
							messagesPerPage.addFirst(messages);
						} else if (!messagesPerPage.isEmpty()) {
							// An existing but empty front page is replaced instead of stacking
							// another page on top of it.
							messagesPerPage.removeFirst();
							messagesPerPage.addFirst(messages);
						} else {
							messagesPerPage.addFirst(messages);
						}

						loadChatListPage1();
						tvNoMessages.setVisibility(View.GONE);
					} else if (!hasLoadedPages) {
						lvChat.setVisibility(View.GONE);
						tvNoMessages.setText(R.string.chat_no_messages);
						tvNoMessages.setVisibility(View.VISIBLE);
					}

					if (messages != null) {
						SharedPreferences sharedPreferences = getSharedPreferences(
								"fan10_comment_preferences",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("Group" + teamId, messages.size());
						editor.commit();
					}
					firstTime = false;
					initTimer();
				} else {
					JSONParser parser = new JSONParser(GroupChatActivity.this);
					LinkedList<ChatMessage> messages = parser
							.parseChatMessages(connResponse.getResponse());
					if (messages != null) {
						if (messages.size() < 4 && isShowingBox) {
							findViewById(R.id.invisibleView).setVisibility(View.VISIBLE);
						}

						if (!messages.isEmpty()) {
							messagesPerPage.addFirst(messages);
						}

						loadChatList();

						if (!messages.isEmpty()) {
							tvNoMessages.setVisibility(View.GONE);
						}

						SharedPreferences sharedPreferences = getSharedPreferences(
								"fan10_comment_preferences",
								Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putInt("Group" + teamId, messages.size());
						editor.commit();
					}
				}
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String response) {
			loading.setVisibility(View.GONE);
			isRefreshing.set(false);
		}
	};

	/**
	 * Handles a poll batch. Top-level messages form a new front page, and replies are grafted onto
	 * their parents in place. Example: a batch [10 (top level), 11 (reply to 3)] adds a page [10],
	 * attaches 11 under message 3, and sets the cursor to 11. Only the top-level count is saved to
	 * preferences.
	 */
	ManagerConnection.ConnectionHandlerResponse hrUpdateMessages = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			loading.setVisibility(View.GONE);
			if (connResponse.getStatusCode() == 200) {
				JSONParser parser = new JSONParser(GroupChatActivity.this);
				LinkedList<ChatMessage> messages = parser
						.parseChatMessages(connResponse.getResponse());
				if (messages != null) {
					LinkedList<ChatMessage> messagesFirstPage = new LinkedList<ChatMessage>();
					for (ChatMessage chatMessage : messages) {
						// A negative parent id marks a top-level message. Any other message is
						// attached under its parent wherever that parent sits in the loaded pages or
						// in this batch.
						if (chatMessage.getParentMessageId() < 0) {
							messagesFirstPage.add(chatMessage);
						} else {
							for (LinkedList<ChatMessage> messagePage : messagesPerPage) {
								matchMessageWithParent(chatMessage,
										messagePage);
							}
							matchMessageWithParent(chatMessage, messagesFirstPage);
						}
					}
					if (!messages.isEmpty()) {
						// The last message of the batch, reply or not, becomes the cursor for the
						// next poll.
						lastMessageIdReceived = messages.getLast().getId(); 
					}
					if (!messagesFirstPage.isEmpty()) {
						page++;
						messagesPerPage.addFirst(messagesFirstPage);
					}
					loadChatList();

					if (!messagesFirstPage.isEmpty()) {
						tvNoMessages.setVisibility(View.GONE);
					}

					SharedPreferences sharedPreferences = getSharedPreferences(
							"fan10_comment_preferences",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("Group" + teamId, messagesFirstPage.size());
					editor.commit();
				}
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String response) {
			loading.setVisibility(View.GONE);
			isRefreshing.set(false);
		}
	};
	/**
	 * Handles an older page from a pull. An empty result sets lastPageSize to 0 and undoes the
	 * page step. A non-empty one goes to the back of messagesPerPage and the list jumps to
	 * position lastPageSize. For a 20-message page the selection moves to position 20. A non-200
	 * status or an error also undoes the step.
	 */
	ManagerConnection.ConnectionHandlerResponse hrRefreshMessages = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			loading.setVisibility(View.GONE);
			if (lvChat.isRefreshing()) {
				lvChat.onRefreshComplete();
			}
			if (connResponse.getStatusCode() == 200) {
				JSONParser parser = new JSONParser(GroupChatActivity.this);
				LinkedList<ChatMessage> messages = parser
						.parseChatMessages(connResponse.getResponse());
				if (messages != null) {
					if (messages.isEmpty()) {
						lastPageSize = 0;
						page--;
					} else {
						tvNoMessages.setVisibility(View.GONE);
						lastPageSize = messages.size();
						messagesPerPage.addLast(messages);
					}

					loadChatListRefresh();
					tvNoMessages.setVisibility(View.GONE);

					SharedPreferences sharedPreferences = getSharedPreferences(
							"fan10_comment_preferences",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("Group" + teamId, messages.size());
					editor.commit();
				}
			} else {
				page--;
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String response) {
			loading.setVisibility(View.GONE);
			if (lvChat.isRefreshing()) {
				lvChat.onRefreshComplete();
			}
			page--;
			isRefreshing.set(false);
		}
	};
	/**
	 * Adds any non-empty batch as a new front page and scrolls to the end. It shows the
	 * no-messages text when the batch is empty. It changes neither page nor isRefreshing.
	 */
	ManagerConnection.ConnectionHandlerResponse hrGetMessagesSend = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			loading.setVisibility(View.GONE);
			if (connResponse.getStatusCode() == 200) {

				JSONParser parser = new JSONParser(GroupChatActivity.this);
				LinkedList<ChatMessage> messages = parser
						.parseChatMessages(connResponse.getResponse());
				if (messages != null) {

					if (!messages.isEmpty()) {
						messagesPerPage.addFirst(messages);
					}
					loadChatListPage1();

					if (!messages.isEmpty()) {
						tvNoMessages.setVisibility(View.GONE);
					} else {
						tvNoMessages.setVisibility(View.VISIBLE);
					}

					SharedPreferences sharedPreferences = getSharedPreferences(
							"fan10_comment_preferences",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPreferences.edit();
					editor.putInt("Group" + teamId, messages.size());
					editor.commit();
				}

			}
		}

		@Override
		public void onError(String response) {
			loading.setVisibility(View.GONE);
		}
	};
	/**
	 * Any server answer clears the reply target and restores the text input row. Only status 200
	 * fetches the new messages. On an error the button is re-enabled but the attached image and
	 * the input row stay as they were, so the user can retry.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseSend = new ManagerConnection.ConnectionHandlerResponse() {
		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			chatMessageIdForReply = -1;
			isFirstSend = false;
			loading.setVisibility(View.GONE);
			isSendingImage = false;
			btnSend.setEnabled(true);
			ivImageAdded.setVisibility(View.GONE);
			etSendMessage.setVisibility(View.VISIBLE);
			ivEmoticon.setVisibility(View.VISIBLE);
			if (connResponse.getStatusCode() == 200) {
				Log.i("ChatFragment", "Sended Chat Message");
				getChatMessagesSend();
			} else {
				showAlert(
						GroupChatActivity.this.getResources().getString(
								R.string.message_not_sended),
						GroupChatActivity.this);
			}
		}

		@Override
		public void onError(String response) {
			btnSend.setEnabled(true);
			isSendingImage = false;
			showAlert(GroupChatActivity.this.getResources().getString(
					R.string.no_data), GroupChatActivity.this);
		}
	};
	/**
	 * Reads a boolean response field. On true the pending message is updated locally and
	 * re-rendered without fetching again. The pending message is cleared after every success
	 * callback but not after an error.
	 */
	ManagerConnection.ConnectionHandlerResponse hrLikeMessage = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
			if (connResponse.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(
							connResponse.getResponse());
					if (jsonObject.optBoolean("response", false)) {
						if (lastLikedMessage != null) {
							lastLikedMessage.setLiked(true);
							lastLikedMessage.setLikes(lastLikedMessage
									.getLikes() + 1);
							loadChatList();
						}
					} else {
						AlertClass
								.showAlert(getResources().getString(
										R.string.message_not_liked),
										GroupChatActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AlertClass.showAlert(
						getResources().getString(R.string.message_not_liked),
						GroupChatActivity.this);
			}
			lastLikedMessage = null;
		}

		@Override
		public void onError(String response) {
			if (loading != null) {
				loading.setVisibility(View.GONE);
			}
			AlertClass.showAlert(
					getResources().getString(R.string.message_not_liked),
					GroupChatActivity.this);
		}
	};

	View.OnClickListener clReportComment = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getTag() != null && view.getTag() instanceof ChatMessage) {
				showReportCommentDialog(view);
			}
		}
	};

	/**
	 * Only online likes reach the server. The message is stored in lastLikedMessage so
	 * hrLikeMessage can update its count.
	 */
	OnItemClickListener clickLike = new OnItemClickListener() {

		@Override
		public void onClick(View view, Object item) {
			if (item != null && item instanceof ChatMessage) {
				if (GroupChatActivity.this != null
						&& ManagerConnection
								.checkInternetConnection(GroupChatActivity.this)) {
					ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(GroupChatActivity.this);
					loading.setVisibility(View.VISIBLE);
					SharedPreferences sharedPreferences = getSharedPreferences(
							"Fan10Preferences",
							Context.MODE_PRIVATE);
					String userId = sharedPreferences.getString(
							"userId", "");
					ChatMessage chatMessage = (ChatMessage) item;
					lastLikedMessage = chatMessage;
					connectionsWS.likeMessage(
							String.valueOf(userId),
							String.valueOf(chatMessage.getId()),
							hrLikeMessage);
				} else {
					loading.setVisibility(View.GONE);
					try {
						showAlert(getResources().getString(R.string.no_internet),
								GroupChatActivity.this);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * Marks the tapped message as the reply target, then focuses the box and opens the keyboard.
	 * The next text send carries its id as the parent.
	 */
	OnItemClickListener clickReply = new OnItemClickListener() {

		@Override
		public void onClick(View view, Object item) {
			if (item != null && item instanceof ChatMessage) {
				ChatMessage chatMessage = (ChatMessage) item;
				chatMessageIdForReply = chatMessage.getId();
				if (etSendMessage != null) {
					etSendMessage.requestFocus();
					InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(etSendMessage,
							InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	};

	/**
	 * Toggles whether all replies show, then re-renders. generateItemChatMessage uses the flag to
	 * decide whether to cut the reply list.
	 */
	OnItemClickListener clickShowAllReplies = new OnItemClickListener() {

		@Override
		public void onClick(View view, Object item) {
			if (item != null && item instanceof ChatMessage) {
				ChatMessage chatMessage = (ChatMessage) item;
				if (chatMessage.isShowAllReplies()) {
					chatMessage.setShowAllReplies(false);
				} else {
					chatMessage.setShowAllReplies(true);
				}
				loadChatList();
			}
		}
	};

	/**
	 * Video messages open only when online. YouTube links play in YoutubeSimplePlayer when the
	 * YouTube app is installed and otherwise open through a URL intent, and other video types use
	 * VideoPlayerStreaming. Any other message zooms the drawable of the tapped view, which must be
	 * an ImageView, or the catch shows nothing.
	 */
	OnItemClickListener imageListener = new OnItemClickListener() {

		@Override
		public void onClick(View v, Object item) {
			if (item instanceof ChatMessage) {
				try {
					ChatMessage chatMessage = (ChatMessage) item;
					if (chatMessage.isVideoType()) {
						if (ManagerConnection.checkInternetConnection(GroupChatActivity.this)) {
							if (chatMessage.getType() == ChatMessage.MessageType.YOUTUBE) {
								if (GenericUtilities.isAppInstalled(GroupChatActivity.this,
										"com.google.android.youtube")) {
									Intent intentYoutube = new Intent(
											GroupChatActivity.this, YoutubeSimplePlayer.class);
									intentYoutube.putExtra("videoURL",
											chatMessage.getMessage());
									startActivity(intentYoutube);
								} else {
									GenericUtilities
											.launchIntentViewURL(GroupChatActivity.this, chatMessage.getMessage());
								}
							} else {
								Intent intentVine = new Intent(GroupChatActivity.this, VideoPlayerStreaming.class);
								intentVine.putExtra("videoUrl", chatMessage.getMessage());
								startActivity(intentVine);
							}
						} else {
							showAlert(GroupChatActivity.this.getResources().getString(R.string.no_internet), 
									GroupChatActivity.this);
						}
					} else {
						setZoomLayout(((ImageView) v).getDrawable());
					}
				} catch (Exception ex) {

				}
			}
		}
	};

	/**
	 * Each report gets its own handler, so the id of the reported message reaches the callback.
	 */
	private class HandlerReportComment implements ManagerConnection.ConnectionHandlerResponse {

		private int reportedMessageId;

		public HandlerReportComment(int messageId) {
			reportedMessageId = messageId;
		}

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse connResponse) {
			if (dialog != null) {
				dialog.dismiss();
			}
			reportedMessagesId.add(String.valueOf(reportedMessageId));
			if (connResponse.getStatusCode() != 200) {
				AlertClass.showAlert(getResources().getString(R.string.no_data),
						GroupChatActivity.this);
			}
		}

		@Override
		public void onError(String response) {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	private void hideEmoji() {
		isEmojiVisible = false;
		emojiconLayout.setVisibility(View.GONE);
	}

	/**
	 * Re-renders in place without moving the scroll position. Errors are printed and the old list
	 * stays.
	 */
	private void loadChatList() {
		try {
			initChatList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Re-renders and then selects position adapter.getCount(), so the list shows its end, where
	 * the newest messages are.
	 */
	private void loadChatListPage1() {
		try {
			initChatList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (lvChat != null
					&& lvChat.getRefreshableView().getAdapter() != null) {
				lvChat.getRefreshableView().setSelection(
						lvChat.getRefreshableView().getAdapter().getCount());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Re-renders and selects position lastPageSize, keeping the view near the rows that were on
	 * top before the pull.
	 */
	private void loadChatListRefresh() {
		try {
			initChatList();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			if (lvChat != null
					&& lvChat.getRefreshableView().getAdapter() != null) {
				lvChat.getRefreshableView().setSelection(lastPageSize);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Flattens messagesPerPage from the last index to 0, so the oldest page comes first and the
	 * newest last. Example: pages [new, old] give the old rows followed by the new rows. Starting
	 * at level -1 makes top-level messages level 0.
	 */
	private void initChatList() {
		lvChat.setVisibility(View.VISIBLE);
		ArrayList<Item> list = new ArrayList<Item>();
		if (ResourcesFan10.getInstance(this).getUser() == null) {
			UserManager.loadUser(this);
		}
		String userName = ResourcesFan10.getInstance(this).getUser().getUsername();
		for (int pageIndex = messagesPerPage.size() - 1; pageIndex >= 0; pageIndex--) {
			LinkedList<ChatMessage> messages = messagesPerPage.get(pageIndex);
			generateItemList(userName, list, messages, -1, "");
		}
		if (adapter != null) {
			adapter.setItemsList(list);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new AdapterGeneric(GroupChatActivity.this, list);
			lvChat.setAdapter(adapter);
		}
	}

	/**
	 * Raises the nesting level by one and emits each message, with its replies, at that level.
	 */
	private void generateItemList(String userName, ArrayList<Item> list, List<ChatMessage> messages, int level, String parentUserName) {
		level++;
		for (int index = 0; index < messages.size(); index++) {
			ChatMessage chatMessage = messages.get(index);
			generateItemChatMessage(userName, list, messages, chatMessage, level, parentUserName);
		}
	}

	/**
	 * Adds one row for the message, then its replies one level deeper with this message's author
	 * as their parent user name. Messages that are null, typeless or of invalid type are skipped.
	 * Only NORMAL rows get the click listeners. With N as MAX_CHAT_MESSAGES_REPLIES, a message
	 * with N + 2 replies shows the first N until the show-all toggle is set.
	 */
	private void generateItemChatMessage(String userName, ArrayList<Item> list, List<ChatMessage> messagesList, ChatMessage chatMessage, int level, String parentUserName) {
		if (chatMessage == null || userName == null || chatMessage.getType() == null || !chatMessage.hasValidType()) {
			return;
		}
		Item item = null;
		boolean isCurrentUserAuthor = !userName.equalsIgnoreCase(chatMessage.getUserName());
		switch (chatMessage.getType()) {
			case NORMAL:
				item = new ItemChatMessageV2(GroupChatActivity.this, ResourcesFan10.getInstance(this).getUser().getUserId(), reportedMessagesId); 
				((ItemChatMessageV2) item).setClickListener(imageListener);
				((ItemChatMessageV2) item).setClickListenerFlag(clReportComment);
				((ItemChatMessageV2) item).setClickListenerLike(clickLike);
				((ItemChatMessageV2) item).setClickListenerReply(clickReply);
				((ItemChatMessageV2) item).setClickShowAllReplies(clickShowAllReplies);
				((ItemChatMessageV2) item).setCurrentUserTheAuthor(isCurrentUserAuthor);
				break;
			case TWITTER:
				item = new ItemChatTwitterV2(GroupChatActivity.this, ResourcesFan10.getInstance(this).getUser().getUserId());
				break;
			case YOUTUBE:
			case VINE:
				item = new ItemChatVideoV2(GroupChatActivity.this, ResourcesFan10.getInstance(this).getUser().getUserId());
				((ItemChatVideoV2) item).setOnClickVideo(imageListener);
				break;
			case INSTAGRAM:
				break;
			default:
				item = new ItemChatMessageV2(GroupChatActivity.this, ResourcesFan10.getInstance(this).getUser().getUserId(), reportedMessagesId);
				break;
		}
		chatMessage.setMessageLevel(level);
		chatMessage.setParentUserName(parentUserName);
		item.setData(chatMessage);
		list.add(item);
		if (chatMessage.getResponses() != null && !chatMessage.getResponses().isEmpty()) {
			String chatMessageUserName = chatMessage.getUserName();
			if (chatMessage.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES && !chatMessage.isShowAllReplies()) {
				generateItemList(userName, list, chatMessage.getResponses().subList(0, ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES), level, chatMessageUserName);
			} else {
				generateItemList(userName, list, chatMessage.getResponses(), level, chatMessageUserName);
			}
		}
	}

	/**
	 * Cancels any running timer first, so only one timer exists at a time. TimerTask runs off the
	 * main thread, so each tick posts updateMessages to the UI thread, where the views and fields
	 * are touched. Ticks are skipped while an image uploads.
	 */
	private void initTimer() {
		cancelTimer();
		timer = new Timer();
		try {
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (GroupChatActivity.this != null) {
						GroupChatActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (!isSendingImage) {
									updateMessages();
								}
							}
						});
					}
				}
			}, 50, TIMER_TIME);
		} catch (Exception ex) {
			ex.printStackTrace();
			if (timer != null) {
				timer.cancel();
			}
			initTimer();
		}
	}

	/**
	 * A cancelled Timer cannot be scheduled again, so the field is cleared and initTimer creates a
	 * new one.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(etSendMessage, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(etSendMessage);
	}

	/**
	 * The page is advanced before the request. Every path that gets no older page, such as busy,
	 * offline, empty or failed, steps it back.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		getChatMessages(true);
	}

	private void showPickImageDialog() {
		final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_pick_image);
		TextView tvTakePhoto = (TextView) alert
				.findViewById(R.id.tvTakePhoto);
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
	 * Request code 2 is handled by the gallery branch of onActivityResult.
	 */
	private void dispatchGalleryIntent() {
		Intent galleryIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(galleryIntent, 2);
	}

	/**
	 * Request code 1 is handled by the camera branch. If the output file cannot be created, the
	 * camera still opens, but the null path makes onActivityResult ignore the result.
	 */
	private void dispatchTakePictureIntent() {

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			myPictureFile = PhotoManager.createImageFile();
			// Continue only if the File was successfully created
			mCurrentPhotoPath = myPictureFile.getAbsolutePath();
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(myPictureFile));
		} catch (IOException ex) {
			ex.printStackTrace();
			myPictureFile = null;
			mCurrentPhotoPath = null;
		}

		startActivityForResult(cameraIntent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent result) {
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {

				try {
					BitmapFactory.Options opt = new BitmapFactory.Options();
					// BitmapFactory rounds inSampleSize down to a power of two, so 5 decodes at a
					// quarter of each side. A 4000x3000 photo becomes 1000x750.
					opt.inSampleSize = 5;
					imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, opt);

					if (imageBitmap != null) {
						// Attaching an image hides the text box and emoji button, and onClick then
						// sends the image instead of text.
						ivImageAdded.setVisibility(View.VISIBLE);
						etSendMessage.setVisibility(View.GONE);
						ivEmoticon.setVisibility(View.GONE);
						// Rotation is corrected from the file at the same path after decoding.
						imageBitmap = BitmapManager.imageOreintationValidator(
								imageBitmap, mCurrentPhotoPath);

						ivImageAdded.setImageBitmap(imageBitmap);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			break;
		case 2:
			if (resultCode == RESULT_OK) {
				if (result != null) {
					Uri selectedImage = result.getData();
					String[] filePathColumn = { MediaStore.Images.Media.DATA };

					// Resolves the picked URI to a file path through the media DATA column. The
					// path stays null when the cursor is empty or the column is missing.
					Cursor cursor = getContentResolver().query(selectedImage,
							filePathColumn, null, null, null);
					String picturePath = null;
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if (cursor.moveToFirst() && columnIndex >= 0)
						picturePath = cursor.getString(columnIndex);
					cursor.close();

					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inSampleSize = 5;
					imageBitmap = BitmapFactory.decodeFile(picturePath, opt);

					if (imageBitmap != null) {
						ivImageAdded.setVisibility(View.VISIBLE);
						etSendMessage.setVisibility(View.GONE);
						ivEmoticon.setVisibility(View.GONE);
						imageBitmap = BitmapManager.imageOreintationValidator(
								imageBitmap, picturePath);

						ivImageAdded.setImageBitmap(imageBitmap);
					}
				}
			}
			break;

		default:
			break;
		}
	}

	public void showAlert(String message, Context context) {
		// Only one alert is shown at a time. Messages that arrive while one is open are dropped
		// until Accept or cancelling the alert clears chatDialog.
		if (chatDialog == null) {
			try {
				chatDialog = new AlertDialog.Builder(context);
				chatDialog.setMessage(message);
				chatDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						chatDialog = null;
					}
				});
				chatDialog.setPositiveButton(R.string.accept,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								chatDialog = null;
							}
						});

				chatDialog.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	public MatchObject getMatch() {
		return match;
	}

	public void setMatch(MatchObject match) {
		this.match = match;
	}

	/**
	 * Returns the highest message id across all pages and nested replies, starting from the last
	 * message of the front page. Callers check first that messagesPerPage is not empty, because
	 * getFirst fails on an empty list. Example: page ids 5 and 9 with a reply 12 give 12.
	 */
	private int getMaxChatMessageId() {
		MutableInt maxId = new MutableInt();
		maxId.setValue(0);
		if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty()) {
			maxId.setValue(messagesPerPage.getFirst().getLast().getId());
		}
		if (messagesPerPage != null && !messagesPerPage.isEmpty()) {
			for (LinkedList<ChatMessage> messagesInPage : messagesPerPage) {
				searchMaxChatMessageId(maxId, messagesInPage);
			}
		}
		return maxId.getValue();
	}

	/**
	 * Updates maxId in place and recurses into replies. The MutableInt lets every level raise the
	 * same running maximum.
	 */
	public void searchMaxChatMessageId(MutableInt maxId, LinkedList<ChatMessage> messages) {
		for (ChatMessage chatMessage : messages) {
			if (chatMessage.getId() > maxId.getValue()) {
				maxId.setValue(chatMessage.getId());
			}
			if (chatMessage.getResponses() != null && !chatMessage.getResponses().isEmpty()) {
				searchMaxChatMessageId(maxId, chatMessage.getResponses());
			}
		}
	}

}
