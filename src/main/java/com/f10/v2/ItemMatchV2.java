/*
 * Builds the row views for a match list: each item renders either one match or a league divider
 * header, depending on whether its divider text is empty. For a match, getView reuses the
 * ViewHolder tagged on a recycled view or inflates a new layout through matchDefault, then fills
 * team names, comment, video icon, scores and a status label chosen by the match status code. It
 * then starts asynchronous loads of both team crests through one image loader shared by all items.
 * For a divider, it inflates a header whose icon carries the divider text as its tag for the
 * compress listener. getView dereferences matchObject, so setData must have supplied a MatchObject
 * before a match row is built.
 */
package com.f10.v2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.joda.time.DateTime;

/**
 * List item that holds one MatchObject and turns it into a view on demand; all row-building state
 * (listeners, divider text, cached inflater, fade-in history) lives per instance, except the image
 * loader.
 */
public class ItemMatchV2 implements Item {

    /*************************************************************************
     * FIELDS
     *************************************************************************/

    private MatchObject matchObject;
    protected static ImageLoader imageLoader = null;
    /**
     * URIs whose crest has already faded in for this item; an instance field, so fade-in history
     * is kept per item, not per list.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Attached to the match container, whose tag is the MatchObject, so one listener can serve
     * many rows and read which match was tapped.
     */
    private OnClickListener clMatchDetail;
    private boolean isPar = false;
    /**
     * Empty means this item renders a match; any other text turns it into a divider whose title is
     * this text. Must not be null, because getView calls isEmpty on it first.
     */
    private String divider = "";
    /**
     * Enables swapping the crest request for a local drawable when a team's image URL equals the
     * fixed address checked in getView.
     */
    private boolean worldCup = false;
    /**
     * Set on the divider's icon, whose tag holds the divider text.
     */
    private OnClickListener clCompress;
    private boolean isExpand = false;
    /**
     * Cached between calls and rebuilt whenever getView receives a different Context object.
     */
    private LayoutInflater inflater;
    private OnClickListener clResult;
    private OnClickListener clStanding;

    private boolean shouldHideDividerOptions = false;

    /**
     * Shows the launcher icon for an empty URI or a failed load, subsamples by powers of two and
     * caches decoded bitmaps in memory; built once per item.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.ic_launcher).cacheInMemory()
            .build();

    /**
     * Caches the child views that matchDefault looks up, stored as the root view's tag so a
     * recycled row skips the lookups.
     */
    private static class ViewHolder {
        private TextView tvTeamA_name;
        private TextView tvTeamB_name;
        private ImageView ivTeamA;
        private ImageView ivTeamB;
        private View loadingA;
        private View loadingB;
        private TextView tvScoreA;
        private TextView tvScoreB;
        private TextView tvMatchHour;
        private View containerMatch;
        private ImageView ivVideo;
        private TextView tvComment;
    }

    /*************************************************************************
     * PUBLIC METHODS
     *************************************************************************/

    /** {@inheritDoc} */
    @Override
    public Object getData() {
        return matchObject;
    }

    /** {@inheritDoc} */
    @Override
    public void setData(Object data) {

        // Data of any other type is ignored and the previous match, possibly null, is kept.
        if (data instanceof MatchObject) {
            this.matchObject = (MatchObject) data;
        }
    }

    @SuppressLint({
            "SimpleDateFormat", "NewApi"
    })
    @Override
    public View getView(View convertView, Context context) {

        // Stays null only if the divider layout fails to inflate.
        View v = null;

        // The loader is held in a static field, so every item shares the one obtained from the
        // first context that reaches here. The inflater is replaced when the context changes.
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
        }

        if (divider.isEmpty()) {

            final ViewHolder viewHolder;

            // Divider rows never get a ViewHolder tag, so a recycled divider fails the instanceof
            // test and a fresh match layout is inflated instead of misusing it.
            if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
                if (inflater == null || inflater.getContext() != context) {
                    inflater = LayoutInflater.from(context);
                }
                viewHolder = new ViewHolder();
                v = this.matchDefault(viewHolder);
                v.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            // The hour text defaults to empty; if the date or its formatting fails, statuses that
            // show the kickoff time display an empty label.
            DateFan10 matchDate = matchObject.getMatchDate();
            String morever = "";

            try {
                // Pattern gives 12-hour time with a marker, for example 7:05 PM, in the default
                // locale; a new formatter is made on each call.
                SimpleDateFormat dataFtm = new SimpleDateFormat("h:mm aa");
                morever = dataFtm.format(matchDate.getDate());
            } catch (Exception e) {
                e.printStackTrace();
            }
            viewHolder.tvTeamA_name.setText(matchObject.getTeam_a());
            viewHolder.tvTeamB_name.setText(matchObject.getTeam_b());

            // The comment is written only when the shared resources' Cup flag is false; otherwise
            // the view keeps whatever text it last held.
            if (!ResourcesFan10.getInstance(context).Cup)
                viewHolder.tvComment.setText("" + matchObject.getComments());

            if (matchObject.isVideoEnabled()) {
                viewHolder.ivVideo.setVisibility(View.VISIBLE);
            } else {
                viewHolder.ivVideo.setVisibility(View.GONE);
            }

            // Cleared first because holder views are recycled, so a row never shows a score left
            // from another match.
            viewHolder.tvScoreA.setText("");
            viewHolder.tvScoreB.setText("");

            // The label appears only when match_time is non-null, non-empty and not "-"; otherwise
            // it goes INVISIBLE (keeping its space) and the whole status switch is skipped, so no
            // score is written even for a finished match.
            if (matchObject.getMatch_time() != null
                    && (!matchObject.getMatch_time().isEmpty())
                    && !matchObject.getMatch_time().equalsIgnoreCase("-")) {
                viewHolder.tvMatchHour.setVisibility(View.VISIBLE);
                // The status code picks what the hour label shows. Only statuses 1 and 3 write
                // scores, so other statuses leave the score views blank.
                switch (matchObject.getMatchStatus()) {
                    case 1: {
                        int homeScore = matchObject.getTeam_a_goals();
                        int awayScore = matchObject.getTeam_b_goals();

                        viewHolder.tvScoreA.setText("" + homeScore);
                        viewHolder.tvScoreB.setText("" + awayScore);
                        // Always overwritten at the end of this case by the period text.
                        viewHolder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_full_time));
                        String period = "";

                        // In-play halves show minutes with an apostrophe, for example FIRST_HALF
                        // at 37 gives "37'"; breaks, penalties and full time use string resources;
                        // any other period leaves the label empty.
                        switch (matchObject.getPeriod()) {

                            case SECOND_HALF:
                            case FIRST_HALF:
                            case EXTRA_TIME_FIRST_HALF:
                            case EXTRA_TIME_SECOND_HALF:
                                period = matchObject.getMinutes() + "'";
                                break;
                            case HALF_TIME:
                                period = context.getString(com.zalvonor.fan10.R.string.match_state_half_time);
                                break;
                            case EXTRA_TIME_BREAK:
                                period = context.getString(com.zalvonor.fan10.R.string.match_state_extra_time_break);
                                break;
                            case PENALTIES:
                                period = context.getString(com.zalvonor.fan10.R.string.match_state_penalties);
                                break;
                            case FULLTIME:
                                period = context.getString(com.zalvonor.fan10.R.string.match_state_full_time);
                                break;
                            default:
                                break;
                        }

                        viewHolder.tvMatchHour.setText(period);
                    }
                    break;
                    case 2: {
                        // getTimeRemaining is negative before kickoff, so the absolute value is
                        // used either way. Example: kickoff in 45 minutes gives -45, then 45,
                        // above 30, so the formatted hour is shown; 20 minutes away gives "20
                        // MIN", as does 20 minutes after kickoff.
                        int minutes = this.getTimeRemaining();

                        if (minutes < 0)
                            minutes = minutes * -1;

                        if (minutes > 30)
                            viewHolder.tvMatchHour.setText(morever.toUpperCase());
                        else if (minutes > 5) {
                            viewHolder.tvMatchHour.setText(minutes + " MIN");
                        } else {
                            viewHolder.tvMatchHour.setText(minutes + " MIN");
                        }
                    }
                    break;

                    // Shows final goals, plus penalty counts when present, under the full-time
                    // label.
                    case 3: {
                        int atTeam = matchObject.getTeam_a_goals();
                        int btTeam = matchObject.getTeam_b_goals();
                        // Penalties are shown in brackets when either side has a non-zero
                        // count, for example "1(4)" and "1(3)". If both counts are 0, only the
                        // goals are shown.
                        if (matchObject.getTeamA_penalties() != 0
                                || matchObject.getTeam_b_penalties() != 0) {

                            String atText = String.valueOf(matchObject.getTeam_a_goals())
                                    + "("
                                    + matchObject.getTeamA_penalties()
                                    + ")";

                            String btText = String.valueOf(matchObject.getTeam_b_goals())
                                    + "("
                                    + matchObject.getTeam_b_penalties()
                                    + ")";

                            viewHolder.tvScoreA.setText("" + atText);
                            viewHolder.tvScoreB.setText("" + btText);
                        } else {
                            viewHolder.tvScoreA.setText("" + atTeam);
                            viewHolder.tvScoreB.setText("" + btTeam);
                        }
                        viewHolder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_full_time));
                    }
                    break;
                    // Shows the kickoff hour in upper case, the same text status 2 uses for
                    // matches more than 30 minutes away.
                    case 5: {
                        viewHolder.tvMatchHour.setText(morever.toUpperCase());
                    }
                    break;
                    // Postponed and cancelled only change the label; the scores stay blank from
                    // the earlier clear. An unlisted status leaves the label text as the view last
                    // had it.
                    case 4:
                        viewHolder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_postponed));
                        break;
                    case 6:
                        viewHolder.tvMatchHour.setText(context.getString(com.zalvonor.fan10.R.string.match_state_cancelled));
                        break;
                    default:
                        break;
                }
            } else {
                viewHolder.tvMatchHour.setVisibility(View.INVISIBLE);
            }

            // Tagging happens on every bind so a recycled row reports its current match; the
            // listener is only replaced when one was set on this item.
            viewHolder.containerMatch.setTag(matchObject);
            if (clMatchDetail != null) {
                viewHolder.containerMatch.setOnClickListener(clMatchDetail);
            }

            // Every "TEAM_ID" token in the template is replaced by the team id, for example id 123
            // gives the template with "123" in its place.
            String urlA = ConnectionsWSFan10.URL_IMAGES.replace(
                    "TEAM_ID", "" + matchObject.getTeam_a_id()
            );
            String urlB = ConnectionsWSFan10.URL_IMAGES.replace(
                    "TEAM_ID", "" + matchObject.getTeam_b_id()
            );

            // In world-cup mode, a URL equal to this fixed address gets a local drawable and no
            // network request is made.
            if (worldCup && urlA
                    .equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png")) {
                viewHolder.ivTeamA.setImageResource(com.zalvonor.fan10.R.drawable.ic_comming_soon);
            } else {

                // Loads asynchronously; the listener captures the final viewHolder to drive team
                // A's spinner.
                imageLoader.displayImage(
                        urlA, viewHolder.ivTeamA, options,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String uri, View view) {
                                super.onLoadingStarted(uri, view);
                                // Spinner shown and old image cleared so a recycled row doesn't
                                // flash the previous team's crest while loading.
                                viewHolder.loadingA.setVisibility(View.VISIBLE);
                                ((ImageView) view).setImageDrawable(null);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                                // Spinner hidden; the image itself is left to the loader and
                                // options.
                                viewHolder.loadingA.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                // On failure the options put the launcher icon in place, so only
                                // the spinner needs hiding here.
                                viewHolder.loadingA.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                // Does not call super; it hides the spinner and, for a non-null
                                // bitmap, fades it in over 500 ms only the first time this item
                                // shows that URI, so later rebinds show it at once.
                                viewHolder.loadingA.setVisibility(View.INVISIBLE);
                                if (loadedImage != null) {
                                    ImageView imageView = (ImageView) view;
                                    boolean firstDisplay = !displayedImages.contains(imageUri);
                                    if (firstDisplay) {
                                        FadeInBitmapDisplayer.animate(imageView, 500);
                                        displayedImages.add(imageUri);
                                    }
                                }
                            }
                        }
                );
            }
            if (worldCup && urlB
                    .equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png")) {
                viewHolder.ivTeamB.setImageResource(com.zalvonor.fan10.R.drawable.ic_comming_soon);
            } else {

                // Same flow as team A, but drives loadingB and shares the same fade-in history, so
                // a URI already faded in for team A is not animated again for team B.
                imageLoader.displayImage(
                        urlB, viewHolder.ivTeamB, options,
                        new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String uri, View view) {
                                super.onLoadingStarted(uri, view);
                                viewHolder.loadingB.setVisibility(View.VISIBLE);
                                ((ImageView) view).setImageDrawable(null);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                super.onLoadingCancelled(imageUri, view);
                                viewHolder.loadingB.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                super.onLoadingFailed(imageUri, view, failReason);
                                viewHolder.loadingB.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
                        }
                );
            }
        } else {
            // Divider rows are always inflated fresh; convertView is never reused on this path.
            if (inflater == null || inflater.getContext() != context) {
                inflater = LayoutInflater.from(context);
            }
            v = inflater.inflate(com.zalvonor.fan10.R.layout.item_divider_v2, null);
            if (v != null) {
                TextView tvTitle = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvLeagueName);
                // The icon is found by the iv_favorite id and serves as the compress toggle.
                View ivCompress = v.findViewById(com.zalvonor.fan10.R.id.iv_favorite);
                // The tag lets the shared compress listener tell which league header was tapped.
                ivCompress.setTag(divider);
                tvTitle.setText(divider);
                ivCompress.setOnClickListener(clCompress);
            }
        }

        // Either the bound match row or the divider row.
        return v;
    }

    /**
     * Inflates the match layout and fills the holder's view references. The item's inflater must
     * already be set.
     */
    private View matchDefault(ViewHolder viewHolder) {

        // Inflated with no parent, so the caller decides where the row is attached.
        View v = inflater.inflate(com.zalvonor.fan10.R.layout.item_match_v2, null);

        viewHolder.tvTeamA_name = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvTeamA);
        viewHolder.tvTeamB_name = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvTeamB);
        viewHolder.tvScoreA = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvScoreA);
        viewHolder.tvScoreB = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvScoreB);
        viewHolder.tvMatchHour = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvResult);
        viewHolder.ivTeamA = (ImageView) v.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
        viewHolder.ivTeamB = (ImageView) v.findViewById(com.zalvonor.fan10.R.id.ivTeamB);
        viewHolder.ivVideo = (ImageView) v.findViewById(com.zalvonor.fan10.R.id.icon_video);
        viewHolder.containerMatch = v.findViewById(com.zalvonor.fan10.R.id.container_item_match);
        viewHolder.loadingA = v.findViewById(com.zalvonor.fan10.R.id.progressBar);
        viewHolder.loadingB = v.findViewById(com.zalvonor.fan10.R.id.progressBar2);
        viewHolder.tvComment = (TextView) v.findViewById(com.zalvonor.fan10.R.id.tvComment);
        return v;
    }

    /*************************************************************************
     * PRIVATE MEHTHODS
     *************************************************************************/

    private int getTimeRemaining() {
        // Result is minutes from kickoff to now: positive after kickoff, negative before,
        // truncated toward zero; for example 90 seconds before kickoff gives -90000 ms, -90 s,
        // then -1.
        matchObject.getMatchDate();
        // Both instants are absolute milliseconds, so the difference does not depend on time zone.
        DateTime date = new DateTime(matchObject.getMatchDate().getDate().getTime());

        DateTime now = new DateTime();

        long millis_diff = now.getMillis() - date.getMillis();
        return (int) ((millis_diff / 1000) / 60);
    }

    /** Getter y Setter */

    public OnClickListener getClickListener() {
        return clMatchDetail;
    }

    public void setClickListener(OnClickListener clickListener) {
        // Takes effect for match rows bound after this call; getView attaches it only when
        // non-null.
        this.clMatchDetail = clickListener;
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

    public void setDivider(String divider) {
        // Changing this switches the item between match and divider rendering on the next getView;
        // null makes getView throw.
        this.divider = divider;
    }

    public boolean isWorldCup() {
        return worldCup;
    }

    public void setWorldCup(boolean worldCup) {
        // Read in getView on every bind, so changing it affects the next crest load.
        this.worldCup = worldCup;
    }

    public OnClickListener getOnClickListenerCompress() {
        return clCompress;
    }

    public void setOnClickListenerCompress(OnClickListener onClickListenerCompress) {
        // Attached to each divider icon when the divider row is inflated.
        this.clCompress = onClickListenerCompress;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean isExpand) {
        this.isExpand = isExpand;
    }

    public OnClickListener getClResult() {
        return clResult;
    }

    public void setClResult(OnClickListener clResult) {
        this.clResult = clResult;
    }

    public OnClickListener getClStanding() {
        return clStanding;
    }

    public void setClStanding(OnClickListener clStanding) {
        this.clStanding = clStanding;
    }

    public boolean isShouldHideDividerOptions() {
        return shouldHideDividerOptions;
    }

    public void setShouldHideDividerOptions(boolean shouldHideDividerOptions) {
        this.shouldHideDividerOptions = shouldHideDividerOptions;
    }
}
