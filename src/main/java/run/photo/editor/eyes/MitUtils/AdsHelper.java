/*
 * Opens addresses taken from string resources with an ACTION_VIEW intent; the rate link appends
 * this app's package name to its resource string.
 */
package run.photo.editor.eyes.MitUtils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import run.photo.editor.eyes.R;

/**
 * Opens the store page, the maker's apps, the privacy policy or any address in a viewer.
 */
public class AdsHelper {
    public static void rateApp(Activity activity) {
        openUrl(activity, activity.getString(R.string.rate_app_url) + activity.getPackageName());
    }

    public static void openMoreApps(Activity activity) {
        openUrl(activity, activity.getString(R.string.more_apps_url));
    }

    public static void openPrivacyPolicy(Activity activity) {
        openUrl(activity, activity.getString(R.string.privacy_policy_url));
    }

    public static void openUrl(Activity activity, String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
