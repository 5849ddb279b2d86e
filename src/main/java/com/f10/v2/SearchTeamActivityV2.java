/*
 * Lets the user search teams by name and browse the paged results in a list. Typing three or more
 * characters posts a runnable on the main-thread Handler, and the keyboard search action searches
 * at once behind a progress dialog. Both paths go through searchTeamsAndLeagues, whose replies
 * reach handlerResponse. That handler replaces or appends to teams using the pageTeam/lastPageTeam
 * counters and rebuilds the rows in initList, where a trailing "more" row requests the next page.
 * Tapping a team opens TeamDetailActivityV2, and the action-bar button clears the text, with its
 * Boolean tag deciding when it acts.
 */
package com.f10.v2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionHandlerResponse;
import com.zalvonor.fan10.data.ManagerConnection.ConnectionResponse;
import com.zalvonor.fan10.entities.League;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.item.ItemSearchTeam;
import com.zalvonor.fan10.utils.AlertClass;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchTeamActivityV2 extends Activity implements
        OnClickListener {

    /**
     * Text shorter than this starts no automatic search; the keyboard search action only needs
     * non-empty text.
     */
    private static final int MIN_LENGTH_TO_SEARCH = 3;
    // Las variables last son para conste el ultimo segmento que se pidio al servidor, para que no se repitaa las peticiones
    private int lastPageTeam = 1;
    private int lastPageLeague = 1;
    // Estas pages son para guardar el número de clicks que se le ha dado a más
    private int pageTeam = 1;
    private int pageLeague = 1;
    private ListView lvTeam;
    private AdapterGeneric adapter;
    private TextView tvNoResults;
    /**
     * Created once and then cleared in place, so the adapter built over this same list sees new
     * rows after notifyDataSetChanged.
     */
    private List<Item> itemList;
    private List<Team> teams = new ArrayList<Team>();
    private List<Team> teamsByLeague = new ArrayList<Team>();
    private String leagueDivider = "";
    private List<League> leagues = new ArrayList<League>();
    /**
     * Page count from the last team search reply, read with optInt so a missing "pages" gives 0;
     * initList adds the "more" row only while pageTeam is below it.
     */
    private int totalPages;
    private EditText etSearch;
    /**
     * Clear button whose tag holds a Boolean; a tap clears the text only while that tag is false.
     */
    public ImageView optionAB;
    private boolean isAddTeam = false;
    private boolean isFirstTeam = false;
    private ProgressDialog dialog;
    /**
     * Boolean extra keys read in onCreate; an absent key reads as false, so the flag stays false.
     */
    public static final String IS_ADD_TEAM = "IS_ADD_TEAM";
    public static final String IS_FIRST_TEAM = "IS_FIRST_TEAM";

    /**
     * Created when the activity object is constructed on the main thread, so posted runnables run
     * on the UI thread and may touch views.
     */
    private Handler mMessageHandler = new Handler();
    private SearchRunnable mSearchRunnable = new SearchRunnable();
    /**
     * True while the queued search comes from typing; the keyboard search sets it false, so a
     * typed search that still runs afterwards does nothing.
     */
    private boolean searchBackground = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_team_activity);
        initViews();
        // getExtras is null when the activity is started without extras; both flags then keep
        // their false defaults.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.getBoolean(IS_ADD_TEAM)) {
                isAddTeam = true;
            }
        }
        if (bundle != null) {
            if (bundle.getBoolean(IS_FIRST_TEAM)) {
                isFirstTeam = true;
            }
        }
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !etSearch.getText().toString().isEmpty()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);

                    String search = etSearch.getText().toString();
                    if (!search.isEmpty()) {
                        searchBackground = false;
                        // Drops a queued typed search so the same text is not requested twice; the
                        // dialog shown next is dismissed by the reply handlers or by the
                        // no-connection branch.
                        mMessageHandler.removeCallbacks(mSearchRunnable);
                        dialog = ProgressDialog.show(SearchTeamActivityV2.this, "", getResources().getString(R.string.loading));
                        searchTeamsAndLeagues(search, 1);
                    } else {
                        AlertClass.showAlert(getResources().getString(R.string.empty_search), SearchTeamActivityV2.this);
                    }
                    return true;
                }
                return false;
            }

        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // post has no delay, so a queued run starts at the next message-loop pass; each
                // edit of three or more characters therefore sends its own request, and this
                // removal only drops a run still waiting from an earlier edit.
                mMessageHandler.removeCallbacks(mSearchRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing "Bar" searches at the third character, while "Ba" only updates the clear
                // button.
                if (s.toString().length() >= MIN_LENGTH_TO_SEARCH) {
                    searchBackground = true;
                    // The single runnable keeps only the latest text, so a queued run searches
                    // what was typed last.
                    mSearchRunnable.setSearch(s.toString());
                    mMessageHandler.post(mSearchRunnable);
                }
                invalidateOpntionClear();
            }
        });
        try {
            // Analytics failures are caught so the screen still opens.
            AnalyticsManager.sendQueriesByContent(this, "Busquedas", "", "", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("SearchTeanActivity2", "Entro aqui");
    }

    /**
     * Requests one page of teams matching the trimmed text, with the page number sent as a string;
     * the reply arrives in handlerResponse. Page 1 resets team paging so that, with pageLeague
     * also 1, the reply replaces the list instead of adding to it.
     */
    private void searchTeamsAndLeagues(String toSearch, int page) {
        if (page == 1) {
            // A new search starts again from its first page.
            pageTeam = 1;
            lastPageTeam = 1;
        }
        if (ManagerConnection.checkInternetConnection(this)) {
            new ConnectionsWSFan10(SearchTeamActivityV2.this).searchTeams(toSearch.trim(), page + "",
                    handlerResponse);
        } else {
            // With no connection no reply will come, so the keyboard search dialog is closed here
            // before the alert.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertClass.showAlert(getResources().getString(R.string.no_internet),
                    SearchTeamActivityV2.this);
        }
    }

    private void initViews() {
        findViewById(R.id.btnback).setOnClickListener(this);
        etSearch = (EditText) findViewById(R.id.etSearch);
        lvTeam = (ListView) findViewById(R.id.listView);
        tvNoResults = (TextView) findViewById(R.id.tv_no_results);
        optionAB = (ImageView) findViewById(R.id.btnoption);
        optionAB.setOnClickListener(this);
    }

    /**
     * Checks the connection before moving the counters, so a failed tap leaves paging unchanged.
     * With pageTeam 2, a tap sets lastPageTeam 2 and pageTeam 3 and asks for page 3; the two
     * values then differ, which makes handlerResponse append that page.
     */
    View.OnClickListener clickMoreTeams = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!ManagerConnection.checkInternetConnection(SearchTeamActivityV2.this)) {
                AlertClass.showAlert(getResources().getString(R.string.no_internet),
                        SearchTeamActivityV2.this);
                return;
            }
            lastPageTeam = pageTeam;
            pageTeam += 1;
            searchTeamsAndLeagues(etSearch.getText().toString(), pageTeam);
        }
    };

    /**
     * Moves the league counter and sends that page number with the current text through the same
     * team search and handlerResponse; the connection check is left to searchTeamsAndLeagues.
     */
    View.OnClickListener clickMoreLeagues = new OnClickListener() {

        @Override
        public void onClick(View v) {
            lastPageLeague = pageLeague;
            pageLeague += 1;
            searchTeamsAndLeagues(etSearch.getText().toString(), pageLeague);
        }
    };

    /**
     * Handles every team search reply, whether typed, from the keyboard or from a "more" row.
     */
    ConnectionHandlerResponse handlerResponse = new ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ConnectionResponse response) {
            // Dismissed for every outcome; a dialog exists only after a keyboard search.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            if (response.getStatusCode() == 200) {
                String teamStr = response.getResponse();
                try {
                    JSONObject responseToJSON = new JSONObject(teamStr);
                    // A body with an "error" key counts as a failure even with status 200.
                    if (responseToJSON.opt("error") == null) {
                        totalPages = responseToJSON.optInt("pages");
                        JSONParser parser = new JSONParser(SearchTeamActivityV2.this);
                        JSONArray teamsJSON = responseToJSON
                                .optJSONArray("teams");
                        if (teamsJSON != null) {
                            List<Team> responseTeams = parser
                                    .parseTeams(teamsJSON);
                            if (pageTeam == 1 && pageLeague == 1) { // Cuando
                                // se consulta
                                // el primer
                                // equipo la e
                                // page es 1
                                teams = responseTeams;
                            } else {
                                // On later pages rows are added only when the page changed since
                                // the previous request, so a reply is not appended twice under the
                                // same counters.
                                if (lastPageTeam != pageTeam) {
                                    teams.addAll(responseTeams);
                                }
                            }
                        }
                        // When "teams" is missing, teams keeps its previous contents, and the
                        // earlier results are shown again.
                        if(teams != null && !teams.isEmpty()){
                            tvNoResults.setVisibility(View.GONE);
                            initList();
                        } else {
                            tvNoResults.setVisibility(View.VISIBLE);
                            tvNoResults.setText(getString(R.string.not_found));
                            lvTeam.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        AlertClass.showAlert(getResources().getString(
                                R.string.user_wrong), SearchTeamActivityV2.this);
                    }
                } catch (JSONException e) {
                    AlertClass.showAlert(getResources().getString(
                            R.string.no_data), SearchTeamActivityV2.this);
                    e.printStackTrace();
                }

            } else {
                // The label keeps whatever text it had, and the list is hidden while the old teams
                // stay in memory.
                tvNoResults.setVisibility(View.VISIBLE);
                lvTeam.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onError(String error) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            AlertClass.showAlert(getResources().getString(R.string.no_data),
                    SearchTeamActivityV2.this);
        }
    };

    /**
     * Rebuilds the rows from teams: one row per team carrying its index, then a "more" row while
     * pages remain. With 3 teams, pageTeam 1 and totalPages 2, the list has 4 rows and the last
     * one loads page 2.
     */
    private void initList() {
        lvTeam.setVisibility(View.VISIBLE);
        if (itemList == null) {
            itemList = new ArrayList<Item>();

        } else {
            itemList.clear();
        }
        ItemSearchTeam itemSearchTeam = new ItemSearchTeam(this);
        // Se agrega el item del EquipoL
        // Se agrega más de equipo
        if (teams != null && !teams.isEmpty()) {
            for (int i = 0; i < teams.size(); i++) {
                itemSearchTeam = new ItemSearchTeam(this);
                itemSearchTeam.setTeam(teams.get(i));
                itemSearchTeam.setItemType(1); // ES UN EQUIPOS
                itemSearchTeam.setArrayPosition(i);
                itemSearchTeam.setClickListener(clickListenerTeams);
                if (itemSearchTeam != null) {
                    itemList.add(itemSearchTeam);
                }
            }
            if (pageTeam < totalPages) {
                itemSearchTeam = new ItemSearchTeam(this);
                itemSearchTeam.setClickMore(clickMoreTeams);
                itemList.add(itemSearchTeam);
            }
        }

        // The adapter is created once over itemList; later calls only notify it, because the list
        // object stays the same.
        if (adapter == null) {
            adapter = new AdapterGeneric(this, itemList);
            lvTeam.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The index counts two fixed rows plus leagues and teams; 2 leagues and 5 teams select row
        // 9.
        if (teamsByLeague != null && !teamsByLeague.isEmpty()) {
            lvTeam.setSelection(2 + leagues.size() + teams.size());
        }

    }

    View.OnClickListener clickListenerTeams = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row's tag must hold its Team; a tap with any other tag does nothing.
            if (!(v.getTag() instanceof Team)) {
                return;
            }
            Team team = (Team) v.getTag();
            Log.e("SearchTeanActivity2", team.getTeamName());

            Intent nextScreen = new Intent(SearchTeamActivityV2.this, TeamDetailActivityV2.class);
            // The Team goes in as an extra under the key "teamName", so it must be Serializable or
            // Parcelable for putExtra to accept it.
            nextScreen.putExtra("teamName", team);
            nextScreen.putExtra("searchTeam", true);

            startActivity(nextScreen);
        }
    };

    /**
     * Keeps the tapped competition's name and asks for the teams of its season at the current
     * pageLeague; the reply goes to handlerResponseTeams.
     */
    View.OnClickListener clickListenerLeagues = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!(v.getTag() instanceof League)) {
                return;
            }
            League league = (League) v.getTag();

            leagueDivider = league.getCompetitionName();

            if (ManagerConnection.checkInternetConnection(SearchTeamActivityV2.this)) {
                new ConnectionsWSFan10(SearchTeamActivityV2.this).searchTeamsByLeague(
                        league.getSeasonId() + "", pageLeague + "",
                        handlerResponseTeams);
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_internet),
                        SearchTeamActivityV2.this);
            }

        }
    };

    /**
     * Replaces teamsByLeague with the parsed teams and rebuilds the rows; no progress dialog is
     * involved here.
     */
    ConnectionHandlerResponse handlerResponseTeams = new ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ConnectionResponse response) {
            if (response.getStatusCode() == 200) {
                try {
                    JSONObject responseJSON = new JSONObject(
                            response.getResponse());
                    if (responseJSON.opt("error") == null) {
                        JSONParser parser = new JSONParser(SearchTeamActivityV2.this);
                        JSONArray teamsJSON = responseJSON
                                .optJSONArray("teams");
                        teamsByLeague = parser.parseTeams(teamsJSON);
                        initList();
                    } else {
                        AlertClass.showAlert(getResources().getString(
                                R.string.user_wrong), SearchTeamActivityV2.this);
                    }
                } catch (JSONException e) {
                    AlertClass.showAlert(getResources().getString(
                            R.string.no_data), SearchTeamActivityV2.this);
                    e.printStackTrace();
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_data),
                        SearchTeamActivityV2.this);
            }

        }

        @Override
        public void onError(String error) {
            AlertClass.showAlert(getResources().getString(R.string.no_data),
                    SearchTeamActivityV2.this);

        }
    };

    /**
     * Reads and writes the flag that onCreate sets from IS_ADD_TEAM.
     */
    public boolean isSearch() {
        return isAddTeam;
    }

    public void setSearch(boolean isAddTeam) {
        this.isAddTeam = isAddTeam;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnback:
                finish();
                break;
            case R.id.btnoption:
                // The cast relies on the tag being a Boolean; invalidateOpntionClear only ever
                // sets it to false.
                if (optionAB.getTag() != null
                        && !(Boolean) optionAB.getTag())
                {
                    etSearch.setText("");
                    optionAB.setVisibility(View.INVISIBLE);
                }
                break;
        }
    }


    /**
     * Shows the clear button while the trimmed text has at least one character and hides it when
     * empty, setting the tag to false in both cases; both branches require a null or false tag.
     * Text of only spaces trims to empty, so the button hides.
     */
    public void invalidateOpntionClear() {
        String nameUser = etSearch.getText().toString();

        if ((nameUser.toString().trim().length() >= 1)
                && (optionAB.getTag() == null || !(Boolean) optionAB.getTag())) {
            optionAB.setImageResource(R.drawable.ab_clear);
            optionAB.setVisibility(View.VISIBLE);
            optionAB.setTag(false);
        } else if ((nameUser.toString().trim().length() <= 0)
                && (optionAB.getTag() == null || !(Boolean) optionAB.getTag())) {
            optionAB.setImageResource(R.drawable.ab_clear);
            optionAB.setVisibility(View.INVISIBLE);
            optionAB.setTag(false);
        }
    }

    /**
     * On a reply without an "error" key it marks the shared resources for refresh and closes the
     * screen; an "error" key shows team_not_added, and a body that is not JSON is only logged.
     */
    ConnectionHandlerResponse handlerResponseAddTeam = new ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ConnectionResponse response) {

            if (response.getStatusCode() == 200) {
                try {
                    JSONObject iniciarSesion = new JSONObject(
                            response.getResponse());
                    if (iniciarSesion.opt("error") == null) {
                        ResourcesFan10.getInstance(SearchTeamActivityV2.this)
                                .setShouldRefresh(true);
                        finish();

                    } else {
                        AlertClass
                                .showAlert(getResources().getString(R.string.team_not_added),
                                        SearchTeamActivityV2.this);

                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_data),
                        SearchTeamActivityV2.this);
            }
        }

        @Override
        public void onError(String error) {
            AlertClass.showAlert(getResources().getString(R.string.no_data),
                    SearchTeamActivityV2.this);

        }
    };

    /**
     * Checks only the status code without parsing the body; on 200 it sets the refresh flag, opens
     * MainActivity and closes this screen.
     */
    ConnectionHandlerResponse handlerResponseFirstTeam = new ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ConnectionResponse response) {
            if (response.getStatusCode() == 200) {
                ResourcesFan10.getInstance(SearchTeamActivityV2.this).setShouldRefresh(true);
                Intent mainActiviity = new Intent(SearchTeamActivityV2.this, MainActivity.class);

                startActivity(mainActiviity);
                finish();
            } else {
                AlertClass.showAlert(getResources().getString(R.string.no_data),
                        SearchTeamActivityV2.this);
            }
        }

        @Override
        public void onError(String error) {
            AlertClass.showAlert(getResources().getString(R.string.no_data),
                    SearchTeamActivityV2.this);
        }
    };

    /**
     * True when no team in the current results has selected set, and also when the list is empty.
     */
    public boolean nothigSelectedTeam() {
        for (Team team : teams) {
            if (team.selected) {
                return false;
            }
        }
        return true;
    }

    /**
     * One instance is reused for every typed search, so removeCallbacks can find and drop it.
     */
    private class SearchRunnable implements Runnable {

        private String search = new String();

        @Override
        public void run() {
            // Always asks for page 1, which resets team paging for the typed text.
            if (searchBackground) {
                searchTeamsAndLeagues(search, 1);
            }
        }

        public void setSearch(String search) {
            this.search = search;
        }
    }

}
