package run.photo.editor.eyes.MitUtils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Turns the path of an image Uri into a file path: a file's own path stays, and the path of a
 * media store row ("/external/images/media/7") becomes the row's file.
 */
public class PathResolver {
    public static String resolvePath(Context context, String path) {
        if (path == null || new File(path).exists()) {
            return path;
        }
        Uri uri = Uri.parse("content://" + MediaStore.AUTHORITY + path);
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }
}
