/*
 * A list item that draws a team's overview header: a card for the next match and up to five played
 * matches, each marked win, draw or loss. Each getView call asks the web service for the team's
 * matches over a date window set by DateParser, and handlerResponseGames parses the reply into
 * matchs. loadData then walks matchs from its last entry backward. The entry after the first match
 * dated today or earlier becomes the next-match card. The public team field must be set before
 * getView, because the request and the win/loss logic read its id. getData returns null and
 * setData ignores its argument, so the item carries no adapter data.
 */
package com.f10.v2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.ManagerDate;
import com.zalvonor.fan10.utils.MyImageLoaderListerner;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.utilities.adapter.Item;

import io.vov.vitamio.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OverViewHeaderV2 implements Item {
	private Context context;
	private View view;
	private ImageView ivTeamA;
	private ProgressBar loadingA, loading;
	private TextView tvDate, tvResult, upCommingTV, leagueTV, tvTeam_name, tvListEmpty ;
	private LinearLayout contentLastMAtch; 
	private List<MatchObject> matchs = new ArrayList<MatchObject>();
	/**
	 * Shows the launcher icon for empty or failed image URLs and caches decoded images in memory.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
	.showImageForEmptyUri(R.drawable.ic_launcher)
	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
	.showImageOnFail(R.drawable.ic_launcher)
	.cacheInMemory().build();

	public Team team;
	@Override
	public Object getData() {
		
		return null;
	}

	@Override
	public void setData(Object arg0) {
		
		
	}

	@Override
	public View getView(View convertView, Context context) {
		this.context = context;
		// The view lookups run only when a new layout is inflated; the fields keep the views found
		// at that time.
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(com.zalvonor.fan10.R.layout.fragment_overview, null);
			loading =(ProgressBar)
					convertView.findViewById(com.zalvonor.fan10.R.id.loading);
			tvTeam_name = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvTeamA);
			tvResult = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvResult);
			tvDate = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvDate);
			ivTeamA = (ImageView) convertView.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
			loadingA = (ProgressBar) convertView.findViewById(com.zalvonor.fan10.R.id.progressBar);
			upCommingTV = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tv_upComming);
			leagueTV = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tvleague);
			tvListEmpty = (TextView) convertView.findViewById(com.zalvonor.fan10.R.id.tv_list_empty);
			contentLastMAtch =  (LinearLayout) convertView.findViewById(com.zalvonor.fan10.R.id.ll_content_last_matches);

		}
		// Every getView call starts a new network request for the matches.
		refresh();
		return convertView;
	}

	public void refresh(){
		getTeamGames();
	}

	ManagerConnection.ConnectionHandlerResponse handlerResponseGames = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {

			// The context is cast to Activity here, so getView must be given an Activity context.
			// The result is dropped once that Activity is finishing.
			if(context == null || ((Activity) context).isFinishing()){ return; }
			loading.setVisibility(View.GONE);
			if (response.getStatusCode() == 200) {
				try {
					JSONArray array = new JSONArray(response.getResponse());
					JSONParser json = new JSONParser(context);
					matchs = json.parseMatchs(array, false);
					loadData();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				showAlert(context.getResources().getString(com.zalvonor.fan10.R.string.error_no_matches_team) , context);
			}

		}

		@Override
		public void onError(String result) {
			if(context == null || ((Activity) context).isFinishing()){ return; }
			loading.setVisibility(View.GONE);
			showAlert(context.getResources().getString(com.zalvonor.fan10.R.string.error_no_matches_team), context);
		}

	};

	private void getTeamGames(){	
		if(ManagerConnection.checkInternetConnection(context)){		
			// The spinner appears only while no matches are loaded, so a later refresh keeps the
			// old rows on screen without a spinner.
			if (matchs != null && matchs.isEmpty()) {
				loading.setVisibility(View.VISIBLE);
			}
			new ConnectionsWSFan10(context).getTeamGames(team.getTeamId(), DateParser.getChatDateFrom(60), DateParser.getChatDateTo(90), handlerResponseGames);
		}else{
			showAlert(context.getResources().getString(com.zalvonor.fan10.R.string.no_internet), context);
		}
	}

	public void showAlert(String msg, Context context) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setMessage(msg);
		alertDialog.setTitle(com.zalvonor.fan10.R.string.app_name);
		alertDialog.setPositiveButton(com.zalvonor.fan10.R.string.accept,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
							int which) {
						dialog.cancel();
					}
				});
		alertDialog.create().show();
	}
	
	/*Load last matchs with style*/
			private void loadData(){
				if(matchs != null && !matchs.isEmpty()){
				    tvListEmpty.setVisibility(View.GONE);
					contentLastMAtch.removeAllViews();
					int size = matchs.size();
					boolean loadFirstGame = false;
					int maxGamesToLoad = 5;
					int gamesLoaded = 0;
					Date today = new Date();
					// Stops after five played matches, or when the list runs out.
					for(int index = size -1; index >= 0 && gamesLoaded < maxGamesToLoad; index--){
						MatchObject m = matchs.get(index);
						if(m.getMatchDate()!=null && m.getMatchDate()
								.getDate()!=null){
							if(m.getMatchDate().getDate().compareTo(today)<=0){
								if(!loadFirstGame){
									loadFirstGame = true;
									if(index+1<size){
										MatchObject nextMatch = matchs.get(index+1);
										loadNexMatch(nextMatch);
									}
								}
								View view = loadMatchPlayed(m);
								contentLastMAtch.addView(view);
								gamesLoaded++;
							}
						}
					}
					contentLastMAtch.invalidate();
				}else{
				    tvListEmpty.setVisibility(View.VISIBLE);
				}
			}
			
			private View loadMatchPlayed(MatchObject m){
				View view = LayoutInflater.from(context).inflate(com.zalvonor.fan10.R.layout.component_match_palyed, null);
				ImageView ivTeam = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.ivTeam1);
				ProgressBar progressBar = (ProgressBar) view.findViewById(com.zalvonor.fan10.R.id.progressBar1);
				TextView tvStatus = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvStatus1);
				String url = "";
				// A positive result from getStatusResult is a win, zero a draw and negative a
				// loss, each with its own text and colour.
				int result = getStatusResult(team, m);
				if(result > 0){
					tvStatus.setText(context.getString(com.zalvonor.fan10.R.string.win));
					tvStatus.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.win));
				}else if(result == 0){
					tvStatus.setText(context.getString(com.zalvonor.fan10.R.string.drop));
					tvStatus.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.gray_normal_v2));
				}else{
					tvStatus.setText(context.getString(com.zalvonor.fan10.R.string.lose));
					tvStatus.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.lose));
				}
				
				// Shows the opponent's crest: side A's when this team is not side A, otherwise
				// side B's.
				if(team.getTeamId() != m.getTeam_a_id()){
					url = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+m.getTeam_a_id());
				}else{
					url = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+m.getTeam_b_id());
				}

				ImageLoader.getInstance().displayImage(url,
						ivTeam, options, new MyImageLoaderListerner(progressBar, ivTeam) );

				return view;
			}
			
			private int getStatusResult(Team team, MatchObject match){
				// Penalties are added to goals. A scoring 1+4 against B's 1+3 gives 1, a win for
				// A; when this.team is side B the sign flips to -1, a loss.
				int result = match.getTeam_a_goals() + match.getTeamA_penalties() - (match.getTeam_b_goals()  + match.getTeam_b_penalties());
				if(this.team.getTeamId() == match.getTeam_a_id()){
					return result * 1;
				}
				return result * -1;
			}
			
			private void loadNexMatch(MatchObject m){
				leagueTV.setText(m.getCompetition());
						String ulr = "";
				if(team.getTeamId() != m.getTeam_a_id()){
					tvTeam_name.setText(m.getTeam_a());
					ulr =  ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+m.getTeam_a_id());
				}else{
					tvTeam_name.setText(m.getTeam_b());
					ulr =  ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+m.getTeam_b_id());
				}
				if (m.getMatchDate()!=null && m.getMatchDate().getDateString()!=null && !m.getMatchDate().getDateString().isEmpty()) {
					// Reformats the stored "yyyy-MM-dd HH:mm:ss" string as a 12-hour time with an
					// AM/PM marker.
					String time = ManagerDate.formatDate("yyyy-MM-dd HH:mm:ss", m.getMatchDate().getDateString(), "hh:mm aa", 0 );
					tvResult.setText(time);
					tvResult.setVisibility(View.VISIBLE);
				}else{
					tvResult.setVisibility(View.GONE);
				}
				if (m.getMatchDate()!=null && m.getMatchDate().getDateString()!=null && !m.getMatchDate().getDateString().isEmpty()) {
					// The same date string is shown as abbreviated weekday, day and abbreviated
					// month; both fields are hidden when the string is missing or empty.
					String date = ManagerDate.formatDate("yyyy-MM-dd HH:mm:ss", m.getMatchDate().getDateString(), "EEE dd MMM", 0 );
					tvDate.setText(date);
					tvDate.setVisibility(View.VISIBLE);
				}else{
					tvDate.setVisibility(View.GONE);
				}
				ImageLoader.getInstance().displayImage(ulr,
						ivTeamA, options, new MyImageLoaderListerner(loadingA, ivTeamA) );

			}
}
