/*
 * Shows one news item passed in the launching Intent, with its article header drawn as the first
 * row of a pull-to-refresh chat list and the item's comment thread below it. Comments are fetched
 * in pages through ConnectionsWSFan10; the response handlers parse the JSON, thread replies under
 * their parents on incremental fetches, and keep top-level messages in messagesPerPage, newest
 * page at the head, before initChatList rebuilds every adapter row. The isRefreshing flag lets one
 * fetch run at a time, and after the first 200 response a timer polls for new messages every
 * TIMER_TIME milliseconds until onDestroy. The screen also posts text or image comments, likes,
 * replies to and reports messages, shows a banner, and shares the item through Facebook, Twitter,
 * mail or WhatsApp.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.BeanBanner;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.item.ItemEmptyChat;
import com.zalvonor.fan10.item.ItemNewsDetail;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ManagerDate;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.Tracking;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.com.fan10.comentario.FacebookComentario;
import com.com.fan10.comentario.TwitterComentario;
import com.f10.login.LandingActivity;
import com.f10.v2.ItemChatMessageV2;
import com.f10.v2.ItemChatTwitterV2;
import com.f10.v2.ItemChatVideoV2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.listener.OnItemClickListener;
import com.utilities.utils.GenericUtilities;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.mutable.MutableInt;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

import uk.co.senab.photoview.PhotoView;

/**
 * Acts as its own listener for the emoji keyboard, the pull-to-refresh gesture on lvChat and the
 * clicks of the send, emoji, image-pick and back views, which onClick tells apart by view id.
 */
@SuppressLint("DefaultLocale") public class NewDetailActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener, PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {

	/**
	 * Intent extra key under which a News object is expected; onCreate takes it only if it is a
	 * News, and onResume finishes the activity when mNew is still null.
	 */
	public static final String SELECTED_NEW = "selectedNew";
	public static final String SELECTED_CATEGORY = "selectedCategory";
	/**
	 * OBJECTS
	 **/
	private Timer timer;
	/**
	 * Period in milliseconds of the polling timer started by initTimer; 7000 means a check for new
	 * comments about every seven seconds while no image upload is pending.
	 */
	public final static int TIMER_TIME = 7000;
	private SharedPreferences mSharedPreferences;
	private WebView ivBanner;
	private News mNew;
	
	private ImageView btnBanner;

	/**
	 * URIs whose fade-in has already run, so showing the same image again skips the animation; the
	 * list is wrapped with Collections.synchronizedList.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	/**Comentarios**/
	private boolean firstTime = true;
	/**
	 * Static, so it is shared across instances; initViewsNewContent takes it from ResourcesFan10
	 * the first time it is null, and loadBanner fills imageBanner the same way.
	 */
	private static ImageLoader imageLoader;
	private static ImageLoader imageBanner;
	private DisplayImageOptions options;
	private AdapterGeneric adapterChat;
	/**
	 * Text chosen in the publish dialog; sendTwit posts this field, so it has to be set before
	 * loginToTwitter starts the chain of tasks.
	 */
	private String twit = "";
	private ProgressDialog dialog;
	/**
	 * Non-null while the alert from showAlert(String, Context) is open, which keeps a second alert
	 * from stacking on top; that alert's accept button sets it back to null.
	 */
	private AlertDialog.Builder alertDialog;
	private View actionBar, btnMenu, btnOption, btnOption2, btnVideoPlay, imageContainer;
	private User user;
	/**
	 * Handler for the banner request made in onResume; it is built in initViewsNewContent, so
	 * onCreate has to run before any request uses it.
	 */
	private ManagerConnection.ConnectionHandlerResponse hrSeccion;
	private BeanBanner beanBanner;
	/**VIEWS**/
	private TextView tvTitle,  tvAuthor, tvContent, tvLink;
	private Bitmap mLoadedImage;
	private ProgressBar loading, loadingActionBar;
	private ImageView ivNewsImage, ivExportNew;
	private RelativeLayout layoutBanner;
	private ImageView ivBannerClose;
	/**View including**/
	private View newsContent;
	/**Comentarios**/
	private boolean isSendingImage = false;
	private boolean isEmojiVisible = false;
	/**
	 * Count of comment pages held, moved together with messagesPerPage: onRefresh raises it before
	 * a fetch for an older page, the failure paths lower it again, and hrUpdateMessages raises it
	 * when a new head page is added.
	 */
	private int page = 1;
	/**
	 * Ids, as strings, of messages reported during this screen's life; each ItemChatMessageV2
	 * built in generateItemChatMessage receives this list.
	 */
	private ArrayList<String> reportedMessagesId = new ArrayList<>();
	@SuppressLint("UseSparseArrays")
	private LinkedList<LinkedList<ChatMessage>> messagesPerPage = new LinkedList<>();
	private File myPictureFile = null;
	private String mCurrentPhotoPath = "";
	/**
	 * Size of the last older page fetched, or 0 when it came back empty; loadChatListRefresh moves
	 * the list selection to that position after the rebuild.
	 */
	private int lastPageSize = 100;
	/**
	 * Id of the message being answered, or -1 for a top-level comment; clickReply sets it,
	 * sendChatMessage and sendImage read it, and a successful send resets it.
	 */
	private int chatMessageIdForReply = -1;
	/**
	 * Message whose like request is in flight; hrLikeMessage raises its count on success and
	 * clears the field afterwards.
	 */
	private ChatMessage lastLikedMessage = null;
	private EditText etSendMessage;
	private ImageView ivEmoticon, ivAddImage;
	private ImageView ivImageAdded;
	private ImageView btnSend;
	private Bitmap imageBitmap;
	private FrameLayout emojiconLayout;
	private RelativeLayout zoomLayout;
	private ImageView ivCloseZoom;
	private PhotoView ivZoom;
	private PullToRefreshListView lvChat;
	/**
	 * Anchor id for incremental fetches, or -1 to have getMaxChatMessageId compute it from every
	 * held page.
	 */
	private int lastMessageIdReceived = -1;
	/**
	 * Set while a comment fetch is running; getChatMessages and updateMessages send nothing while
	 * it is set, and each of the four message-fetch handlers clears it on success and on error.
	 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);

	/**Twitter**/
	private Twitter twitter;
	/**
	 * Request token from LoginTwitter; checkTwitterState trades it with the verifier for an access
	 * token, so it has to outlive the first task.
	 */
	private RequestToken requestToken;
	private String categoryName = "";
	/**
	 * Empty listener that configActionBar installs on the option container; sharing is handled by
	 * the listener that initViews puts on ivExportNew.
	 */
	View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Receives the result of the TwitterDialog login; on success the callback string goes to
	 * checkTwitterState, which saves the access token and then posts the pending twit.
	 */
	TwitterListener twListener = new TwitterListener()
	{
	    @Override
	    public void finishLogin(String verifier)
	    {
	    	new checkTwitterState().execute(verifier);
	    }
		@Override
		public void errorLogin()
		{
			Log.i("ERROR LOGIN", "");
		}
	};

	/**
	 * Flag listener for chat rows; the row's ChatMessage travels in the view tag, which clComment
	 * later reads back through reportComment.
	 */
	View.OnClickListener clReportComment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getTag() != null && v.getTag() instanceof ChatMessage) {
				showReportCommentDialog(v);
			}
		}
	};

	/**
	 * Handles page-one fetches. The first 200 response replaces the head page with a non-empty
	 * result and starts the polling timer; later responses are treated as deltas whose replies are
	 * threaded into held messages and whose top-level messages become a new head page.
	 */
	ManagerConnection.ConnectionHandlerResponse hrGetMessages = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {

			cancelLoading();

			if(response.getStatusCode() == 200) {

				// firstTime stays true until a 200 response arrives, so a failed first load leaves
				// the timer unstarted and the getChatMessages call in the next onResume tries
				// again.
				if(firstTime) {
					JSONParser parser = new JSONParser(NewDetailActivity.this);
					LinkedList<ChatMessage> list = parser.parseChatMessages(response.getResponse());

					if(list != null && !list.isEmpty()) {

						// Swapping the head page instead of adding another keeps page one from
						// being held twice when a page already sits at the head.
						if(!messagesPerPage.isEmpty()){
							messagesPerPage.removeFirst();
							messagesPerPage.addFirst(list);
						}
						else{
							messagesPerPage.addFirst(list);
						}
						loadChatListPage1();
					}
					else {
						// Hides lvChat, which is also where the article header appears, as row
						// zero of the adapter once one exists.
						lvChat.setVisibility(View.GONE);
					}

					if(list!=null){
						// Stores the number of messages in this response under the key "Group"
						// followed by the news id.
						SharedPreferences.Editor editor = getSharedPreferences("fan10_comment_preferences", 0).edit();
						editor.putInt("Group"+mNew.getId(),list.size());
						editor.commit();
					}
					firstTime = false;
					// Polling starts only after the first 200 response; when no head page was
					// stored, updateMessages falls back to a page-one fetch through this same
					// handler.
					initTimer();
				}else{
					JSONParser parser = new JSONParser(NewDetailActivity.this);
					LinkedList<ChatMessage> list = parser.parseChatMessages(response.getResponse());
					if(list!=null){
						// Replies are attached before the top-level messages are stored, and
						// attachReplies also searches its own growing result, so a reply whose
						// parent arrived earlier in this same response still finds it.
						LinkedList<ChatMessage> mainList = attachReplies(list);

						if(!list.isEmpty()){
							// Replies nest under their messages here, so the next poll takes its
							// anchor from getMaxChatMessageId.
							lastMessageIdReceived = -1;
						}

						if(!mainList.isEmpty()){
							messagesPerPage.addFirst(mainList);
						}

						// Rebuilt even when no page was added, because replies threaded into older
						// pages change rows without changing messagesPerPage itself.
						loadChatList();

						SharedPreferences.Editor editor = getSharedPreferences("fan10_comment_preferences", 0).edit();
						editor.putInt("Group"+mNew.getId(),list.size());
						editor.commit();
					}
				}
			}

			isRefreshing.set(false);
		}

		@Override
		public void onError(String error) {
			isRefreshing.set(false);
			cancelLoading();
		}
	};

	/**
	 * Attaches each reply (parentMessageId >= 0) of the list under its parent, wherever it sits in
	 * the held pages or in the list itself, and returns the list's top-level messages.
	 */
	private LinkedList<ChatMessage> attachReplies(LinkedList<ChatMessage> list) {
		// Order matters: a reply that precedes its parent in the list is searched for before the
		// parent reaches mainList, and a reply whose parent is found nowhere is left out of the
		// result.
		LinkedList<ChatMessage> mainList = new LinkedList<>();
		for (ChatMessage message : list) {
			if (message.getParentMessageId() < 0) {
				mainList.add(message);
			} else {
				for(LinkedList<ChatMessage> lista: messagesPerPage){
					matchMessageWithParent(message, lista);
				}
				matchMessageWithParent(message, mainList);
			}
		}
		return mainList;
	}

	/**
	 * Handles the timer's incremental fetch: replies are threaded into held pages,
	 * lastMessageIdReceived moves to the id of the response's last message, and new top-level
	 * messages form a new head page. Example: ids 120 and 121, where 121 answers 50, give mainList
	 * [120], put 121 under 50 and set the anchor to 121.
	 */
	ManagerConnection.ConnectionHandlerResponse hrUpdateMessages = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			loading.setVisibility(View.GONE);

			if(response.getStatusCode() == 200) {
				JSONParser parser = new JSONParser(NewDetailActivity.this);
				LinkedList<ChatMessage> list = parser.parseChatMessages(response.getResponse());

				if(list!=null) {
					LinkedList<ChatMessage> mainList = attachReplies(list);

					if(!list.isEmpty()) {
						lastMessageIdReceived = list.getLast().getId();
					}

					if(!mainList.isEmpty()) {
						// Keeps page equal to the number of held pages, so the index page - 2 that
						// getChatMessages(true) reads after onRefresh's increment still points at
						// the oldest page. Example: pages [p1, p2] with page 2 become [u, p1, p2]
						// with page 3; a pull makes page 4 and reads index 2, which is p2.
						page++;
						messagesPerPage.addFirst(mainList);
					}
					loadChatList();
					SharedPreferences.Editor editor = getSharedPreferences("fan10_comment_preferences", 0).edit();
					editor.putInt("Group"+mNew.getId(),mainList.size());
					editor.commit();
				}
			}

			isRefreshing.set(false);

		}

		@Override
		public void onError(String error) {
			loading.setVisibility(View.GONE);
			isRefreshing.set(false);
		}
	};

	/**
	 * Handles an older page requested by a pull: the gesture indicator stops first, a non-empty
	 * page is appended at the tail without reply threading, and an empty page rolls page back
	 * because nothing was added.
	 */
	ManagerConnection.ConnectionHandlerResponse hrRefreshMessages = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {

			cancelLoading();

			if(lvChat.isRefreshing()) {
				lvChat.onRefreshComplete();
			}
			if(response.getStatusCode() == 200) {
				JSONParser parser = new JSONParser(NewDetailActivity.this);
				LinkedList<ChatMessage> list = parser.parseChatMessages(response.getResponse());

				if(list!=null) {
					if(list.isEmpty()) {
						lastPageSize = 0;
						// With lastPageSize at 0, loadChatListRefresh selects position 0, the
						// article header row.
						page --;
					} else {
						lastPageSize = list.size();
						messagesPerPage.addLast(list);
					}

					loadChatListRefresh();
					SharedPreferences.Editor editor = getSharedPreferences("fan10_comment_preferences", 0).edit();
					editor.putInt("Group"+mNew.getId(),list.size());
					editor.commit();
				}
			} else {
				// A non-200 status, like onError below, gives back the page counted by onRefresh;
				// a 200 response that does not parse keeps it.
				page --;
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String error) {
			isRefreshing.set(false);
			cancelLoading();
			page --;
			if(lvChat.isRefreshing()) {
				lvChat.onRefreshComplete();
			}
		}
	};

	/**
	 * Adds a non-empty response as a new head page as parsed, without reply threading, then
	 * scrolls to the end of the list.
	 */
	ManagerConnection.ConnectionHandlerResponse hrGetMessagesSend = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {

			cancelLoading();

			if(response.getStatusCode() == 200) {
				JSONParser parser = new JSONParser(NewDetailActivity.this);
				LinkedList<ChatMessage> list = parser.parseChatMessages(response.getResponse());
				if(list!=null){

					if(!list.isEmpty()){
						messagesPerPage.addFirst(list);
					}

					loadChatListPage1();
					SharedPreferences.Editor editor = getSharedPreferences("fan10_comment_preferences", 0).edit();
					editor.putInt("Group"+mNew.getId(),list.size());
					editor.commit();
				}
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String error) {
			cancelLoading();
			isRefreshing.set(false);
		}
	};

	/**
	 * Completion of a text or image post. On any response the compose bar returns to text mode and
	 * the reply target is cleared; only a 200 status logs analytics and fetches new messages.
	 * onError re-enables sending but keeps the picked image on screen.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseSend = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			chatMessageIdForReply = -1;
			cancelLoading();
			isSendingImage = false;
			btnSend.setEnabled(true);
			ivImageAdded.setVisibility(View.GONE);
			etSendMessage.setVisibility(View.VISIBLE);
			ivEmoticon.setVisibility(View.VISIBLE);
			if(response.getStatusCode() == 200) {
				Log.i("ChatFragment", "Sended Chat Message");
				try {
					String eventName = mNew.getText();
					// The analytics event carries the item's text and its comment count; failures
					// are only printed.
					AnalyticsManager.sendUserParticipatedInAMatch(NewDetailActivity.this, eventName, eventName, categoryName, "Comentar", eventName, mNew.comments);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Pulls the new message in at once through a full load or a delta, instead of
				// waiting up to TIMER_TIME for the next poll.
				getChatMessagesSend();
			} else {
				showAlert(getResources().getString(R.string.message_not_sended), NewDetailActivity.this);
			}
		}

		@Override
		public void onError(String error) {
			btnSend.setEnabled(true);
			isSendingImage = false;
			showAlert(getResources().getString(R.string.no_data), NewDetailActivity.this);

		}
	};

	/**
	 * Shared by image and video rows. Video messages use the message text as the video URL,
	 * opening YoutubeSimplePlayer only when the YouTube app is installed; any other message opens
	 * the zoom overlay with the drawable of the tapped view.
	 */
	OnItemClickListener imageListener = new OnItemClickListener() {

		@Override
		public void onClick(View v, Object o) {
			if(o instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) o;
				if(message.isVideoType()){
					if(ManagerConnection.checkInternetConnection(NewDetailActivity.this)) {
						if(message.getType() == ChatMessage.MessageType.YOUTUBE){
							if(GenericUtilities.isAppInstalled(NewDetailActivity.this, "com.google.android.youtube")){
								Intent intentVideo = new Intent(NewDetailActivity.this, YoutubeSimplePlayer.class);
								intentVideo.putExtra("videoURL", message.getMessage());
								startActivity(intentVideo);
							} else {
								GenericUtilities.launchIntentViewURL(NewDetailActivity.this, message.getMessage());
							}
						} else {
							Intent intentVideo = new Intent(NewDetailActivity.this, VideoPlayerStreaming.class);
							intentVideo.putExtra("videoUrl", message.getMessage());
							startActivity(intentVideo);
						}
					} else {
						showAlert(getResources().getString(R.string.no_internet), NewDetailActivity.this);
					}
				} else {
					// Casts the clicked view, so this branch expects to be bound to an ImageView.
					Drawable d = ((ImageView)v).getDrawable();
					setZoomLayout(d);
				}
			}
		}
	};

	/**
	 * Needs a valid logged-in user, otherwise it opens the login screen; the message is kept in
	 * lastLikedMessage so hrLikeMessage can update that same object when the server answers.
	 */
	OnItemClickListener clickLike = new OnItemClickListener() {

		@Override
		public void onClick(View v, Object o) {
			UserManager.loadUser(NewDetailActivity.this);
			user = ResourcesFan10.getInstance(NewDetailActivity.this).getUser();
			if(user != null && user.getUserId()!= null
					&& UserManager.userValid(user)){
				if(o != null && o instanceof ChatMessage) {
					if(ManagerConnection.checkInternetConnection(NewDetailActivity.this)) {
						ConnectionsWSFan10 connection = new ConnectionsWSFan10(NewDetailActivity.this);
						showLoading();
						lastLikedMessage = (ChatMessage) o;
						connection.likeMessage(""+user.getUserId(), ""+((ChatMessage) o).getId(), hrLikeMessage);
					} else {

						cancelLoading();
						try {
							showAlert(getResources().getString(R.string.no_internet), NewDetailActivity.this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else{
				launchLogin();
			}
		}
	};

	/**
	 * Only records the reply target and opens the keyboard; the reply itself goes out with the
	 * next press of btnSend, and any later reply click overwrites the target.
	 */
	OnItemClickListener clickReply = new OnItemClickListener() {

		@Override
		public void onClick(View v, Object o) {
			if(o != null && o instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) o;
				chatMessageIdForReply = message.getId();
				if(etSendMessage != null) {
					etSendMessage.requestFocus();
					InputMethodManager imm = (InputMethodManager)
							getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(etSendMessage, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		}
	};

	/**
	 * Toggles whether generateItemChatMessage cuts this message's replies at
	 * MAX_CHAT_MESSAGES_REPLIES, then rebuilds the rows.
	 */
	OnItemClickListener clickShowAllReplies = new OnItemClickListener() {

		@Override
		public void onClick(View v, Object o) {
			if(o != null && o instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) o;
				if(message.isShowAllReplies()) {
					message.setShowAllReplies(false);
				} else {
					message.setShowAllReplies(true);
				}
				loadChatList();
			}
		}
	};

	/**
	 * A like counts only when the status is 200 and the JSON field response is true; the count is
	 * then raised by one locally instead of fetching the thread again.
	 */
	ManagerConnection.ConnectionHandlerResponse hrLikeMessage = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if(loading != null) {
				cancelLoading();
			}
			if(response.getStatusCode() == 200) {
				try {
					JSONObject json = new JSONObject(response.getResponse());
					if(!json.optBoolean("response", false)) {
						AlertClass.showAlert(getResources().getString(R.string.message_not_liked),
								NewDetailActivity.this);
					} else if(lastLikedMessage != null) {
						lastLikedMessage.setLiked(true);
						lastLikedMessage.setLikes(lastLikedMessage.getLikes() + 1);
						loadChatList();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				AlertClass.showAlert(getResources().getString(R.string.message_not_liked),
						NewDetailActivity.this);
			}
			// Cleared after a 200 or non-200 answer, including when the JSON fails to parse.
			lastLikedMessage = null;
		}

		@Override
		public void onError(String error) {
			if(loading != null) {
				cancelLoading();
			}
			AlertClass.showAlert(getResources().getString(R.string.message_not_liked),
					NewDetailActivity.this);
		}
	};

	/**
	 * Views are looked up before the News extra is read because initContent fills them. The
	 * launching Intent is expected to carry an extras bundle holding a News under SELECTED_NEW.
	 */
	@Override
protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_detail);
		getSharedPreferences("Fan10Preferences", MODE_PRIVATE);

		initViews();
		initViewsNewContent();

		mSharedPreferences = getSharedPreferences("Fan10Preferences", 0);
		Bundle extras = getIntent().getExtras();
		// Only a News instance is taken; any other value leaves mNew null.
		if (extras.getSerializable(SELECTED_NEW)!=null)
			if (extras.getSerializable(SELECTED_NEW) instanceof News)
			mNew = (News) extras.getSerializable(SELECTED_NEW);
		if (getIntent().getStringExtra("categoryName") != null) {
			categoryName = getIntent().getStringExtra("categoryName");
		}
		showLoading();
		initContent();

		// initContent returns before the article image finishes loading, so this only ends the
		// action-bar spinner; the image keeps its own progress bar.
		cancelLoading();
		try {
			String eventName = mNew.getText();
			AnalyticsManager.sendUserParticipatedInAMatch(this, eventName, eventName, categoryName, "Leer", eventName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the first banner only: its URL becomes the click target of btnBanner and its image
	 * address goes into the WebView request. An empty list changes nothing.
	 */
	private void loadBanner(final List<BeanBanner> list) {
		if (list.size()>0){

			if (imageBanner == null) {
				imageBanner = ResourcesFan10.getInstance(this).getImageLoader();
			}
			beanBanner = list.get(0);
			String image = beanBanner.getImagen();

			// The listener reads beanBanner when clicked, so a later loadBanner call retargets the
			// same button.
			btnBanner.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent browser = new Intent();
					browser.setAction(Intent.ACTION_VIEW);
					browser.addCategory(Intent.CATEGORY_BROWSABLE);
					browser.setData(Uri.parse(beanBanner.getUrl()));
					startActivity(browser);
				}
			});

			String data =
					"<html><style> body{margin:0px;}</style><body><img src='"
							+ image
							+ "' width='100%' height='100%'></body></html>";

			ivBanner.loadUrl("http://banners.example:9191/cms//banner?clave=tracking&url="+image);
		}
	}

	/**
	 * Builds a plain alert on the parent activity's context; unlike showAlert(String, Context) it
	 * keeps no field that blocks a second dialog.
	 */
	public void showAlert(String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Positive "Yes" Button
		alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	/**
	 * Each resume refetches page one, as a delta once pages are held, redraws the action bar, logs
	 * a read event and asks for the banner when a connection exists.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Without a News item there is nothing to show, so the activity is asked to finish.
		if(mNew == null) {
			finish();
		}
		showLoading();
		getChatMessages(false);
		configActionBar();
		if (getIntent().getStringExtra("categoryName") != null) {
			categoryName = getIntent().getStringExtra("categoryName");
		}
		try {
			String eventName = mNew.getText();
			AnalyticsManager.sendUserParticipatedInAMatch(this, eventName, eventName, categoryName, "Leer", eventName, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 ws = new ConnectionsWSFan10(this);
			ws.getBanner("principal", 2, hrSeccion);
		}else
			Log.e("NewDetail", "Sin conexion");
	}

	/**
	 * Ends the polling that would otherwise keep calling updateMessages after the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelTimer();
	}

	/**
	 * setTitleHeader hides btnOption and setOption right after shows it again, so this order
	 * leaves the share option visible; option2 gets a transparent image and no listener.
	 */
	private void configActionBar() {
		setBackgroundColorActionBar(android.R.color.transparent);
		setTitleHeader("");
		setMenuButton(R.drawable.ab_back, this);
		setOption(R.drawable.ab_share, onClickListenerSearchTeam);
		setOption2(android.R.color.transparent, null);
	}



	private void setMenuButton(int resId, View.OnClickListener onClickMenu) {
		((ImageView)findViewById(R.id.iv_menu_actionbar)).setImageResource(resId);
		btnMenu.setOnClickListener(onClickMenu);
	}

	/**
	 * Does nothing when the option container is absent from the layout.
	 */
	public void setOption(int resId, View.OnClickListener onClickMenu) {
		if(btnOption != null) {
			btnOption.setVisibility(View.VISIBLE);
			btnOption.setOnClickListener(onClickMenu);
			((ImageView)findViewById(R.id.iv_option_actionbar)).setImageResource(resId);
		}
	}

	public void setOption2(int resId, View.OnClickListener onClickMenu) {
		if(btnOption2 != null) {
			btnOption2.setVisibility(View.VISIBLE);
			btnOption2.setOnClickListener(onClickMenu);
			((ImageView)findViewById(R.id.iv_option_actionbar_2)).setImageResource(resId);
		}
	}

	public void hideOption2() {
		btnOption2.setVisibility(View.GONE);
	}

	public void hideOption() {
		btnOption.setVisibility(View.GONE);
		btnOption2.setVisibility(View.GONE);
	}

	/**
	 * A null title changes nothing; otherwise the option button is hidden and the title shown in
	 * upper case using the default locale, which the class-level lint suppression covers.
	 */
	public void setTitleHeader(String title) {

		if(title == null) {
			return;
		}
		if(btnOption != null) {
			btnOption.setVisibility(View.INVISIBLE);
		}

		TextView tvTitle = ((TextView)findViewById(R.id.tv_title_actionbar));
		if(tvTitle != null) {
			tvTitle.setText(title.toUpperCase());
		}
	}

	/**
	 * Fills the article header from mNew: title, author with formatted date, HTML body, link and
	 * image. It needs initViewsNewContent to have run and mNew to be set.
	 */
	private void initContent() {
		tvTitle.setText(mNew.getText());
		// The date string is parsed with the pattern yyyy-MM-dd HH:mm:ss and rewritten with the
		// pattern held in the date_format_joda_time string.
		String author = mNew.getAuthor()+" "
				+ getString(R.string.middle_point) +" "
				+ ManagerDate.formatDate("yyyy-MM-dd HH:mm:ss", mNew.getDate().getDateString(), getString(R.string.date_format_joda_time), 0);
		tvAuthor.setText(author);
		if(mNew.getContent()!= null)
		{
			// quitar la etiqueta <img> inicial del contenido
			if(mNew.getContent().startsWith("<img") && mNew.getContent().indexOf('>')+1<mNew.getContent().length()){
				String imgTag = mNew.getContent().substring(0, mNew.getContent().indexOf('>')+1);
				String content = mNew.getContent().replace(imgTag,"");
				tvContent.setText(Html.fromHtml(content));
			}else{
				tvContent.setText(Html.fromHtml(mNew.getContent()));
			}
		}else{
			tvContent.setVisibility(View.GONE);
		}

		// The link row stays visible only for a link URLUtil accepts as a valid URL.
		if(mNew.getLink()!= null && URLUtil.isValidUrl(mNew.getLink())) {
			tvLink.setText(Html.fromHtml(mNew.getLink()));
		}else{
			tvLink.setVisibility(View.GONE);
		}
		String urlImage = mNew.getImage();
		imageLoader.displayImage(urlImage, ivNewsImage, options, new SimpleImageLoadingListener() {

			/**
			 * <p>
			 * Is called when image loading task was started
			 * </p>
			 *
			 * @param imageUri Image URI
			 * @param view     View for image
			 */
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
				((ImageView) view).setImageDrawable(null);
				loading.setVisibility(View.VISIBLE);
			}

			/**
			 * <p>
			 * Is called when image loading task was cancelled because View for image was reused in newer task
			 * </p>
			 *
			 * @param imageUri Image URI
			 * @param view     View for image
			 */
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				super.onLoadingCancelled(imageUri, view);
				loading.setVisibility(View.INVISIBLE);
			}

			/**
			 * <p>
			 * Is called when an error was occurred during image loading
			 * </p>
			 *
			 * @param imageUri    Image URI
			 * @param view        View for image
			 * @param failReason  {@link com.nostra13.universalimageloader.core.assist.FailReason FailReason} which
			 *                    caused the failure
			 */
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
				loading.setVisibility(View.INVISIBLE);
			}

			/**
			 * <p>
			 * Is called when image is loaded successfully (and displayed in View if one was specified)
			 * </p>
			 *
			 * @param imageUri      Image URI
			 * @param view          View for image
			 * @param loadedImage   Bitmap
			 */
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				loading.setVisibility(View.INVISIBLE);
				if (loadedImage != null) {
					ImageView imageView = (ImageView) view;
					Log.e("ItemFeed", "imageView.getHeight()" + loadedImage.getHeight() + " " + mNew.getType() + "==7");

					mLoadedImage = loadedImage;
					if (mNew.getType() == ConstantsDefinitions.NEWS_TYPE_TWITTER || mNew.getType() == ConstantsDefinitions.NEWS_TYPE_IMAGE || mNew.getType() == ConstantsDefinitions.NEWS_TYPE_VINE || mNew.getType() == ConstantsDefinitions.NEWS_TYPE_YOUTUBE) {
						// Twitter, image, Vine and YouTube items are resized to full screen width
						// and a height of bitmap height times density, capped at the screen
						// height, divided by 1.5. Example: a 400 px bitmap at density 2 on a 1920
						// px tall screen gives 800, under the cap, so 533 px.
						float density = getResources().getDisplayMetrics().density;
						int maxWidthNews = getResources().getDisplayMetrics().heightPixels;
						int maxWidth = getResources().getDisplayMetrics().widthPixels;
						int newImageHeight = (int) (loadedImage.getHeight() * density);
						ivNewsImage.getLayoutParams().height = (int) ((newImageHeight > maxWidthNews ? maxWidthNews : newImageHeight) / 1.5f);
						ivNewsImage.getLayoutParams().width = maxWidth;
						ivNewsImage.setScaleType(ImageView.ScaleType.FIT_XY);
						ivNewsImage.requestLayout();
					} else if (mNew.getType() == ConstantsDefinitions.NEWS_TYPE_FEED) {
						ivNewsImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
					}
					// The fade runs only on a URI's first display during this screen's life.
					if (!displayedImages.contains(imageUri)) {
						FadeInBitmapDisplayer.animate(imageView, 500);
						displayedImages.add(imageUri);
					}
				}
			}
		});

		// Two checks can wire the image tap: hasVideo opens VideoPlayerActivity with the whole
		// item, and when getVideo is also true the listener set further down replaces this one and
		// plays the link instead.
		if (mNew.hasVideo()) {
			btnVideoPlay.setVisibility(View.VISIBLE);
			imageContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					final Intent intent = new Intent(NewDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("item", mNew);
					startActivity(intent);
				}
			});
		} else {
			btnVideoPlay.setVisibility(View.GONE);
		}

		// Plays mNew's link: YoutubeSimplePlayer for YouTube items when the app is installed,
		// GenericUtilities.launchIntentViewURL for YouTube otherwise, VideoPlayerStreaming for
		// other types. An empty link does nothing and exceptions are swallowed.
		View.OnClickListener onClickListeneVideo = new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				if(mNew instanceof News){
					try {
						News news = mNew;
						if (news.getLink() != null && !news.getLink().equals("") ) {
							if (ManagerConnection.checkInternetConnection(NewDetailActivity.this)) {
								Log.e("NewDetailActivity", news.getType() + " 3 ");
								if (news.getType() == ConstantsDefinitions.NEWS_TYPE_YOUTUBE) {
									if (GenericUtilities.isAppInstalled(NewDetailActivity.this, "com.google.android.youtube")) {
										Intent intentVideo = new Intent(NewDetailActivity.this, YoutubeSimplePlayer.class);
										intentVideo.putExtra("videoURL", news.getLink());
										startActivity(intentVideo);
									} else {
										GenericUtilities.launchIntentViewURL(NewDetailActivity.this, news.getLink());
									}
								} else {
									Intent intentVideo = new Intent(NewDetailActivity.this, VideoPlayerStreaming.class);
									intentVideo.putExtra("videoUrl", news.getLink());
									startActivity(intentVideo);
								}
							} else {
								showAlert(getResources().getString(R.string.no_internet), NewDetailActivity.this);
							}
						}
					}catch(Exception e){

					}
				}

			}
		};

		if(mNew.getVideo()){
			btnVideoPlay.setVisibility(View.VISIBLE);
			imageContainer.setOnClickListener(onClickListeneVideo);
		}
		// Analytics failures are caught and only printed, so they do not stop the header from
		// showing.
		try {
			AnalyticsManager.sendQueriesByContent(
					this
					, mNew.getText()
					, mNew.getText()
					, ""
					, mNew.getAuthor()!=null?mNew.getAuthor():"");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Coloca el color del Action Bar
	 *
	 * @param color
	 */
	protected void setBackgroundColorActionBar(int color) {
		actionBar.setBackgroundResource(color);
	}

	/**
	 * Looks up the action bar, chat list, compose bar and zoom overlay from activity_new_detail
	 * and routes their clicks to onClick; ivExportNew, the option image, opens the share dialog
	 * instead.
	 */
	@SuppressLint("DefaultLocale")
	private void initViews() {
		//Action bar
		actionBar = findViewById(R.id.rl_content_ab);
		btnMenu = findViewById(R.id.iv_menu_actionbar);
		btnOption = findViewById(R.id.container_option_actionbar);
		btnOption2 = findViewById(R.id.container_option_actionbar_2);
		lvChat = (PullToRefreshListView)findViewById(R.id.listView);

		// Comentarios
		ivEmoticon = (ImageView)findViewById(R.id.ivEmoticon);
		ivAddImage = (ImageView)findViewById(R.id.ivAddImage);
		ivImageAdded = (ImageView)findViewById(R.id.ivImageAdded);
		etSendMessage = (EditText)findViewById(R.id.etSendMessage);
		btnSend = (ImageView)findViewById(R.id.btnSend);
		emojiconLayout = (FrameLayout)findViewById(R.id.emojiconLayout);
		zoomLayout = (RelativeLayout)findViewById(R.id.zoomLayout);
		ivCloseZoom = (ImageView)findViewById(R.id.ivCloseZoom);
		ivZoom = (PhotoView)findViewById(R.id.ivZoom);
		ivExportNew = (ImageView)findViewById(R.id.iv_option_actionbar);
		loadingActionBar = (ProgressBar)findViewById(R.id.progressBar2);

		// Click Listeners
		ivAddImage.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		ivEmoticon.setOnClickListener(this);
		etSendMessage.setOnClickListener(this);
		lvChat.setOnRefreshListener(this);
		lvChat.getRefreshableView().setCacheColorHint(getResources().getColor(android.R.color.transparent));
		lvChat.getRefreshableView().setFocusable(false);
		lvChat.getRefreshableView().setFocusableInTouchMode(false);
		ivExportNew.setImageResource(R.drawable.ic_share);
		ivExportNew.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showShareDialog();
			}
		});

	}

	private void initViewsNewContent() {
		LayoutInflater inflater = getLayoutInflater();
		// Inflated without a parent; initChatList wraps this same view in ItemNewsDetail as row
		// zero on every rebuild, so it is built once and reused.
		newsContent = inflater.inflate(R.layout.view_new_content, null);
		tvTitle = (TextView)newsContent.findViewById(R.id.tvTitle);
		tvAuthor = (TextView)newsContent.findViewById(R.id.tvAuthor);
		tvContent = (TextView) newsContent.findViewById(R.id.tvContent);
		tvLink = (TextView) newsContent.findViewById(R.id.tvLink);
		ivNewsImage = (ImageView)newsContent.findViewById(R.id.ivNewsImage);
		loading = (ProgressBar)newsContent.findViewById(R.id.progressBar);
		imageContainer = newsContent.findViewById(R.id.new_image_container);
		btnVideoPlay = newsContent.findViewById(R.id.btn_play);
		btnVideoPlay.setVisibility(View.GONE);

		//actualizacion banner
		layoutBanner = (RelativeLayout)newsContent.findViewById(R.id.layoutBanner);
		layoutBanner.setVisibility(View.GONE);
		btnBanner = (ImageView) newsContent.findViewById(R.id.btnBannerFan10);
		ivBanner = (WebView) newsContent.findViewById(R.id.bannerFan10);
		ivBannerClose = (ImageView) newsContent.findViewById(R.id.bannerClose);

		tvLink.setMovementMethod(LinkMovementMethod.getInstance());
		// Images are decoded with power-of-two downsampling and cached in memory; the launcher
		// icon is shown for an empty URI or a failed load.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();
		if(imageLoader==null)
			imageLoader = ResourcesFan10.getInstance(this).getImageLoader();

		// A banner is accepted only when both the HTTP status and the JSON field code are 200; the
		// first banner is then loaded, the layout shown and a Tracking task run for the principal
		// section. JSON errors and request errors leave the banner hidden.
		hrSeccion = new ManagerConnection.ConnectionHandlerResponse() {


			@Override
			public void onSuccess(ManagerConnection.ConnectionResponse response) {

				String str = response.getResponse();
				Log.e("NewDetail", str);
				if(response.getStatusCode() == 200) {
					JSONParser parser = new JSONParser(NewDetailActivity.this);

					JSONObject obj = null;
					try {
						obj= new JSONObject(str);
						if(obj.getInt("code")==200){
							List<BeanBanner> list = parser.parseBanner(obj.getJSONArray("banners"));
							loadBanner(list);
							if (list.size()>0){
								layoutBanner.setVisibility(View.VISIBLE);
								Log.e("NewDetail", "enviando tracking");
								new Tracking().execute(new String[]{"principal"});
							}

						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onError(final String error) {
			}
		};
		layoutBanner.setVisibility(View.GONE);
		ivBannerClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				layoutBanner.setVisibility(View.GONE);
			}
		});




	}



	/**
	 * Pre-fills the text with the share message and the link. Accept with non-empty text stores it
	 * in twit and starts the Twitter login for the Twitter variant; the Facebook variant only
	 * closes the dialog.
	 */
	public void showPublishDialog(final boolean isFacebook) {

		final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_publish_social);
		final EditText etText = (EditText) alert.findViewById(R.id.etText);

		TextView btnAccept = (TextView) alert.findViewById(R.id.btnAccept);
		TextView btnCancel = (TextView) alert.findViewById(R.id.btnCancel);
		TextView containerHeader = (TextView) alert.findViewById(R.id.container_header);
		if(!isFacebook) {
			containerHeader.setText(R.string.twitter);
			containerHeader.setBackgroundColor(getResources().getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}

		etText.setText(getResources().getString(R.string.share_new) + " " + mNew.getLink());

		btnAccept.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(!etText.getText().toString().isEmpty()) {
					if(!isFacebook) {
						twit = etText.getText().toString();
						loginToTwitter();
					}
					alert.dismiss();
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alert.dismiss();
			}
		});

		alert.show();

	}

	/**
	 * The Facebook and Twitter buttons are wired by FacebookComentario and TwitterComentario; the
	 * mail and WhatsApp buttons close the dialog first and are handled here.
	 */
	private void showShareDialog() {
		final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_share);
		ImageView btnF = (ImageView)alert.findViewById(R.id.iv_facebook);
		ImageView btnT = (ImageView)alert.findViewById(R.id.iv_twitter);
		ImageView btnM = (ImageView)alert.findViewById(R.id.iv_mail);
		ImageView btnW = (ImageView)alert.findViewById(R.id.iv_whatsapp);
		FacebookComentario facebook = new FacebookComentario(NewDetailActivity.this, mNew, false);
		facebook.setBoton(btnF); //ponemos el boton de facebook
		mSharedPreferences = getSharedPreferences("Fan10Preferences", 0);
		TwitterComentario twitter = new TwitterComentario(NewDetailActivity.this, mNew, mSharedPreferences);
		twitter.setBoton(btnT); //ponemos el botón de twitter
		btnM.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alert.dismiss();

				shareMail();
			}
		});
		btnW.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alert.dismiss();

				if(isPackageInstalled("com.whatsapp",NewDetailActivity.this)) {
					// WhatsApp receives a screenshot file rather than the link; a null path from
					// takeScreenShot ends the share without a message.
					String rutaPantallazo = BitmapManager.takeScreenShot(NewDetailActivity.this);
					if(rutaPantallazo == null)
						return;
					Intent sendIntent = new Intent();

					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.setType("image/png");
					sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(rutaPantallazo)));

					sendIntent.setPackage("com.whatsapp");
					startActivity(Intent.createChooser(sendIntent, "Share with"));
					try {
						AnalyticsManager.sendUserCommentOnSocialNetwork(NewDetailActivity.this, mNew.getText(), "", "", mNew.getAuthor(), "whatsapp", categoryName, "whatsapp", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(NewDetailActivity.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
				}

			}
		});
		alert.show();
	}

	/**
	 * NameNotFoundException is how the package manager reports an absent package, so it maps to
	 * false.
	 */
	private boolean isPackageInstalled(String packagename, Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The message/rfc822 type limits the chooser to mail apps. When the article image has loaded,
	 * it is first inserted into the media store and attached by the URI that insertImage returns;
	 * no matching app ends silently.
	 */
	private void shareMail() {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_SUBJECT,"Fan10");
		emailIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_new) + " " + mNew.getLink());
		if(mLoadedImage != null) {
			emailIntent.putExtra(Intent.EXTRA_STREAM,
					Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mLoadedImage, "Fan10", null)));
		}
		try {
			startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
			try {
				AnalyticsManager.sendUserCommentOnSocialNetwork(NewDetailActivity.this, mNew.getText(), "", "", mNew.getAuthor(), "email", categoryName, "email", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (ActivityNotFoundException ex) {
		}
	}

	/**
	 * Publishes the link with the given text through ManagerFacebook; onException forwards to
	 * onFail, so both outcomes dismiss the progress dialog and show a toast. sendAutopost is the
	 * public way in.
	 */
	private void postFacebook(String message) {
		OnPublishListener onPublishListener = new OnPublishListener() {

			@Override
			public void onComplete(String postId) {
				super.onComplete(postId);

				if(dialog != null) {
					dialog.dismiss();
				}
				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(NewDetailActivity.this, mNew.getText(), "", "", mNew.getAuthor(), "facebook", categoryName, "facebook", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Toast.makeText(NewDetailActivity.this, R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
				Log.i("facebook", "published");

			}

			@Override
			public void onFail(String reason) {
				super.onFail(reason);
				if(dialog != null) {
					dialog.dismiss();
				}
				Log.i("facebook", "published");
				Toast.makeText(NewDetailActivity.this, R.string.fb_publish_error, Toast.LENGTH_LONG).show();
			}

			@Override
			public void onException(Throwable throwable) {
				super.onException(throwable);
				onFail("");
			}
		};
		ManagerFacebook managerFacebook = new ManagerFacebook(NewDetailActivity.this);
		managerFacebook.updateFacebookStatus("", "", mNew.getLink(), message, onPublishListener);
	}

	/**
	 * Saved credentials skip the OAuth steps and post at once. From Honeycomb on, the tasks run on
	 * the thread pool so they do not wait behind other AsyncTasks on the serial executor.
	 */
	@SuppressLint("NewApi")
	private void loginToTwitter() {
		// Check if already logged in
		if (!isTwitterLoggedInAlready()) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new LoginTwitter().execute();
			}
		} else {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}else{
				new sendTwit().execute();
			}
		}
	}

	/**
	 * Function to check if user already logged in
	 * */
	private boolean isTwitterLoggedInAlready() {
		// Reads the flag that checkTwitterState writes together with the access token.
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

	/**
	 * Fetches a request token in the background, then shows the authentication page in
	 * TwitterDialog, whose outcome reaches twListener; a failed request leaves requestToken null
	 * and only logs.
	 */
	class LoginTwitter extends AsyncTask<Void, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewDetailActivity.this);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

			Configuration configuration = builder.build();

			TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();

			try {
				// Cleared first so a failure reads as null rather than as the token of an earlier
				// attempt.
				requestToken = null;
				requestToken = twitter.getOAuthRequestToken("oauth://banieros");
			} catch (TwitterException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			if(pDialog != null) {
				pDialog.dismiss();
			}
			if (requestToken != null) {
				TwitterDialog twitterDialog = new TwitterDialog(NewDetailActivity.this, Uri.parse(requestToken.getAuthenticationURL()).toString());
				twitterDialog.setTwitterListener(twListener);
				twitterDialog.show();
			}
			else {
				Log.e("Twitter", "Error al logearse a twiter");
			}
		}
	}

	/**
	 * Posts twit with the saved access token. Results: TWIT_POSTED, TWIT_ERROR, TWIT_REPEAT when
	 * Twitter answers with the error code the class treats as a repeated post, and 0 when no token
	 * is saved.
	 */
	class sendTwit extends AsyncTask<Void, Integer, Integer> {
		private ProgressDialog pDialog;
		private static final int TWIT_POSTED = 2;
		private static final int TWIT_ERROR = 3;
		private static final int TWIT_REPEAT = 187;


		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewDetailActivity.this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
				// Empty strings are the defaults when nothing was saved, which selects the 0
				// result below.
				String accessToken = mSharedPreferences.getString("oauth_token", "");
				String accessTokenSecret = mSharedPreferences.getString("oauth_token_secret", "");
				if(!accessToken.equals("") && !accessTokenSecret.equals("")) {
					AccessToken a = new AccessToken(accessToken, accessTokenSecret);
					Twitter twitter = new TwitterFactory(builder.build()).getInstance(a);

					if (twitter != null) {
						twitter4j.Status status = twitter.updateStatus(twit);
						Log.d("envio", "> " + status.getText());
						return TWIT_POSTED;
					}
					else {
						Log.d("Twitter Update Error", "twitter == null");
						return TWIT_ERROR;
					}
				}else{
					return 0;
				}
			} catch (TwitterException e) {
				if(e.getErrorCode() == TWIT_REPEAT){
					return TWIT_REPEAT;
				}
				// Error in updating status
			}
			return TWIT_ERROR;
		}

		protected void onPostExecute(Integer result) {
			if(pDialog != null) {
				pDialog.dismiss();
			}
			Log.e("Twitter", "Error al logearse a twiter");
			if(result == TWIT_ERROR){
				Log.e("Twitter", "El twit no pudo ser posteado");
			}else if(result == TWIT_POSTED){
				try {
					AnalyticsManager.sendUserCommentOnSocialNetwork(NewDetailActivity.this, mNew.getText(), "", "", mNew.getAuthor(), "twitter", categoryName, "twitter", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.e("Twitter", "Twit posteado!");
			}else if(result == TWIT_REPEAT){
				Log.e("Twitter", "Twit repetido!");
			}else{
				Log.e("Twitter", "El twit no pudo ser posteado");
			}

		}


	}

	/**
	 * Runs after the login dialog: when the callback string starts with the same callback prefix
	 * LoginTwitter registered, its oauth_verifier is traded with requestToken for an access token,
	 * saved together with the logged-in flag.
	 */
	private class checkTwitterState extends AsyncTask<String,Void,Void>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewDetailActivity.this);
			pDialog.setMessage("Finalizing ...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		@Override
		protected Void doInBackground(String... arg0) {
			Uri uri = Uri.parse(arg0[0]);
			if (uri != null && uri.toString().startsWith("oauth://banieros"))
			{
				String verifier = uri.getQueryParameter("oauth_verifier");

				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);

				Configuration configuration = builder.build();
				Twitter twitter = new TwitterFactory(configuration).getInstance();

				try
				{
					AccessToken accessToken = twitter.getOAuthAccessToken(requestToken, verifier);

					SharedPreferences.Editor e = mSharedPreferences.edit();
					e.putString("oauth_token", accessToken.getToken());
					e.putString("oauth_token_secret", accessToken.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					e.commit();
					Log.i("Twitter OAuth Token", "> saved");
				}
				catch (Exception e)
				{
					Log.e("Twitter Login Error", "> " + e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(pDialog != null) {
				pDialog.dismiss();
			}
			// sendTwit starts whether or not the exchange worked; with no saved token it returns 0
			// and only logs.
			new sendTwit().execute();
		}
	}

	/**
	 * Asks for confirmation before reporting; without a valid logged-in user it opens the login
	 * screen instead.
	 */
	private void showReportCommentDialog(final View v) {

		UserManager.loadUser(this);
		user = ResourcesFan10.getInstance(this).getUser();
		if(user != null && user.getUserId()!= null
				&& UserManager.userValid(user)){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage(R.string.report_comment);
			alertDialog.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					clComment(v);
				}
			});
			alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});

			alertDialog.show();
		}else{
			launchLogin();
		}

	}

	/**
	 * The flag icon is marked and disabled before the server answers, so the same row cannot be
	 * reported twice while the request runs.
	 */
	private void clComment(View v) {
		ImageView ivFlag = (ImageView) v;
		ivFlag.setImageResource(R.drawable.ic_flag_on);
		ivFlag.setEnabled(false);
		reportComment((ChatMessage) v.getTag());
	}

	/**
	 * Holds the id of the reported message for its response; any server answer, even a non-200 one
	 * that also shows an alert, adds the id to reportedMessagesId, while onError only closes the
	 * dialog.
	 */
	private class HandlerReportComment implements ManagerConnection.ConnectionHandlerResponse {

		private int reportedMessageId;

		public HandlerReportComment(int reportedMessageId) {
			this.reportedMessageId = reportedMessageId;
		}
		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if(dialog != null) {
				dialog.dismiss();
			}
			reportedMessagesId.add(String.valueOf(reportedMessageId));
			if(response.getStatusCode() != 200) {
				AlertClass.showAlert(getResources().getString(R.string.no_data),
						NewDetailActivity.this);
			}
		}

		@Override
		public void onError(String error) {
			if(dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * An empty user id is sent when no user is loaded.
	 */
	private void reportComment(ChatMessage message) {
		String userId = "";
		user = ResourcesFan10.getInstance(this).getUser();
		if(user != null && user.getUserId() != null) {
			userId = user.getUserId();
		}
		if(ManagerConnection.checkInternetConnection(this)) {
			dialog = ProgressDialog.show(this, "", this.getResources().
					getString(R.string.loading));
			new ConnectionsWSFan10(this).reportComment(userId,
					message.getId(), new HandlerReportComment(message.getId()));
		} else {
			AlertClass.showAlert(getResources().getString(R.string.no_internet),
					this);
		}
	}

	/**
	 * isMore true asks for the next older page, anchored on the first message of the page at index
	 * page - 2; false asks for page one, anchored on lastMessageIdReceived or, when that is -1,
	 * getMaxChatMessageId. Example: after onRefresh raises page from 1 to 2, index 0, the head
	 * page, gives the anchor.
	 */
	private void getChatMessages(boolean isMore) {
		String userId = "";
		user = ResourcesFan10.getInstance(this).getUser();
		if(user != null && user.getUserId() != null) {
			userId = user.getUserId();
		}
		Log.i("ChatFragment", "Get Chat Messages");
		if(!isRefreshing.get()){
			isRefreshing.set(true);
			if(ManagerConnection.checkInternetConnection(this)) {
				ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
				if(isMore) {
					// When fewer pages are held than page - 2 needs, as after an empty first load,
					// the older page is requested with no anchor.
					if( page-2 < messagesPerPage.size()){
						if(messagesPerPage.get(page - 2) != null && !messagesPerPage.get(page - 2).isEmpty()
								&& messagesPerPage.get(page - 2).getFirst()!=null){
							connection.getChatMessagesNews(""+mNew.getId(), ""+userId, page
									, messagesPerPage.get(page - 2).getFirst().getId(), hrRefreshMessages);
						}else{
							connection.getChatMessagesNews(""+mNew.getId(), ""+userId, page, null, hrRefreshMessages);
						}
					}else{
						connection.getChatMessagesNews(""+mNew.getId(), ""+userId, page, null, hrRefreshMessages);
					}
				} else {
					// The head page's last message is checked only to know a non-empty head page
					// exists; the anchor itself can come from any held page.
					if(!messagesPerPage.isEmpty()){
						if(messagesPerPage.getFirst()!=null && !messagesPerPage.getFirst().isEmpty()
								&& messagesPerPage.getFirst().getLast() != null) {
							connection.getChatMessagesNews(""+mNew.getId(), ""+userId, 1,
									lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived, hrGetMessages);
						}else{
							connection.getChatMessagesNews(""+mNew.getId(), ""+userId, 1, null, hrGetMessages);
						}
					}else{
						connection.getChatMessagesNews(""+mNew.getId(), ""+userId, 1, null, hrGetMessages);
					}
				}

			} else {
				// Offline: the flag is freed, the increment from onRefresh is given back and the
				// pull gesture is ended.
				isRefreshing.set(false);
				cancelLoading();
				if(isMore){
					page--;
					lvChat.onRefreshComplete();
				}

				try {
					showAlert(getResources().getString(R.string.no_internet), this);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}else{
			// No request is sent while a fetch is running, so no response will end the pull
			// gesture. The indicator is stopped after 500 ms instead, and the page counted by
			// onRefresh is given back.
			if(isMore){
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
	 * With nothing held a full first load is needed; otherwise a delta fetch picks up the message
	 * just sent.
	 */
	private void getChatMessagesSend() {
		if(messagesPerPage.isEmpty()) {
			getChatMessages(false);
		}else {
			updateMessages();
		}
	}


	/**
	 * Called by the timer and after a send: asks for messages after the anchor id through
	 * hrUpdateMessages, or falls back to a page-one load when no non-empty head page is held.
	 * While another fetch runs, the call does nothing.
	 */
	private void updateMessages() {
		String userId = "";
		UserManager.loadUser(this);
		user = ResourcesFan10.getInstance(this).getUser();
		if(user != null && user.getUserId()!= null
				){
			userId = user.getUserId();
		}

		if(!isRefreshing.get()){
			isRefreshing.set(true);
			if(ManagerConnection.checkInternetConnection(this)) {
				ConnectionsWSFan10 connection = new ConnectionsWSFan10(this);
				if(!messagesPerPage.isEmpty() && messagesPerPage.getFirst()!=null && !messagesPerPage.getFirst().isEmpty()
						&& messagesPerPage.getFirst().getLast() != null) {

					connection.updateNewsChatMessages(""+mNew.getId(), ""+userId,
							lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived, hrUpdateMessages);
				}else{
					connection.getChatMessagesNews("" + mNew.getId(), "" + userId, 1, null, hrGetMessages);
				}
			} else {
				loading.setVisibility(View.GONE);
				isRefreshing.set(false);
			}
		}

	}

	/**
	 * Sends imageBitmap as a top-level message or, when chatMessageIdForReply is set, as a reply;
	 * isSendingImage pauses timer polls until handlerResponseSend answers.
	 */
	private void sendImage() {
		if(ManagerConnection.checkInternetConnection(this)) {
			String userId = "";
			user = ResourcesFan10.getInstance(this).getUser();
			if(user != null && user.getUserId() != null) {
				userId = user.getUserId();
			}
			isSendingImage = true;
			ConnectionsWSFan10 connectionWS = new ConnectionsWSFan10(this);
			if(chatMessageIdForReply < 0) {
				connectionWS.setChatImageNews(""+ userId, ""+mNew.getId(),
						null, imageBitmap, handlerResponseSend);
			} else {
				connectionWS.setChatImageNews(""+ userId, ""+mNew.getId(),
						""+chatMessageIdForReply, imageBitmap, handlerResponseSend);
			}
		} else {
			btnSend.setEnabled(true);
			showAlert(this.getResources().getString(R.string.no_internet), this);
		}
	}

	/**
	 * Offline, the text goes back into the field and btnSend is re-enabled, since onClick had
	 * already cleared and disabled them.
	 */
	private void sendChatMessage(String text) {
		if(ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 connectionWS = new ConnectionsWSFan10(this);
			String userId = "";
			user = ResourcesFan10.getInstance(this).getUser();
			if(user != null && user.getUserId() != null) {
				userId = user.getUserId();
			}
			if(chatMessageIdForReply < 0) {
				connectionWS.setChatMessagesNews(""+ userId, text, ""+mNew.getId(),
						null, handlerResponseSend);
			} else {
				connectionWS.setChatMessagesNews(""+ userId, text, ""+mNew.getId(),
						""+chatMessageIdForReply, handlerResponseSend);
			}
		} else {
			btnSend.setEnabled(true);
			etSendMessage.setText(text);
			showAlert(this.getResources().getString(R.string.no_internet), this);
		}
	}

	/**
	 * Depth-first search for the reply's parent through the list and every nested response list;
	 * the reply is appended to the first match, and nothing happens when no id matches. break only
	 * ends the current level, so outer loops keep scanning their remaining siblings.
	 */
	public void matchMessageWithParent(ChatMessage responseMessage, LinkedList<ChatMessage> listToSearch) {
		for (ChatMessage message : listToSearch) {
			if (message.getId() == responseMessage.getParentMessageId()) {
				if (message.getResponses() == null) {
					message.setResponses(new LinkedList<ChatMessage>());
				}
				message.getResponses().addLast(responseMessage);
				break;
			} else {
				if (message.getResponses() != null && !message.getResponses().isEmpty()) {
					matchMessageWithParent(responseMessage, message.getResponses());
				}
			}
		}
	}



	private void hideEmoji() {
		isEmojiVisible = false;
		emojiconLayout.setVisibility(View.GONE);
	}

	/**
	 * Rebuilds without moving the scroll position; exceptions from the rebuild are caught and
	 * printed.
	 */
	private void loadChatList() {
		try {
			initChatList();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds, then asks the list to select a position equal to the item count, the end of the
	 * list, where the newest comments sit because pages are laid out oldest first.
	 */
	private void loadChatListPage1() {
		try {
			initChatList();
		}catch (Exception e){
			e.printStackTrace();
		}
		try {
			if (lvChat != null && lvChat.getRefreshableView().getAdapter() != null)
				lvChat.getRefreshableView().setSelection(lvChat.getRefreshableView().getAdapter().getCount());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds after an older page was added above the existing rows, then selects position
	 * lastPageSize, counted from the article header at row 0.
	 */
	private void loadChatListRefresh() {
		try {
			initChatList();
		}catch (Exception e){
			e.printStackTrace();
		}
		try{
			if(lvChat != null && lvChat.getRefreshableView().getAdapter() != null)
				lvChat.getRefreshableView().setSelection(lastPageSize);

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Flattens every page into adapter rows: the article header first, then pages from the tail of
	 * messagesPerPage to its head, so older comments sit above newer ones, each message followed
	 * by its replies. An empty thread gets one ItemEmptyChat row, and the adapter is created once
	 * and then only given new items.
	 */
	private void initChatList() {
		lvChat.setVisibility(View.VISIBLE);
		ArrayList<Item> itemsList = new ArrayList<>();
		UserManager.loadUser(this);
		String username = ResourcesFan10.getInstance(this).getUser() != null?
				ResourcesFan10.getInstance(this).getUser().getUsername() : "";
		for(int i = messagesPerPage.size() - 1; i >= 0; i--) {
			generateItemList(username, itemsList, messagesPerPage.get(i), -1, "");
		}
		if(itemsList.isEmpty()) {
			itemsList.add(new ItemEmptyChat());
		}
		itemsList.add(0, new ItemNewsDetail(newsContent));

		if(adapterChat != null) {
			adapterChat.setItemsList(itemsList);
			adapterChat.notifyDataSetChanged();
		} else {
			adapterChat = new AdapterGeneric(this, itemsList);
			lvChat.setAdapter(adapterChat);
		}
	}

	/**
	 * Level starts at -1 from initChatList, so top-level messages get level 0 and each reply depth
	 * adds one.
	 */
	private void generateItemList(String username, ArrayList<Item> itemList, List<ChatMessage> messageList, int messageLevel, String parentUserName) {
		messageLevel ++;
		for(int i = 0; i < messageList.size(); i++) {
			generateItemChatMessage(username, itemList, messageList, messageList.get(i), messageLevel, parentUserName);
		}
	}

	/**
	 * Builds a row for a message whose type is set and valid, stores its level and parent name on
	 * the message, then recurses into its replies with its own user name as their parentUserName.
	 */
	private void generateItemChatMessage(String username, ArrayList<Item> itemList, List<ChatMessage> messageList, ChatMessage message, int messageLevel, String parentUserName) {
		if(message != null && username != null && message.getType() != null
				&& message.hasValidType()) {
			// The flag passed as currentUserTheAuthor is true when the row's user name differs,
			// ignoring case, from the logged-in user's name.
			boolean currentUserTheAuthor = !username.equalsIgnoreCase(message.getUserName());
			Item item = null;
			this.user = ResourcesFan10.getInstance(this).getUser();
			String userId = null;
			if(user != null && user.getUserId() != null) {
				userId = user.getUserId();
			}
			switch(message.getType()) {
				case NORMAL:
					ItemChatMessageV2 chat = new ItemChatMessageV2(this, userId, reportedMessagesId);
					chat.setClickListener(imageListener);
					chat.setClickListenerFlag(clReportComment);
					chat.setClickListenerLike(clickLike);
					chat.setClickListenerReply(clickReply);
					chat.setClickShowAllReplies(clickShowAllReplies);
					chat.setCurrentUserTheAuthor(currentUserTheAuthor);
					item = chat;
					break;
				case INSTAGRAM:
					break;
				case TWITTER:
					ItemChatTwitterV2 twitter = new ItemChatTwitterV2(this, userId);
					twitter.setClickListenerLike(clickLike);
					twitter.setClickListenerReply(clickReply);
					twitter.setClickShowAllReplies(clickShowAllReplies);
					item = twitter;
					break;
				case VINE:
				case YOUTUBE:
					item = new ItemChatVideoV2(this, userId);
					((ItemChatVideoV2) item).setOnClickVideo(imageListener);
					break;
				default:
					item = new ItemChatMessageV2(this, userId, reportedMessagesId);
					break;
			}
			message.setMessageLevel(messageLevel);
			message.setParentUserName(parentUserName);
			item.setData(message);
			itemList.add(item);

			if(message.getResponses() != null && !message.getResponses().isEmpty()) {
				String chatTitle = message.getUserName();
				// Example: if MAX_CHAT_MESSAGES_REPLIES were 3 and a message had 5 replies, only
				// the first three would be rendered until clickShowAllReplies sets showAllReplies.
				if(message.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES &&
						!message.isShowAllReplies()) {
					generateItemList(username, itemList,
							message.getResponses().subList(0, ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES), messageLevel, chatTitle);
				} else {
					generateItemList(username, itemList,	message.getResponses(),
							messageLevel, chatTitle);
				}
			}
		}
	}

	/**
	 * Shows the tapped drawable in a zoomable PhotoView overlay; the close button only hides the
	 * overlay.
	 */
	public void setZoomLayout(Drawable dw) {
		zoomLayout.setVisibility(View.VISIBLE);
		ivZoom.setImageDrawable(dw);
		ivCloseZoom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zoomLayout.setVisibility(View.GONE);
			}


		});
	}
	/**
	 * get Messages Timer functions
	 */

	private void initTimer() {
		// First tick after 50 ms, then every TIMER_TIME ms at a fixed rate; each tick posts to the
		// UI thread because updateMessages touches views and messagesPerPage, and skips the update
		// while an image upload is pending.
		timer = new Timer();
		try{
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				if(NewDetailActivity.this != null) {
					NewDetailActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if(!isSendingImage) {
								updateMessages();
							}
						}
					});
				}
			}
		}, 50, TIMER_TIME);
		} catch (Exception e){
			e.printStackTrace();
			if(timer!= null){
				timer.cancel();
			}
			initTimer();
		}
	}

	/**
	 * Setting the field to null makes a second call find nothing and do nothing.
	 */
	private void cancelTimer() {
		if(timer != null) {
			timer.cancel();
			timer = null;
		}
	}



	/**
	 * END Timer functions
	 */

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(etSendMessage, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(etSendMessage);
	}

	/**
	 * Counts the next older page before fetching; offline, busy, error, non-200 and empty results
	 * give the page back.
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		page++;
		getChatMessages(true);

	}

	/**
	 * Dispatches clicks from the views registered in initViews, plus flag views, by id.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		switch(v.getId()) {
			case R.id.btnSend:

				UserManager.loadUser(this);
				user = ResourcesFan10.getInstance(this).getUser();
				if(user != null && user.getUserId() != null
						&& UserManager.userValid(user)){
					// Text takes precedence over an attached image. The field is cleared and
					// btnSend disabled until handlerResponseSend, or a missing connection, re-enables it.
					if(etSendMessage.getText() != null && !etSendMessage.getText().toString().isEmpty()
							&& etSendMessage.getVisibility() == View.VISIBLE) {
						String message = etSendMessage.getText().toString();
						etSendMessage.setText("");
						btnSend.setEnabled(false);
						sendChatMessage(message);
					} else if(imageBitmap != null && ivImageAdded.getVisibility() == View.VISIBLE) {
						btnSend.setEnabled(false);
						sendImage();
					}
					// Keyboard and emoji panel close after any send press by a valid user, even
					// when neither text nor image was there to send.
					imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
					hideEmoji();
				}else{
					launchLogin();
				}
				break;

			case R.id.etSendMessage:
				if(isEmojiVisible) {
					hideEmoji();
				}
				break;

			case R.id.flagPeople:
				showReportCommentDialog(v);
				break;

			case R.id.ivAddImage:
				showPickImageDialog();
				break;

			case R.id.ivEmoticon:
				// Opening the emoji panel hides the keyboard; a tap on the text field hides the
				// panel again.
				isEmojiVisible = true;
				emojiconLayout.setVisibility(View.VISIBLE);
				imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
				break;

			case R.id.iv_menu_actionbar:
				onBackPressed();
				break;
		}
	}

	//COMENTARIOS

	private void showPickImageDialog() {
		// Offers camera or gallery; the choice returns to onActivityResult under request code 1 or
		// 2.
		final Dialog dialog = new Dialog(this, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.dialog_pick_image);
		TextView btnTakePhoto = (TextView)dialog.findViewById(R.id.tvTakePhoto);
		TextView btnSelectImage = (TextView)dialog.findViewById(R.id.tvSelectImage);
		btnTakePhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent();
				dialog.dismiss();
			}
		});
		btnSelectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dispatchGalleryIntent();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void dispatchGalleryIntent() {
		Intent getIntent = new Intent(Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 routes the picked image to the gallery branch of onActivityResult.
		startActivityForResult(getIntent, 2);
	}

	/**
	 * Reserves a file for the camera output and remembers its path; if the file cannot be created
	 * the path becomes null, the camera still opens, and onActivityResult then ignores the result.
	 */
	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Create the File where the photo should go
		myPictureFile = null;
		try {
			myPictureFile = PhotoManager.createImageFile();
			mCurrentPhotoPath = myPictureFile.getAbsolutePath();
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(myPictureFile));
		} catch (IOException e) {
			e.printStackTrace();
			myPictureFile = null;
			mCurrentPhotoPath = null;
		}

		startActivityForResult(takePictureIntent, 1);

	}

	/**
	 * Both image branches decode with inSampleSize 5, which the decoder rounds down to 4, so a
	 * 4000 x 3000 photo arrives as 1000 x 750. A decoded image switches the compose bar to image
	 * mode by hiding the text field and emoji button. Other request codes go to the superclass and
	 * SimpleFacebook.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
			case 1:
				if (resultCode == RESULT_OK
						&& mCurrentPhotoPath != null) {
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 5;
						imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
						if(imageBitmap != null) {
							ivImageAdded.setVisibility(View.VISIBLE);
							etSendMessage.setVisibility(View.GONE);
							ivEmoticon.setVisibility(View.GONE);
							imageBitmap = BitmapManager.imageOreintationValidator(imageBitmap, mCurrentPhotoPath);
							ivImageAdded.setImageBitmap(imageBitmap);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 2:
				if(resultCode == RESULT_OK
						&& intent != null) {
					Uri selectedImage = intent.getData();
					String[]filePathColumn = { MediaStore.Images.Media.DATA };
					// The file path comes from the media store DATA column; an empty cursor or
					// missing column leaves picturePath null.
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					String picturePath = null;
					int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
					if(cursor.moveToFirst() && columnIndex >= 0)
						picturePath = cursor.getString(columnIndex);
					cursor.close();
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inSampleSize = 5;
					imageBitmap = BitmapFactory.decodeFile(picturePath, options);
					if(imageBitmap != null) {
						ivImageAdded.setVisibility(View.VISIBLE);
						etSendMessage.setVisibility(View.GONE);
						ivEmoticon.setVisibility(View.GONE);
						imageBitmap = BitmapManager.imageOreintationValidator(imageBitmap, picturePath);
						ivImageAdded.setImageBitmap(imageBitmap);
					}
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);

				SimpleFacebook.getInstance().onActivityResult(requestCode, resultCode, intent);
				break;
		}
	}

	/**
	 * Public way to post the given text to Facebook through postFacebook.
	 */
	public void sendAutopost(String title){
		postFacebook(title);
	}

	/**
	 * Shows one alert at a time: while alertDialog is set, later messages are dropped. The dialog
	 * is not cancelable, so only accept closes it and clears the field.
	 */
	public void showAlert(String message, Context mContext) {
		try {
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(mContext);
				alertDialog.setMessage(message);
				alertDialog.setCancelable(false);
				alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog = null;
					}
				});
				alertDialog.show();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Swaps the action-bar option for the spinner and cancelLoading reverses it; calls are not
	 * counted, so one cancelLoading ends the spinner for every overlapping request.
	 */
	private void showLoading() {
		if(btnOption != null) {
			btnOption.setVisibility(View.INVISIBLE);
		}
		if(loadingActionBar != null) {
			loadingActionBar.setVisibility(View.VISIBLE);
		}
	}

	private void cancelLoading() {
		if(btnOption != null) {
			btnOption.setVisibility(View.VISIBLE);
		}
		if(loadingActionBar != null) {
			loadingActionBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Highest id among all held messages and their nested replies, starting from the last message
	 * of the head page. Both callers first check that messagesPerPage is not empty, as getFirst
	 * needs. Example: pages [[10, 12], [5]] where 12 has reply 15 give 15.
	 */
	private int getMaxChatMessageId() {
		MutableInt maxMessageId = new MutableInt();
		maxMessageId.setValue(0);
		if(messagesPerPage.getFirst()!= null && !messagesPerPage.getFirst().isEmpty()){
			ChatMessage mess = messagesPerPage.getFirst().getLast();
			maxMessageId.setValue(mess.getId());
		}
		if(messagesPerPage != null && !messagesPerPage.isEmpty()) {
			for (LinkedList<ChatMessage> list : messagesPerPage) {
				searchMaxChatMessageId(maxMessageId, list);
			}
		}
		return maxMessageId.getValue();
	}

	/**
	 * Recursive: raises the shared MutableInt for each larger id, so one holder collects the
	 * maximum across every page and reply depth.
	 */
	public void searchMaxChatMessageId(MutableInt maxMessageId,
									   LinkedList<ChatMessage> list) {
		for(ChatMessage message : list) {
			if(message.getId() > maxMessageId.getValue()) {
				maxMessageId.setValue(message.getId());
			}
			if(message.getResponses() != null && !message.getResponses().isEmpty()) {
				searchMaxChatMessageId(maxMessageId, message.getResponses());
			}
		}
	}

	/**
	 * Opens LandingActivity without finishing this screen, so coming back runs onResume and
	 * refetches the comments.
	 */
	protected void launchLogin() {
		Intent i = new Intent(this, LandingActivity.class);
		startActivity(i);
	}
}
