package run.photo.editor.eyes.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

// SKELETON: to be filled by the crop work.
public class CropImage {
    public static ActivityBuilder a(Uri uri) { return new ActivityBuilder(); }
    public static CropImageView.b a(Intent data) { return null; }

    public static class ActivityBuilder {
        public ActivityBuilder a(CropImageView.d guidelines) { return this; }
        public ActivityBuilder e(boolean v) { return this; }
        public ActivityBuilder d(boolean v) { return this; }
        public ActivityBuilder a(int x, int y) { return this; }
        public void a(Activity activity) { }
    }
}
