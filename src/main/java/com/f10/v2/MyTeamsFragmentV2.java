/*
 * Shows the signed-in user's followed teams in a pull-to-refresh list. From this list the user can
 * open a team's detail screen, open the search screen to add a team, or delete a team. Each resume
 * first draws whatever myTeams already holds and asks ManagerData for the teams. It falls back to
 * the web service when that lookup fails, returns something other than an ArrayList, or when the
 * shared refresh flag is set. A successful fetch sorts the teams by name, rebuilds the list and
 * replaces the database copy. A delete stores the team id in teamForDelete, calls the service, and
 * on a confirmed reply removes that team from the list and the database.
 */
package com.f10.v2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsDBFan10;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.data.ManagerData;
import com.zalvonor.fan10.entities.Team;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.zalvonor.fan10.item.ItemTeam;
import com.zalvonor.fan10.utils.AnalyticsManager;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.LogEvent;
import com.zalvonor.fan10.utils.ResourcesFan10;
import com.zalvonor.fan10.utils.UserManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;
import com.utilities.data.HandlerResponseData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamsFragmentV2 extends Fan10StartBaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>, View.OnClickListener {
	private PullToRefreshListView mPullToRefreshLayout;
	/**
	 * Replaced wholesale by each load and edited in place by a delete; the item-click handler and
	 * refreshList both index into it, so it must match the adapter's order.
	 */
	private List<Team> myTeams = new ArrayList<Team>();
	private ProgressDialog dialog;
	private String userId;
	private TextView tvNoData, cantTeamTV;
	private View view;
	/**
	 * -1 means no delete is pending. It is set just before the delete request and reset to -1
	 * after a confirmed removal.
	 */
	private int teamForDelete = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogEvent.getInstance(getActivity()).sendEvent("My Teams");
		// The inflated view is kept across onDestroyView/onCreateView so the layout is reused, but
		// the listeners below are set again on every call.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_teams, null);
			cantTeamTV = (TextView) view.findViewById(R.id.tv_cant_teams);
			mPullToRefreshLayout = (PullToRefreshListView) view
					.findViewById(R.id.ptr_layout);
			tvNoData = (TextView) view.findViewById(R.id.tvNoData);
		}
		mPullToRefreshLayout.setOnRefreshListener(this);
		mPullToRefreshLayout.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Team team = new Team();
				// the list has a header row, so positions are shifted by one
				team = myTeams.get(position - 1);

				Intent intent = new Intent(getActivity(),
						TeamDetailActivityV2.class);
				// The whole Team object goes into the intent under the key "teamName", so Team
				// must be Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("teamName", team);
				startActivity(intent);
			}

		});

		// The search icon goes through this fragment's onClick to addTeam, which opens the search
		// screen in add mode.
		view.findViewById(R.id.iv_search_buttom).setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).content = this;
		}
		// Draws the teams already in memory before any load finishes, so returning from another
		// screen shows the old list right away.
		refreshList();
		cancelLoading();
		configActionBar();
		goneMsg();

		ManagerData.getInstance(getActivity()).getMyTeams(
				new HandlerResponseData() {

					@Override
					public void onSuccessResponse(Object obj) {
						try {
							// If obj is not an ArrayList, the cast throws and the catch below
							// falls back to the web service.
							myTeams = (ArrayList<Team>) obj;
							refreshList();
							// The search listener sets this flag before opening the search screen,
							// so coming back from it forces a network reload even when cached
							// teams exist.
							if (ResourcesFan10.getInstance(getActivity())
									.isShouldRefresh()) {
								getTeams();
							}
						} catch (Exception e) {
							getTeams();
						}

					}

					@Override
					public void onErrorResponse(HandlerResponseData.TypeError error) {
						getTeams();

					}
				});
		ResourcesFan10.getInstance(getActivity()).setShouldRefresh(false);
		try {
			// Analytics calls are wrapped so that a failure there cannot break onResume.
			AnalyticsManager.sendUserParticipatedInAMatch(getContext(), "", "", "Equipos", "Ver", "Mis equipos", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			AnalyticsManager.sendQueriesByContent(getContext(), "Mis equipos", "", "", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void configActionBar() {
		setTitleHeader("");
		setMenuButton(R.drawable.ab_menu, null);
		setOption(android.R.color.transparent, null);
		setOption2(android.R.color.transparent, null);
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).actionBar.setBackgroundResource(android.R.color.transparent);
		}
	}
	
	/**
	 * Unlike addTeam, this listener sets the refresh flag and starts the search screen without the
	 * IS_ADD_TEAM extra.
	 */
	View.OnClickListener onClickListenerSearch = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResourcesFan10.getInstance(getActivity()).setShouldRefresh(true);
				Intent intent = new Intent(getActivity(),
						SearchTeamActivityV2.class);
				startActivity(intent);

			}
		};
		
		View.OnClickListener clAddTeam = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				addTeam();
			}
		};

	/**
	 * Opens the search screen with IS_ADD_TEAM set to true.
	 */
	public void addTeam() {

		Intent intent = new Intent(getActivity(), SearchTeamActivityV2.class);
		intent.putExtra("IS_ADD_TEAM", true);
		startActivity(intent);

	}
	
	

	/**
	 * Given to every ItemTeam by refreshList; a click on a view whose tag is not a Team does
	 * nothing.
	 */
	View.OnClickListener clDeleteTeam = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getTag() instanceof Team) {
				Team team = (Team) v.getTag();
				deleteTeam(team);
			}
		}
	};

	/**
	 * Returns silently when no user can be loaded. When offline it only shows an alert and leaves
	 * teamForDelete unchanged, so no stale id is recorded.
	 */
	public void deleteTeam(Team team) {
		UserManager.loadUser(getActivity());
		if (ResourcesFan10.getInstance(getActivity()).getUser() == null)
			return;
		userId = ResourcesFan10.getInstance(getActivity()).getUser()
				.getUserId();
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			teamForDelete = team.getTeamId();
			// This progress dialog is dismissed only by handlerResponseDelete, on success or
			// error.
			dialog = ProgressDialog
					.show(getActivity(),
							"",
							getActivity().getResources().getString(
									R.string.loading));

			new ConnectionsWSFan10(getActivity()).deleteTeam(userId,
					team.getTeamId(), handlerResponseDelete);
		} else {
			showAlert(getResources().getString(R.string.no_internet));
		}

	}

	/**
	 * Loads the teams from the web service into handlerResponse. It needs a loaded user and does
	 * nothing without one; the pull-to-refresh gesture also lands here.
	 */
	private void getTeams() {
		UserManager.loadUser(getActivity());
		if (ResourcesFan10.getInstance(getActivity()).getUser() == null)
			return;
		userId = ResourcesFan10.getInstance(getActivity()).getUser()
				.getUserId();
		if (ManagerConnection.checkInternetConnection(getActivity())) {
			showLoading();
			hideOption();
			new ConnectionsWSFan10(getActivity()).getTeams(userId,
					handlerResponse);
		} else {
			showAlert(getResources().getString(R.string.no_internet));
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Detaches the kept view from its old parent so the next onCreateView can return it
		// without Android rejecting a view that already has a parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null)
				parent.removeAllViews();
		}
	}

	/**
	 * Results are applied only while the fragment is visible, so a reply that arrives after
	 * leaving the screen does not touch its views.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponse = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {

			if (isVisible()) {
				cancelLoading();
				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.onRefreshComplete();
				}
				if (response.getStatusCode() == 200) {
					try {
						JSONObject object = new JSONObject(response
								.getResponse());
						JSONArray array = object
								.getJSONArray("teams");
						JSONParser json = new JSONParser(getActivity());
						myTeams = json.parseTeams(array);
						// String.compareTo is case-sensitive: "Boca" sorts before "america"
						// because 'B' (66) is less than 'a' (97).
						Collections.sort(myTeams, new Comparator<Team>() {
							@Override
							public int compare(Team team1, Team team2) {

								return team1.getTeamName().compareTo(
										team2.getTeamName());
							}
						});
						refreshList();
						try {
							// The database copy is replaced after the list is shown. Database
							// failures are ignored, so the screen still shows the fetched teams.
							ConnectionsDBFan10.getInstace(getActivity())
									.removeTeams();
							ConnectionsDBFan10.getInstace(getActivity())
									.insertTeamsInDB(myTeams);
						} catch (Exception e) {
							/* Ignore */}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showAlert(getResources().getString(R.string.no_data));
				}
			}
		}

		@Override
		public void onError(String result) {
			if (isVisible()) {
				cancelLoading();
				if (mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.onRefreshComplete();
				}
				showAlert(getResources().getString(R.string.no_data));
			}
		}
	};

	/**
	 * The delete counts as done only when the JSON field "response" contains "has been removed".
	 * Any other 200 reply just dismisses the dialog and leaves the list unchanged.
	 */
	ManagerConnection.ConnectionHandlerResponse handlerResponseDelete = new ManagerConnection.ConnectionHandlerResponse() {

		@Override
		public void onSuccess(ManagerConnection.ConnectionResponse response) {

			if (isVisible()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (response.getStatusCode() == 200) {
					try {
						JSONObject object = new JSONObject(response
								.getResponse());
						String msg = object.optString("response");
						if (msg != null && msg.contains("has been removed")) {

							// Looks up the team recorded by deleteTeam by its id.
							for (Team team : myTeams) {
								if (teamForDelete >= 0
										&& team.getTeamId() == teamForDelete) {
									myTeams.remove(team);
									try {
										ConnectionsDBFan10
												.getInstace(getActivity())
												.removeTeam(team.getTeamId());
									} catch (Exception e) {
										/* Ignore */}
									// Leaving the for-each loop right after remove avoids the
									// ConcurrentModificationException that continuing the
									// iteration would throw.
									break;
								}

							}
							teamForDelete = -1;
							refreshList();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					showAlert(getResources().getString(
							R.string.error_team_not_deleted));
				}
			}
		}

		@Override
		public void onError(String result) {
			if (isVisible()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				showAlert(getResources().getString(
						R.string.error_team_not_deleted));
			}
		}
	};

	/*refresh list */
			private void refreshList() {
				// With an empty or null list it only shows the no-data text. Otherwise it builds a
				// fresh adapter, giving each ItemTeam its index and the shared delete listener.
				if (myTeams != null && !myTeams.isEmpty()) {
					tvNoData.setVisibility(View.GONE);
					cantTeamTV.setVisibility(View.VISIBLE);
					List<Item> items = new ArrayList<Item>();
					for (int i = 0; i < myTeams.size(); i++) {

						ItemTeam t = new ItemTeam();
						t.setClDeleteTeam(clDeleteTeam);
						t.position = i;
						t.setData(myTeams.get(i));
						items.add(t);

					}
					
					// The count label is pluralised by adding "s": 3 teams give "3 " +
					// team_generic + "s", while 1 team gives no suffix.
					String section = items.size()+" "+getActivity().getString(R.string.team_generic);
					if (items.size() > 1) {
						section += "s";
					} else if (items.size() == 0) {
						cantTeamTV.setVisibility(View.INVISIBLE);
					}
					cantTeamTV.setText(section);
					mPullToRefreshLayout.getRefreshableView().setAdapter(new AdapterGeneric(getActivity(), items));
					// Also stops the pull indicator, because refreshList can be reached from the
					// cache path without going through handlerResponse.
					if (mPullToRefreshLayout.isRefreshing()) {
						mPullToRefreshLayout.onRefreshComplete();
					}
				} else {
					tvNoData.setVisibility(View.VISIBLE);
					cantTeamTV.setVisibility(View.INVISIBLE);
				}

			}
			
	/**
	 * Plain message dialog; its accept button only closes it.
	 */
	public void showAlert(String msg) {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						getActivity());
				alertDialog.setMessage(msg);
				alertDialog.setPositiveButton(R.string.accept,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				alertDialog.show();
			}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		getTeams();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_search_buttom) {
			addTeam();
		}
	}

}
