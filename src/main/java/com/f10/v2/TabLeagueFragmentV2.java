/*
 * Shows one list for a competition, chosen by fragmentType: upcoming matches (1), paged news (2)
 * or top scorers (4). The caller sets fragmentType and league before the view is created, and each
 * onCreateView starts the matching web-service request. That request's handler parses the JSON
 * reply into a data list, and a loadList method turns the list into adapter items. All three modes
 * share one itemList and one AdapterGeneric, which are cleared and refilled rather than replaced.
 * The shownMatchs and shownNews lists mirror the item rows, so a clicked position can be mapped
 * back to its entity.
 */
package com.f10.v2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvonor.fan10.InstagramDetailActivity;
import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Player;
import com.zalvonor.fan10.item.ItemFeed;
import com.zalvonor.fan10.item.ItemInstagram;
import com.zalvonor.fan10.item.ItemTwitter;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabLeagueFragmentV2 extends Fragment{

    private ListView listView;
    private TextView tvListEmpty;
    private ProgressBar loading;
    private AdapterGeneric adapter;
    private List<Item> itemList;
    /**
     * page is the last news page loaded successfully, and totalPages is the "pages" count from the
     * last reply. requestedPage is the page asked for and becomes page only when that reply
     * parses.
     */
    private int page = 1;
    private int totalPages;
    private int requestedPage = 1;
    private View view;

    /**
     * matchs holds every parsed match. shownMatchs holds only those turned into rows, in row
     * order, so a list position indexes it directly.
     */
    private List<MatchObject> matchs = new ArrayList<MatchObject>();
    private List<Player> topScoreList = new ArrayList<Player>();
    private List<News> newsList = new ArrayList<News>();
    private List<MatchObject> shownMatchs = new ArrayList<MatchObject>();
    /**
     * Only news of types 7, 8 and 9 get rows, so shownNews, not newsList, lines up with the list
     * rows.
     */
    private List<News> shownNews = new ArrayList<News>();

    /**
     * Only 1, 2 and 4 start a request and handle clicks. Any other value leaves the list unloaded.
     */
    private int fragmentType;
    public OverViewHeaderV2 header;
    /**
     * Must be set before onCreateView, since the requests read league.getCompetitionId() or
     * league.getId().
     */
    public Competition league;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreate(bundle);

        // The inflated view is kept across calls so that the list, adapter and header survive when
        // the fragment's view is recreated. onDestroyView detaches it from its parent so it can be
        // returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_team, null);
            iniView();
        }

        Log.e("Tabla","aqui");
        // A fresh request runs on every view creation. News restarts at page 1, so earlier
        // appended pages are replaced when the reply arrives.
        switch (this.fragmentType) {
            case 1:
                getTeamGames();
                break;
            case 2:
                requestedPage = 1;
                getTeamNews();
                break;
            case 4:
                getTopScore();
                break;
        }

        return view;
    }

    private void iniView() {
        listView = (ListView) view.findViewById(R.id.listView);
        tvListEmpty = (TextView) view.findViewById(R.id.tv_list_empty);
        loading = (ProgressBar) view.findViewById(R.id.loading);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (fragmentType) {
                    case 1:
                        Intent in = new Intent(getActivity(), MatchDetailsActivityV2.class);
                        // The match list gets no header, so position indexes shownMatchs directly.
                        // loadListMatchs adds to itemList and shownMatchs in the same order.
                        in.putExtra("match_detail", (Serializable) shownMatchs.get(position));
                        startActivity(in);
                        break;
                    case 2:
                        // the item past the last news loads the next page
                        int row = position - listView.getHeaderViewsCount();
                        if (row < 0)
                            return;
                        if (row >= shownNews.size()) {
                            requestedPage = page + 1;
                            getTeamNews();
                            return;
                        }
                        News selectedNews = shownNews.get(row);
                        Intent intent;
                        // Twitter items (type 7) have no detail screen, so their clicks do
                        // nothing.
                        switch (selectedNews.getType()) {
                            case 8:
                                intent = new Intent(getActivity(), InstagramDetailActivity.class);
                                intent.putExtra("mnew", selectedNews);
                                startActivity(intent);
                                break;
                            case 9:
                                intent = new Intent(getActivity(), NewDetailActivity.class);
                                intent.putExtra("selectedNew", selectedNews);
                                startActivity(intent);
                                break;
                            default:
                                return;
                        }
                    default:
                        break;
                }
            }
        });
    }

    private void getTeamGames() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            // The spinner appears only on a first load, with no data yet and no empty message. A
            // refresh keeps the current rows on screen without it.
            if (matchs != null && matchs.isEmpty() && tvListEmpty.getVisibility() == View.GONE)
                loading.setVisibility(View.VISIBLE);
            final int max = 60;
            final int min = 90;
            // The two numbers go unchanged to DateParser, which builds the from and to dates sent
            // with the request.
            new ConnectionsWSFan10(getActivity()).getTeamGames(league.getCompetitionId(), DateParser.getChatDateFrom(max), DateParser.getChatDateTo(min), handlerResponseGames);
        } else {
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }


    private void getTeamNews() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (newsList != null && newsList.isEmpty() && tvListEmpty.getVisibility() == View.GONE)
                loading.setVisibility(View.VISIBLE);
            // Only requestedPage is sent. page stays as it was until the reply parses, so a failed
            // load-more can be retried from the same page.
            new ConnectionsWSFan10(getActivity()).getTeamNews(league.getCompetitionId(), requestedPage, handlerResponseNews);
        } else {
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    private void getTopScore() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (topScoreList != null && topScoreList.isEmpty() && tvListEmpty.getVisibility() == View.GONE) {
                loading.setVisibility(View.VISIBLE);
            }
            // Unlike the other requests, this one uses league.getId() and fixed arguments, and
            // keeps no paging state.
            new ConnectionsWSFan10(getActivity()).getTopScore(league.getId(), 1, 50, handlerResponseRoster);
        } else {
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    //Response handlers
    ManagerConnection.ConnectionHandlerResponse handlerResponseGames = new ManagerConnection.ConnectionHandlerResponse() {

        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Replies are ignored once the fragment is not visible, because getResources() and the
            // views need a fragment that is attached and on screen.
            if (isVisible()) {
                loading.setVisibility(View.GONE);
                if (response.getStatusCode() == 200) {
                    try {
                        // Matches arrive as a bare JSON array. If parsing fails, the stack trace
                        // is printed, the spinner is already hidden, and the old rows stay.
                        JSONArray jArray = new JSONArray(response.getResponse());
                        JSONParser jsonParser = new JSONParser(getActivity());

                        // Each reply replaces the whole match list. There is no paging for
                        // matches.
                        matchs = jsonParser.parseMatchs(jArray, false);

                        if (matchs != null && !matchs.isEmpty()) {
                            loadListMatchs();
                            tvListEmpty.setVisibility(View.GONE);
                        } else {
                            tvListEmpty.setVisibility(View.VISIBLE);
                            tvListEmpty.setText(R.string.error_no_matches_team);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlert(getResources().getString(R.string.error_no_matches_team), getActivity());
                }
            }
        }

        @Override
        public void onError(String error) {
            if (isVisible()) {
                loading.setVisibility(View.GONE);
                showAlert(getResources().getString(R.string.error_no_matches_team), getActivity());
            }
        }
    };

    ManagerConnection.ConnectionHandlerResponse handlerResponseNews = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (isVisible()) {
                loading.setVisibility(View.GONE);
                if (response.getStatusCode() == 200) {
                    try {
                        // News arrive as an object with a "news" array and a "pages" count.
                        // optJSONArray gives null when "news" is missing, and that null is handed
                        // to parseNews.
                        JSONObject jObject = new JSONObject(response.getResponse());
                        JSONArray newJsonObject = jObject.optJSONArray("news");

                        JSONParser jsonParser = new JSONParser(getActivity());
                        ArrayList<News> newsLoaded = jsonParser.parseNews(newJsonObject);

                        totalPages = jObject.optInt("pages");

                        // Page 1 replaces the list. Any other page appends the loaded news to
                        // what is already there.
                        page = requestedPage;
                        // Example: page 1 with 20 news gives 20 rows, and page 2 with 20 more
                        // gives 40. The new page is added after the rows already there.
                        if (page == 1) {
                            newsList = newsLoaded;
                        } else {
                            newsList.addAll(newsLoaded);
                        }

                        if (newsList != null && !newsList.isEmpty()) {
                            loadListNews();
                            tvListEmpty.setVisibility(View.GONE);
                        } else {
                            tvListEmpty.setVisibility(View.VISIBLE);
                            tvListEmpty.setText(R.string.error_no_news);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlert(getResources().getString(R.string.error_no_news), getActivity());
                }

            }
        }

        @Override
        public void onError(String error) {
            if (isVisible()) {
                loading.setVisibility(View.GONE);
                showAlert(getResources().getString(R.string.error_no_news), getActivity());
            }
        }
    };

    ManagerConnection.ConnectionHandlerResponse handlerResponseRoster = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (isVisible()) {
                loading.setVisibility(View.GONE);
                if (response.getStatusCode() == 200) {
                    try {
                        JSONObject jObject = new JSONObject(response.getResponse());
                        // Top scorers come in the "data" array of a JSON object.
                        JSONArray jArray = jObject.optJSONArray("data");
                        JSONParser jsonParser = new JSONParser(getActivity());

                        topScoreList = jsonParser.parseTopScore(jArray);
                        if (topScoreList != null && !topScoreList.isEmpty()) {
                            loadListTopScore();
                            tvListEmpty.setVisibility(View.GONE);
                        } else {
                            // No message text is set here, so the empty view shows whatever text
                            // it already holds.
                            tvListEmpty.setVisibility(View.VISIBLE);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    showAlert(getResources().getString(R.string.error_no_roster), getActivity());
                }

            }
        }

        @Override
        public void onError(String error) {
            if (isVisible()) {
                loading.setVisibility(View.GONE);
                showAlert(getResources().getString(R.string.error_no_roster), getActivity());
            }
        }
    };

    public void loadListMatchs() {
        // Sorts in ascending order by comparing the date strings as text. The loop below depends
        // on this order to find the first upcoming match.
        Collections.sort(matchs, new Comparator<MatchObject>() {
            public int compare(MatchObject p1, MatchObject p2) {
                return p1.getMatchDate().getDateString().compareTo(p2.getMatchDate().getDateString());
            }
        });

        if (itemList == null) {
            itemList = new ArrayList<Item>();
        } else {
            itemList.clear();
        }
        shownMatchs.clear();
        // This item is created before the loop so it can carry the last played match. A new item
        // is then made for each upcoming match.
        ItemGameV2 itemGame = new ItemGameV2();
        Date myDate = new Date();
        boolean showMatch = false;
        for (int i = 0; i < matchs.size(); i++) {

            // Example: sorted [A past, B past, C future, D future]. At i = 2, B is added as
            // lastMatchPlayed, followed by C, and then D, giving rows B, C, D. If the first match
            // is already upcoming, no played match is shown, and if every match is past, no row is
            // added.
            if (matchs.get(i).getMatchDate().getDate().compareTo(myDate) >= 0) {
                // before the first upcoming match, show the last one played
                if (!showMatch) {
                    if (i >= 1) {
                        itemGame.setData(matchs.get(i - 1));
                        itemGame.myteamID = league.getCompetitionId();
                        itemGame.lastMatchPlayed = true;
                        itemList.add(itemGame);
                        shownMatchs.add(matchs.get(i - 1));
                    }
                    showMatch = true;
                }
                itemGame = new ItemGameV2();
                itemGame.setData(matchs.get(i));
                itemGame.myteamID = league.getCompetitionId();
                itemGame.lastMatchPlayed = false;
                itemList.add(itemGame);
                shownMatchs.add(matchs.get(i));
            }

        }

        // The adapter wraps itemList itself, so later loads only mutate that list and call
        // notifyDataSetChanged. Assigning a new list to itemList would detach it from the adapter.
        if (adapter == null) {
            adapter = new AdapterGeneric(getActivity(), itemList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void loadListTopScore() {
        if (itemList == null) {
            itemList = new ArrayList<Item>();
        } else {
            itemList.clear();
        }

        ItemTopScoreV2 itemTopS = null;
        for (int i = 0; i < topScoreList.size(); i++) {
            itemTopS = new ItemTopScoreV2();
            itemTopS.setData(topScoreList.get(i));
            itemList.add(itemTopS);
        }

        if (adapter == null) {
            adapter = new AdapterGeneric(getActivity(), itemList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }


    private void loadListNews() {
        if (itemList == null) {
            itemList = new ArrayList<Item>();
        } else {
            itemList.clear();
        }

        // The header is added once, on the first news load, and only refreshed afterwards. Its
        // presence is why news clicks subtract getHeaderViewsCount().
        if (header == null) {
            header = new OverViewHeaderV2();
            header.team = null;
            listView.addHeaderView(header.getView(null, getActivity()));
        } else {
            header.refresh();
        }

        shownNews.clear();
        for (int i = 0; i < newsList.size(); i++) {

            // Rows are built only for types 7, 8 and 9. Other news are skipped, in both itemList
            // and shownNews, so the two stay aligned.
            switch (newsList.get(i).getType()) {
                case 7:
                    ItemTwitter tw = new ItemTwitter(getActivity());
                    tw.setData(newsList.get(i));
                    itemList.add(tw);
                    shownNews.add(newsList.get(i));
                    break;
                case 8:
                    ItemInstagram ins = new ItemInstagram(getActivity());
                    ins.setData(newsList.get(i));
                    itemList.add(ins);
                    shownNews.add(newsList.get(i));
                    break;
                case 9:
                    ItemFeed item = new ItemFeed(getActivity());
                    item.setData(newsList.get(i));
                    itemList.add(item);
                    shownNews.add(newsList.get(i));
                    break;
            }
        }

        // Example: with totalPages 3 and page 1, a load-more item is appended, while page 3
        // appends none. This item is not in shownNews, so its row index equals shownNews.size().
        if (totalPages > 1 && page < totalPages) {
            ItemFeed item = new ItemFeed(getActivity());
            item.setAddPage(true);
            itemList.add(item);
        }

        if (adapter == null) {
            adapter = new AdapterGeneric(getActivity(), itemList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a dialog titled with the app name, with one accept button that cancels it. context
     * must be a live Activity for the dialog to show.
     */
    public void showAlert(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the parent's children so the cached view has no parent when onCreateView returns
        // it again. A view that still has a parent cannot be added elsewhere.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null)
                parent.removeAllViews();
        }
    }

    public int getFragmentType() {
        return fragmentType;
    }

    /**
     * Read in onCreateView and in the click listener, so it must be set before the view is
     * created.
     */
    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

}
