/*
 * Shows the detail screen for one competition, which arrives as a serialized Competition in the
 * launching intent's extras. The header shows the competition's name and, when present, its area.
 * Three radio tabs swap fragments into a single container. On creation, when a connection is
 * available, the web service is asked whether the competition has groups; its "grupos" answer
 * decides whether the first two tabs show cup fragments (games, groups) or the fixtures and table
 * fragments. The first tab's fragment is loaded when that response or its error arrives, so with
 * no connection the container stays empty until a tab is checked.
 */
package com.f10.v2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.fragment.ChatFragment;
import com.zalvonor.fan10.fragment.IReference;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.Log;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import io.vov.vitamio.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LeagueDetailActivityV2 extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, IReference {

    public static final String IS_SEACH_TEAM = "searchTeam";

    protected static ImageLoader imageLoader;
    /**
     * Built in onCreate: the launcher icon stands in for empty or failed image URIs, images are
     * downsampled by powers of two, and results are cached in memory.
     */
    private DisplayImageOptions options;
    private Competition league;

    private TabCupFragmentV2 frGames, frGroups;
    private RelativeLayout btnBack;
    private FixturedFragmentV2 tabFixturedFragmentV2;
    private TabLeagueFragmentV2 tabNews, tabTopScore;
    private TableFragmentV2 tabTable;
    /**
     * False until the groups query answers "S"; it picks the fragment for the first two tabs.
     */
    private boolean grupos = false;
    /**
     * Set in onDestroy so that later fragment swaps, such as one from a late network callback, are
     * skipped.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.zalvonor.fan10.R.layout.activity_team_details);
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).
                imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).showImageOnFail(R.drawable.ic_launcher).cacheInMemory().build();
        Bundle b = getIntent().getExtras();
        if (b.getSerializable("league datav2_competition") != null) {
            league = (Competition) b.getSerializable("league datav2_competition");
        }
        // Logs the received competition at error level under this class's tag.
        Log.e("LeagueDetailActivityV2", league.toString());
        tieneGrupos();
        configActionBar();
        initComponents();
        // The tabs' listener is set here, but the fragments it swaps in are only created by
        // initFragments, which must run before any tab is checked or any response handler fires.
        configTabSFragment();
        initFragments();
        // Each analytics call is wrapped in its own try so that a failure is only logged and
        // screen setup still completes.
        try {
            AnalyticsManager.sendQueriesByContent(this, league.getName(), "", "", "");
        } catch (Exception e) {
            Log.e("NewsFragments", e.getMessage());
        }
        try {
            String name = league.getName();
            AnalyticsManager.sendUserParticipatedInAMatch(this, name, name, "Ligas", "Ver detalle", name, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void tieneGrupos() {
        if (ManagerConnection.checkInternetConnection(this)) {
            ConnectionsWSFan10 fan = new ConnectionsWSFan10(LeagueDetailActivityV2.this);
            // Falls back to id 0 when no competition was received.
            int id = 0;
            if (league != null)
                id = league.getCompetitionId();
            fan.tieneGrupos(id, handlerResponseStandings);
        }
    }

    private void configTabSFragment() {
        ((RadioGroup) findViewById(com.zalvonor.fan10.R.id.rg_custom_tap)).setOnCheckedChangeListener(this);
        ((RadioButton) findViewById(com.zalvonor.fan10.R.id.rb_tap_1)).setText(getString(com.zalvonor.fan10.R.string.fixtured));
        ((RadioButton) findViewById(com.zalvonor.fan10.R.id.rb_tap_2)).setText(getString(com.zalvonor.fan10.R.string.table));
        ((RadioButton) findViewById(com.zalvonor.fan10.R.id.rb_tap_3)).setText(getString(com.zalvonor.fan10.R.string.top_score));
        ((RadioButton) findViewById(com.zalvonor.fan10.R.id.rb_tap_4)).setVisibility(View.GONE);
        ((RadioButton) findViewById(com.zalvonor.fan10.R.id.rb_tap_5)).setVisibility(View.GONE);
    }

    /**
     * Creates every tab fragment up front and hands each the same competition; the numbers passed
     * to setFragmentType select the content each fragment loads.
     */
    private void initFragments() {
        tabTable = new TableFragmentV2();
        tabTable.conbineID = league.getId();
        tabTable.leagueTable = true;
        tabFixturedFragmentV2 = new FixturedFragmentV2();
        tabFixturedFragmentV2.setLeague(league);

        frGames = new TabCupFragmentV2();
        frGames.setFragmentType(1);
        frGames.reference = this;
        frGames.setCompetition(league);

        frGroups = new TabCupFragmentV2();
        frGroups.setFragmentType(5);
        frGroups.reference = this;
        frGroups.setCompetition(league);

        tabNews = new TabLeagueFragmentV2();
        tabNews.setFragmentType(2);
        tabNews.league = league;

        tabTopScore = new TabLeagueFragmentV2();
        tabTopScore.setFragmentType(4);
        tabTopScore.league = league;
    }


    /**
     * Finds the action bar's option container; when the layout has one, it is made visible and
     * given the click listener, and its image view gets the resource. A transparent colour with a
     * null listener leaves a visible but blank slot that does nothing on tap.
     */
    private void setOption(int img, View.OnClickListener listener) {
        View view = this.findViewById(com.zalvonor.fan10.R.id.container_option_actionbar);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
            ImageView action_card_logo = (ImageView) findViewById(com.zalvonor.fan10.R.id.iv_option_actionbar);
            action_card_logo.setImageResource(img);
        }
    }

    private void setOption2(int img, View.OnClickListener listener) {
        View view = this.findViewById(com.zalvonor.fan10.R.id.container_option_actionbar_2);
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(listener);
            ImageView action_card_logo = (ImageView) findViewById(com.zalvonor.fan10.R.id.iv_option_actionbar_2);
            action_card_logo.setImageResource(img);
        }
    }

    private void initComponents() {
        findViewById(com.zalvonor.fan10.R.id.ivTeam).setVisibility(View.GONE);
        ((TextView) findViewById(com.zalvonor.fan10.R.id.tv_team_name)).setText(league.getName());
        // The area line is shown only for a non-null, non-empty area name and is hidden otherwise.
        if (league.getAreaName() != null && !league.getAreaName().isEmpty()) {
            findViewById(com.zalvonor.fan10.R.id.tv_team_league).setVisibility(View.VISIBLE);
            ((TextView) findViewById(com.zalvonor.fan10.R.id.tv_team_league)).setText(league.getAreaName());
        } else {
            findViewById(com.zalvonor.fan10.R.id.tv_team_league).setVisibility(View.GONE);
        }
        ((TextView) findViewById(com.zalvonor.fan10.R.id.tv_team_league)).setText(league.getAreaName());
        ((ImageView) findViewById(com.zalvonor.fan10.R.id.bg_banner)).setImageResource(com.zalvonor.fan10.R.drawable.bg_banner_league_details);
    }

    private void configActionBar() {
        btnBack = (RelativeLayout) findViewById(com.zalvonor.fan10.R.id.container_menu_actionbar);
        ((ImageView) findViewById(com.zalvonor.fan10.R.id.iv_menu_actionbar)).setImageResource(com.zalvonor.fan10.R.drawable.ab_back);
        // Clears the action bar background so the banner image shows through.
        findViewById(com.zalvonor.fan10.R.id.rl_content_ab).setBackgroundResource(android.R.color.transparent);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        setOption(android.R.color.transparent, null);
        setOption2(android.R.color.transparent, null);
        setTitle("");
    }

    /**
     * Only tabs 1 to 3 are handled, since tabs 4 and 5 are hidden. With grupos true, tab 1 shows
     * the cup games and tab 2 the groups; with it false, they show the fixtures and the league
     * table. Tab 3 always shows the top scorers. The competition is set again before each swap.
     */
    @Override
    public void onCheckedChanged(RadioGroup view, int id) {
        switch (id) {
            case com.zalvonor.fan10.R.id.rb_tap_1:
                if (grupos) {
                    frGames.setCompetition(league);
                    initTab(frGames);
                } else {
                    tabFixturedFragmentV2.setLeague(league);
                    initTab(tabFixturedFragmentV2);
                }
                break;
            case com.zalvonor.fan10.R.id.rb_tap_2:
                if (grupos) {
                    frGroups.setCompetition(league);
                    initTab(frGroups);
                } else {
                    initTab(tabTable);
                }
                break;
            case com.zalvonor.fan10.R.id.rb_tap_3:
                tabTopScore.league = league;
                initTab(tabTopScore);
                break;
        }
    }

    /**
     * Does nothing after onDestroy. commitAllowingStateLoss lets the replace go through even after
     * the activity's state has been saved, for example when a network answer comes while the
     * screen is in the background, instead of throwing IllegalStateException.
     */
    private void initTab(Fragment fragment) {
        if (destroyed) {
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(com.zalvonor.fan10.R.id.tabsFragment, fragment).commitAllowingStateLoss();
    }

    /**
     * A ChatFragment argument picks this overload. Plain commit() throws if the activity's state
     * has already been saved, and this overload does not check the destroyed flag.
     */
    private void initTab(ChatFragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(com.zalvonor.fan10.R.id.tabsFragment, fragment).commit();

    }

    @Override
    protected void onDestroy() {
        // Marked before super.onDestroy so that any callback arriving afterwards sees the flag.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * The placeholder callbacks from IReference do nothing on this screen.
     */
    @Override
    public void showPlaceHolder(int err, int resIcon) {

    }

    @Override
    public void hiddenPlaceHolder() {

    }

    /**
     * Handles the groups query. Only a 200 response whose JSON has "grupos" equal to "S" sets the
     * flag true; "N", a missing key (which defaults to "N") or any other value sets it false. A
     * non-200 status or unparsable JSON leaves it unchanged. For example, {"grupos":"S"} shows the
     * cup games tab and {} shows the fixtures.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseStandings = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (response != null) {
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject object = new JSONObject(response.getResponse());
                        if (object.optString("grupos", "N").equals("S")) {
                            grupos = true;
                        } else {
                            grupos = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }
            if (grupos) {
                initTab(frGames);
            } else {
                initTab(tabFixturedFragmentV2);
            }
        }

        @Override
        public void onError(String error) {
            // The flag keeps its prior value, which is false unless it was set earlier, so this
            // normally shows the fixtures.
            if (grupos) {
                initTab(frGames);
            } else {
                initTab(tabFixturedFragmentV2);
            }
        }
    };


    /**
     * Opens the team search screen when the view it is set on is clicked.
     */
    View.OnClickListener onClickListenerSearchTeam = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LeagueDetailActivityV2.this, SearchTeamActivityV2.class);
            startActivity(intent);
        }
    };

}
