/*
 * Shows one tab of a team screen as a list of upcoming games, paged news or the roster, chosen by
 * fragmentType 1, 2 or 3. The caller sets fragmentType and team before the view is created.
 * onCreateView builds the view once and reuses it, wires row clicks, and starts the request for
 * the current type. Each request goes through ConnectionsWSFan10 with its own handler, which
 * parses the JSON reply into matchs, newsList or rousterList and calls the matching load method.
 * Those methods rebuild the shared itemList and then either create the single AdapterGeneric or
 * notify it.
 */
package com.zalvonor.fan10.fragment;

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
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.News;
import com.zalvonor.fan10.entities.Player;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.item.ItemFeed;
import com.zalvonor.fan10.item.ItemInstagram;
import com.zalvonor.fan10.item.ItemRouster;
import com.zalvonor.fan10.utils.DateParser;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.ConstantsDefinitions;
import com.f10.v2.ItemGameV2;
import com.f10.v2.MatchDetailsActivityV2;
import com.f10.v2.OverViewHeaderV2;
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

public class TabTeamFragment extends Fragment {

	public Team team;
	/**
	 * One-based news page. Requests send page - 1, so page 2 asks the service for page 1. Failed
	 * requests step it back so the same page is tried again.
	 */
	private int page = 1;
	/**
	 * Page count from the last news reply; it decides whether a load-more row is added.
	 */
	private int totalPages;
	private List<MatchObject> matchs = new ArrayList<>();
	private List<Player> rousterList = new ArrayList<Player>();
	private List<News> newsList = new ArrayList<News>();
	private ListView listView;
	private TextView tvListEmpty;
	private ProgressBar loading;
	private AdapterGeneric adapter;
	/**
	 * Row list shared by all three loaders. Each rebuild clears it in place, so the adapter
	 * created on the first load keeps showing this same list.
	 */
	private List<Item> itemList;
	private int fragmentType;
	public OverViewHeaderV2 header;
	
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The view is kept across onCreateView calls; onDestroyView detaches it from its old
		// parent so it can be returned again.
		if (view == null) {
		

		view = inflater.inflate(R.layout.fragment_tab_team, null);

		listView = (ListView) view.findViewById(R.id.listView);
		tvListEmpty = (TextView) view.findViewById(R.id.tv_list_empty);

	

		loading = (ProgressBar) view.findViewById(R.id.loading);
		}

		// The listener is set again on every call and reads fragmentType at click time.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				News selectedNew = null;
				switch (fragmentType) {
				case 1: {
					Intent intent = new Intent(getActivity(), MatchDetailsActivityV2.class);
					// The rows show only part of matchs, so the tapped row's own match is sent.
					intent.putExtra("match_detail", (Serializable) parent.getItemAtPosition(position));
					startActivity(intent);
					break;
				}

				case 2: {
					// Type 8 opens the Instagram detail and type 9 opens the news detail. Type 7
					// rows are listed but ignore clicks. Only the load-more row has no news.
					selectedNew = (News) parent.getItemAtPosition(position);
					if (selectedNew != null) {
						switch (selectedNew.getType()) {
						case ConstantsDefinitions.NEWS_TYPE_IMAGE: {
							Intent intent = new Intent(getActivity(), InstagramDetailActivity.class);
							intent.putExtra("mnew", selectedNew);
							startActivity(intent);
							break;
						}
						case ConstantsDefinitions.NEWS_TYPE_FEED: {
							Intent intent = new Intent(getActivity(), NewDetailActivity.class);
							intent.putExtra("selectedNew", selectedNew);
							startActivity(intent);
							break;
						}
						default:
							return;
						}
					} else {
						// "load more" row: request the next page
						++page;
						getTeamNews();
					}
					break;
				}

				default:
					break;
				}

			}
		});

		switch (fragmentType) {
		case 1:
			getTeamGames();
			break;
		case 2:
			// Only the first page triggers a fetch here. Once more pages have been loaded, a
			// reused view keeps its appended rows and no request is made.
			if (page == 1)
				getTeamNews();
			break;
		case 3:
			getTeamRoster();
			break;

		default:
			break;
		}

		return view;
	}

	private void getTeamGames() {
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			// The spinner appears only on a first load, when there are no rows and no empty
			// message; later refreshes keep the current rows on screen.
			if (matchs != null && matchs.isEmpty() && tvListEmpty.getVisibility() == View.GONE)
				loading.setVisibility(View.VISIBLE);
			ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(getActivity());

			connectionsWS.getTeamGames(team.getTeamId(), DateParser.getChatDateFrom(60), DateParser.getChatDateTo(90), handlerResponseGames);
		} else {
			showAlert(getResources().getString(R.string.no_internet), getActivity());
		}
	}

	private void getTeamNews() {
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			if (newsList != null && newsList.isEmpty() && tvListEmpty.getVisibility() == View.GONE)
				loading.setVisibility(View.VISIBLE);
			ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(getActivity());
			connectionsWS.getTeamNoticia(team.getTeamId(), page - 1, handlerResponseNews);
		} else {
			// Without a connection the load-more click is undone, so tapping again requests the
			// same page. page never drops below 1.
			if (page > 1)
				--page;
			showAlert(getResources().getString(R.string.no_internet), getActivity());
		}
	}

	private void getTeamRoster() {
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			if (rousterList != null && rousterList.isEmpty() && tvListEmpty.getVisibility() == View.GONE)
				loading.setVisibility(View.VISIBLE);
			ConnectionsWSFan10 connectionsWS = new ConnectionsWSFan10(getActivity());

			connectionsWS.getTeamRoster(team.getTeamId(), handlerResponseRoster);
		} else {
			showAlert(getResources().getString(R.string.no_internet), getActivity());
		}
	}

	ManagerConnection.ConnectionHandlerResponse handlerResponseGames = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {
			// Replies that arrive while the fragment is not visible are ignored, including the
			// spinner and any alert.
			if (isVisible()) {
				loading.setVisibility(View.GONE);
				if (response.getStatusCode() == 200) {
					try {
						JSONArray object = new JSONArray(response.getResponse());
						JSONParser parser = new JSONParser(getActivity());
						matchs = parser.parseMatchs(object, false);

						if (matchs == null || matchs.isEmpty()) {
							tvListEmpty.setVisibility(View.VISIBLE);
							tvListEmpty.setText(R.string.error_no_matches_team);
						} else {
							loadListMatchs();
							tvListEmpty.setVisibility(View.GONE);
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
		public void onError(String e) {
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
						JSONObject object = new JSONObject(response.getResponse());
						JSONArray jsonArray = object.optJSONArray("news");
						JSONParser parser = new JSONParser(getActivity());

						List<News> list = parser.parseNews(jsonArray);
						// optInt returns 0 when "pages" is absent, which keeps the load-more row
						// from being added.
						totalPages = object.optInt("pages");
						// Page 1 replaces the list and later pages are appended, so after three
						// loads newsList holds all three pages in order.
						if (page == 1) {
							newsList = list;
						} else {
							newsList.addAll(list);
						}

						if (newsList == null || newsList.isEmpty()) {
							tvListEmpty.setVisibility(View.VISIBLE);
							tvListEmpty.setText(R.string.error_no_news);
						} else {
							loadListNews();
							tvListEmpty.setVisibility(View.GONE);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// A non-200 reply on a later page undoes the increment from the load-more
					// click.
					if (page > 1)
						--page;
					showAlert(getResources().getString(R.string.error_no_news), getActivity());
				}
			}
		}

		@Override
		public void onError(String e) {
			// The page is rolled back before the visibility check, so it is corrected even when no
			// error is shown.
			if (page > 1)
				--page;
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
						JSONArray object = new JSONArray(response.getResponse());

						JSONParser parser = new JSONParser(getActivity());

						rousterList = parser.parseRouster(object);

						// An empty roster shows tvListEmpty without setting its text, so it keeps
						// whatever text it already had.
						if (rousterList == null || rousterList.isEmpty()) {
							tvListEmpty.setVisibility(View.VISIBLE);
						} else {
							loadListRouster();
							tvListEmpty.setVisibility(View.GONE);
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
		public void onError(String e) {
			if (isVisible()) {
				loading.setVisibility(View.GONE);
				showAlert(getResources().getString(R.string.error_no_roster), getActivity());
			}
		}
	};

	public void loadListMatchs() {
		// Sorts by the date string compared as text. Any pair where either side lacks a date
		// string compares as equal.
		Collections.sort(matchs, new Comparator<MatchObject>() {
			@Override
			public int compare(MatchObject lhs, MatchObject rhs) {
				if (lhs == null || lhs.getMatchDate() == null || lhs.getMatchDate().getDateString() == null || rhs == null || rhs.getMatchDate() == null
						|| rhs.getMatchDate().getDateString() == null)
					return 0;

				return lhs.getMatchDate().getDateString().compareTo(rhs.getMatchDate().getDateString());
			}
		});

		if (itemList == null)
			itemList = new ArrayList<Item>();
		else
			itemList.clear();

		// This first instance is used for the last-played row; each upcoming match gets a fresh
		// one.
		ItemGameV2 itemGame = new ItemGameV2();

		Date fechaActual = new Date();
		boolean beginTeams = false;

		// Keeps matches dated now or later, plus the one just before the first of them. Example:
		// sorted [A past, B past, C future, D future] gives rows B (lastMatchPlayed), C, D. If the
		// first match is already upcoming there is no played row, and if every match is past
		// itemList stays empty. Matches with no date are skipped.
		for (int i = 0; i < matchs.size(); i++) {

			if (matchs.get(i).getMatchDate() != null && matchs.get(i).getMatchDate().getDate() != null && matchs.get(i).getMatchDate().getDate().compareTo(fechaActual) >= 0) {

				// before the first upcoming match, show the last one already played
				if (!beginTeams && i >= 1) {
					itemGame.setData(matchs.get(i - 1));
					itemGame.myteamID = team.getTeamId();
					itemGame.lastMatchPlayed = true;
					itemList.add(itemGame);
				}
				beginTeams = true;

				itemGame = new ItemGameV2();
				itemGame.setData(matchs.get(i));
				itemGame.myteamID = team.getTeamId();
				itemGame.lastMatchPlayed = false;
				itemList.add(itemGame);
			}

		}

		if (adapter == null) {
			adapter = new AdapterGeneric(getActivity(), itemList);
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

	}

	private void loadListRouster() {
		if (itemList == null)
			itemList = new ArrayList<Item>();
		else
			itemList.clear();

		for (int i = 0; i < rousterList.size(); i++) {
			ItemRouster itemRouster = new ItemRouster();
			itemRouster.setData(rousterList.get(i));
			itemList.add(itemRouster);
		}

		if (adapter == null) {
			adapter = new AdapterGeneric(getActivity(), itemList);
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

	}

	private void loadListNews() {
		if (itemList == null)
			itemList = new ArrayList<Item>();
		else
			itemList.clear();

		if (header == null) {
			header = new OverViewHeaderV2();
			header.team = team;
			// The overview header is added once and is not selectable, so its clicks never reach
			// the listener, where its null data would be taken for the load-more row. Later loads
			// only refresh it.
			listView.addHeaderView(header.getView(null, getActivity()), null, false);
		} else
			header.refresh();

		// Image news become Instagram rows, and Twitter and feed news become feed rows; other
		// types get no row.
		for (int i = 0; i < newsList.size(); i++) {
			switch (newsList.get(i).getType()) {
			case ConstantsDefinitions.NEWS_TYPE_IMAGE: {
				ItemInstagram item = new ItemInstagram(getActivity());
				item.setData(newsList.get(i));
				itemList.add(item);
				break;
			}
			case ConstantsDefinitions.NEWS_TYPE_TWITTER: {
				ItemFeed item = new ItemFeed(getActivity());
				item.setData(newsList.get(i));
				itemList.add(item);
				break;
			}
			case ConstantsDefinitions.NEWS_TYPE_FEED: {
				ItemFeed item = new ItemFeed(getActivity());
				item.setData(newsList.get(i));
				itemList.add(item);
				break;
			}

			default:
				break;
			}
		}
		// The load-more row is a feed item with no news attached. Example: with 3 pages it is
		// shown on pages 1 and 2 and dropped once page reaches 3.
		if (totalPages > 1 && page < totalPages) {
			ItemFeed item = new ItemFeed(getActivity());
			item.setAddPage(true);
			itemList.add(item);
		}

		if (adapter == null) {
			adapter = new AdapterGeneric(getActivity(), itemList);
			listView.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();

	}

	/**
	 * Shows a pop-up alert with the given message.
	 */
	public void showAlert(String message, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message);
		builder.setTitle(R.string.app_name);
		// The accept button only dismisses the dialog.
		builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	public int getFragmentType() {
		return fragmentType;
	}

	public void setFragmentType(int fragmentType) {
		// Must be set before onCreateView, which picks the request by this value.
		this.fragmentType = fragmentType;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (view != null) {
			// Removes the cached view from its previous container. Adding a
			// view that still has a parent throws IllegalStateException.
			ViewGroup vg = (ViewGroup) view.getParent();
			if (vg != null)
				vg.removeView(view);
		}
	}
}
