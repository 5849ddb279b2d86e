/*
 * Shows one team's detail screen: the name, the league and a crest image loaded through a shared
 * image loader, a row of radio-button tabs that swap fragments into one container, and an
 * action-bar toggle that adds the team to the user's favourites or removes it. The team arrives as
 * a serializable intent extra and every later step reads it, so onCreate must set it before the
 * views, fragments and favourite icon are built. The toggle reads its starting state from the
 * local team database and sends each change to the web service. On a successful reply it updates
 * the isFavorite flag, the icon and the local database together. Emoji picker events are forwarded
 * to the chat tab, and a zoom overlay can be shown over the screen and closed with back.
 */
package com.f10.v2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.fragment.ChatFragment;
import com.zalvonor.fan10.fragment.TabTeamFragment;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.f10.login.LandingActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class TeamDetailActivityV2 extends FragmentActivity implements RadioGroup.OnCheckedChangeListener,
EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Intent extra key for the Team to show; onCreate reads it with getSerializable and casts it,
	 * so callers must put a serializable Team under this key.
	 */
	public final static String 				TEAM_NAME  =  "teamName";
	/**
	 * Intent extra key for a boolean; when true, the action bar puts the favourite toggle in the
	 * first slot instead of a search button followed by the toggle.
	 */
	public  final static String 			IS_SEACH_TEAM  = "searchTeam";
	
	private DisplayImageOptions 			options;
	private Team 							mTeam;
	/**
	 * Static, so all instances of this activity share one loader, fetched from ResourcesFan10 by
	 * the first initComponents call that finds it null.
	 */
	protected static ImageLoader 			imageLoader;
	/**
	 * URIs whose crest has already faded in; onLoadingComplete animates an image only the first
	 * time its URI is seen, so later loads of the same crest appear without the fade.
	 */
	private final List<String> 				displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * Progress dialog opened by addTeam and removeTeam; the response handlers dismiss it on both
	 * success and error.
	 */
	private ProgressDialog 					dialog;
	
	/**
	 * Cached favourite state that decides whether a toggle click calls removeTeam or addTeam; set
	 * by isFavorite() and by the two success handlers.
	 */
	private boolean 						isFavorite =  false;
	/**
	 * Also tells the response handlers which action-bar slot holds the favourite icon: the first
	 * slot when true, the second when false.
	 */
	private boolean 						searchTeam;
	
	private RelativeLayout 					btnBack;
	
	private TableFragmentV2  				tabTable;
	private TabTeamFragment 				tabNews;
	private TabTeamFragment 				tabFixtured;
	private ChatFragment 					tabComments;
	private TabTeamFragment 				tabRouster;
	/**
	 * Full-screen zoom overlay, shown by setZoomLayout and hidden by its close button or by back.
	 */
	private RelativeLayout 					zoomLayout;
	private ImageView 						ivCloseZoom;
	private PhotoView 						ivZoom;

	@Override
	protected void onCreate(Bundle aSavedInstanceState) {
		super.onCreate(aSavedInstanceState);
		setContentView(R.layout.activity_team_details);
		Bundle extras = getIntent().getExtras();
		
		if (extras.getSerializable(TEAM_NAME) != null) {
			mTeam = (Team) extras.getSerializable(TEAM_NAME);
		}
		
		
		if (extras.getBoolean(IS_SEACH_TEAM)) {
			searchTeam = true;
		}
		// These two run first because they look up the views that later steps use; initComponents
		// also sets zoomLayout, which onBackPressed reads.
		configActionBar();
		initComponents();
		
		// In search mode the toggle takes the first slot and the second slot gets a transparent
		// image and no listener; otherwise search comes first and the toggle second. Calling
		// isFavorite() here also seeds the isFavorite field used by the toggle.
		if (searchTeam) {
			setOption(isFavorite()?R.drawable.ic_myteams_full:R.drawable.ic_myteams_off, onClickListenerAddFavoriteTeam);
			setOption2(android.R.color.transparent, null);
		} else {
			setOption(R.drawable.ic_search_white , onClickListenerSearchTeam);
			setOption2(isFavorite()?R.drawable.ic_myteams_full:R.drawable.ic_myteams_off, onClickListenerAddFavoriteTeam);
		}
		configTabSFragment();
		
		// The fragments must exist before initTab; the news fragment, the one rb_tap_1 selects,
		// goes into the container first.
		initFragments();
		initTab(tabNews);
		
		// Analytics errors are caught and printed so they cannot stop the screen from opening; the
		// team name fills several fields of the event.
		try {
			final String teamName = mTeam.getTeamName();
			AnalyticsManager.sendUserParticipatedInAMatch(this, teamName, teamName, "Equipos", "Ver detalle", teamName , 0);
		} catch (Exception e) {
			e.printStackTrace();
		}//end try
		
	}
	
	/**
	 * Labels four tabs and hides the fifth, so the roster fragment that rb_tap_5 selects cannot be
	 * reached from the tab bar.
	 */
	private void configTabSFragment() {
		
		RadioGroup rgTabs = (RadioGroup ) findViewById(R.id.rg_custom_tap); 
		rgTabs.setOnCheckedChangeListener(this);
		
		RadioButton rbtTab =  (RadioButton) findViewById(R.id.rb_tap_1);
		rbtTab.setText(getString(R.string.overviews));
		
		rbtTab =  (RadioButton) findViewById(R.id.rb_tap_2);
		rbtTab.setText(getString(R.string.fixtured));
		
		rbtTab =  (RadioButton) findViewById(R.id.rb_tap_3);
		rbtTab.setText(getString(R.string.discussion));
		
		rbtTab =  (RadioButton) findViewById(R.id.rb_tap_4);
		rbtTab.setText(getString(R.string.table));
		
		rbtTab =  (RadioButton) findViewById(R.id.rb_tap_5);
		rbtTab.setVisibility(View.GONE);
	}
	
	/**
	 * Public so other code holding this activity can open the overlay with any drawable; the close
	 * listener is set again on each call and only hides the overlay.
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
	};
	
	
	/**
	 * Converts the team id to a string and looks for it among the ids in the local my-teams table;
	 * a null list counts as not favourite. The result is stored in isFavorite as well as returned.
	 */
	private boolean isFavorite() {
		final ArrayList<String> taemsInDb = ConnectionsDBFan10.getInstace(this).selectMyTeamsIds();
		if (taemsInDb != null) {
			final String myTeamId = mTeam.getTeamId()+"";
			if (taemsInDb.contains(myTeamId)) {
				isFavorite = true;
				return true;
			} 
		}
		isFavorite = false;
		
		return false;
	}
	
	/**
	 * Sends a delete request for this team on behalf of the current user; the reply goes to
	 * handlerResponseRemoveTeam, which dismisses the dialog. Without a connection only an alert is
	 * shown and nothing changes. A missing cached user is loaded first because its id is part of
	 * the request.
	 */
	private void removeTeam() {
		if (ManagerConnection.checkInternetConnection(this)) {
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
	
			if (ResourcesFan10.getInstance(this).getUser() == null) {
				UserManager.loadUser(this);
			}
			final String myUserID =  ResourcesFan10.getInstance(this).getUser().getUserId();
			final ConnectionsWSFan10 connectionsWSFan10 = new ConnectionsWSFan10(this);
			connectionsWSFan10.deleteTeam(myUserID, mTeam.getTeamId(), handlerResponseRemoveTeam);
		} else {
			AlertClass.showAlert(getResources().getString(R.string.no_internet),
					this);
		}
	}
	
	
	/**
	 * Works like removeTeam, with the same connection check, dialog and user loading, but sends
	 * both ids as strings and routes the reply to handlerResponseAddTeam.
	 */
	private void addTeam() {
		if (ManagerConnection.checkInternetConnection(this)) {
			dialog = ProgressDialog.show(this, "", getResources().getString(R.string.loading));
	
			if (ResourcesFan10.getInstance(this).getUser() == null) {
				UserManager.loadUser(this);
			}
			final String myUserID =  ResourcesFan10.getInstance(this).getUser().getUserId();
			final ConnectionsWSFan10 connectionsWSFan10 = new ConnectionsWSFan10(this);
			connectionsWSFan10.addTeam(""+myUserID, mTeam.getTeamId()+"", handlerResponseAddTeam);
		} else {
			AlertClass.showAlert(getResources().getString(R.string.no_internet),
					this);
		}
	}
	
	/**
	 * Builds one fragment per tab, each given the current team or its ids; TabTeamFragment types
	 * 1, 2 and 3 go to the fixtures, news and roster fields. Must run after mTeam is set and
	 * before any initTab call.
	 */
	private void initFragments() {
		tabFixtured = new TabTeamFragment();
		tabFixtured.setFragmentType(1);
		tabFixtured.team = mTeam;
		
		tabNews = new TabTeamFragment();
		tabNews.setFragmentType(2);
		tabNews.team = mTeam;
		
		tabRouster = new TabTeamFragment();
		tabRouster.setFragmentType(3);
		tabRouster.team = mTeam;
		
		tabComments = new ChatFragment();
		tabComments.setTeamId(mTeam.getTeamId());
		
		tabTable = new TableFragmentV2();
		tabTable.conbineID = mTeam.conbinedID;
	}

	/**
	 * Puts an icon and a click listener in the first action-bar slot and makes it visible; does
	 * nothing if the layout has no such container.
	 */
	private void setOption(int resource, final View.OnClickListener aListener) {
		View containerOptionActionbar = findViewById(R.id.container_option_actionbar);

		if (containerOptionActionbar != null) {
			containerOptionActionbar.setVisibility(View.VISIBLE);
			containerOptionActionbar.setOnClickListener(aListener);
			ImageView ivMenuActionbar = (ImageView) findViewById(R.id.iv_option_actionbar);
			ivMenuActionbar.setImageResource(resource);
		}
	}
	
	/**
	 * Same as setOption, for the second slot.
	 */
	private void setOption2(int resource, final View.OnClickListener aListener) {
		View containerOptionActionbar = findViewById(R.id.container_option_actionbar_2);

		if (containerOptionActionbar != null) {
			containerOptionActionbar.setVisibility(View.VISIBLE);
			containerOptionActionbar.setOnClickListener(aListener);
			ImageView ivMenuActionbar = (ImageView) findViewById(R.id.iv_option_actionbar_2);
			ivMenuActionbar.setImageResource(resource);
		}
	}


	/**
	 * Fills the header: the league label is hidden when the league is null or empty, then the name
	 * and crest are set. It also looks up the zoom views, so it must run before setZoomLayout or
	 * onBackPressed.
	 */
	private void initComponents() {
		if (mTeam.getDomesticLeague() != null && !mTeam.getDomesticLeague().isEmpty()) {
			findViewById(R.id.tv_team_league).setVisibility(View.VISIBLE);
			TextView tvLeagueName = (TextView) findViewById(R.id.tv_team_league);
			tvLeagueName.setText(mTeam.getDomesticLeague());
		} else {
			findViewById(R.id.tv_team_league).setVisibility(View.GONE);
		}
		
		// A missing URI and a failed load both show the launcher icon from the vitamio resources;
		// images are downsampled by powers of two and kept in the memory cache.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher).cacheInMemory()
				.build();

		final ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
		final ImageView imageView = (ImageView) findViewById(R.id.ivTeam);
		final TextView teamName = (TextView) findViewById(R.id.tv_team_name);
		zoomLayout = (RelativeLayout) findViewById(R.id.zoomLayout);
		ivCloseZoom = (ImageView) findViewById(R.id.ivCloseZoom);
		ivZoom = (PhotoView ) findViewById(R.id.ivZoom);
		teamName.setText(mTeam.getTeamName());
		
		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(this).getImageLoader();
		}
		
		final String url = ConnectionsWSFan10.URL_IMAGES;
		String finalURI = null;
		// The crest URL is the service template with its TEAM_ID placeholder replaced by the team
		// id, so team 42 puts 42 in that spot.
		finalURI = url.replace("TEAM_ID", ""+mTeam.getTeamId());
		imageLoader.displayImage(finalURI, imageView, options,
				new SimpleImageLoadingListener() {
					// Shows the spinner and clears any old image while loading; the cancel, fail
					// and complete callbacks hide the spinner again.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						pb.setVisibility(View.VISIBLE);
						((ImageView) view).setImageDrawable(null);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						pb.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						pb.setVisibility(View.INVISIBLE);
					}

					// Runs a 500 ms fade only the first time a URI finishes loading, as recorded
					// in displayedImages; a null bitmap gets no fade.
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						pb.setVisibility(View.INVISIBLE);

						if (loadedImage != null) {
							final ImageView imageView = ((ImageView) view);
							if (!displayedImages.contains(imageUri)) {
								FadeInBitmapDisplayer.animate(imageView, 500);
								displayedImages.add(imageUri);
							}
						}
					}
				});
	}

	/**
	 * Turns the menu slot into a back button that goes through onBackPressed, so a visible zoom
	 * overlay closes before the activity does.
	 */
	private void configActionBar() {
		btnBack = (RelativeLayout) findViewById(R.id.container_menu_actionbar);
		ImageView ivMenuActionbar = (ImageView) findViewById(R.id.iv_menu_actionbar);
		ivMenuActionbar.setImageResource(R.drawable.ab_back);
		View rl = findViewById(R.id.rl_content_ab);
		rl.setBackgroundResource(android.R.color.transparent);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View aV) {
				TeamDetailActivityV2.this.onBackPressed();
			}
		});
	}

	/**
	 * Maps each radio button to its fragment; tabFixtured is given the team again before it is
	 * shown.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_tap_1:
			initTab(tabNews);
			break;
		case R.id.rb_tap_2:
			tabFixtured.team = mTeam;
			initTab(tabFixtured);
			break;
		case R.id.rb_tap_3:
			initTab(tabComments);
			break;
		case R.id.rb_tap_4:
			initTab(tabTable);
			break;
		case R.id.rb_tap_5:
			initTab(tabRouster);
			break;


		default:
			break;
		}
		
	}
	
	/**
	 * Replaces whatever fragment is in the tabsFragment container; the instances built in
	 * initFragments are reused each time a tab is chosen again.
	 */
	private void initTab(Fragment frag) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction.replace(R.id.tabsFragment, frag).commit();
	}
	
	/**
	 * The same replace transaction, as an overload for ChatFragment.
	 */
	private void initTab(ChatFragment frag) {
		FragmentManager mFragmentManager = getSupportFragmentManager();
		FragmentTransaction mFragmentTransaction = mFragmentManager
				.beginTransaction();
		mFragmentTransaction.replace(R.id.tabsFragment, frag).commit();
	}
	
	/**
	 * Handles the add-team reply. Success means HTTP 200 and a JSON body with no error key: it
	 * sets isFavorite, fills the icon in the slot that searchTeam chose, and saves the team
	 * locally so isFavorite() finds it next time. An error key, unparsable JSON, any other status,
	 * or a transport error only shows an alert and keeps the previous state.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseAddTeam = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse aResponse) {
			if (dialog != null)
				dialog.dismiss();
			if (aResponse.getStatusCode() == 200) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(aResponse.getResponse());
					Object opt = jsonObject.opt("error");
					if (opt == null) {
						isFavorite = true;
						if (!searchTeam) {
							((ImageView) findViewById(R.id.iv_option_actionbar_2)).setImageResource(R.drawable.ic_myteams_full);
						} else {
							((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_myteams_full);
						}
						
						ConnectionsDBFan10.getInstace(TeamDetailActivityV2.this).insertTeamsInDB(mTeam);
						try {
							AnalyticsManager.sendUserAddTeamAsFavorite(
								TeamDetailActivityV2.this,
								mTeam.getTeamName(),
								mTeam.getDomesticLeague(),
								"agregar",
								"favorito",
								"");
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						AlertClass
								.showAlert(
										getResources().getString(R.string.team_not_added),
										TeamDetailActivityV2.this);
					}
				} catch (JSONException e) {
					AlertClass
					.showAlert(
							getResources().getString(R.string.team_not_added),
							TeamDetailActivityV2.this);
					e.printStackTrace();
				}

			} else {
				AlertClass.showAlert(
						getResources().getString(R.string.no_data),TeamDetailActivityV2.this);
			}

		}

		@Override
		public void onError(String anErrorMessage) {
			if (dialog != null)
				dialog.dismiss();
			AlertClass.showAlert(getResources().getString(R.string.no_data),
					TeamDetailActivityV2.this);

		}
	};
	
	/**
	 * Handles the delete reply under the same success rules as handlerResponseAddTeam; on success
	 * it clears isFavorite, shows the empty icon and removes the team from the local database.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseRemoveTeam = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse aResponse) {
			if (dialog != null)
				dialog.dismiss();
			if (aResponse.getStatusCode() == 200) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(aResponse.getResponse());
					Object opt = jsonObject.opt("error");
					if (opt == null) {
						isFavorite = false;
						if (!searchTeam) {
							((ImageView) findViewById(R.id.iv_option_actionbar_2)).setImageResource(R.drawable.ic_myteams_off);
						} else {
							((ImageView) findViewById(R.id.iv_option_actionbar)).setImageResource(R.drawable.ic_myteams_off);
						}
						ConnectionsDBFan10.getInstace(TeamDetailActivityV2.this).removeTeam(mTeam.getTeamId());
					} else {
						AlertClass
								.showAlert(
										getResources().getString(R.string.team_not_added),
										TeamDetailActivityV2.this);
					}
				} catch (JSONException e) {
					AlertClass
					.showAlert(
							getResources().getString(R.string.team_not_added),
							TeamDetailActivityV2.this);
					e.printStackTrace();
				}

			} else {
				AlertClass.showAlert(
						getResources().getString(R.string.no_data),TeamDetailActivityV2.this);
			}

		}

		@Override
		public void onError(String anErrorMessage) {
			if (dialog != null)
				dialog.dismiss();
			AlertClass.showAlert(getResources().getString(R.string.no_data),
					TeamDetailActivityV2.this);

		}
	};
	
	

	/**
	 * Opens the team search screen.
	 */
	View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(TeamDetailActivityV2.this	, SearchTeamActivityV2.class);
			startActivity(intent);
			
		}
	};
	
	/**
	 * Reloads the user before each toggle. Without a user, a user id, or a user that UserManager
	 * accepts, it opens the login screen instead of calling the service. The cached isFavorite
	 * flag then picks removal or addition.
	 */
	View.OnClickListener onClickListenerAddFavoriteTeam = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UserManager.loadUser(TeamDetailActivityV2.this);
			User user = ResourcesFan10.getInstance(TeamDetailActivityV2.this).getUser();

			if (user != null && user.getUserId() != null &&  UserManager.userValid(user)) {
				if (isFavorite) {
					removeTeam();
				} else {
					addTeam();
				}
				
			} else {
				launchLogin();
			}
			
		}
	};

	/**
	 * Emoji picker events are passed on to the chat tab fragment, if it has been created.
	 */
	@Override
	public void onEmojiconBackspaceClicked(View v) {
		if (tabComments != null) {
			tabComments
					.onEmojiconBackspaceClicked(v);
		}

	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		if (tabComments != null) {
			tabComments.onEmojiconClicked(emojicon);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Back closes the zoom overlay if it is showing; only when it is hidden does back leave the
	 * activity.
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
	 * Starts the landing screen without finishing this activity.
	 */
	protected void launchLogin() {
		final Intent intent = new Intent(this, LandingActivity.class);
		startActivity(intent);
	}
}
