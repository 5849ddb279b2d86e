/*
 * Builds one row of a fixture list: either a date header for a day's matches or a match row with
 * teams, scores, status text and both team logos. The caller sets typeItemLeague (13 for a header,
 * 11 for a match row), dateKeyHeader and expand on the fields, and hands the match over through
 * setData, before the list asks for getView. One ImageLoader is held in a static field and filled
 * from the first Context that reaches getView. Logos load asynchronously, and each logo fades in
 * only the first time its URI finishes loading into this item. The two click listeners are only
 * stored here and handed back to callers.
 */
package com.f10.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.entities.DateFan10;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.utils.ManagerDate;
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

import org.joda.time.DateTime;

public class ItemFixturedV2 implements Item {

    /**
     * Picks the layout in getView: 13 gives the date header and 11 the match row. Any other value,
     * including the default 0, makes getView return the passed view unchanged.
     */
    public int typeItemLeague = 0;

    /**
     * Indicates the date, that corresponds to the data showed
     * in this item League
     */
    public String dateKeyHeader;

    public int position;

    /**
     * Indicates if the list is expanded
     */
    public boolean expand;

    /**
     * The image loader is shared by every instance and filled lazily from the first Context that
     * reaches getView; each view builder takes its inflater from the Context it is given.
     */
    protected static ImageLoader imageLoader;
    /**
     * URIs of logos that have already faded in for this item. The list belongs to each instance,
     * so another item loading the same URI still gets its own fade-in.
     */
    private final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());
    private MatchObject data;
    private View.OnClickListener clFavorite;
    private View.OnClickListener clCompress;

    /**
     * The launcher icon stands in for an empty URI, a logo still loading and a failed load. Images
     * are downsampled by powers of two and kept in the memory cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.ic_launcher).showImageForEmptyUri(R.drawable.ic_launcher)
            .showImageOnLoading(R.drawable.ic_launcher).cacheInMemory().build();

    @Override
    public Object getData() {
        return this.data;
    }

    @Override
    public void setData(Object data) {
        // Any object that is not a MatchObject is ignored and the previous match is kept, which is
        // null if none was ever set. The match row reads data without a null check, so it must be
        // set before getView runs with type 11.
        if (data instanceof MatchObject) {
            this.data = (MatchObject) data;
        }
    }

    @Override
    public View getView(View v, Context ctx) {
        // Only the first getView call across all instances fills the shared loader; later calls
        // reuse it whatever Context they pass.
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(ctx).getImageLoader();
        }

        View view = v;

        switch (typeItemLeague) {
            case 13:
                view = getViewLeagueHeader(v, ctx);
                break;

            case 11:
                view = getViewLeagueNormal(v, ctx);
                break;
        }
        return view;
    }


    /**
     * Gets the date header view of the fixture list
     */
    private View getViewLeagueHeader(View v, Context ctx) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        view = inflater.inflate(com.zalvonor.fan10.R.layout.item_divider, null);
        ViewHolderHeaderFixture holder = null;

        if (view != null && view.getTag() instanceof ViewHolderHeaderFixture) {
            holder = (ViewHolderHeaderFixture) view.getTag();
        } else {
            holder = new ViewHolderHeaderFixture();
            holder.nameLeagueTV = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
            holder.nameLeagueTV.setTextColor(ctx.getResources().getColor(com.zalvonor.fan10.R.color.gray_dark));
            holder.expandIV = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.iv_favorite);
            view.setTag(holder);
        }

        // dateKeyHeader is parsed with the pattern yyyy-MM-dd and rewritten with the pattern taken
        // from the fixture-league format string resource.
        holder.dateKey = dateKeyHeader;
        holder.nameLeagueTV.setText(ManagerDate.formatDate("yyyy-MM-dd",
                dateKeyHeader, ctx
                        .getString(com.zalvonor.fan10.R.string.format_date_fixture_league), 0));
        holder.expandIV.setVisibility(View.VISIBLE);
        // The icon follows expand, showing the compress icon when expanded and the expand icon
        // when collapsed.
        if (expand) {
            holder.expandIV.setImageResource(com.zalvonor.fan10.R.drawable.ic_compress_list_black);
        } else {
            holder.expandIV.setImageResource(com.zalvonor.fan10.R.drawable.ic_expand_list_black);
        }

        return view;
    }

    private View getViewLeagueNormal(View v, Context ctx) {
        View view;
        final ViewHolderNormalFixtured viewHolder;
        // A recycled view is reused only when its tag is this class's match holder. Otherwise
        // item_match_v2 is inflated and every child is looked up once and cached in a new holder.
        if (v != null && v.getTag() instanceof ViewHolderNormalFixtured) {
            view = v;
            viewHolder = (ViewHolderNormalFixtured) v.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(ctx);
            viewHolder = new ViewHolderNormalFixtured();
            view = inflater.inflate(com.zalvonor.fan10.R.layout.item_match_v2, null);
            viewHolder.tvTeamA_name = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvTeamA);
            viewHolder.tvTeamB_name = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvTeamB);
            viewHolder.tvScoreA = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvScoreA);
            viewHolder.tvScoreB = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvScoreB);
            viewHolder.tvMatchHour = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvResult);
            viewHolder.ivTeamA = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
            viewHolder.ivTeamB = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.ivTeamB);
            viewHolder.containerMatch = view.findViewById(com.zalvonor.fan10.R.id.container_item_match);
            viewHolder.loadingA = view.findViewById(com.zalvonor.fan10.R.id.progressBar);
            viewHolder.loadingB = view.findViewById(com.zalvonor.fan10.R.id.progressBar2);
            viewHolder.tvComment = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvComment);
            viewHolder.ivVideo = view.findViewById(com.zalvonor.fan10.R.id.icon_video);
            view.setTag(viewHolder);
        }

        DateFan10 dateFan10 = this.data.getMatchDate();
        // Kickoff clock time such as 21:05 becomes "9:05 PM". If the date is missing or formatting
        // throws, time stays empty and only the stack trace is printed.
        String time = "";
        try{
            time = new SimpleDateFormat("h:mm aa")
                    .format(dateFan10.getDate());
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (this.data.isVideoEnabled()) {
            viewHolder.ivVideo.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivVideo.setVisibility(View.GONE);
        }

        viewHolder.tvTeamA_name.setText(data.getTeam_a());
        viewHolder.tvTeamB_name.setText(data.getTeam_b());

        // The comment count is written only while the shared Cup flag is false; for example, 12
        // comments shows "12".
        if(!ResourcesFan10.getInstance(ctx).Cup) {
            viewHolder.tvComment.setText("" + this.data.getComments());
        }

        int goalsTeamA, goalsTeamB;
        // Both score labels are blanked first because a recycled row may still hold another
        // match's score. Only status 1 and status 3 write a score back.
        viewHolder.tvScoreA.setText("");
        viewHolder.tvScoreB.setText("");

        // A null, empty or "-" match time hides the status label and skips every status branch
        // below.
        if(this.data.getMatch_time() != null && !this.data.getMatch_time().isEmpty() && !this.data.getMatch_time().equalsIgnoreCase("-")) {
            viewHolder.tvMatchHour.setVisibility(View.VISIBLE);

            // The match status decides the label: 1 live, 2 scheduled, 3 finished, 4 and 6 show
            // the postponed and cancelled strings, and 5 shows the kickoff clock time.
            switch (this.data.getMatchStatus()) {
                case 1:
                    // Penalty goals are added to the normal goals, so 1 goal plus 4 penalties
                    // shows "5".
                    goalsTeamA = this.data.getTeam_a_goals() + this.data.getTeamA_penalties();
                    goalsTeamB = this.data.getTeam_b_goals() + this.data.getTeam_b_penalties();
                    viewHolder.tvScoreA.setText(goalsTeamA + "");
                    viewHolder.tvScoreB.setText(goalsTeamB + "");
                    String status = "";
                    viewHolder.tvMatchHour.setText(ctx.getString(com.zalvonor.fan10.R.string.match_state_full_time));

                    switch (data.getPeriod()) {
                        case SECOND_HALF:
                        case FIRST_HALF:
                        case EXTRA_TIME_FIRST_HALF:
                        case EXTRA_TIME_SECOND_HALF:
                            // Running periods show the minute with an apostrophe, for example 67
                            // minutes gives "67'".
                            status = data.getMinutes() + "'";
                            break;
                        case HALF_TIME:
                            status = ctx.getString(com.zalvonor.fan10.R.string.match_state_half_time);
                            break;
                        case PENALTIES:
                            status = ctx.getString(com.zalvonor.fan10.R.string.match_state_penalties);
                            break;
                        case EXTRA_TIME_BREAK:
                            status = ctx.getString(com.zalvonor.fan10.R.string.match_state_extra_time_break);
                            break;
                        case FULLTIME:
                            status = ctx.getString(com.zalvonor.fan10.R.string.match_state_full_time);
                            break;
                        default:
                            break;
                    }

                    // The status text replaces the full-time text set above, so a period not
                    // listed in the switch leaves the label blank.
                    viewHolder.tvMatchHour.setText(status);

                    break;
                case 2:
                    //Program Game
                    int dif = getTimeRemaining();
                    if (dif < 0) {
                        dif *= -1;
                    }

                    if(dif > 30) {
                        viewHolder.tvMatchHour.setText(time.toUpperCase());
                    } else if (dif > 5) {
                        viewHolder.tvMatchHour.setText(dif + " MIN");
                    } else {
                        viewHolder.tvMatchHour.setText(dif + " MIN");
                    }
                    break;
                case 3:
                    // A finished match shows the same goal-plus-penalty totals as a live one, with
                    // the full-time label.
                    goalsTeamA = this.data.getTeam_a_goals() + this.data.getTeamA_penalties();
                    goalsTeamB = this.data.getTeam_b_goals() + this.data.getTeam_b_penalties();
                    viewHolder.tvScoreA.setText(goalsTeamA + "");
                    viewHolder.tvScoreB.setText(goalsTeamB + "");
                    viewHolder.tvMatchHour.setText(ctx.getString(com.zalvonor.fan10.R.string.match_state_full_time));
                    break;
                case 4:
                    viewHolder.tvMatchHour.setText(ctx.getString(com.zalvonor.fan10.R.string.match_state_postponed));
                    break;
                case 5:
                    viewHolder.tvMatchHour.setText(time.toUpperCase());
                    break;
                case 6:
                    viewHolder.tvMatchHour.setText(ctx.getString(com.zalvonor.fan10.R.string.match_state_cancelled));
                    break;
            }

        }else{
            // INVISIBLE keeps the label's space in the layout, so the row does not shift when the
            // time is missing.
            viewHolder.tvMatchHour.setVisibility(View.INVISIBLE);
        }

        // The container's tag carries this row's match, so anything reading that tag gets the
        // match shown here.
        viewHolder.containerMatch.setTag(this.data);

        // Each logo URL is the shared template with its TEAM_ID placeholder replaced by the team's
        // numeric id.
        String urlA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + this.data.getTeam_a_id());
        String urlB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + this.data.getTeam_b_id());

        // The listener toggles team A's spinner. It captures the final viewHolder, so callbacks
        // act on the holder of the view this call filled.
        imageLoader.displayImage(urlA, viewHolder.ivTeamA, options, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

                viewHolder.loadingA.setVisibility(View.VISIBLE);
                ImageView imgView = (ImageView) view;
                // Clearing the drawable stops a recycled row from showing the previous team's logo
                // while the new one loads.
                imgView.setImageDrawable(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                viewHolder.loadingA.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                viewHolder.loadingA.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                viewHolder.loadingA.setVisibility(View.INVISIBLE);
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    // The fade-in runs only on the first successful load of a URI in this item;
                    // later loads of the same URI show at once.
                    boolean firstDisplay = !displayedImages.contains(imageUri);
                    if (firstDisplay) {
                        FadeInBitmapDisplayer.animate(imageView, 500);
                        displayedImages.add(imageUri);
                    }
                }
            }
        });

        // Same spinner and fade-in handling as team A, using loadingB.
        imageLoader.displayImage(urlB, viewHolder.ivTeamB, options, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

                viewHolder.loadingB.setVisibility(View.VISIBLE);
                ImageView imgView = (ImageView) view;
                imgView.setImageDrawable(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                viewHolder.loadingB.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                viewHolder.loadingB.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                viewHolder.loadingB.setVisibility(View.INVISIBLE);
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

        return view;
    }

    /**
     * Returns the minutes elapsed since kickoff, now minus match time. Integer division truncates
     * toward zero, so kickoff 15 minutes 30 seconds ahead gives -930000 ms, then -930 s, then -15.
     */
    private int getTimeRemaining() {

        DateFan10 dateFan10 = this.data.getMatchDate();
        DateTime dateTime = new DateTime(this.data.getMatchDate().getDate().getTime());
        long dif =  (new DateTime().getMillis() - dateTime.getMillis()) / 1000 / 60;
        return (int) dif;
    }

    public class ViewHolderHeaderFixture {
        public String dateKey;
        public TextView nameLeagueTV;
        public ImageView expandIV;
    }

    /**
     * Caches the match row's child views so a recycled view skips repeated findViewById lookups.
     */
    public class ViewHolderNormalFixtured {
        private TextView tvTeamA_name, tvTeamB_name, tvScoreA, tvScoreB,
                tvMatchHour;
        private ImageView ivTeamA, ivTeamB;
        private View containerMatch, loadingA, loadingB;
        private TextView tvComment;
        private View ivVideo;
    }

    /**
     * Returns the listener stored by setClickListenerFavorite.
     */
    public View.OnClickListener getClickListener() {
        return this.clFavorite;
    }

    public void setClickListenerFavorite(View.OnClickListener clFavorite) {
        this.clFavorite = clFavorite;
    }

    public View.OnClickListener getOnClickListenerCompress() {
        return clCompress;
    }

    public void setOnClickListenerCompress(View.OnClickListener clCompress) {
        this.clCompress = clCompress;
    }
}
