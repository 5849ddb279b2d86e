/*
 * Builds one row of a team search list and handles taps on it. The row can be a team with a
 * favorite star, a league, a section divider or a "view more" link. getView chooses the layout and
 * wires the taps. Tapping a team opens its detail screen. Tapping the star sends an add or remove
 * request to the web service, and the matching response handler updates the local database, the
 * team's selected flag and the star image. Clicks and response handlers all rely on the context,
 * team, dialog and star that earlier calls stored in fields, so getView must run before any tap is
 * handled.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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
import com.zalvonor.fan10.entities.User;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.f10.login.LandingActivity;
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

public class ItemSearchTeam implements Item, View.OnClickListener {

	/**
	 * Values getView switches on for itemType; with any other value, including the default 0, the
	 * switch matches nothing and the view passed in is returned unchanged.
	 */
	public static final int TYPE_TEAM = 1;
	public static final int TYPE_LEAGUE = 2;
	public static final int TYPE_DIVISOR = 3;
	
	/**
	 * Team drawn by a TYPE_TEAM row; onClick and both response handlers act on this object, not on
	 * the tag of the tapped view.
	 */
	private Team team;
	/**
	 * Star the user last tapped; the response handlers change its image only after the server
	 * confirms the change.
	 */
	private ImageView ivFavoriteSelected;
	private League league;
	private SearchTeamActivityV2 reference;
	/**
	 * The inflater is taken from the context of each getView call. The image loader is shared by
	 * every instance and created lazily from the first context passed to getView.
	 */
	private LayoutInflater inflater;
	/**
	 * Replaced on every getView call; clicks and response handlers later use it to start
	 * activities, show the progress dialog and show alerts.
	 */
	private Context context;
	private int itemType;
	private String divider = "";
	private int arrayPosition;
	/**
	 * Progress dialog opened before an add or remove request; whichever handler answers dismisses
	 * it, on success or on error.
	 */
	private ProgressDialog dialog;
	protected static ImageLoader imageLoader;
	/**
	 * Progress bar of the team row built most recently; the shared image listener shows and hides
	 * it.
	 */
	private ProgressBar loading;
	/**
	 * Built once in the constructor: the launcher icon for empty or failed image URLs,
	 * power-of-two downsampling and memory caching.
	 */
	private DisplayImageOptions options;
	/**
	 * Attached to the league row, whose tag holds the League so the listener can tell which league
	 * was tapped.
	 */
	private View.OnClickListener clickListener;
	private View.OnClickListener clickMore;
	/**
	 * URLs whose logo has already faded in for this item; an image fades in only the first time
	 * its URL finishes loading.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	public ItemSearchTeam(SearchTeamActivityV2 reference){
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
		return team;
	}

	@Override
	public void setData(Object object) {
		if(object instanceof Team){
			this.team = (Team) object;
		}

	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View view, Context context) {
		this.context = context;
		if(imageLoader == null){
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
		}
		// Checked before itemType, so an item with clickMore set always draws the right-aligned
		// "view more" row, whatever its type.
		if(clickMore != null){
			inflater = LayoutInflater.from(context);
			// A new view is inflated on every call; the recycled view passed in is never reused.
			view = inflater.inflate(R.layout.item_divider, null);
			TextView tvDivider = (TextView) view.findViewById(R.id.tvLeagueName);
			tvDivider.setBackgroundColor(context.getResources().getColor(R.color.gray_lighter));
			tvDivider.setTextColor(context.getResources().getColor(R.color.red));
			tvDivider.setText(context.getResources().getString(R.string.view_more));
			tvDivider.setGravity(Gravity.RIGHT);
			tvDivider.setOnClickListener(clickMore);
			return view;
		}
		inflater = LayoutInflater.from(context);
		switch (itemType) {
		case TYPE_TEAM:
			view = inflater.inflate(R.layout.item_search_team, null);
			TextView tvTeamName = (TextView) view.findViewById(R.id.tv_team_name);
			TextView tvLeagueName = (TextView) view.findViewById(R.id.tvLeageName);
			final ImageView ivTeamLogo = (ImageView) view.findViewById(R.id.ivTeamLogo);
			final ImageView ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
			// The star and the row container both use this item as their listener; onClick tells
			// them apart by view id.
			ivFavorite.setOnClickListener(this);
			final LinearLayout containerItemTeam = (LinearLayout) view.findViewById(R.id.container_item_team);
			loading = (ProgressBar) view.findViewById(R.id.progressBar);
			// Replaces the TEAM_ID placeholder in URL_IMAGES with the team id; for team 42 the
			// placeholder becomes "42".
			String imageUrl = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", team.getTeamId()+"");
			imageLoader.displayImage(imageUrl, ivTeamLogo, options, simpleImageLoader);
			tvTeamName.setText(team.getTeamName());
			// The league line is hidden when the domestic league is null or empty, so no blank
			// line is shown.
			if(team.getDomesticLeague() != null && !team.getDomesticLeague().isEmpty()){
				tvLeagueName.setText(team.getDomesticLeague());
			}else{
				tvLeagueName.setVisibility(View.GONE);
			}
			
			containerItemTeam.setOnClickListener(this);
			containerItemTeam.setTag(team);
			// The star follows team.selected, which the response handlers flip after the server
			// accepts an add or a remove.
			if(team.selected){
				ivFavorite.setImageResource(R.drawable.btn_favorite_on_black);
			}else{
				ivFavorite.setImageResource(R.drawable.btn_favorite_off);
			}
			break;
		case TYPE_LEAGUE:
			view = inflater.inflate(R.layout.item_search_league, null);
			RelativeLayout containerLeague = (RelativeLayout) view.findViewById(R.id.container_league);
			TextView tvLeagueNameTitle = (TextView) view.findViewById(R.id.tv_league_name);
			TextView tvCountry = (TextView) view.findViewById(R.id.tv_country);
			tvLeagueNameTitle.setText(league.getCompetitionName());
			
			if(league.getAreaName() != null && !league.getAreaName().isEmpty()){
				tvCountry.setText(league.getAreaName());
			}else{
				tvCountry.setVisibility(View.GONE);
			}
			containerLeague.setTag(league);
			containerLeague.setOnClickListener(clickListener);
			break;
		case TYPE_DIVISOR:
			view = inflater.inflate(R.layout.item_search_divider, null);
			TextView tvDivisorName = (TextView) view.findViewById(R.id.tv_divisor_name);
			tvDivisorName.setText(divider);
			break;
		}
		
		return view;
	}
	
	public View.OnClickListener getClickListener() {
		return clickListener;
	}

	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public Team getTeam() {
		return team;
	}

	public void setTeam(Team team) {
		this.team = team;
	}

	/**
	 * Uses the context stored by the last getView call.
	 */
	protected void launchLogin(){
		Intent intent = new Intent(context, LandingActivity.class);
		context.startActivity(intent);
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

	/**
	 * One listener per item. It clears the image and shows the spinner when loading starts, and it
	 * hides the spinner on cancel, failure or completion.
	 */
	SimpleImageLoadingListener simpleImageLoader = new SimpleImageLoadingListener(){
		
		public void onLoadingStarted(String imageUri, View view) {
			super.onLoadingStarted(imageUri, view);
			((ImageView)view).setImageDrawable(null);
			if(loading != null){
				loading.setVisibility(View.VISIBLE);
			}
		};
		
		public void onLoadingCancelled(String imageUri, View view) {
			super.onLoadingCancelled(imageUri, view);
			if(loading != null){
				loading.setVisibility(View.INVISIBLE);
			}
		};
		
		public void onLoadingFailed(String imageUri,View view,FailReason failReason){
			super.onLoadingFailed(imageUri, view, failReason);
			if(loading != null){
				loading.setVisibility(View.INVISIBLE);
			}
		}
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if(loading != null){
				loading.setVisibility(View.INVISIBLE);
			}
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// On the first completed load of a URL the logo fades in over 500 ms and the URL
				// is recorded; a later redraw of the same row shows it without the fade.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	};

	public int getArrayPosition() {
		return arrayPosition;
	}

	public void setArrayPosition(int arrayPosition) {
		this.arrayPosition = arrayPosition;
	}

	public View.OnClickListener getClickMore() {
		return clickMore;
	}

	public void setClickMore(View.OnClickListener clickMore) {
		this.clickMore = clickMore;
	}

	@Override
	public void onClick(View view) {
		// Analytics is sent on every tap, before the switch; any exception is caught and printed
		// so that navigation and favorite handling still run.
		try {
			String teamName=team.getTeamName();
			AnalyticsManager.sendUserParticipatedInAMatch(context,team.getDomesticLeague(),team.getDomesticLeague(),"Equipos","Buscar" ,teamName,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (view.getId()) {
		case R.id.container_item_team:
			Intent intent = new Intent(context, TeamDetailActivityV2.class);
			intent.putExtra("teamName", team);
			intent.putExtra("searchTeam", true);
			context.startActivity(intent);
			break;
			
		case R.id.iv_favorite:
			UserManager.loadUser(context);
			User user = ResourcesFan10.getInstance(context).getUser();
			// Only a user with an id that UserManager accepts may change favorites. Anyone else is
			// sent to login.
			if(user != null && user.getUserId() != null && UserManager.userValid(user)){
				// Kept so the asynchronous handler can update this star once the server answers.
				ivFavoriteSelected = (ImageView) view;
				// An unselected team is added through addTeam; a selected one is removed through
				// removeTeam. Both paths need a network connection.
				if(!team.selected){
					if(ManagerConnection.checkInternetConnection(context)){
						dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
						String userId = ResourcesFan10.getInstance(context).getUser().getUserId();
						ConnectionsWSFan10 connectionsWS=new ConnectionsWSFan10(context);
						// The ids are turned into strings by concatenating them with an empty
						// string.
						connectionsWS.addTeam(userId + "",  team.getTeamId() + "", handlerResponseAddTeam);
					}else{
						AlertClass.showAlert(context.getResources().getString(R.string.no_internet) , context);
					}
				}else{
					removeTeam();
				}
			}else{
				launchLogin();
			}
			break;

		}
		
	}
	
	/**
	 * Counts as success only with HTTP 200 and a JSON body without an "error" key. It then flags a
	 * refresh, stores the team in the local database, marks it selected and turns the star on. Any
	 * other status shows no_data. An "error" key or an unparseable body shows team_not_added.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseAddTeam=new ManagerConnection.ConnectionHandlerResponse() {
		
		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if(dialog!=null){
				dialog.dismiss();
			}
			
			if(response.getStatusCode() == 200){
				try {
					String teamName=team.getTeamName();
					AnalyticsManager.sendUserParticipatedInAMatch(context,team.getDomesticLeague(),team.getDomesticLeague(),"Equipos","Seguir" ,teamName,0);

				} catch (Exception e) {
					e.printStackTrace();
				}
				JSONObject obj;
				try {
					obj = new JSONObject(response.getResponse());
					
					// opt returns null when the key is missing, so a body without "error" counts
					// as success.
					if(obj.opt("error") == null){
						ResourcesFan10.getInstance(context).setShouldRefresh(true);
						ConnectionsDBFan10 connectionsDBFan10=ConnectionsDBFan10.getInstace(context);
						connectionsDBFan10.insertTeamsInDB(team);
						team.selected = true;
						ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_on_black);
					}else{
						AlertClass.showAlert(context.getResources().getString(R.string.team_not_added) , context);
					}
				} catch (JSONException e) {
					AlertClass.showAlert(context.getResources().getString(R.string.team_not_added) , context);
					e.printStackTrace();
				}
			}else{
				AlertClass.showAlert(context.getResources().getString(R.string.no_data) , context);
			}
				
		}
		
		@Override
		public void onError(String response) {
			if(dialog!=null){
				dialog.dismiss();
			}
			AlertClass.showAlert(context.getResources().getString(R.string.no_data) , context);
		}
	};
	
	/**
	 * Called only from onClick once the user check has passed. It loads the user again only if
	 * ResourcesFan10 holds none, then sends the delete request.
	 */
	private void removeTeam(){
		if(ManagerConnection.checkInternetConnection(context)){
			dialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.loading));
			if(ResourcesFan10.getInstance(context).getUser() == null){
				UserManager.loadUser(context);
			}
			String userId = ResourcesFan10.getInstance(context).getUser().getUserId();
			ConnectionsWSFan10 connectionsWS=new ConnectionsWSFan10(context);
			connectionsWS.deleteTeam(userId, team.getTeamId(), handlerResponseRemoveTeam);
		}else{
			AlertClass.showAlert(context.getResources().getString(R.string.no_internet) , context);
		}
	}

	/**
	 * Uses the same checks as the add handler. On success it removes the team from the local
	 * database by id, turns the star off and clears selected.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseRemoveTeam=new ManagerConnection.ConnectionHandlerResponse() {
		
		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			if(dialog!=null){
				dialog.dismiss();
			}
			if(response.getStatusCode() == 200){
				JSONObject obj;
				try {
					obj = new JSONObject(response.getResponse());
					
					if(obj.opt("error") == null){
						ConnectionsDBFan10 connectionsDBFan10=ConnectionsDBFan10.getInstace(context);
						connectionsDBFan10.removeTeam(team.getTeamId());
						ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_off);
						team.selected = false;
					}else{
						AlertClass.showAlert(context.getResources().getString(R.string.team_not_added) , context);
					}
				} catch (JSONException e) {
					AlertClass.showAlert(context.getResources().getString(R.string.team_not_added) , context);
					e.printStackTrace();
				}
			}else{
				AlertClass.showAlert(context.getResources().getString(R.string.no_data) , context);
			}
		}
		
		@Override
		public void onError(String response) {
			if(dialog!=null){
				dialog.dismiss();
			}
			AlertClass.showAlert(context.getResources().getString(R.string.no_data) , context);
		}
	};

}
