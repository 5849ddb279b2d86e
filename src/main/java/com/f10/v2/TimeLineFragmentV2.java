/*
 * Lists a match's timeline events in a generic adapter, one ItemTimelineV2 row per event. The
 * timeline can arrive before or after the view exists: refreshTimeLine stores it and rebuilds only
 * once the list view is found, while onCreateView rebuilds only when a match has been set. Before
 * each row is built, the event gets the name of team A or team B by comparing its team id with the
 * match. The inflated view is kept across view recreation and detached from its old parent in
 * onDestroyView.
 */
package com.f10.v2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.R;
import com.zalvonor.fan10.entities.MatchObject;
import com.zalvonor.fan10.entities.TimeLine;
import com.zalvonor.fan10.fragment.Fan10StartBaseFragment;
import com.utilities.adapter.AdapterGeneric;
import com.utilities.adapter.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.joda.time.DateTime;

public class TimeLineFragmentV2 extends Fan10StartBaseFragment {

	private ListView list;
	private TextView noData;
	private View view;
	private List<TimeLine> timeline;
	private MatchObject match;
	
	private AdapterGeneric listAdapter;
	private List<Item> itemList;
    /**
     * Guards initTimeline so a rebuild that starts while another is running is skipped, not
     * queued.
     */
    private AtomicBoolean isProcessing = new AtomicBoolean(false);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The layout is inflated once; later calls return the same view with its list and adapter
		// intact.
		if (view == null) {
			view = inflater.inflate(R.layout.match_timeline_v2, null);
			initViews();
		}
		
		// Without a match the view is returned as it stands; a timeline then appears only through
		// refreshTimeLine.
		if (match == null) {
			return view;
		}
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
		if (view != null) {
			// Detaching the kept view from its old container lets onCreateView hand it to a new
			// one.
			ViewParent parent = view.getParent();
			if (parent != null) {
				((ViewGroup) parent).removeView(view);
			}
		}
	}

    private void initTimeline() {
        if (isProcessing.compareAndSet(false, true)) {
            if (timeline != null) {
                noData.setVisibility(View.GONE);
                List<Item> itemList = new ArrayList<Item>();
                for (int i = 0; i < timeline.size(); i ++) {
                    ItemTimelineV2 item = new ItemTimelineV2(getActivity());
                    TimeLine timeLine = timeline.get(i);
                    if (match != null) {
                        // Every event whose team id differs from team A's is labelled with team
                        // B's name.
                        if (timeLine.getTeamId() == match.getTeam_a_id()) {
                            timeLine.teamName = match.getTeam_a();
                        } else {
                            timeLine.teamName = match.getTeam_b();
                        }
                    }
                    item.setData(timeLine);
                    itemList.add(item);
                }

                // The first build creates the adapter and attaches it; later builds swap its item
                // list and notify the list view.
                if (listAdapter == null) {
                    listAdapter = new AdapterGeneric(getActivity(), itemList);
                    list.setAdapter(listAdapter);
                } else {
                    listAdapter.setItemsList(itemList);
                    listAdapter.notifyDataSetChanged();
                }
            } else {
                noData.setVisibility(View.VISIBLE);
            }
            isProcessing.set(false);
        }
    }
    
    
    /**
     * Stores the given timeline and rebuilds the list once the views exist.
     * */
    public void refreshTimeLine(List<TimeLine> timelines) {
    	this.timeline = timelines;
    	if (list != null) {
			initTimeline();
		}
    }

    /**
     * Initializes UI fields.
     * */
    private void initViews() {
		list = (ListView) view.findViewById(R.id.listView);
		list.setSelector(android.R.color.transparent);
		noData = (TextView) view.findViewById(R.id.tvNoData);

	}

    /**
     * Returns the time elapsed since the match date.
     * */
    private long getTimeRemaining() {
        if (match == null) {
            return 0;
        }

        // Now minus the match start, in milliseconds: one hour after kickoff gives 3,600,000 and
        // one hour before gives -3,600,000.
        final DateTime dt = new DateTime(match.getMatchDate().getDate().getTime());
        final DateTime currentTime = new DateTime();

        return currentTime.getMillis() - dt.getMillis();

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
