/*
 * Builds and handles one row of a team and league search list. getView first checks for a
 * view-more listener and then itemType to pick one of four layouts: a "view more" link, a team, a
 * league or a text divider. Team rows load a logo through a shared image loader that fades each
 * URI in only on its first completion for this item. Tapping the favorite icon adds or deletes the
 * team through the web service, and only a 200 reply without an "error" key updates the local
 * database, the team's selected flag and the icon. getView must run before any click, because it
 * stores the Context that onClick and the reply handlers use.
 */
package com.zalvonor.fan10;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionHandlerResponse;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionResponse;
import com.zalvonor.fan10.entities.League;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.f10.v2.SearchTeamActivityV2;
import com.f10.v2.TeamDetailActivityV2;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemSearchTeam implements Item, OnClickListener {

	/**
	 * These are the values for itemType; any other value makes getView return the passed-in
	 * parentView unchanged.
	 */
	public final static int TYPE_TEAM 		= 1;
	public final static int TYPE_LEAGUE 	= 2;
	public final static int TYPE_DIVISOR 	= 3;
	
	private Team team;
	private League league;
	private int itemType;
	private String divider = "";
	private int arrayPosition;
	/**
	 * Static, so the first getView call lazily creates one inflater and one image loader, and
	 * every item shares them.
	 */
	private static LayoutInflater inflater;
	private DisplayImageOptions options;
	protected static ImageLoader imageLoader;
	private OnClickListener clickListener, clickMore;
	/**
	 * Holds the progress bar of the team row this item built most recently; the image listener
	 * shows it while the logo loads.
	 */
	private ProgressBar loading;
	private ProgressDialog dialog;
	/**
	 * Holds the favorite icon that was tapped, so the reply handlers can change its image once the
	 * server confirms.
	 */
	private ImageView ivFavoriteSelected;
	private Context context;
	/**
	 * Records URIs whose logo has already completed once, so later completions skip the fade.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private SearchTeamActivityV2 reference;
	
	
	/**
	 * The options show the launcher icon for an empty URI or a failed load, decode at power-of-two
	 * sample sizes and cache bitmaps in memory.
	 */
	public ItemSearchTeam(SearchTeamActivityV2 reference) {
		this.reference = reference;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory()
				.build();
	}
	
	@Override
	public Object getData() {
		// Returns the team only, or null if none was set; a league or divider label is not exposed
		// through this method.
		return team;
	}

	@Override
	public void setData(Object data) {
		// Any object that is not a Team is ignored, leaving the current team in place.
		if (data instanceof Team) {
			team = (Team) data;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@SuppressWarnings("deprecation")
	@Override
	public View getView(View parentView, Context context) {
		// Kept because onClick and the reply handlers need it to start activities, show dialogs
		// and read resources.
		this.context = context;
		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
		}
		
		// A "view more" item only shows the link row
		if (clickMore != null) {
			if (inflater == null) {
				inflater = LayoutInflater.from(context);
			}
			// Reuses the divider layout: its league-name text view becomes red, right-aligned
			// "view more" text, and only that text view takes the click.
			View view = inflater.inflate(R.layout.item_divider, null);
			TextView tvViewMore = (TextView) view.findViewById(R.id.tvLeagueName);
			tvViewMore.setBackgroundColor(context.getResources().getColor(R.color.gray_lighter));
			tvViewMore.setTextColor(context.getResources().getColor(R.color.red));
			tvViewMore.setText(context.getResources().getString(R.string.view_more));
			tvViewMore.setGravity(Gravity.RIGHT);
			tvViewMore.setOnClickListener(clickMore);
			return view;
		}
		
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}
		
		switch (itemType) {
		case TYPE_TEAM:
			
			parentView = inflater.inflate(R.layout.item_search_team, null);
			TextView tvTeamName = (TextView) parentView.findViewById(R.id.tv_team_name);
			TextView tvLeagueName = (TextView) parentView.findViewById(R.id.tvLeageName);
			ImageView ivTeamLogo = (ImageView) parentView.findViewById(R.id.ivTeamLogo);
			ImageView ivFavorite = (ImageView) parentView.findViewById(R.id.iv_favorite);
			ivFavorite.setOnClickListener(this);
			LinearLayout llContainerItemTeam = (LinearLayout) parentView.findViewById(R.id.container_item_team);
			loading = (ProgressBar) parentView.findViewById(R.id.progressBar);
			// Builds the logo URL by replacing every TEAM_ID placeholder in the template with the
			// team id, so id 42 puts 42 where TEAM_ID stood.
			String image_name = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + team.getTeamId());
			// The listener toggles the loading field, which at this point refers to this row's
			// progress bar.
			imageLoader.displayImage(image_name, ivTeamLogo, options, simpleImageLoader);
			tvTeamName.setText(team.getTeamName());
			// A null or empty domestic league hides the label instead of showing blank text.
			if (team.getDomesticLeague() != null && !team.getDomesticLeague().isEmpty()) {
				tvLeagueName.setText(team.getDomesticLeague());
			} else {
				tvLeagueName.setVisibility(View.GONE);
			}

			// The whole row opens the team detail screen; the team is also set as the tag, but
			// onClick reads the team field.
			llContainerItemTeam.setOnClickListener(this);
			llContainerItemTeam.setTag(team);
			
			// The icon mirrors the team's selected flag, which the reply handlers flip after the
			// server reports success.
			if (team.selected) {
				ivFavorite.setImageResource(R.drawable.btn_favorite_on_black);
			} else {
				ivFavorite.setImageResource(R.drawable.btn_favorite_off);
			}
			
			break;
			
		case TYPE_LEAGUE:
			
			parentView = inflater.inflate(R.layout.item_search_league, null);
			RelativeLayout rlContainerLeague = (RelativeLayout) parentView.findViewById(R.id.container_league);
			TextView tvLeagueName2 = (TextView) parentView.findViewById(R.id.tv_league_name);
			TextView tvCountry = (TextView) parentView.findViewById(R.id.tv_country);
			tvLeagueName2.setText(league.getCompetitionName());
			if (league.getAreaName() != null && !league.getAreaName().isEmpty()) {
				tvCountry.setText(league.getAreaName());
			} else {
				tvCountry.setVisibility(View.GONE);
			}
			
			
			// League taps go to the listener from setClickListener, with the league as the view's
			// tag; if that listener is null, taps do nothing.
			rlContainerLeague.setTag(league);
			rlContainerLeague.setOnClickListener(clickListener);
			
			break;
			
		case TYPE_DIVISOR:
			
			parentView = inflater.inflate(R.layout.item_search_divider, null);
			TextView tvDivisorName = (TextView) parentView.findViewById(R.id.tv_divisor_name);
			tvDivisorName.setText(divider);
			
			break;
			
		default:
			break;
		}

		return parentView;
	}

	public OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	public League getLeague() {
		return league;
	}

	public void setLeague(League league) {
		this.league = league;
	}

	public int getItemType() {
		return itemType;
	}

	public void setItemType(int itemType) {
		this.itemType = itemType;
	}

	public String getDivider() {
		return divider;
	}

	public void setDivider(String divider) {
		this.divider = divider;
	}

	public int getArrayPosition() {
		return arrayPosition;
	}

	public void setArrayPosition(int arrayPosition) {
		this.arrayPosition = arrayPosition;
	}

	public OnClickListener getClickMore() {
		return clickMore;
	}

	/**
	 * When this is non-null, getView ignores itemType and builds the view-more row.
	 */
	public void setClickMore(OnClickListener clickMore) {
		this.clickMore = clickMore;
	}
	
	/**
	 * Logo load callbacks act on the loading field, so if this item builds another team row,
	 * progress changes go to the newest bar.
	 */
	SimpleImageLoadingListener simpleImageLoader = new SimpleImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			((ImageView) view).setImageDrawable(null);
			if (loading != null) {
				loading.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			if (loading != null) {
				loading.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			if (loading != null) {
				loading.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			// The bar is made invisible rather than gone, so the row keeps its layout space.
			if (loading != null) {
				loading.setVisibility(View.INVISIBLE);
			}
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// The 500 ms fade runs once per URI; on a repeat URI the bitmap just appears.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Dispatches on the tapped view's id: the row container opens the detail screen, and the
		// favorite icon toggles the favorite.
		switch (v.getId()) {
		case R.id.container_item_team:
			
			Intent intent = new Intent(context, TeamDetailActivityV2.class);
			// Passes the Team object under the "teamName" key, plus searchTeam set to true.
			intent.putExtra("teamName", team);
			intent.putExtra("searchTeam", true);
			context.startActivity(intent);
			
			break;
		case R.id.iv_favorite:
			
			ivFavoriteSelected = (ImageView) v;
			// An unselected team is added through the web service; a selected one goes through
			// removeTeam.
			if (!team.selected) {
				if (ManagerConnection.checkInternetConnection(context)) {
					// The progress dialog stays up until a handler's onSuccess or onError
					// dismisses it.
					dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
					// If no user is cached, UserManager.loadUser runs first so that getUser can
					// supply the id.
					if (ResourcesFan10.getInstance(context).getUser() == null) {
						UserManager.loadUser(context);
					}
					String userId = ResourcesFan10.getInstance(context).getUser().getUserId();
					// Both ids are sent as strings by concatenating them with an empty string.
					new ConnectionsWSFan10(context).addTeam(userId + "", team.getTeamId() + "", handlerResponseAddTeam);
				} else {
					AlertClass.showAlert(context.getResources().getString(R.string.no_internet), context);
				}
				
			} else {
				removeTeam();
			}
			
			break;

		default:
			break;
		}
	}
	
	ConnectionHandlerResponse handlerResponseAddTeam = new ConnectionHandlerResponse() {
		
		@Override
		public void onSuccess(ConnectionResponse response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// Only a 200 status is parsed; any other status shows the no-data alert. Any "error"
			// key marks failure, even "error": null, because opt returns JSONObject.NULL for it
			// rather than null.
			if (response.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(response.getResponse());
					Object errorObj = jsonObject.opt("error");
					if (errorObj != null) {
						AlertClass.showAlert(context.getResources().getString(R.string.team_not_added), context);
					} else {
						// On success, the refresh flag is set and the team is saved to the local
						// database before it is marked selected and the tapped icon is turned on.
						ResourcesFan10.getInstance(context).setShouldRefresh(true);
						ConnectionsDBFan10.getInstace(context).insertTeamsInDB(team);
						team.selected = true;
						ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_on_black);
					}

				} catch (JSONException e) {
					// A malformed body shows an alert, and the icon stays as it was.
					AlertClass.showAlert(context.getResources().getString(R.string.team_not_added), context);
					e.printStackTrace();
				}

			} else {
				AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);
			}
		}
		
		@Override
		public void onError(String error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);
		}
	};
	
	/**
	 * Mirrors the add handler for deletion: on a 200 reply without "error", it removes the team
	 * from the local database, turns the icon off and clears selected.
	 */
	ConnectionHandlerResponse handlerResponseRemoveTeam = new ConnectionHandlerResponse() {
		
		@Override
		public void onSuccess(ConnectionResponse response) {
			if (dialog != null) {
				dialog.dismiss();
			}
			if (response.getStatusCode() == 200) {
				try {
					JSONObject jsonObject = new JSONObject(response.getResponse());
					Object errorObj = jsonObject.opt("error");
					if (errorObj != null) {
						AlertClass.showAlert(context.getResources().getString(R.string.team_not_added), context);
					} else {
						ConnectionsDBFan10.getInstace(context).removeTeam(team.getTeamId());
						ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_off);
						team.selected = false;
					}

				} catch (JSONException e) {
					AlertClass.showAlert(context.getResources().getString(R.string.team_not_added), context);
					e.printStackTrace();
				}

			} else {
				AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);
			}
		}
		
		@Override
		public void onError(String error) {
			if (dialog != null) {
				dialog.dismiss();
			}
			AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);
		}
	};
	
	/**
	 * Uses the same connectivity check, dialog and user loading as the add path, but passes the
	 * ids to deleteTeam without converting them to strings.
	 */
	private void removeTeam() {
		if (ManagerConnection.checkInternetConnection(context)) {
			dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
			
			if (ResourcesFan10.getInstance(context).getUser() == null) {
				UserManager.loadUser(context);
			}
			String userId = ResourcesFan10.getInstance(context).getUser().getUserId();
			new ConnectionsWSFan10(context).deleteTeam(userId, team.getTeamId(), handlerResponseRemoveTeam);
		} else {
			AlertClass.showAlert(context.getResources().getString(R.string.no_internet), context);
		}
	}
}
