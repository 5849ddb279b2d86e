/*
 * Shows a match's score line and a list of timeline entries inside a layout that is inflated once
 * and then reused. The caller supplies the match through setMatch and the entries through
 * setTimeline or refreshTimeLine. onCreateView binds the widgets on first use; then, only if a
 * match is set, it writes the score and rebuilds the list. The item list and the adapter are kept
 * between rebuilds, so later updates refill the same adapter instead of creating a new one.
 */
package com.zalvonor.fan10.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.item.ItemTimeline;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TimeLineFragment extends MatchStatusBaseFragment {

	private View view;
	private MatchObject match;
	private List<Item> itemList;
	private List<TimeLine> timeline;
	private ListView list;
	private AdapterGeneric listAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is cached in a field, so later onCreateView calls return the same widgets and
		// keep the existing adapter.
		if(view == null) {
			view = inflater.inflate(R.layout.match_timeline, null);

			initViews();
		}

        // Without a match there is nothing to format, and initTimeline also reads team A's id from
        // the match.
        if(match == null){
            return view;
        }

        setMatchTime();

		initTimeline();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(view != null) {
			// The same view object is returned by the next onCreateView, so it is detached from
			// its old container here; a view that still has a parent cannot be added again.
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null) {
				parent.removeAllViews();
			}
		}
	}

	private void setMatchTime(){
		String result;
		switch (match.getMatchStatus()){
			case 1:
                // Penalties appear in brackets only when either count is nonzero: goals 1 and 1
                // with penalties 4 and 3 give "(4) 1 - 1 (3)", while penalties 0 and 0 give "1 -
                // 1".
                result = match.getTeamA_penalties() == 0 && match.getTeam_b_penalties() == 0
                        ? match.getTeam_a_goals() + " - " + match.getTeam_b_goals()
                        : "(" + match.getTeamA_penalties() + ") " + match.getTeam_a_goals() + " - " + match.getTeam_b_goals() + " (" + match.getTeam_b_penalties() + ")";
                tvResult.setText(result);
				break;
			case 3:
                result = match.getTeamA_penalties() == 0 && match.getTeam_b_penalties() == 0
                        ? match.getTeam_a_goals() + " - " + match.getTeam_b_goals()
                        : "(" + match.getTeamA_penalties() + ") " + match.getTeam_a_goals() + " - " + match.getTeam_b_goals() + " (" + match.getTeam_b_penalties() + ")";
                tvResult.setText(result);
				tvMatchTime.setText(getResources().getString(R.string.match_state_full_time));
				break;
			case 4:
				tvMatchTime.setText(getResources().getString(R.string.match_state_postponed));
				break;
			// Any other status resets the score to the placeholder; status 4 leaves the score text
			// as it was.
			default:
				tvResult.setText("- : -");
				break;
		}
	}

	/**
	 * A null timeline changes nothing. Otherwise one ItemTimeline is built per entry, each given
	 * team A's id along with its entry.
	 */
	private void initTimeline() {
		if(timeline != null) {
			if(itemList == null) {
				itemList = new ArrayList<Item>();
			} else {
				itemList.clear();
			}

			for(int i=0; i<timeline.size(); i++) {
				ItemTimeline item = new ItemTimeline(getActivity());
				item.setIdTeamA(match.getTeam_a_id());
                item.setData(timeline.get(i));
				itemList.add(item);
			}

			// The adapter is created and attached only once; later rebuilds hand it the refilled
			// list and notify it.
			if(listAdapter == null) {
				listAdapter = new AdapterGeneric(getActivity(), itemList);
				list.setAdapter(listAdapter);
			} else {
				listAdapter.setItemsList(itemList);
				listAdapter.notifyDataSetChanged();
			}
		}
	}
	
	public void refreshTimeLine(List<TimeLine> timeline) {
		this.timeline = timeline;
        // The list view is null until initViews has run, so entries that arrive earlier are only
        // stored and are shown by the next onCreateView.
        if(list != null) {
            initTimeline();
        }
	}

	private void initViews() {
		tvResult = (TextView) view.findViewById(R.id.tvResult);
		tvMatchTime = (TextView)view.findViewById(R.id.tvMatchTime);

		list = (ListView) view.findViewById(R.id.listView);
		// A transparent selector means a tapped row shows no highlight.
		list.setSelector(android.R.color.transparent);

		tvResult.setText("- : -");
	}

	private long getTimeRemaining(){

		match.getMatchDate();
		DateTime dt = new DateTime(match.getMatchDate().getDate().getTime());
		DateTime now = new DateTime();

		return now.getMillis() - dt.getMillis();
	}

	public List<TimeLine> getTimeline() {
		return timeline;
	}

	public void setTimeline(List<TimeLine> timeline) {
		this.timeline = timeline;
	}

    public MatchObject getMatch() {
        return match;
    }

    public void setMatch(MatchObject match) {
        this.match = match;
    }
}
