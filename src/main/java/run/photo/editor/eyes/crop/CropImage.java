package run.photo.editor.eyes.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Entry point of the crop screen. activity(Uri) builds the request that starts CropImageActivity
 * for REQUEST_CODE, and getActivityResult(Intent) reads the cropped image back from the result
 * intent.
 */
public class CropImage {
    public static final int REQUEST_CODE = 203;
    // Result code of a source that could not be decoded or a crop that could not be written.
    public static final int RESULT_ERROR = 204;

    static final String EXTRA_SOURCE = "CROP_SOURCE";
    static final String EXTRA_GUIDELINES = "CROP_GUIDELINES";
    static final String EXTRA_RESIZABLE = "CROP_RESIZABLE";
    static final String EXTRA_FIXED_ASPECT = "CROP_FIXED_ASPECT";
    static final String EXTRA_ASPECT_X = "CROP_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_ASPECT_Y";
    // The Uri of the cropped image file in a RESULT_OK intent.
    static final String EXTRA_RESULT = "CROP_RESULT";

    public static ActivityBuilder activity(Uri source) {
        return new ActivityBuilder(source);
    }

    /**
     * The result of a crop, or null when there is no intent or it carries no cropped image.
     */
    public static CropImageView.CropResult getActivityResult(Intent data) {
        Uri uri = data == null ? null : (Uri) data.getParcelableExtra(EXTRA_RESULT);
        return uri == null ? null : new CropImageView.CropResult(uri);
    }

    public static class ActivityBuilder {
        public Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        /** When the guidelines (rule of thirds) are drawn inside the crop window. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            intent.putExtra(EXTRA_GUIDELINES, guidelines.name());
            return this;
        }

        /**
         * Whether the crop window may be resized by dragging its bottom-right corner; when false
         * it keeps its starting size and can only be moved.
         */
        public ActivityBuilder setResizable(boolean resizable) {
            intent.putExtra(EXTRA_RESIZABLE, resizable);
            return this;
        }

        /** Whether the crop window keeps the aspect ratio set with setAspectRatio. */
        public ActivityBuilder setFixAspectRatio(boolean fixedAspect) {
            intent.putExtra(EXTRA_FIXED_ASPECT, fixedAspect);
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectX, int aspectY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectX);
            intent.putExtra(EXTRA_ASPECT_Y, aspectY);
            return this;
        }

        public void start(Activity activity) {
            intent.setClass(activity, CropImageActivity.class);
            activity.startActivityForResult(intent, REQUEST_CODE);
        }
    }
}
