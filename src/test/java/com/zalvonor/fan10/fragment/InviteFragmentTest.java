package com.zalvonor.fan10.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zalvonor.fan10.Backend;
import com.zalvonor.fan10.MainActivity;
import com.zalvonor.fan10.R;
import com.zalvonor.fan10.SplashActivity;
import com.zalvonor.fan10.share.TwitterDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Set;
import java.util.concurrent.Callable;

import stubserver.StubServer;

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
                return picture != null && picture.getDrawable() instanceof GlideBitmapDrawable;
            }
        });
        String invitation = main.getString(R.string.mail_body);

        main.findViewById(R.id.invite_contact).performClick();
        Intent whatsApp = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(invitation, whatsApp.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedPicture(main, (Uri) whatsApp.getParcelableExtra(Intent.EXTRA_STREAM));

        main.findViewById(R.id.invite_mail).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals(invitation, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertSharedPicture(main, (Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM));

        main.findViewById(R.id.invite_facebook).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.fb_publish_ok), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.invite_twitter).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAccept).performClick();
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof TwitterDialog && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        authorizeTwitter(ShadowDialog.getLatestDialog());
        final Set<?> tweets = (Set<?>) serverField("statuses");
        Backend.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !tweets.isEmpty();
            }
        });
        assertTrue(tweets.contains(invitation));
    }

    private MainActivity startApp() {
        Backend.start();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zalvonor.fan10");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        return Backend.next(splash);
    }

    /** The receiving app finds the saved picture through the file provider. */
    private static void assertSharedPicture(MainActivity main, Uri uri) {
        assertEquals("com.zalvonor.fan10.com.zalvonor.fan10.provider", uri.getAuthority());
        Cursor cursor = main.getContentResolver().query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)).endsWith(".png"));
        assertTrue(cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)) > 0);
        cursor.close();
    }

    /** Does the browser's part in the Twitter dialog: opens its page and follows the redirect. */
    private static void authorizeTwitter(Dialog dialog) throws Exception {
        ViewGroup content = (ViewGroup) dialog.getWindow().getDecorView().findViewById(android.R.id.content);
        WebView web = (WebView) content.getChildAt(0);
        HttpURLConnection connection = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        connection.setInstanceFollowRedirects(false);
        String callback = connection.getHeaderField("Location");
        connection.disconnect();
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback);
    }

    /** A field of the stand-in server's state. */
    private static Object serverField(String name) throws Exception {
        Field state = StubServer.class.getDeclaredField("state");
        state.setAccessible(true);
        Object server = state.get(null);
        Field field = server.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(server);
    }
}
