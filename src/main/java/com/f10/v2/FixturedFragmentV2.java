/*
 * Shows a league's matches grouped by date in one list of date-header rows and match rows. Each
 * header can be collapsed, and the collapsed state is kept in shared preferences. On resume the
 * list is either rebuilt from the matches already held, or the web service is asked for the dates,
 * which seeds matchesByDate and then fetches the first date's matches. Each per-date response is
 * filtered to that date, stored under dateSearch and triggers a full rebuild of itemList.
 * setLeague must run before the first resume, because both requests read league.
 */
package com.f10.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Competition;
import com.zalvonor.fan10.entities.Day;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.Log;
import com.zalvonor.fan10.utils.LogEvent;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.auth.RequestToken;

public class FixturedFragmentV2 extends Fan10StartBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set only on the first onCreateView; compressDivider and expandsDivider do nothing while
     * editor is null.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences mSharedPreferences;
    private TextView tvNoMatches;
    private ProgressDialog dialog;
    /**
     * Public refresh interval in milliseconds, one minute.
     */
    public static final int TIMER_REFRESH = 60000;
    private static final int CLOSER_MATCHS = 1;
    private View view;
    //TWITTER
    private Twitter twitter;
    private RequestToken requestToken;
    private String twit = "";
    private String screenPath;
    //LIST
    private ListView listView;
    /**
     * Maps each date key to that date's matches, kept in the keys' string order by the TreeMap. A
     * null value means the date was listed but its matches were not fetched yet. The map is
     * cleared in onDestroyView, so the next resume refetches.
     */
    private TreeMap<String, LinkedList<MatchObject>> matchesByDate;
    /**
     * Backing list of the adapter. Each header row (typeItemLeague 13) is followed by its match
     * rows (11) while it is open. Rows are added and removed in place, so the adapter must be
     * notified after each change.
     */
    private List<Item> itemList;
    private AdapterGeneric adapter;
    private Competition league;
    /**
     * Last view shown by myListener, hidden again when another view is tapped.
     */
    private View lastSelected = null;
    /**
     * Collapsed date keys, each prefixed with the "!&&XX&&!" separator; keys A and B give
     * "!&&XX&&!A!&&XX&&!B". The value is mirrored under "compressed fixtured" in preferences.
     */
    private String compressed = new String();
    private static final String LEAGUES_COMPRESSED = "leaguesCompressed";

    /**
     * Keeps at most one tapped view visible: the previous one is hidden before the new one is
     * shown.
     */
    View.OnClickListener myListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (lastSelected != null) {
                lastSelected.setVisibility(View.GONE);
            }
            v.setVisibility(View.VISIBLE);
            lastSelected = v;
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sent on every view creation, including when the cached view is reused.
        LogEvent.getInstance(getActivity()).sendEvent("Matches");

        // The inflated view is cached in the field and reused when the view is recreated, so
        // components and preferences are set up only once. onDestroyView detaches it from its old
        // parent so it can be returned again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_fixtured_v2, null);
            initComponents();

            mSharedPreferences = getActivity().getSharedPreferences("Fan10Preferences", Context.MODE_PRIVATE);
            // Restores the headers collapsed earlier; when the key is absent, no header starts
            // collapsed.
            compressed = mSharedPreferences.getString("compressed fixtured", "");
            editor = mSharedPreferences.edit();
        }

        // Looked up on every call, unlike the other components, and registered again as the item
        // click listener.
        listView = (ListView) view.findViewById(R.id.ptr_layout);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();

        // Reuses the fetched matches unless setLeague switched competition or onDestroyView
        // emptied the map. reload is reset here, so only one refetch follows a league change.
        if (matchesByDate!=null && !matchesByDate.isEmpty() && !reload) {
            loadListMAtchByDate();
        } else {
          reload=false;
            getDatesMatches();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the refresh timer whenever the fragment leaves the foreground.
        canceltimerRefresh();
    }

    /**
     * Opens one date. It drops every occurrence of the date's token from compressed, saves it,
     * clears the header's expand flag and inserts the date's matches right after the header. For a
     * header at index 4 with three matches, rows go to 5, 6 and 7. The loop walks a copy, and the
     * indexes stay aligned because keys come from a map, so only one header matches. If the date
     * has no matches yet, getMatchByDate is called and its response rebuilds the whole list.
     */
    protected void expandsDivider(String dateKeyHeader) {
        if (compressed != null && editor != null && itemList != null && adapter != null) {
            compressed = compressed.replace("!&&XX&&!" + dateKeyHeader, "");
            editor.putString("compressed fixtured", compressed);
            editor.commit();
            List<Item> auxList = new ArrayList<Item>(itemList);
            for (int i = 0; i < auxList.size(); i++) {

                Item iDivider = auxList.get(i);
                if (((ItemFixturedV2) iDivider).dateKeyHeader != null && dateKeyHeader != null &&
                        ((ItemFixturedV2) iDivider).dateKeyHeader.equals(dateKeyHeader) &&
                        ((ItemFixturedV2) iDivider).typeItemLeague == 13) {
                    ((ItemFixturedV2) iDivider).expand = false;
                    LinkedList<MatchObject> list = matchesByDate.get(dateKeyHeader);
                    if (list != null && !list.isEmpty()) {
                        for (int j = 0; j < list.size(); j++) {
                            MatchObject matchObject = list.get(j);
                            ItemFixturedV2 item = new ItemFixturedV2();
                            item.setData(matchObject);
                            item.dateKeyHeader = dateKeyHeader;
                            iDivider = item;
                            int position = j + i + 1;
                            ((ItemFixturedV2) iDivider).position = position;
                            ((ItemFixturedV2) iDivider).typeItemLeague = 11;
                            itemList.add(position, iDivider);
                        }
                    } else {

                       getMatchByDate(dateKeyHeader);
                    }

                }

            }
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Closes one date. It appends the date's token to compressed, saves it, sets the header's
     * expand flag and removes the run of match rows (type 11) that follows that header. The loop
     * walks a copy because itemList shrinks during it. Closing one key twice appends its token
     * twice; the replace in expandsDivider removes both.
     */
    protected void compressDivider(String dateKeyHeader) {
        if (compressed != null && editor != null && itemList != null && adapter != null) {
            compressed = compressed + "!&&XX&&!" + dateKeyHeader;
            editor.putString("compressed fixtured", compressed);
            editor.commit();
            Iterator<Item> it = new ArrayList<Item>(itemList).iterator();
            boolean itemsRemoved = false;
            while (it.hasNext()) {
                Item i = it.next();

                // Tested before the header check, so the header row itself is never removed. The
                // first non-match row drops the flag, so only that date's rows go.
                if (itemsRemoved && ((ItemFixturedV2) i).typeItemLeague == 11) {
                    itemList.remove(i);
                } else {
                    itemsRemoved = false;
                }
                if (((ItemFixturedV2) i).dateKeyHeader != null &&
                        ((ItemFixturedV2) i).dateKeyHeader.equals(dateKeyHeader) &&
                        ((ItemFixturedV2) i).typeItemLeague == 13) {
                    ((ItemFixturedV2) i).expand = true;
                    itemsRemoved = true;
                }
            }
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Rebuilds itemList from matchesByDate: one header per date, followed by its matches unless
     * the date is collapsed. With no dates it empties the list and shows the no-matches text. View
     * and adapter changes are posted to the UI thread; any exception is only logged.
     */
    public void loadListMAtchByDate() {
        try {
            if(matchesByDate!=null && !matchesByDate.isEmpty()) {
                if (getActivity() != null)
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listView.setVisibility(View.VISIBLE);
                            tvNoMatches.setVisibility(View.GONE);
                        }
                    });


                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }
                int i = 0;
                for (Map.Entry<String, LinkedList<MatchObject>> entry : matchesByDate.entrySet()) {
                    String key = entry.getKey();
                    LinkedList<MatchObject> lista = entry.getValue();

                    ItemFixturedV2 item = new ItemFixturedV2();

                    // A header is shown open (expand false) only when it is not collapsed and its
                    // matches are present. A date with null or empty matches shows as closed even
                    // though it is not in compressed.
                    if (!isCompressed(key) && lista != null && !lista.isEmpty()) {
                        item.expand = false;
                    } else {
                        item.expand = true;
                    }

                    // 13 marks a date header row, 11 a match row
                    item.dateKeyHeader = key;
                    item.typeItemLeague = 13;
                    // A header's position counts dates; a match row's position counts matches
                    // within its date.
                    item.position = i;

                    itemList.add(item);
                    if (!isCompressed(key)) {
                        if (lista != null && !lista.isEmpty()) {
                            for (int j = 0; j < lista.size(); j++) {
                                ItemFixturedV2 matchItem = new ItemFixturedV2();
                                matchItem.setData(lista.get(j));
                                matchItem.dateKeyHeader = key;
                                matchItem.typeItemLeague = 11;
                                matchItem.position = j;
                                itemList.add(matchItem);
                            }
                        } else {

                            // Records the empty date as collapsed, so a later header tap goes
                            // through expandsDivider and fetches it. While adapter is still null,
                            // as on the first build, compressDivider returns without doing
                            // anything.
                            compressDivider(key);
                        }
                    }
                    i++;
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter wraps itemList itself, so later in-place changes only
                            // need a notify.
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            }else{
                if (itemList == null) {
                    itemList = new ArrayList<Item>();
                } else {
                    itemList.clear();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter == null) {
                                adapter = new AdapterGeneric(getActivity(), itemList);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            listView.setVisibility(View.GONE);
                            tvNoMatches.setVisibility(View.VISIBLE);

                        }
                    });
                }
            }

        } catch (Exception e) {
            Log.e("MatchesFragment", "Error loading list");
        }
    }

    /**
     * True when key equals one whole piece of compressed after splitting on the separator, so a
     * key that is only a prefix of a stored one does not match. Any exception yields false.
     */
    private boolean isCompressed(String key) {
        try {
            String[] leaguesList = compressed.split("!&&XX&&!");
            for (int i = 0; i < leaguesList.length; i++) {
                if (leaguesList[i].equals(key)) {
                    return true;
                }
            }
        } catch (Exception e) {

        }
        return false;
    }


    private void initComponents() {
        tvNoMatches=(TextView)view.findViewById(R.id.tvNoMatches);
        view.findViewById(R.id.tv_option_1).setOnClickListener(this);
        view.findViewById(R.id.tv_option_2).setOnClickListener(this);
        view.findViewById(R.id.tv_option_3).setOnClickListener(this);

    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(matchesByDate!=null){
            matchesByDate.clear();
        }
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeAllViews();

            }
        }
        canceltimerRefresh();

    }

    /**
     * Keeps the matches whose date string, in its first ten characters and ignoring case, equals
     * dateSearch as formatted by Day; null matches and null dates are skipped. The parsed response
     * may hold other dates, so this filter is needed.
     */
    private LinkedList<MatchObject> getMatchsInTheDate(LinkedList<MatchObject> allMatches) {
        LinkedList<MatchObject> matchsDate = new LinkedList<>();
        Day day = new Day();
        day.setDateFormated(dateSearch);
        for (MatchObject m : allMatches) {
            if(m!=null && m.getMatchDate()!=null && m.getMatchDate().getDateString()!=null
                    &&m.getMatchDate().getDateString().substring(0, 10).equalsIgnoreCase(day.getDateFormated())){
                matchsDate.add(m);
            }

        }
        return matchsDate;
    }


    /**
     * Shows the message with one accept button, which only closes the dialog.
     */
    public void showAlert(String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.show();
    }
    /**
     * Date of the per-date request in flight. handlerResponse reads it to pick the JSON array and
     * the key to store under, so only one such request is tracked at a time.
     */
    private String dateSearch="";
    /**
     * Requests one date's matches for the current league and shows a progress dialog unless one is
     * already up. Null or empty dates are ignored. Without a connection it dismisses the dialog
     * and shows an alert instead.
     */
    private void getMatchByDate(String date) {
        if (date == null || date.isEmpty()) {
            return;
        }
        dateSearch=date;
        if (ManagerConnection.checkInternetConnection(getActivity())) {
            if (dialog == null || !dialog.isShowing())
                dialog=ProgressDialog.show(getActivity(),"",getResources().getString(R.string.loading));
            new ConnectionsWSFan10(getActivity()).getMatchesByDate(league.getId(), date, handlerResponse);
        } else {
            if(dialog!=null)
                dialog.dismiss();
            showAlert(getResources().getString(R.string.no_internet));
        }
    }

    public Competition getLeague() {
        return league;
    }

    /**
     * Marks a reload only when an existing league is replaced by one with a different competition
     * id. The first assignment never does, since onResume then has no matches and fetches anyway.
     */
    public void setLeague(Competition league) {
        if(this.league!=null && league.getCompetitionId()!=this.league.getCompetitionId()){
            reload =true;
        }
        this.league = league;
    }
    private boolean reload=false;
    /**
     * Cancels the timer and clears the field, so repeated calls from onPause and onDestroyView do
     * nothing more.
     */
    private void canceltimerRefresh() {
        if (timerRefresh != null) {
            timerRefresh.cancel();
            timerRefresh = null;
        }
    }

    Timer timerRefresh;



    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_option_1:
                break;
            case R.id.tv_option_2:
                break;
            case R.id.tv_option_3:
                break;
        }

    }

/**
 * Handles the per-date response and drops it when the fragment is not visible. A body starting
 * with "[" is treated as no matches. Otherwise the array under the requested date key is parsed
 * and filtered.
 */
ManagerConnection.ConnectionHandlerResponse handlerResponse= new ManagerConnection.ConnectionHandlerResponse() {
    @Override
    public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {

        if(!isVisible())return;
        if(dialog!=null)
            dialog.dismiss();
        if(connectionResponse.getStatusCode()==200) {

            try {
                JSONObject json;
                JSONArray array;
                if(!connectionResponse.getResponse().startsWith("[")) {

                    json = new JSONObject(connectionResponse.getResponse());
                    array = json.optJSONArray(dateSearch);
                }else{
                    json= new JSONObject();
                    array= new JSONArray() ;
                }
                JSONParser parser = new JSONParser(getActivity());
                LinkedList<MatchObject> matchObjectsAllDates = parser.parseMatchs(array, true);


               LinkedList<MatchObject>  matchObjects=getMatchsInTheDate(matchObjectsAllDates);
                // matchesByDate is cleared in onDestroyView, so a result arriving after that is
                // not stored.
                if(matchesByDate!=null && !matchesByDate.isEmpty()) {
                    matchesByDate.put(dateSearch,matchObjects);
                    loadListMAtchByDate();
                }

            } catch (JSONException e) {
                e.printStackTrace();
               errorShow();
                showAlert(getResources().getString(R.string.no_data) + e.getMessage());
            }

        }else{
                errorShow();

             showAlert(getResources().getString(R.string.no_data));
        }
    }

    @Override
    public void onError(String message) {
        if(!isVisible())return;

          try {
              errorShow();

              showAlert(getResources().getString(R.string.no_data));

          } catch (Exception e) {

              e.printStackTrace();

          }
        }

};
    /**
     * Handles the dates response, a JSON array of date strings. All collapse state is dropped,
     * each date becomes a key with a null value, and the first listed date's matches are fetched.
     * An empty array or an unparsable body shows the no-matches text.
     */
    ManagerConnection.ConnectionHandlerResponse responseDatesMatches = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse connectionResponse) {

            try {
                JSONArray mArray = new JSONArray(connectionResponse.getResponse());
                int count = mArray.length();
                if (count > 0) {
                    // The collapsed set is reset, in memory and in the stored "compressed fixtured".
                    compressed = "";
                    editor.putString("compressed fixtured", compressed);
                    editor.commit();
                    if (matchesByDate == null)
                        matchesByDate = new TreeMap<>();
                    else
                        matchesByDate.clear();
                    for (int i = 0; i < count; i++) {
                        String date = mArray.getString(i);

                        matchesByDate.put(date, null);
                    }
                    // Uses index 0 of the response, which need not be the TreeMap's first key.
                    getMatchByDate(mArray.getString(0));

                } else
                    errorShow();
            } catch (Exception e) {
                e.printStackTrace();
               errorShow();
            }

        }

        @Override
        public void onError(String message) {
            errorShow();
        }
    };

    /**
     * The row's kind comes from its view tag. A header holder toggles the date, a MatchObject
     * opens the match details, and an untagged row is ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e("FixturedFragmentV2", "position" + position + " " + view.getTag());
        if (view.getTag() == null)
            return;
        if (view.getTag() instanceof ItemFixturedV2.ViewHolderHeaderFixture)
            onItemClickHeader(parent, view, position);
        if (view.getTag() instanceof MatchObject)
            onItemClickNormal(parent, view, position);
    }

    private void onItemClickNormal(AdapterView<?> parent, View view, int position) {

        Intent intent= new Intent(getActivity(), MatchDetailsActivityV2.class);

        // Passes the adapter's item at that position to the detail screen under "match_detail".
        MatchObject matchObject =(MatchObject) parent.getItemAtPosition(position);
        intent.putExtra("match_detail",matchObject);
        startActivity(intent);
    }

    private void onItemClickHeader(AdapterView<?> parent, View view, int position) {

        ItemFixturedV2.ViewHolderHeaderFixture tag = (ItemFixturedV2.ViewHolderHeaderFixture) view.getTag();


        // Toggles the header between collapsed and open. A date with no fetched matches opens,
        // and so fetches them, on the first tap.
        LinkedList<MatchObject> matches = matchesByDate.get(tag.dateKey);
        if (!isCompressed(tag.dateKey) && matches != null && !matches.isEmpty())
            compressDivider(tag.dateKey);
        else
            expandsDivider(tag.dateKey);

    }

    /**
     * Fetches the league's match dates. With no connection nothing is requested and no message is
     * shown.
     */
    private void getDatesMatches() {

        if(ManagerConnection.checkInternetConnection(getActivity())) {
                ConnectionsWSFan10 connectionsWSFan10 = new ConnectionsWSFan10(getActivity());
                if (dialog == null || !dialog.isShowing())
                    dialog=ProgressDialog.show(getActivity(), "", getResources().getString(R.string.loading));
                connectionsWSFan10.getDatesMatches(league.getId(), responseDatesMatches);
            }
    }



    /**
     * Dismisses the progress dialog and swaps the list for the no-matches text.
     */
    private void errorShow(){
        if(dialog!=null && dialog.isShowing())
        dialog.dismiss();

        listView.setVisibility(View.GONE);
        tvNoMatches.setVisibility(View.VISIBLE);

    }
}
