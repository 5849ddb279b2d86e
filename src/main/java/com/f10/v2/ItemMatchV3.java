/*
 * Binds one row of a match list: either a match row with team names, logos, scores and a status
 * label, or a league divider row when divider text is set. The owner sets the match with setData
 * and sets optional listeners and flags through the setters, then calls getView with a view to
 * reuse. getView picks its branch from divider, reuses or inflates the match layout through
 * matchDefault and a ViewHolder, and fills it from the MatchObject. Team logos load asynchronously
 * through a class-wide ImageLoader, and each instance remembers the URIs it has already faded in.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.DateFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import io.vov.vitamio.R;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;

@SuppressLint("SimpleDateFormat")
public class ItemMatchV3 implements Item {
	/**
	 * Set on the match container, whose tag holds the current MatchObject, so one shared listener
	 * can get the match from the clicked view.
	 */
	private View.OnClickListener clMatchDetail;
	/**
	 * Click listener for the divider's favorite view, whose tag is the divider text.
	 */
	private View.OnClickListener clCompress;
	private View.OnClickListener clResult;
	private View.OnClickListener clStanding;
	/**
	 * Built per instance: empty URIs and failed loads show the launcher drawable, images are
	 * downsampled by powers of two and kept in the memory cache.
	 */
	private DisplayImageOptions options;
	private LayoutInflater inflater = null;
	protected static ImageLoader imageLoader;
	private MatchObject matchObject;
	/**
	 * URIs this instance has already faded in, shared by both logo listeners; it belongs to the
	 * instance, so a different item fades the same logo again.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private boolean isPar = false;
	/**
	 * Empty means a match row; any other text turns this item into a divider row showing that
	 * text.
	 */
	private String divider = "";
	private boolean worldCup = false;
	private boolean isExpand = false;
	private boolean shouldHideDividerOptions = false;


	public ItemMatchV3(){
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory()
		.build();

	}

	@Override
	public Object getData() {
		return matchObject;
	}

	/**
	 * Any other kind of argument is ignored and the previous match is kept; a match row
	 * dereferences matchObject without a null check, so a MatchObject must be set before getView.
	 */
	@Override
	public void setData(Object data) {
		if(data instanceof MatchObject){
			matchObject = (MatchObject) data;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context context) {
		
		// imageLoader is static, so the first context that arrives creates it for every item.
		if(imageLoader==null){
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
		}

		
		if(divider.isEmpty()){
			ViewHolder holder;

			// A convertView without a ViewHolder tag, such as a divider row from the other branch,
			// can't be bound, so a fresh match layout is inflated.
			if(convertView==null || !(convertView.getTag() instanceof ViewHolder)) {
				inflater = LayoutInflater.from(context);
				
				holder = new ViewHolder();
				// matchDefault inflates with the inflater assigned just above, so these two steps
				// must stay in this order.
				convertView = matchDefault(holder);
				convertView.setTag(holder);
					
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			DateFan10 mDate = matchObject.getMatchDate();
			// The start time as hour, minutes and an am/pm marker, e.g. 18:05 becomes 6:05 PM in
			// an English locale; if formatting throws, the label text falls back to an empty
			// string.
			String minutes ="";
			try {
				minutes = new SimpleDateFormat("h:mm aa").format(mDate.getDate());
			} catch (Exception e) {
				e.printStackTrace();
			}
			

			holder.tvTeamA_name.setText(matchObject.getTeam_a());
			holder.tvTeamB_name.setText(matchObject.getTeam_b());
			holder.tvAviso.setText(context.getString(com.zalvonor.fan10.R.string.follow_match_live).toUpperCase(Locale.getDefault()));

			if(matchObject.isVideoEnabled()){
				holder.tvLive.setText(context.getString(com.zalvonor.fan10.R.string.live).toUpperCase(Locale.getDefault()));
			}else {
				holder.tvLive.setText("");
			}



			// Scores are cleared first because a recycled row may still show another match's
			// result, and only statuses 1 and 3 fill them back in.
			holder.tvScoreA.setText("");
			holder.tvScoreB.setText("");

			// With no usable match time the label is hidden but keeps its space. The status switch
			// is skipped, so the score views stay cleared.
			if(matchObject.getMatch_time() == null || matchObject.getMatch_time().isEmpty() ||matchObject.getMatch_time().equalsIgnoreCase("-")){
				holder.tvMatchHour.setVisibility(View.INVISIBLE);
			}else {
				holder.tvMatchHour.setVisibility(View.VISIBLE);
				// Each status code picks a different label; a code outside 1 to 6 leaves the label
				// with whatever text it had, including text from a recycled row.
				switch (matchObject.getMatchStatus()) {
				case 1:
					String aux = "";
					int homeTotal = matchObject.getTeam_a_goals();
					int awayTotal = matchObject.getTeam_b_goals();
					
					
					holder.tvScoreA.setText(""+homeTotal);
					holder.tvScoreB.setText(""+awayTotal);
					// This text is replaced at the end of this case by the period label, which
					// stays empty for a period not listed below.
					holder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_full_time));

					
					// Playing periods show the minute, e.g. 67 becomes 67', while breaks,
					// penalties and full time show a localized state string.
					switch (matchObject.getPeriod()) {
					case FIRST_HALF:
						aux = matchObject.getMinutes()+"'";
						break;
					case HALF_TIME:
						aux = context.getString(com.zalvonor.fan10.R.string.match_state_half_time);
						break;

					case SECOND_HALF:
						aux = matchObject.getMinutes()+"'";
						break;

					case EXTRA_TIME_FIRST_HALF:
						aux = matchObject.getMinutes()+"'";
						break;

					case EXTRA_TIME_BREAK:
						aux = context.getString(com.zalvonor.fan10.R.string.match_state_extra_time_break);
						break;

					case EXTRA_TIME_SECOND_HALF:
						aux = matchObject.getMinutes()+"'";
						break;

					case PENALTIES:
						aux = context.getString(com.zalvonor.fan10.R.string.match_state_penalties);
						break;

					case FULLTIME:
						aux = context.getString(com.zalvonor.fan10.R.string.match_state_full_time);
						break;


					default:
						break;
					}


					holder.tvMatchHour.setText(aux);


					break;
				case 2:
					// Made positive whether kickoff is ahead or behind, e.g. a start 20 minutes
					// away gives -20, then 20, and the label shows 20 MIN; above 30 minutes the
					// formatted start time is shown instead.
					int remaining = getTimeRemaining();
					if(remaining<0){
						remaining *=-1;
					}
					if(remaining>30){
						holder.tvMatchHour.setText(minutes.toUpperCase());
					}else if(remaining>5) {
						holder.tvMatchHour.setText(remaining +" MIN");
					}else {
						holder.tvMatchHour.setText(remaining +" MIN");
					}

					break;
				case 3:
					int goalsA = matchObject.getTeam_a_goals();
					int goalsB = matchObject.getTeam_b_goals();

					// Penalties are appended in parentheses when either side has a nonzero
					// count, e.g. "1(4)" and "1(3)". If both counts are 0, plain goals are shown.
					if(matchObject.getTeamA_penalties() != 0 || matchObject.getTeam_b_penalties() != 0){
						String goalsAPenalties = String.valueOf(matchObject.getTeam_a_goals())+"("+matchObject.getTeamA_penalties()+")";
						String goalsBPenalties = String.valueOf(matchObject.getTeam_b_goals())+"("+matchObject.getTeam_b_penalties()+")";
						holder.tvScoreA.setText(""+goalsAPenalties);
						holder.tvScoreB.setText(""+goalsBPenalties);
					}else {
						holder.tvScoreA.setText(""+goalsA);
						holder.tvScoreB.setText(""+goalsB);
					}
					// A finished match also blanks the notice and live labels set above.
					holder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_full_time));
					holder.tvAviso.setText("");
					holder.tvLive.setText("");
					break;
				case 4:

					holder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_postponed));
					break;
				case 5:
					holder.tvMatchHour.setText(minutes.toUpperCase());
					break;
				case 6:
					holder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_cancelled));
					break;

				default:
					break;
				}
			}
			
			// The container keeps the current match on its tag, so a shared click listener can
			// read it from the clicked view.
			holder.containerMatch.setTag(matchObject);

			// With no listener set, a recycled container keeps whatever listener it had before.
			if(clMatchDetail != null){
				holder.containerMatch.setOnClickListener(clMatchDetail);
			}

			
		
			
			// Every TEAM_ID in the URL template is replaced by the team id, e.g. id 42 puts 42 in
			// its place.
			String urlImageA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+matchObject.getTeam_a_id());
			String urlImageB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+matchObject.getTeam_b_id());
			
			// In World Cup mode a URL equal to the fixed one compared here shows a bundled
			// drawable instead of loading; the else covers only the single displayImage statement
			// that follows.
			if(worldCup && urlImageA.equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png")){
				holder.ivTeamA.setImageResource(com.zalvonor.fan10.R.drawable.ic_comming_soon);
			}else
			imageLoader.displayImage(urlImageA,holder.ivTeamA, options ,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, android.view.View view) {
					super.onLoadingStarted(imageUri, view);
					// The spinner shows and the old bitmap is cleared, so a recycled row doesn't
					// show another team's logo while this one loads.
					holder.loadingA.setVisibility(View.VISIBLE);
					((ImageView)view).setImageDrawable(null);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					// Cancel, failure and completion each hide the spinner, so it is not left
					// visible after the load ends.
					super.onLoadingCancelled(imageUri, view);
					holder.loadingA.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					holder.loadingA.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, android.view.View view,
						android.graphics.Bitmap loadedImage) {
					holder.loadingA.setVisibility(View.INVISIBLE);
					// Only a non-null bitmap can trigger the fade.
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;

						// fade in only the first time an image is shown
						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				};



			});

			if(worldCup && urlImageB.equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png")){
				holder.ivTeamB.setImageResource(com.zalvonor.fan10.R.drawable.ic_comming_soon);
			}else
			imageLoader.displayImage(urlImageB,holder.ivTeamB,options, new SimpleImageLoadingListener(){
				@Override
				public void onLoadingStarted(String imageUri, android.view.View view) {
					super.onLoadingStarted(imageUri, view);
					holder.loadingB.setVisibility(View.VISIBLE);
					((ImageView)view).setImageDrawable(null);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					holder.loadingB.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
					holder.loadingB.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLoadingComplete(String imageUri, android.view.View view, Bitmap loadedImage) {
					holder.loadingB.setVisibility(View.INVISIBLE);
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;

						boolean firstDisplay = !displayedImages.contains(imageUri);
						if (firstDisplay) {
							FadeInBitmapDisplayer.animate(imageView, 500);
							displayedImages.add(imageUri);
						}
					}
				};


			});
			
			
		}else{
			
			// A divider row is inflated anew on every call and convertView is not reused; it gets
			// no ViewHolder tag, so a later match bind won't reuse it.
			inflater = LayoutInflater.from(context);
			 
			convertView = inflater.inflate(com.zalvonor.fan10.R.layout.item_divider_v2, null);
			if(convertView != null){
				TextView tvLeagueName = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
				
				final View favorite = convertView.findViewById(com.zalvonor.fan10.R.id.iv_favorite);
				// The divider text goes on the favorite view's tag, so the compress listener can
				// read it from the clicked view.
				favorite.setTag(divider);
				tvLeagueName.setText(divider);
				favorite.setOnClickListener(this.clCompress);
				
				
			}
		}


		return convertView;
	}
	
	/**
	 * Inflates the match layout and looks up its child views into holder; inflater must already be
	 * set by the caller.
	 */
	private View matchDefault(ViewHolder holder){
		
		View rowVieW;
		rowVieW = inflater.inflate(com.zalvonor.fan10.R.layout.item_match_v3, null);
		
		holder.tvTeamA_name = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tvTeamA);
		holder.tvTeamB_name = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tvTeamB);
		holder.tvScoreA = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tv_scoreTeam_a);
		holder.tvScoreB = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tv_scoreTeam_b);
		holder.tvAviso = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tvAviso);
		holder.tvLive = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tvLive);
		
		holder.tvMatchHour = (TextView)rowVieW.findViewById(com.zalvonor.fan10.R.id.tvMatchTime);
		holder.ivTeamA = (ImageView)rowVieW.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
		holder.ivTeamB = (ImageView)rowVieW.findViewById(com.zalvonor.fan10.R.id.ivTeamB);
		
		holder.containerMatch = rowVieW.findViewById(com.zalvonor.fan10.R.id.container_item_match);
		
		holder.loadingA = rowVieW.findViewById(com.zalvonor.fan10.R.id.progressBar);
		holder.loadingB = rowVieW.findViewById(com.zalvonor.fan10.R.id.progressBar2);
		
		return rowVieW;
	}
	
	/**
	 * Caches the match layout's child views on the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder{
		private TextView tvTeamA_name;
		private TextView tvTeamB_name;
		private TextView tvAviso;
		private TextView tvLive;
		private TextView tvScoreA;
		private TextView tvScoreB;
		private TextView tvComment;
		private ImageView ivVideo;
		private ImageView ivTeamA;
		private ImageView ivTeamB;
		private View containerMatch;
		
		private TextView tvMatchHour;
		private View loadingA;
		private View loadingB;
		

		

	}


	/************************* Date handle *************************************/
	private int getTimeRemaining(){
		
		// Whole minutes from the match date to now, truncated toward zero: positive once the date
		// has passed, negative before it, e.g. 90 seconds before kickoff gives -1.
		DateFan10 mDate = matchObject.getMatchDate();
		DateTime nextGame = new DateTime(mDate.getDate().getTime());
		
		
				
		final int minutos = (int) ((new DateTime()
		.getMillis() - nextGame.getMillis()) / 1000 / 60);
		

		return minutos;
	}
	
	public View.OnClickListener getClickListener() {
		return clMatchDetail;
	}

	public void setClickListener(View.OnClickListener clMatchDetail) {
		this.clMatchDetail = clMatchDetail;
	}
	
	public boolean isPar() {
		return isPar;
	}

	public void setPar(boolean isPar) {
		this.isPar = isPar;
	}


	public String getDivider() {
		return divider;
	}


	/**
	 * Any non-empty text switches getView to the divider branch.
	 */
	public void setDivider(String divider) {
		this.divider = divider;
	}

	public boolean isWorldCup() {
		return worldCup;
	}

	public void setWorldCup(boolean worldCup) {
		this.worldCup = worldCup;
	}

	public View.OnClickListener getOnClickListenerCompress() {
		return clCompress;
	}

	public void setOnClickListenerCompress(View.OnClickListener onClickListener) {
		this.clCompress = onClickListener;
	}
	
	
	public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }
    
    public View.OnClickListener getClResult() {
		return clResult;
	}

	public void setClResult(View.OnClickListener clResult) {
		this.clResult = clResult;
	}
	
	public View.OnClickListener getClStanding() {
		return clStanding;
	}

	public void setClStanding(View.OnClickListener clStanding) {
		this.clStanding = clStanding;
	}
	
	public boolean isShouldHideDividerOptions() {
        return shouldHideDividerOptions;
    }

    public void setShouldHideDividerOptions(boolean hideDividerOptions) {
        this.shouldHideDividerOptions = hideDividerOptions;
    }

}
