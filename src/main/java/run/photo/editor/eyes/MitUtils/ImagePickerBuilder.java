/*
 * Collects the image picker's options in one intent through chained calls, then launches it. The
 * factory makes the builder, each setter writes one extra and returns the same builder, and
 * start() must come last. Any option that is never set is simply absent from the intent.
 */
package run.photo.editor.eyes.MitUtils;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import run.photo.editor.eyes.ImagePicker.ImagePickerActivity;
import run.photo.editor.eyes.ImagePicker.model.Image;

/**
 * Puts the picker's settings as extras on an intent to ImagePickerActivity; start() opens it for
 * a result, which comes back under "ImagePickerImages". Colours are "#rrggbb" strings.
 */
public class ImagePickerBuilder {
    /**
     * Used both as the intent's context and to launch the picker, so the result is delivered to
     * this activity's onActivityResult.
     */
    private final Activity activity;
    private final Intent intent;
    /**
     * Stays 100 unless setRequestCode changes it; the caller must check the same value when the
     * result arrives.
     */
    private int requestCode = 100;

    private ImagePickerBuilder(Activity activity) {
        this.activity = activity;
        // The intent is made once and every setter writes into it, so setting an option twice
        // keeps only the last value.
        intent = new Intent(activity, ImagePickerActivity.class);
    }

    /**
     * The constructor is private, so this is the only way to get a builder.
     */
    public static ImagePickerBuilder with(Activity activity) {
        return new ImagePickerBuilder(activity);
    }

    public ImagePickerBuilder setFolderMode(boolean folderMode) {
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_MODE, folderMode);
        return this;
    }

    public ImagePickerBuilder setMultipleMode(boolean multipleMode) {
        intent.putExtra(ImagePickerActivity.EXTRA_MULTIPLE_MODE, multipleMode);
        return this;
    }

    public ImagePickerBuilder setFolderTitle(String folderTitle) {
        intent.putExtra(ImagePickerActivity.EXTRA_FOLDER_TITLE, folderTitle);
        return this;
    }

    public ImagePickerBuilder setCameraOnly(boolean cameraOnly) {
        intent.putExtra(ImagePickerActivity.EXTRA_CAMERA_ONLY, cameraOnly);
        return this;
    }

    /**
     * The list is put as a parcelable array list, so the picker can show these images as already
     * selected.
     */
    public ImagePickerBuilder setSelectedImages(ArrayList<Image> selectedImages) {
        intent.putParcelableArrayListExtra(ImagePickerActivity.EXTRA_SELECTED_IMAGES, selectedImages);
        return this;
    }

    public ImagePickerBuilder setMaxSize(int maxSize) {
        intent.putExtra(ImagePickerActivity.EXTRA_MAX_SIZE, maxSize);
        return this;
    }

    public ImagePickerBuilder setToolbarColor(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_TOOLBAR_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setToolbarTextColor(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_TOOLBAR_TEXT_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setBackgroundColor(String color) {
        intent.putExtra(ImagePickerActivity.EXTRA_BACKGROUND_COLOR, color);
        return this;
    }

    public ImagePickerBuilder setShowCamera(boolean showCamera) {
        intent.putExtra(ImagePickerActivity.EXTRA_SHOW_CAMERA, showCamera);
        return this;
    }

    public ImagePickerBuilder setAlwaysShowDoneButton(boolean alwaysShowDone) {
        intent.putExtra(ImagePickerActivity.EXTRA_ALWAYS_SHOW_DONE, alwaysShowDone);
        return this;
    }

    /**
     * Kept in a field rather than as an extra because it is the argument to
     * startActivityForResult, not something the picker reads.
     */
    public ImagePickerBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public ImagePickerBuilder setKeepScreenOn(boolean keepScreenOn) {
        intent.putExtra(ImagePickerActivity.EXTRA_KEEP_SCREEN_ON, keepScreenOn);
        return this;
    }

    /**
     * Each call launches with the extras gathered so far, so every option must be set before this.
     */
    public void start() {
        activity.startActivityForResult(intent, requestCode);
    }
}
