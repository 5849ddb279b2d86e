/*
 * Lists the user's groups and pending group invitations from the web service, and routes a tap to
 * the matching screen. Each onResume sets the header and action-bar buttons, shows the loading
 * state and asks for the groups of the current user id. handlerGroups replaces the groups list and
 * builds one text row per group in the same order, so the click listener's position indexes groups
 * directly. A non-invitation group with a live match opens the match chat; any other tap opens the
 * invitation or group chat screen.
 */
package com.zalvonor.fan10.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvonor.fan10.GroupChatActivity;
import com.zalvonor.fan10.GroupInvitationActivity;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.MatchChatActivity;
import com.zalvonor.fan10.NewGroupActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.data.ConnectionsWSFan10;
import com.zalvonor.fan10.data.ManagerConnection;
import com.zalvonor.fan10.entities.Group;
import com.zalvonor.fan10.utils.JSONParser;
import com.zalvonor.fan10.utils.ResourcesFan10;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's groups and group invitations: a group opens its chat, an invitation its answer screen,
 * the action bar's option creates a group.
 */
public class GroupsFragment extends Fan10StartBaseFragment {

    private ListView lvGroups;
    /**
     * Replaced as a whole on each successful load; adapter row i is built from element i, which
     * the click listener relies on.
     */
    private List<Group> groups = new ArrayList<Group>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_groups, container, false);
        lvGroups = (ListView) view.findViewById(R.id.lv_groups);
        lvGroups.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Group group = groups.get(position);
                if (!group.isInvite() && group.getLiveMatch() != null) {
                    // The group's live match opens its chat, with the admin actions for the creator.
                    String userId = ResourcesFan10.getInstance(getActivity()).getUser().getUserId();
                    Intent intent = new Intent(getActivity(), MatchChatActivity.class);
                    intent.putExtra(MatchChatActivity.MATCH, group.getLiveMatch());
                    intent.putExtra(MatchChatActivity.GROUP_INFO, group);
                    // The admin flag is true only when the current user's id equals the group's
                    // creator id.
                    intent.putExtra(MatchChatActivity.IS_USER_ADMIN, userId.equals(group.getCreatorId()));
                    startActivity(intent);
                    return;
                }
                // Invitations go to the answer screen, other groups without a live match to the
                // group chat; the group travels under the "GroupName" key.
                Intent intent = new Intent(getActivity(),
                        group.isInvite() ? GroupInvitationActivity.class : GroupChatActivity.class);
                intent.putExtra("GroupName", group);
                startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers this fragment as MainActivity's current content; other host activities are
        // left alone.
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).content = this;
        }
        setTitleHeader(R.string.groups);
        setMenuButton(R.drawable.ab_menu, null);
        setOption(R.drawable.ic_add_people, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewGroupActivity.class));
            }
        });
        // A transparent image with no listener leaves the second option slot blank.
        setOption2(android.R.color.transparent, null);
        goneMsg();
        // The list is requested again on every resume, not only on first creation.
        showLoading();
        new ConnectionsWSFan10(getActivity()).getGroups(
                ResourcesFan10.getInstance(getActivity()).getUser().getUserId(), handlerGroups);
    }

    private ManagerConnection.ConnectionHandlerResponse handlerGroups = new ManagerConnection.ConnectionHandlerResponse() {
        @Override
        public void onSuccess(ManagerConnection.ConnectionResponse response) {
            // The answer can arrive after the fragment is detached, when getActivity returns null
            // and getString fails, so the handler stops.
            if (!isAdded()) {
                return;
            }
            cancelLoading();
            // A status other than 200, or a body that is not a JSON array, shows the no-data
            // message and leaves the previous list and rows untouched.
            if (response.getStatusCode() != 200) {
                setMsg(R.string.no_data);
                return;
            }
            try {
                groups = new JSONParser(getActivity()).parseGroups(new JSONArray(response.getResponse()));
            } catch (JSONException e) {
                setMsg(R.string.no_data);
                return;
            }
            List<String> rows = new ArrayList<String>();
            for (Group group : groups) {
                // An invitation reads as creator name, the invited_group text and the group name
                // joined by spaces; a plain group shows only its name.
                rows.add(group.isInvite() ? group.getCreator() + " " + getString(R.string.invited_group)
                        + " " + group.getGroupName() : group.getGroupName());
            }
            lvGroups.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, rows));
        }

        @Override
        public void onError(String error) {
            // Failures share the no-data message, but only while the fragment is still attached.
            if (isAdded()) {
                cancelLoading();
                setMsg(R.string.no_data);
            }
        }
    };
}
