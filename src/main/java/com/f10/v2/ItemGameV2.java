/*
 * Builds one row in a list of a single team's games, showing the opponent's name and logo, the
 * competition and the date. The caller sets myteamID and lastMatchPlayed on the fields and passes
 * the match through setData before getView runs. When lastMatchPlayed is true the row shows the
 * final score and the upcoming label. Otherwise it shows the kickoff clock time and hides that
 * label. One ImageLoader is shared through a static field, and the inflater is cached per instance
 * and rebuilt when the Context changes.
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

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ItemGameV2 implements Item {

    /**
     * Cached inflater, replaced in getView whenever the incoming Context is a different object
     * from the one it was built from.
     */
    private LayoutInflater inflater;
    protected static ImageLoader imageLoader;
    private final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<String>());
    private MatchObject matchObject;
    /**
     * Id of the team whose games are listed; the row names whichever side does not carry this id.
     */
    public int myteamID;
    /**
     * True switches the row to result mode, showing the score and the upcoming label instead of
     * the kickoff time.
     */
    public boolean lastMatchPlayed = false;


    /**
     * The launcher icon stands in for empty URIs and failed loads. Images are downsampled by
     * powers of two and kept in the memory cache.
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
        // Any object that is not a MatchObject is ignored and the previous match is kept. getView
        // reads matchObject without a null check, so it must be set before getView runs.
        if(data instanceof MatchObject){
            this.matchObject = (MatchObject) data;
        }
    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public View getView(View view, Context context) {

        // Only the first getView call across all instances fills the shared loader from its
        // Context.
        if (imageLoader == null) {
            imageLoader = ResourcesFan10.getInstance(context).getImageLoader();
        }

        ViewHolder viewHolder = null;
        // A recycled view is reused when its tag is this holder type. Otherwise item_games_v2 is
        // inflated and its children are cached in a new holder.
        if (view != null && view.getTag() instanceof ViewHolder) {
            viewHolder = (ViewHolder) view.getTag();
        } else {
            inflater = (inflater == null || inflater.getContext() != context) ? LayoutInflater.from(context) : inflater;
            view = inflater.inflate(com.zalvonor.fan10.R.layout.item_games_v2, null);
            viewHolder = new ViewHolder();
            viewHolder.tvTeam_name = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvTeamA);
            viewHolder.tvResult = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvResult);
            viewHolder.tvDate = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvDate);
            viewHolder.ivTeamA = (ImageView) view.findViewById(com.zalvonor.fan10.R.id.ivTeamA);
            viewHolder.loadingA = view.findViewById(com.zalvonor.fan10.R.id.progressBar);
            viewHolder.upCommingTV = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tv_upComming);
            viewHolder.leagueTV = (TextView) view.findViewById(com.zalvonor.fan10.R.id.tvleague);


            view.setTag(viewHolder);
        }

        viewHolder.leagueTV.setText(matchObject.getCompetition());

        // Set the logo and Name of myOpponent
        String url;

        // With myteamID 7, a match with team A id 7 names team B and uses team B's logo. An id
        // matching neither side names team A.
        if (myteamID != matchObject.getTeam_a_id()) {
            viewHolder.tvTeam_name.setText(matchObject.getTeam_a());
            url = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", matchObject.getTeam_a_id() + "");
        } else {
            viewHolder.tvTeam_name.setText(matchObject.getTeam_b());
            url = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", matchObject.getTeam_b_id() + "");
        }

        if (lastMatchPlayed) {
            viewHolder.upCommingTV.setVisibility(View.VISIBLE);
            String result = "";

            // Penalties appear only when at least one side has a nonzero shoot-out score. A 2-1
            // win shows "2 - 1", and a 1-1 draw with a 4-3 shoot-out shows "(4) 1 - 1 (3)".
            if ((matchObject.getTeamA_penalties() == 0) && (matchObject.getTeam_b_penalties() == 0)) {
                result = matchObject.getTeam_a_goals() + " - " + matchObject.getTeam_b_goals();
            } else {
                result = "(" + matchObject.getTeamA_penalties() + ") " + matchObject.getTeam_a_goals() + " - " + matchObject.getTeam_b_goals() + " (" + matchObject.getTeam_b_penalties() + ")";
            }

            viewHolder.tvResult.setText(result);
        }
        else {

            viewHolder.upCommingTV.setVisibility(View.GONE);
            // Kickoff clock time, for example 21:05:00 shows "09:05 PM". With no date string the
            // label is cleared.
            if (matchObject.getMatchDate() != null && matchObject.getMatchDate().getDateString() != null && !matchObject.getMatchDate().getDateString().isEmpty()) {
                String timeMatch = ManagerDate.formatDate("yyyy-MM-dd HH:mm:ss", matchObject.getMatchDate().getDateString(), "hh:mm aa", 0);
                viewHolder.tvResult.setText(timeMatch);
            } else {
                viewHolder.tvResult.setText("");
            }
        }

        // The date line uses the team fixture format string from the resources. A missing or empty
        // date string hides the line with GONE, so it takes no space.
        if (matchObject.getMatchDate() != null && matchObject.getMatchDate().getDateString() != null && !matchObject.getMatchDate().getDateString().isEmpty()) {
            String date = ManagerDate.formatDate("yyyy-MM-dd HH:mm:ss", matchObject.getMatchDate().getDateString(),
                    context.getString(com.zalvonor.fan10.R.string.format_date_fixture_team), 0);
            viewHolder.tvDate.setText(date);
            viewHolder.tvDate.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvDate.setVisibility(View.GONE);
        }

        // The anonymous listener needs a final variable, and viewHolder is assigned twice above,
        // so its value is copied into this one.
        final ViewHolder viewHolder1 = viewHolder;

        // Shows the spinner and clears the old drawable when loading starts, and hides the spinner
        // when loading is cancelled, fails or completes.
        imageLoader.displayImage(url, viewHolder.ivTeamA, options, new SimpleImageLoadingListener() {
            public void onLoadingStarted(String imageUri, View view) {
                super.onLoadingStarted(imageUri, view);

                viewHolder1.loadingA.setVisibility(View.VISIBLE);
                ImageView imgView = (ImageView) view;
                imgView.setImageDrawable(null);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                super.onLoadingCancelled(imageUri, view);
                viewHolder1.loadingA.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view,
                                        FailReason failReason) {
                super.onLoadingFailed(imageUri, view, failReason);
                viewHolder1.loadingA.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                viewHolder1.loadingA.setVisibility(View.INVISIBLE);
                if (loadedImage != null) {
                    ImageView imageView = (ImageView) view;
                    // The fade-in runs only on the first successful load of a URI in this item.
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
     * Caches the row's child views so a recycled view skips repeated findViewById lookups.
     */
    private static class ViewHolder {
        private TextView tvTeam_name, tvResult, tvDate,upCommingTV,leagueTV;
        private ImageView ivTeamA;
        private View loadingA;
    }
}
