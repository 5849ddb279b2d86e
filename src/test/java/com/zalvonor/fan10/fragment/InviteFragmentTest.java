/*
 * Robolectric test of inviting friends from the side menu's button. It waits for the invitation
 * picture to load into ivResult, then tries each share route in turn. WhatsApp and mail must start
 * intents carrying the mail_body text and a file-provider Uri to a non-empty .png; Facebook must
 * end with the publish-ok toast; Twitter must post the same text as a tweet after the confirm
 * dialog and sign-in. assertSharedPicture opens that Uri through the activity's content resolver,
 * as a receiving app would.
 */
package com.zalvonor.fan10.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteFragmentTest {

    @Test
    public void inviteByWhatsAppMailFacebookAndTwitter() throws Exception {
        final MainActivity main = startApp();
        main.findViewById(R.id.fragment_menu).findViewById(R.id.btn_ivitarAmigos).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ImageView picture = (ImageView) main.findViewById(R.id.ivResult);
                // Waits for a Glide-loaded bitmap specifically, since the share intents that
                // follow are expected to carry the saved picture.
                return picture != null && picture.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        String invitation = main.getString(R.string.mail_body);

        main.findViewById(R.id.invite_contact).performClick();
        // WhatsApp is addressed directly by package, not through a chooser.
        Intent whatsApp = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(invitation, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedPicture(main, (Uri) whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        main.findViewById(R.id.invite_mail).performClick();
        // Mail goes through a chooser, so the real send intent is the chooser's EXTRA_INTENT.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(invitation, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedPicture(main, (Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));

        main.findViewById(R.id.invite_facebook).performClick();
        // Runs pending main-looper work so the toast posted after publishing exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.fb_publish_ok), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.invite_twitter).performClick();
        // Accepts the confirm dialog that the Twitter button opens; the sign-in comes after it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        Screens.signInOnTwitter();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Backend.tweets().isEmpty();
            }
        });
        // Uses contains rather than equality, so other tweets in the list do not fail the test.
        assertTrue(Backend.tweets().contains(invitation));
    }

    private static MainActivity startApp() {
        Backend.start();
        return Screens.launch();
    }

    /** The receiving app finds the saved picture through the file provider. */
    private static void assertSharedPicture(MainActivity main, Uri uri) {
        assertEquals("com.zalvonor.fan10.com.zalvonor.fan10.provider", uri.getAuthority());
        // A null projection asks for all columns; the provider must report both a display name and
        // a size.
        Cursor cursor = main.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".png"));
        assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        cursor.close();
    }
}
