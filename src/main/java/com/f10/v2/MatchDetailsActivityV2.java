/*
 * Shows the live detail screen for one football match: a result header, five switchable tabs
 * (summary, comments, timeline, line-up, statistics), an optional video stream, a banner, a poll
 * and sharing to social apps. The match comes in as an intent extra, and onCreate builds every tab
 * fragment before it requests the match detail and the line-ups. The first successful detail reply
 * starts two repeating timers that request both again. Each detail reply refreshes the timeline,
 * the match state, the statistics and the video window. The match state seeds the shared matchTime
 * string, which a one-second chronometer then advances while holding a lock on the activity.
 * Sharing captures a screenshot and passes it to Facebook, Twitter, e-mail or WhatsApp, and the
 * Twitter OAuth credentials are kept in shared preferences between uses.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionHandlerResponse;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionResponse;
import com.zalvonor.fan10.entities.BeanBanner;
import com.zalvonor.fan10.entities.Encuesta;
import com.zalvonor.fan10.entities.LineUp;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.MatchState;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Statistics;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.entities.VideoEntity;
import com.zalvonor.fan10.fragment.EncuestaFragment;
import com.zalvonor.fan10.fragment.EncuestaFragment.OnFragmentInteractionListener;
import com.zalvonor.fan10.share.ManagerFacebook;
import com.zalvonor.fan10.share.ShareData;
import com.zalvonor.fan10.share.TwitterDialog;
import com.zalvonor.fan10.share.TwitterListener;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.BitmapManager;
import com.zalvonor.fan10.utils.CustomOptimizedOoyalaPlayerLayoutController;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.Tracking;
import com.com.fan10.IEncuesta;
import com.com.fan10.comentario.FacebookComentario;
import com.com.fan10.comentario.IComentario;
import com.com.fan10.comentario.TwitterComentario;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.ooyala.android.OoyalaPlayer;
import com.ooyala.android.OoyalaPlayerLayout;
import com.ooyala.android.PlayerDomain;
import com.rockerhieu.emojicon.EmojiconGridFragment.OnEmojiconClickedListener;
import com.rockerhieu.emojicon.EmojiconsFragment.OnEmojiconBackspaceClickedListener;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.listeners.OnPublishListener;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * One activity is the listener for the tab radio group, the action-bar buttons, the emoji keyboard
 * (forwarded to the comments tab), the video player's Observer notifications, full-screen changes
 * and the poll fragment.
 */
public class MatchDetailsActivityV2 extends FragmentActivity implements OnCheckedChangeListener, OnClickListener, OnEmojiconClickedListener, OnEmojiconBackspaceClickedListener, Observer,	CustomOptimizedOoyalaPlayerLayoutController.OoyalaFullScreenListener, OnFragmentInteractionListener, IEncuesta {

	public static final String TEAM_NAME = "teamName";
	public static final String IS_SEACH_TEAM = "searchTeam";
	/**
	 * Static, so one loader is shared by every instance of this screen; onCreate fills it only
	 * while it is still null.
	 */
	protected static ImageLoader imageLoader;
	protected VideoEntity video;
	protected Statistics statistics;
	private MatchObject match;
	private TimeLineFragmentV2 tabTimelineFragment;
	private LineUpFragmentV2 tabLineUpFragment;
	private StatisticsFragmentV2 tabStatisticsFragment;
	private TextView noDataTV;
	private ResultMatchFragmentV2 resultMatchFragment;
	/**
	 * Null until the first detail reply, then replaced by each reply and kept sorted by minute.
	 */
	private ArrayList<TimeLine> timeline;
	/**
	 * Line-ups arrive from the line-up reply and are passed to the tab only when both teams' lists
	 * are non-empty.
	 */
	private ArrayList<LineUp> teamALineUp;
	private ArrayList<LineUp> teamBLineUp;
	MatchChatFragmentV2 tabComments;
	private ResumenFragment tabResumen;
	private FrameLayout tabsContainer;
	private Timer chronometerTimer;
	/**
	 * Created once, by initTimerTimeline, and cancelled only in onDestroy, together with the
	 * line-up timer.
	 */
	private Timer timerTimeline;
	private Timer timerTimelineAlineacion;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher).cacheInMemory().build();
	/**
	 * Makes sure the first successful detail reply is the only one that starts the polling timers,
	 * so repeated replies don't stack up new Timer threads.
	 */
	private boolean isTimelineFirstTime = true;
	private SharedPreferences mSharedPreferences;
	/**
	 * The previous match state. A null value, or a period that differs from the new one, makes
	 * refreshMatchStatus re-seed the chronometer.
	 */
	private MatchState lastMatchState = null;
	private String chronometerMinutes = "";
	private String chronometerSeconds = "";
	/**
	 * Holds either an "MM:SS" clock or a period label. It is written on the UI thread and on the
	 * chronometer's Timer thread, so both writers hold the activity's monitor.
	 */
	private String matchTime = "";
	private String matchResult = "";
	/**
	 * Lets updateMatchResult react only to the first state that has a non-zero minute.
	 */
	private boolean firstTimeToUpdate = true;
	public ImageView optLeft, ivBannerClose, btnBanner, btnOption, btnOption2;
	public WebView ivBanner;
	private static ImageLoader imageBanner;
	public View actionBar;
	private BeanBanner beanBanner;
	private IEncuesta mContext;
	private RelativeLayout layoutBanner;
	// Ooyala Players
	private OoyalaPlayer player;
	/**
	 * True only while the timeline tab is selected. The timeline reply uses it to choose between
	 * swapping the fragment in, refreshing it in place, or showing the no-data text.
	 */
	private boolean inflateTimeline = false;
	/**
	 * Text of the pending tweet. The publish dialog sets it and sendTwit reads it on a background
	 * thread.
	 */
	private String twit = "";
	private Twitter twitter;
	private OoyalaPlayerLayout playerLayout;
	protected static final String TAG = "match deatails";
	final String DOMAIN = "https://www.ooyala.com";
	// Manual skin variables
	private boolean enableRotation = false;
	/**
	 * Screenshot path that is shared between the publish dialog, sendTwit's media upload and
	 * postFacebook.
	 */
	private String screenPath;
	private ProgressDialog dialog;
	/**
	 * Set by LoginTwitter and later exchanged for an access token by checkTwitterState, so the two
	 * tasks must run in that order.
	 */
	private RequestToken requestToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters below: configActionBar assigns the action-bar image views before they are
		// set, and match must be read before configTabsFragment, which looks at its summary flag.
		super.onCreate(savedInstanceState);
		Log.e("AquiVA", "entra aqui MatchDetailsActivityV2");
		mContext = this;
		LogEvent.getInstance(this).sendEvent("My Teams");
		setContentView(R.layout.fragment_match_details_v2);
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		configActionBar();
		optLeft.setImageResource(R.drawable.ab_back);
		btnOption.setImageResource(R.drawable.ab_forward);
		btnOption2.setImageResource(R.drawable.ab_option);
		noDataTV = (TextView) findViewById(R.id.tvNoData);
		ResourcesFan10.getInstance(MatchDetailsActivityV2.this).Cup = false;

		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(this).getImageLoader();
		}

		// The launching intent must carry a serializable MatchObject under "match_detail". With no
		// extras at all, getExtras() returns null and this line throws.
		match = (MatchObject) getIntent().getExtras().getSerializable("match_detail");

		layoutBanner = (RelativeLayout) findViewById(R.id.layoutBanner);
		// The banner stays hidden until a banner reply holds at least one entry.
		layoutBanner.setVisibility(View.GONE);
		btnBanner = (ImageView) findViewById(R.id.btnBannerFan10);
		ivBanner = (WebView) findViewById(R.id.bannerFan10);
		ivBannerClose = (ImageView) findViewById(R.id.bannerClose);
		ivBannerClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutBanner.setVisibility(View.GONE);
			}
		});

		// tabsContainer is assigned here, and setVideoPlayer later depends on it, so this call has
		// to come before the video setup.
		configTabsFragment();
		loadTapResumen();
		loadTapComments();
		loadTabResult();
		loadTapTimeLine();
		loadTapLineUp();
		loadTapStatistics();
		// Opens on the summary tab only when the match marks its summary as "S", which matches the
		// visibility rule for the first radio button; otherwise it opens on comments.
		if ((match.getResumen() != null) && match.getResumen().equals("S")) {
			initTab(tabResumen);
		} else {
			initTab(tabComments);
		}
		// Must follow loadTabResult, which creates resultMatchFragment; otherwise the replace
		// transaction would receive a null fragment.
		inflateResultFragment();
		// These first two requests run once here; repeated polling starts only after a timeline
		// reply succeeds.
		getTimeline();
		getAlineacion();
		mSharedPreferences = getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
		// This initial video is built from the match and is replaced by the video parsed from
		// every detail reply.
		video = new VideoEntity(match);
		setVideoPlayer();
		// Analytics failures are only printed, so they never stop the screen from loading.
		try {
			AnalyticsManager.sendQueriesByContent(this, "Partidos - " + match.getTeam_a() + " VS " + match.getTeam_b(), "", "", "");

			Log.e("NewDetailActivity", "consultasTotalesseccion = Partidos" + ", nota=" + match.getTeam_a() + "" + "VS " + match.getTeam_b() + "" + " noteType = '" + "" + "', origenDeLaNota = '" + "" + "'");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		try {
			String partido = match.getTeam_a() + " VS " + match.getTeam_b();
			AnalyticsManager.sendUserParticipatedInAMatch(this, partido, match.getCompetition(), "Partidos " + match.getSeason_name(), "Seguir", partido, match.getComments());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Banner reply handler. It is created here so that it exists before onResume, which runs
		// after onCreate and sends the banner request.
		hrSeccion = new ConnectionHandlerResponse() {
			@Override
			public void onSuccess(ConnectionResponse conResponse) {
				String response = conResponse.getResponse();
				Log.e("NewDetail", response);
				// Both the HTTP status and the body's own "code" field must be 200. A JSON parse
				// error drops the banner without notice.
				if (conResponse.getStatusCode() == 200) {
					final JSONParser parser = new JSONParser(MatchDetailsActivityV2.this);
					try {
						final JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.getInt("code") == 200) {
							final List<BeanBanner> listBanner = parser.parseBanner(jsonObject.getJSONArray("banners"));
							loadBanner(listBanner);
							// The tracking task fires only when at least one banner is shown, on
							// every successful banner reply.
							if (listBanner.size() > 0) {
								layoutBanner.setVisibility(View.VISIBLE);
								Log.e("NewDetail", "enviando tracking");
								new Tracking().execute("principal");
							}
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void onError(String error) {
			}
		};
	}

	/**
	 * Only the first banner is used. Its click opens the banner's URL in a browsable view, and the
	 * WebView loads a tracking endpoint with the image link appended as a query parameter.
	 */
	private void loadBanner(List<BeanBanner> listBanner) {
		if (listBanner.size() > 0) {
			if (imageBanner == null) {
				imageBanner = ResourcesFan10.getInstance(MatchDetailsActivityV2.this).getImageLoader();
			}
			beanBanner = listBanner.get(0);
			String link = beanBanner.getImagen();
			btnBanner.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent();
					i.setAction(android.content.Intent.ACTION_VIEW);
					i.addCategory("android.intent.category.BROWSABLE");
					i.setData(Uri.parse(beanBanner.getUrl()));
					startActivity(i);
				}
			});
			String html = "<html>" + "<style> body{margin:0px;}</style><body>" + "<img src='" + link + "' width='100%' height='100%'>" + "</body></html>";
			ivBanner.loadUrl("http://mobile.sportsapp.example:9191/cms//banner?clave=tracking&url=" + link);
		}
	}

	/**
	 * Returns the MD5 digest of the string's default-charset bytes as lowercase hex, with each
	 * byte padded to two characters (byte 0x0A gives "a" and then "0a"), so 16 bytes always give
	 * 32 characters. It returns "" if the MD5 algorithm is unavailable.
	 */
	public final static String md5(final String s) {
		try {
			final MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			final byte[] bytes = digest.digest();
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xFF & bytes[i]);
				while (hex.length() < 2)
					hex = "0" + hex;
				sb.append(hex);
			}
			return sb.toString();
		} catch (final NoSuchAlgorithmException e) {
			Log.e("MatchDetailsActivity2", e.getMessage());
		}
		return "";
	}

	/**
	 * Plays only when video is enabled and the current time lies strictly between the start and
	 * end dates; a time exactly on either boundary counts as outside. It runs on every detail
	 * reply, so the window is checked again about every 15 seconds.
	 */
	private void setVideoPlayer() {
		if (video.isVideoEnabled()) {
			Date date = new Date();
			boolean inVideoWindow = false;
			if (date.after(video.getVideoStartDate().getDate()) && date.before(video.getVideoEndDate().getDate())) {
				inVideoWindow = true;
			}
			if (inVideoWindow) {
				startVideoPlayer();
			} else {
				removeVideoPlayer();
			}
		} else {
			removeVideoPlayer();
		}
	}

	/*
	 * It is important that 1) 'configChanges' is in place for your activities
	 * in the Manifest file. 2) Handle any changes during rotation yourself
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Landscape is kept only while a built player's layout is visible, and then the tabs are
		// hidden to give the video the screen. Any other orientation forces portrait and shows the
		// tabs again.
		Log.d("tag", "config changed");

		super.onConfigurationChanged(newConfig);
		int rotation = newConfig.orientation;

		if (rotation == Configuration.ORIENTATION_PORTRAIT) {
			Log.d("tag", "Portrait");
			tabsContainer.setVisibility(View.VISIBLE);
		} else if ((rotation == Configuration.ORIENTATION_LANDSCAPE) && (player != null) && (playerLayout != null) && (playerLayout.getVisibility() == View.VISIBLE)) {
			Log.d("tag", "Landscape");
			tabsContainer.setVisibility(View.GONE);
		} else {
			setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
			tabsContainer.setVisibility(View.VISIBLE);
			Log.w("tag", "other: " + Configuration.ORIENTATION_PORTRAIT);
			rotation = Configuration.ORIENTATION_PORTRAIT;
		}

		// Writes the chosen orientation back into the configuration object that the system handed
		// in.
		newConfig.orientation = rotation;
	}

	/*
	 * Ooyala related methods
	 */
	private void startVideoPlayer() {
		// The player and its controller are built only once. Later calls do nothing while both
		// fields are non-null, even if the layout is hidden.
		if ((playerLayout == null) || (player == null)) {
			playerLayout = (OoyalaPlayerLayout) findViewById(R.id.ooyalaPlayer);
			player = new OoyalaPlayer(video.getVideoPlayerId(), new PlayerDomain(DOMAIN));

			// Create a layout controller for the OoyalaPlayerLayout and hook
			// up listeners before setting the content
			final CustomOptimizedOoyalaPlayerLayoutController ooyalaPlayerLayoutController = new CustomOptimizedOoyalaPlayerLayoutController(playerLayout, player);

			// Lets full-screen button presses reach onFullscreenChange, which rotates the screen.
			ooyalaPlayerLayoutController.setFullscreenListener(this);

			// A tap on the video brings back the controls. A RuntimeException from show() is
			// swallowed so that a tap can't crash the screen.
			ooyalaPlayerLayoutController.getLayout().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ((player != null) && (ooyalaPlayerLayoutController.getControls() != null)) {
						try {
							ooyalaPlayerLayoutController.getControls().show();
						} catch (RuntimeException e) {
							return;
						}
					}
				}
			});

			// Registered before the embed code is set, so the "playCompleted" and "error"
			// notifications from this item reach update().
			player.addObserver(this);
			// An embed code the player rejects removes the player instead of showing an empty
			// black area.
			if (player.setEmbedCode(video.getVideoChannelId())) {
				showVideoPlayer();
				player.play();
			} else {
				Log.d(getClass().getName(), "Something Went Wrong!");
				removeVideoPlayer();
			}
		}
	}

	private void showVideoPlayer() {
		// A black backdrop behind the tabs is used only while video is shown; removeVideoPlayer
		// restores transparency.
		tabsContainer.setBackgroundColor(Color.BLACK);
		playerLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Locks portrait and pauses and hides the player only when it was built; otherwise it just
	 * resets the backdrop.
	 */
	private void removeVideoPlayer() {
		tabsContainer.setBackgroundColor(Color.TRANSPARENT);
		setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		if ((playerLayout != null) && (player != null)) {
			player.pause();
			playerLayout.setVisibility(View.GONE);
		}
	}

	/*
	 * END Ooyala related methods
	 */
	private void configActionBar() {
		// Wires both action-bar containers to onClick, where the left one goes back and the option
		// one opens the share dialog.
		actionBar = findViewById(R.id.rl_content_ab);
		optLeft = (ImageView) findViewById(R.id.iv_menu_actionbar);
		btnOption = (ImageView) findViewById(R.id.iv_option_actionbar);
		btnOption2 = (ImageView) findViewById(R.id.iv_option_actionbar_2);
		actionBar.setBackgroundResource(android.R.color.transparent);
		findViewById(R.id.container_menu_actionbar).setOnClickListener(this);
		findViewById(R.id.container_option_actionbar).setOnClickListener(this);
		findViewById(R.id.container_option_actionbar).setVisibility(View.VISIBLE);
		btnOption.setImageResource(R.drawable.ab_share);
	}

	private void inflateResultFragment() {
		// Places the result header in its own container, apart from the tab container that initTab
		// swaps.
		getSupportFragmentManager().beginTransaction().replace(R.id.tabsFragment_result, resultMatchFragment).commit();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The player survives stop/start. onStart resumes playback, and onPause and onStop only
		// suspend it.
		if (player != null) {
			player.play();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player is nulled after suspending, so later lifecycle calls skip it. The polling
		// timers and the clock are cancelled here.
		if (player != null) {
			player.suspend();
			player = null;
		}
		cancelTimerTimeline();
		cancelChronometerTimer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (player != null) {
			player.suspend();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (player != null) {
			player.suspend();
		}
	}

	@Override
	protected void onResume() {
		// Every return to the screen resumes the video, resends the participation analytics,
		// reloads the poll and asks for the banner again.
		super.onResume();
		if (player != null) {
			player.resume();
		}
		try {
			String partido = match.getTeam_a() + " VS " + match.getTeam_b();
			AnalyticsManager.sendUserParticipatedInAMatch(this, partido, match.getCompetition(), "Partidos " + match.getSeason_name(), "Seguir", partido, match.getComments());
		} catch (Exception e) {
			e.printStackTrace();
		}
		encuesta();

		// With no connection the banner is hidden instead of keeping a stale one.
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 wsConnection = new ConnectionsWSFan10(this);
			wsConnection.getBanner("principal", 2, hrSeccion);
		} else {
			Log.e("NewDetail", "Sin conexion");
			layoutBanner.setVisibility(View.GONE);
		}
	}

	private ConnectionHandlerResponse hrSeccion;

	private void loadTapResumen() {
		// Each load method creates its fragment once and then pushes the current data into it, so
		// it can be called again after new replies.
		if (tabResumen == null) {
			tabResumen = new ResumenFragment();
		}
		tabResumen.setMatch(match);
	}

	private void loadTapComments() {
		if (tabComments == null) {
			tabComments = new MatchChatFragmentV2();
		}
		tabComments.match = match;
		tabComments.layoutBanner=layoutBanner;
	}

	private void loadTapTimeLine() {
		if (tabTimelineFragment == null) {
			tabTimelineFragment = new TimeLineFragmentV2();
		}
		// The timeline reaches the fragment only when it is non-empty; an empty list leaves the
		// fragment with its earlier data.
		if ((timeline != null) && !timeline.isEmpty()) {
			tabTimelineFragment.setTimeline(timeline);
			tabTimelineFragment.setMatch(match);
		}
	}

	private void loadTapLineUp() {
		if (tabLineUpFragment == null) {
			tabLineUpFragment = new LineUpFragmentV2();
		}
		tabLineUpFragment.setMatch(match);
		Log.e("Lineup", "Cargando nuevamente");
		// Line-ups are applied only when both teams have entries, so a reply with one team missing
		// keeps the earlier line-ups.
		if ((teamALineUp != null) && !teamALineUp.isEmpty() && (teamBLineUp != null) && !teamBLineUp.isEmpty()) {
			tabLineUpFragment.setLineUpTeamA(teamALineUp);
			tabLineUpFragment.setLineUpTeamB(teamBLineUp);
			tabLineUpFragment.refreshLineUp(teamALineUp, teamBLineUp);
		}
	}

	private void loadTapStatistics() {
		if (tabStatisticsFragment == null) {
			tabStatisticsFragment = new StatisticsFragmentV2();
		}
		tabStatisticsFragment.setMatch(match);
		// Statistics stay unset in the fragment until a detail reply supplies them.
		if (statistics != null) {
			tabStatisticsFragment.setStatistics(statistics);
		}
	}

	private void loadTabResult() {
		if (resultMatchFragment == null) {
			resultMatchFragment = new ResultMatchFragmentV2();
		}
		resultMatchFragment.setMatch(match);
	}

	private void configTabsFragment() {
		tabsContainer = (FrameLayout) findViewById(R.id.container_tabs);
		final RadioGroup radioGroupTap = (RadioGroup) findViewById(R.id.rg_custom_tap);
		radioGroupTap.setOnCheckedChangeListener(this);
		((RadioButton)findViewById(R.id.rb_tap_1)).setText(getString(R.string.tab_overview));
		((RadioButton)findViewById(R.id.rb_tap_2)).setText(getString(R.string.tab_comments));
		((RadioButton)findViewById(R.id.rb_tap_3)).setText(getString(R.string.tab_ticker));
		((RadioButton)findViewById(R.id.rb_tap_4)).setText(getString(R.string.tab_alineacion));
		((RadioButton)findViewById(R.id.rb_tap_5)).setText(getString(R.string.tab_stats));
		// The summary tab button is hidden unless the match's summary flag is "S".
		if ((match.getResumen() != null) && match.getResumen().equals("S")) {
			((RadioButton)findViewById(R.id.rb_tap_1)).setVisibility(View.VISIBLE);
		} else {
			((RadioButton)findViewById(R.id.rb_tap_1)).setVisibility(View.GONE);
		}
	}

	/**
	 * A null fragment shows the no-data text instead; otherwise the text is hidden and the
	 * fragment replaces whatever the tab container held.
	 */
	private void initTab(Fragment newFragment) {
		if (newFragment == null) {
			showNoFragmentDate(View.VISIBLE);
		} else {
			showNoFragmentDate(View.GONE);
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			// Replace whatever is in the fragment_container view with this fragment,
			transaction.replace(R.id.tabsFragment, newFragment);
			// Commit the transaction
			transaction.commit();
		}
	}

	public void showNoFragmentDate(int visibility) {
		noDataTV.setVisibility(visibility);
	}

	@Override
	public void onClick(View view) {
		Log.e("VVAA", "en detail");
		switch (view.getId()) {
			case R.id.container_menu_actionbar:
				onBackPressed();
				break;
			case R.id.container_option_actionbar:
				showShareDialog();
				break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Every tab switch clears the flag first, so only the timeline case sets it back to true.
		inflateTimeline = false;
		switch (checkedId) {
			case R.id.rb_tap_1:
				initTab(tabResumen);
				break;
			case R.id.rb_tap_2:
				initTab(tabComments);
				break;
			case R.id.rb_tap_3:
				inflateTimeline = true;
				// When the timeline fragment exists it is shown and logged; otherwise both data
				// sets are requested, and the reply swaps the fragment in because inflateTimeline
				// is now true.
				if (tabTimelineFragment != null) {
					initTab(tabTimelineFragment);
					try {
						String partido = match.getTeam_a() + " VS " + match.getTeam_b();
						AnalyticsManager.sendUserParticipatedInAMatch(this, partido, match.getCompetition(), "Partidos " + match.getSeason_name(), "Visitar tiempo", partido, match.getComments());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// Dibujar timeline y Alineacion
					getTimeline();
					getAlineacion();
				}
				break;
			case R.id.rb_tap_4:
				initTab(tabLineUpFragment);
				break;
			case R.id.rb_tap_5:
				initTab(tabStatisticsFragment);
				try {
					String partido = match.getTeam_a() + " VS " + match.getTeam_b();
					AnalyticsManager.sendUserParticipatedInAMatch(this, partido, match.getCompetition(), "Partidos " + match.getSeason_name(), "Visitar estadisticas", partido, match.getComments());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onEmojiconBackspaceClicked(View view) {
		// The emoji keyboard's events belong to the comments tab; the activity receives them only
		// because it hosts the keyboard.
		tabComments.onEmojiconBackspaceClicked(view);
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		tabComments.onEmojiconClicked(emojicon);
	}

	/**
	 * This is called from the UI and from the polling Timer thread. The match id is turned into a
	 * string by appending it to "".
	 */
	private void getTimeline() {
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 wsConnection = new ConnectionsWSFan10(this);
			Log.e("Detail", "obtenido detalle");
			wsConnection.getMatchDetail(match.getMatchId() + "", handlerResponseTimeline);
		} else {
			AlertClass.showAlert(getResources().getString(R.string.no_internet), this);
		}
	}

	private void getAlineacion() {
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 wsConnection = new ConnectionsWSFan10(this);
			// The line-up request passes the numeric id directly, unlike the detail request.
			wsConnection.consultaAlineacion(match.getMatchId(), handlerResponseAlineacion);
		} else {
			AlertClass.showAlert(getResources().getString(R.string.no_internet), this);
		}
	}

	ConnectionHandlerResponse handlerResponseAlineacion = new ConnectionHandlerResponse() {
		@Override
		public void onSuccess(ConnectionResponse conResponse) {
			// Replies that arrive after the activity has started finishing are ignored, so stopped
			// polls don't touch a closing screen.
			if ((MatchDetailsActivityV2.this != null) && !MatchDetailsActivityV2.this.isFinishing()) {
				if (conResponse.getStatusCode() == 200) {
					try {
						JSONObject jsonObject = new JSONObject(conResponse.getResponse());
						JSONParser parser = new JSONParser(MatchDetailsActivityV2.this);
						JSONArray jsonArrayLineUpTeamA = jsonObject.optJSONArray("team_a_lineups");
						// A NullPointerException raised while parsing is caught with the JSON
						// errors, so a malformed line-up reply keeps the previous lists.
						teamALineUp = parser.parseTeamLineUp(jsonArrayLineUpTeamA);
						JSONArray jsonArrayLineUpTeamB = jsonObject.optJSONArray("team_b_lineups");
						teamBLineUp = parser.parseTeamLineUp(jsonArrayLineUpTeamB);
						loadTapLineUp();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onError(String error) {
		}
	};

	ConnectionHandlerResponse handlerResponseTimeline = new ConnectionHandlerResponse() {
		@Override
		public void onSuccess(ConnectionResponse conResponse) {
			// Same finishing guard as the line-up handler. Any status other than 200 shows a
			// no-data alert.
			if ((MatchDetailsActivityV2.this != null) && !MatchDetailsActivityV2.this.isFinishing()) {
				if (conResponse.getStatusCode() == 200) {
					try {
						JSONObject jsonObject = new JSONObject(conResponse.getResponse());
						Log.e("Detail", "regreso detalle");
						JSONArray responseArray = jsonObject.optJSONArray("events");
						Log.e("responseArray", "responseArray" + responseArray);
						JSONParser parser = new JSONParser(MatchDetailsActivityV2.this);
						timeline = parser.parseMatchTimeLine(responseArray);
						// Sorts events ascending by minute, for example 45, 12, 90 becomes 12, 45,
						// 90. Plain subtraction is enough because minutes are small.
						Collections.sort(timeline, new Comparator<TimeLine>() {
							public int compare(TimeLine time1, TimeLine time2) {
								return time1.getMinute() - time2.getMinute();
							}
						});
						// An empty timeline shows the no-data text only if the user is looking at
						// the timeline tab.
						if ((timeline == null) || timeline.isEmpty()) {
							// Termino la carga y no hay datos, mostrar mensaje
							// No hay datos en el timeline
							if (inflateTimeline) {
								showNoFragmentDate(View.VISIBLE);
							}
						} else {
							//Si ya se cargó el timeline actualizarlo en caso contrario se crea no hay datos
							if ((tabTimelineFragment != null) && inflateTimeline) {
								if (inflateTimeline) {
									tabTimelineFragment.refreshTimeLine(timeline);
								} else {
									loadTapTimeLine();
								}
							} else {
								loadTapTimeLine();
								if (inflateTimeline) {
									showNoFragmentDate(View.GONE);
									initTab(tabTimelineFragment);
								}
							}
						}
						// Get the match state
						matchState = parser.parseMatchState(jsonObject);
						// Update match event in result fragment
						try {
							if (resultMatchFragment == null) {
								loadTabResult();
							} else {
								refreshMatchStatus(matchState);
							}
						} catch (Exception e) {
							Log.e(TAG, "Error: exception updating match status");
						}
						// Start polling the timeline and the line-up
						if (isTimelineFirstTime) {
							isTimelineFirstTime = false;
							initTimerTimeline();
						}
						// Statistics and video are refreshed on every reply, so a video window
						// that opens during the match starts the player on a later poll.
						JSONObject joStats = jsonObject.optJSONObject("statistics");
						statistics = parser.parseStatistics(joStats);
						loadTapStatistics();
						video = parser.parseVideo(jsonObject);
						setVideoPlayer();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					AlertClass.showAlert(getResources().getString(R.string.no_data), MatchDetailsActivityV2.this);
				}
			}
		}

		MatchState matchState;

		@Override
		public void onError(String error) {
			// The error alert appears only when the shared resources report a specific chat
			// activity as current; otherwise failures pass silently.
			String currentActivity = ResourcesFan10.getInstance(MatchDetailsActivityV2.this).getCurrentActivity();
			if (currentActivity.equalsIgnoreCase("com.zalvonor.fan10.MatchChatActivity")) {
				AlertClass.showAlert(getResources().getString(R.string.no_data), MatchDetailsActivityV2.this);
			}
		}
	};

	/**
	 * Both tasks first run after 50 ms, then the timeline every 15000 ms and the line-up every
	 * 5000 ms. They run on each Timer's own thread, and fixed-rate scheduling fires missed runs in
	 * quick succession after a delay.
	 */
	private void initTimerTimeline() {
		TimerTask timelineTask = new TimerTask() {
			@Override
			public void run() {
				getTimeline();
			}
		};
		timerTimeline = new Timer();
		timerTimeline.scheduleAtFixedRate(timelineTask, 50, 15000);

		TimerTask lineUpTask = new TimerTask() {
			@Override
			public void run() {
				getAlineacion();
			}
		};
		timerTimelineAlineacion = new Timer();
		timerTimelineAlineacion.scheduleAtFixedRate(lineUpTask, 50, 5 * 1000);
	}

	/**
	 * A cancelled Timer can't be scheduled again, and isTimelineFirstTime stays false, so polling
	 * does not restart on this instance.
	 */
	private void cancelTimerTimeline() {
		if (timerTimeline != null)
			timerTimeline.cancel();
		if (timerTimelineAlineacion != null)
			timerTimelineAlineacion.cancel();
	}

	public void refreshMatchStatus(final MatchState matchState) {
		// The score is updated on every reply. The clock is re-seeded and a new chronometer
		// started only when there is no previous state or the period changed: FIRST_HALF to
		// FIRST_HALF keeps the local count running, FIRST_HALF to HALF_TIME resets it.
		if (!this.isFinishing()) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					updateMatchResult(matchState);
					if ((lastMatchState == null) || (lastMatchState.getPeriod() != matchState.getPeriod())) {
						// Holding the activity's monitor keeps the chronometer task from advancing
						// matchTime while it is being re-seeded.
						synchronized (MatchDetailsActivityV2.this) {
							updateMatchTime(matchState);
							cancelChronometerTimer();
							initChronometerTimer();
						}
					}
					// Recorded after the comparison so that the next reply compares against this
					// state.
					lastMatchState = matchState;
				}
			});
		}
	}

	/**
	 * When either penalty count is non-zero, the counts are wrapped around the goals. Goals 1-1
	 * with penalties 4-3 give "(4) 1 - 1 (3)", scoreA "(4) 1" and scoreB "(3) 1".
	 */
	private void updateMatchResult(MatchState state) {
		String scoreA = "";
		String scoreB = "";
		// Set match result
		if ((state.getTeamAPenalties() == 0) && (state.getTeamBPenalties() == 0)) {
			matchResult = state.getTeamAGoals() + " - " + state.getTeamBGoals();
			scoreA = state.getTeamAGoals() + "";
			scoreB = state.getTeamBGoals() + "";
		} else {
			matchResult = "(" + state.getTeamAPenalties() + ") " + state.getTeamAGoals() + " - " + state.getTeamBGoals() + " (" + state.getTeamBPenalties() + ")";
			scoreA = "(" + state.getTeamAPenalties() + ") " + state.getTeamAGoals();
			scoreB = "(" + state.getTeamBPenalties() + ") " + state.getTeamBGoals();
		}
		// Statuses 0, 2 and 4 blank both scores and set "- : -". Statuses 1 and 3, and any status
		// not listed, keep the computed scores.
		switch (state.getMatchStatus()) {
			case 3: // full time
				break;
			case 1: // active
				break;
			case 4: // postponed
				matchResult = "- : -";
				scoreA = "";
				scoreB = "";
				break;
			case 0:
				matchResult = "- : -";
				scoreA = "";
				scoreB = "";
				break;
			case 2:
				matchResult = "- : -";
				scoreA = "";
				scoreB = "";
				break;
		}
		// On the first state with a non-zero minute, lastMatchState is cleared. refreshMatchStatus
		// checks it only after this call returns, so the clear forces a chronometer re-seed on
		// this same reply.
		if ((state.getMinute() != 0) && firstTimeToUpdate) {
			if (lastMatchState != null) {
				lastMatchState = null;
			}
			firstTimeToUpdate = false;
			resultMatchFragment.showMatchTime(true);
		}
		// Only the two per-team strings reach the header fragment; the combined matchResult stays
		// in the field.
		updateResultInFragments(scoreA, scoreB, matchResult);
	}

	protected void updateChronometerInFragments(final String time) {
		// Can be called from the chronometer's Timer thread, so the fragment update is posted to
		// the UI thread.
		if (!this.isFinishing()) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (resultMatchFragment != null) {
						resultMatchFragment.refreshChronometer(time);
					}
				}
			});
		}
	}

	protected void updateResultInFragments(final String resultA, final String resultB, final String matchResult) {
		if (!this.isFinishing()) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					if (resultMatchFragment != null) {
						resultMatchFragment.refreshResult(resultA, resultB);
					}
				}
			});
		}
	}

	/**
	 * Each tick adds one second to an "MM:SS" matchTime, for example "44:59" gives seconds 60,
	 * which rolls over to "45:00". A value that splits into fewer than two parts, such as a period
	 * label, makes the tick return unchanged.
	 */
	private void initChronometerTimer() {
		TimerTask myTask = new TimerTask() {
			@Override
			public void run() {
				synchronized (MatchDetailsActivityV2.this) {
				// Update the chronometer and the result
				if ((matchTime != null) && !matchTime.isEmpty()) {
					String[] parts = matchTime.split(":");
					if (parts.length < 2) return;
					int seconds = Integer.parseInt(parts[1]);
					int minutes = Integer.parseInt(parts[0]);
					seconds += 1;
					if (seconds >= 60) {
						minutes += 1;
						seconds = 0;
					}
					chronometerMinutes = String.format("%02d", minutes);
					chronometerSeconds = String.format("%02d", seconds);
					matchTime = chronometerMinutes + ":" + chronometerSeconds;
					// The clock is hidden when the minute is zero, when no state has been
					// recorded, or when the last status is not active (1). Only while active is
					// the advanced time pushed to the header.
					if ((minutes == 0) || (lastMatchState == null) || (lastMatchState.getMatchStatus() != 1)) {
						runOnUiThread(new Runnable() {
							public void run() {
								resultMatchFragment.showMatchTime(false);
							}
						});
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								resultMatchFragment.showMatchTime(true);
							}
						});
						updateChronometerInFragments(chronometerMinutes + ":" + chronometerSeconds);
					}
				}
				}
			}
		};
		chronometerTimer = new Timer();
		// Fixed-delay scheduling, first after 50 ms and then about once per second.
		// refreshMatchStatus cancels this Timer and creates a new one on each re-seed.
		chronometerTimer.schedule(myTask, 50, 1000);
	}

	private void updateMatchTime(MatchState state) {
		int minutes = 0;
		if (state.getMatchStatus() == 1) {
			// While active, the clock starts at the regular minute plus stoppage minutes, so
			// minute 45 with 2 extra becomes "47:00". Break periods store a label, which the
			// chronometer then leaves unchanged.
			minutes = state.getMinute() + state.getMinuteExtra();
			switch (state.getPeriod()) {
				case FIRST_HALF:
					matchTime = String.format("%02d:%02d", minutes, 0);
					break;
				case HALF_TIME:
					if (!isFinishing()) {
						matchTime = getString(R.string.match_state_half_time);
					}
					break;
				case SECOND_HALF:
					matchTime = String.format("%02d:%02d", minutes, 0);
					break;
				case EXTRA_TIME_FIRST_HALF:
					matchTime = String.format("%02d:%02d", minutes, 0);
					break;
				case EXTRA_TIME_BREAK:
					if (!isFinishing()) {
						matchTime = getString(R.string.match_state_extra_time_break);
					}
					break;
				case EXTRA_TIME_SECOND_HALF:
					matchTime = String.format("%02d:%02d", minutes, 0);
					break;
				case FULLTIME:
					if (!isFinishing()) {
						matchTime = getString(R.string.match_state_full_time);
					}
					break;
				case PENALTIES:
					if (!isFinishing()) {
						matchTime = getString(R.string.match_state_penalties);
					}
					break;
			}
			// A zero minute hides the clock even while active, which matches the chronometer's own
			// rule for minute zero.
			if (minutes != 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						resultMatchFragment.showMatchTime(true);
					}
				});
				updateChronometerInFragments(matchTime);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						resultMatchFragment.showMatchTime(false);
					}
				});
			}
		} else {
			// Outside active play, only full time (3) and postponed (4) set a label. Other
			// statuses keep the earlier matchTime, and the clock is shown in either case.
			switch (state.getMatchStatus()) {
				case 3: // full time
					if (!isFinishing()) {
						matchTime = getString(R.string.match_state_full_time);
					}
					break;
				case 4: // postponed
					if (!isFinishing()) {
						matchTime = getString(R.string.match_state_postponed);
					}
					break;
			}
			runOnUiThread(new Runnable() {
				public void run() {
					resultMatchFragment.showMatchTime(true);
				}
			});
			updateChronometerInFragments(matchTime);
		}

	}

	protected void cancelChronometerTimer() {
		// Safe to call before any chronometer exists. Cancelling also lets the Timer's thread end.
		if (chronometerTimer != null) {
			chronometerTimer.cancel();
		}
	}

	/**
	 * The screenshot is taken before the dialog is built, and a null path aborts without showing
	 * anything. The Twitter and Facebook handlers receive their buttons and the dialog, while mail
	 * and WhatsApp capture a new screenshot after the dialog is dismissed.
	 */
	private void showShareDialog() {
		final Dialog alert = new Dialog(MatchDetailsActivityV2.this, R.style.CustomDialogTheme);
		alert.setContentView(R.layout.dialog_share);
		ImageView btFace = (ImageView) alert.findViewById(R.id.iv_facebook);
		ImageView btTw = (ImageView) alert.findViewById(R.id.iv_twitter);
		ImageView btMail = (ImageView) alert.findViewById(R.id.iv_mail);
		ImageView btWpp = (ImageView) alert.findViewById(R.id.iv_whatsapp);
		Log.e("MatchDetailsActivityV2", "btTw establece" + btTw);
		News newsTw = new News();
		Log.e("ResultMatchFragmentV2", "antes");
		String screenShotPath = BitmapManager.takeScreenShot(this);
		if (screenShotPath == null) {
			return;
		}
		Uri imageUri = Uri.fromFile(new File(screenShotPath));
		newsTw.setImage("file://" + imageUri.getPath());
		newsTw.setLink("");
		newsTw.setText("");
		IComentario twComentario = new TwitterComentario(this, newsTw, mSharedPreferences);
		twComentario.setAlertParent(alert);
		twComentario.setBoton(btTw);
		News newsFb = new News();
		newsFb.setImage("file://" + screenShotPath);
		newsFb.setText("");
		newsFb.setLink(screenShotPath);
		IComentario fbComentario = new FacebookComentario(this, newsFb, true);
		fbComentario.setAlertParent(alert);
		fbComentario.setBoton(btFace);
		Log.e("ResultMatchFragmentV2", "btTw" + screenShotPath + " " + imageUri.getPath());
		btMail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				String mPath = BitmapManager.takeScreenShot(MatchDetailsActivityV2.this);
				if (mPath != null)
					shareMail(mPath);
			}
		});
		btWpp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
				// WhatsApp is detected through the package manager, and the send intent is
				// restricted to that package; when it is absent the user only gets a toast.
				if (isPackageInstalled("com.whatsapp", MatchDetailsActivityV2.this)) {
					String mPath = BitmapManager.takeScreenShot(MatchDetailsActivityV2.this);
					if (mPath == null)
						return;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("image/png");
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(mPath)));
					shareIntent.setPackage("com.whatsapp");
					startActivity(Intent.createChooser(shareIntent, "Share with"));
				} else {
					Toast.makeText(MatchDetailsActivityV2.this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
				}
			}
		});
		alert.show();
	}

	/**
	 * Its listener dismisses the shared progress-dialog field on both outcomes. A thrown exception
	 * is routed to onFail with an empty reason, so the user sees the same error toast.
	 */
	private void postFacebook(String text) {
		screenPath = BitmapManager.takeScreenShot(this);
		if (screenPath != null) {
			OnPublishListener facebookListener = new OnPublishListener() {
				@Override
				public void onComplete(String response) {
					super.onComplete(response);
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.i("facebook", "published");
					if (MatchDetailsActivityV2.this != null) {
						Toast.makeText(MatchDetailsActivityV2.this, R.string.fb_publish_ok, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFail(String reason) {
					super.onFail(reason);
					if (dialog != null) {
						dialog.dismiss();
					}
					Log.i("facebook", "error posting on facebook");
					Toast.makeText(MatchDetailsActivityV2.this, R.string.fb_publish_error, Toast.LENGTH_LONG).show();
				}

				@Override
				public void onException(Throwable throwable) {
					super.onException(throwable);
					Log.i("facebook", "error posting on facebook");
					onFail("");
				}
			};
			ManagerFacebook facebook = new ManagerFacebook(MatchDetailsActivityV2.this);
			facebook.updateFacebookImage(screenPath, text, facebookListener);
		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	private void showPublishDialog(final boolean isFb) {
		// This local dialog hides the progress-dialog field of the same name inside the method.
		final Dialog dialog = new Dialog(MatchDetailsActivityV2.this, R.style.CustomDialogTheme);
		dialog.setContentView(R.layout.dialog_publish_social);
		final EditText etText = (EditText) dialog.findViewById(R.id.etText);
		final TextView btnAccept = (TextView) dialog.findViewById(R.id.btnAccept);
		final TextView btnCancel = (TextView) dialog.findViewById(R.id.btnCancel);
		TextView tv = (TextView) dialog.findViewById(R.id.container_header);
		if (!isFb) {
			tv.setText(R.string.twitter);
			tv.setBackgroundColor(getResources().getColor(R.color.blue_twitter));
			btnAccept.setBackgroundResource(R.drawable.rounded_square_blue_twitter);
		}
		etText.setText(getString(R.string.share_matches));
		btnAccept.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				screenPath = BitmapManager.takeScreenShot(MatchDetailsActivityV2.this);
				// Accept proceeds only with a screenshot and non-empty text. On that path only
				// Twitter uses the text, storing it in twit before starting login; otherwise the
				// dialog stays open.
				if ((screenPath != null) && !etText.getText().toString().isEmpty()) {
					if (!isFb) {
						twit = etText.getText().toString();
						loginToTwitter();
					}
					dialog.dismiss();
				}
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@SuppressLint("NewApi")
	private void loginToTwitter() {
		// Check if already logged in
		if (!isTwitterLoggedInAlready()) {
			// From API level 11 onward, the thread-pool executor lets this task run alongside
			// other AsyncTasks instead of waiting in the serial queue.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				new LoginTwitter().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new LoginTwitter().execute();
			}
		} else {
			// The stored login flag skips the OAuth flow and posts at once with the saved
			// credentials.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				new sendTwit().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				new sendTwit().execute();
			}
		}
	}

	/**
	 * Posts the tweet with the current screenshot
	 * */
	class sendTwit extends AsyncTask<Void, Integer, Integer> {
		private ProgressDialog pDialog;
		/**
		 * Result codes for onPostExecute. A return of 0 means no stored credentials and falls
		 * through to the generic failure log.
		 */
		private static final int TWIT_POSTED = 2;
		private static final int TWIT_ERROR = 3;
		private static final int TWIT_REPEAT = 187;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MatchDetailsActivityV2.this);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		protected Integer doInBackground(Void... args) {
			try {
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
				// These credentials come from checkTwitterState. An empty token or secret returns
				// 0 before any network call.
				String token = mSharedPreferences.getString("oauth_token", "");
				String secret = mSharedPreferences.getString("oauth_token_secret", "");
				// Create the twitter access token from the credentials we got previously
				if (token.equals("") || secret.equals("")) {
					return 0;
				}
				AccessToken accessToken = new AccessToken(token, secret);
				Twitter twitter = new TwitterFactory(builder.build()).getInstance(accessToken);
				if (twitter != null) {
					StatusUpdate st = new StatusUpdate(twit);
					// Attaches the screenshot at screenPath, which the publish dialog set just
					// before login started.
					st.setMedia(new File(screenPath));
					twitter4j.Status response = twitter.updateStatus(st);
					Log.d("envio", "> " + response.getText());
					return TWIT_POSTED;
				} else {
					Log.d("Twitter Update Error", "twitter == null");
					return TWIT_ERROR;
				}
			} catch (TwitterException e) {
				// Error in updating status
				if (e.getErrorCode() == TWIT_REPEAT) {
					return TWIT_REPEAT;
				} else {
					return TWIT_ERROR;
				}
			}
		}

		/**
		 * Only dismisses the progress dialog and logs the result; the user gets no message for any
		 * outcome.
		 */
		protected void onPostExecute(Integer result) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			Log.e("Twitter", "Error al logearse a twiter");
			if (result == TWIT_ERROR) {
				Log.e("Twitter", "El twit no pudo ser posteado");
			} else if (result == TWIT_POSTED) {
				Log.e("Twitter", "Twit posteado!");
			} else if (result == TWIT_REPEAT) {
				Log.e("Twitter", "Twit repetido!");
			} else {
				Log.e("Twitter", "El twit no pudo ser posteado");
			}
		}
	}

	@Override
	public void onFullscreenPressed() {
	}

	/**
	 * Checks if user is already logged into twitter
	 *
	 * @return true if logged in, otherwise false
	 */
	private boolean isTwitterLoggedInAlready() {
		// return twitter login status from Shared Preferences
		return mSharedPreferences.getBoolean("isTwitterLogedIn", false);
	}

	/**
	 * Function to login twitter
	 * */
	class LoginTwitter extends AsyncTask<Void, Void, Void> {
		/**
		 * The request token obtained here is stored in the activity field, because
		 * checkTwitterState needs it once the browser step returns.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MatchDetailsActivityV2.this);
			pDialog.setCancelable(false);
			pDialog.setMessage(getString(R.string.loading));
			pDialog.show();
		}

		protected Void doInBackground(Void... args) {
			ConfigurationBuilder builder = new ConfigurationBuilder();
			builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
			builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
			final twitter4j.conf.Configuration configuration = builder.build();
			final TwitterFactory factory = new TwitterFactory(configuration);
			twitter = factory.getInstance();
			try {
				requestToken = null;
				// The callback URL passed here is the same prefix that checkTwitterState checks
				// for. A failure leaves requestToken null, so no login dialog appears.
				requestToken = twitter.getOAuthRequestToken("oauth://banieros");
			} catch (TwitterException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void args) {
			if (pDialog != null) {
				pDialog.dismiss();
			}
			if (requestToken != null) {
				// The dialog shows the authentication page, and twListener receives the final URL
				// when the login finishes.
				TwitterDialog dialog = new TwitterDialog(MatchDetailsActivityV2.this, Uri.parse(requestToken.getAuthenticationURL()).toString());
				dialog.setTwitterListener(twListener);
				dialog.show();
			} else {
				Log.e("Twitter", "Error al logearse a twiter");
			}
		}
	}

	private void shareMail(String path) {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// Sends the screenshot file as a stream through a chooser titled with the share-match
		// string.
		emailIntent.setType("application/image");
		emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(Intent.createChooser(emailIntent, getString(R.string.share_matches)));
	}

	private boolean isPackageInstalled(String packagename, Context context) {
		// A NameNotFoundException from the package lookup is the only signal that the package is
		// absent.
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so that the Facebook library can finish the login and publish flows it started
		// from this activity.
		SimpleFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void update(Observable observable, Object data) {
		// Player notifications arrive as strings. Both "playCompleted" and "error" hide the
		// player, "playStarted" does nothing, and nothing is handled once the activity is
		// finishing.
		if (!this.isFinishing() && (data != null) && (data instanceof String) && ((String) data).equals("playCompleted")) {
			removeVideoPlayer();
		} else if (!this.isFinishing() && (data != null) && (data instanceof String) && ((String) data).equals("error")) {
			Log.e("Error de ooyala", player.getError().getCode() + " - " + player.getError().getMessage());
			Log.e("Authcode de ooyala", player.getError().getCode() + " - " + player.getCurrentItem().getAuthCode());
			removeVideoPlayer();
		} else if (!this.isFinishing() && (data != null) && (data instanceof String) && ((String) data).equals("playStarted")) {
		}
	}

	@Override
	public void onFullscreenChange(boolean goFullscreen) {
		// Going full screen from portrait requests landscape; onConfigurationChanged then hides
		// the tabs because the player is visible. Leaving full screen in landscape goes back to
		// portrait.
		final int rotation = this.getResources().getConfiguration().orientation;
		if (goFullscreen && (rotation == Configuration.ORIENTATION_PORTRAIT)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (!goFullscreen && (rotation == Configuration.ORIENTATION_LANDSCAPE)) {
			setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Shows the poll in its own fragment, with this screen as the listener that reloads it after a
	 * vote. A reply with no poll leaves the screen as it is.
	 */
	public void cargaEncuesta(Encuesta enc) {
		if (enc.getOpciones() == null) {
			return;
		}
		fEncuesta = EncuestaFragment.newInstance(enc);
		// The listener is set through a static method, and the commit tolerates state loss because
		// a reply can arrive after onSaveInstanceState.
		EncuestaFragment.setListener(this);
		getSupportFragmentManager().beginTransaction().replace(R.id.container_encuesta, fEncuesta).commitAllowingStateLoss();
		findViewById(R.id.scroll_encuesta).setVisibility(View.VISIBLE);
	}

	ConnectionHandlerResponse handlerResponseEncuesta = new ConnectionHandlerResponse() {
		@Override
		public void onSuccess(ConnectionResponse conResponse) {
			if (conResponse.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(conResponse.getResponse());
					// This parser gets the parent activity as its context, unlike the other
					// handlers, which pass this activity.
					JSONParser parser = new JSONParser(MatchDetailsActivityV2.this.getParent());
					Encuesta enc = parser.parseEncuesta(jsonObject);
					cargaEncuesta(enc);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onError(String error) {
			try {
				// A failed poll request hides the poll fragment, when one was shown.
				if (fEncuesta != null)
					getSupportFragmentManager().beginTransaction().hide(fEncuesta).commitAllowingStateLoss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Static, so the last poll fragment outlives this instance, and the error handler hides
	 * whichever one was shown last.
	 */
	private static Fragment fEncuesta;

	private void initFragments() {
	}

	@Override
	public void onFragmentInteraction(Encuesta enc) {
		encuesta();
	}

	private void encuesta() {
		// Offline, the poll request is skipped silently. The fixed "P", "S" and "N" arguments go
		// with the match id.
		if (ManagerConnection.checkInternetConnection(this)) {
			ConnectionsWSFan10 wsConnection = new ConnectionsWSFan10(this);
			wsConnection.getEncuesta("P", "S", "N", match.getMatchId(), handlerResponseEncuesta);
		}
	}

	@Override
	public void refresh() {
		encuesta();
	}

	// Edit for custom skinning
	public void setZoomLayout(Drawable expandButton) {
	}

	/**
	 * Completes the OAuth exchange from the callback URL. Only URLs that start with the login
	 * callback prefix are handled, and their verifier plus the stored requestToken produce the
	 * access token.
	 */
	private class checkTwitterState extends AsyncTask<String, Void, Void> {
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(MatchDetailsActivityV2.this);
			pDialog.setMessage("Finalizing ...");
			pDialog.setCanceledOnTouchOutside(false);
			pDialog.show();
		}

		protected Void doInBackground(String... args) {
			Uri uri = Uri.parse(args[0]);
			// oauth_verifier
			if ((uri != null) && uri.toString().startsWith("oauth://banieros")) {
				String verifier = uri.getQueryParameter("oauth_verifier");
				AccessToken accessToken = null;
				ConfigurationBuilder builder = new ConfigurationBuilder();
				builder.setOAuthConsumerKey(ShareData.TWITTER_CONSUMER_KEY);
				builder.setOAuthConsumerSecret(ShareData.TWITTER_CONSUMER_SECRET);
				// Access token
				twitter4j.conf.Configuration configuration = builder.build();
				// Oauth
				Twitter twitter = new TwitterFactory(configuration).getInstance();
				try {
					// Get the access token
					accessToken = twitter.getOAuthAccessToken(requestToken, verifier);
					// Shared Preferences
					SharedPreferences.Editor e = mSharedPreferences.edit();
					// Token, secret and the logged-in flag are committed together and
					// synchronously on this background thread, so sendTwit can read them right
					// afterwards.
					e.putString("oauth_token", accessToken.getToken());
					e.putString("oauth_token_secret", accessToken.getTokenSecret());
					e.putBoolean("isTwitterLogedIn", true);
					e.commit();
					Log.i("Twitter OAuth Token", "> saved");
				} catch (Exception e) {
					Log.e("Twitter Login Error", "> " + e.getMessage());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pDialog != null) {
				pDialog.dismiss();
			}
			// Always starts the post, even after a failed exchange; sendTwit then finds no stored
			// credentials and returns 0.
			new sendTwit().execute();
		}
	}

	/**
	 * Connects the login dialog to the exchange task. A login error is only logged.
	 */
	TwitterListener twListener = new TwitterListener() {
		@Override
		public void finishLogin(String value) {
			new checkTwitterState().execute(value);
		}

		@Override
		public void errorLogin() {
			Log.i("ERROR LOGIN", "");
		}
	};
}
