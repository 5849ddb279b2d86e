/*
 * Draws the selected team's lineup as player markers on a soccer-field layout, with both teams'
 * names and crests in a header. Lineups arrive through refreshLineUp or the setters. The match
 * comes from setMatch, and both it and the root view must exist before anything is drawn. Drawing
 * happens in initLineUp, which is reached from refreshLineUp, from a one-shot layout listener that
 * records the field size, and from the team slider. configureForCurrentTeam removes the markers
 * kept in playersArray, then places one new marker per entry: on a position grid, or in plain
 * columns for entries without a position.
 */
package com.f10.v2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.LineUp;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Iterator;

public class LineUpFragmentV2 extends Fan10StartBaseFragment {
	
	/**
	 * Container the player markers are added to; its measured size becomes width and height.
	 */
	private RelativeLayout rlSoccerField;
	private TextView noData;
	/**
	 * Root view, inflated once and reused by later onCreateView calls, so the markers and
	 * listeners on it carry over when the fragment's view is recreated.
	 */
	private RelativeLayout view;
	
    /**
     * Markers currently added to rlSoccerField. Each redraw removes exactly these before adding
     * new ones, and the no-data path empties it too.
     */
    private ArrayList<LineUpPlayerComponent> playersArray = new ArrayList<LineUpPlayerComponent>();
    private DisplayImageOptions options;
	private ImageView imageView1;
	private SeekBar seekBar;
	/**
	 * True shows lineUpTeamA and false shows lineUpTeamB; only the slider changes it.
	 */
	private boolean isLocalSelected = true;
	/**
	 * Field size in pixels, copied once from rlSoccerField by the layout listener. Both stay 0
	 * until then, so a draw before layout puts every marker at or near the top-left corner.
	 */
	private int width;
	private int height;
    private ArrayList<LineUp> lineUpTeamA;
	private ArrayList<LineUp> lineUpTeamB;
    
	private MatchObject match;

	private ImageLoader imageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, 
    		Bundle savedInstanceState) {
    	
    	// Inflating only when view is null keeps one view tree for the fragment's life, and
    	// initViews runs only here, so its listeners are attached once.
    	if (view == null) {
    		view = (RelativeLayout) inflater.inflate(R.layout.match_lineup_v2, null);
    		initViews();
    	}
    	
    	if (getMatch() == null) {
    		return view;
    	}
    	
        	
        return view;
    }
    
	@Override
	public void onResume() {
		super.onResume();
	}
    
    @Override
    public void onDestroyView() {
    	super.onDestroyView();
    	// The cached view may still sit in the container from the last onCreateView. Detaching it
    	// lets the same view be returned again, since Android refuses to add a view that already
    	// has a parent. removeAllViews also removes any other children of that parent.
    	if (view != null) {
		    ViewGroup mParent = (ViewGroup) view.getParent();
		    if (mParent != null) {
		    	mParent.removeAllViews();
		    }
    	}
    }

	private void initLineUp() {
		// Without a match there are no team names or ids, and without the root view there is
		// nothing to fill. In that case lists stored by refreshLineUp appear only on a later draw
		// from the layout listener or the slider.
		if(getMatch() == null || view == null){ return; }
		
		// The loader is fetched from the shared resources on first use and then kept in the field.
		if(imageLoader == null) imageLoader = ResourcesFan10.getInstance(getActivity()).getImageLoader();

		
		TextView tvTeamA = (TextView) view.findViewById(R.id.tvTeamA);
		TextView tvTeamB = (TextView) view.findViewById(R.id.tvTeamB);
		ImageView ivTeamA = (ImageView) view.findViewById(R.id.ivTeamA);
		ImageView ivTeamB = (ImageView) view.findViewById(R.id.ivTeamB);

		
		tvTeamA.setText(getMatch().getTeam_a());
		tvTeamB.setText(getMatch().getTeam_b());

		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(io.vov.vitamio.R.drawable.ic_launcher) // resource or drawable
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
		.showImageOnFail(io.vov.vitamio.R.drawable.ic_launcher) // resource or drawable
		.cacheInMemory()
		.build();
		
		// Crest URLs come from a template in which TEAM_ID is replaced by the team's id; for
		// example, id 42 puts 42 in that spot.
		String imageA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+ getMatch().getTeam_a_id());
		String imageB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", ""+ getMatch().getTeam_b_id());

		if(imageA != null ) {
			imageLoader.displayImage(imageA, ivTeamA, options);
		}
		if(imageB != null) {
			imageLoader.displayImage(imageB, ivTeamB, options); 
		}
		
		// The selected team needs entries. If its list is null or empty, only the no-data label is
		// shown, and players drawn by an earlier call are removed from the field.
		ArrayList<LineUp> lineUpSelected = ( isLocalSelected )? lineUpTeamA : lineUpTeamB;
		if( lineUpSelected != null && !lineUpSelected.isEmpty() ) {
			noData.setVisibility(View.GONE);
		} else {
			for (LineUpPlayerComponent player : playersArray) {
				rlSoccerField.removeView(player);
			}
			playersArray.clear();
			noData.setVisibility(View.VISIBLE);
			return;
		}
		
    	// Reached only when the selected list has at least one entry.
    	configureForCurrentTeam();
    }
	
    
    /**
     * Rebuilds the field for the selected team and expects a non-null list, which initLineUp
     * checks first. Entries without a position go into columns in list order; the rest are placed
     * by position and side. An entry whose position or side matches none of the names below stays
     * at (0, 0).
     */
    private void configureForCurrentTeam() {
    	
    	// Old markers are removed first so that switching teams or refreshing does not stack
    	// markers on top of each other.
    	for (LineUpPlayerComponent player : playersArray) {
    		rlSoccerField.removeView(player);
    	}
    	playersArray.clear();
        // Counts only entries without a position, and decides their column and row.
        int i = 0;
        ArrayList<LineUp> lineUpCurrent = ( isLocalSelected )? lineUpTeamA : lineUpTeamB;
        for (Iterator<LineUp> iterator = lineUpCurrent.iterator(); iterator.hasNext();) {
			LineUp lu = iterator.next();
        	
        	if(lu.getPosition() == null || lu.getPosition().equals("")) {
	        	// Players without a position are laid out in two columns of six
	        	LineUpPlayerComponent playerComponent = new LineUpPlayerComponent(getActivity(),lu);
	        	
	        	if(lu.getPerson() != null && !lu.getPerson().isEmpty() && !lu.getPerson().equalsIgnoreCase("null")) {
	        		playerComponent.tvPlayer.setText(lu.getShirtNumber() + " " + lu.getPerson());
	        	} else {
	        		playerComponent.tvPlayer.setText(""+ lu.getShirtNumber());
	        	}
	
	            float x, y;
	            // x is a third of the width for the first six such entries and two thirds for the
	            // rest. Rows step by height/6 (integer division) below a 15-pixel top offset. With
	            // width 600 and height 480, entry 0 lands at (200, 15) and entry 7 at (400, 95).
	            // Entry 12 wraps back to (400, 15), the same spot as entry 6.
	            x = width / 3.0f;
	            y = (height)/6;
	
	            if (i >= 6) {
	                x *= 2;
	            }
	            
                y = i%6 * y + 15;
	
	            // The marker must be added before its layout params are read: addView gives it
	            // RelativeLayout params, and the cast below depends on them.
	            rlSoccerField.addView(playerComponent);
	            playersArray.add(playerComponent);
	                
	            RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)playerComponent.getLayoutParams();
	            // Margins inside the RelativeLayout act as absolute coordinates measured from the
	            // field's top-left corner.
	            llp.leftMargin = (int) x;
	            llp.topMargin = (int) y;                
	            playerComponent.setLayoutParams(llp);
	            i++;
        	} else {
        		
        		// A null, empty or non-numeric coordinate is read as 0.
        		float posX = parseCoordinate(lu.getPosX());
        		parseCoordinate(lu.getPosY());
        		
        		// A substitute whose x coordinate reads as 0 gets no marker at all.
        		if( posX == 0 && lu.getPosition().equals("Substitute")) {
        			continue;
        		}
        		
        		LineUpPlayerComponent playerComponent = new LineUpPlayerComponent(getActivity(),lu);
	        	
	        	if(lu.getPerson() != null && !lu.getPerson().isEmpty() && !lu.getPerson().equalsIgnoreCase("null")) {
	        		playerComponent.tvPlayer.setText(lu.getShirtNumber() + " " + lu.getPerson());
	        	} else {
	        		playerComponent.tvPlayer.setText(""+ lu.getShirtNumber());
	        	}
        		
        		float smallStep = 4;
                float x = 0, y = 0;
                if (lu.getPosX() != null) lu.getPosX().toUpperCase();
                if (lu.getPosY() != null) lu.getPosY().toUpperCase();
                // The field is a grid of 6 columns by 5 rows, and both steps use integer division
                // before becoming floats. Position picks the column counted from the right:
                // Defender 5 steps, Defensive Midfielder 4, Midfielder 3, Attacking Midfielder 2,
                // Striker 1. Side picks the row counted from the bottom: Left 5, Left/Centre 4,
                // Centre 3, Centre/Right 2, Right 1. With width 600 and height 500, wP and hP are
                // 100, so a Left Defender lands at (100, 0) and a Right Striker at (500, 400).
                float hP = height/5;
                float wP = width/6;
        		
                // Side is ignored for goalkeepers. x is whatever width leaves over six whole
                // columns: 0 for width 600, 5 for width 605. y = height/3 truncates, giving 166
                // for height 500.
                if (lu.getPosition().equals("Goalkeeper")) {
                	x = width - (6 * wP);
                	y = height/3;
        		}

                if (lu.getPosition().equals("Defender")) {
                	
                	// Every side test checks for null first, so a missing side leaves x and y at 0
                	// instead of throwing.
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left")) {
	                	x = width - (5 * wP);
	            		y = height - (5 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left/Centre")) {
	                	x = width - (5 * wP);
	            		y = height - (4 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre")) {
	                	x = width - (5 * wP);
	            		y = height - (3 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre/Right")) {
	                	x = width - (5 * wP);
	            		y = height - (2 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Right")) {
	                	x = width - (5 * wP);
	            		y = height - (1 * hP);
                	}
        		}
                

                if (lu.getPosition().equals("Defensive Midfielder")) {
                	
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left")) {
	                	x = width - (4 * wP);
	            		y = height - (5 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left/Centre")) {
	                	x = width - (4 * wP);
	            		y = height - (4 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre")) {
	                	x = width - (4 * wP);
	            		y = height - (3 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre/Right")) {
	                	x = width - (4 * wP);
	            		y = height - (2 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Right")) {
	                	x = width - (4 * wP);
	            		y = height - (1 * hP);
                	}
        		}
                
                if (lu.getPosition().equals("Midfielder")) {

                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left")) {
	                	x = width - (3 * wP);
	            		y = height - (5 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left/Centre")) {
	                	x = width - (3 * wP);
	            		y = height - (4 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre")) {
	                	x = width - (3 * wP);
	            		y = height - (3 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre/Right")) {
	                	x = width - (3 * wP);
	            		y = height - (2 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Right")) {
	                	x = width - (3 * wP);
	            		y = height - (1 * hP);
                	}
        		}
                
                if (lu.getPosition().equals("Attacking Midfielder")) {

                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left")) {
	                	x = width - (2 * wP);
	            		y = height - (5 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left/Centre")) {
	                	x = width - (2 * wP);
	            		y = height - (4 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre")) {
	                	x = width - (2 * wP);
	            		y = height - (3 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre/Right")) {
	                	x = width - (2 * wP);
	            		y = height - (2 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Right")) {
	                	x = width - (2 * wP);
	            		y = height - (1 * hP);
                	}
        		}
                
                if (lu.getPosition().equals("Striker")) {

                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left")) {
	                	x = width - (1 * wP);
	            		y = height - (5 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Left/Centre")) {
	                	x = width - (1 * wP);
	            		y = height - (4 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre")) {
	                	x = width - (1 * wP);
	            		y = height - (3 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Centre/Right")) {
	                	x = width - (1 * wP);
	            		y = height - (2 * hP);
                	}
                	if(lu.getPositionSide() != null && lu.getPositionSide().equals("Right")) {
	                	x = width - (1 * wP);
	            		y = height - (1 * hP);
                	}
        		}

                Log.e("Lineup", "incy" + hP + " " + lu.getPerson() + " " + lu.getPosition() + "," + lu.getPositionSide() + "," + (width * smallStep) +","+ (height * smallStep) + "("+x+"," + y +")x,y =("+ lu.getPosX() + "," + lu.getPosY() +"), width=" + width + ", height=" + height );
                rlSoccerField.addView(playerComponent);
                
                playersArray.add(playerComponent);
                    
                RelativeLayout.LayoutParams llp = (RelativeLayout.LayoutParams)playerComponent.getLayoutParams();
                llp.leftMargin = (int) x;
                llp.topMargin = (int) y;                
                playerComponent.setLayoutParams(llp);
        	}

          
        }
    }

	/**
	 * Reads a coordinate string as a float, or 0 when Float.parseFloat rejects it; "12.5" gives
	 * 12.5 and "abc" gives 0. parseFloat also accepts surrounding whitespace and exponent forms
	 * such as "1e2".
	 */
	private static float parseCoordinate(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Float.parseFloat(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Stores the given list objects as they are and redraws at once. The draw is skipped until
	 * both a match and the root view exist.
	 */
	public void refreshLineUp(ArrayList<LineUp> lineUpTeamA, ArrayList<LineUp> lineUpTeamB) {
		this.lineUpTeamA = lineUpTeamA;
		this.lineUpTeamB = lineUpTeamB;
		Log.e("Lineup", "refreshLineUp" + lineUpTeamB);
		initLineUp();
	}
	
    private void initViews() {

    	// Looked up only once, since initViews runs only when the root view is first inflated.
    	noData = (TextView) view.findViewById(R.id.tvNoData);
    	imageView1 = (ImageView) view.findViewById(R.id.imageView1);
    	rlSoccerField = (RelativeLayout) view.findViewById(R.id.lineup_soccerfield);
    	
    	// The field has no size until its first layout pass. This listener therefore takes the
    	// size there, unregisters itself at once, and then draws with the real size.
    	rlSoccerField.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
		        rlSoccerField.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		        // Ensure you call it only once
				width = rlSoccerField.getWidth();
				height = rlSoccerField.getHeight();
				initLineUp();
			} 
		});

    	seekBar = (SeekBar) view.findViewById(R.id.match_seekbar);
    	// The slider works as a two-way switch between the teams.
    	seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

    		@Override
    		public void onStopTrackingTouch(SeekBar seekBar) {
    			// On release the thumb snaps to 3 or 97: progress below 50 selects team A, and 50
    			// or more selects team B. For example, a release at 60 snaps to 97, shows
    			// lineUpTeamB and redraws.
    			isLocalSelected = true;
    			if(seekBar.getProgress() < 50) {
    				seekBar.setProgress(3);
    			} else {
    				seekBar.setProgress(97);
    				isLocalSelected = false;
    			}
    			initLineUp();
    		}

    		@Override
    		public void onStartTrackingTouch(SeekBar seekBar) {

    		}

    		@Override
    		public void onProgressChanged(SeekBar seekBar, int progress,
    				boolean fromUser) {
    			// Keeps the thumb between 3 and 97 while dragging, so it never reaches either end
    			// of the track.
    			if(progress >= 97 ) {
    				seekBar.setProgress(97);
    			} else if (progress <= 3) {
    				seekBar.setProgress(3);
    			}
    		}
    	});
    }

	public MatchObject getMatch() {
		return match;
	}

	/**
	 * initLineUp reads the team names and ids from this object; nothing is drawn while it is null.
	 */
	public void setMatch(MatchObject match) {
		this.match = match;
	}

	public ArrayList<LineUp> getLineUpTeamA() {
		return lineUpTeamA;
	}

	/**
	 * Stores the list without redrawing; refreshLineUp or the slider must run for it to show.
	 */
	public void setLineUpTeamA(ArrayList<LineUp> lineUpTeamA) {
		this.lineUpTeamA = lineUpTeamA;
	}

	public ArrayList<LineUp> getLineUpTeamB() {
		return lineUpTeamB;
	}

	/**
	 * Like setLineUpTeamA, this stores the list without redrawing.
	 */
	public void setLineUpTeamB(ArrayList<LineUp> lineUpTeamB) {
		this.lineUpTeamB = lineUpTeamB;
	}


    
}
