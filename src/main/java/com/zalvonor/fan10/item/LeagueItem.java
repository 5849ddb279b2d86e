/*
 * Builds one row of a search list. The row shows a team, a league or a divider label, chosen by
 * itemType, unless clickMore is set, in which case it shows a right-aligned "view more" row. Team
 * rows load a logo from a URL template and show a favourite star. Tapping the row opens the team
 * detail screen. Tapping the star adds or removes the team as a favourite through the web service,
 * behind a progress dialog. On success the handlers update the local database, team.selected and
 * the star icon. getView stores the context that onClick, removeTeam and both handlers use later,
 * so getView must run before any click.
 */
package com.zalvonor.fan10.item;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.League;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.f10.v2.SearchTeamActivityV2;
import com.f10.v2.TeamDetailActivityV2;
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

import org.json.JSONException;
import org.json.JSONObject;

public class LeagueItem implements Item, View.OnClickListener {
    /**
     * Values for itemType, matched by the switch in getView.
     */
    public static final int TYPE_DIVISOR = 3;
    public static final int TYPE_LEAGUE = 2;
    public static final int TYPE_TEAM = 1;
    /**
     * Shared by every LeagueItem and fetched from ResourcesFan10 on the first getView.
     */
    protected static ImageLoader imageLoader;
    private LayoutInflater inflater;
    private final List<String> displayedImages = Collections
            .synchronizedList(new LinkedList<>());
    private int arrayPosition;
    private View.OnClickListener clickListener;
    private View.OnClickListener clickMore;
    /**
     * Overwritten on every getView call. Later clicks and network callbacks show dialogs and
     * alerts on whichever context was stored last.
     */
    private Context context;
    /**
     * Shown before an add or remove request. Both handlers dismiss it on success and on error.
     */
    private ProgressDialog dialog;
    private int itemType;
    /**
     * The star view tapped most recently. The response handlers change its icon, not the one built
     * in getView.
     */
    private ImageView ivFavoriteSelected;
    private DisplayImageOptions options;
    private League league;
    /**
     * Progress bar of the most recently inflated team row. League and divider rows never set it,
     * which is why every callback checks it for null.
     */
    private ProgressBar loading;
    private Team team;
    private String divider = "";
    /**
     * A single listener per item. It reads the loading field when each callback runs, not when the
     * load starts.
     */
    SimpleImageLoadingListener simpleImageLoader =  new SimpleImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            ((ImageView) view).setImageDrawable(null);

            if (loading != null) {
                loading.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
            super.onLoadingCancelled(imageUri, view);
            if (loading != null) {
                loading.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
            super.onLoadingFailed(imageUri, view, failReason);
            if (loading != null) {

                loading.setVisibility(View.INVISIBLE);

            }
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loading != null) {
                loading.setVisibility(View.INVISIBLE);
            }
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages
                        .contains(imageUri);
                if (firstDisplay) {

                    // Fades in only the first time this item sees the URI, then records it so
                    // later loads appear at once.
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    };
    /**
     * Success needs HTTP 200 and a JSON body with no "error" key. Then the refresh flag is raised,
     * the team is stored locally, marked selected and the star switches on. Any other status shows
     * no_data. An error key shows team_not_added.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseAddTeam = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (dialog != null)
                dialog.dismiss();

            if (response.getStatusCode() == 200) {
                try {

                    JSONObject jsonObject = new JSONObject(
                            response.getResponse());
                    // org.json returns null from opt only when the key is absent. An explicit JSON
                    // null comes back as JSONObject.NULL and is therefore treated as an error.
                    Object error = jsonObject.opt("error");
                    if (error == null) {
                        ResourcesFan10.getInstance(context).setShouldRefresh(true);
                        ConnectionsDBFan10.getInstace(context).insertTeamsInDB(
                                team);
                        team.selected = true;
                        ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_on_black);

                    } else
                        AlertClass.showAlert(
                                        context.getResources().getString(
                                                R.string.team_not_added), context
                        );
                } catch (JSONException e) {
                    // A malformed body shows the team_not_added alert and prints a trace.
                    AlertClass.showAlert(
                                    context.getResources().getString(
                                            R.string.team_not_added), context);
                    e.printStackTrace();

                }
            } else
                AlertClass.showAlert(
                                context.getResources().getString(R.string.no_data),
                                context);

        }

        @Override
        public void onError(String error) {
            if (dialog != null)
                dialog.dismiss();
            AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);

        }
    };
    /**
     * Mirrors the add handler: on HTTP 200 with no "error" key it deletes the team row by id,
     * turns the star off and clears selected. It does not set the refresh flag.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseRemoveTeam = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {
            if (dialog != null)
                dialog.dismiss();

            if (connectionResponse.getStatusCode() == 200) {
                try {
                    JSONObject jsonObject = new JSONObject(
                            connectionResponse.getResponse());
                    if (jsonObject.opt("error") == null) {
                        ConnectionsDBFan10.getInstace(context).removeTeam(
                                team.getTeamId());
                        ivFavoriteSelected.setImageResource(R.drawable.btn_favorite_off);
                        team.selected = false;
                    } else
                        AlertClass.showAlert(
                                        context.getResources().getString(
                                                R.string.team_not_added), context);
                } catch (JSONException e) {
                    AlertClass.showAlert(
                                    context.getResources().getString(
                                            R.string.team_not_added), context);
                    e.printStackTrace();
                }
            } else
                AlertClass.showAlert(
                                context.getResources().getString(R.string.no_data),
                                context);

        }

        @Override
        public void onError(String error) {
            if (dialog != null)
                dialog.dismiss();
            AlertClass.showAlert(context.getResources().getString(R.string.no_data), context);

        }
    };
    private SearchTeamActivityV2 reference;

    public LeagueItem(SearchTeamActivityV2 mainActivity) {
        reference = mainActivity;
        // Same image options as the tweet rows: ic_launcher for an empty URI or a failure,
        // power-of-two downsampling and an in-memory cache.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();
    }

    @Override
    public Object getData() {
        return team;
    }

    @Override
    public void setData(Object data) {
        // Non-Team data is ignored. getData returns team even for league and divider rows.
        if (data instanceof Team)
            team = (Team) data;
    }

    @SuppressLint({"SimpleDateFormat", "NewApi"})
    @Override
    public View getView(View vTwitt, Context context) {
        View v = vTwitt;
        this.context = context;
        if (imageLoader == null)
            imageLoader = ResourcesFan10.getInstance(context).getImageLoader();

        // A non-null clickMore overrides itemType. The row is inflated fresh on each call, and
        // taps on its label go to clickMore.
        if (clickMore != null) {
            if (inflater == null)
                inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.item_divider, null);
            TextView tvLeagueName = (TextView) v.findViewById(R.id.tvLeagueName);
            tvLeagueName.setBackgroundColor(context.getResources().getColor(R.color.gray_lighter));
            tvLeagueName.setTextColor(context.getResources().getColor(R.color.red));
            tvLeagueName.setText(context.getResources().getString(R.string.view_more));
            tvLeagueName.setGravity(Gravity.RIGHT);
            tvLeagueName.setOnClickListener(clickMore);
            return v;
        }

        // The inflater from the first context is kept for every later call, even if a different
        // context is passed.
        if (inflater == null)
            inflater = LayoutInflater.from(context);

        // Each case inflates a new view, so recycled views are never reused. An itemType matching
        // no case returns the recycled view unchanged, which may be null.
        switch (itemType) {

////////////////TEAM
            case TYPE_TEAM:
                v = inflater.inflate(R.layout.item_search_team, null);
                TextView tvTeamName = (TextView) v.findViewById(R.id.tv_team_name);
                TextView tvLeageName = (TextView) v.findViewById(R.id.tvLeageName);
                ImageView iv_logo_equipo = (ImageView) v.findViewById(R.id.ivTeamLogo);
                ImageView iv_favorite = (ImageView) v.findViewById(R.id.iv_favorite);
                iv_favorite.setOnClickListener(this);
                LinearLayout ll_container_equipo = (LinearLayout) v.findViewById(R.id.container_item_team);
                loading = (ProgressBar) v.findViewById(R.id.progressBar);
                // Every occurrence of TEAM_ID in the template is replaced, so a team id of 42 puts
                // "42" at each placeholder.
                String imageUrl = ConnectionsWSFan10.URL_IMAGES.replace("TEAM_ID", "" + team.getTeamId());
                imageLoader.displayImage(imageUrl, iv_logo_equipo, options, simpleImageLoader);
                tvTeamName.setText(team.getTeamName());
                // Without a domestic league the line is removed from layout, so the team name
                // stands alone.
                if (team.getDomesticLeague() == null || team.getDomesticLeague().isEmpty()) {
                    tvLeageName.setVisibility(View.GONE);
                } else {
                    tvLeageName.setText(team.getDomesticLeague());
                }
                // Both the row and the star route to this item's onClick, which reads the team
                // field rather than this tag.
                ll_container_equipo.setOnClickListener(this);
                ll_container_equipo.setTag(team);
                // The star mirrors team.selected, which the response handlers flip after a
                // successful request.
                if (team.selected)
                    iv_favorite
                            .setImageResource(R.drawable.btn_favorite_on_black);
                else
                    iv_favorite
                            .setImageResource(R.drawable.btn_favorite_off);

                break;
//////////////////LEAGUE
            case TYPE_LEAGUE:
                v = inflater.inflate(R.layout.item_search_league, null);
                RelativeLayout containerLeague = (RelativeLayout) v.findViewById(R.id.container_league);

                TextView tv_league_name = (TextView) v.findViewById(R.id.tv_league_name);
                TextView tv_country = (TextView) v.findViewById(R.id.tv_country);

                // league must be set for TYPE_LEAGUE rows. Taps go to the external clickListener,
                // which receives the League as the view's tag.
                tv_league_name.setText(league.getCompetitionName());

                if (league.getAreaName() == null || league.getAreaName().isEmpty()) {
                    tv_country.setVisibility(View.GONE);
                } else {
                    tv_country.setText(league.getAreaName());
                }
                containerLeague.setTag(league);
                containerLeague.setOnClickListener(clickListener);
                break;
///////////////DIVISOR
            case TYPE_DIVISOR:
                v = inflater.inflate(R.layout.item_search_divider, null);
                TextView tv_divisor_name = (TextView) v.findViewById(R.id.tv_divisor_name);
                tv_divisor_name.setText(divider);

                break;
        }
        return v;
    }

    public View.OnClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public League getLeague() {
        return league;
    }

    public void setLeague(League league) {
        this.league = league;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public String getDivider() {
        return divider;
    }

    public void setDivider(String divider) {
        this.divider = divider;
    }

    public int getArrayPosition() {
        return arrayPosition;
    }

    public void setArrayPosition(int arrayPosition) {
        this.arrayPosition = arrayPosition;
    }

    public View.OnClickListener getClickMore() {
        return clickMore;
    }

    public void setClickMore(View.OnClickListener clickMore) {
        this.clickMore = clickMore;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id. Taps on views with other ids do nothing.
        int id = view.getId();
        if (id == R.id.container_item_team) {
                Intent intent = new Intent(context, TeamDetailActivityV2.class);
                // The Team goes into the extra named "teamName", together with a searchTeam flag
                // set to true.
                intent.putExtra("teamName", team);
                intent.putExtra("searchTeam", true);
                context.startActivity(intent);
        } else if (id == R.id.iv_favorite) {
                ivFavoriteSelected = (ImageView) view;
                // An unselected team sends an add request. A selected one goes through removeTeam.
                // The star changes only when the server answers.
                if (!team.selected) {
                    // Offline, no dialog is shown and no request is sent, only the no_internet
                    // alert.
                    if (ManagerConnection.checkInternetConnection(context)) {
                        dialog = ProgressDialog.show(
                                context, "", context
                                        .getResources().getString(
                                                R.string.loading));
                        // The current user's id is sent first, with the team id second.
                        if (ResourcesFan10.getInstance(context).getUser() == null)
                            UserManager.loadUser(context);
                        // The user is loaded from storage into the singleton when it has none yet,
                        // so that the id can be read.
                        String userId = ResourcesFan10.getInstance(context).getUser().getUserId();
                        // Both ids are turned into strings by concatenation before the request.
                        // The response goes to handlerResponseAddTeam.
                        new ConnectionsWSFan10(context).addTeam(
                                userId + "", team.getTeamId()
                                        + "", handlerResponseAddTeam);
                    } else
                        AlertClass.showAlert(
                                        context.getResources().getString(
                                                R.string.no_internet), context);
                } else {
                    removeTeam();
                }
        }
    }

    /**
     * Sends the delete request for the current team and the current user, with the same
     * connectivity check, dialog and user loading as the add path. The response goes to
     * handlerResponseRemoveTeam.
     */
    private void removeTeam() {

        if (ManagerConnection.checkInternetConnection(context)) {
            dialog = ProgressDialog.show(context, "", context
                    .getResources().getString(R.string.loading));

            if (ResourcesFan10.getInstance(context).getUser() == null)
                UserManager.loadUser(context);
            String user_id = ResourcesFan10.getInstance(context).getUser().getUserId();
            new ConnectionsWSFan10(context).deleteTeam(
                    user_id, team.getTeamId(), handlerResponseRemoveTeam);
        } else
            AlertClass
                    .showAlert(context.getResources().getString(R.string.no_internet), context);
    }
}
