/*
 * Runs the chat screen of one match. It loads the newest page of messages, polls for new ones
 * every TIMER_TIME milliseconds and pulls older pages on demand. It also sends text, image and
 * reply messages, and handles likes and reports. Loaded messages live in messagesPerPage, a list
 * of pages with the newest at index 0 and replies nested under their parents; after each change,
 * initChatList flattens the pages oldest first into AdapterGeneric rows. The load handlers share
 * the isRefreshing flag, so getChatMessages and updateMessages start at most one load or update at
 * a time. onCreateView starts the first load, its success handler starts the poll timer, and
 * onDestroyView cancels the timer.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.VideoPlayerStreaming;
import com.zalvonor.fan10.YoutubeSimplePlayer;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.ChatMessage;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.sromku.simple.fb.SimpleFacebook;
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

/**
 * The fragment itself receives pull-to-refresh events from lvChat and the clicks of the input bar
 * views registered in initComponents.
 */
public class MatchChatFragmentV2 extends Fan10StartBaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener {
    protected static final String TAG = "MatchChatActivity";

    public static final String IS_RESULT = "isResult";
    public static final String GROUP_INFO = "isGroupChat";

    public static final String MATCH = "match";
    public static final String IS_USER_ADMIN = "isUserAdmin";
    /**
     * Poll period in milliseconds for initTimer; with the 50 ms first delay, updates are requested
     * at about 0.05 s, 7.05 s, 14.05 s and so on while the timer lives.
     */
    public static final int TIMER_TIME = 7000;

    /**
     * Must be set before the fragment is shown: onCreateView copies its id into teamId, and
     * onResume asks the activity to go back while it is still null.
     */
    public MatchObject match;
    /**
     * Holds the match id copied in onCreateView, which every chat request sends as its chat id
     * string.
     */
    public int teamId;
    public boolean userAdmin;

    /**
     * Non-null while an alert from showAlert is on screen; the accept button clears it, and
     * showAlert ignores further calls until then.
     */
    private AlertDialog.Builder alertDialog;

    protected static ImageLoader imageLoader;

    private TextView tvNoMessages;
    private ImageView ivAddImage, ivImageAdded, btnSend, ivEmoticon;
    private EditText etSendMessage;
    private PullToRefreshListView lvChat;
    /**
     * Created on the first initChatList call and reused afterwards, with its rows replaced on each
     * rebuild.
     */
    private AdapterGeneric adapterChat;
    private RelativeLayout containerAddMember;
    /**
     * Progress dialog shown by reportComment; HandlerReportComment dismisses it in either
     * callback.
     */
    private ProgressDialog dialog;
    /**
     * Spinner shown by onCreateView and by a like; the load, update, refresh, like and send
     * handlers hide it again.
     */
    private RelativeLayout loading;
    private FrameLayout emojiconLayout;

    private boolean isTimelineFirstTime = true;
    private boolean isShowingBox = true;
    /**
     * True until the first load answers with status 200; while it is true hrGetMessages replaces
     * page 0 and starts the timer, and afterwards onCreateView restarts the timer itself.
     */
    private boolean firstTime = true;
    /**
     * Limits the Facebook story to the first send; any onSuccess of handlerResponseSend clears it,
     * whatever the status.
     */
    private boolean isFirstSend = true;
    /**
     * True from sendImage until handlerResponseSend answers; the timer task skips updateMessages
     * while it is set.
     */
    private boolean isSendingImage = false;
    private boolean isEmojiVisible = false;
    /**
     * While false, the first send also publishes a Facebook story through postFacebook.
     */
    private boolean groupChat = false;

    /**
     * Poll timer made by initTimer and cancelled and cleared by cancelTimer.
     */
    private Timer timer;
    private Timer chronometerTimer;

    /**
     * Counter that pull-to-refresh uses to pick its anchor page: getChatMessages(true) reads
     * messagesPerPage.get(page - 2). onRefresh raises it before the request, and hrRefreshMessages
     * lowers it again when the page comes back empty, with a status other than 200 or not at all.
     * Updates that bring new top-level messages also raise it.
     */
    private int page = 1;

    /**
     * Picked or captured image waiting to be sent, decoded in onActivityResult; onDestroyView
     * recycles it.
     */
    private Bitmap imageBitmap;

    private float initialTouchY;


    private Group mGroup;

    /**
     * Optional view set from outside the fragment; onClick hides it on any click it handles while
     * it is set.
     */
    public RelativeLayout layoutBanner;

    /**
     * Ids, as strings, of messages reported from this fragment; HandlerReportComment fills it and
     * every ItemChatMessageV2 row receives this same list.
     */
    private ArrayList<String> reportedMessagesId = new ArrayList<>();

    /**
     * Pages of top-level messages, newest page at index 0: the first load and each update with
     * top-level messages add at the front, while pull-to-refresh adds older pages at the back.
     * Replies are not pages of their own; they sit in the responses list of their parent message.
     */
    @SuppressLint("UseSparseArrays")
    private LinkedList<LinkedList<ChatMessage>> messagesPerPage = new LinkedList<>();

    /**
     * Camera output file, set by dispatchTakePictureIntent; its path is read by onActivityResult
     * for request 1 and is null when the file could not be made.
     */
    private File myPictureFile = null;
    private String mCurrentPhotoPath = "";

    /**
     * Size of the last older page from pull-to-refresh, or 0 when it came back empty;
     * loadChatListRefresh selects that position.
     */
    private int lastPageSize = 100;
    /**
     * Id of the message the next send replies to, or -1 for a new top-level message; clickReply
     * sets it and an onSuccess of the send handler resets it.
     */
    private int chatMessageIdForReply = -1;

    /**
     * Message whose like request is in flight; hrLikeMessage updates it locally when the server
     * accepts the like.
     */
    private ChatMessage lastLikedMessage = null;

    /**
     * Id of the last message in the most recent non-empty update; while it is -1,
     * getMaxChatMessageId supplies the anchor id instead.
     */
    private int lastMessageIdReceived = -1;

    private boolean firstTimeToUpdate = true;

    /**
     * Busy flag for load and update requests: getChatMessages and updateMessages start a request
     * only when it is false and set it first, and each of their handlers clears it in both
     * callbacks.
     */
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);

    /**
     * Working copy of the cached user, refreshed from ResourcesFan10 by most methods before they
     * read the user id.
     */
    private User user = new User();

    /**
     * Root view kept across view recreation; onCreateView inflates it once, and onDestroyView
     * detaches it from its parent so it can be attached again.
     */
    private View view;

    private String chronometerMinutes = "";
    private String chronometerSeconds = "";
    private String matchTime = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The cached root is reused when the fragment's view is made again, so the inflate runs
        // once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_chat_match_v2, null);
        }

        initFacebookSession(savedInstanceState);

        initComponents();

        // teamId is taken from match here, so a value set through setTeamId is replaced whenever
        // match is set.
        if (match != null) {
            teamId = match.getMatchId();
        }

        // The spinner stays until a load handler, or the offline path of getChatMessages, hides
        // it.
        loading.setVisibility(View.VISIBLE);
        getChatMessages(false);
        // onDestroyView stopped the poll; a view made again after the first page polls again.
        if (!firstTime)
            initTimer();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a match there is nothing to show, so the host activity is asked to go back.
        if (match == null) {
            getActivity().onBackPressed();
        }

        // Polls once on each resume; on the first show, the load from onCreateView usually still
        // holds isRefreshing, so this call returns without a request.
        updateMessages();
    }

    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            Intent i = new Intent(getActivity(), SearchTeamActivityV2.class);
            startActivity(i);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the poll, whose task would otherwise update views that are gone.
        cancelTimer();

        // A picked image that was not sent is dropped: the preview is cleared, the text field and
        // emoji button return, and the bitmap memory is released.
        if (imageBitmap != null) {
            ivImageAdded.setImageBitmap(null);
            ivImageAdded.setVisibility(View.GONE);
            etSendMessage.setVisibility(View.VISIBLE);
            ivEmoticon.setVisibility(View.VISIBLE);
            imageBitmap.recycle();
            imageBitmap = null;
        }
        // The cached root must lose its parent before onCreateView returns it again, because
        // Android refuses to add a view that already has one; removeAllViews clears every child of
        // that parent, not only this view.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
    }

    private void deleteLiveMatch() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            dialog = ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));

            if (ResourcesFan10.getInstance(getActivity()).getUser() == null) {
                UserManager.loadUser(getActivity());
            }
            String userID = ResourcesFan10.getInstance(getActivity()).getUser().getUserId();

            ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());
            connections.deleteLiveMatch("" + match.getMatchId(), "" + userID, "" + mGroup.getGroupId(),
                    hrDeleteMatch);
        } else
            AlertClass.showAlert(getResources().getString(R.string.no_data), getActivity());
    }

    /**
     * Binds the root's widgets to fields and wires the input bar clicks and pull-to-refresh to
     * this fragment; it runs on each onCreateView, even when the root is reused.
     */
    @SuppressLint("DefaultLocale")
    private void initComponents() {
        containerAddMember = (RelativeLayout) view
                .findViewById(R.id.container_add_contact);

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
        btnSend.setOnClickListener(this);

        ivEmoticon.setOnClickListener(this);
        etSendMessage.setOnClickListener(this);


        lvChat.setOnRefreshListener(this);
        lvChat.getRefreshableView().setCacheColorHint(android.R.color.transparent);
        lvChat.getRefreshableView().setFocusable(false);
        lvChat.getRefreshableView().setFocusableInTouchMode(false);

    }


    ManagerConnection.ConnectionHandlerResponse hrDeleteMatch = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {

            if (dialog != null)
                dialog.dismiss();

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jObj = new JSONObject(response.getResponse());

                    if (jObj.optString("response") != null
                            && jObj.optString("response").contains(
                            "The match has been succesfully removed from the group"))
                        getActivity().finish();
                    else
                        AlertClass.showAlert(
                                getResources().getString(
                                        R.string.match_not_delete), getActivity());

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
                AlertClass.showAlert(
                        getResources().getString(R.string.match_not_delete),
                        getActivity());
        }

        @Override
        public void onError(String erroResp) {
            if (dialog != null)
                dialog.dismiss();

            AlertClass.showAlert(
                    getResources().getString(R.string.match_not_delete),
                    getActivity());
        }
    };

    ManagerConnection.ConnectionHandlerResponse hrAddMember = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {

            dialog.dismiss();

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject jObj = new JSONObject(response.getResponse());
                    JSONObject jResponse = jObj.optJSONObject("response");

                    if (jResponse != null) {
                        String description = jResponse.optString("description");

                        if (description != null && !description.isEmpty()
                                && description.contains("has been succesfully sent"))
                            AlertClass.showAlert(getResources().getString(R.string.add_successful),
                                    getActivity());
                        else
                            AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                                    getActivity());
                    } else {
                        String error = jObj.optString("error");

                        if (error != null && !error.isEmpty()
                                && error.contains("The invitation has been already sent in the past."))
                            AlertClass.showAlert(getResources().getString(R.string.error_already_invited),
                                    getActivity());
                        else
                            AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                                    getActivity());
                    }

                    hideMemberLayout();

                } catch (JSONException e) {
                    AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                            getActivity());
                    hideMemberLayout();
                    e.printStackTrace();
                }
            } else
                AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                        getActivity());

            hideMemberLayout();
        }

        @Override
        public void onError(String erroResp) {
            dialog.dismiss();
            hideMemberLayout();

            AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                    getActivity());
        }
    };


    private void hideMemberLayout() {


        containerAddMember.setVisibility(View.GONE);
    }


    /**
     * Initializes the Facebook SDK and sets its app id from resources, before postFacebook can
     * publish a story.
     */
    private void initFacebookSession(Bundle savedInstanceState) {
        FacebookSdk.sdkInitialize(getContext());
        FacebookSdk.setApplicationId(getString(R.string.app_id));

        AccessToken.getCurrentAccessToken();


    }

    /**
     * Shows a non-cancelable alert with one accept button, one at a time: while alertDialog is
     * non-null, further messages are dropped rather than queued. Exceptions thrown while building
     * or showing it are printed and swallowed.
     */
    public void showAlert(String message, Context context) {
        try {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.accept,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                alertDialog = null;
                            }
                        });
                alertDialog.show();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flag-icon click on a message row: the cached user is reloaded and must be valid, or the
     * login screen opens; otherwise the clicked view's tag must be its ChatMessage for the
     * confirmation dialog to appear.
     */
    View.OnClickListener clReportComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            UserManager.loadUser(getActivity());
            user = ResourcesFan10.getInstance(getActivity()).getUser();

            if (user == null || user.getUserId() == null
                    || !UserManager.userValid(user)) {

                launchLogin();

            } else {

                if (v.getTag() != null
                        && v.getTag() instanceof ChatMessage)
                    showReportCommentDialog(v);

            }
        }
    };

    /**
     * Asks for confirmation; only the report button goes on to clComment with the clicked view, so
     * that view must be an ImageView tagged with its ChatMessage.
     */
    private void showReportCommentDialog(View view) {

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        alert.setMessage(R.string.report_comment);

        alert.setPositiveButton(R.string.report,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {

                        clComment(view);
                        dialog.dismiss();
                    }
                });

        alert.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int whichButton) {
                        // Canceled.
                        dialog.dismiss();

                    }
                });

        alert.show();
    }


    /**
     * Marks the flag as reported and disables it at once, before the server answers, so the same
     * row can't send a second report.
     */
    private void clComment(View v) {

        ImageView flag = (ImageView) v;
        flag.setImageResource(R.drawable.ic_flag_on);
        flag.setEnabled(false);

        reportComment((ChatMessage) v.getTag());

    }


    /**
     * Per-request handler that keeps the reported message id, since the callback itself does not
     * carry it.
     */
    private class HandlerReportComment implements
            ManagerConnection.ConnectionHandlerResponse {

        private int reportedMessageId;

        public HandlerReportComment(int reportedMessageId) {
            super();
            this.reportedMessageId = reportedMessageId;
        }

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {

            if (dialog != null)
                dialog.dismiss();

            // The id is recorded before the status is checked, so a non-200 reply still counts as
            // reported here and then shows the no_data alert.
            reportedMessagesId.add(String.valueOf(reportedMessageId));

            if (response.getStatusCode() != 200) {

                AlertClass.showAlert(getResources().getString(R.string.no_data),
                        getActivity());
            }

        }

        /**
         * On failure only the progress dialog closes; the flag icon set by clComment stays on.
         */
        @Override
        public void onError(String erroResp) {

            if (dialog != null)
                dialog.dismiss();

        }
    }

    /**
     * Sends the report with the current user id, or null when no user is loaded, behind a progress
     * dialog that HandlerReportComment closes.
     */
    private void reportComment(ChatMessage message) {

        UserManager.loadUser(getActivity());
        user = ResourcesFan10.getInstance(getActivity()).getUser();

        String userID = null;
        if (user != null && user.getUserId() != null)
            userID = user.getUserId();

        if (ManagerConnection.checkInternetConnection(getActivity())) {
            dialog = ProgressDialog.show(getActivity(), "",
                    getResources().getString(R.string.loading));

            ConnectionsWSFan10 connections = new ConnectionsWSFan10(
                    getActivity());
            connections.reportComment(userID, message.getId(),
                    new HandlerReportComment(message.getId()));
        } else
            AlertClass.showAlert(getResources().getString(R.string.no_internet), getActivity());

    }


    /**
     * Handles the page-1 load from getChatMessages(false), and from updateMessages when no page is
     * loaded yet. Before the first status-200 answer it sets up page 0 and the poll; afterwards it
     * only stacks a non-empty result on top.
     */
    ManagerConnection.ConnectionHandlerResponse hrGetMessages = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);

            if (response.getStatusCode() == 200) {

                if (firstTime) {

                    LinkedList<ChatMessage> chatMessages = new JSONParser(getActivity())
                            .parseChatMessages(response.getResponse());

                    if (chatMessages != null && !chatMessages.isEmpty()) {

                        // Page 0 is replaced when present, so a repeated first load doesn't leave
                        // two copies of the newest page.
                        if (!messagesPerPage.isEmpty()) {

                            messagesPerPage.removeFirst();
                            messagesPerPage.addFirst(chatMessages);

                        } else {

                            messagesPerPage.addFirst(chatMessages);

                        }

                        // This render also scrolls to the newest message at the bottom.
                        loadChatListPage1();
                        tvNoMessages.setVisibility(View.GONE);

                    } else {

                        // An empty first answer hides the list and shows the no-messages text
                        // instead.
                        lvChat.setVisibility(View.GONE);
                        tvNoMessages.setText(R.string.chat_no_messages);
                        tvNoMessages.setVisibility(View.VISIBLE);
                    }

                    // The poll starts even when the chat is empty, so later messages still arrive;
                    // a non-200 or failed first load starts no timer and keeps firstTime true.
                    initTimer();

                    firstTime = false;

                } else {

                    LinkedList<ChatMessage> chatMessages = new JSONParser(getActivity())
                            .parseChatMessages(response.getResponse());

                    // Later answers keep the existing pages; a non-empty result becomes the new
                    // page 0, and the list is redrawn without scrolling.
                    if (chatMessages != null) {

                        if (!chatMessages.isEmpty()) {
                            messagesPerPage.addFirst(chatMessages);
                        }
                        loadChatList();

                        if (!chatMessages.isEmpty()) {
                            tvNoMessages.setVisibility(View.GONE);
                        }
                    }

                }
            }

            // Cleared for every status reaching onSuccess, so the next poll or pull can start.
            isRefreshing.set(false);

        }

        @Override
        public void onError(String erroResp) {
            loading.setVisibility(View.GONE);
            isRefreshing.set(false);
        }
    };

    /**
     * Merges the result of updateChatMessages into the loaded pages: top-level messages form one
     * new page, and replies are hung under their parents.
     */
    ManagerConnection.ConnectionHandlerResponse hrUpdateMessages = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);

            if (response.getStatusCode() == 200) {

                LinkedList<ChatMessage> chatMessages = new JSONParser(getActivity())
                        .parseChatMessages(response.getResponse());

                if (chatMessages != null) {

                    // Example: a response holding 50 (parent -1) and 51 (parent 12) makes a new
                    // page with 50, appends 51 to the responses of message 12, raises page and
                    // sets lastMessageIdReceived to 51.
                    LinkedList<ChatMessage> parentMessages = new LinkedList<>();

                    for (ChatMessage message : chatMessages) {

                        // IF PARENT EQUALS -1 IS A MAIN MESSAGE
                        if (message.getParentMessageId() < 0) {
                            parentMessages.add(message);
                        } else { // ELSE IS A RESPONSE
                            // WE LOOK FOR THE PARENT MESSAGE TO ADD THE
                            // RESPONSE
                            for (LinkedList<ChatMessage> messagesPage : messagesPerPage) {

                                matchMessageWithParent(message, messagesPage);

                            }
                            matchMessageWithParent(message, parentMessages);

                        }

                    }

                    // The last element of the response is taken as the newest and becomes the
                    // anchor of the next update.
                    if (!chatMessages.isEmpty()) {
                        lastMessageIdReceived = chatMessages.getLast().getId();
                    }

                    // A new page is added only when at least one top-level message came back; a
                    // response holding only replies changes the loaded pages in place. The
                    // top-level messages of the response become the new page at index 0.
                    if (!parentMessages.isEmpty()) {

                        page++;
                        messagesPerPage.addFirst(parentMessages);

                    }

                    // The list is redrawn even for reply-only responses, since the replies were
                    // added inside existing pages.
                    loadChatList();

                    if (!parentMessages.isEmpty()) {
                        tvNoMessages.setVisibility(View.GONE);
                    }

                }
            }

            isRefreshing.set(false);

        }

        @Override
        public void onError(String erroResp) {
            loading.setVisibility(View.GONE);

            isRefreshing.set(false);
        }
    };

    /**
     * The server answers with a JSON object whose boolean "response" says whether the like was
     * stored; on true, the count is raised locally instead of reloading.
     */
    ManagerConnection.ConnectionHandlerResponse hrLikeMessage = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {

            if (loading != null)
                loading.setVisibility(View.GONE);

            if (response.getStatusCode() == 200) {

                try {

                    final JSONObject jObject = new JSONObject(response.getResponse());

                    if (!jObject.optBoolean("response", false))
                        AlertClass.showAlert(getResources().getString(R.string.message_not_liked),
                                getActivity());
                    else {
                        if (lastLikedMessage != null) {

                            lastLikedMessage.setLiked(true);
                            // Example: a message at 4 likes shows 5 and the liked state after a
                            // true answer.
                            lastLikedMessage.setLikes(lastLikedMessage.getLikes() + 1);

                            loadChatList();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else
                AlertClass.showAlert(getResources().getString(R.string.message_not_liked),
                        getActivity());

            lastLikedMessage = null;
        }

        @Override
        public void onError(String erroResp) {
            if (loading != null)
                loading.setVisibility(View.GONE);

            AlertClass.showAlert(getResources().getString(R.string.message_not_liked),
                    getActivity());
        }
    };

    /**
     * Handles pull-to-refresh answers: a non-empty result is an older page appended at the back,
     * and every other outcome undoes the page raise from onRefresh.
     */
    ManagerConnection.ConnectionHandlerResponse hrRefreshMessages = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);

            // The pull indicator is closed first, whatever the result.
            if (lvChat.isRefreshing()) {
                lvChat.onRefreshComplete();
            }

            if (response.getStatusCode() == 200) {

                LinkedList<ChatMessage> chatMessages = new JSONParser(getActivity())
                        .parseChatMessages(response.getResponse());

                if (chatMessages != null) {

                    if (!chatMessages.isEmpty()) {

                        tvNoMessages.setVisibility(View.GONE);
                        // lastPageSize lets loadChatListRefresh keep the user's place, since the
                        // new page is drawn above the old rows.
                        lastPageSize = chatMessages.size();
                        messagesPerPage.addLast(chatMessages);

                    } else {
                        // Nothing older came back: page goes back, and position 0 leaves the list
                        // at its top.
                        lastPageSize = 0;
                        page--;
                    }

                    loadChatListRefresh();

                }

            } else {
                // A non-200 status undoes the raise too, so the next pull asks for the same page
                // again.
                page--;
            }

            isRefreshing.set(false);

        }

        @Override
        public void onError(String erroResp) {
            loading.setVisibility(View.GONE);

            if (lvChat.isRefreshing()) {
                lvChat.onRefreshComplete();
            }
            page--;

            isRefreshing.set(false);
        }
    };

    ManagerConnection.ConnectionHandlerResponse hrGetMessagesSend = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);

            if (response.getStatusCode() == 200) {

                LinkedList<ChatMessage> chatMessages = new JSONParser(getActivity())
                        .parseChatMessages(response.getResponse());

                if (chatMessages != null) {

                    if (!chatMessages.isEmpty()) {
                        messagesPerPage.addFirst(chatMessages);
                    }
                    loadChatListPage1();
                }

            }

            isRefreshing.set(false);
        }

        @Override
        public void onError(String erroResp) {
            loading.setVisibility(View.GONE);

            isRefreshing.set(false);
        }
    };

    /**
     * Starts a paged load, for a pull (true) or for page 1 (false); the parameter hides the field
     * of the same name, which is reached as this.isRefreshing. A request starts only when no other
     * load or update is running and a connection is present.
     */
    private void getChatMessages(boolean isRefreshing) {

        String userID = null;

        UserManager.loadUser(getActivity());
        user = ResourcesFan10.getInstance(getActivity()).getUser();

        if (user != null && user.getUserId() != null)
            userID = user.getUserId();

        Log.e("ChatFragment", "Get Chat Messages");

        if (!this.isRefreshing.get()) {

            this.isRefreshing.set(true);

            if (getActivity() != null && ManagerConnection.checkInternetConnection(getActivity())) {
                ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());

                // PULL TO REFRESH
                if (isRefreshing) {

                    // The anchor is the first message of the page at index page - 2. Example: with
                    // one page loaded and page at 1, a pull raises page to 2 and sends that page's
                    // first id; the answer goes to index 1, so the next pull, at page 3, reads
                    // index 1. Updates that add a page at the front also raise page, keeping the
                    // index on the oldest page.
                    if (page - 2 < messagesPerPage.size() && messagesPerPage.get(page - 2) != null
                            && !messagesPerPage.get(page - 2).isEmpty()
                            && messagesPerPage.get(page - 2).getFirst() != null) {

                        connections.getChatMessages("" + teamId, "" + userID, page,
                                messagesPerPage.get(page - 2).getFirst().getId(), hrRefreshMessages);

                    } else {
                        // Without a usable anchor page, the request goes out with a null anchor.
                        connections.getChatMessages("" + teamId, "" + userID, page, null,
                                hrRefreshMessages);
                    }

                } else { // FIRST TIME
                    // With pages already loaded, for example on a recreated view, page 1 is
                    // requested with the newest known id, taken from the last update or from a
                    // scan of all loaded messages.
                    if (!messagesPerPage.isEmpty()) {

                        if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty()
                                && messagesPerPage.getFirst().getLast() != null) {

                            connections.getChatMessages("" + teamId, "" + userID, 1,
                                    lastMessageIdReceived < 0 ? getMaxChatMessageId()
                                            : lastMessageIdReceived, hrGetMessages);

                        } else {

                            connections.getChatMessages("" + teamId, "" + userID, 1, null,
                                    hrGetMessages);
                        }

                    } else {
                        connections.getChatMessages("" + teamId, "" + userID, 1, null,
                                hrGetMessages);
                    }

                }

            } else {

                // Offline: the flag and spinner are reset, a pull's page raise is undone and its
                // indicator closed, and an alert is shown.
                this.isRefreshing.set(false);
                loading.setVisibility(View.GONE);
                if (isRefreshing) {
                    page--;
                    lvChat.onRefreshComplete();
                }

                try {

                    showAlert(getActivity().getResources().getString(R.string.no_internet),
                            getActivity());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (isRefreshing) {

                // A load is already running: just close the pull-to-refresh indicator
                Handler handler = new Handler();
                // The close is posted to run 500 ms later through a Handler on the calling
                // thread's looper.
                handler.postDelayed(new Runnable() {
                    public void run() {
                        lvChat.onRefreshComplete();
                    }
                }, 500);

            }
        }

    }


    /**
     * Poll step, called from the timer, from onResume and after a send: asks for messages after
     * the newest known id, or for a full page 1 when nothing is loaded. It shares the busy flag
     * with getChatMessages and returns quietly while a request is running.
     */
    private void updateMessages() {

        String userID = null;

        UserManager.loadUser(getActivity());
        user = ResourcesFan10.getInstance(getActivity()).getUser();

        if (user != null && user.getUserId() != null)
            userID = user.getUserId();


        if (!this.isRefreshing.get()) {

            this.isRefreshing.set(true);

            if (getActivity() != null && ManagerConnection.checkInternetConnection(getActivity())) {
                ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());


                // GET UPDATES
                if (messagesPerPage.isEmpty() || messagesPerPage.getFirst() == null
                        || messagesPerPage.getFirst().isEmpty() || messagesPerPage.getFirst().getLast() == null) {
                    // An empty or unusable page 0 gives no anchor id, so this falls back to the
                    // first-load handler, which also starts the timer if the first load has not
                    // succeeded yet.
                    connections.getChatMessages("" + teamId, "" + userID, 1, null, hrGetMessages);

                } else {
                    connections.updateChatMessages("" + teamId, "" + userID,
                            lastMessageIdReceived < 0 ? getMaxChatMessageId()
                                    : lastMessageIdReceived, hrUpdateMessages);

                }


            } else {
                // Offline, it only resets state and shows no alert, so the poll stays silent every
                // 7 seconds while the connection is down.
                loading.setVisibility(View.GONE);

                this.isRefreshing.set(false);
            }
        }

    }


    /**
     * Reloads after a successful send: a full first load if nothing is loaded yet, else an update
     * that brings in the sent message. Both return early while another request holds isRefreshing,
     * and the sent message then appears with the next poll.
     */
    private void getChatMessagesSend() {


        if (messagesPerPage.isEmpty()) {

            getChatMessages(false);

        } else {

            updateMessages();

        }

    }

    /**
     * Uploads imageBitmap as a message, or as a reply when chatMessageIdForReply is set; onClick
     * has already disabled btnSend, and handlerResponseSend re-enables it.
     */
    private void sendImage() {
        String userID = null;

        UserManager.loadUser(getActivity());
        user = ResourcesFan10.getInstance(getActivity()).getUser();


        if (user != null && user.getUserId() != null)
            userID = user.getUserId();

        if (ManagerConnection.checkInternetConnection(getActivity())) {

            if (!groupChat && isFirstSend) {

                postFacebook();

            }

            // Pauses the poll until handlerResponseSend answers.
            isSendingImage = true;

            ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());
            if (chatMessageIdForReply < 0) {
                connections.setChatImage("" + userID,
                        "" + teamId, null, imageBitmap, false,
                        handlerResponseSend);
            } else {
                connections.setChatImage("" + userID,
                        "" + teamId, "" + chatMessageIdForReply, imageBitmap, false,
                        handlerResponseSend);
            }
        } else {
            btnSend.setEnabled(true);
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }

    }


    /**
     * Sends text the same way as sendImage; offline, the text that onClick cleared is put back
     * into the field.
     */
    private void sendChatMessage(String message) {

        String userID = null;

        UserManager.loadUser(getActivity());
        user = ResourcesFan10.getInstance(getActivity()).getUser();


        if (user != null && user.getUserId() != null)
            userID = user.getUserId();


        if (ManagerConnection.checkInternetConnection(getActivity())) {

            if (!groupChat && isFirstSend) {

                postFacebook();

            }

            ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());

            // A negative reply id sends a null parent, which makes the message top-level.
            if (chatMessageIdForReply < 0) {
                connections.setChatMessages("" + userID, message,
                        "" + teamId, null, handlerResponseSend);
            } else {
                connections.setChatMessages("" + userID, message,
                        "" + teamId, "" + chatMessageIdForReply, handlerResponseSend);
            }
        } else {
            btnSend.setEnabled(true);
            etSendMessage.setText(message);
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }

    }


    /**
     * Shared by text and image sends. Any onSuccess, even with a non-200 status, resets the reply
     * target, ends the first-send state and returns the input bar to text mode; only status 200
     * reloads messages.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseSend = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            chatMessageIdForReply = -1;
            isFirstSend = false;
            loading.setVisibility(View.GONE);
            isSendingImage = false;
            btnSend.setEnabled(true);
            // Hiding the preview also stops onClick from sending the same bitmap again, because
            // its image branch requires a visible preview.
            ivImageAdded.setVisibility(View.GONE);
            etSendMessage.setVisibility(View.VISIBLE);
            ivEmoticon.setVisibility(View.VISIBLE);

            if (response.getStatusCode() == 200) {

                com.zalvonor.fan10.utils.Log.i("ChatFragment",
                        "Sended Chat Message");

                // track event ------------------------------------------------
                try {

                    String title = match.getTeam_a() + " VS "
                            + match.getTeam_b();

                    AnalyticsManager
                            .sendUserParticipatedInAMatch(
                                    getActivity(),
                                    title,
                                    match.getCompetition(),
                                    "Partidos "
                                            + match.getSeason_name(),
                                    "Comentar", title,
                                    match.getComments());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ---------------------------------------------------------

                getChatMessagesSend();

            } else {
                showAlert(getResources().getString(R.string.message_not_sended),
                        getActivity());
            }

        }

        // On failure, the reply target and any image preview stay, so the user can press send
        // again.
        @Override
        public void onError(String erroResp) {
            btnSend.setEnabled(true);
            isSendingImage = false;

            showAlert(getResources().getString(R.string.no_data), getActivity());
        }

    };

    /**
     * Opens video messages: YouTube ones in the in-app player when the YouTube app is installed,
     * or as a link otherwise, and other video types in the streaming player. Non-video messages
     * are ignored, and any exception is swallowed.
     */
    OnItemClickListener imageListener = new OnItemClickListener() {

        @Override
        public void onClick(View v, Object element) {

            try {


                if (element instanceof ChatMessage) {

                    ChatMessage message = (ChatMessage) element;

                    if (message.isVideoType()) {

                        Log.e("NewsFragment", message.getMessage());
                        if (ManagerConnection.checkInternetConnection(getActivity())) {

                            if (message.getType() == ChatMessage.MessageType.YOUTUBE) {

                                if (GenericUtilities.isAppInstalled(getActivity(), "com.google.android.youtube")) {

                                    Intent iYoutube = new Intent(getActivity(), YoutubeSimplePlayer.class);
                                    iYoutube.putExtra("videoURL", message.getMessage());

                                    startActivity(iYoutube);
                                } else {
                                    GenericUtilities.launchIntentViewURL(getActivity(), message.getMessage());
                                }

                            } else {

                                Intent i = new Intent(getActivity(), VideoPlayerStreaming.class);
                                i.putExtra("videoUrl", message.getMessage());
                                startActivity(i);
                            }


                        } else {
                            showAlert(getActivity().getResources().getString(R.string.no_internet),
                                    getActivity());
                        }

                    }
                }

            } catch (Exception e) {
            }

        }
    };


    /**
     * Depth-first search for the reply's parent among messages and the replies below them; the
     * reply is appended to the first parent found. Example: for reply 60 with parent 51, where 51
     * is a reply of 12, the loop at 12 recurses into its responses and appends 60 to the list of
     * 51.
     */
    public void matchMessageWithParent(ChatMessage message, LinkedList<ChatMessage> messages) {

        for (ChatMessage parentMessage : messages) {

            if (parentMessage.getId() == message.getParentMessageId()) {

                // The responses list is created lazily on the first reply.
                if (parentMessage.getResponses() == null) {

                    parentMessage.setResponses(new LinkedList<ChatMessage>());
                }

                parentMessage.getResponses().addLast(message);

                return;
            }

            if (parentMessage.getResponses() != null && !parentMessage.getResponses().isEmpty()) {

                matchMessageWithParent(message, parentMessage.getResponses());

            }
        }
    }


    /**
     * Like button: requires a valid logged-in user, then remembers the message for hrLikeMessage
     * and shows the spinner until it answers.
     */
    OnItemClickListener clickLike = new OnItemClickListener() {

        @Override
        public void onClick(View v, Object element) {


            UserManager.loadUser(getActivity());
            user = ResourcesFan10.getInstance(getActivity()).getUser();


            if (user == null || user.getUserId() == null
                    || !UserManager.userValid(user)) {

                launchLogin();

            } else {

                if (element != null && element instanceof ChatMessage) {

                    if (getActivity() != null && ManagerConnection.checkInternetConnection(getActivity())) {
                        ConnectionsWSFan10 connections = new ConnectionsWSFan10(getActivity());
                        loading.setVisibility(View.VISIBLE);

                        lastLikedMessage = ((ChatMessage) element);

                        connections.likeMessage("" + user.getUserId(),
                                String.valueOf(((ChatMessage) element).getId()), hrLikeMessage);
                    } else {
                        // Offline, the spinner is hidden and an alert is shown; the message's like
                        // state is left as it was.
                        loading.setVisibility(View.GONE);
                        try {
                            showAlert(getActivity().getResources().getString(R.string.no_internet),
                                    getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }

        }
    };

    /**
     * Makes the next send a reply to the tapped message and brings up the keyboard on the text
     * field; the target lasts until an onSuccess of the send handler.
     */
    OnItemClickListener clickReply = new OnItemClickListener() {

        @Override
        public void onClick(View v, Object element) {

            if (element != null && element instanceof ChatMessage) {

                ChatMessage message = (ChatMessage) element;

                chatMessageIdForReply = message.getId();


                if (etSendMessage != null) {

                    etSendMessage.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(etSendMessage, InputMethodManager.SHOW_IMPLICIT);

                }

            }

        }
    };

    /**
     * Toggles whether all replies of a message are drawn; generateItemChatMessage reads the flag
     * during the rebuild.
     */
    OnItemClickListener clickShowAllReplies = new OnItemClickListener() {

        @Override
        public void onClick(View v, Object element) {

            if (element != null && element instanceof ChatMessage) {

                ChatMessage message = (ChatMessage) element;

                if (message.isShowAllReplies())
                    message.setShowAllReplies(false);
                else
                    message.setShowAllReplies(true);

                loadChatList();

            }

        }
    };


    /**
     * Request 1 is the camera started by dispatchTakePictureIntent and request 2 the gallery
     * started by dispatchGalleryIntent; other codes go to the base class and to SimpleFacebook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case 1: {
                if (resultCode == getActivity().RESULT_OK && mCurrentPhotoPath != null) {
                    try {

                        // create bitmap with target size
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // A sample size asks the decoder for a reduced image, so fewer pixels are
                        // held in memory; the decoder uses a power of two, so 5 acts as 4, and a
                        // 4000 by 3000 photo comes out at about 1000 by 750.
                        opts.inSampleSize = 5;
                        imageBitmap = BitmapFactory.decodeFile(
                                mCurrentPhotoPath, opts);

                        if (imageBitmap != null) {

                            // The preview replaces the text field and emoji button, which is how
                            // onClick knows to send the image.
                            ivImageAdded.setVisibility(View.VISIBLE);
                            etSendMessage.setVisibility(View.GONE);
                            ivEmoticon.setVisibility(View.GONE);

                            // The decoded bitmap is replaced by what
                            // BitmapManager.imageOreintationValidator returns for it and its file
                            // path.
                            imageBitmap = BitmapManager.imageOreintationValidator(
                                    imageBitmap, mCurrentPhotoPath);

                            ivImageAdded.setImageBitmap(imageBitmap);
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }


                }
                break;
            }
            case 2: {
                if (resultCode == getActivity().RESULT_OK && data != null) {

                    Uri selectedImage = data.getData();
                    // The gallery returns a content Uri; the file path is read from the MediaStore
                    // DATA column and stays null if no row or column comes back, in which case
                    // nothing is shown.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    Cursor cursor = getActivity().getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            int columnIndex = cursor
                                    .getColumnIndex(filePathColumn[0]);
                            if (columnIndex >= 0)
                                picturePath = cursor.getString(columnIndex);
                        }
                        cursor.close();
                    }

                    // create bitmap with target size
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inSampleSize = 5;
                    imageBitmap = picturePath != null ? BitmapFactory.decodeFile(picturePath, opts) : null;

                    if (imageBitmap != null) {

                        ivImageAdded.setVisibility(View.VISIBLE);
                        etSendMessage.setVisibility(View.GONE);
                        ivEmoticon.setVisibility(View.GONE);

                        imageBitmap = BitmapManager.imageOreintationValidator(imageBitmap,
                                picturePath);

                        ivImageAdded.setImageBitmap(imageBitmap);

                    }

                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                SimpleFacebook.getInstance(getActivity()).onActivityResult(requestCode, resultCode, data);
                break;

        }
    }


    /**
     * Publishes a story titled with both team names when both are set; any exception is swallowed
     * so a failed post does not block the send.
     */
    private void postFacebook() {

        ManagerFacebook managerFacebook = new ManagerFacebook(getActivity());

        try {

            if (match != null && match.getTeam_a() != null
                    && match.getTeam_b() != null)
                managerFacebook.publishStory(match.getTeam_a() + " vs "
                        + match.getTeam_b());

        } catch (Exception e) {

        }

    }


    // //////////////////////////////////////////////////////////////////
    // //////////////////// ITEMS AND TIMER
    // ///////////////////////////////
    // //////////////////////////////////////////////////////////////////


    private void hideEmoji() {
        isEmojiVisible = false;
        emojiconLayout.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the rows without moving the scroll position; exceptions are printed instead of
     * thrown.
     */
    private void loadChatList() {

        try {
            initChatList();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds and then scrolls towards the end of the list, where the newest messages are drawn.
     */
    private void loadChatListPage1() {

        try {
            initChatList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (lvChat != null) {
                if (lvChat.getRefreshableView().getAdapter() != null) {
                    lvChat.getRefreshableView().setSelection(lvChat.getRefreshableView().getAdapter().getCount());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Rebuilds after a pull and selects row lastPageSize; with the older page drawn above, this
     * moves the view down by about that many rows, so the rows seen before the pull stay near the
     * top. Example: a 20-message older page selects row 20.
     */
    private void loadChatListRefresh() {

        try {
            initChatList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (lvChat != null) {
                if (lvChat.getRefreshableView().getAdapter() != null) {
                    lvChat.getRefreshableView().setSelection(lastPageSize);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Flattens all pages into rows, iterating from the last index, the oldest page, down to index
     * 0, so newer messages come lower in the list. The logged-in username is read once and passed
     * down for the author check.
     */
    private void initChatList() {

        lvChat.setVisibility(View.VISIBLE);


        ArrayList<Item> listItem = new ArrayList<>();
        String username = "";
        user = ResourcesFan10.getInstance(getActivity()).getUser();
        if (user != null)
            username = user.getUsername();

        if (ResourcesFan10.getInstance(getActivity()).getUser() != null)
            UserManager.loadUser(getActivity());


        for (int i = messagesPerPage.size() - 1; i >= 0; i--) {
            generateItemList(username, listItem, messagesPerPage.get(i), -1, "");
        }


        if (adapterChat != null) {
            adapterChat.setItemsList(listItem);
            adapterChat.notifyDataSetChanged();

        } else {

            adapterChat = new AdapterGeneric(getActivity(), listItem);
            lvChat.setAdapter(adapterChat);

        }
    }

    /**
     * Adds rows for one list of messages at depth level + 1; pages start at -1, so top-level
     * messages get level 0, replies 1 and replies to replies 2.
     */
    private void generateItemList(String username, ArrayList<Item> listItems, List<ChatMessage> chatMessages, int level, String parentUserName) {

        int currentMessageLevel = level + 1;

        for (int i = 0; i < chatMessages.size(); i++) {

            generateItemChatMessage(username, listItems, chatMessages, chatMessages.get(i), currentMessageLevel, parentUserName);

        }

    }

    /**
     * Builds the row for one message and then, recursively, the rows of its replies. A message
     * with no or an invalid type is skipped together with its replies, and nothing is added while
     * the username is null.
     */
    private void generateItemChatMessage(String username, ArrayList<Item> listItems, List<ChatMessage> chatMessages, ChatMessage chatMessage, int level, String parentUserName) {

        if (chatMessage == null
                || username == null
                || chatMessage.getType() == null
                || !chatMessage.hasValidType())
            return;


        // True when the message's user name differs from the logged-in username, ignoring case;
        // the value goes to setCurrentUserTheAuthor as it is.
        boolean currentUserTheAuthor = !username.equalsIgnoreCase(chatMessage.getUserName());

        Item item = null;

        String userID = null;

        User user = ResourcesFan10.getInstance(getActivity())
                .getUser();
        if (user != null && user.getUserId() != null)
            userID = user.getUserId();

        // The row type follows the message type: plain messages get every listener, VINE and
        // YOUTUBE only the video click, TWITTER like, reply and show-all, and the default row gets
        // no listeners.
        switch (chatMessage.getType()) {

            case NORMAL:

                item = new ItemChatMessageV2(getActivity(), userID, reportedMessagesId);

                ((ItemChatMessageV2) item).setClickListener(imageListener);
                ((ItemChatMessageV2) item).setClickListenerFlag(clReportComment);
                ((ItemChatMessageV2) item).setClickListenerLike(clickLike);
                ((ItemChatMessageV2) item).setClickListenerReply(clickReply);
                ((ItemChatMessageV2) item).setClickShowAllReplies(clickShowAllReplies);
                ((ItemChatMessageV2) item).setCurrentUserTheAuthor(currentUserTheAuthor);
                break;

            case VINE:
            case YOUTUBE:

                item = new ItemChatVideoV2(getActivity(), userID);
                ((ItemChatVideoV2) item).setOnClickVideo(imageListener);

                break;

            case TWITTER:

                item = new ItemChatTwitterV2(getActivity(), userID);
                ((ItemChatTwitterV2) item).setClickListenerLike(clickLike);
                ((ItemChatTwitterV2) item).setClickListenerReply(clickReply);
                ((ItemChatTwitterV2) item).setClickShowAllReplies(clickShowAllReplies);

                break;

            case INSTAGRAM:
                break;

            default:

                item = new ItemChatMessageV2(getActivity(), userID, reportedMessagesId);

        }


        // Level and parent name are stored on the message itself before setData hands it to the
        // row.
        chatMessage.setMessageLevel(level);
        chatMessage.setParentUserName(parentUserName);

        item.setData(chatMessage);

        listItems.add(item);

        if (chatMessage.getResponses() != null && !chatMessage.getResponses().isEmpty()) {

            String currentUserName = chatMessage.getUserName();

            // More replies than ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES are cut to the
            // first that many unless show-all is on. Example: with a limit of 3 and 5 replies,
            // replies 1 to 3 are drawn until the toggle is tapped.
            if (chatMessage.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES && !chatMessage.isShowAllReplies()) {
                generateItemList(username, listItems, chatMessage.getResponses().subList(0, ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES), level, currentUserName);
            } else {
                generateItemList(username, listItems, chatMessage.getResponses(), level, currentUserName);
            }

        }

    }

    /**
     * Schedules updateMessages after 50 ms and then every TIMER_TIME ms. Timer runs its task on a
     * background thread, so each tick hops to the UI thread before touching views, and does
     * nothing once the fragment has no activity or while an image is uploading.
     */
    private void initTimer() {
        timer = new Timer();

        try {
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {

                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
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
        } catch (Exception e) {
            // If scheduling throws, the timer is cancelled and setup is tried again.
            e.printStackTrace();

            if (timer != null)
                timer.cancel();
            initTimer();

        }
    }

    /**
     * A cancelled Timer can't be scheduled again, so the field is cleared and initTimer makes a
     * new one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }


    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    // ///////////////////////////////////////////////////////////////////////
    // ////////////////// EMOJI ////////////////////////////////////
    // ///////////////////////////////////////////////

    public void onEmojiconClicked(Emojicon emojicon) {
        // Inserts the tapped emoji into the message field through the EmojiconsFragment helper.
        EmojiconsFragment.input(etSendMessage, emojicon);
    }

    public void onEmojiconBackspaceClicked(View v) {
        // Applies the emoji panel's backspace to the message field.
        EmojiconsFragment.backspace(etSendMessage);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Raised before the request. It is lowered again when nothing older came back, the status
        // was not 200, the request failed or there is no connection.
        page++;
        getChatMessages(true);

    }


    /**
     * Handles clicks on the views registered in initComponents and on flagPeople; before that, any
     * click hides layoutBanner when it is set.
     */
    @Override
    public void onClick(View v) {

        Log.e("VVAA", "dfsdf" + layoutBanner);
        InputMethodManager imm;

        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);


        if (layoutBanner != null) {
            layoutBanner.setVisibility(View.GONE);
        }


        switch (v.getId()) {

            case R.id.flagPeople:
                showReportCommentDialog(v);
                break;

            case R.id.ivAddImage:
                showPickImageDialog();
                break;
            case R.id.ivEmoticon:
                // Opening the emoji panel hides the soft keyboard; tapping the text field closes
                // the panel again.
                isEmojiVisible = true;
                emojiconLayout.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                break;
            case R.id.btnSend:

                UserManager.loadUser(getActivity());
                user = ResourcesFan10.getInstance(getActivity()).getUser();

                if (user == null || user.getUserId() == null
                        || !UserManager.userValid(user)) {

                    launchLogin();

                } else {

                    // Text is sent only while the text field is visible; when an image preview is
                    // shown, the field is hidden, so the image branch runs instead.
                    if (etSendMessage.getText() != null && !etSendMessage.getText().toString().isEmpty()
                            && etSendMessage.getVisibility() == View.VISIBLE) {

                        String message = etSendMessage.getText().toString();

                        // The field is cleared and the button disabled before the request; both
                        // handlerResponseSend callbacks, or a missing connection, re-enable the
                        // button.
                        etSendMessage.setText("");
                        btnSend.setEnabled(false);

                        sendChatMessage(message);

                    } else if (imageBitmap != null && ivImageAdded.getVisibility() == View.VISIBLE) {

                        btnSend.setEnabled(false);

                        sendImage();

                    }

                    imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                    hideEmoji();

                }

                break;
            case R.id.etSendMessage:

                if (isEmojiVisible)
                    hideEmoji();

                if (layoutBanner != null) {
                    layoutBanner.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }

    }

    /**
     * Offers camera or gallery; each choice starts its activity and closes the dialog, and the
     * result comes back in onActivityResult.
     */
    private void showPickImageDialog() {


        final Dialog alert = new Dialog(getActivity(), R.style.CustomDialogTheme);
        alert.setContentView(R.layout.dialog_pick_image);

        TextView tvTakePhoto = (TextView) alert.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = (TextView) alert.findViewById(R.id.tvSelectImage);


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


    // ///////////////////////////////////////////////////////////////////////
    // //////////////////// IMAGE ////////////////////////////////////
    // /////////////////////////////////////////////////////

    private void dispatchGalleryIntent() {

        // Request code 2 routes the pick to the gallery branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 2);

    }


    /**
     * Asks the camera to write the photo into a new file from PhotoManager and keeps its path for
     * onActivityResult request 1; if the file can't be made, the camera still starts, but the path
     * is null and the result is ignored.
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

        startActivityForResult(takePictureIntent, 1);
    }


    /**
     * Returns the largest id among all loaded messages and their nested replies, or 0 if there are
     * none. Callers invoke it only when messagesPerPage is non-empty, since getFirst throws on an
     * empty list. Example: pages holding 40 and 41, and 10 and 12, with 44 as a reply of 12, give
     * 44.
     */
    private int getMaxChatMessageId() {

        // MutableInt lets the recursive search update one shared maximum.
        MutableInt maxId = new MutableInt();
        maxId.setValue(0);

        // FIRST PAGE
        if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty())
            maxId.setValue(messagesPerPage.getFirst().getLast().getId());

        // ALL PAGES
        if (messagesPerPage != null && !messagesPerPage.isEmpty()) {

            for (LinkedList<ChatMessage> messages : messagesPerPage) {

                searchMaxChatMessageId(maxId, messages);

            }

        }

        return maxId.getValue();

    }

    /**
     * Raises maxId for each message in this list and, recursively, for each reply below it.
     */
    public void searchMaxChatMessageId(MutableInt maxId, LinkedList<ChatMessage> messages) {

        for (ChatMessage message : messages) {

            if (message.getId() > maxId.getValue())
                maxId.setValue(message.getId());

            if (message.getResponses() != null && !message.getResponses().isEmpty()) {

                searchMaxChatMessageId(maxId, message.getResponses());

            }

        }

    }

}
