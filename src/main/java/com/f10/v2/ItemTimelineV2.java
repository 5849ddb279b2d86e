/*
 * Renders one match timeline event as a list row. setData keeps a TimeLine, and getView inflates a
 * row or reuses one, then fills in the team name, the person, the minute and the icons chosen by
 * the event code. A ViewHolder stored as the view's tag caches the child views, so a recycled row
 * skips the findViewById lookups. The image loader is a static shared by every instance and is
 * fetched on the first getView. setData must supply a TimeLine before getView, because getView
 * reads the event without a null check.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utilities.adapter.Item;

public class ItemTimelineV2 implements Item {

	private Context mContext;
	/**
	 * The event that getView draws. Only setData assigns it.
	 */
	private TimeLine timeLineObject;
	private View.OnClickListener clickListener;
	private String divider = "";
	/**
	 * Static, so one loader is shared by all instances. It is filled lazily on the first getView.
	 */
	protected static ImageLoader imageLoader;
	
	public ItemTimelineV2(Context context) {
		mContext = context;
	}
	
    @Override
	public Object getData() {
		return timeLineObject;
	}

	@Override
	public void setData(Object data) {
		// Any other argument, null included, is ignored and the previous event is kept.
		if (data instanceof TimeLine) {
			timeLineObject = (TimeLine) data;
		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
    @Override
    public View getView(View v, Context c) {
        View vi = v;
        ViewHolder holder;
        
        if (imageLoader == null) {
        	imageLoader = ResourcesFan10.getInstance(mContext).getImageLoader();
		}
        
        // A view is reused only when its tag is this class's ViewHolder. A view with any other
        // tag, or none, is replaced by a freshly inflated row.
        if (v != null && v.getTag() instanceof ViewHolder) {
            holder = (ViewHolder)v.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(c);
            vi = inflater.inflate(R.layout.item_time_line_v2, null);
            holder = new ViewHolder();
            holder.tvMachTime = (TextView) vi.findViewById(R.id.tvMachTime);
            holder.tvEventRightTitle = (TextView) vi.findViewById(R.id.tvEventRightTitle);
            holder.tvEventRight = (TextView) vi.findViewById(R.id.tvEventRight);
            holder.ivEvent = (ImageView) vi.findViewById(R.id.ivEvent);
            holder.ivBall = (ImageView) vi.findViewById(R.id.ivBall);
            
            vi.setTag(holder);
        }         
        
        // These are set before the switch because several cases overwrite tvEventRight with a
        // suffixed or HTML version. Goal, card and unknown events keep the plain person text.
        holder.tvEventRightTitle.setText(timeLineObject.teamName);
        holder.tvEventRight.setText(timeLineObject.getPerson());
        
        // Holds the substitution HTML built by the OUT and ENTER cases.
        String temp = ""; 
        
        // Event codes as delivered in the timeline data
        switch (timeLineObject.getEventCode()) {
        case ConstantsDefinitions.TIMELINE_GOAL:
        	// Ball-type events show the ball and hide the event icon, while card and substitution
        	// events do the opposite. Every case sets both visibilities, because a recycled row
        	// may still show the icons of another event type.
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.VISIBLE);
        	break;
        case ConstantsDefinitions.TIMELINE_ASSIST:
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.VISIBLE);
        	holder.tvEventRight.setText(timeLineObject.getPerson() + ": " + c.getString(R.string.assist));
        	break;
        case ConstantsDefinitions.TIMELINE_YELLOW_CARD:
        	holder.ivEvent.setVisibility(View.VISIBLE);
        	holder.ivBall.setVisibility(View.INVISIBLE);
        	holder.ivEvent.setImageResource(R.drawable.ic_yellow_card);
        	break;
        case ConstantsDefinitions.TIMELINE_RED_CARD:
        	holder.ivEvent.setVisibility(View.VISIBLE);
        	holder.ivBall.setVisibility(View.INVISIBLE);
        	holder.ivEvent.setImageResource(R.drawable.ic_red_card);
        	break;
        case ConstantsDefinitions.TIMELINE_OUT:
        	holder.ivEvent.setVisibility(View.VISIBLE);
        	holder.ivBall.setVisibility(View.INVISIBLE);
        	holder.ivEvent.setImageResource(R.drawable.ic_remplace);
        	temp = "";
        	// Example: playerIn "A" and playerOut "B" give " <font color='green'>A</font>-<font
        	// color='red'>B</font>", which renders as A in green, a dash, then B in red. If only
        	// playerOut is set, the text starts with the dash. If neither is set, the text is
        	// empty.
        	if (timeLineObject.playerIn != null) {
        		temp = " <font color='green'>" + timeLineObject.playerIn + "</font>";
        	}
        	if (timeLineObject.playerOut != null) {
        		temp += "-" + "<font color='red'>" + timeLineObject.playerOut + "</font>";
        	}
        	holder.tvEventRight.setText(Html.fromHtml(temp));
        	break;
        // Same markup as the OUT case but without the leading space.
        case ConstantsDefinitions.TIMELINE_ENTER:
        	holder.ivEvent.setVisibility(View.VISIBLE);
        	holder.ivBall.setVisibility(View.INVISIBLE);
        	holder.ivEvent.setImageResource(R.drawable.ic_remplace);
        	temp = "";
        	if (timeLineObject.playerIn != null) {
        		temp = "<font color='green'>" + timeLineObject.playerIn + "</font>";
        	}
        	if (timeLineObject.playerOut != null) {
        		temp += "-" + "<font color='red'>" + timeLineObject.playerOut + "</font>";
        	}
        	holder.tvEventRight.setText(Html.fromHtml(temp));
        	break;
        // A second yellow shows its own icon and appends the serie_ban string after the person.
        case ConstantsDefinitions.TIMELINE_SECOND_YELLOW_CARD:
        	holder.ivEvent.setVisibility(View.VISIBLE);
        	holder.ivBall.setVisibility(View.INVISIBLE);
        	holder.ivEvent.setImageResource(R.drawable.ic_out);
        	holder.tvEventRight.setText(timeLineObject.getPerson() + ": " + c.getString(R.string.serie_ban));
        	break;
        case ConstantsDefinitions.TIMELINE_PENALTY_GOAL:
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.VISIBLE);
        	holder.tvEventRight.setText(timeLineObject.getPerson() + ": " + c.getString(R.string.penalty_goal));
        	break;
        case ConstantsDefinitions.TIMELINE_PENALTY_SHOTOUT_MISS:
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.VISIBLE);
        	holder.tvEventRight.setText(timeLineObject.getPerson() + ": " + c.getString(R.string.penalty_shotout_miss));
        	break;
        case ConstantsDefinitions.TIMELINE_PENALTY_SHOTOUT_GOAL:
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.VISIBLE);
        	holder.tvEventRight.setText(timeLineObject.getPerson() + ": " + c.getString(R.string.penalty_shotout_goal));
        	break;
        case ConstantsDefinitions.TIMELINE_OWN_GOAL:
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.VISIBLE);
        	holder.tvEventRight.setText(timeLineObject.getPerson() + ": " + c.getString(R.string.own_goal));
        	break;
        // Unknown codes hide both icons, leaving only the team, the person and the minute.
        default:
        	holder.ivEvent.setVisibility(View.INVISIBLE);
        	holder.ivBall.setVisibility(View.INVISIBLE);
        	break;
        }
        
        // The minute is followed by an apostrophe, so 45 becomes "45'".
        holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
        return vi;
    }

	/**
	 * Caches the row's child views so each bind skips findViewById.
	 */
	private static class ViewHolder {
        private TextView tvMachTime;
        private TextView tvEventRightTitle;
        private TextView tvEventRight;
        private ImageView ivEvent;
        private ImageView ivBall;
    }
	
	public View.OnClickListener getClickListener() {
		return clickListener;
	}
	
	public void setClickListener(View.OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	public String getDivider() {
		return divider;
	}

	public void setDivider(String divider) {
		this.divider = divider;
	}


}
