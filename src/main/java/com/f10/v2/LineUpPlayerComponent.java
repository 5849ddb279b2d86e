/*
 * Shows one lineup entry as a circular photo with a text label. When built with an entry, it
 * starts loading that person's photo from a URL template. The label text is set by whoever creates
 * the marker, through the public tvPlayer. A static list shared by all markers remembers which
 * photo URLs have already appeared, so each URL fades in only on its first display.
 */
package com.f10.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.LineUp;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.utilities.components.CircleImageView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class LineUpPlayerComponent extends RelativeLayout {

    public TextView tvPlayer;
	public CircleImageView ivPlayer;
    private DisplayImageOptions options;
	private ImageLoader imageLoader;
	private LineUp lineUp;
    
	/**
	 * Inflation-based constructor: no entry is set, so no photo is requested.
	 */
	public LineUpPlayerComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.player_component, this);
        setupViewItems();
    }
    
    /**
     * lineUp has to be stored before setupViewItems runs, because that is the only place where the
     * photo request is made.
     */
    public LineUpPlayerComponent(Context context, LineUp lineUp) {
        super(context);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.player_component, this);
        this.lineUp = lineUp;
        setupViewItems();
    }
    
    
    
    private void setupViewItems() {
    	tvPlayer = (TextView)findViewById(R.id.tv_player_name_field);
    	ivPlayer = (CircleImageView)findViewById(R.id.iv_player_picture_field);
    	
    	if(imageLoader == null) imageLoader = ResourcesFan10.getInstance(getContext()).getImageLoader();
    	
    	options = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher) // resource or drawable
    	.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
    	.showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher) // resource or drawable
    	.cacheInMemory()
    	.build();
    	
    	if(lineUp != null) {
    		// The PLAYER_ID placeholder is replaced by the person id; for example, id 7 puts 7 in
    		// its place.
    		String imageA = ConnectionsWSFan10.URL_IMAGE_PLAYER.replace("PLAYER_ID", "" + lineUp.getPersonId());

    		if(imageA != null ) {
    			imageLoader.displayImage(imageA, ivPlayer, options, new SimpleImageLoadingListener() {
    				@Override
    				public void onLoadingStarted(String imageUri, View view) {
    					// Clears the view while the photo loads.
    					super.onLoadingStarted(imageUri, view);
    					ImageView imageView = (ImageView) view;
    					imageView.setImageDrawable(null);
    				}
    				@Override
    				public void onLoadingCancelled(String imageUri, View view) {
    					super.onLoadingCancelled(imageUri, view);
    				}
    				
    				@Override
    				public void onLoadingFailed(String imageUri, View view,
    						FailReason failReason) {
    					super.onLoadingFailed(imageUri, view, failReason);
    				}
    				
    				@Override
    				public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
    					// A null bitmap leaves the view as the loader set it, with no fade.
    					if(bitmap != null) {
    						ImageView imageView = (ImageView) view;
    						// Fade in only the first time an image is shown
    						if ( !displayedImages.contains(imageUri) ) {
    							FadeInBitmapDisplayer.animate(imageView, 500);
    							displayedImages.add(imageUri);
    						}
    					}
    				}
    			});
    		}
    	}

    }

	public LineUp getLineUp() {
		return lineUp;
	}

	/**
	 * Only stores the entry; no new photo is requested, because that happens only during
	 * construction.
	 */
	public void setLineUp(LineUp lineUp) {
		this.lineUp = lineUp;
	}

	/**
	 * Photo URLs already faded in, shared by every marker and wrapped with
	 * Collections.synchronizedList. Entries are only ever added, and contains scans the whole
	 * list.
	 */
	private static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    
}
