package com.zalvonor.fan10.fragment;

import android.content.Intent;
import android.widget.ListView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.GroupChatActivity;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.NewGroupActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.entities.Group;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GroupsFragmentTest {

    /** The groups section lists the user's groups; a group opens its chat, the option a new group. */
    @Test
    public void groupsListOpensChatAndNewGroup() {
        Backend.start();
        Screens.saveUser("1", null, null);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchContentGroup();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListView list = (ListView) main.findViewById(R.id.lv_groups);
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 0;
            }
        });
        ListView list = (ListView) main.findViewById(R.id.lv_groups);
        assertEquals("Amigos del clásico", list.getAdapter().getItem(0));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(GroupChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, ((Group) chat.getSerializableExtra("GroupName")).getGroupId());

        main.findViewById(R.id.container_option_actionbar).performClick();
        assertEquals(NewGroupActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
