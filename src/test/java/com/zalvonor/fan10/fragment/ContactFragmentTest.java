/*
 * Robolectric test that opens the side menu through the action bar, finds the row whose option is
 * CONTACT and taps it. It then checks three things: the main activity's content is a
 * ContactFragment, the action bar title reads the contact section string, and the main frame is
 * shown.
 */
package com.zalvonor.fan10.fragment;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;
import com.zalvonor.fan10.item.ItemMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactFragmentTest {

    @Test
    public void sideMenuOpensContact() {
        Backend.start();
        MainActivity main = Screens.launch();

        main.findViewById(R.id.container_menu_actionbar).performClick();
        ListView menu = (ListView) main.findViewById(R.id.lv_menu);
        // Stays -1 if no row carries CONTACT. The scan does not stop at the first hit, so if
        // CONTACT rows were duplicated the last index would win.
        int contact = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (((ItemMenu.OptionData) menu.getAdapter().getItem(i)).getOption() == MenuFragment.Options.CONTACT) {
                contact = i;
            }
        }
        Screens.tapItem(menu, contact);
        // Runs the queued main-looper tasks so the content switch caused by the tap has happened
        // before the asserts read main.content.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(main.content instanceof ContactFragment);
        assertEquals(main.getString(R.string.contact_section),
                ((TextView) main.findViewById(R.id.tv_title_actionbar)).getText().toString());
        assertTrue(main.findViewById(R.id.main_frame_activity_main).isShown());
    }
}
