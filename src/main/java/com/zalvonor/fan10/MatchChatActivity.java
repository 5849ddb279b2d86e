/*
 * Shows one match: a swipeable pager with a result panel and an optional event timeline, plus a
 * chat list with nested replies and a composer for text, emoji and images. onCreate reads the
 * match and the optional group from the intent, sets up the action bar, asks for the timeline and
 * builds the pager; onResume loads the first chat page. Three Timers run in the background: one
 * re-fetches the timeline every 15 s, one polls for new chat messages every TIMER_TIME ms, and one
 * advances a local match clock each second. Loaded chat pages live in messagesPerPage, and every
 * change redraws the whole list through initChatList. Server replies arrive in
 * ConnectionHandlerResponse callbacks that update these shared fields, and isRefreshing keeps two
 * chat requests from being sent at once.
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import com.zalvonor.fan10.entities.MatchState;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.fragment.ResultMatchFragment;
import com.zalvonor.fan10.fragment.TimeLineFragment;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.utils.AddGroupMemberAdapter;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.MyPageAdapter;
import com.zalvonor.fan10.utils.PhotoManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.f10.v2.ItemChatMessageV2;
import com.f10.v2.ItemChatTwitterV2;
import com.f10.v2.ItemChatVideoV2;
import com.f10.v2.SearchTeamActivityV2;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rockerhieu.emojicon.EmojiconGridFragment;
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
import java.util.Arrays;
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

/**
 * The emoji picker callbacks write into etSendMessage. onRefresh handles pull-to-refresh, which
 * loads the next older chat page. onClick is shared by the composer widgets: the edit text, the
 * emoji icon, the add-image icon and the send button.
 */
public class MatchChatActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener,
        EmojiconsFragment.OnEmojiconBackspaceClickedListener, PullToRefreshBase.OnRefreshListener<ListView>,
        View.OnClickListener {

    /**
     * Used as the log tag for match clock and timeline errors.
     */
    protected static final String TAG = "MatchChatActivity";
    public static final String IS_RESULT = "isResult";
    /**
     * Intent extra keys read in onCreate. MATCH must hold a serialized MatchObject, or onResume
     * closes the screen. GROUP_INFO holds a serialized Group and selects the group action bar.
     * IS_USER_ADMIN is a boolean that turns on the admin controls.
     */
    public static final String MATCH = "match";
    public static final String IS_USER_ADMIN = "isUserAdmin";
    public static final String GROUP_INFO = "isGroupChat";
    /**
     * Polling period in milliseconds for initTimer. With 7000, updateMessages runs about every 7
     * seconds, except while an image upload is in progress.
     */
    public static final int TIMER_TIME = 7000;
    protected static ImageLoader imageLoader;
    private ViewPager viewpager;
    private ImageView btnNextFrag, btnPrevFrag;
    /**
     * Cleared by the first successful timeline response, so initTimerTimeline starts only one 15 s
     * timeline poller for the life of the screen.
     */
    private boolean isTimelineFirstTime = true;
    /**
     * True while the grass panel is expanded. The drag handle toggles it, and the chat handlers
     * read it to decide whether to show invisibleView when fewer than 3 messages arrive.
     */
    private boolean isShowingBox = true;
    private MatchObject match;
    private ResultMatchFragment resultMatchFragment;
    private TimeLineFragment timelineFragment;
    private ArrayList<TimeLine> timeline;
    private View tvSwipeLeft, tvSwipeRight;
    private Timer chronometerTimer;
    private ImageView btnLeftArrow, btnRightArrow;
    private View invisibleView;
    private boolean isUserAdmin;
    private ImageView ivCloseAddMember, ivCloseMatch;
    private ImageView ivEmoticon, ivAddImage, ivImageAdded;
    private TextView tvNoMessages;
    private EditText etSendMessage;
    /**
     * True until the first successful hrGetMessages reply. While it is true, the drag handle
     * ignores touches and the first page replaces any head page instead of being added in front.
     * Clearing it also marks that the chat polling timer has started.
     */
    private boolean firstTime = true;
    /**
     * Cleared by the first server reply to a send. While it is still true and groupChat is false,
     * a send also publishes a story through postFacebook.
     */
    private boolean isFirstSend = true;
    /**
     * Set for the length of an image upload. The polling task skips updateMessages while it is
     * true, so no update request runs during the upload.
     */
    private boolean isSendingImage = false;
    private boolean isEmojiVisible = false;
    /**
     * When false, the first text or image send also calls postFacebook.
     */
    private boolean groupChat = false;
    /**
     * The number of the oldest chat page requested. onRefresh raises it before a pull, and failed
     * or unanswered pulls lower it again. hrUpdateMessages raises it whenever it adds a page at
     * the head. This keeps messagesPerPage.get(page - 2) pointing at the tail page after a pull's
     * increment. Example: two loaded pages with page 2; a pull sets page 3 and reads index 1, the
     * oldest page.
     */
    private int page = 1;
    private float initialTouchY;
    /**
     * Holds the ids of messages reported in this session, as strings. The same list is handed to
     * every ItemChatMessageV2 created. HandlerReportComment adds an id on any server reply,
     * whatever its status code.
     */
    private ArrayList<String> reportedMessagesId = new ArrayList<>();

    /**
     * This variable won't be populated if the user enters into the scren without any group
     */
    private Group mGroup;

    /**
     * Index 0 holds the newest page. Pages of new top-level messages are added at the head, and
     * older pages from pulls are added at the tail. Replies are not separate entries; they sit in
     * their parent's responses list. initChatList draws from the tail to the head, so the oldest
     * messages appear at the top of the list.
     */
    @SuppressLint("UseSparseArrays")
    private LinkedList<LinkedList<ChatMessage>> messagesPerPage = new LinkedList<LinkedList<ChatMessage>>();

    /**
     * Pull-to-refresh chat list. Its inner ListView's adapter count drives the scroll positions in
     * loadChatListPage1 and loadChatListRefresh.
     */
    private PullToRefreshListView lvChat;
    private RelativeLayout loading;
    private Button btnSend;
    private AdapterGeneric adapterChat;
    /**
     * The file the camera writes to. mCurrentPhotoPath is its path, set to null when the file
     * cannot be created so that the camera result is ignored.
     */
    private File myPictureFile = null;
    private String mCurrentPhotoPath = "";
    /**
     * The captured or picked image waiting to be sent. It is shown in ivImageAdded and recycled in
     * onDestroy.
     */
    private Bitmap imageBitmap;
    private FrameLayout emojiconLayout;
    private RelativeLayout containerAddMember;
    /**
     * Non-null while a showAlert dialog is on screen. This lets showAlert drop new messages
     * instead of stacking dialogs.
     */
    private AlertDialog.Builder alertDialog;
    /**
     * One progress dialog shared by the invite, delete-match and report flows. Each of their reply
     * handlers dismisses whichever dialog is current.
     */
    private ProgressDialog dialog;
    private StickyListHeadersListView stickyList;
    private AddGroupMemberAdapter adapter;
    private List<Contact> emailContacts;
    private RelativeLayout btnBack;
    private RelativeLayout zoomLayout;
    private PhotoView ivZoom;
    private ImageView ivCloseZoom;
    private RelativeLayout containerGrass;
    /**
     * One-shot hint flags. The large arrow and the swipe label appear the first time each side of
     * the pager is reached; later visits show only the small arrow. Both flags are set back to
     * true when the pager has a single page.
     */
    private boolean swipeLeftShow = true;
    private boolean swipeRightShow = true;
    private Timer timerTimeline, timer;
    /**
     * teamId holds the match id taken in onCreate and keys every chat request.
     * chatMessageIdForReply is the message being answered, or -1 for a top-level post.
     */
    private int teamId, chatMessageIdForReply = -1;
    /**
     * The single message whose like request is in flight. hrLikeMessage updates it on success; a
     * second tap before the reply replaces it.
     */
    private ChatMessage lastLikedMessage = null;
    private String userId;
    /**
     * The id of the last message in the most recent update reply, used as the "after" id of the
     * next update. At -1 the highest loaded id from getMaxChatMessageId is used instead.
     */
    private int lastMessageIdReceived = -1;
    /**
     * Consumed by updateMatchResult on the first state with a nonzero minute, to force one restart
     * of the match clock.
     */
    private boolean firstTimeToUpdate = true;

    // Lock variable to prevent 2 or more threads to execute the call between them
    private AtomicBoolean isRefreshing = new AtomicBoolean(false);
    /**
     * Method to handle the actions on the ViewPager. When the user swipes left or right.
     */
    ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        // Position 0 is the result page and position 1 the timeline page. Example: the first time
        // page 1 is reached, tvSwipeRight and btnPrevFrag show; later visits to page 1 show only
        // btnLeftArrow. The arrows and hint for the side just left are hidden.
        @Override
        public void onPageSelected(int position) {
            if (position == 0) {
                btnPrevFrag.setVisibility(View.INVISIBLE);
                btnLeftArrow.setVisibility(View.INVISIBLE);
                if (swipeLeftShow) {
                    swipeLeftShow = false;
                    tvSwipeLeft.setVisibility(View.VISIBLE);
                    btnNextFrag.setVisibility(View.VISIBLE);
                } else {
                    btnRightArrow.setVisibility(View.VISIBLE);
                }
                tvSwipeRight.setVisibility(View.INVISIBLE);
            } else {
                btnNextFrag.setVisibility(View.INVISIBLE);
                btnRightArrow.setVisibility(View.INVISIBLE);
                if (swipeRightShow) {
                    swipeRightShow = false;
                    tvSwipeRight.setVisibility(View.VISIBLE);
                    btnPrevFrag.setVisibility(View.VISIBLE);
                } else {
                    btnLeftArrow.setVisibility(View.VISIBLE);
                }
                tvSwipeLeft.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The order matters: initComponents binds every view field that later steps use. Without a
     * MATCH extra, match stays null and onResume closes the screen.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_match_detail);

        initFacebookSession(savedInstanceState);
        initComponents();

        // Read from shared preferences, with an empty string when no id is stored. It is sent as
        // is in the chat, report and send requests.
        userId = getSharedPreferences("Fan10Preferences", 0).getString("userId", "");

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getSerializable(MATCH) != null) {
            match = (MatchObject) extras.getSerializable(MATCH);
            // The match id doubles as the chat key; it also names the stored message count "Group"
            // + teamId.
            teamId = match.getMatchId();

            // check if its group chat or single match chat
            if (extras != null && extras.getSerializable(GROUP_INFO) != null) {
                // A Group extra means a group chat, which gets the settings and members options;
                // any other chat gets only the team search option.
                mGroup = (Group) extras.getSerializable(GROUP_INFO);
                setGroupOptionsActionBar();
            } else {
                setOption();
            }

            if (extras != null && extras.getBoolean(IS_USER_ADMIN)) {
                setAdminSettings();
            }

            // setViewPager builds the pager from whatever timeline holds at this moment. When the
            // timeline handler later gets events and no timeline fragment exists yet, it calls
            // setViewPager again to add the second page.
            getTimeline();
            setViewPager();
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen. The loading overlay shows until a chat handler hides
        // it. getChatMessages(false) loads page 1, or only newer messages when pages are already
        // loaded, and the drag-handle listener is attached again.
        super.onResume();
        if (match == null) {
            finish();
        }
        loading.setVisibility(View.VISIBLE);
        getChatMessages(false);
        setMatchLayoutMovement();
    }

    /**
     * Collapses or expands the grass panel from a drag on its handle. While the panel is shown, an
     * upward drag or a tap (equal Y values) runs slideOut; while it is hidden, a downward drag or
     * a tap runs slideIn. Example: down at y=120 and up at y=40 on a shown panel slides it out
     * over 1000 ms. Returning true takes the whole gesture, so ACTION_UP reaches this listener.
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
                            Log.i("ACTION", "UP. EVENT Y = " + event.getY() + " PREVIOUS Y = " + initialTouchY);
                            float touchY = event.getY();
                            if (isShowingBox) {
                                // Go up
                                if ((initialTouchY > touchY) || (initialTouchY == touchY)) {
                                    isShowingBox = false;
                                    slideOut(1000, 0);
                                }
                            } else {
                                if ((!isShowingBox)) {
                                    if ((initialTouchY < touchY) || (initialTouchY == touchY)) {
                                        isShowingBox = true;
                                        slideIn(1000, 0);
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
     * Moves containerGrass from translationY -(height - handle height) to 0, so when collapsed
     * only the handle strip stays on screen. Example: with a 600 px panel and an 80 px handle it
     * starts at -520. At the same time invisibleView grows from 0 to the panel height, and both
     * animations share one duration and delay.
     */
    private void slideIn(int duration, int delay) {
        AnimatorSet set = new AnimatorSet();
        final float solapaHeight = getResources().getDimensionPixelSize(R.dimen.solapa_height);
        final ViewGroup.LayoutParams params = invisibleView.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(0, containerGrass.getHeight());
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (invisibleView != null && params != null) {
                        // ofInt produces Integer values, so the cast holds. Setting the height and
                        // calling requestLayout on each frame makes the placeholder follow the
                        // panel. Any exception is swallowed, so a bad frame only skips that frame.
                        params.height = (Integer) animation.getAnimatedValue();
                        invisibleView.requestLayout();
                    }
                } catch (Exception e) {
                }
            }
        });
        if (messagesPerPage == null || messagesPerPage.isEmpty() || messagesPerPage.get(0) == null
                || messagesPerPage.get(0).size() < 3) {
            set.playTogether(ObjectAnimator.ofFloat(containerGrass, "translationY", -containerGrass.getHeight()
                    + solapaHeight, 0), va);
        } else {
            set.playTogether(ObjectAnimator.ofFloat(containerGrass, "translationY", -containerGrass.getHeight()
                    + solapaHeight, 0), va);
        }

        set.setStartDelay(delay);
        set.setDuration(duration);
        set.start();
    }

    /**
     * The reverse of slideIn: the panel moves up until only the handle shows, while invisibleView
     * shrinks from the panel height to 0.
     */
    private void slideOut(int duration, int delay) {
        AnimatorSet set = new AnimatorSet();
        final float solapaHeight = getResources().getDimensionPixelSize(R.dimen.solapa_height);
        final ViewGroup.LayoutParams params = invisibleView.getLayoutParams();
        ValueAnimator va = ValueAnimator.ofInt(containerGrass.getHeight(), 0);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    if (invisibleView != null && params != null) {
                        params.height = (Integer) animation.getAnimatedValue();
                        invisibleView.requestLayout();
                    }
                } catch (Exception e) {
                }
            }
        });
        if (messagesPerPage == null || messagesPerPage.isEmpty() || messagesPerPage.get(0) == null
                || messagesPerPage.get(0).size() < 3) {
            set.playTogether(ObjectAnimator.ofFloat(containerGrass, "translationY", 0, -containerGrass.getHeight()
                    + solapaHeight), va);
        } else {
            set.playTogether(ObjectAnimator.ofFloat(containerGrass, "translationY", 0, -containerGrass.getHeight()
                    + solapaHeight), va);
        }

        set.setStartDelay(delay);
        set.setDuration(duration);
        set.start();
    }

    /**
     * Opens the full-screen zoom view with the tapped image's drawable. The close icon or the back
     * key (see onBackPressed) hides it again.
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
     * Runs after setGroupOptionsActionBar or setOption in onCreate, so its listeners replace
     * theirs. The first action bar button opens GroupEditActivity with mGroup, the second opens
     * the contact picker, and the close icon becomes a delete for the match from the group.
     */
    private void setAdminSettings() {
        ivCloseMatch.setVisibility(View.VISIBLE);
        isUserAdmin = true;

        ivCloseAddMember.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideMemberLayout();
            }
        });

        ((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_settings);

        ((RelativeLayout) findViewById(R.id.container_option_actionbar)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.container_option_actionbar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchChatActivity.this, GroupEditActivity.class);
                intent.putExtra("GroupName", mGroup);
                startActivity(intent);
            }
        });

        ((ImageView) findViewById(R.id.iv_option_actionbar_2)).setImageResource(R.drawable.ic_add_people);
        ((RelativeLayout) findViewById(R.id.container_option_actionbar_2)).setVisibility(View.VISIBLE);
        ((RelativeLayout) findViewById(R.id.container_option_actionbar_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAddMemberLayout();
            }
        });
    }

    /**
     * For group members who are not admins. Settings opens GroupEditActivity with the group, and
     * the members icon opens the same contact list the admin uses for invites.
     */
    private void setGroupOptionsActionBar() {
        ((RelativeLayout) findViewById(R.id.container_option_actionbar)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_settings);
        ((RelativeLayout) findViewById(R.id.container_option_actionbar)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MatchChatActivity.this, GroupEditActivity.class);
                intent.putExtra("GroupName", mGroup);
                startActivity(intent);
            }
        });

        ((RelativeLayout) findViewById(R.id.container_option_actionbar_2)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_option_actionbar_2)).setImageResource(R.drawable.ic_see_member);
        ((RelativeLayout) findViewById(R.id.container_option_actionbar_2)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setAddMemberLayout();
            }
        });
    }

    /**
     * Loads the device contacts that have an email, sorts them by name with a case-sensitive
     * String.compareTo, and binds them to the sticky list. The tapped position indexes
     * emailContacts directly, so the rows must keep this sorted order. Each tap sends one
     * invitation to mGroup, and hrAddMember reports the result.
     */
    private void setAddMemberLayout() {
        containerAddMember.setVisibility(View.VISIBLE);

        emailContacts = UserManager.getNameEmailDetails(this);
        Collections.sort(emailContacts, new Comparator<Contact>() {
            @Override
            public int compare(final Contact object1, final Contact object2) {
                return object1.getName().compareTo(object2.getName());
            }
        });
        adapter = new AddGroupMemberAdapter(MatchChatActivity.this, emailContacts);
        stickyList.setAdapter(adapter);
        stickyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int groupPosition, long itemId) {
                if (ManagerConnection.checkInternetConnection(MatchChatActivity.this)) {
                    // hrAddMember dismisses this dialog on either outcome.
                    dialog = ProgressDialog.show(MatchChatActivity.this, "", getResources().getString(R.string.loading));

                    SharedPreferences preferences = getSharedPreferences("Fan10Preferences", 0);
                    String fan10UserId = preferences.getString("userId", "");
                    ConnectionsWSFan10 c = new ConnectionsWSFan10(MatchChatActivity.this);
                    c.inviteGroupMember(fan10UserId + "", mGroup.getGroupId() + "", emailContacts.get(groupPosition)
                            .getEmail(), hrAddMember);
                } else {
                    AlertClass.showAlert(getResources().getString(R.string.no_internet), MatchChatActivity.this);
                }
            }
        });

    }

    /**
     * Returns early unless ResourcesFan10 reports this activity as current, so a timeline reply
     * that arrives after another screen took over does not rebuild the pager. Each call makes new
     * fragments and a new adapter. With two pages at position 0 it shows the next arrow and the
     * hint once; with one page it hides them and re-arms both hints.
     */
    private void setViewPager() {
        if (!ResourcesFan10.getInstance(this).getCurrentActivity()
                .equalsIgnoreCase("com.zalvonor.fan10.MatchChatActivity")) {
            return;
        }
        List<Fragment> fragments = getFragments();
        if (fragments.size() > 1) {
            if (viewpager.getCurrentItem() == 0) {
                btnNextFrag.setVisibility(View.VISIBLE);
                if (swipeLeftShow) {
                    swipeLeftShow = false;
                    tvSwipeLeft.setVisibility(View.VISIBLE);
                }
            }
            viewpager.setOnPageChangeListener(pageListener);
            btnNextFrag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewpager.setCurrentItem(1);
                }
            });

            btnPrevFrag.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    viewpager.setCurrentItem(0);
                }
            });
        } else {
            btnNextFrag.setVisibility(View.INVISIBLE);
            btnRightArrow.setVisibility(View.INVISIBLE);
            tvSwipeLeft.setVisibility(View.INVISIBLE);
            swipeLeftShow = true;
            swipeRightShow = true;
        }
        MyPageAdapter pageAdapter = new MyPageAdapter(getSupportFragmentManager(), fragments);
        viewpager.setAdapter(pageAdapter);
    }

    /**
     * The result fragment is always first. The timeline fragment is added only when events exist.
     * Both fields are overwritten with the new instances, so later refresh calls reach the
     * fragments now in the pager.
     */
    private List<Fragment> getFragments() {
        List<Fragment> fList = new ArrayList<Fragment>();
        resultMatchFragment = new ResultMatchFragment();
        resultMatchFragment.setMatch(match);
        fList.add(resultMatchFragment);
        if (timeline != null && !timeline.isEmpty()) {
            timelineFragment = new TimeLineFragment();
            timelineFragment.setTimeline(timeline);
            timelineFragment.setMatch(match);
            fList.add(timelineFragment);
        }
        return fList;
    }

    /**
     * Opens team search; it is used as the action bar option for chats without a group.
     */
    final View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent i = new Intent(MatchChatActivity.this, SearchTeamActivityV2.class);
            startActivity(i);
        }
    };

    /**
     * The null check covers a layout without the option container; in that case no option is
     * shown.
     */
    private void setOption() {
        View containerOption = findViewById(R.id.container_option_actionbar);
        if (containerOption != null) {
            containerOption.setVisibility(View.VISIBLE);
            containerOption.setOnClickListener(onClickListenerSearchTeam);
            ((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_search);
        }
    }

    /**
     * Called from onCreate and, every 15 s, from the timeline Timer's thread. The reply goes to
     * handlerResponseTimeline. When offline, a no-internet alert is raised on each call, timer
     * ticks included.
     */
    private void getTimeline() {
        if (ManagerConnection.checkInternetConnection(this)) {
            ConnectionsWSFan10 c = new ConnectionsWSFan10(this);
            c.getMatchTimeline(match.getMatchId() + "", this.handlerResponseTimeline);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), this);
        }
    }

    /**
     * Turns one timeline reply into pager and match state updates. Events come from the "events"
     * array and are sorted by minute, ascending; for example minutes 67, 12, 45 become 12, 45, 67.
     * The match state is parsed from the same object. The first success starts the periodic
     * poller.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseTimeline = new ManagerConnection.ConnectionHandlerResponse() {

        // Kept on the handler so each reply replaces the previous state before it is passed to
        // refreshMatchStatus.
        private MatchState matchState;

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (!ResourcesFan10.getInstance(MatchChatActivity.this).getCurrentActivity()
                    .equalsIgnoreCase("com.zalvonor.fan10.MatchChatActivity")) {
                return;
            }
            try {
                if (response.getStatusCode() == 200) {
                    JSONObject obj = new JSONObject(response.getResponse());
                    JSONArray jArray = obj.optJSONArray("events");
                    JSONParser parser = new JSONParser(MatchChatActivity.this);
                    timeline = parser.parseMatchTimeLine(jArray);
                    Collections.sort(timeline, new Comparator<TimeLine>() {
                        public int compare(TimeLine t1, TimeLine t2) {
                            return t1.getMinute() - t2.getMinute();
                        }
                    });
                    // With no events, the next arrow and hint are hidden and the hints are
                    // re-armed. Otherwise an existing timeline fragment is refreshed in place, and
                    // only a missing one leads to a pager rebuild.
                    if (timeline == null || timeline.isEmpty()) {
                        btnNextFrag.setVisibility(View.INVISIBLE);
                        tvSwipeLeft.setVisibility(View.INVISIBLE);
                        swipeLeftShow = true;
                        swipeRightShow = true;
                    } else {
                        if (timelineFragment == null) {
                            setViewPager();
                        } else {
                            timelineFragment.refreshTimeLine(timeline);
                        }
                    }
                    // A failure while updating the match state is logged and does not stop the
                    // rest of this handler, so the first-time poller still starts.
                    matchState = parser.parseMatchState(obj);
                    try {
                        if (resultMatchFragment == null) {
                            setViewPager();
                        } else {
                            refreshMatchStatus(this.matchState);
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "Error: exception updating match status");
                    }
                    // Only the first successful reply starts the 15 s poller; later replies reuse
                    // it.
                    if (isTimelineFirstTime) {
                        isTimelineFirstTime = false;
                        initTimerTimeline();
                    }
                } else {
                    AlertClass.showAlert(getResources().getString(R.string.no_data), MatchChatActivity.this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(String error) {
            if (!ResourcesFan10.getInstance(MatchChatActivity.this).getCurrentActivity()
                    .equalsIgnoreCase("com.zalvonor.fan10.MatchChatActivity")) {
                return;
            }
            AlertClass.showAlert(getResources().getString(R.string.no_data), MatchChatActivity.this);
        }

    };

    /**
     * Admin close action. The user is loaded into ResourcesFan10 if it is not cached, and the
     * owner id, match id and group id are sent. hrDeleteMatch closes the screen only when the
     * server confirms.
     */
    private void deleteLiveMatch() {

        if (ManagerConnection.checkInternetConnection(this)) {
            dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
            ConnectionsWSFan10 c = new ConnectionsWSFan10(MatchChatActivity.this);
            if (ResourcesFan10.getInstance(this).getUser() == null) {
                UserManager.loadUser(this);
            }
            String ownerUserId = ResourcesFan10.getInstance(this).getUser().getUserId();
            // mGroup supplies the group id here, so this path relies on a Group extra having been
            // given in onCreate.
            c.deleteLiveMatch(match.getMatchId() + "", ownerUserId + "", mGroup.getGroupId() + "", hrDeleteMatch);
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_data), MatchChatActivity.this);
        }
    }

    /**
     * Dismisses the progress dialog first. The screen closes only on a 200 reply whose "response"
     * text contains the removal sentence; any other reply, or an error, shows the not-deleted
     * alert. A JSON parse failure is only logged.
     */
    ManagerConnection.ConnectionHandlerResponse hrDeleteMatch = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (dialog != null) {
                dialog.dismiss();
            }

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getResponse());
                    if ((object.optString("response") != null)
                            && (object.optString("response").contains(
                                    "The match has been succesfully removed from the group"))) {
                        finish();
                    } else {
                        AlertClass
                                .showAlert(getResources().getString(R.string.match_not_delete), MatchChatActivity.this);
                    }
                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.match_not_delete), MatchChatActivity.this);
            }
        }

        @Override
        public void onError(String error) {
            if (dialog != null) {
                dialog.dismiss();
            }

            AlertClass.showAlert(getResources().getString(R.string.match_not_delete), MatchChatActivity.this);
        }
    };

    /**
     * The first run comes after 50 ms, then one every 15000 ms at a fixed rate. getTimeline runs
     * on the Timer's background thread. onDestroy cancels the timer.
     */
    private void initTimerTimeline() {
        TimerTask t = new TimerTask() {

            @Override
            public void run() {
                getTimeline();
            }
        };
        timerTimeline = new Timer();
        timerTimeline.scheduleAtFixedRate(t, 50, 15000);
    }

    private void cancelTimerTimeline() {
        if (timerTimeline != null) {
            timerTimeline.cancel();
        }
    }

    /**
     * Binds every view field and attaches the listeners. It must run before any other method
     * touches these fields. The action bar title is the matches section string in upper case.
     */
    @SuppressLint("DefaultLocale")
    private void initComponents() {
        tvSwipeLeft = findViewById(R.id.tvSwipeLeft);
        tvSwipeRight = findViewById(R.id.tvSwipeRight);
        viewpager = (ViewPager) findViewById(R.id.viewpager);
        ivCloseMatch = (ImageView) findViewById(R.id.ivCloseMatch);
        btnNextFrag = (ImageView) findViewById(R.id.arrowNext);
        btnPrevFrag = (ImageView) findViewById(R.id.arrowBack);
        btnLeftArrow = (ImageView) findViewById(R.id.small_arrow_left);
        btnRightArrow = (ImageView) findViewById(R.id.small_arrow_right);
        invisibleView = findViewById(R.id.invisibleView);
        ivCloseAddMember = (ImageView) findViewById(R.id.ivCloseAddMember);
        containerAddMember = (RelativeLayout) findViewById(R.id.container_add_contact);
        stickyList = (StickyListHeadersListView) findViewById(R.id.list);
        btnBack = (RelativeLayout) findViewById(R.id.container_menu_actionbar);
        zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
        ivCloseZoom = (ImageView) findViewById(R.id.ivCloseZoom);
        ivZoom = (PhotoView) findViewById(R.id.ivZoom);
        containerGrass = (RelativeLayout) findViewById(R.id.container_grass);

        ((TextView) findViewById(R.id.tv_title_actionbar)).setText(getResources().getString(R.string.matches_section)
                .toUpperCase());

        lvChat = (PullToRefreshListView) findViewById(R.id.listView);
        loading = (RelativeLayout) findViewById(R.id.loading);
        ivEmoticon = (ImageView) findViewById(R.id.ivEmoticon);
        ivAddImage = (ImageView) findViewById(R.id.ivAddImage);
        ivImageAdded = (ImageView) findViewById(R.id.ivImageAdded);
        etSendMessage = (EditText) findViewById(R.id.etSendMessage);
        tvNoMessages = (TextView) findViewById(R.id.tvNoMessages);
        btnSend = (Button) findViewById(R.id.btnSend);
        emojiconLayout = (FrameLayout) findViewById(R.id.emojiconLayout);

        ivAddImage.setOnClickListener(MatchChatActivity.this);
        btnSend.setOnClickListener(MatchChatActivity.this);
        ivEmoticon.setOnClickListener(MatchChatActivity.this);
        etSendMessage.setOnClickListener(MatchChatActivity.this);
        lvChat.setOnRefreshListener(this);

        // The inner ListView is made non-focusable, so it does not take focus when the list is
        // tapped or scrolled.
        lvChat.getRefreshableView().setCacheColorHint(android.R.color.transparent);
        lvChat.getRefreshableView().setFocusable(false);
        lvChat.getRefreshableView().setFocusableInTouchMode(false);

        // Admins delete the match from the group and leave only after confirmation; other users
        // simply leave.
        ivCloseMatch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isUserAdmin) {
                    deleteLiveMatch();
                } else {
                    finish();
                }
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }

        });

    }

    private void hideMemberLayout() {
        containerAddMember.setVisibility(View.GONE);
    }

    /**
     * Sets up the Facebook SDK, sets the app id from resources, and starts a login that asks for
     * the listed permissions. Any exception is ignored, so the chat opens even if this setup
     * fails.
     */
    private void initFacebookSession(Bundle savedInstanceState) {
        try {
            // Initialize the SDK before executing any other operations
            FacebookSdk.sdkInitialize(getApplicationContext());
            FacebookSdk.setApplicationId(getString(R.string.app_id));
            LoginManager.getInstance().logInWithReadPermissions(this,
                    Arrays.asList("email", "status_update", "publish_actions"));
        } catch (Exception ignored) {
        }
    }

    /**
     * Shows one blocking alert at a time. While alertDialog is non-null, later messages are
     * dropped; Accept clears it so the next alert can show. Because it cannot be cancelled, only
     * Accept clears it.
     */
    public void showAlert(String message, Context context) {
        try {
            if (alertDialog == null) {
                alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage(message);
                alertDialog.setCancelable(false);
                alertDialog.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog = null;
                    }
                });
                alertDialog.show();
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * The back key closes the zoom view first and leaves the screen only when no zoomed image is
     * shown.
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
     * Each report request gets its own handler holding its message id, so replies to several
     * reports record the right ids.
     */
    private final class HandlerReportComment implements ManagerConnection.ConnectionHandlerResponse {

        private int reportedMessageId;

        public HandlerReportComment(int chatMessageId) {
            this.reportedMessageId = chatMessageId;
        }

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (dialog != null) {
                dialog.dismiss();
            }

            // The id is recorded before the status code is checked, so a non-200 reply adds it too
            // and also shows the no-data alert.
            reportedMessagesId.add(String.valueOf(this.reportedMessageId));

            if (response.getStatusCode() != 200) {
                AlertClass.showAlert(getResources().getString(R.string.no_data), MatchChatActivity.this);
            }
        }

        @Override
        public void onError(String error) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }

    }

    /**
     * Asks for confirmation before reporting. Only the positive button calls clComment; the
     * negative button just closes the dialog.
     */
    private void showReportCommentDialog(final View flag) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.report_comment);
        builder.setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                clComment(flag);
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
     * Sets the flag icon to its on state and disables the flag so it can't be reported twice from
     * this view, then sends the report. The flag's tag is cast to the ChatMessage being reported.
     */
    private void clComment(View flag) {
        ((ImageView) flag).setImageResource(R.drawable.ic_flag_on);
        ((ImageView) flag).setEnabled(false);
        reportComment((ChatMessage) flag.getTag());
    }

    /**
     * Taps on a flag whose tag is not a ChatMessage are ignored.
     */
    View.OnClickListener clReportComment = new View.OnClickListener() {

        @Override
        public void onClick(final View flag) {
            if (flag.getTag() != null && flag.getTag() instanceof ChatMessage) {
                showReportCommentDialog(flag);
            }
        }
    };

    /**
     * When offline, no progress dialog opens and a no-internet alert shows instead.
     */
    private void reportComment(ChatMessage chatMessage) {
        if (ManagerConnection.checkInternetConnection(this)) {
            dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
            ConnectionsWSFan10 c = new ConnectionsWSFan10(MatchChatActivity.this);
            c.reportComment(userId, chatMessage.getId(), new HandlerReportComment(chatMessage.getId()));
        } else {
            AlertClass.showAlert(getResources().getString(R.string.no_internet), this);
        }
    }

    /**
     * When a request is already running, nothing is sent. With addOnTop (a pull for older
     * history), page `page` is requested, anchored at the first message of the page at index page
     * - 2, with a null anchor when that page is missing or empty. Otherwise page 1 is requested,
     * anchored at the newest known id. Example: lastMessageIdReceived -1 and a loaded maximum of
     * 418 send 418. Pulls reply to hrRefreshMessages, other requests to hrGetMessages.
     */
    private void getChatMessages(boolean addOnTop) {
        Log.i("ChatFragment", "Get Chat Messages");
        if (!isRefreshing.get()) {
            isRefreshing.set(true);
            if (ManagerConnection.checkInternetConnection(this)) {
                ConnectionsWSFan10 connectionFan = new ConnectionsWSFan10(this);

                if (addOnTop) {
                    // page was already raised by onRefresh, so index page - 2 is the tail page,
                    // the oldest loaded history. An index past the end sends a null anchor.
                    if ((page - 2) < this.messagesPerPage.size()) {
                        if (messagesPerPage.get(page - 2) != null && !messagesPerPage.get(page - 2).isEmpty()
                                && messagesPerPage.get(page - 2).getFirst() != null) {
                            connectionFan.getChatMessages(this.teamId + "", userId + "", page,
                                    messagesPerPage.get(page - 2).getFirst().getId(), hrRefreshMessages);
                        } else {
                            connectionFan.getChatMessages(this.teamId + "", userId + "", page, null, hrRefreshMessages);
                        }
                    } else {
                        connectionFan.getChatMessages(this.teamId + "", userId + "", page, null, hrRefreshMessages);
                    }
                } else {
                    // With a non-empty head page, only messages after the newest id are asked for.
                    // With no pages loaded, a plain page 1 request is sent.
                    if (!messagesPerPage.isEmpty()) {
                        if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty()
                                && messagesPerPage.getFirst().getLast() != null) {
                            connectionFan.getChatMessages(this.teamId + "", userId + "", 1,
                                    lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived,
                                    hrGetMessages);
                        } else {
                            connectionFan.getChatMessages(this.teamId + "", userId + "", 1, null, hrGetMessages);
                        }
                    } else {
                        connectionFan.getChatMessages(this.teamId + "", userId + "", 1, null, hrGetMessages);
                    }
                }
            } else {
                // Offline: the lock is released, loading is hidden, a pull's page step is given
                // back and its indicator closed, and an alert is shown.
                this.isRefreshing.set(false);
                loading.setVisibility(View.GONE);
                if (addOnTop) {
                    undoPull();
                }
                try {
                    showAlert(getResources().getString(R.string.no_internet), MatchChatActivity.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (addOnTop) {
            // This pull gets no request of its own: its page step is undone and the indicator closed.
            undoPull();
        }
    }

    /** Gives back the page step of a pull that sends no request and closes its indicator after 500 ms. */
    private void undoPull() {
        page--;
        // new Handler() binds to the calling thread's looper. onRefresh calls this on the UI
        // thread, so onRefreshComplete runs there too.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                lvChat.onRefreshComplete();
            }
        }, 500);
    }

    /**
     * Polling path, also used after a send. With a non-empty head page, only messages after the
     * newest id are requested and handled by hrUpdateMessages; otherwise page 1 is loaded through
     * hrGetMessages. Unlike getChatMessages, going offline shows no alert here, so timer ticks
     * don't raise repeated dialogs.
     */
    private void updateMessages() {
        if (!isRefreshing.get()) {
            isRefreshing.set(true);
            if (ManagerConnection.checkInternetConnection(this)) {
                ConnectionsWSFan10 connectionFan = new ConnectionsWSFan10(this);

                if (!messagesPerPage.isEmpty() && messagesPerPage.getFirst() != null
                        && !messagesPerPage.getFirst().isEmpty() && messagesPerPage.getFirst().getLast() != null) {
                    connectionFan.updateChatMessages(this.teamId + "", userId + "",
                            lastMessageIdReceived < 0 ? getMaxChatMessageId() : lastMessageIdReceived,
                            hrUpdateMessages);
                } else {
                    connectionFan.getChatMessages(this.teamId + "", userId + "", 1, null, hrGetMessages);
                }
            } else {
                loading.setVisibility(View.GONE);
                isRefreshing.set(false);
            }
        }
    }

    /**
     * After a send, a screen with no pages does a full first load; otherwise an incremental update
     * brings in the sent message like any other new one.
     */
    private void getChatMessagesSend() {
        if (messagesPerPage.isEmpty()) {
            getChatMessages(false);
        } else {
            updateMessages();
        }
    }

    /**
     * The first reply replaces or creates the head page, scrolls to the bottom, shows the
     * empty-chat text when there are no messages, and starts the polling timer. Later replies add
     * a non-empty result as a new head page and redraw without scrolling. Both paths release
     * isRefreshing at the end.
     */
    ManagerConnection.ConnectionHandlerResponse hrGetMessages = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);
            if (response.getStatusCode() == 200) {
                // firstTime decides between the initial load and a later full reload.
                if (firstTime) {
                    JSONParser parser = new JSONParser(MatchChatActivity.this);
                    LinkedList<ChatMessage> messages = parser.parseChatMessages(response.getResponse());
                    if (messages != null && !messages.isEmpty()) {
                        // With fewer than 3 messages and the panel open, invisibleView is shown as
                        // filler above the short list.
                        if (messages.size() < 3 && isShowingBox) {
                            findViewById(R.id.invisibleView).setVisibility(View.VISIBLE);
                        }
                        // The fresh first page takes the place of any head page already present
                        // instead of being added next to it.
                        if (!messagesPerPage.isEmpty()) {
                            messagesPerPage.removeFirst();
                            messagesPerPage.addFirst(messages);
                        } else {
                            messagesPerPage.addFirst(messages);
                        }
                        loadChatListPage1();
                        tvNoMessages.setVisibility(View.GONE);
                    } else {
                        lvChat.setVisibility(View.GONE);
                        tvNoMessages.setText(R.string.chat_no_messages);
                        tvNoMessages.setVisibility(View.VISIBLE);
                    }
                    // The message count is stored under "Group" + teamId in a separate preferences
                    // file. It is skipped only when parsing returned null.
                    if (messages != null) {
                        SharedPreferences preferences = getSharedPreferences("fan10_comment_preferences", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("Group" + teamId, messages.size());
                        editor.commit();
                    }
                    // The polling timer starts here even when the chat is empty, and clearing
                    // firstTime also lets the drag handle respond.
                    initTimer();
                    firstTime = false;
                } else {
                    JSONParser parser = new JSONParser(MatchChatActivity.this);
                    LinkedList<ChatMessage> messages = parser.parseChatMessages(response.getResponse());
                    if (messages != null) {
                        if (messages.size() < 3 && isShowingBox) {
                            findViewById(R.id.invisibleView).setVisibility(View.VISIBLE);
                        }

                        if (!messages.isEmpty()) {
                            messagesPerPage.addFirst(messages);
                        }

                        loadChatList();

                        if (!messages.isEmpty()) {
                            tvNoMessages.setVisibility(View.GONE);
                        }

                        SharedPreferences preferences = getSharedPreferences("fan10_comment_preferences", 0);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putInt("Group" + teamId, messages.size());
                        editor.commit();
                    }
                }
            }
            MatchChatActivity.this.isRefreshing.set(false);
        }

        @Override
        public void onError(String error) {
            loading.setVisibility(View.GONE);
            MatchChatActivity.this.isRefreshing.set(false);
        }
    };

    ManagerConnection.ConnectionHandlerResponse hrUpdateMessages = new ManagerConnection.ConnectionHandlerResponse() {

        // Merges only the messages newer than the last seen id. lastMessageIdReceived takes the id
        // of the reply's last element, so the next poll starts after it. A new head page is added
        // only for top-level messages, and page rises with it. Example: 2 pages with page 2 become
        // 3 pages with page 3, so a later pull reads the tail at index 2. Replies alone change
        // only existing messages in place.
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);
            if (response.getStatusCode() == 200) {
                JSONParser parser = new JSONParser(MatchChatActivity.this);
                LinkedList<ChatMessage> messages = parser.parseChatMessages(response.getResponse());
                if (messages != null) {
                    LinkedList<ChatMessage> addOnTop = new LinkedList<ChatMessage>();
                    // A parentMessageId below zero marks a top-level message; anything else is a
                    // reply. A reply is attached under its parent in every loaded page and in this
                    // response. If no such message has that id, nothing receives the reply and it
                    // does not appear.
                    for (ChatMessage chatMessage : messages) {
                        // Check if is top level message
                        if (chatMessage.getParentMessageId() < 0) {
                            addOnTop.add(chatMessage);
                        } else {
                            // Add as response to the right parent message
                            for (LinkedList<ChatMessage> messageList : messagesPerPage) {
                                matchMessageWithParent(chatMessage, messageList);
                            }
                            matchMessageWithParent(chatMessage, addOnTop);
                        }
                    }
                    // An empty reply leaves lastMessageIdReceived as it was, so the next poll asks
                    // from the same point.
                    if (!messages.isEmpty()) {
                        lastMessageIdReceived = messages.getLast().getId();
                    }
                    if (!addOnTop.isEmpty()) {
                        page++;
                        messagesPerPage.addFirst(addOnTop);
                    }
                    loadChatList();
                    if (!addOnTop.isEmpty()) {
                        tvNoMessages.setVisibility(View.GONE);
                    }
                    // Stores the count of new top-level messages, which is 0 when only replies
                    // arrived.
                    SharedPreferences preferences = getSharedPreferences("fan10_comment_preferences", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("Group" + teamId, addOnTop.size());
                    editor.commit();
                }
            }
            MatchChatActivity.this.isRefreshing.set(false);
        }

        @Override
        public void onError(String error) {
            loading.setVisibility(View.GONE);
            MatchChatActivity.this.isRefreshing.set(false);
        }
    };

    ManagerConnection.ConnectionHandlerResponse hrRefreshMessages = new ManagerConnection.ConnectionHandlerResponse() {

        // Completes the pull indicator before anything else, whatever the outcome. An older page
        // is added at the tail and the view stays on what the reader saw. A non-200 reply or an
        // error gives back the page step taken by onRefresh.
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);
            if (lvChat.isRefreshing()) {
                lvChat.onRefreshComplete();
            }
            if (response.getStatusCode() == 200) {
                JSONParser parser = new JSONParser(MatchChatActivity.this);
                LinkedList<ChatMessage> messages = parser.parseChatMessages(response.getResponse());
                if (messages != null) {
                    // An empty older page means the history is used up. page is stepped back so
                    // the next pull asks for the same page number again, and with no rows added
                    // the list stays at its top.
                    if (messages.isEmpty()) {
                        page--;
                    } else {
                        tvNoMessages.setVisibility(View.GONE);
                        messagesPerPage.addLast(messages);
                    }
                    loadChatListRefresh();
                    SharedPreferences preferences = getSharedPreferences("fan10_comment_preferences", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("Group" + teamId, messages.size());
                    editor.commit();
                }
            } else {
                // A non-200 reply loads nothing, so the page number is stepped back and the next
                // pull asks for the same page.
                page--;
            }
            MatchChatActivity.this.isRefreshing.set(false);
        }

        @Override
        public void onError(String error) {
            loading.setVisibility(View.GONE);
            if (lvChat.isRefreshing()) {
                lvChat.onRefreshComplete();
            }
            page--;
            MatchChatActivity.this.isRefreshing.set(false);
        }
    };

    /**
     * A non-empty reply is added as a new head page, the list scrolls to the bottom, the message
     * count is stored, and the lock is released.
     */
    ManagerConnection.ConnectionHandlerResponse hrGetMessagesSend = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            loading.setVisibility(View.GONE);
            if (response.getStatusCode() == 200) {
                JSONParser parser = new JSONParser(MatchChatActivity.this);
                LinkedList<ChatMessage> messages = parser.parseChatMessages(response.getResponse());
                if (messages != null) {
                    if (!messages.isEmpty()) {
                        messagesPerPage.addFirst(messages);
                    }
                    loadChatListPage1();
                    SharedPreferences preferences = getSharedPreferences("fan10_comment_preferences", 0);
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("Group" + teamId, messages.size());
                    editor.commit();
                }
            }
            MatchChatActivity.this.isRefreshing.set(false);
        }

        @Override
        public void onError(String error) {
            loading.setVisibility(View.GONE);
            MatchChatActivity.this.isRefreshing.set(false);
        }
    };

    ManagerConnection.ConnectionHandlerResponse handlerResponseSend = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Runs on any server reply, success or not: the reply target is cleared, sending is
            // re-enabled and the text input comes back in place of the image preview. page is
            // raised by the follow-up update when it adds a new top-level page.
            chatMessageIdForReply = -1;
            isFirstSend = false;
            loading.setVisibility(View.GONE);
            isSendingImage = false;
            btnSend.setEnabled(true);
            ivImageAdded.setVisibility(View.GONE);
            etSendMessage.setVisibility(View.VISIBLE);
            ivEmoticon.setVisibility(View.VISIBLE);
            // Only a 200 reply fetches new messages so the sent one shows up; any other status
            // shows the not-sent alert.
            if (response.getStatusCode() == 200) {
                Log.i("ChatFragment", "Sended Chat Message");
                getChatMessagesSend();
            } else {
                showAlert(getResources().getString(R.string.message_not_sended), MatchChatActivity.this);
            }
        }

        // On a transport error only sending is re-enabled: the image preview, the hidden text
        // input and the reply target stay as they were, so the same image can be sent again.
        @Override
        public void onError(String error) {
            btnSend.setEnabled(true);
            isSendingImage = false;
            showAlert(getResources().getString(R.string.no_data), MatchChatActivity.this);
        }
    };

    /**
     * Searches depth first through the list and each message's nested responses. The reply is
     * appended at the end of the responses of the message whose id equals its parentMessageId, and
     * a missing responses list is created first. Example: reply with parent 57, where 57 is a
     * reply of 40: the search descends into 40's responses and adds the reply under 57.
     */
    public void matchMessageWithParent(ChatMessage sonMessage, LinkedList<ChatMessage> listMessages) {
        for (ChatMessage message : listMessages) {
            if (message.getId() == sonMessage.getParentMessageId()) {
                if (message.getResponses() == null) {
                    message.setResponses(new LinkedList<ChatMessage>());
                }
                message.getResponses().addLast(sonMessage);
                return;
            } else if (message.getResponses() != null && !message.getResponses().isEmpty()) {
                matchMessageWithParent(sonMessage, message.getResponses());
            }
        }
    }

    /**
     * For video messages with a connection: the YOUTUBE type opens YoutubeSimplePlayer when the
     * package named in the check is installed, and otherwise opens the URL through a view intent.
     * Other video types open VideoPlayerStreaming. Non-video messages open the zoom view with the
     * tapped ImageView's drawable. Any exception, such as a caller that is not an ImageView, is
     * swallowed.
     */
    OnItemClickListener imageListener = new OnItemClickListener() {

        @Override
        public void onClick(View caller, Object obj) {
            if (obj instanceof ChatMessage) {
                try {
                    ChatMessage message = (ChatMessage) obj;
                    if (message.isVideoType()) {
                        if (ManagerConnection.checkInternetConnection(MatchChatActivity.this)) {
                            if (message.getType() == ChatMessage.MessageType.YOUTUBE) {
                                if (GenericUtilities.isAppInstalled(MatchChatActivity.this, "com.google.android.youtube")) {
                                    Intent intent = new Intent(MatchChatActivity.this, YoutubeSimplePlayer.class);
                                    intent.putExtra("videoURL", message.getMessage());
                                    MatchChatActivity.this.startActivity(intent);
                                } else {
                                    GenericUtilities.launchIntentViewURL(MatchChatActivity.this, message.getMessage());
                                }
                            } else {
                                Intent intent = new Intent(MatchChatActivity.this, VideoPlayerStreaming.class);
                                intent.putExtra("videoUrl", message.getMessage());
                                MatchChatActivity.this.startActivity(intent);
                            }
                        } else {
                            showAlert(getResources().getString(R.string.no_internet), MatchChatActivity.this);
                        }
                    } else {
                        // go full screen
                        setZoomLayout(((ImageView) caller).getDrawable());
                    }
                } catch (Exception e) {
                }
            }
        }
    };

    /**
     * Sends a like for the tapped message and shows the loading overlay until hrLikeMessage
     * answers. The user id is read again from preferences in a local variable.
     */
    OnItemClickListener clickLike = new OnItemClickListener() {

        @Override
        public void onClick(View caller, Object data) {
            if (data != null && data instanceof ChatMessage) {
                if (MatchChatActivity.this != null
                        && ManagerConnection.checkInternetConnection(MatchChatActivity.this)) {
                    ConnectionsWSFan10 conFan = new ConnectionsWSFan10(MatchChatActivity.this);
                    loading.setVisibility(View.VISIBLE);
                    SharedPreferences preferences = getSharedPreferences("Fan10Preferences", 0);
                    String userId = preferences.getString("userId", "");
                    // Remembered so the reply handler can update this message locally instead of
                    // reloading the chat.
                    lastLikedMessage = (ChatMessage) data;
                    conFan.likeMessage(userId + "", lastLikedMessage.getId() + "", hrLikeMessage);
                } else {
                    loading.setVisibility(View.GONE);
                    try {
                        showAlert(MatchChatActivity.this.getResources().getString(R.string.no_internet),
                                MatchChatActivity.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Makes the next send a reply to the tapped message and opens the keyboard on the input.
     * handlerResponseSend clears the target after the server answers.
     */
    OnItemClickListener clickReply = new OnItemClickListener() {

        @Override
        public void onClick(View caller, Object data) {
            if (data != null && data instanceof ChatMessage) {
                ChatMessage currentChatMessage = (ChatMessage) data;
                chatMessageIdForReply = currentChatMessage.getId();
                if (etSendMessage != null) {
                    etSendMessage.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(etSendMessage, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }
    };
    /**
     * Toggles whether the message lists all of its replies or only the first
     * MAX_CHAT_MESSAGES_REPLIES, then redraws the list from the loaded pages.
     */
    OnItemClickListener clickShowAllReplies = new OnItemClickListener() {

        @Override
        public void onClick(View caller, Object data) {
            if (data != null && data instanceof ChatMessage) {
                ChatMessage currentchatMessage = (ChatMessage) data;
                if (currentchatMessage.isShowAllReplies()) {
                    currentchatMessage.setShowAllReplies(false);
                } else {
                    currentchatMessage.setShowAllReplies(true);
                }
                loadChatList();
            }
        }
    };

    /**
     * On a 200 reply whose "response" boolean is true, the remembered message is marked liked and
     * its count raised by one, then the list is redrawn. Example: 4 likes become 5. Any other
     * reply shows the not-liked alert, and after a reply the remembered message is cleared.
     */
    ManagerConnection.ConnectionHandlerResponse hrLikeMessage = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject obj = new JSONObject(response.getResponse());
                    if (obj.optBoolean("response", false)) {
                        if (lastLikedMessage != null) {
                            lastLikedMessage.setLiked(true);
                            lastLikedMessage.setLikes(lastLikedMessage.getLikes() + 1);
                            loadChatList();
                        }
                    } else {
                        AlertClass.showAlert(getResources().getString(R.string.message_not_liked), MatchChatActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.message_not_liked), MatchChatActivity.this);
            }
            lastLikedMessage = null;
        }

        @Override
        public void onError(String error) {
            if (loading != null) {
                loading.setVisibility(View.GONE);
            }
            AlertClass.showAlert(getResources().getString(R.string.message_not_liked), MatchChatActivity.this);
        }
    };

    /**
     * Reads the result from the reply text: a "response" object whose description contains the
     * sent phrase means success; an "error" string containing the already-sent sentence means
     * already invited; everything else means the user was not added. The member panel is hidden on
     * every path.
     */
    ManagerConnection.ConnectionHandlerResponse hrAddMember = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            dialog.dismiss();
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject object = new JSONObject(response.getResponse());
                    JSONObject obj = object.optJSONObject("response");
                    if (obj != null) {
                        String description = obj.optString("description");
                        if ((description != null) && (!description.isEmpty())
                                && (description.contains("has been succesfully sent"))) {
                            AlertClass.showAlert(getResources().getString(R.string.add_successful),
                                    MatchChatActivity.this);
                        } else {
                            AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                                    MatchChatActivity.this);
                        }
                    } else {
                        String error = object.optString("error");
                        if ((error != null) && (!error.isEmpty())
                                && error.contains("The invitation has been already sent in the past.")) {
                            AlertClass.showAlert(getResources().getString(R.string.error_already_invited),
                                    MatchChatActivity.this);
                        } else {
                            AlertClass.showAlert(getResources().getString(R.string.error_user_not_added),
                                    MatchChatActivity.this);
                        }
                    }
                    hideMemberLayout();
                } catch (JSONException jsonException) {
                    AlertClass
                            .showAlert(getResources().getString(R.string.error_user_not_added), MatchChatActivity.this);
                    hideMemberLayout();
                    jsonException.printStackTrace();
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.error_user_not_added), MatchChatActivity.this);
            }
            hideMemberLayout();
        }

        @Override
        public void onError(String error) {
            dialog.dismiss();
            hideMemberLayout();
            AlertClass.showAlert(getResources().getString(R.string.error_user_not_added), MatchChatActivity.this);
        }
    };

    /**
     * Uploads imageBitmap to this match's chat, as a reply when chatMessageIdForReply is 0 or
     * more. isSendingImage pauses polling until handlerResponseSend answers. Offline, send is
     * re-enabled and the preview stays.
     */
    private void sendImage() {
        if (ManagerConnection.checkInternetConnection(this)) {
            if (!groupChat && isFirstSend) {
                postFacebook();
            }
            isSendingImage = true;
            ConnectionsWSFan10 connectionFan = new ConnectionsWSFan10(this);
            if (chatMessageIdForReply < 0) {
                connectionFan.setChatImage(userId + "", teamId + "", null, imageBitmap, false, handlerResponseSend);
            } else {
                connectionFan.setChatImage(userId + "", teamId + "", chatMessageIdForReply + "", imageBitmap, false,
                        handlerResponseSend);
            }
        } else {
            btnSend.setEnabled(true);
            showAlert(getResources().getString(R.string.no_internet), MatchChatActivity.this);
        }
    }

    /**
     * Posts the text as a top-level message, or as a reply when a reply target is set. Offline,
     * the text is put back into the input so it is not lost, and send is re-enabled.
     */
    private void sendChatMessage(String message) {
        if (ManagerConnection.checkInternetConnection(this)) {
            if (!groupChat && isFirstSend) {
                postFacebook();
            }
            ConnectionsWSFan10 connectionFan = new ConnectionsWSFan10(this);
            if (chatMessageIdForReply < 0) {
                connectionFan.setChatMessages(userId + "", message, teamId + "", null, handlerResponseSend);
            } else {
                connectionFan.setChatMessages(userId + "", message, teamId + "", chatMessageIdForReply + "",
                        handlerResponseSend);
            }
        } else {
            btnSend.setEnabled(true);
            etSendMessage.setText(message);
            showAlert(getResources().getString(R.string.no_internet), MatchChatActivity.this);
        }
    }

    private void hideEmoji() {
        isEmojiVisible = false;
        emojiconLayout.setVisibility(View.GONE);
    }

    /**
     * Redraws without changing the scroll position. Any exception during the rebuild is only
     * logged.
     */
    private void loadChatList() {
        try {
            initChatList();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Redraws and then selects the adapter's item count, which moves the list to its end, where
     * the newest messages are drawn.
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

    private void loadChatListRefresh() {
        // Measured before initChatList replaces the items, so the difference after the redraw is
        // the number of rows added. It stays 0 when no adapter is set yet.
        int previousCount = 0;
        if (lvChat != null && lvChat.getRefreshableView().getAdapter() != null) {
            previousCount = lvChat.getRefreshableView().getAdapter().getCount();
        }
        try {
            initChatList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (lvChat != null) {
                if (lvChat.getRefreshableView().getAdapter() != null) {
                    // Keeps the reader where they were: the older page is drawn above the old
                    // content, so selecting the number of added rows lands on the first row that
                    // was visible before. For example, 20 added rows give selection 20. The count
                    // includes the replies drawn under the page's messages.
                    int addedRows = lvChat.getRefreshableView().getAdapter().getCount() - previousCount;
                    lvChat.getRefreshableView().setSelection(addedRows);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flattens every loaded page into rows. Pages are walked from the tail to the head, each at
     * level 0 with an empty parent name, so the oldest history comes first. The user is loaded if
     * not cached, and its username is compared with each author. The adapter is created once and
     * reused afterwards, which keeps the list's scroll state across redraws.
     */
    private void initChatList() {
        lvChat.setVisibility(View.VISIBLE);
        ArrayList<Item> chatItems = new ArrayList<Item>();

        if (ResourcesFan10.getInstance(this).getUser() == null) {
            UserManager.loadUser(this);
        }

        String moderator = ResourcesFan10.getInstance(this).getUser().getUsername();

        for (int i = messagesPerPage.size() - 1; i >= 0; i--) {
            generateItemList(moderator, chatItems, messagesPerPage.get(i), -1, "");
        }
        if (adapterChat != null) {
            adapterChat.setItemsList(chatItems);
            adapterChat.notifyDataSetChanged();
        } else {
            adapterChat = new AdapterGeneric(MatchChatActivity.this, chatItems);
            lvChat.setAdapter(adapterChat);
        }

    }

    /**
     * @param moderator
     *            name of the moderator
     * @param itemList
     *            combined list of everything to draw
     * @param chatMessages
     *            list of messages to form the list
     * @param currentLevel
     *            incremental level that indicates how deep is the message with respect to the parent post
     * @param whoCommentedFather
     *            User name of the person who commented the parent
     */
    private void generateItemList(String moderator, ArrayList<Item> itemList, List<ChatMessage> chatMessages,
            int currentLevel, String whoCommentedFather) {
        // Each call is one level deeper than its caller. initChatList passes -1, so top-level
        // messages get level 0, their replies 1, and replies to those 2.
        int newLevel = currentLevel + 1;
        for (int i = 0; i < chatMessages.size(); i++) {
            generateItemChatMessage(moderator, itemList, chatMessages, chatMessages.get(i), newLevel,
                    whoCommentedFather);
        }
    }

    /**
     * 
     * @param moderator
     *            name of the moderator
     * @param itemList
     *            combined list of everything to draw
     * @param chatMessages
     *            list of messages to form the list
     * @param chatMessage
     *            the message to be processed with the item
     * @param currentLevel
     *            incremental level that indicates how deep is the message with respect to the parent post
     * @param whoCommentedFather
     *            User name of the person who commented the parent
     */
    private void generateItemChatMessage(String moderator, ArrayList<Item> itemList, List<ChatMessage> chatMessages,
            ChatMessage chatMessage, int currentLevel, String whoCommentedFather) {

        // Check is a valid chat message to be added
        if (chatMessage == null || moderator == null || chatMessage.getType() == null
                || !chatMessage.hasValidType()) {
            return;
        }

        // A null message, a missing or invalid type, or a null username skips the message and all
        // of its replies.
        Item item = null;
        // True when the author's name differs, ignoring case, from the current user's username. It
        // is passed to setCurrentUserTheAuthor on normal messages.
        boolean highLightedBackground = !moderator.equalsIgnoreCase(chatMessage.getUserName()) ? true : false;
        // Only NORMAL rows get every listener: image, report flag, like, reply and show-all.
        // TWITTER rows get like, reply and show-all, video rows get only the video tap, and the
        // default row gets none.
        switch (chatMessage.getType()) {
            case NORMAL:
                item = new ItemChatMessageV2(MatchChatActivity.this, ResourcesFan10.getInstance(this).getUser()
                        .getUserId(), reportedMessagesId);
                ItemChatMessageV2 iChat = (ItemChatMessageV2) item;
                iChat.setClickListener(imageListener);
                iChat.setClickListenerFlag(clReportComment);
                iChat.setClickListenerLike(clickLike);
                iChat.setClickListenerReply(clickReply);
                iChat.setClickShowAllReplies(clickShowAllReplies);
                iChat.setCurrentUserTheAuthor(highLightedBackground);
                break;
            case TWITTER:
                item = new ItemChatTwitterV2(MatchChatActivity.this, ResourcesFan10.getInstance(this).getUser()
                        .getUserId());
                ItemChatTwitterV2 iChatTwitter = (ItemChatTwitterV2) item;
                iChatTwitter.setClickListenerLike(clickLike);
                iChatTwitter.setClickListenerReply(clickReply);
                iChatTwitter.setClickShowAllReplies(clickShowAllReplies);
                break;
            case YOUTUBE:
            case VINE:
                item = new ItemChatVideoV2(MatchChatActivity.this, ResourcesFan10.getInstance(this).getUser()
                        .getUserId());
                ((ItemChatVideoV2) item).setOnClickVideo(imageListener);
                break;
            case INSTAGRAM:
                break;
            default:
                item = new ItemChatMessageV2(MatchChatActivity.this, ResourcesFan10.getInstance(this).getUser()
                        .getUserId(), reportedMessagesId);
                break;
        }

        // Set the level at which the comment was made
        chatMessage.setMessageLevel(currentLevel);
        // Level and parent name are written onto the message itself on every redraw, so they
        // always match the position last drawn.
        chatMessage.setParentUserName(whoCommentedFather);
        item.setData(chatMessage);
        itemList.add(item);

        // Create items based on their responses
        if (chatMessage.getResponses() != null && !chatMessage.getResponses().isEmpty()) {
            String messageAuthor = chatMessage.getUserName();
            // Collapsed threads with more than MAX_CHAT_MESSAGES_REPLIES replies draw only the
            // first that many; clickShowAllReplies expands them. Replies get this message's level,
            // which generateItemList raises by one, and this author as their parent name.
            if (chatMessage.getResponses().size() > ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES && !chatMessage.isShowAllReplies()) {
                generateItemList(moderator, itemList, chatMessage.getResponses().subList(0, ConstantsDefinitions.MAX_CHAT_MESSAGES_REPLIES), currentLevel,
                        messageAuthor);
            } else {
                generateItemList(moderator, itemList, chatMessage.getResponses(), currentLevel, messageAuthor);
            }
        }
    }

    /**
     * The first poll runs after 50 ms, then one every TIMER_TIME ms at a fixed rate. The task
     * posts to the UI thread, so updateMessages and the view updates it causes run there.
     */
    private void initTimer() {
        timer = new Timer();

        try {
            timer.scheduleAtFixedRate(new TimerTask() {

                @Override
                public void run() {
                    if (MatchChatActivity.this != null) {
                        MatchChatActivity.this.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // Polls are skipped during an image upload; the send reply handler
                                // then fetches new messages itself.
                                if (!isSendingImage) {
                                    updateMessages();
                                }
                            }
                        });
                    }
                }
            }, 50, TIMER_TIME);
        } catch (Exception e) {
            e.printStackTrace();
            if (timer != null) {
                timer.cancel();

            }
            // If scheduling throws, the timer is cancelled and a new one is tried by calling
            // initTimer again.
            initTimer();
        }
    }

    /**
     * The field is cleared, so a later initTimer makes a fresh Timer.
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

    /**
     * Changes the chat that later requests and the stored count refer to; requests already sent
     * are unaffected.
     */
    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    /**
     * Stops the timeline, chat and clock timers. A task that is already running finishes, but no
     * more runs are scheduled. The pending image bitmap is freed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelTimerTimeline();
        cancelTimer();
        cancelChronometerTimer();
        if (imageBitmap != null) {
            imageBitmap.recycle();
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
     * Raises page before asking for older messages; getChatMessages and hrRefreshMessages lower it
     * again if the pull brings nothing.
     */
    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        page++;
        getChatMessages(true);
    }

    /**
     * One handler for the composer. Tapping the input closes the emoji panel. The emoji icon opens
     * the panel and hides the keyboard. A flag view opens the report dialog.
     */
    @Override
    public void onClick(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (v.getId()) {
            case R.id.etSendMessage:
                if (isEmojiVisible) {
                    hideEmoji();
                }
                break;
            case R.id.ivEmoticon:
                isEmojiVisible = true;
                emojiconLayout.setVisibility(View.VISIBLE);
                imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);
                break;
            case R.id.ivAddImage:
                showPickImageDialog();
                break;
            case R.id.flagPeople:
                showReportCommentDialog(v);
                break;
            case R.id.btnSend:
                // Text wins when the input is visible and not empty. An image preview hides the
                // input, so the image branch runs then. Send is disabled until the server answers,
                // so a message can't be sent twice.
                if ((etSendMessage.getText() != null && !etSendMessage.getText().toString().isEmpty() && etSendMessage
                        .getVisibility() == View.VISIBLE)) {
                    String message = etSendMessage.getText().toString();
                    etSendMessage.setText("");
                    btnSend.setEnabled(false);
                    sendChatMessage(message);
                } else if (imageBitmap != null && ivImageAdded.getVisibility() == View.VISIBLE) {
                    btnSend.setEnabled(false);
                    sendImage();
                }
                // After any send tap the keyboard and the emoji panel are closed, even when there
                // was nothing to send.
                imm.hideSoftInputFromWindow(etSendMessage.getWindowToken(), 0);

                hideEmoji();
                break;
        }
    }

    /**
     * A two-choice dialog: camera capture or gallery pick. Each choice closes the dialog after
     * starting its intent.
     */
    private void showPickImageDialog() {
        final Dialog alert = new Dialog(this, R.style.CustomDialogTheme);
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

    /**
     * Request code 2 is handled in onActivityResult by reading the picked image's file path.
     */
    private void dispatchGalleryIntent() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2);
    }

    /**
     * Creates the output file first and stores its path for onActivityResult; request code 1 marks
     * the camera. If file creation fails the path becomes null, so the result is ignored, although
     * the camera intent is still started.
     */
    private void dispatchTakePictureIntent() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        try {
            myPictureFile = PhotoManager.createImageFile();
            mCurrentPhotoPath = myPictureFile.getAbsolutePath();
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(myPictureFile));
        } catch (IOException ex) {
            ex.printStackTrace();
            // Error occurred while creating the File
            myPictureFile = null;
            mCurrentPhotoPath = null;
        }

        startActivityForResult(takePictureIntent, 1);
    }

    /**
     * Both image results decode a subsampled bitmap, correct its orientation from the file, and
     * show it in place of the text input and emoji icon. Other request codes go to the superclass
     * and then to SimpleFacebook.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK && mCurrentPhotoPath != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size above 1 decodes a reduced bitmap, which keeps memory use
                        // down for large camera photos.
                        options.inSampleSize = 5;
                        imageBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath, options);
                        if (imageBitmap != null) {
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
                if (resultCode == RESULT_OK && imageReturnedIntent != null) {
                    Uri selectedImage = imageReturnedIntent.getData();

                    String[] filePath = { MediaStore.Images.Media.DATA };
                    // Looks up the file path of the picked content. The path stays null when the
                    // cursor is empty or has no such column.
                    Cursor cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
                    String selectedImagePath = null;
                    if (cursor.moveToFirst() && cursor.getColumnIndex(filePath[0]) >= 0)
                        selectedImagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
                    cursor.close();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 5;
                    imageBitmap = BitmapFactory.decodeFile(selectedImagePath, options);
                    if (imageBitmap != null) {
                        ivImageAdded.setVisibility(View.VISIBLE);
                        etSendMessage.setVisibility(View.GONE);
                        ivEmoticon.setVisibility(View.GONE);
                        imageBitmap = BitmapManager.imageOreintationValidator(imageBitmap, selectedImagePath);
                        ivImageAdded.setImageBitmap(imageBitmap);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
                SimpleFacebook.getInstance().onActivityResult(requestCode, resultCode, imageReturnedIntent);
                break;
        }

    }

    /**
     * Publishes a story text of the two team names joined by " vs ". Example: teams A and B give
     * "A vs B". Nothing is posted when either team is missing, and any error is ignored so sending
     * is not affected.
     */
    private void postFacebook() {
        ManagerFacebook facebook = new ManagerFacebook(this);
        try {
            if (match != null && match.getTeam_a() != null && match.getTeam_b() != null) {
                facebook.publishStory(match.getTeam_a() + " vs " + match.getTeam_b());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The last state applied by refreshMatchStatus; a change of period against it restarts the
     * clock.
     */
    private MatchState lastMatchState = null;
    /**
     * matchTime holds either "mm:ss" for the ticking clock or a status label. The minute and
     * second strings hold the last tick's two-digit parts.
     */
    private String chronometerMinutes = "", chronometerSeconds = "", matchTime = "", matchResult = "";

    /**
     * Runs on the UI thread and locks on the activity, the same lock as the clock task. The score
     * is updated on every call. The time is reset and the clock restarted only for the first state
     * or a new period, so between server updates the local clock keeps counting. Example: two
     * updates 15 s apart, both in FIRST_HALF, leave the running clock as it is.
     */
    public void refreshMatchStatus(final MatchState matchState) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    synchronized (MatchChatActivity.this) {

                        // Update result with current goals
                        updateMatchResult(matchState);

                        // Check if the timer should be initialized
                        if ((lastMatchState == null) || (lastMatchState.getPeriod() != matchState.getPeriod())) {
                            updateMatchTime(matchState);

                            // Handle a new period
                            cancelChronometerTimer();
                            initChronometerTimer();
                        }
                        // Saved after the check, so the next call compares against this state's
                        // period.
                        lastMatchState = matchState;
                    }
                }
            });
        }
    }

    // Region Chronometer Timer
    private void initChronometerTimer() {
        // Each timer is captured as ownTimer, and a run does nothing once chronometerTimer points
        // at a newer timer. A task still running while it is replaced therefore cannot overwrite
        // the new time. Each tick reads "mm:ss" from matchTime and adds one second, rolling 60
        // seconds into the next minute. Example: "44:59" becomes "45:00".
        final Timer ownTimer = new Timer();
        TimerTask timeTask = new TimerTask() {

            @Override
            public void run() {
                synchronized (MatchChatActivity.this) {
                    if (chronometerTimer != ownTimer || matchTime == null || matchTime.isEmpty()) {
                        return;
                    }
                    String[] currTime = matchTime.split(":");
                    Log.i(TAG, "CurrentTime: " + currTime);
                    int minute, seconds;
                    // A label that splits into fewer than two parts stops the tick, so break and
                    // final labels stay as they are.
                    if (currTime.length < 2) {
                        return;
                    }
                    seconds = Integer.parseInt(currTime[1]);
                    minute = Integer.parseInt(currTime[0]);

                    seconds++;
                    if (seconds >= 60) {
                        minute++;
                        seconds = 0;
                    }

                    chronometerMinutes = String.format("%02d", minute);
                    chronometerSeconds = String.format("%02d", seconds);
                    matchTime = chronometerMinutes + ":" + chronometerSeconds;
                    // The clock is shown and pushed to the fragments only for a nonzero minute
                    // while the last state's status is 1; otherwise it is hidden. Fragment calls
                    // are posted to the UI thread because this runs on the Timer's thread.
                    if (minute != 0 && lastMatchState.getMatchStatus() == 1) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                resultMatchFragment.showMatchTime(true);
                            }
                        });
                        updateChronometerInFragments(chronometerMinutes + ":" + chronometerSeconds);
                    } else {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                resultMatchFragment.showMatchTime(false);
                            }
                        });
                    }
                }
            }
        };
        chronometerTimer = ownTimer;
        // Uses schedule, not a fixed rate: a tick runs 1000 ms after the previous one, with the
        // first after 50 ms.
        chronometerTimer.schedule(timeTask, 50, 1000);
    }

    /**
     * The field keeps the cancelled timer; ownership checks in its task keep a stale run from
     * changing the time.
     */
    protected void cancelChronometerTimer() {
        if (chronometerTimer != null) {
            chronometerTimer.cancel();
        }
    }

    /**
     * For status 1, running periods set matchTime to the minute plus extra minutes with zero
     * seconds, and breaks, penalties and full time set their labels. Example: minute 45 with 2
     * extra gives "47:00". Other statuses set a label for 3 or 4 and leave matchTime unchanged
     * otherwise; the time is then always shown.
     */
    private void updateMatchTime(final MatchState matchState) {

        if (matchState.getMatchStatus() == 1) {

            int minute = matchState.getMinute() + matchState.getMinuteExtra();
            switch (matchState.getPeriod()) {
                case FIRST_HALF:
                    matchTime = String.format("%02d:%02d", minute, 0);
                    break;

                case SECOND_HALF:
                    matchTime = String.format("%02d:%02d", minute, 0);
                    break;

                case HALF_TIME:
                    if (!isFinishing()) {
                        matchTime = getString(R.string.match_state_half_time);
                    }
                    break;

                case EXTRA_TIME_FIRST_HALF:
                    matchTime = String.format("%02d:%02d", minute, 0);
                    break;

                case EXTRA_TIME_SECOND_HALF:
                    matchTime = String.format("%02d:%02d", minute, 0);
                    break;

                case EXTRA_TIME_BREAK:
                    if (!isFinishing()) {
                        matchTime = getString(R.string.match_state_extra_time_break);
                    }
                    break;

                case PENALTIES:
                    if (!isFinishing()) {
                        matchTime = getString(R.string.match_state_penalties);
                    }
                    break;
                case FULLTIME:
                    if (!isFinishing()) {
                        matchTime = getString(R.string.match_state_full_time);
                    }
                    break;
                default:
                    break;
            }

            // A zero minute at status 1 hides the clock and pushes no time.
            if (minute != 0) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resultMatchFragment.showMatchTime(true);
                    }
                });
                updateChronometerInFragments(matchTime);
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resultMatchFragment.showMatchTime(false);
                    }
                });
            }
        } else {
            switch (matchState.getMatchStatus()) {
                case 3:
                    if (!isFinishing()) {
                        matchTime = getString(R.string.match_state_full_time);
                    }
                    break;
                case 4:
                    if (!isFinishing()) {
                        matchTime = getString(R.string.match_state_postponed);
                    }
                    break;
            }
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    resultMatchFragment.showMatchTime(true);
                }
            });
            updateChronometerInFragments(matchTime);
        }
    }

    /**
     * Builds "A - B" when both penalty counts are 0. Otherwise it builds "(pA) A - B (pB)"; for
     * example 1 - 1 with penalties 4 and 3 gives "(4) 1 - 1 (3)". Statuses 0, 2 and 4 replace the
     * score with "- : -".
     */
    private void updateMatchResult(final MatchState matchState) {

        if (matchState.getTeamAPenalties() == 0 && matchState.getTeamBPenalties() == 0) {
            matchResult = matchState.getTeamAGoals() + " - " + matchState.getTeamBGoals();
        } else {
            matchResult = "(" + matchState.getTeamAPenalties() + ") " + matchState.getTeamAGoals() + " - "
                    + matchState.getTeamBGoals() + " (" + matchState.getTeamBPenalties() + ")";
        }

        switch (matchState.getMatchStatus()) {
            case 1:
                break;
            case 0:
                matchResult = "- : -";
                break;
            case 2:
                matchResult = "- : -";
                break;
            case 4:
                matchResult = "- : -";
                break;
            default:
                break;
        }

        // On the first state with a nonzero minute, lastMatchState is cleared once.
        // refreshMatchStatus calls this first, so it then sees no prior state and restarts the
        // clock from the server minute.
        if (!(matchState.getMinute() == 0)) {
            if (firstTimeToUpdate) {
                if (lastMatchState != null) {
                    lastMatchState = null;
                }
                firstTimeToUpdate = false;
                resultMatchFragment.showMatchTime(true);
            }
        }
        updateResultInFragments(matchResult);
    }

    // endregion

    protected void updateChronometerInFragments(final String time) {
        // Posted to the UI thread and skipped once the activity is finishing. Each fragment is
        // updated only if it exists, since the timeline page may be absent.
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (resultMatchFragment != null) {
                        resultMatchFragment.refreshChronometer(time);
                    }
                    if (timelineFragment != null) {
                        timelineFragment.refreshChronometer(time);
                    }
                }
            });
        }
    }

    /**
     * Same delivery as the clock: on the UI thread, to whichever fragments exist, and not while
     * finishing.
     */
    protected void updateResultInFragments(final String result) {
        if (!isFinishing()) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (resultMatchFragment != null) {
                        resultMatchFragment.refreshResult(result);
                    }
                    if (timelineFragment != null) {
                        timelineFragment.refreshResult(result);
                    }
                }
            });
        }
    }

    /**
     * @return the highest chat message id among the loaded pages and their replies
     */
    private int getMaxChatMessageId() {
        // Starts from the last message of the head page, then scans every page and all nested
        // replies, raising the value on any larger id. Example: head page last id 410 and a reply
        // with id 418 give 418. Callers reach this only with a non-empty head page, because
        // getFirst throws on an empty list.
        MutableInt maxId = new MutableInt();
        maxId.setValue(0);
        if (messagesPerPage.getFirst() != null && !messagesPerPage.getFirst().isEmpty()) {
            maxId.setValue(messagesPerPage.getFirst().getLast().getId());
        }
        if (messagesPerPage != null && !messagesPerPage.isEmpty()) {
            for (LinkedList<ChatMessage> tmp : messagesPerPage) {
                searchMaxChatMessageId(maxId, tmp);
            }
        }
        return maxId.getValue();
    }

    /**
     * Recursively raises maxId to the highest id found among the messages and their replies.
     */
    public void searchMaxChatMessageId(MutableInt maxId, LinkedList<ChatMessage> chatMessages) {
        // Replies are searched at any depth, so an id that exists only inside a thread still
        // counts toward the maximum.
        for (ChatMessage chatMessage : chatMessages) {
            if (chatMessage.getId() > maxId.getValue()) {
                maxId.setValue(chatMessage.getId());
            }
            if (chatMessage.getResponses() != null && !chatMessage.getResponses().isEmpty()) {
                searchMaxChatMessageId(maxId, chatMessage.getResponses());
            }
        }
    }
}
