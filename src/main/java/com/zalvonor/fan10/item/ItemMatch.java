/*
 * Builds one row of a match list for an adapter: a match row, or a header row when a non-empty
 * divider text is set. Callers configure the item through its setters (data, flags and click
 * listeners) before getView runs. getView reuses a recycled view only when its tag holds this
 * class's ViewHolder. It then fills in the team names, a status text chosen from the match status
 * code, and two team images that load asynchronously. getTimeRemaining supplies the countdown for
 * matches not yet started, and matchCupAmerican or matchDefault inflate the layout and bind the
 * holder.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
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

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.joda.time.DateTime;

public class ItemMatch implements Item {
    /**
     * Shared by every ItemMatch and fetched lazily from ResourcesFan10 on the first getView call,
     * so it stays null until some row has been bound.
     */
    protected static ImageLoader imageLoader;
    /**
     * Image URIs whose fade-in has already played for this item; the onLoadingComplete callbacks
     * check and extend it so later loads of the same URI appear without animation. Each contains
     * and add call on the wrapped list is synchronized.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    /**
     * Taken from the context of each getView call.
     */
    private LayoutInflater inflater;
    /**
     * Set only through setData; the match path of getView dereferences it, so setData must run
     * before a match row is drawn.
     */
    private MatchObject matchObject;
    private View.OnClickListener clMatchDetail;
    /**
     * When true the match container is painted gray_normal, otherwise white; it is set per row by
     * the caller.
     */
    private boolean isPar = false;
    /**
     * An empty string selects the match row; any other text turns the item into a header row
     * showing that text. Null would throw at the isEmpty check in getView.
     */
    private String divider = "";
    /**
     * Adds the dd-MMM date for upcoming matches and enables the coming-soon image for the fixed
     * address checked in getView; the global Cup flag has the same effect on the date but not on
     * the image.
     */
    private boolean worldCup = false;

    /**
     * Header-row listener; only when it is non-null are the expand, standing and result icons
     * configured.
     */
    private View.OnClickListener clCompress;
    private boolean isExpand = false;
    /**
     * Hides the standing and result icons of a header row; it has no effect unless clCompress is
     * set.
     */
    private boolean shouldHideDividerOptions = false;

    private View.OnClickListener clResult;
    private View.OnClickListener clStanding;

    /**
     * Empty URIs and failed loads fall back to ic_launcher, bitmaps are subsampled by powers of
     * two, and results are kept in the memory cache.
     */
    private DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_launcher)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .showImageOnFail(R.drawable.ic_launcher)
            .cacheInMemory()
            .build();

    @Override
    public Object getData() {
        return matchObject;
    }

    @Override
    public void setData(Object data) {
        // Anything that is not a MatchObject, including null, is ignored and the previous match
        // stays.
        if (data instanceof MatchObject) {
            this.matchObject = (MatchObject) data;
        }
    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public View getView(View convertView, Context c) {
        View mView = null;
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(c).getImageLoader();
        }
        if (divider.isEmpty()) {
            final ViewHolder viewHolder;
            // Only views built by this class with a holder tag are reused. Header rows never get a
            // tag, so they are inflated again rather than rebound as match rows.
            if (convertView != null
                    && convertView.getTag() instanceof ViewHolder) {
                mView = convertView;
                viewHolder = (ViewHolder) mView.getTag();
            } else {
                // inflater is read by matchCupAmerican and matchDefault, so it must be assigned
                // before either is called.
                inflater = LayoutInflater.from(c);
                viewHolder = new ViewHolder();
                // The Cup layout binds no tvComment, so the holder's tvComment stays null there;
                // that is why every comment access below checks !Cup.
                if (ResourcesFan10.getInstance(c).Cup) {
                    mView = matchCupAmerican(viewHolder);
                } else {
                    mView = matchDefault(viewHolder);
                }
                mView.setTag(viewHolder);
            }

            if (isPar)
                viewHolder.containerMatch.setBackgroundColor(c.getResources().getColor(R.color.gray_normal));
            else
                viewHolder.containerMatch.setBackgroundColor(c.getResources().getColor(android.R.color.white));

            DateFan10 mDate = matchObject.getMatchDate();
            String hour = "";
            // Formats times such as 7:30 PM. If the date lookup throws, hour stays empty and every
            // branch that shows it displays nothing.
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm aa");
            try {
                hour = timeFormat.format(mDate.getDate());
            } catch (Exception e) {
                e.printStackTrace();
            }

            viewHolder.tvTeamA_name.setText(matchObject.getTeam_a());
            viewHolder.tvTeamB_name.setText(matchObject.getTeam_b());

            // Both optional fields are reset before each bind, because a recycled holder may still
            // show them from a previous match.
            viewHolder.tvFinal.setVisibility(View.GONE);
            viewHolder.tvMatchDate.setVisibility(View.GONE);
            if (!ResourcesFan10.getInstance(c).Cup) {
                viewHolder.tvComment.setText(matchObject.getComments() + "");
                // Clears any bubble background left by an in-progress match; case 1 sets it again.
                viewHolder.tvComment.setBackgroundResource(0);
            }
            // With no usable match time (null, empty or "-"), hour and final text are hidden but
            // keep their layout space, and the status switch is skipped.
            if (matchObject.getMatch_time() == null || matchObject.getMatch_time().isEmpty() || matchObject.getMatch_time().equalsIgnoreCase("-")) {
                viewHolder.tvMatchHour.setVisibility(View.INVISIBLE);
                viewHolder.tvFinal.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.tvMatchHour.setVisibility(View.VISIBLE);
                // Codes: 1 shows the live score and period, 2 the hour or a countdown, 3 the final
                // score, 4 postponed, 5 the hour, 6 cancelled, and anything else the hour with an
                // optional date.
                switch (matchObject.getMatchStatus()) {
                    case 2:
                        // not started yet: show the kick-off hour or a countdown
                        int time = getTimeRemaining();
                        // getTimeRemaining returns now minus kick-off, which is negative before
                        // kick-off; dropping the sign makes the thresholds measure distance from
                        // kick-off. With kick-off at 20:00, 19:48 gives -12 then 12, shown as "12
                        // MIN"; 19:57 gives 3, shown as starts_in plus "3 MIN"; 19:00 gives 60, so
                        // the hour is shown.
                        if (time < 0)
                            time = time * -1;

                        // More than 30 minutes away shows the hour, 6 to 30 shows the minutes in
                        // tvMatchHour, and 0 to 5 moves the minutes into tvFinal under the
                        // starts_in label.
                        if (time > 30) {
                            viewHolder.tvMatchHour.setText(hour.toUpperCase());
                            viewHolder.tvFinal.setText("");

                            if (worldCup || ResourcesFan10.getInstance(c).Cup) {
                                try {
                                    viewHolder.tvMatchDate.setVisibility(View.VISIBLE);
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM");
                                    String fecha = dateFormat.format(matchObject.getMatchDate().getDate());
                                    viewHolder.tvMatchDate.setText(fecha);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    viewHolder.tvMatchDate.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            if (time > 5) {
                                viewHolder.tvMatchHour.setText(time + " MIN");
                                viewHolder.tvFinal.setText("");
                            } else {
                                viewHolder.tvMatchHour.setText(R.string.starts_in);
                                viewHolder.tvFinal.setVisibility(View.VISIBLE);
                                viewHolder.tvFinal.setText(time + " MIN");
                            }

                        }
                        break;
                    case 1:
                        // in progress: show the score and the current period
                        String res;
                        // The plain score appears when both penalty counts are zero, e.g. "2 - 1";
                        // otherwise the penalties wrap it, e.g. "(4) 1 - 1 (3)".
                        if (matchObject.getTeamA_penalties() == 0 && matchObject.getTeam_b_penalties() == 0)
                            res = matchObject.getTeam_a_goals() + " - " + matchObject.getTeam_b_goals();
                        else {
                            res = "(" + matchObject.getTeamA_penalties() + ") " + matchObject.getTeam_a_goals() + " - " + matchObject.getTeam_b_goals() + " (" + matchObject.getTeam_b_penalties() + ")";
                        }
                        viewHolder.tvMatchHour.setText(res);
                        viewHolder.tvFinal.setVisibility(View.VISIBLE);
                        if (!ResourcesFan10.getInstance(c).Cup) {
                            viewHolder.tvComment.setBackgroundResource(R.drawable.ic_bubble);
                        }
                        String period = "";
                        // Running halves show the minute, e.g. 67'; the other listed periods show
                        // a localized label, and any unlisted period leaves tvFinal empty. The
                        // default label sits mid-switch, but Java still matches every case first.
                        switch (matchObject.getPeriod()) {
                            case FIRST_HALF:
                            case SECOND_HALF:
                            case EXTRA_TIME_FIRST_HALF:
                            case EXTRA_TIME_SECOND_HALF:
                                period = matchObject.getMinutes() + "'";
                                break;
                            case PENALTIES:
                                period = c.getString(R.string.match_state_penalties);
                                break;
                            case HALF_TIME:
                                period = c.getString(R.string.match_state_half_time);
                                break;
                            case FULLTIME:
                                period = c.getString(R.string.match_state_full_time);
                                break;
                            default:
                                break;
                            case EXTRA_TIME_BREAK:
                                period = c.getString(R.string.match_state_extra_time_break);
                                break;
                        }
                        viewHolder.tvFinal.setText(period);
                        break;
                    case 3:

                        // Uses the same score format as case 1, with a fixed full-time label in
                        // place of the period.
                        if (matchObject.getTeamA_penalties() == 0 && matchObject.getTeam_b_penalties() == 0)
                            res = matchObject.getTeam_a_goals() + " - " + matchObject.getTeam_b_goals();
                        else {
                            res = "(" + matchObject.getTeamA_penalties() + ") " + matchObject.getTeam_a_goals() + " - " + matchObject.getTeam_b_goals() + " (" + matchObject.getTeam_b_penalties() + ")";
                        }
                        viewHolder.tvMatchHour.setText(res);
                        viewHolder.tvFinal.setVisibility(View.VISIBLE);
                        viewHolder.tvFinal.setText(c.getString(R.string.match_state_full_time));
                        break;
                    // Codes 4 to 6 only set tvMatchHour; tvFinal stays hidden by the reset above.
                    case 4:
                        viewHolder.tvMatchHour.setText(c.getString(R.string.match_state_postponed));
                        break;
                    case 5:
                        viewHolder.tvMatchHour.setText(hour.toUpperCase());
                        break;
                    case 6:
                        viewHolder.tvMatchHour.setText(c.getString(R.string.match_state_cancelled));
                        break;
                    // Any other code shows the hour, plus the date in world cup or Cup mode,
                    // matching the far-off branch of case 2. A formatting failure hides the date
                    // again.
                    default:
                        viewHolder.tvMatchHour.setText(hour.toUpperCase());
                        if (worldCup || ResourcesFan10.getInstance(c).Cup) {
                            try {
                                viewHolder.tvMatchDate.setVisibility(View.VISIBLE);
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM");
                                String fecha = dateFormat.format(matchObject.getMatchDate().getDate());
                                viewHolder.tvMatchDate.setText(fecha);
                            } catch (Exception e) {
                                e.printStackTrace();
                                viewHolder.tvMatchDate.setVisibility(View.GONE);
                            }
                        }
                        break;

                }
            }
            // The MatchObject is stored as the container's tag, so clMatchDetail can read it from
            // the clicked view.
            viewHolder.containerMatch.setTag(matchObject);
            if (clMatchDetail != null) {
                viewHolder.containerMatch.setOnClickListener(clMatchDetail);
            }

            // TEAM_ID in URL_IMAGES is replaced by the team's id to build each image address.
            String urlImageA = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", matchObject.getTeam_a_id() + "") ;
            String urlImageB = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", matchObject.getTeam_b_id() + "");

            // In world cup mode, a URL equal to this fixed address shows the local coming-soon
            // drawable instead of starting a download.
            if (worldCup && urlImageA.equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png")) {
                viewHolder.ivTeamA.setImageResource(R.drawable.ic_comming_soon);
            } else {
                // The callbacks toggle the A spinner; viewHolder is final, so they write to the
                // views of the row that started the load.
                imageLoader.displayImage(urlImageA, viewHolder.ivTeamA, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
                        // The spinner shows and the image is cleared, so a recycled row does not
                        // keep its previous bitmap while loading.
                        viewHolder.loadingA.setVisibility(View.VISIBLE);
                        ((ImageView) view).setImageDrawable(null);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        super.onLoadingCancelled(imageUri, view);
                        // Cancel, failure and completion all hide the spinner, so it never stays
                        // visible after a load ends.
                        viewHolder.loadingA.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        super.onLoadingFailed(imageUri, view, failReason);
                        viewHolder.loadingA.setVisibility(View.INVISIBLE);
                    }

                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        viewHolder.loadingA.setVisibility(View.INVISIBLE);
                        if (loadedImage != null) {
                            ImageView imageView = (ImageView) view;
                            // The 500 ms fade-in plays only the first time this URI completes for
                            // this item, and the URI is then remembered.
                            boolean firstDisplay = !displayedImages.contains(imageUri);
                            if (firstDisplay) {
                                FadeInBitmapDisplayer.animate(imageView, 500);
                                displayedImages.add(imageUri);
                            }
                        }
                    }
                });
            }

            if (worldCup && urlImageB.equalsIgnoreCase("http://cache.images.globalsportsmedia.com/soccer/teams/150x150/0.png")) {
                viewHolder.ivTeamB.setImageResource(R.drawable.ic_comming_soon);
            } else {
                // Same flow as team A, using the B image and spinner.
                imageLoader.displayImage(urlImageB, viewHolder.ivTeamB, options, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        super.onLoadingStarted(imageUri, view);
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
            }

        } else {
            // Header rows are inflated fresh on every call and ignore convertView.
            inflater = LayoutInflater.from(c);
            mView = inflater.inflate(R.layout.item_divider, null);

            if (mView != null) {

                TextView textView = (TextView) mView.findViewById(R.id.tvLeagueName);
                ImageView ivExpandCompress = (ImageView) mView.findViewById(R.id.iv_favorite);
                ImageView ivStanding = (ImageView) mView.findViewById(R.id.ivStanding);
                ImageView ivResult = (ImageView) mView.findViewById(R.id.ivResult);
                RelativeLayout view = (RelativeLayout)mView.findViewById(R.id.itemDivider);
                view.setBackgroundResource(android.R.color.black);

                // The divider text is stored as a tag on each icon, so a listener can read it
                // through the clicked view's getTag.
                ivExpandCompress.setTag(divider);

                textView.setText(divider);
                // Without clCompress, no icon visibility or listener is set here, so the icons
                // keep their layout defaults.
                if (clCompress != null) {
                    ivExpandCompress.setVisibility(View.VISIBLE);
                    if(shouldHideDividerOptions) {
                        ivStanding.setVisibility(View.GONE);
                        ivResult.setVisibility(View.GONE);
                    }else {
                        ivStanding.setVisibility(View.VISIBLE);
                        ivResult.setVisibility(View.VISIBLE);
                    }
                    // Shows the compress icon while expanded and the expand icon otherwise.
                    if(isExpand){
                        ivExpandCompress.setImageResource(R.drawable.ic_compress_list);
                    }else{
                        ivExpandCompress.setImageResource(R.drawable.ic_expand_list);
                    }
                    ivResult.setOnClickListener(clResult);
                    ivStanding.setTag(divider);
                    ivResult.setTag(divider);

                    ivStanding.setOnClickListener(clStanding);

                    ivExpandCompress.setOnClickListener(clCompress);

                }

            }
        }


        return mView;
    }

    /**
     * Inflates the Cup layout and binds every holder field except tvComment; inflater must already
     * be set.
     */
    private View matchCupAmerican(ViewHolder viewHolder) {
        View mView = inflater.inflate(R.layout.item_match_cup_v2, null);

        viewHolder.tvMatchDate = (TextView) mView.findViewById(R.id.tvMatchDate);
        viewHolder.tvTeamA_name = (TextView) mView.findViewById(R.id.tvTeamA);
        viewHolder.tvTeamB_name = (TextView) mView.findViewById(R.id.tvTeamB);
        viewHolder.tvMatchHour = (TextView) mView.findViewById(R.id.tvResult);
        viewHolder.tvFinal = (TextView) mView.findViewById(R.id.tvFinal);

        viewHolder.ivTeamA = (ImageView) mView.findViewById(R.id.ivTeamA);
        viewHolder.ivTeamB = (ImageView) mView.findViewById(R.id.ivTeamB);

        viewHolder.containerMatch = mView.findViewById(R.id.container_item_match);

        viewHolder.loadingA = mView.findViewById(R.id.progressBar);
        viewHolder.loadingB = mView.findViewById(R.id.progressBar2);
        return mView;
    }

    /**
     * Inflates the default layout and binds all holder fields, tvComment included; inflater must
     * already be set.
     */
    private View matchDefault(ViewHolder viewHolder) {
        View mView = inflater.inflate(R.layout.item_match, null);

        viewHolder.tvMatchDate = (TextView) mView.findViewById(R.id.tvMatchDate);
        viewHolder.tvTeamA_name = (TextView) mView.findViewById(R.id.tvTeamA);
        viewHolder.tvTeamB_name = (TextView) mView.findViewById(R.id.tvTeamB);
        viewHolder.tvMatchHour = (TextView) mView.findViewById(R.id.tvResult);
        viewHolder.tvFinal = (TextView) mView.findViewById(R.id.tvFinal);

        viewHolder.ivTeamA = (ImageView) mView.findViewById(R.id.ivTeamA);
        viewHolder.ivTeamB = (ImageView) mView.findViewById(R.id.ivTeamB);

        viewHolder.containerMatch = mView.findViewById(R.id.container_item_match);

        viewHolder.loadingA = mView.findViewById(R.id.progressBar);
        viewHolder.loadingB = mView.findViewById(R.id.progressBar2);

        viewHolder.tvComment = (TextView) mView.findViewById(R.id.tvComment);
        return mView;
    }

    /**
     * Minutes from kick-off to now, computed as (now - kick-off) ms / 1000 / 60; integer division
     * truncates toward zero, so 90 s before kick-off gives -1 and 30 s before gives 0. A null
     * match date or Date throws NullPointerException.
     */
    private int getTimeRemaining() {
        matchObject.getMatchDate();
        DateTime dt2 = new DateTime(matchObject.getMatchDate().getDate().getTime());
        DateTime dateTimeNow = new DateTime();
        long diffMinutes = (dateTimeNow.getMillis() - dt2.getMillis()) / 1000 / 60;
        return (int) diffMinutes;
    }

    public View.OnClickListener getClickListener() {
        return clMatchDetail;
    }

    /**
     * Attached to the match container on the next getView; null leaves whatever listener the
     * recycled view already had.
     */
    public void setClickListener(View.OnClickListener clMatchDetail) {
        this.clMatchDetail = clMatchDetail;
    }

    public boolean isPar() {
        return isPar;
    }

    public void setPar(boolean par) {
        this.isPar = par;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public boolean isWorldCup() {
        return worldCup;
    }

    public void setWorldCup(boolean worldCup) {
        this.worldCup = worldCup;
    }

    /**
     * Caches the row's child views on the root tag so recycled match rows skip findViewById;
     * tvComment is null for Cup layouts.
     */
    private static class ViewHolder {
        private TextView tvMatchDate;
        private TextView tvTeamA_name;
        private TextView tvTeamB_name;
        private TextView tvMatchHour;
        private TextView tvFinal;
        private ImageView ivTeamA;
        private ImageView ivTeamB;
        private View containerMatch;
        private View loadingA;
        private View loadingB;
        private TextView tvComment;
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

    /**
     * Only picks the header icon; it does not show or hide any rows itself.
     */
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

    public void setShouldHideDividerOptions(boolean shouldHideDividerOptions) {
        this.shouldHideDividerOptions = shouldHideDividerOptions;
    }
}
