/*
 * Binds one row of a cup standings list: a team row with name, match counts, goals, points and
 * logo, or a league divider when divider text is set. The owner sets a Standing through setData,
 * sets the row's position, optional listeners and the expand flag, then calls getView. For team
 * rows getView reuses a view tagged with a ViewHolder; otherwise, and for every divider row, it
 * inflates a fresh view. Team logos load through a class-wide ImageLoader, with a fade only the
 * first time this instance shows a URI.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.Standing;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.adapter.Item;

import io.vov.vitamio.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemStandingCupV2 implements Item {
	private View.OnClickListener onClickListener;
	private View.OnClickListener clCompress;
	private DisplayImageOptions options;
	private LayoutInflater inflater = null;
    protected static ImageLoader imageLoader;
	private Standing standing;
	/**
	 * Kept for callers through its getter and setter; getView doesn't read it.
	 */
	private int standingNumber;
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	private String divider = "";
	/**
	 * Set by the owner before getView, which compares it with 0 to decide whether the column
	 * labels show.
	 */
	public int position;

	/**
	 * Chooses the divider text color, gray when true and orange when false, applied only while a
	 * compress listener is set.
	 */
	private boolean isExpand= false;

	public ItemStandingCupV2(){
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory()
		.build();

	}

	@Override
	public Object getData() {
		return standing;
	}

	@Override
	public void setData(Object data) {
		// Non-Standing data is ignored; a team row dereferences standing, so one must be set
		// before getView.
		if(data instanceof Standing){
			standing = (Standing) data;
		}
	}


	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View convertView, Context context) {
		
        // imageLoader is static, so the first context that arrives creates it for every standing
        // item.
        if(imageLoader==null){
            imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
        }

		
		if(divider.isEmpty()){
			ViewHolder holder;

			// Only a view already carrying this class's ViewHolder is reused; a divider view or
			// any other view leads to a fresh inflate.
			if(convertView!=null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}else {
				// The inflater is rebuilt only when missing or bound to a different Context, so
				// rows for a new context inflate with that context.
				if(inflater == null || inflater.getContext() != context){
					inflater = LayoutInflater.from(context);
				}
				convertView = inflater.inflate(com.zalvonor.fan10.R.layout.item_standing_cup_v2, null);
				holder = new ViewHolder();
				holder.itemStanding = (RelativeLayout)convertView.findViewById(com.zalvonor.fan10.R.id.itemStanding);
				holder.tvTeamName = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvTeamName);
				holder.PITV = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvPI);
				holder.wonTV = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvW);
				holder.dropTV = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvD);
				holder.LoseTV = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvL);
				holder.gDTV = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvGD);
				holder.PTSTV = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvPoints);
				holder.ivLogo = (ImageView)convertView.findViewById(com.zalvonor.fan10.R.id.ivLogo);
				holder.loading = (ProgressBar)convertView.findViewById(com.zalvonor.fan10.R.id.progressBar);
				holder.labelsV = convertView.findViewById(com.zalvonor.fan10.R.id.ll_content_inditacions_labels);
				
				convertView.setTag(holder);
			}
			
			// column labels are shown only above the first row
			if(position == 0){
				holder.labelsV.setVisibility(View.VISIBLE);
			}else{
				// Both branches set visibility because a recycled row may still show the labels
				// from an earlier position.
				holder.labelsV.setVisibility(View.GONE);
			}
			
			// Tag and listener are set only when a listener exists; otherwise a recycled row keeps
			// its earlier tag and listener.
			if(onClickListener !=null){
                holder.itemStanding.setTag(standing);
                holder.itemStanding.setOnClickListener(onClickListener);
            }
			
			holder.tvTeamName.setText(standing.getTeamName().toUpperCase());
			holder.PITV.setText(standing.getMatchesTotal()+"");
			holder.wonTV.setText(standing.getMatchesWon()+"");
			holder.dropTV.setText(standing.getMatchesDraw()+"");
			holder.LoseTV.setText(standing.getMatchesLost()+"");
			// Shown as goals for and against joined by a dash, e.g. 12 and 7 give 12-7, not a
			// difference.
			holder.gDTV.setText(standing.getGoalsPro()+"-"+standing.getGoalsAgains());
			holder.PTSTV.setText(standing.getPoints()+"");
			// Every TEAM_ID in the template becomes the team id.
			String url = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+standing.getTeamId());
			if(url !=null)imageLoader.displayImage(url,holder.ivLogo,options,new SimpleImageLoadingListener(){
				
				@Override
				public void onLoadingStarted(String imageUri, android.view.View view) {
					super.onLoadingStarted(imageUri, view);
					
					((ImageView)view).setImageDrawable(null);
					
					// Clearing the old bitmap and showing the spinner keeps a recycled row from
					// showing another team's logo during the load.
					holder.loading.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					super.onLoadingCancelled(imageUri, view);
					holder.loading.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					holder.loading.setVisibility(View.INVISIBLE);
					
				}					
				
				@Override
	            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// Completion, failure and cancel each hide the spinner; a fade runs only for a
					// non-null bitmap whose URI this instance hasn't shown yet.
					holder.loading.setVisibility(View.INVISIBLE);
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
			
		}else{
			// Divider rows are inflated fresh on every call and convertView is ignored.
			if(inflater == null || inflater.getContext() != context){
				inflater = LayoutInflater.from(context);
			}
			convertView = inflater.inflate(com.zalvonor.fan10.R.layout.item_divider_cup_v2, null);
			if(convertView != null){
				TextView tvLeagueName = (TextView)convertView.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
				// The divider text rides on the tag, so the compress listener can read which
				// league was tapped.
				tvLeagueName.setTag(divider);
				tvLeagueName.setText(divider);
				// Without a compress listener the text keeps the color from the layout.
				if(clCompress !=null){
					tvLeagueName.setOnClickListener(clCompress);
					if(isExpand){
				    	tvLeagueName.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.gray_normal_v2));
				    }else{
				    	tvLeagueName.setTextColor(context.getResources().getColor(com.zalvonor.fan10.R.color.orange_action_bar));
				    }
				}
			}
		}


		return convertView;
	}

	public int getStandingNumber() {
		return standingNumber;
	}

	public void setStandingNumber(int standingNumber) {
		this.standingNumber = standingNumber;
	}
	public String getDivider() {
		return divider;
	}

	public void setDivider(String divider) {
		this.divider = divider;
	}

    private static class ViewHolder{
		private TextView tvTeamName, PITV, wonTV, dropTV, LoseTV, gDTV, PTSTV;
		private ImageView ivLogo;
		private RelativeLayout itemStanding;
		private ProgressBar loading;
		private View labelsV;
	}
    
    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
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

}
