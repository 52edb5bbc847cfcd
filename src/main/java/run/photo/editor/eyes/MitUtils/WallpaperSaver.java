package run.photo.editor.eyes.MitUtils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves the finished picture (the share text is FinalActivity's to send): type "1" writes it as a new file into the creations folder on
 * external storage, type "3" sets it as the wallpaper.
 */
public class WallpaperSaver {
    private final Activity activity;
    private final String folder;

    public WallpaperSaver(Activity activity, String folder, String shareText) {
        this.activity = activity;
        this.folder = folder;
    }

    public void saveImage(Bitmap bitmap, String type) {
        try {
            if ("1".equals(type)) {
                File dir = new File(Environment.getExternalStorageDirectory(), folder);
                dir.mkdirs();
                File file = new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                Toast.makeText(activity, "Saved to " + folder, Toast.LENGTH_SHORT).show();
            } else if ("3".equals(type)) {
                WallpaperManager.getInstance(activity).setBitmap(bitmap);
                Toast.makeText(activity, "Wallpaper set", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }
}
