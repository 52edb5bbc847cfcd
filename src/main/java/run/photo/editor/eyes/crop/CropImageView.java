package run.photo.editor.eyes.crop;

import android.net.Uri;

// SKELETON: to be filled by the crop work.
public class CropImageView {
    public enum d { OFF, ON_TOUCH, ON }

    public static class b {
        public Uri g() { return null; }
    }
}
