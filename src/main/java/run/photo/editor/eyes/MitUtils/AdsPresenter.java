/*
 * Downloads a JSON array of advertised apps on a background thread as soon as it is constructed,
 * parses each entry into an AdItem and posts the result to the main thread. There adsList is
 * filled, and if the activity implements AdsListener and is not finishing, onAdsLoaded tells it to
 * show the list. adsList is written only on the main thread, so readers on that thread see it
 * either empty or complete.
 */
package run.photo.editor.eyes.MitUtils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import run.photo.editor.eyes.R;

/**
 * Fetches the list of advertised apps from the ads-list address off the main thread, then fills
 * adsList and tells the activity on the main thread. A failed fetch leaves the list empty.
 */
public class AdsPresenter {
    public List<AdItem> adsList = new ArrayList<>();

    public interface AdsListener {
        void onAdsLoaded();
    }

    public static class AdItem {
        private final String name;
        private final String icon;
        private final String url;

        public AdItem(String name, String icon, String url) {
            this.name = name;
            this.icon = icon;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getUrl() {
            return url;
        }
    }

    public AdsPresenter(final Activity activity) {
        final String address = activity.getString(R.string.ads_list_url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // fetch blocks on the network, which is why it runs on this thread and not on the
                // one that built the presenter.
                final List<AdItem> items = fetch(address);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        adsList.addAll(items);
                        if (activity instanceof AdsListener && !activity.isFinishing()) {
                            ((AdsListener) activity).onAdsLoaded();
                        }
                    }
                });
            }
        }).start();
    }

    private static List<AdItem> fetch(String address) {
        List<AdItem> items = new ArrayList<>();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            // Connecting and each read give up after five seconds, and the exception that follows
            // empties the list.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
            } finally {
                connection.disconnect();
            }
            // The body must be a JSON array of objects; name and url are required and icon is
            // optional, read with optString.
            JSONArray apps = new JSONArray(body.toString("UTF-8"));
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                items.add(new AdItem(app.getString("name"), app.optString("icon"), app.getString("url")));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any error, including one entry without name or url, discards the entries parsed so
            // far, so the list is either complete or empty.
            items.clear();
        }
        return items;
    }
}
