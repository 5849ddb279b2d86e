/*
 * Renders one match-timeline event row: setData stores a TimeLine, setIdTeamA names the team whose
 * events go on the left, and getView binds the event to a reused or newly inflated item_time_line
 * layout through a ViewHolder kept in the view's tag. The event code picks one switch branch. That
 * branch decides whether the minute-and-icon container and the ball icon show, which side panel
 * appears, and the label text and color next to the player's name. Colors and the shared image
 * loader come from the constructor's context, while inflation uses the context passed to getView.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.utilities.adapter.Item;

public class ItemTimeline implements Item {

	private TimeLine timeLineObject;
	private LayoutInflater inflater = null;
	private View.OnClickListener clickListener;
	private String divider = "";
	/**
	 * Context given at construction; getView resolves colors and the image loader from it instead
	 * of from its own context argument.
	 */
	private Context mContext;
	/**
	 * Team id that decides each event's side; it is 0 until setIdTeamA runs, and then only events
	 * whose team id is 0 land on the left.
	 */
	private int idTeamA;
	/**
	 * Recomputed at the start of every getView, so it only reflects the event being bound at that
	 * moment.
	 */
	private boolean isLeft;

	/**
	 * Static and fetched on the first getView, so all ItemTimeline instances share one
	 * ResourcesFan10 loader.
	 */
	protected static ImageLoader imageLoader;

	public ItemTimeline(Context context) {
		this.mContext = context;
	}

	@Override
	public Object getData() {

		return timeLineObject;
	}

	@Override
	public void setData(Object data) {
		// Data of any other type is ignored and the previous event stays.
		if (data instanceof TimeLine) {
			timeLineObject = (TimeLine) data;

		}
	}

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	@Override
	public View getView(View myView, Context context) {
		ViewHolder holder;
		if (imageLoader == null) {
			imageLoader = ResourcesFan10.getInstance(this.mContext).getImageLoader();
		}

		// Example: with idTeamA 7, an event whose team id is 7 sets isLeft true, and any other id
		// sets it false.
		if (idTeamA == timeLineObject.getTeamId()) {
			isLeft = true;
		} else {
			isLeft = false;
		}

		// A view is reused only when its tag is this class's ViewHolder; otherwise a fresh row is
		// inflated without a parent and its child views are looked up once.
		if (myView != null && (myView.getTag() instanceof ViewHolder)) {
			holder = (ViewHolder) myView.getTag();

		} else {
			if (inflater == null || inflater.getContext() != context) {
				inflater = (LayoutInflater.from(context));
			}
			myView = inflater.inflate(R.layout.item_time_line, null);
			holder = new ViewHolder();
			holder.tvMachTime = (TextView) myView.findViewById(R.id.tvMachTime);
			holder.tvEventLeftTitle = (TextView) myView.findViewById(R.id.tvEventLeftTitle);
			holder.tvEventLeft = (TextView) myView.findViewById(R.id.tvEventLeft);
			holder.tvEventRightTitle = (TextView) myView.findViewById(R.id.tvEventRightTitle);
			holder.tvEventRight = (TextView) myView.findViewById(R.id.tvEventRight);
			holder.ivEvent = (ImageView) myView.findViewById(R.id.ivEvent);
			holder.ivBall = (ImageView) myView.findViewById(R.id.ivBall);
			holder.containerEvent = (LinearLayout) myView.findViewById(R.id.containerEvent);
			holder.notiLeft = (RelativeLayout) myView.findViewById(R.id.notiLeft);
			holder.notiRight = (RelativeLayout) myView.findViewById(R.id.notiRight);

			myView.setTag(holder);
		}

		// Every branch sets the visibility of containerEvent, ivBall, notiLeft and notiRight, so a
		// recycled row doesn't keep another event's layout; an event code that matches no case
		// changes nothing, and the row is returned as it was.
		switch (timeLineObject.getEventCode()) {
		// Goal rows hide the container and show the ball; this branch, like ASSIST, doesn't write
		// tvMachTime, so a reused row keeps its earlier minute text.
		case ConstantsDefinitions.TIMELINE_GOAL:
			holder.containerEvent.setVisibility(View.INVISIBLE);
			holder.ivBall.setVisibility(View.VISIBLE);
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				// Only the visible side's texts are written; the hidden panel keeps whatever an
				// earlier event left there.
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.goal);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.red));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.goal);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			break;
		// Assists show neither the ball nor the container, and use the gray label color.
		case ConstantsDefinitions.TIMELINE_ASSIST:
			holder.containerEvent.setVisibility(View.INVISIBLE);
			holder.ivBall.setVisibility(View.INVISIBLE);
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.assist);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.assist);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			}
			break;
		// Card, substitution and second-yellow rows show the container with an event icon and the
		// minute; a minute of 45 shows as 45'.
		case ConstantsDefinitions.TIMELINE_YELLOW_CARD:
			holder.containerEvent.setVisibility(View.VISIBLE);
			holder.ivBall.setVisibility(View.INVISIBLE);
			holder.ivEvent.setImageResource(R.drawable.timeline_yellow_card);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.card);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.yellow));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.card);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.yellow));
			}
			break;
		// Same layout as the yellow card, differing only in the icon and the red label color.
		case ConstantsDefinitions.TIMELINE_RED_CARD:
			holder.containerEvent.setVisibility(View.VISIBLE);
			holder.ivBall.setVisibility(View.INVISIBLE);
			holder.ivEvent.setImageResource(R.drawable.timeline_red_card);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.card);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.red));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.card);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			break;
		case ConstantsDefinitions.TIMELINE_OUT:
			holder.containerEvent.setVisibility(View.VISIBLE);
			holder.ivBall.setVisibility(View.INVISIBLE);
			holder.ivEvent.setImageResource(R.drawable.timeline_out);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.out);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.red));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.out);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.red));
			}
			break;

		// Entering players get the in icon and a green label; the out branch above uses the out
		// icon and red.
		case ConstantsDefinitions.TIMELINE_ENTER:
			holder.containerEvent.setVisibility(View.VISIBLE);
			holder.ivBall.setVisibility(View.INVISIBLE);
			holder.ivEvent.setImageResource(R.drawable.timeline_in);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.enters);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.green));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.enters);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.green));
			}
			break;

		// The second yellow card uses the same out icon as a substitution, with its own label in
		// gray.
		case ConstantsDefinitions.TIMELINE_SECOND_YELLOW_CARD:
			holder.containerEvent.setVisibility(View.VISIBLE);
			holder.ivBall.setVisibility(View.INVISIBLE);
			holder.ivEvent.setImageResource(R.drawable.timeline_out);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.second_yellow_card);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.second_yellow_card);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			}
			break;

		// Penalty and shoot-out rows, like own goals, write the minute text while hiding
		// containerEvent and showing the ball.
		case ConstantsDefinitions.TIMELINE_PENALTY_GOAL:
			holder.containerEvent.setVisibility(View.INVISIBLE);
			holder.ivBall.setVisibility(View.VISIBLE);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.penalty_goal);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.penalty_goal);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			}
			break;

		// A shoot-out miss also shows the ball icon like the goal branches; only the label text
		// differs.
		case ConstantsDefinitions.TIMELINE_PENALTY_SHOTOUT_MISS:
			holder.containerEvent.setVisibility(View.INVISIBLE);
			holder.ivBall.setVisibility(View.VISIBLE);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.penalty_shotout_miss);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.penalty_shotout_miss);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			}
			break;

		case ConstantsDefinitions.TIMELINE_PENALTY_SHOTOUT_GOAL:
			holder.containerEvent.setVisibility(View.INVISIBLE);
			holder.ivBall.setVisibility(View.VISIBLE);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			if (isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.penalty_shotout_goal);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.penalty_shotout_goal);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.gray_normal));
			}
			break;

		// Example: with idTeamA 7, an own goal whose team id is 7 sets isLeft true and is drawn in
		// the right panel in light red.
		case ConstantsDefinitions.TIMELINE_OWN_GOAL:
			holder.containerEvent.setVisibility(View.INVISIBLE);
			holder.ivBall.setVisibility(View.VISIBLE);
			holder.tvMachTime.setText(timeLineObject.getMinute() + "'");
			// an own goal is shown on the opposing team's side
			if (!isLeft) {
				holder.notiLeft.setVisibility(View.VISIBLE);
				holder.notiRight.setVisibility(View.INVISIBLE);
				holder.tvEventLeftTitle.setText(timeLineObject.getPerson());
				holder.tvEventLeft.setText(R.string.own_goal);
				holder.tvEventLeft.setTextColor(mContext.getResources().getColor(R.color.light_red));
			} else {
				holder.notiLeft.setVisibility(View.INVISIBLE);
				holder.notiRight.setVisibility(View.VISIBLE);
				holder.tvEventRightTitle.setText(timeLineObject.getPerson());
				holder.tvEventRight.setText(R.string.own_goal);
				holder.tvEventRight.setTextColor(mContext.getResources().getColor(R.color.light_red));
			}
			break;
		}

		return myView;
	}

	/**
	 * Holds the row's child views in its tag, so rebinding a recycled row needs no repeated
	 * findViewById lookups.
	 */
	private static class ViewHolder {
		private TextView tvMachTime,
				tvEventLeftTitle, tvEventRightTitle, tvEventLeft, tvEventRight;
		private ImageView ivEvent, ivBall;
		private LinearLayout containerEvent;
		private RelativeLayout notiLeft, notiRight;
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

	public int getIdTeamA() {
		return idTeamA;
	}

	/**
	 * Read by getView on every bind, so it has to be set before the row is first drawn for events
	 * to land on the intended side.
	 */
	public void setIdTeamA(int idTeamA) {
		this.idTeamA = idTeamA;
	}

}
