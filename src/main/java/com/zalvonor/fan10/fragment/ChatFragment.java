/*
 * Shows a team's group chat in a pull-to-refresh list and lets the user post text or one image,
 * reply, like, report, zoom images and open videos. Messages live in messagesPerPage, a list of
 * pages with the newest page at index 0; each page holds top-level messages, and replies hang
 * below their parents in nested response lists. initChatList flattens all pages, oldest first,
 * into list items on every redraw. onResume loads the newest messages, the first answer starts a
 * timer that polls every TIMER_TIME ms for messages newer than the highest held id, and pulling
 * the list fetches the next older page. The isRefreshing flag lets only one fetch run at a time,
 * and each response handler clears it.
 */
package com.zalvonor.fan10.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.GroupChatActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.VideoPlayerStreaming;
import com.zalvonor.fan10.YoutubeSimplePlayer;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionHandlerResponse;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionResponse;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.ChatMessage.MessageType;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.f10.login.LandingActivity;
import com.f10.v2.ItemChatMessageV2;
import com.f10.v2.ItemChatTwitterV2;
import com.f10.v2.ItemChatVideoV2;
import com.f10.v2.MatchDetailsActivityV2;
import com.f10.v2.TeamDetailActivityV2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.mutable.MutableInt;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFragment extends Fragment implements EmojiconGridFragment.OnEmojiconClickedListener,
		EmojiconsFragment.OnEmojiconBackspaceClickedListener, OnRefreshListener<ListView>, OnClickListener {

	/**
	 * Polling period in milliseconds; initTimer uses it as the fixed rate after a first delay of
	 * 50 ms.
	 */
	public static final int TIMER_TIME = 7000;
	private View view;
	private PullToRefreshListView lvChat;
	private AdapterGeneric adapter;
	private RelativeLayout loading;
	private ImageView ivEmoticon, ivAddImage, ivImageAdded;
	private EditText etSendMessage;
	private ImageView btnSend;
	private FrameLayout emojiconLayout;
	/**
	 * True from each onResume until hrGetMessages handles its first answer; that answer is merged
	 * as a front page and starts the timer, and later answers to the same handler are just
	 * prepended.
	 */
	private boolean firstTime = true;
	private TextView tvNoMessages;
	/**
	 * Holds the polling timer; cancelTimer stops and clears it so this fragment runs at most one.
	 */
	private Timer timer;
	private boolean isFirstSend = true;

	/**
	 * True while an image upload is in flight; the timer tick skips polling while it is set, and
	 * both send callbacks clear it.
	 */
	private boolean isSendingImage = false;
	/**
	 * Sample-reduced picture from the camera or gallery; the send button uploads it when its
	 * preview is showing and the text box is hidden.
	 */
	private Bitmap imageBitmap;

	/**
	 * Builder of the alert now on screen, or null; showAlert uses it to keep alerts from stacking.
	 */
	private AlertDialog.Builder dialog;
	private boolean isEmojiVisible = false;

	/**
	 * During a pull this is one more than the number of loaded pages. It starts at 1, rises in
	 * onRefresh and whenever a newer front page is prepended, and falls when a pull brings nothing
	 * or fails, so getChatMessages finds the oldest page held at index page - 2.
	 */
	private int page = 1;
	/**
	 * Sent with every request; the host must set it through setTeamId before the fragment resumes,
	 * because onResume starts a load at once.
	 */
	private int teamId;
	/**
	 * Read once the activity exists; it is the empty string when no user id is stored.
	 */
	private String userId;

	// Save reported messages
	private ArrayList<String> reportedMessagesId = new ArrayList<String>();

	// Save the pages for the messages
	@SuppressLint("UseSparseArrays")
	private LinkedList<LinkedList<ChatMessage>> messagesPerPage = new LinkedList<LinkedList<ChatMessage>>();

    /**
     * File created for the camera to write into; its path is copied to mCurrentPhotoPath, which
     * onActivityResult decodes.
     */
    private File myPictureFile = null;
    /**
     * Becomes null when the file cannot be created, and the camera result is then ignored.
     */
    private String mCurrentPhotoPath = "";
    /**
     * Message whose like request is in flight; hrLikeMessage updates it when the server agrees.
     */
    protected ChatMessage lastLikedMessage;
    /**
     * Top-level count of the page last added by a pull; loadChatListRefresh scrolls to this
     * position. Example: a pull adding 20 messages with no replies shown selects row 20, the first
     * row that was on screen before.
     */
    private int lastPageSize = 100;
	private MatchObject match;
    /**
     * Id of the message being replied to, or -1 for a new top-level post; clickReply sets it and
     * only a successful send resets it.
     */
    private int chatMessageIdForReply = -1;
	/**
	 * Set before a request is sent and cleared by every response handler, or at once when no
	 * request is made.
	 */
	private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    /**
     * Id of the last message in the latest update answer, or -1; at -1 the next newer-messages
     * request uses getMaxChatMessageId as its anchor.
     */
    private int lastMessageIdReceived = -1;
	
	/**
	 * Given to normal message items for their flag icon; it asks for confirmation only when the
	 * clicked view carries its ChatMessage as tag.
	 */
	OnClickListener clReportComment = new OnClickListener() {
		
		@Override
		public void onClick(final View view) {
			if(view.getTag() != null && view.getTag() instanceof ChatMessage){
				showReportCommentDialog(view);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept across view destruction, so widgets, adapter and
		// handlers are reused; onDestroyView detaches it so it can be returned for a new
		// container.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_chat, null);
			initViews();
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The send, image and like paths read the same key again at call time instead of this
		// field.
		userId = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString(
				"userId", "");
	}

	/**
	 * Looks up each widget and wires this fragment as the click and refresh listener; it runs once
	 * for the kept view.
	 */
	private void initViews() {
		lvChat = (PullToRefreshListView) view.findViewById(R.id.listView);
		loading = (RelativeLayout) view.findViewById(R.id.loading);
		ivEmoticon = (ImageView) view.findViewById(R.id.ivEmoticon);
		ivAddImage = (ImageView) view.findViewById(R.id.ivAddImage);
		ivImageAdded = (ImageView) view.findViewById(R.id.ivImageAdded);
		etSendMessage = (EditText) view.findViewById(R.id.etSendMessage);
		tvNoMessages = (TextView) view.findViewById(R.id.tvNoMessages);
		btnSend = (ImageView) view.findViewById(R.id.btnSend);
		emojiconLayout = (FrameLayout) view.findViewById(R.id.emojiconLayout);
		ivAddImage.setOnClickListener(this);

		// Set the buttons click listener
		btnSend.setOnClickListener(this);
		ivEmoticon.setOnClickListener(this);
		etSendMessage.setOnClickListener(this);

		// Set the refresh listener of the pullToRefresh
		lvChat.setOnRefreshListener(this);
		lvChat.getRefreshableView().setCacheColorHint(android.R.color.transparent);
		lvChat.getRefreshableView().setFocusable(false);
		lvChat.getRefreshableView().setFocusableInTouchMode(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume fetches the messages newer than those held and marks the load as the first one.
		firstTime = true;
		// The spinner shown here is hidden by the response handler, or at once when there is no
		// connection.
		loading.setVisibility(View.VISIBLE);
		getChatMessages(false);
	}

	/**
	 * Show dialog to report comment
	 *
	 * @param clFlag
	 */
	private void showReportCommentDialog(final View clFlag) {
		// The positive button flags the message through clComment; the negative button only closes
		// the dialog.
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(R.string.report_comment);
		builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				clComment(clFlag);
			}
		});
		builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {};
		});
		builder.show();
	}

	/**
	 * Handle Click Event on Flag Button
	 *
	 * @param view
     */
	private void clComment(View view) {
		// Assumes the clicked view is an ImageView tagged with its ChatMessage. The icon switches
		// to its on state and the view is disabled, so the same message cannot be flagged again
		// from it.
		ImageView clFlag = (ImageView) view;
		clFlag.setImageResource(R.drawable.ic_flag_on);
		clFlag.setEnabled(false);
		reportComment((ChatMessage) view.getTag());
	}

	// Report Comment
	private void reportComment(ChatMessage chatMessage){
		// Without a connection no request is made, the id is not recorded and an alert is shown
		// instead.
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			if (ResourcesFan10.getInstance(getActivity()).getUser() != null) {
				UserManager.loadUser(getActivity());
			}
			// Adding message id to a list of all banned messages to know if the message was reported or nor.
			reportedMessagesId.add(chatMessage.getId()+ "");

			// Report the reply and call the web service
			ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());
			// The handler keeps the id so it can record it again when the server answers; the id
			// is already in reportedMessagesId, even if the request later fails.
			HandlerReportComment handler = new HandlerReportComment(chatMessage.getId());
			connections.reportComment(userId, chatMessage.getId(), handler);
			
		} else {
			loading.setVisibility(View.GONE);
			showAlert(getResources().getString(R.string.no_internet), getActivity());
		}
	}

	/**
	 * Class Handler to handle the report comment response
     */
	private class HandlerReportComment implements ConnectionHandlerResponse {

		/**
		 * Id of the reported message, kept for the success callback.
		 */
		private int reportedMessageId;

		public HandlerReportComment(int messageId) {
			reportedMessageId = messageId;
		}

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {
			// Views are touched only while the fragment is attached and shown, so a late answer
			// after leaving the screen changes nothing.
			if (isAdded() && isVisible()) {
				loading.setVisibility(View.GONE);
				// Any answer lists the id, even one with a non-200 status, which only adds an
				// alert.
				reportedMessagesId.add(String.valueOf(reportedMessageId));
				if(connectionResponse.getStatusCode() != 200){
					AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
				}
			}
		}

		@Override
		public void onError(String string) {
			if (isAdded() && isVisible()) {
				loading.setVisibility(View.GONE);
			}
		}

	}

    /**
     * This method is used to get the chat messages from the ws, either the newest ones or an older page.
     */
	private void getChatMessages(boolean more) {
		Log.i("ChatFragment", "Get Chat Messages");

		// Only one fetch may be in flight; a call made while one runs sends nothing.
		if (!isRefreshing.get()) {
			isRefreshing.set(true);

			if (getActivity() != null && ManagerConnection.checkInternetConnection(getActivity())) {

				ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());

				// Older pages are requested by page and, when the page at index page - 2 has
				// messages, the id of its first message as anchor. Example: with one page held,
				// onRefresh raises page to 2, so index 0 is read and its first id sent; after that
				// answer is appended, the next pull raises page to 3 and reads index 1.
				if (more) {
					// When the user wants to get more messages
					if (page - 2 < messagesPerPage.size()) {
						if (messagesPerPage.get(page - 2) != null && !messagesPerPage.get(page - 2).isEmpty() && messagesPerPage.get(page - 2).getFirst() != null) {
							connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), page,
									messagesPerPage.get(page - 2).getFirst().getId(), hrRefreshMessages);
						} else {
							// Without an anchor the request relies on the page number alone.
							connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), page, null, hrRefreshMessages);
						}
					} else {
						connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), page, null, hrRefreshMessages);
					}

				} else {

					// When the page is 1 we need to get only the newest messages that we have with the last message id.
					if (!this.messagesPerPage.isEmpty()) {
						// When the front page has messages, only those after the anchor are
						// requested: the last update's id if one is kept, otherwise the highest id
						// held anywhere, replies included.
						if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty() && messagesPerPage.getFirst().getLast() != null) {
							connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), 1, lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived, hrGetMessages);
						} else {
							// A front page with no messages gives no anchor, so the full first
							// page is requested.
							connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), 1, null, hrGetMessages);
						}
					} else {

						// When the list is empty we need to get all the messages.
						connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), 1, null, hrGetMessages);
					}
				}

			} else {
				// Cleared here because no handler will run to clear it.
				isRefreshing.set(false);
				loading.setVisibility(View.GONE);
				if (more) {
					// Undoes the raise made in onRefresh and closes the pull spinner.
					page--;
					lvChat.onRefreshComplete();
				}
				// This branch also runs when getActivity is null, so the call may throw; the try
				// keeps that from crashing.
				try {
					showAlert(getActivity().getResources().getString(R.string.no_internet), getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			if (more) {
				// No handler will end this pull, so its page raise is undone here and the spinner
				// is closed after 500 ms. Otherwise it would stay open.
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
     * Get the newest chat messages. Called by the timer and after a message is sent.
     */
	private void updateMessages() {
		// Works like getChatMessages(false), but with an anchor it uses the update request and
		// hrUpdateMessages, which hangs new replies under their parents instead of adding a plain
		// page.
		if (!isRefreshing.get()) {
			isRefreshing.set(true);
			// The timer calls this, so attachment is checked before a request is built.
			if (isAdded() && getActivity() != null && ManagerConnection.checkInternetConnection(getActivity())) {

				ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());

				// When the page is 1 we need to get only the newest messages that we have with the last message id.
				if (!this.messagesPerPage.isEmpty()) {
					if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty() && messagesPerPage.getFirst().getLast() != null) {
						connections.updateGroupChatMessages(teamId + "", String.valueOf(userId), lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived, hrUpdateMessages);
					} else {
						connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), 1, null, hrGetMessages);
					}
				} else {
					// When the list is empty we need to get all the messages.
					connections.getChatMessagesGroup(teamId + "", String.valueOf(userId), 1, null, hrGetMessages);
				}

			} else {
				// Without a connection the tick is dropped with no alert, and the flag is released
				// for the next one.
				loading.setVisibility(View.GONE);
				isRefreshing.set(false);
			}
		}
	}

	/**
	 * Function used to get the messages after a message was sent
	 */
	private void getChatMessagesSend() {
		// With nothing held there is no anchor, so the full first page is loaded; otherwise only
		// newer messages are fetched.
		if(messagesPerPage.isEmpty()){
			getChatMessages(false);
		}else{
			updateMessages();
		}
	}

	/**
	 * Uploads the attached image; handlerResponseSend then refreshes the messages.
	 */
	private void sendImage() {
		// Setting isSendingImage pauses the timer's polling until handlerResponseSend clears it.
		// Without a connection the button is re-enabled and the preview stays for another try.
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			isSendingImage = true;
			String userId = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString(
					"userId", "");
			// A negative reply id is sent as null, which makes the image a top-level post.
			new ConnectionsWSFan10(getActivity()).setChatImage(userId, teamId + "",
					chatMessageIdForReply < 0 ? null : chatMessageIdForReply + "", imageBitmap, true, handlerResponseSend);
		} else {
			btnSend.setEnabled(true);
			showAlert(getResources().getString(R.string.no_internet), getActivity());
		}
	}

	private void sendChatMessage(String message) {
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			String userId = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE).getString(
					"userId", "");
			ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());

			// A negative chatMessageIdForReply means a top-level message; otherwise the text is
			// posted as a reply to that id.
			if (chatMessageIdForReply < 0) {
				connections.setChatMessagesGroup(userId + "", message, teamId + "", null, handlerResponseSend);
			} else {
				connections.setChatMessagesGroup(userId + "", message, teamId + "", chatMessageIdForReply + "",
						handlerResponseSend);
			}
		} else {
			btnSend.setEnabled(true);
			// The send click already cleared the text, so it is put back for a retry.
			etSendMessage.setText(message);
			showAlert(getResources().getString(R.string.no_internet), getActivity());
		}
	}

	/**
	 * This method is used to add the response of a given message in the user`s message.
	 *
	 * @param message
	 *            :There is the message that was responded
	 */
	public void matchMessageWithParent(ChatMessage message, LinkedList<ChatMessage> messagesList){
		// Walks the tree depth first and appends message to the responses of the first node whose
		// id equals its parent id, creating that list when absent. Example: if 12 is a reply to 5
		// in this list, the loop misses at 5, recurses into its responses, finds 12 and appends
		// there. A message with no matching parent is left unattached.
		for (ChatMessage chatMessage : messagesList) {
			// Si encontramos la refencia entonces terminamos el método.
			if(chatMessage.getId() == message.getParentMessageId()){
				if(chatMessage.getResponses() == null){
					chatMessage.setResponses(new LinkedList<ChatMessage>());;
				}
				chatMessage.getResponses().addLast(message);
				break;
			}// Si no hemos encontrado la referencia entonces verificamos que el mensaje tenga respuestas y realizamos el mismo procedimiento para las respuestas.
			else if(chatMessage.getResponses() != null && !chatMessage.getResponses().isEmpty()){
				matchMessageWithParent(message, chatMessage.getResponses());
			}// Si llegamos a este punto quiere decir qu no hemos conseguido la referencia en esta lista {@code messagesList}
		}
	}

	/**
	 * This method is used to search the higher id between the all the messages received for this match.
	 * @return
	 */
	private int getMaxChatMessageId() {

		// MutableInt lets the recursive search raise one shared maximum.
		MutableInt maxId = new MutableInt();

		maxId.setValue(0);

		// Callers reach this only with a non-empty messagesPerPage, since getFirst on an empty
		// LinkedList throws NoSuchElementException. The seed is the last id of the front page; the
		// full walk then raises it. Example: pages with ids 40 to 45 and 10 to 20 plus a reply 47
		// give 47.
		if(messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty()){
			maxId.setValue(messagesPerPage.getFirst().getLast().getId());
		}

		// Search in all the messages
		if (messagesPerPage != null && !messagesPerPage.isEmpty()) {
			for (LinkedList<ChatMessage> messagesList : messagesPerPage) {
				searchMaxChatMessageId(maxId, messagesList);
			}
		}

		return maxId.getValue();
	}

	/**
	 * This method is used to search the higher id between the messages received for a given match.
	 * @param maxHeight
	 * @param list
	 */
	public void searchMaxChatMessageId(MutableInt maxHeight, LinkedList<ChatMessage> list){
		// Recurses into every non-empty response list, so replies at any depth count.
		for (ChatMessage message : list) {
			if(message.getId() > maxHeight.getValue()){
				maxHeight.setValue(message.getId());
			}
			if(message.getResponses() != null && !message.getResponses().isEmpty()){
				searchMaxChatMessageId(maxHeight, message.getResponses());
			}
		}
	}

	// Implements the emoji library
	private void hideEmoji() {
		// Clears the flag that onClick checks before hiding the grid on a tap on the message box.
		isEmojiVisible = false;
		emojiconLayout.setVisibility(View.GONE);
	}

	/**
	 * Load the message to the list.
	 */
	private void loadChatList() {
		// Redraws without moving the scroll; the update, like and show-all-replies paths use it.
		try {
			initChatList();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the message to the list.
	 */
	private void loadChatListPage1() {

		try {
			initChatList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (lvChat != null && lvChat.getRefreshableView().getAdapter() != null) {
				// Selecting the item count moves to the end, where initChatList puts the newest
				// page.
				lvChat.getRefreshableView().setSelection(lvChat.getRefreshableView().getAdapter().getCount());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Load the message to the list.
	 */
	private void loadChatListRefresh() {

		try {
			initChatList();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (lvChat != null && lvChat.getRefreshableView().getAdapter() != null) {
				// Keeps the rows seen before the pull in view; see lastPageSize.
				lvChat.getRefreshableView().setSelection(lastPageSize);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds the whole item list on each call. Pages are walked from the last index down to 0,
	 * so older pages appended by a pull come first and the newest front page lands at the bottom.
	 */
	private void initChatList() {
		// Show the list view and initialize the list of items
		lvChat.setVisibility(View.VISIBLE);
		ArrayList<Item> itemsList = new ArrayList<Item>();
		// Loads the user when none is cached; an empty username is used when none can be loaded.
		if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
			UserManager.loadUser(getActivity());
		}
		User user = ResourcesFan10.getInstance(getActivity()).getUser();
		String username = user != null ? user.getUsername() : "";
		for (int index = messagesPerPage.size() - 1; index >= 0; index--) {
            LinkedList<ChatMessage> messagesList = messagesPerPage.get(index);
			generateItemList(username, itemsList, messagesList, -1, "");
		}

		// The first call creates and attaches the adapter; later calls swap its items and notify,
		// keeping the same adapter on the list.
		if (adapter != null) {
			adapter.setItemsList(itemsList);
			adapter.notifyDataSetChanged();
		} else {
			adapter = new AdapterGeneric(getActivity(), itemsList);
			lvChat.setAdapter(adapter);
		}
	}

	/**
	 * Each call goes one level deeper: the root call passes -1, so top-level messages get level 0,
	 * their replies 1, and so on.
	 */
	private void generateItemList(String username, ArrayList<Item> itemsList, List<ChatMessage> messagesList, int level, String parentUsername) {
		int currentMessageLevel = level + 1;
		for (int index = 0; index < messagesList.size(); index++) {
			ChatMessage message = messagesList.get(index);
			generateItemChatMessage(username, itemsList, messagesList, message, currentMessageLevel, parentUsername);
		}
	}

	/**
	 * Adds one item for message, then its replies right after it, so the flat list follows the
	 * tree depth first.
	 */
	private void generateItemChatMessage(String username, ArrayList<Item> itemsList, List<ChatMessage> messagesList, ChatMessage message, int level, String parentUsername) {

		boolean isAuthor;
		User user = ResourcesFan10.getInstance(getActivity()).getUser();
		String currentUserId = user != null ? user.getUserId() : null;
		// A null, untyped or invalid message is skipped together with its whole reply subtree.
		if (message != null && username != null && message.getType() != null && message.hasValidType()) {
			Item itemMessage = null;
			// Set from a case-insensitive comparison of the current username with the sender's
			// name, then passed to setCurrentUserTheAuthor.
			isAuthor = !username.equalsIgnoreCase(message.getUserName());

			switch (message.getType()) {

				case NORMAL:
					// Normal messages get the image, flag, like, reply and show-all-replies
					// listeners, and reportedMessagesId is passed to the item.
					itemMessage = new ItemChatMessageV2(getActivity(), currentUserId, reportedMessagesId);
					((ItemChatMessageV2) itemMessage).setClickListener(imageListener);
					((ItemChatMessageV2) itemMessage).setClickListenerFlag(clReportComment);
					((ItemChatMessageV2) itemMessage).setClickListenerLike(clickLike);
					((ItemChatMessageV2) itemMessage).setClickListenerReply(clickReply);
					((ItemChatMessageV2) itemMessage).setClickShowAllReplies(clickShowAllReplies);
					((ItemChatMessageV2) itemMessage).setCurrentUserTheAuthor(isAuthor);
					break;

				case YOUTUBE:
				case VINE:
					// Both video types share one item whose video click goes to imageListener,
					// which checks the type again.
					itemMessage = new ItemChatVideoV2(getActivity(), currentUserId);
					((ItemChatVideoV2) itemMessage).setOnClickVideo(imageListener);
					break;

				case TWITTER:
					itemMessage = new ItemChatTwitterV2(getActivity(), currentUserId);
					break;

				case INSTAGRAM:
					break;

				// Any other valid type uses a normal message item without listeners.
				default:
					itemMessage = new ItemChatMessageV2(getActivity(), currentUserId, reportedMessagesId);
					break;
			}
			
			// Level and parent name are written onto the message itself before binding, so the
			// item reads them from its data.
			message.setMessageLevel(level);
			message.setParentUserName(parentUsername);

			// Add the info to the Item
			itemMessage.setData(message);

			// Add the item to the list.
			itemsList.add(itemMessage);

			// If there are responses to this message
			if (message.getResponses() != null && !message.getResponses().isEmpty()) {
				String sendingUserName = message.getUserName();
				// Replies beyond MAX_CHAT_MESSAGES_REPLIES stay hidden until clickShowAllReplies
				// sets the message's flag. The level passed is this message's own, which
				// generateItemList raises by one, and the sender's name becomes the replies'
				// parent name.
				if (message.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES && !message.isShowAllReplies()) {
					generateItemList(username, itemsList, message.getResponses().subList(0, ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES), level, sendingUserName);
				} else {
					generateItemList(username, itemsList, message.getResponses(), level, sendingUserName);
				}

			}	
		}
	}

	// ///////////////////////////
	// ////Web service calls//////
	// ///////////////////////////

	ConnectionHandlerResponse hrGetMessages = new ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {
			// Views change only while the fragment is visible; isRefreshing is cleared either way
			// at the end.
			if(isVisible()){
				loading.setVisibility(View.GONE);
				if (connectionResponse.getStatusCode() == 200) {
					// If is the first time we entered we need to add the messages in the index 0 of the list.
					if (firstTime) {
						JSONParser parser = new JSONParser(getActivity());
						LinkedList<ChatMessage> messagesPerPage = parser.parseChatMessages(connectionResponse.getResponse());
						// Tells a held list, whose request carried an anchor, apart from a first
						// load.
						boolean hasLoadedPages = !ChatFragment.this.messagesPerPage.isEmpty()
								&& ChatFragment.this.messagesPerPage.getFirst() != null
								&& !ChatFragment.this.messagesPerPage.getFirst().isEmpty();
						if (messagesPerPage != null && !messagesPerPage.isEmpty()) {
							if (hasLoadedPages) {
								// Only messages newer than the held ones came back, so they form a new front page.
								page++;
								// Reset so the next poll recomputes its anchor with
								// getMaxChatMessageId, which now sees the new page; page rises
								// with the page count so index page - 2 still names the oldest
								// page.
								lastMessageIdReceived = -1;
								ChatFragment.this.messagesPerPage.addFirst(messagesPerPage);
							} else if (!ChatFragment.this.messagesPerPage.isEmpty()) {
								// The front page exists but is empty, so it is replaced rather
								// than stacked.
								ChatFragment.this.messagesPerPage.removeFirst();
								ChatFragment.this.messagesPerPage.addFirst(messagesPerPage);
							} else {
								ChatFragment.this.messagesPerPage.addFirst(messagesPerPage);
							}

							// Init the list of messages
							loadChatListPage1();
							tvNoMessages.setVisibility(View.GONE);
						} else if (!hasLoadedPages) {

							// If an empty page was returned
							lvChat.setVisibility(View.GONE);
							tvNoMessages.setText(R.string.chat_no_messages);
							tvNoMessages.setVisibility(View.VISIBLE);
						}

						if(messagesPerPage != null) {
							// Stores the size of the fetched page under "Group" plus the team id;
							// this class only writes the key.
							SharedPreferences pref = getActivity().getSharedPreferences("fan10_comment_preferences",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("Group" + teamId, messagesPerPage.size());
							editor.commit();
						}

						// Later answers to this handler take the else branch, and the timer starts
						// polling.
						firstTime = false;
						initTimer();
					} else {

						// Reached when polling or a send found the front page empty; a non-empty
						// answer is prepended without raising page.
						JSONParser parser = new JSONParser(getActivity());
						LinkedList<ChatMessage> messagesPerPage = parser.parseChatMessages(connectionResponse.getResponse());

						if (messagesPerPage != null) {
							if(!messagesPerPage.isEmpty()){
								// Verify if the list is empty
								ChatFragment.this.messagesPerPage.addFirst(messagesPerPage);
							}

							loadChatList();
							if(!messagesPerPage.isEmpty()) {
								// Hide no messages text
								tvNoMessages.setVisibility(View.GONE);
							}

							if(messagesPerPage != null) {
								SharedPreferences pref = getActivity().getSharedPreferences("fan10_comment_preferences",
										Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = pref.edit();
								editor.putInt("Group" + teamId, messagesPerPage.size());
								editor.commit();
							}

						}
					}
				}
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String response) {
			if(isVisible()){
				loading.setVisibility(View.GONE);
			}
			isRefreshing.set(false);
		}
	};

	ConnectionHandlerResponse hrUpdateMessages = new ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {

			// A hidden fragment drops the answer; the anchor is unchanged, so the next poll asks
			// again.
			if (!isVisible()) {
				isRefreshing.set(false);
				return;
			}

			loading.setVisibility(View.GONE);
			if (connectionResponse.getStatusCode() == 200) {

                JSONParser parser = new JSONParser(getActivity());
                LinkedList<ChatMessage> messagesList = parser.parseChatMessages(connectionResponse.getResponse());

                if (messagesList != null) {
                    // List used to store the top level messages.
                    LinkedList<ChatMessage> messages = new LinkedList<ChatMessage>();

                    // Replies are attached to their parent messages.
                    for (ChatMessage message : messagesList) {

                        // A negative parent id marks a top-level message; anything else is a
                        // reply.
                        if (message.getParentMessageId() < 0) {
                            messages.add(message);
                        } else {
							// Se verifica de cada pagina para obtener el mensaje de titulo
							for (LinkedList<ChatMessage> messageTitlesList : ChatFragment.this.messagesPerPage) {
								// A reply is matched against every held page and also against the
								// new top-level list, so its parent can come from the same answer
								// if it was parsed earlier.
								matchMessageWithParent(message, messageTitlesList);
							}
							matchMessageWithParent(message, messages);
                        }
                    }

					if(!messagesList.isEmpty()) {
						// The last parsed message becomes the next anchor, even when it is a
						// reply. Example: an answer of 50, then 51 replying to 12, adds 50 as a
						// new page, hangs 51 under 12 and sets the anchor to 51.
						lastMessageIdReceived = messagesList.getLast().getId();
					}

					// Only top-level messages form a new page; an answer holding replies alone
					// changes existing pages and leaves page as it is.
					if(!messages.isEmpty()){
						page ++;
						messagesPerPage.addFirst(messages);
					}

                    // Update the UI
                    loadChatList();

                    if (!messages.isEmpty()) {
                        // Hide no messages text
                        tvNoMessages.setVisibility(View.GONE);
                    }

                    if (getActivity() != null && !getActivity().isFinishing()) {
                        SharedPreferences pref = getActivity().getSharedPreferences("fan10_comment_preferences",
                                Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = pref.edit();
                        // Here the stored count is the number of new top-level messages.
                        editor.putInt("Group" + teamId, messages.size());
                        editor.commit();
                    }
                }
			}
			isRefreshing.set(false);
		}

		@Override
			public void onError(String response) {
			// Unlike the other handlers, this one runs without a visibility check.
			loading.setVisibility(View.GONE);
			isRefreshing.set(false);
		}
	};

	ConnectionHandlerResponse hrRefreshMessages = new ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {
			if (isVisible()) {
				loading.setVisibility(View.GONE);
				// The pull spinner closes before parsing, so it stops even on a non-200 status.
				if (lvChat.isRefreshing()) {
					lvChat.onRefreshComplete();
				}
				if (connectionResponse.getStatusCode() == 200) {
					JSONParser parser = new JSONParser(getActivity());
					LinkedList<ChatMessage> messagesPerPage = parser.parseChatMessages(connectionResponse.getResponse());

					if (messagesPerPage != null) {

						// An empty page means there are no older messages: page falls back and
						// lastPageSize becomes 0, so the redraw selects the top row.
						if (messagesPerPage.isEmpty()) {
							lastPageSize = 0;
							page--;
						} else {
							// Hide no messages text
							tvNoMessages.setVisibility(View.GONE);
							// Older pages go to the end of messagesPerPage, which initChatList
							// draws at the top.
							lastPageSize = messagesPerPage.size();
							// Add on top.
							ChatFragment.this.messagesPerPage.addLast(messagesPerPage);
						}

						// Show the list
						loadChatListRefresh();

						if(messagesPerPage != null) {
							SharedPreferences pref = getActivity().getSharedPreferences("fan10_comment_preferences",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("Group" + teamId, messagesPerPage.size());
							editor.commit();
						}
					}
				} else {
					// A failed status undoes the raise from onRefresh.
					page--;
				}
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String response) {

			// The page falls back even when the fragment is hidden, unlike on success.
			page--;
			if (isVisible()) {
				loading.setVisibility(View.GONE);
				if (lvChat.isRefreshing()) {
					lvChat.onRefreshComplete();
				}
			}
			isRefreshing.set(false);
		}
	};

	/**
	 * Prepends a non-empty newest page, scrolls to the end and stores the page size like the other
	 * handlers.
	 */
	ConnectionHandlerResponse hrGetMessagesSend = new ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {
			if (isVisible()) {
				loading.setVisibility(View.GONE);
				if (connectionResponse.getStatusCode() == 200) {
					JSONParser parser = new JSONParser(getActivity());
					LinkedList<ChatMessage> messagesPerPage = parser.parseChatMessages(connectionResponse.getResponse());

					if (messagesPerPage != null) {
						// Verify if the list is empty
						if(!messagesPerPage.isEmpty()){
							ChatFragment.this.messagesPerPage.addFirst(messagesPerPage);
						}
						loadChatListPage1();

						if(messagesPerPage != null) {
							SharedPreferences pref = getActivity().getSharedPreferences("fan10_comment_preferences",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = pref.edit();
							editor.putInt("Group" + teamId, messagesPerPage.size());
							editor.commit();
						}

					}
				}
			}
			isRefreshing.set(false);
		}

		@Override
		public void onError(String response) {
			if (isVisible()) {
				loading.setVisibility(View.GONE);
			}
			isRefreshing.set(false);
		}
	};

	ConnectionHandlerResponse handlerResponseSend = new ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {
			if (isVisible()) {

				// Any answer ends the send: the reply target is cleared, the upload flag released,
				// the button enabled and the text box shown again in place of the image preview.
				chatMessageIdForReply = -1;
				isFirstSend = false;
				loading.setVisibility(View.GONE);
				isSendingImage = false;
				btnSend.setEnabled(true);

				// Show only the text view and the emoji picker again
				ivImageAdded.setVisibility(View.GONE);
				etSendMessage.setVisibility(View.VISIBLE);
				ivEmoticon.setVisibility(View.VISIBLE);

				if (connectionResponse.getStatusCode() == 200) {
					Log.i("ChatFragment", "Sended Chat Message");
					try {
						AnalyticsManager.sendUserCommentOnSocialNetwork(getActivity(), "", "", "TeamChat", "", "",
								"", "newComment", "");
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Fetches newer messages so the sent one appears.
					getChatMessagesSend();

				} else {
					// The reply target is already cleared at this point, so a retry posts at top
					// level.
					showAlert(getResources().getString(R.string.message_not_sended), getActivity());
				}
			}
		}

		@Override
		public void onError(String response) {
			// The reply target and an attached image stay, so pressing send again uploads the
			// image once more.
			if (isVisible()) {
				btnSend.setEnabled(true);
				isSendingImage = false;
				showAlert(getResources().getString(R.string.no_data), getActivity());
			}
		}
	};

    /**
     * Listener used to process the click on the text responses.
     */
	OnItemClickListener clickReply = new OnItemClickListener() {

		@Override
		public void onClick(View clickedView, Object object) {

			// The id is kept until a send succeeds; the keyboard opens on the message box so the
			// reply can be typed at once.
			if (object != null && object instanceof ChatMessage) {
				ChatMessage message = (ChatMessage) object;
				chatMessageIdForReply = message.getId();
                if(etSendMessage != null){
                    etSendMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSendMessage, InputMethodManager.SHOW_IMPLICIT);
                }
			}
		}

	};

    /**
     * Listener used to process the click on the like image.
     */
	OnItemClickListener clickLike = new OnItemClickListener() {

		@Override
		public void onClick(View clickedView, Object object) {

			// Only one like is tracked: a second click before the answer replaces
			// lastLikedMessage, and the answer then updates the newer message.
			if (object != null && object instanceof ChatMessage) {

				if (getActivity() != null && ManagerConnection.checkInternetConnection(getActivity())) {

					ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());
					loading.setVisibility(View.VISIBLE);

					String userId = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE)
							.getString("userId", "");
					lastLikedMessage = (ChatMessage) object;

					connections.likeMessage(userId + "", lastLikedMessage.getId() + "", hrLikeMessage);
				} else {
					// If there was no internet connection
					loading.setVisibility(View.GONE);
					try {
						showAlert(getActivity().getResources().getString(R.string.no_internet), getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

    /**
     * Listener used to process click event of the message image.
     */
	OnItemClickListener imageListener = new OnItemClickListener() {

		@Override
		public void onClick(View clickedView, Object object) {

			if(object instanceof ChatMessage){

				ChatMessage chatMessage = (ChatMessage) object;

				// Video messages need a connection. Any other click assumes the view is an
				// ImageView and hands its drawable to the host's zoom layout; hosts other than the
				// three checked ignore it.
				if(chatMessage.isVideoType()){

					// If there`s internet show the video
					if (ManagerConnection.checkInternetConnection(getActivity())) {

						if( chatMessage.getType() == MessageType.YOUTUBE ){

							// With the YouTube app installed, the in-app player gets the URL;
							// otherwise the URL is opened by an outside viewer.
							if(GenericUtilities.isAppInstalled(getActivity(), "com.google.android.youtube")) {
								Intent intent = new Intent(getActivity(), YoutubeSimplePlayer.class);
								intent.putExtra("videoURL", chatMessage.getMessage());
								startActivity(intent);
							}else{
								GenericUtilities.launchIntentViewURL(getActivity(), chatMessage.getMessage());
							}

						}else{
							// Other video types are streamed here; the extra key is "videoUrl",
							// while the YouTube player gets "videoURL".
							Intent intent = new Intent(getActivity(), VideoPlayerStreaming.class);
							intent.putExtra("videoUrl", chatMessage.getMessage());
							startActivity(intent);
						}

					} else {
						showAlert(getActivity().getResources().getString(R.string.no_internet), getActivity());
					}

				}else{

					// If you are on the match details activity
					if(getActivity() instanceof MatchDetailsActivityV2){
						// Set the drawable of the ImageView clicked
						((MatchDetailsActivityV2)getActivity()).setZoomLayout(((ImageView) clickedView).getDrawable());
					}else if(getActivity() instanceof GroupChatActivity){
						((GroupChatActivity)getActivity()).setZoomLayout(((ImageView) clickedView).getDrawable());
					}else if(getActivity() instanceof TeamDetailActivityV2){
						((TeamDetailActivityV2)getActivity()).setZoomLayout(((ImageView) clickedView).getDrawable());
					}
				}
			}
		}
	};

    /**
     * Class handler that process the response to like a message
     */
	ConnectionHandlerResponse hrLikeMessage = new ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ConnectionResponse connectionResponse) {

			if(loading != null){
				loading.setVisibility(View.GONE);
			}

			// The like counts only when the body has "response" true; the count is then raised by
			// one locally and the list redrawn without reloading.
			if (connectionResponse.getStatusCode() == 200) {
				try {
					JSONObject json = new JSONObject(connectionResponse.getResponse());
					if (json.optBoolean("response", false)) {
						if(lastLikedMessage != null){
                            lastLikedMessage.setLiked(true);
                            lastLikedMessage.setLikes(lastLikedMessage.getLikes() + 1);
							loadChatList();
						}

					} else if (isAdded()) {
						// Invalid response
						AlertClass.showAlert(getResources().getString(R.string.message_not_liked), getActivity());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (isAdded()) {
				// Invalid response
				AlertClass.showAlert(getResources().getString(R.string.message_not_liked), getActivity());
			}
            // Cleared after every successful answer; onError leaves it set until the next click
            // replaces it.
            lastLikedMessage = null;
		}

		@Override
		public void onError(String response) {

			if(loading != null){
				loading.setVisibility(View.GONE);
			}

			// Default message
			if (isAdded()) {
				AlertClass.showAlert(getResources().getString(R.string.message_not_liked), getActivity());
			}
		}
	};

    /**
     * Listener used to process the click on the show all replies text.
     */
	OnItemClickListener clickShowAllReplies = new OnItemClickListener() {

		@Override
		public void onClick(View v, Object object) {
            if(object != null && object instanceof ChatMessage){
                ChatMessage message = (ChatMessage) object;
                // Flips the flag that generateItemChatMessage reads to decide whether replies are
                // capped.
                if(message.isShowAllReplies()){
                    message.setShowAllReplies(false);
                }else{
                    message.setShowAllReplies(true);
                }
                loadChatList();
            }
		}
	};

	// Timer used to handle some events
	private void initTimer() {

		// A resume loads again and comes here; the timer of the last load stops first.
		cancelTimer();
		// A new Timer is needed each time, since a cancelled Timer cannot schedule tasks again.
		timer = new Timer();

		try {
			// The task runs on the timer's own thread, so it moves to the UI thread before
			// touching views or state; once detached, getActivity is null and the ticks do
			// nothing.
			timer.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {

					// Change the view in the UI thread
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Skip while an image is being sent
								if (!isSendingImage) {
									// Every 7 seconds request messages from the chat (TimerTask)
									updateMessages();
								}
							}
						});
					}
				}
			}, 50, TIMER_TIME);

		} catch (Exception e) {
			// When scheduling fails, the timer is dropped and, if the fragment is still shown,
			// scheduling is tried again with a fresh Timer.
			e.printStackTrace();
			if (timer != null) {
				timer.cancel();
			}
			if (isVisible()) {
				initTimer();
			}
		}
	}

	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onDestroyView() {

		Log.e("ChatFragment", "onDestroy");
		// Polling stops with the view; onResume loads again, and the first answer restarts the
		// timer.
		cancelTimer();

		// This code is used to avoid the old view to be used.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				// The kept view is removed from its old container so onCreateView can return it
				// for a new one, because a View that has a parent cannot be added elsewhere.
				parent.removeAllViews();
			}
		}
		super.onDestroyView();
	}

	public int getTeamId() {
		return teamId;
	}

	public void setTeamId(int teamId) {
		this.teamId = teamId;
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		// Inserts the chosen emoji into the message box; the backspace callback below deletes from
		// the same box.
		EmojiconsFragment.input(etSendMessage, emojicon);

	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(etSendMessage);

	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// page is raised before the request. It is lowered again when the page is empty, the status
		// is not 200, the request fails or there is no connection.
		page++;
        getChatMessages(true);
	}

	@Override
	public void onClick(View clickedView) {

        // Fetched up front for the send and emoji cases.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        switch (clickedView.getId()) {
            case R.id.btnSend:
                // Verify the user is logged in before to send
                UserManager.loadUser(getActivity());
                User user = ResourcesFan10.getInstance(getActivity()).getUser();
                if (user != null && user.getUserId() != null) {

                    // Text wins over an image, and the text path also needs the box to be visible,
                    // which it is not while an image preview is shown.
                    if (etSendMessage.getText() != null && !etSendMessage.getText().toString().isEmpty() && etSendMessage.getVisibility() == View.VISIBLE) {
                        String message = etSendMessage.getText().toString();
                        etSendMessage.setText("");

                        // The button stays disabled until handlerResponseSend, or a missing
                        // connection, re-enables it, which blocks duplicate sends.
                        btnSend.setEnabled(false);
                        sendChatMessage(message);

                    } else if (imageBitmap != null && ivImageAdded.getVisibility() == View.VISIBLE) {
                        btnSend.setEnabled(false);
                        sendImage();
                    }

                    imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                    hideEmoji();
                } else {
                    // Show login
                    launchLogin();
                }

                break;

            // Opens the same confirmation as clReportComment, without its tag check.
            case R.id.flagPeople:
                showReportCommentDialog(clickedView);
                break;

            case R.id.etSendMessage:
                // Hide the emoji grid if it is visible
                if (isEmojiVisible) {
                    hideEmoji();
                }
                break;
            case R.id.ivEmoticon:
                // Showing the grid hides the keyboard; a later tap on the message box hides the
                // grid again.
                isEmojiVisible = true;
                emojiconLayout.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                break;
            case R.id.ivAddImage:
                showPickImageDialog();
                break;
            default:
                break;
        }
	}

	private void showPickImageDialog(){
		
		// Each of the two choices starts its activity and then closes the dialog.
		final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_pick_image);

		final TextView tvTakeImage = (TextView) alert.findViewById(R.id.tvTakePhoto);
		final TextView tvSelectImage = (TextView) alert.findViewById(R.id.tvSelectImage);
		
		tvTakeImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dispatchTakePictureIntent();
				alert.dismiss();
			}
		});
		
		tvSelectImage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dispatchGalleryIntent();
				alert.dismiss();
			}
		});
		
		alert.show();
	}

    /**
     * Opens the gallery to pick an image.
     */
	private void dispatchGalleryIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 2 marks the gallery result in onActivityResult.
		startActivityForResult(intent, 2);
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Create the File where the photo should go
		
		try {
            // If the file cannot be created, the path becomes null and the camera still starts,
            // but its result is ignored; request code 1 marks it.
            myPictureFile = PhotoManager.createImageFile();
            mCurrentPhotoPath = myPictureFile.getAbsolutePath();
            takePictureIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(myPictureFile));
        } catch (IOException ex) {
        	ex.printStackTrace();
        	myPictureFile = null;
        	mCurrentPhotoPath = null;
        }
        startActivityForResult(takePictureIntent, 1);
	    
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {

		case 1:
			// A camera result is decoded from the file the camera wrote to mCurrentPhotoPath.
			if (resultCode == android.app.Activity.RESULT_OK && mCurrentPhotoPath != null) {
				try {
					//Ultralow memory consuming resolution
                    BitmapFactory.Options options = new BitmapFactory.Options();
					// A sample size above 1 decodes a reduced image to cut memory use; the decoder
					// may round it down to a power of two.
					options.inSampleSize = 5;
		            imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
		            // The preview replaces the text box and emoji button, which also routes the
		            // next send click to the image path.
		            if(imageBitmap != null){
		                ivImageAdded.setVisibility(View.VISIBLE);
		                etSendMessage.setVisibility(View.GONE);
		                ivEmoticon.setVisibility(View.GONE);

		                // Validate if the image needs correction
		                imageBitmap = BitmapManager.imageOreintationValidator(imageBitmap, mCurrentPhotoPath);

		                ivImageAdded.setImageBitmap(imageBitmap);
		            }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			// Resolves the picked content URI to a file path through the media store's DATA
			// column; picturePath stays null when the row or column is missing.
			if (resultCode == android.app.Activity.RESULT_OK && data != null) {
				Uri selectedImage = data.getData();
				
				String[] filePathColumn = {MediaStore.Images.Media.DATA};

	             Cursor cursor = getActivity().getContentResolver().query(selectedImage,
	                     filePathColumn, null, null, null);
	             String picturePath = null;
	             if (cursor.moveToFirst()) {
	                 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	                 if (columnIndex >= 0) {
	                     picturePath = cursor.getString(columnIndex);
	                 }
	             }
	             cursor.close();
				
				// Decode the image at a low memory consuming resolution.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 5;
				imageBitmap = BitmapFactory.decodeFile(picturePath,options);
                // The same preview swap as for the camera, so the next send uploads this image.
                if(imageBitmap != null){
                    ivImageAdded.setVisibility(View.VISIBLE);
                    etSendMessage.setVisibility(View.GONE);
                    ivEmoticon.setVisibility(View.GONE);

                    // Validate if the image needs correction
                    imageBitmap = BitmapManager.imageOreintationValidator(imageBitmap, picturePath);

                    ivImageAdded.setImageBitmap(imageBitmap);
                }
			}
			break;
		}
	}

	/**
	 * Show alert to the user.
	 * 
	 * @param message
	 *            :Message to show to the user.
	 * @param context
	 *            :Context where to show this message.
	 */
	public void showAlert(String message, Context context) {
		// At most one alert is shown: while dialog is set, later messages are dropped, and only
		// the accept button clears it.
		if (dialog == null) {
			try {
				dialog = new AlertDialog.Builder(context);
				dialog.setMessage(message);
				dialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ChatFragment.this.dialog = null;
					}
				});
				dialog.show();
			} catch (Exception e) {
				e.printStackTrace();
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
	 * Opens the landing screen from the host activity; the send button calls this when no user id
	 * is loaded.
	 */
	protected void launchLogin() {
		Intent intent = new Intent(getActivity(), LandingActivity.class);
		getActivity().startActivity(intent);

	}

}
