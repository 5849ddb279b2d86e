/*
 * Builds one row of a standings table: either a team's line (position, name, played, won, drawn,
 * lost, goals and points, with a logo) or a header showing the divider text. A non-empty divider
 * selects the header layout. An empty divider selects the team row, which reuses the view passed
 * in when that view's tag is a ViewHolder. When a compress listener is set, the header's star icon
 * becomes an expand or collapse toggle whose image follows isExpand. Logos load through the shared
 * image loader, with a per-row spinner and a fade-in the first time each URL finishes loading.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemStanding implements Item {

	private Standing standing;

	
	/**
	 * Kept between calls and re-created only when getView receives a different context.
	 */
	private LayoutInflater inflater;
	protected static ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * URLs whose logo has already faded in; later loads of the same URL are shown without
	 * animation.
	 */
	private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	
	/**
	 * Empty means a team row; any other text turns the item into a header showing that text.
	 */
	private String divider = "";
	/**
	 * When null, the row container is left untouched, so a recycled row keeps the tag and listener
	 * from its earlier use.
	 */
	private View.OnClickListener onClickListener;
	private View.OnClickListener clCompress;
	/**
	 * Position shown in the first column; the caller sets it, since it is not read from the
	 * Standing.
	 */
	private int standingNumber;
	/**
	 * True shows the compress icon and false the expand icon, but only when clCompress is set.
	 */
	private boolean isExpand=false;
	
	public ItemStanding(){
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
	public void setData(Object object) {
		// Anything that is not a Standing is ignored and the previous standing is kept.
		if(object instanceof Standing){
			this.standing = (Standing) object;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View view, Context context) {
		ViewHolder holder;
		if(imageLoader == null){
			imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
		}
		if(divider.isEmpty()){
			// A view is reused only when its tag is a ViewHolder; header views built here get no
			// such tag, so a header passed in is replaced by a fresh team row.
			if(view == null || !(view.getTag() instanceof ViewHolder)){
				if(inflater == null || inflater.getContext() != context){
					inflater = LayoutInflater.from(context);
				}
				
				view = inflater.inflate(R.layout.item_standing, null);
				holder = new ViewHolder();
				holder.itemStanding=(RelativeLayout)view.findViewById(R.id.itemStanding);
				holder.tvNumber = (TextView) view.findViewById(R.id.tvNumber);
				holder.tvTeamName = (TextView) view.findViewById(R.id.tvTeamName);
				holder.PITV = (TextView) view.findViewById(R.id.tvPI);
				holder.wonTV= (TextView) view.findViewById(R.id.tvW);
				holder.dropTV = (TextView) view.findViewById(R.id.tvD);
				holder.LoseTV = (TextView) view.findViewById(R.id.tvL);
				holder.gDTV = (TextView) view.findViewById(R.id.tvGD);
				holder.PTSTV = (TextView) view.findViewById(R.id.tvPoints);
				holder.ivLogo = (ImageView) view.findViewById(R.id.ivLogo);
				holder.loading = (ProgressBar) view.findViewById(R.id.progressBar);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			if(onClickListener!=null){
				// The Standing goes in the tag so the shared listener can tell which team was
				// tapped.
				holder.itemStanding.setTag(standing);
				holder.itemStanding.setOnClickListener(onClickListener);
			}
			
			holder.tvNumber.setText(standingNumber+"");
			holder.tvTeamName.setText(standing.getTeamName().toUpperCase());
			holder.PITV.setText(standing.getMatchesTotal()+"");
			holder.wonTV.setText(standing.getMatchesWon() + "");
			holder.dropTV.setText(standing.getMatchesDraw()+"");	
			holder.LoseTV.setText(standing.getMatchesLost()+"");
			// Goals for and against are joined by a dash; 30 and 12 become "30-12".
			holder.gDTV.setText(standing.getGoalsPro()+"-"+standing.getGoalsAgains());
			holder.PTSTV.setText(standing.getPoints() + "");
			String imageUrl = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + standing.getTeamId());
			if(imageUrl != null){
				// A new listener is created for each bind and captures this row's holder, so its
				// own spinner is the one shown and hidden.
				imageLoader.displayImage(imageUrl, holder.ivLogo, options, new SimpleImageLoadingListener(){
					
					public void onLoadingStarted(String imageUri, View view) {
						super.onLoadingStarted(imageUri, view);
						((ImageView)view).setImageDrawable(null);
						holder.loading.setVisibility(View.VISIBLE);
					};
					
					public void onLoadingCancelled(String imageUri, View view) {
						super.onLoadingCancelled(imageUri, view);
						holder.loading.setVisibility(View.INVISIBLE);
					};
					
					public void onLoadingFailed(String imageUri,View view,FailReason failReason){
						super.onLoadingFailed(imageUri, view, failReason);
						holder.loading.setVisibility(View.INVISIBLE);
					}
					
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						holder.loading.setVisibility(View.INVISIBLE);
						if (loadedImage != null) {
							ImageView imageView = (ImageView) view;
							boolean firstDisplay = !displayedImages.contains(imageUri);
								if (firstDisplay) {
									FadeInBitmapDisplayer.animate(imageView, 500);
									displayedImages.add(imageUri);
								}
						}
					}
				});
			}
		}else{
			if(inflater == null || inflater.getContext() != context){
				inflater = LayoutInflater.from(context);
			}
			// Headers are always inflated fresh and never reuse the view passed in.
			view = inflater.inflate(R.layout.item_divider, null);
			if(view != null){
				TextView tvLeagueName = (TextView) view.findViewById(R.id.tvLeagueName);
				ImageView ivFavorite = (ImageView) view.findViewById(R.id.iv_favorite);
				ImageView ivStanding = (ImageView) view.findViewById(R.id.ivStanding);
				ImageView ivResult = (ImageView) view.findViewById(R.id.ivResult);
				RelativeLayout itemDivider = (RelativeLayout) view.findViewById(R.id.itemDivider);
				itemDivider.setBackgroundResource(android.R.color.black);
				// The divider text is put in the tags of the star, standing and result icons so
				// that a listener can tell which header was tapped; only the star gets clCompress.
				ivFavorite.setTag(divider);
				tvLeagueName.setText(divider);
				// Without clCompress, the icons keep the visibility and image from the layout.
				if(clCompress != null){
					ivFavorite.setVisibility(View.VISIBLE);
					ivStanding.setVisibility(View.GONE);
					ivResult.setVisibility(View.GONE);
					if(isExpand){
						ivFavorite.setImageResource(R.drawable.ic_compress_list);
					}else{
						ivFavorite.setImageResource(R.drawable.ic_expand_list);
					}
					ivStanding.setTag(divider);
					ivResult.setTag(divider);
					ivFavorite.setOnClickListener(clCompress);
				}
				
				
			}
		}
		
		return view;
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

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Caches the row's child views so a recycled row skips the findViewById lookups.
	 */
	private static class ViewHolder{
		private TextView tvNumber;
		private TextView tvTeamName;
		private ImageView ivLogo;
		private ProgressBar loading;
		private RelativeLayout itemStanding;
		private TextView PITV;
		private TextView wonTV;
		private TextView dropTV;
		private TextView gDTV;
		private TextView PTSTV;
		private TextView LoseTV;
	}


	public View.OnClickListener getOnClickListenerCompress() {
		return clCompress;
	}


	public void setOnClickListenerCompress(View.OnClickListener clCompress) {
		this.clCompress = clCompress;
	}


	public boolean isExpand() {
		return isExpand;
	}


	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
	}
}
