package run.photo.editor.eyes.MitUtils;

import android.content.Context;
import android.net.Uri;

/**
 * Removes a content Uri's row, such as the media store row made for a capture that was
 * cancelled.
 */
public class UriCleaner {
    public static void deleteUri(Context context, Uri uri) {
        if (uri != null) {
            context.getContentResolver().delete(uri, null, null);
        }
    }
}
