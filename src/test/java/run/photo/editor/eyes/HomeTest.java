/*
 * Covers the home screen and the screens next to it. It checks the overflow menu's intents online
 * and offline, the delete-alert setting written by SettingsActivity and read by CreationActivity,
 * and the exit screen reached by Back with its Yes and No choices. It also checks the exit
 * screen's ads grid, fed from a local HTTP server. pickMenuItem opens the popup menu, clicks a row
 * by position and returns the activity that click started, or null when it started none.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import run.photo.editor.eyes.activity.CreationActivity;
import run.photo.editor.eyes.activity.ExitActivity;
import run.photo.editor.eyes.activity.MainActivity;
import run.photo.editor.eyes.activity.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The popup's content view is either the list itself or a view holding one under
     * android.R.id.list, and both shapes are handled. In the test below, row 0 opens the store
     * page and row 2 opens the privacy policy.
     */
    private static Intent pickMenuItem(Activity activity, int position) {
        activity.findViewById(R.id.option_menu).performClick();
        View content = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = content instanceof ListView ? (ListView) content : content.findViewById(android.R.id.list);
        list.performItemClick(null, position, 0);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void menuOpensStorePageAndPrivacyPolicyButNotRateWhenOffline() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent rate = pickMenuItem(main, 0);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith("details?id=run.photo.editor.eyes"));
        assertEquals(main.getString(R.string.privacy_policy_url), pickMenuItem(main, 2).getDataString());

        ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network puts the app offline, and then rows 0 and 1 must start nothing.
        shadowOf(manager).setActiveNetworkInfo(null);
        assertNull(pickMenuItem(main, 0));
        assertNull(pickMenuItem(main, 1));
    }

    @Test
    public void settingIsStoredAndReadByCreations() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_settingsCS).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
        CheckBox box = settings.findViewById(R.id.chk_deletealert);
        assertFalse(box.isChecked());
        box.performClick();
        // The click stores the value at once. Reading it through CreationActivity's helper with a
        // default of false proves that both screens use the same key and storage.
        assertTrue(CreationActivity.getBooleanPreference(main, CreationActivity.DELETE_ALERT_KEY, false));
        // A fresh SettingsActivity built without an intent must load the stored value into its
        // box.
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(((CheckBox) settings.findViewById(R.id.chk_deletealert)).isChecked());
    }

    @Test
    public void backOpensExitWhoseYesClosesHomeAndNoReturns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Back on the home screen starts ExitActivity.
        main.onBackPressed();
        Intent exit = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

        // Two separate exit screens are built from the same intent. No finishes only itself, and
        // Yes also finishes the earlier home instance.
        ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        no.findViewById(R.id.txt_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(no.isFinishing());
        assertFalse(main.isFinishing());

        ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
        yes.findViewById(R.id.txt_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(yes.isFinishing());
        assertTrue(main.isFinishing());
    }

    @Test
    public void adsGridShowsTheServedAppsAndATapOpensOne() throws Exception {
        byte[] apps = Files.readAllBytes(Paths.get("stubs/ads/apps.json"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8765), 0);
        server.createContext("/apps.json", exchange -> {
            exchange.sendResponseHeaders(200, apps.length);
            exchange.getResponseBody().write(apps);
            exchange.close();
        });
        server.start();
        try {
            ExitActivity exit = Robolectric.buildActivity(ExitActivity.class).setup().get();
            // Polls at most 100 times, 50 ms apart, which is about five seconds. Each round idles
            // the main looper so a loaded list can reach the UI, and the loop stops as soon as
            // adsList is no longer empty.
            for (int i = 0; i < 100 && exit.adsPresenter.adsList.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            GridView grid = exit.findViewById(R.id.ads_gridview);
            assertEquals(View.VISIBLE, grid.getVisibility());
            // The served file yields three apps, and tapping position 1 must open the store page
            // for its package.
            assertEquals(3, grid.getAdapter().getCount());
            grid.performItemClick(null, 1, 1);
            assertEquals("https://play.google.com/store/apps/details?id=example.sketch",
                    shadowOf(exit).getNextStartedActivity().getDataString());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
