/*
 * Robolectric test of the groups section: which screen a tap on the first group starts depends on
 * the saved user and on whether the group still has a match. groupsSection builds a fresh
 * MainActivity, switches it to the groups content and waits for the list to fill. Because it is
 * called again after each change of saved user or server state, every tap sees freshly loaded
 * data. The first tap's activity is taken with Backend.next so its views can be read; later taps
 * only inspect the started intent.
 */
package com.zalvonor.fan10.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.GroupChatActivity;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.MatchChatActivity;
import com.zalvonor.fan10.NewGroupActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    /**
     * The groups section lists the user's groups; a group with a live match opens that match's chat
     * (admin actions for its creator alone), one without opens its chat; the option a new group.
     */
    @Test
    public void groupsListOpensLiveMatchOrChatAndNewGroup() throws Exception {
        Backend.start();
        Screens.saveUser("2", null, null);
        MainActivity main = groupsSection();
        // Screens.onTop(MatchChatActivity.class) is called before the tap; Backend.next then
        // returns the started chat screen.
        Screens.onTop(MatchChatActivity.class);
        tapFirstGroup(main);
        final MatchChatActivity live = Backend.next(main);
        // Uses true as the default, so the assert passes only if the extra is really present and
        // false.
        assertFalse(live.getIntent().getBooleanExtra(MatchChatActivity.IS_USER_ADMIN, true));
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                List<String> shown = Backend.texts(live.getWindow().getDecorView());
                return shown.contains("1 - 1") && shown.contains("¡Golazo de Rivas!");
            }
        });
        // The close-match control stays hidden for a user who is not admin.
        assertEquals(View.GONE, live.findViewById(R.id.ivCloseMatch).getVisibility());

        Screens.saveUser("1", null, null);
        main = groupsSection();
        tapFirstGroup(main);
        Intent creators = shadowOf(main).getNextStartedActivity();
        assertEquals(MatchChatActivity.class.getName(), creators.getComponent().getClassName());
        // Uses false as the default, so the assert passes only if the extra is present and true.
        assertTrue(creators.getBooleanExtra(MatchChatActivity.IS_USER_ADMIN, false));

        // Removes match 70007 from group 1 as user 1. The next load finds the group without a
        // match, so the tap must open the plain group chat.
        Backend.api("/web/app_dev.php/api/group/remove/match", "user_id", "1", "group_id", "1", "match_id", "70007");
        main = groupsSection();
        tapFirstGroup(main);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        // The group travels under the "GroupName" key as a serialized Group, and its id must be 1.
        assertEquals(1, ((Group) chat.getSerializableExtra("GroupName")).getGroupId());

        main.findViewById(R.id.container_option_actionbar).performClick();
        assertEquals(NewGroupActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private static MainActivity groupsSection() {
        // setup() runs the activity through create, start and resume before the groups content is
        // switched in.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchContentGroup();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.lv_groups);
                // Each step guards against the list or its adapter not existing yet while the
                // section loads.
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        return main;
    }

    private static void tapFirstGroup(MainActivity main) {
        ListView list = (ListView) main.findViewById(R.id.lv_groups);
        // The adapter's first item must equal the group name string.
        assertEquals("Amigos del clásico", list.getAdapter().getItem(0));
        // Clicks position 0 with the first laid-out child as its view, as a real tap on the list
        // would.
        list.performItemClick(list.getChildAt(0), 0, 0);
    }
}
