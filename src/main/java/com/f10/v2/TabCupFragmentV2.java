/*
 * Shows one of three lists, chosen by fragmentType: matches grouped under header rows (1), a paged
 * team news feed (2), or standings grouped under header rows (5). onResume starts the web request
 * for the current mode through ConnectionsWSFan10. The matching handler parses the JSON with
 * JSONParser into matchesGrouped, newsList or standingList, and a loadList method rebuilds the
 * shared itemList that a single AdapterGeneric renders. Header rows collapse and expand their
 * group in place, and the collapsed headers are stored as strings in SharedPreferences so each
 * rebuild hides the same groups. onclickOption collapses or expands every group at once.
 */
package com.f10.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.InstagramDetailActivity;
import com.zalvonor.fan10.NewDetailActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Standing;
import com.zalvonor.fan10.fragment.IReference;
import com.zalvonor.fan10.item.ItemFeed;
import com.zalvonor.fan10.item.ItemInstagram;
import com.zalvonor.fan10.item.ItemTwitter;
import com.zalvonor.fan10.utils.Constants;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabCupFragmentV2 extends Fragment implements OnListenerOptionAB {

    /**
     * Inflated once and kept across onCreateView calls, so the list and its adapter survive the
     * view being detached; onDestroyView pulls it out of its parent so it can be attached again.
     */
    private View view;
    private ListView listView;
    private ProgressDialog dialog;
    /**
     * Mode switch read by onResume, the row click handler, expandsAll and compressALL: 1 shows
     * matches, 2 shows news, 5 shows standings, and any other value loads nothing. It must be set
     * before the fragment resumes.
     */
    private int fragmentType;
    /**
     * Only used as the team argument of the news request.
     */
    private int teamId;
    private List<MatchObject> matchs = new ArrayList<MatchObject>();
    private List<News> newsList = new ArrayList<News>();
    /**
     * Supplies the competition id for the match and standings requests; when it is null the
     * requests are sent with id 0.
     */
    private Competition competition;
    private AdapterGeneric adapter;
    /**
     * Shared by all three list builders and handed to the adapter when the adapter is first
     * created, so the builders clear and refill this same list and then call notifyDataSetChanged
     * instead of assigning a new list.
     */
    private List<Item> itemList;

    /**
     * Host that shows and hides the placeholder. In modes 1 and 2 the first request calls it
     * without a null check, so it must be set before the first resume.
     */
    public IReference reference;
    /**
     * News page to request next. It starts at 1 and is raised by one each time the trailing "more"
     * row is tapped.
     */
    private int page = 1;
    /**
     * Page count taken from the "pages" field of the last news response; loadListNews compares it
     * with page to decide whether to append the "more" row.
     */
    private int totalPages;
    /**
     * Each string lists the collapsed dividers, each written as "-" plus the divider. For example,
     * collapsing "A" and then "B" gives "-A-B", and expanding "A" again leaves "-B". Membership in
     * compressedGroup is tested with contains(), so it is a substring match, while entries of
     * compressedMatch are matched whole. Both strings are persisted in
     * SharedPreferences, so the state survives restarts.
     */
    private String compressedMatch = new String(),
            compressedGroup = new String();
    /**
     * Maps each header text to the matches listed under it. It is replaced on every successful
     * match response and stays null until the first one.
     */
    private HashMap<String, ArrayList<MatchObject>> matchesGrouped;
    /**
     * Maps each header text to the standings rows of that group, replaced on every successful
     * standings response.
     */
    private HashMap<String, LinkedList<Standing>> standingList;
    public Constants.Cups cup;
    private SharedPreferences mSharedPreferences;
    /**
     * Created in onCreateView and used by every collapse and expand action to commit the collapsed
     * strings, so those actions need onCreateView to have run.
     */
    private SharedPreferences.Editor editor;

    public Competition getCompetition() {
        return competition;
    }

    public void setCompetition(Competition league) {
        this.competition = league;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflation, the list lookup and the preferences handle happen only the first time,
        // because the cached view is reused later.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_tab_team, null);
            listView = (ListView) view.findViewById(R.id.listView);
            mSharedPreferences = getActivity().getSharedPreferences(
                    "Fan10Preferences", Context.MODE_PRIVATE);
        }

        // Both collapsed strings are reread on each view creation, so the in-memory state starts
        // out equal to what was last committed.
        compressedMatch = mSharedPreferences.getString("compressed matches tabcup", "");
        compressedGroup = mSharedPreferences.getString("compressed group tab cups", "");
        editor = mSharedPreferences.edit();

        // The click listener is installed again on every onCreateView; it dispatches on the
        // current fragmentType at click time.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final android.widget.AdapterView<?> parent, View view,
                    int position, long id) {
                News news;
                switch (fragmentType) {
                    case 1:
                        // In match mode the row position is used directly as the index into
                        // matchs.
                        Intent intent = new Intent(getActivity(), MatchDetailsActivityV2.class);
                        intent.putExtra("match_detail", (Serializable) matchs.get(position));
                        startActivity(intent);
                        break;
                    case 2:
                        // Rows past the last shown news entry can only be the "more" row that
                        // loadListNews appends, so tapping it fetches the next page.
                        int newsIndex = newsIndexForRow(position);
                        if (newsIndex < 0) {// end list show more news
                            page = page + 1;
                            getTeamNews();
                        } else {
                            news = newsList.get(newsIndex);
                            Intent intent2;
                            // Type 9 opens the article detail and type 8 the image-post detail;
                            // rows of type 7 are shown by loadListNews but tapping them does
                            // nothing.
                            switch (news.getType()) {
                                case 9:
                                    intent2 = new Intent(getActivity(), NewDetailActivity.class);
                                    intent2.putExtra("selectedNew", news);
                                    startActivity(intent2);
                                    break;
                                case 8:
                                    intent2 = new Intent(getActivity(), InstagramDetailActivity.class);
                                    intent2.putExtra("mnew", news);
                                    startActivity(intent2);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A progress dialog left over from an earlier request is dismissed before a new one may be
        // started.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Matches and standings reload on every resume. News is fetched on resume only while none
        // is held, and further pages come from the "more" row in the click handler.
        switch (fragmentType) {
            case 1:
                getMatches();
                break;
            case 2:
                if (newsList.isEmpty()) {
                    getTeamNews();
                }
                break;
            case 5:
                getStandings();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the matches of the current competition and hands the reply to handlerResponseGames.
     * The loading placeholder is shown only while no groups are held, so a reload on resume keeps
     * the previous rows on screen under the progress dialog.
     */
    private void getMatches() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (matchesGrouped == null || matchesGrouped.isEmpty()) {
                reference.showPlaceHolder(R.string.loading, R.color.orange_action_bar);
            }
            // One progress dialog at a time: a new one is created only when none is showing, so
            // repeated resumes do not stack dialogs.
            if (dialog == null || !dialog.isShowing()) {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.loading));
            }
            ConnectionsWSFan10 connectionWSF = new ConnectionsWSFan10(getActivity());
            int comp = competition != null ? competition.getCompetitionId() : 0;
            connectionWSF.consultaPartidosLiga(comp, handlerResponseGames);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * Requests the current page of news for teamId and hands the reply to handlerResponseNews.
     */
    private void getTeamNews() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (newsList != null && newsList.isEmpty()) {
                reference.showPlaceHolder(R.string.loading, R.color.orange_action_bar);
            }
            if (dialog == null || !dialog.isShowing()) {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.loading));
            }
            ConnectionsWSFan10 connectionWSF = new ConnectionsWSFan10(getActivity());
            connectionWSF.getTeamNews(teamId, page, handlerResponseNews);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * Requests the standings of the current competition. Because of the null check the placeholder
     * is not shown before the first standings response.
     */
    private void getStandings() {
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (standingList != null && standingList.isEmpty()) {
                reference.showPlaceHolder(R.string.loading, R.color.orange_action_bar);
            }
            if (dialog == null || !dialog.isShowing()) {
                dialog = ProgressDialog.show(getActivity(), "",
                        getResources().getString(R.string.loading));
            }
            ConnectionsWSFan10 connectionWSF = new ConnectionsWSFan10(getActivity());
            int comp = competition != null ? competition.getCompetitionId() : 0;
            connectionWSF.consultaStandingsLiga(comp, "S", handlerResponseStandings);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            showAlert(getResources().getString(R.string.no_internet), getActivity());
        }
    }

    /**
     * Turns the match reply into matchesGrouped and rebuilds the list, or shows an alert or
     * placeholder on a non-200 status, an empty result or bad JSON.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseGames
            = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(
                ManagerConnection.ConnectionResponse response) {
            // Like the other handlers, this one does nothing more once the fragment is not
            // visible or reference is null.
            if (dialog != null) {
                dialog.dismiss();
            }
            // The dialog is dismissed first so it closes even when the fragment is no longer on
            // screen.
            if (!isVisible() || reference == null) {
                return;
            }
            reference.hiddenPlaceHolder();
            if (response.getStatusCode() != 200) {
                showAlert(getResources().getString(R.string.error_no_matches_team), getActivity());
            } else {
                try {
                    String res = response.getResponse();
                    // On a Spanish default locale the English stage names in the raw reply are
                    // rewritten before parsing, so the header texts, and therefore the entries
                    // stored in the collapsed string, are the translated names.
                    if (Locale.getDefault().getLanguage().equals("es")) {
                        res = response.getResponse().replace("Group stage", "Grupos")
                                .replace("Quarter-finals", "Cuartos de final")
                                .replace("Semi-finals", "Semi finales")
                                .replace("3rd Place Final", "3er puesto")
                                .replace("Final", "Final");
                    }
                    JSONArray mJsonArray = new JSONArray(res);
                    JSONParser parser = new JSONParser(getActivity());

                    // The parser groups the array by header text; a null or empty map leads to the
                    // no-matches placeholder instead of a list.
                    matchesGrouped = parser.parseAmericaCupMatches(mJsonArray);
                    if (matchesGrouped == null || matchesGrouped.isEmpty()) {
                        reference.showPlaceHolder(R.string.error_no_matches_team,
                                R.color.gray_normal_v2);
                    } else {

                        loadListMatchs();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.e("TabCupFragmentV2", e.getMessage());
                    reference.showPlaceHolder(R.string.error_no_matches_team,
                            R.color.gray_normal_v2);
                }
            }
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isVisible() && reference != null) {
                reference.hiddenPlaceHolder();
                showAlert(getResources().getString(R.string.error_no_matches_team), getActivity());
                Log.e("TabCupFragmentV2", message);
            }
        }
    };

    /**
     * Turns the news reply into newsList and rebuilds the feed. Unlike the other two handlers, its
     * success path checks only isVisible before using reference.
     */
    ManagerConnection.ConnectionHandlerResponse handlerResponseNews
            = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isVisible()) {
                reference.hiddenPlaceHolder();
                if (response.getStatusCode() != 200) {
                    showAlert(getResources().getString(R.string.error_no_news), getActivity());
                } else {
                    try {
                        // The reply is an object whose "news" array holds the entries and whose
                        // "pages" field holds the page count.
                        JSONObject object = new JSONObject(response.getResponse());
                        JSONArray mJsonArray = object.optJSONArray("news");
                        JSONParser parser = new JSONParser(getActivity());
                        ArrayList<News> temp = parser.parseNews(mJsonArray);
                        // optInt gives 0 when "pages" is missing, and with totalPages at 0 no
                        // "more" row is added.
                        totalPages = object.optInt("pages");
                        // Page 0 replaces the held list and any other page appends to it; for
                        // example, 10 held entries plus 10 from the next page give 20.
                        if (page == 0) {
                            newsList = temp;
                        } else {
                            newsList.addAll(temp);
                        }
                        if (newsList != null && !newsList.isEmpty()) {
                            loadListNews();
                        } else {
                            // An empty result on the first page ends in the no-news placeholder
                            // instead of an empty list.
                            reference.showPlaceHolder(
                                    R.string.error_no_news, R.color.gray_normal_v2);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showAlert(getResources().getString(R.string.error_no_news), getActivity());
                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isVisible() && reference != null) {
                reference.hiddenPlaceHolder();
                showAlert(getResources().getString(R.string.error_no_news), getActivity());
            }
        }
    };

    ManagerConnection.ConnectionHandlerResponse handlerResponseStandings
            = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // Here the dialog is dismissed only inside the visibility check, after which the reply
            // becomes standingList and the list is rebuilt.
            if (isVisible() && reference != null) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                reference.hiddenPlaceHolder();
                if (response.getStatusCode() != 200) {
                    reference.showPlaceHolder(R.string.cup_error_no_standings,
                            R.color.gray_normal_v2);
                } else {
                    try {
                        JSONObject object = new JSONObject(response.getResponse());

                        JSONParser parser = new JSONParser(getActivity());
                        // The whole reply object goes to the parser, which returns the rows keyed
                        // by group header.
                        standingList = parser.parseAmericaCupStandings(object);
                        if (standingList == null || standingList.isEmpty()) {
                            reference.showPlaceHolder(R.string.cup_error_no_standings,
                                    R.color.gray_normal_v2);
                        } else {
                            loadListStandings();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        reference.showPlaceHolder(R.string.cup_error_no_standings,
                                R.color.gray_normal_v2);
                    }
                }
            }
        }

        @Override
        public void onError(String message) {
            if (dialog != null) {
                dialog.dismiss();
            }
            if (isVisible() && reference != null) {
                reference.showPlaceHolder(R.string.cup_error_no_standings, R.color.gray_normal_v2);
            }
        }
    };

    /**
     * Toggles one standings header. The tag of the tapped header is its header text, and the
     * header's colour shows the state: orange when expanded and gray when collapsed. Membership is
     * tested with contains(), as the field comment describes.
     */
    View.OnClickListener compressListListenerGroups = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String divider = (String) v.getTag();
            TextView team = (TextView) v;
            // Expanding removes "-" plus the header text from the stored string, commits it, and
            // inserts the group's rows straight after its header.
            if (compressedGroup.contains(divider)) {
                compressedGroup = compressedGroup.replace("-".concat(divider), "");
                editor.putString("compressed group tab cups", compressedGroup);
                editor.commit();
                team.setTextColor(getActivity().getResources().getColor(R.color.orange_action_bar));
                // Iterating a copy lets rows be inserted into the live list. The loop stops at the
                // first matching header, and nothing is inserted before that point, so index i
                // names the same row in both lists. Example: a header at row 3 with 4 standings
                // puts new rows at 4, 5, 6 and 7.
                List<Item> cloneItemList = new ArrayList<Item>(itemList);
                for (int i = 0; i < cloneItemList.size(); i++) {
                        if (cloneItemList.get(i) instanceof ItemMatchCupV2) {
                                if (((ItemMatchCupV2) cloneItemList.get(i)).getDivider().equals(divider)) {
                                    ItemMatchCupV2 itemGroup = ((ItemMatchCupV2) itemList.get(i));
                                    itemGroup.setExpand(false);
                                    ArrayList<MatchObject> items = matchesGrouped.get(divider);
                                    if (items != null) {
                                        for (int j = 0; j < items.size(); j++) {
                                            ItemMatchCupV2 item = new ItemMatchCupV2();
                                            item.setClickListener(onClickListenerMatchList);
                                            item.setData(items.get(j));
                                            itemList.add(i + j + 1, item);
                                        }
                                    }
                                    break;
                                }
                        } else {
                            // Any row that is not a match row is treated as a standings row, and
                            // its header text is compared ignoring case.
                            if (((ItemStandingCupV2) cloneItemList.get(i)).getDivider()
                                    .equalsIgnoreCase(divider)) {
                                ItemStandingCupV2 itemGroup = ((ItemStandingCupV2) itemList.get(i));
                                itemGroup.setExpand(false);
                                LinkedList<Standing> items = standingList.get(divider);
                                if (items != null) {
                                    for (int j = 0; j < items.size(); j++) {
                                        ItemStandingCupV2 item = new ItemStandingCupV2();
                                        item.setData(items.get(j));
                                        // position is the row's place within its group, counted
                                        // from 0, the same value loadListStandings gives it.
                                        item.position = j;
                                        itemList.add(i + j + 1, item);
                                    }
                                }
                                break;
                            }
                        }
                }
                adapter.notifyDataSetChanged();
            } else {
                team.setTextColor(getActivity().getResources().getColor(R.color.gray_normal_v2));
                compressedGroup = compressedGroup.concat("-" + divider);
                editor.putString("compressed group tab cups", compressedGroup);
                editor.commit();
                // index follows positions in the copy. The matching header is met before any
                // removal, so itemList.get(index) is still that header. After it, each row with an
                // empty header text is removed, and the next row with a non-empty header text ends
                // the run. Example: [H1, a, b, H2, c] with H1 collapsed becomes [H1, H2, c].
                int index = 0;
                boolean delete = false;
                List<Item> cloneItemList = new ArrayList<Item>(itemList);
                for (Item item : cloneItemList) {
                        if (item instanceof ItemMatchCupV2) {
                            ItemMatchCupV2 itemGroup = (ItemMatchCupV2) item;
                            if (delete) {
                                if (itemGroup.getDivider().isEmpty()) {
                                    itemList.remove(item);
                                } else {
                                    delete = false;
                                }
                            }
                            if (itemGroup.getDivider().equalsIgnoreCase(divider)) {
                                ((ItemMatchCupV2) itemList.get(index)).setExpand(true);
                                delete = true;
                            }
                        } else {
                            ItemStandingCupV2 itemGroup = (ItemStandingCupV2) item;
                            if (delete) {
                                if (itemGroup.getDivider().isEmpty()) {
                                    itemList.remove(item);
                                } else {
                                    delete = false;
                                }
                            }
                            if (itemGroup.getDivider().equalsIgnoreCase(divider)) {
                                ((ItemStandingCupV2) itemList.get(index)).setExpand(true);
                                delete = true;
                            }
                        }
                        index++;
                }
                adapter.notifyDataSetChanged();
            }

        }
    };
    /**
     * Same toggle as compressListListenerGroups, for match headers. It uses the "compressed
     * matches tabcup" key and isCompressed, so an entry counts only when it equals the header
     * text.
     */
    View.OnClickListener compressListListenerMatch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String divider = (String) v.getTag();
            TextView team = (TextView) v;
            if (isCompressed(compressedMatch, divider)) {
                compressedMatch = compressedMatch.replace("-".concat(divider), "");
                editor.putString("compressed matches tabcup", compressedMatch);
                editor.commit();
                team.setTextColor(getActivity().getResources().getColor(R.color.orange_action_bar));
                List<Item> cloneItemList = new ArrayList<Item>(itemList);
                for (int i = 0; i < cloneItemList.size(); i++) {
                        if (cloneItemList.get(i) instanceof ItemMatchCupV2) {
                                if (((ItemMatchCupV2) cloneItemList.get(i)).getDivider().equals(divider)) {
                                    ItemMatchCupV2 itemGroup = ((ItemMatchCupV2) itemList.get(i));
                                    itemGroup.setExpand(false);
                                    // The group's matches are taken from matchesGrouped under the
                                    // exact header text, and each new row gets
                                    // onClickListenerMatchList so taps open the match detail.
                                    ArrayList<MatchObject> items = matchesGrouped.get(divider);
                                    if (items != null) {
                                        for (int j = 0; j < items.size(); j++) {
                                            ItemMatchCupV2 item = new ItemMatchCupV2();
                                            item.setClickListener(onClickListenerMatchList);
                                            item.setData(items.get(j));
                                            itemList.add(i + j + 1, item);
                                        }
                                    }
                                    break;
                                }
                        } else {
                            if (((ItemStandingCupV2) cloneItemList.get(i)).getDivider()
                                    .equalsIgnoreCase(divider)) {
                                ItemStandingCupV2 itemGroup = ((ItemStandingCupV2) itemList.get(i));
                                itemGroup.setExpand(false);
                                LinkedList<Standing> items = standingList.get(divider);
                                if (items != null) {
                                    for (int j = 0; j < items.size(); j++) {
                                        ItemStandingCupV2 item = new ItemStandingCupV2();
                                        item.setData(items.get(j));
                                        itemList.add(i + j + 1, item);
                                    }
                                }
                                break;
                            }
                        }
                }
                adapter.notifyDataSetChanged();
            } else {
                team.setTextColor(getActivity().getResources().getColor(R.color.gray_normal_v2));
                compressedMatch = compressedMatch.concat("-" + divider);
                editor.putString("compressed matches tabcup", compressedMatch);
                editor.commit();
                int index = 0;
                boolean delete = false;
                List<Item> cloneItemList = new ArrayList<Item>(itemList);
                for (Item item : cloneItemList) {
                        if (item instanceof ItemMatchCupV2) {
                            ItemMatchCupV2 itemGroup = (ItemMatchCupV2) item;
                            if (delete) {
                                if (itemGroup.getDivider().isEmpty()) {
                                    itemList.remove(item);
                                } else {
                                    delete = false;
                                }
                            }
                            if (itemGroup.getDivider().equalsIgnoreCase(divider)) {
                                ((ItemMatchCupV2) itemList.get(index)).setExpand(true);
                                delete = true;
                            }
                        } else {
                            ItemStandingCupV2 itemGroup = (ItemStandingCupV2) item;
                            if (delete) {
                                if (itemGroup.getDivider().isEmpty()) {
                                    itemList.remove(item);
                                } else {
                                    delete = false;
                                }
                            }
                            if (itemGroup.getDivider().equalsIgnoreCase(divider)) {
                                ((ItemStandingCupV2) itemList.get(index)).setExpand(true);
                                delete = true;
                            }
                        }
                    index++;
                }
                adapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Opens the match detail for a tapped match row; the row's tag must be a MatchObject, and any
     * other tag is ignored.
     */
    View.OnClickListener onClickListenerMatchList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object obj = v.getTag();
            if (obj instanceof MatchObject) {
                final MatchObject selectedMO = (MatchObject) v.getTag();
                Intent intent = new Intent(getActivity(), MatchDetailsActivityV2.class);
                intent.putExtra("match_detail", selectedMO);
                startActivity(intent);
            }
        }
    };

    /**
     * Rebuilds itemList from matchesGrouped. Each group contributes a header row, followed by one
     * row per match unless the header is listed in compressedMatch. Groups appear in HashMap
     * iteration order, which HashMap does not define.
     */
    public void loadListMatchs() {
        try {
            // With no groups the list is emptied, the adapter is refreshed and hidden, and the
            // no-matches placeholder is shown.
            if (matchesGrouped == null || matchesGrouped.isEmpty()) {
                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }
                if (adapter == null) {
                    this.adapter = new AdapterGeneric(getActivity(), itemList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                listView.setVisibility(View.GONE);
                reference.showPlaceHolder(R.string.error_no_matches_team, R.color.gray_normal_v2);
            } else {
                listView.setVisibility(View.VISIBLE);
                reference.hiddenPlaceHolder();
                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }
                ArrayList<MatchObject> items;
                for (Map.Entry<String, ArrayList<MatchObject>> entry : matchesGrouped.entrySet()) {
                    items = entry.getValue();
                    String divider = entry.getKey();
                    ItemMatchCupV2 itemGroup = new ItemMatchCupV2();
                    itemGroup.setDivider(divider);
                    itemGroup.setShouldHideDividerOptions(true);
                    itemGroup.setOnClickListenerCompress(compressListListenerMatch);
                    // A collapsed header gets setExpand(true) and no match rows. For example, with
                    // compressedMatch "-Grupos" the "Grupos" header is shown alone.
                    if (isCompressed(compressedMatch, divider)) {
                        itemGroup.setExpand(true);
                    }
                    itemList.add(itemGroup);
                    if (isCompressed(compressedMatch, divider)) {
                        continue;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        ItemMatchCupV2 item = new ItemMatchCupV2();
                        item.setShouldHideDividerOptions(true);
                        item.setClickListener(onClickListenerMatchList);
                        item.setData(items.get(i));
                        itemList.add(item);
                    }
                }

                // The adapter is created once and bound to itemList; later rebuilds only notify
                // it.
                if (adapter == null) {
                    this.adapter = new AdapterGeneric(getActivity(), itemList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            Log.e("MatchesFragment", "Error loading list");
        }
    }

    /**
     * Rebuilds itemList from standingList in the same header-then-rows layout as loadListMatchs.
     * Collapsed headers are found with contains() on compressedGroup, and the view changes are
     * posted to the UI thread.
     */
    public void loadListStandings() {
        try {
            if (standingList == null || standingList.isEmpty()) {
                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }
                if (adapter == null) {
                    this.adapter = new AdapterGeneric(getActivity(), itemList);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
                reference.showPlaceHolder(R.string.cup_error_no_standings, R.color.gray_normal_v2);
            } else {
                // When the fragment has no activity, neither the visibility change nor the adapter
                // update runs, although itemList is still rebuilt.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            listView.setVisibility(View.VISIBLE);
                        }
                    });
                }
                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }
                LinkedList<Standing> items;
                for (Map.Entry<String, LinkedList<Standing>> entry : standingList.entrySet()) {
                    items = entry.getValue();
                    String divider = entry.getKey();
                    ItemStandingCupV2 itemGroup = new ItemStandingCupV2();
                    itemGroup.setDivider(divider);
                    itemGroup.setOnClickListenerCompress(compressListListenerGroups);
                    if (compressedGroup.contains(divider)) {
                        itemGroup.setExpand(true);
                    }
                    itemList.add(itemGroup);

                    if (compressedGroup.contains(divider)) {
                        continue;
                    }
                    for (int i = 0; i < items.size(); i++) {
                        ItemStandingCupV2 item = new ItemStandingCupV2();
                        item.setData(items.get(i));
                        // position is the row's place within its group, counted from 0.
                        item.position = i;
                        itemList.add(item);
                    }
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable(){
                        @Override
                        public void run(){
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("MatchesFragment", "Error loading list");
        }
    }

    /**
     * Rebuilds itemList from the whole of newsList. Type 9 becomes a feed row, 8 an image-post row
     * and 7 a tweet row, and entries of any other type get no row. A trailing "more" row is added
     * while pages remain.
     */
    private void loadListNews() {
        if (itemList == null) {
            itemList = new ArrayList<Item>();
        } else {
            itemList.clear();
        }
        Item item;
        News news;
        for (int i = 0; i < newsList.size(); i++) {
            news = newsList.get(i);
            switch (news.getType()) {
                case 9:
                    item = new ItemFeed(getActivity());
                    item.setData(newsList.get(i));
                    itemList.add(item);
                    break;
                case 8:
                    item = new ItemInstagram(getActivity());
                    item.setData(newsList.get(i));
                    itemList.add(item);
                    break;
                case 7:
                    item = new ItemTwitter(getActivity());
                    item.setData(newsList.get(i));
                    itemList.add(item);
                    break;
                default:
                    break;
            }
        }
        // The "more" row appears only while pages remain. For example, with 3 pages it shows at
        // page 1 and page 2, and not at page 3.
        if (totalPages > 1 && page < totalPages) {
            ItemFeed itemPage = new ItemFeed(getActivity());
            itemPage.setAddPage(true);
            itemList.add(itemPage);
        }

        if (adapter == null) {
            this.adapter = new AdapterGeneric(getActivity(), itemList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Maps a list row back to its index in newsList by counting only types 9, 8 and 7, the same
     * types loadListNews turns into rows. It returns -1 for a row past the last entry. Example:
     * types [9, 3, 8] give row 0 to index 0, row 1 to index 2, and row 2 to -1.
     */
    private int newsIndexForRow(int position) {
        int row = 0;
        for (int i = 0; i < newsList.size(); i++) {
            int type = newsList.get(i).getType();
            if (type == 9 || type == 8 || type == 7) {
                if (row == position) {
                    return i;
                }
                row++;
            }
        }
        return -1;
    }

    /**
     * Whole-entry test on the "-"-joined string. Appending "-" lets the last entry match too: with
     * "-A-B", divider "B" matches because "-A-B-" contains "-B-", and divider "AB" does not. An
     * empty string matches nothing.
     */
    private static boolean isCompressed(String compressed, String divider) {
        return (compressed + "-").contains("-" + divider + "-");
    }

    /**
     * Shows a modal message titled with the app name, with a single button that closes it.
     */
    public void showAlert(String message, android.content.Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(message);
        builder.setTitle(R.string.app_name);
        builder.setPositiveButton(R.string.accept,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create().show();
    }

    public int getFragmentType() {
        return fragmentType;
    }

    public void setFragmentType(int fragmentType) {
        this.fragmentType = fragmentType;
    }

    public int getTeamId() {
        return teamId;
    }

    public void setTeamId(int teamId) {
        this.teamId = teamId;
    }

    /**
     * Removes every child of the cached view's parent, which detaches the cached view so the next
     * onCreateView can return it again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();
            }
        }
    }

    public Constants.Cups getCup() {
        return cup;
    }

    public void setCup(Constants.Cups cup) {
        this.cup = cup;
    }

    /**
     * Handles the two options from the host: option 1 collapses every group and option 2 expands
     * them all. In both cases the option view passed in is hidden.
     */
    @Override
    public void onclickOption(int idOption, View v) {
        switch (idOption) {
            case R.id.tv_option_1:
                v.setVisibility(View.GONE);
                compressALL();
                break;

            case R.id.tv_option_2:
                v.setVisibility(View.GONE);
                expandsAll();
                break;
        }
    }

    /**
     * Clears the collapsed string for the current mode, commits it and rebuilds the list. It does
     * nothing when nothing is collapsed, when onCreateView has not yet created the editor, or in
     * modes other than 1 and 5.
     */
    private void expandsAll() {

        if (fragmentType == 1) {
            if (compressedMatch == null || editor == null || compressedMatch.trim().isEmpty()) {
                return;
            }
            compressedMatch = "";
            editor.putString("compressed matches tabcup", compressedMatch);
            editor.commit();
            loadListMatchs();
        }

        if (fragmentType == 5) {
            if (compressedGroup == null || editor == null || compressedGroup.trim().isEmpty()) {
                return;
            }
            compressedGroup = "";
            editor.putString("compressed group tab cups", compressedGroup);
            editor.commit();
            loadListStandings();
        }
    }

    /**
     * Writes every current divider into the collapsed string, for example "-A-B-C" for groups A, B
     * and C, then rebuilds the list. With no matches loaded the match case does nothing.
     * standingList must already be loaded, because it is iterated without a null check.
     */
    private void compressALL() {
        if (fragmentType == 1 && matchesGrouped != null) {
            compressedMatch = "";
            for (Map.Entry<String, ArrayList<MatchObject>> entry : matchesGrouped.entrySet()) {
                String divider = entry.getKey();
                compressedMatch = compressedMatch.concat("-" + divider);
            }
            editor.putString("compressed matches tabcup", compressedMatch);
            editor.commit();
            loadListMatchs();
        }
        if (fragmentType == 5) {
            compressedGroup = "";
            // Iterating standingList gives every group header currently loaded, each of which
            // becomes one "-" entry.
            for (Map.Entry<String, LinkedList<Standing>> entry : standingList.entrySet()) {
                String divider = entry.getKey();
                compressedGroup = compressedGroup.concat("-" + divider);
            }
            editor.putString("compressed group tab cups", compressedGroup);
            editor.commit();
            loadListStandings();
        }
    }
}
