/*
 * Builds one row of the team search list and handles taps on it. getView stores the context,
 * inflates a fresh layout on every call and fills it from the team, the league or the divider
 * text, chosen by itemType. When clickMore is set, getView shows a "view more" row instead. A tap
 * on a team row opens its detail screen. A tap on the favorite icon shows a progress dialog and
 * sends an add or delete request; the matching handler closes the dialog, parses the JSON reply,
 * and updates the local database, team.selected and the icon. getView must run before any click,
 * because onClick and both handlers read the context it saves.
 */
package com.zalvonor.fan10.fragment;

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

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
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
	 * Values for itemType that pick the layout in getView. Any other value, including the default
	 * 0, matches no case, and the view passed in is returned unchanged.
	 */
	public final static int TYPE_TEAM = 1;
	public final static int TYPE_LEAGUE = 2;
	public final static int TYPE_DIVISOR = 3;

	/**
	 * inflater and imageLoader are static, so every item shares them. imageLoader is set up from the
	 * context of the first getView call, and inflater follows the context of the current call.
	 */
	private static LayoutInflater inflater;
	protected static ImageLoader imageLoader;
	/**
	 * When the URI is empty or loading fails, the launcher icon is shown. Bitmaps are downsampled
	 * by powers of two and cached in memory.
	 */
	private DisplayImageOptions options;

	private Context context;

	private int itemType;
	private Team team;
	private League league;
	/**
	 * Defaults to "" so that a TYPE_DIVISOR row with no divider set shows empty text rather than
	 * failing.
	 */
	private String divider = "";
	/**
	 * Image URIs that have already faded in on this item. The completion listener checks this list
	 * so that each URI animates only once; the list is wrapped with Collections.synchronizedList.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

	/**
	 * The favorite icon that was last tapped. The add and remove handlers change its image once
	 * the server answers, so it must be set before a request goes out.
	 */
	private ImageView ivFavoriteSelected;
	/**
	 * Progress bar of the team row this item inflated most recently. The image listener shows and
	 * hides it, and checks for null because league and divider rows never set it.
	 */
	private ProgressBar loading;
	private SearchTeamActivityV2 reference;
	private OnClickListener clickListener, clickMore;
	private ProgressDialog dialog;

	/**
	 * Stored and returned for callers only; nothing in this class reads it.
	 */
	private int arrayPosition;

	public ItemSearchTeam(SearchTeamActivityV2 reference) {
		this.reference = reference;
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_launcher)
				.cacheInMemory().build();
	}

	@Override
	public Object getData() {
		// Returns team for every row type, so for league and divider rows it is null unless a team
		// was also set.
		return team;
	}

	@Override
	public void setData(Object data) {
		// Values that are not a Team are ignored and leave team as it was.
		if (data instanceof Team)
			team = (Team) data;
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View view, Context context) {
		// Kept for onClick, removeTeam and the response handlers, which start activities, dialogs
		// and alerts with it after getView returns.
		this.context = context;

		if (imageLoader == null)
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();

		// A non-null clickMore overrides itemType: the row reuses the divider layout as a
		// right-aligned red "view more" label that forwards its taps to clickMore.
		if (clickMore != null) {

			if (inflater == null || inflater.getContext() != context)
				inflater = LayoutInflater.from(context);

			// The view passed in is not reused; a new one is inflated on each call.
			view = inflater.inflate(R.layout.item_divider, null);
			TextView tvName = (TextView) view.findViewById(R.id.tvLeagueName);
			tvName.setBackgroundColor(context.getResources().getColor(R.color.gray_lighter));
			tvName.setTextColor(context.getResources().getColor(R.color.red));
			tvName.setText(context.getResources().getString(R.string.view_more));
			tvName.setGravity(Gravity.RIGHT);
			tvName.setOnClickListener(clickMore);

		} else {

			if (inflater == null || inflater.getContext() != context)
				inflater = LayoutInflater.from(context);

			switch (itemType) {
			case TYPE_TEAM:

				view = inflater.inflate(R.layout.item_search_team, null);

				TextView teamName = (TextView) view.findViewById(R.id.tv_team_name);
				TextView leageName = (TextView) view.findViewById(R.id.tvLeageName);
				ImageView ivTeamLogo = (ImageView) view.findViewById(R.id.ivTeamLogo);
				ImageView ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
				ivFavorite.setOnClickListener(this);
				LinearLayout container = (LinearLayout) view.findViewById(R.id.container_item_team);
				loading = (ProgressBar) view.findViewById(R.id.progressBar);

				// The logo URL comes from replacing the TEAM_ID placeholder with the team id, so
				// an id of 42 puts "42" where TEAM_ID stood.
				String urlImage = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + team.getTeamId());
				imageLoader.displayImage(urlImage, ivTeamLogo, options, simpleImageLoader);

				teamName.setText(team.getTeamName());

				// A null or empty domestic league hides its label completely, so it takes no
				// space.
				if (team.getDomesticLeague() != null && !team.getDomesticLeague().isEmpty())
					leageName.setText(team.getDomesticLeague());
				else
					leageName.setVisibility(View.GONE);

				// Taps on the row come back to this item's onClick, which matches them by the id
				// container_item_team.
				container.setOnClickListener(this);
				container.setTag(team);

				// The icon mirrors team.selected, which the add and remove handlers keep in step
				// with the server.
				if (team.selected)
					ivFavorite.setImageResource(R.drawable.btn_favorite_on_black);
				else
					ivFavorite.setImageResource(R.drawable.btn_favorite_off);

				break;
			case TYPE_LEAGUE:
				view = inflater.inflate(R.layout.item_search_league, null);
				RelativeLayout containerLeague = (RelativeLayout) view.findViewById(R.id.container_league);
				TextView leageNameLeague = (TextView) view.findViewById(R.id.tv_league_name);
				TextView tvCountry = (TextView) view.findViewById(R.id.tv_country);
				leageNameLeague.setText(league.getCompetitionName());

				if (league.getAreaName() != null && !league.getAreaName().isEmpty())
					tvCountry.setText(league.getAreaName());
				else
					tvCountry.setVisibility(View.GONE);

				containerLeague.setTag(league);
				// League taps go to the listener set from outside; the tag lets that listener read
				// which league was tapped.
				containerLeague.setOnClickListener(clickListener);

				break;
			case TYPE_DIVISOR:

				view = inflater.inflate(R.layout.item_search_divider, null);
				TextView tvDivider = (TextView) view.findViewById(R.id.tv_divisor_name);

				tvDivider.setText(divider);

				break;
			}
		}

		return view;
	}

	/**
	 * Shared by every logo load of this item. When a load starts it clears the image and shows the
	 * spinner; cancel, failure and completion hide the spinner again.
	 */
	SimpleImageLoadingListener simpleImageLoader = new SimpleImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			((ImageView) view).setImageDrawable(null);
			if (loading != null)
				loading.setVisibility(View.VISIBLE);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			if (loading != null)
				loading.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			super.onLoadingFailed(imageUri, view, failReason);
			if (loading != null)
				loading.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loading != null)
				loading.setVisibility(View.INVISIBLE);
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Fades in for 500 ms only the first time a URI completes; later loads of the same
				// URI show the bitmap without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};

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

	public void setClickMore(OnClickListener clickMore) {
		this.clickMore = clickMore;
	}

	@Override
	public void onClick(View view) {
		// Only two ids are handled: the team container and the favorite icon. Any other view does
		// nothing.
		switch (view.getId()) {
		case R.id.container_item_team:
			Intent intentTeamDetail = new Intent(context, TeamDetailActivityV2.class);
			// The whole Team object goes under the "teamName" key, together with a flag that marks
			// the detail screen as opened from search.
			intentTeamDetail.putExtra("teamName", team);
			intentTeamDetail.putExtra("searchTeam", true);
			context.startActivity(intentTeamDetail);
			break;
		case R.id.iv_favorite:
			ivFavoriteSelected = (ImageView) view;
			// An already selected team is removed; an unselected one is added, but only when a
			// connection is available.
			if (!team.selected) {
				if (ManagerConnection.checkInternetConnection(context)) {
					dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));

					// If the user is not cached yet it is loaded first, because the request needs
					// the user id.
					if (ResourcesFan10.getInstance(context).getUser() == null)
						UserManager.loadUser(context);
					String idUser = ResourcesFan10.getInstance(context).getUser().getUserId();

					ConnectionsWSFan10 connection = new ConnectionsWSFan10(context);
					connection.addTeam("" + idUser, "" + team.getTeamId(), handlerResponseAddTeam);
				} else {
					AlertClass.showAlert(context.getResources().getString(R.string.no_internet), context);
				}
			} else {
				removeTeam();
			}
			break;
		}
	}

	/**
	 * Reports success only for status 200 with JSON that has no "error" key. It then flags that
	 * data should refresh, stores the team locally, marks it selected and turns the icon on. An
	 * "error" key or unparsable JSON shows team_not_added; any other status shows no_data.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseAddTeam = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			// The dialog is closed before anything else, so every outcome removes it.
			if (dialog != null)
				dialog.dismiss();
			if (response.getStatusCode() == 200) {
				JSONObject result;
				try {
					result = new JSONObject(response.getResponse());
					if (result.opt("error") == null) {
						ResourcesFan10.getInstance(context).setShouldRefresh(true);
						
						ConnectionsDBFan10.getInstace(context).insertTeamsInDB(team);
						team.selected = true;

						ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_on_black);
					} else {
						AlertClass.showAlert(context.getResources().getString(R.string.team_not_added), context);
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
		public void onError(String message) {
			if (dialog != null)
				dialog.dismiss();
			AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);
		}
	};

	/**
	 * Follows the same steps as the add path (connection check, dialog, user id, web request), but
	 * calls deleteTeam and replies to the removal handler.
	 */
	private void removeTeam() {
		if (ManagerConnection.checkInternetConnection(context)) {
			dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
			if (ResourcesFan10.getInstance(context).getUser() == null)
				UserManager.loadUser(context);
			String id = ResourcesFan10.getInstance(context).getUser().getUserId();
			ConnectionsWSFan10 connection = new ConnectionsWSFan10(context);
			connection.deleteTeam(id, team.getTeamId(), handlerResponseRemoveTeam);
		} else {
			AlertClass.showAlert(context.getResources().getString(R.string.no_internet), context);
		}
	}

	/**
	 * Status and JSON are treated as in the add handler. On success it deletes the team from the
	 * local database, turns the icon off and clears team.selected.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseRemoveTeam = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if (dialog != null)
				dialog.dismiss();
			if (response.getStatusCode() == 200) {
				JSONObject result;
				try {
					result = new JSONObject(response.getResponse());
					if (result.opt("error") == null) {
						
						ConnectionsDBFan10.getInstace(context).removeTeam(team.getTeamId());
						ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_off);
						team.selected = false;
					} else {
						AlertClass.showAlert(context.getResources().getString(R.string.team_not_added), context);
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
		public void onError(String message) {
			if (dialog != null)
				dialog.dismiss();
			AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);
		}
	};

}
