package run.photo.editor.eyes.MitUtils;

import android.app.Activity;

import java.util.ArrayList;

import run.photo.editor.eyes.ImagePicker.model.Image;

// SKELETON: to be filled by the picker work.
public class ImagePickerBuilder {
    public static ImagePickerBuilder with(Activity activity) { return new ImagePickerBuilder(); }
    public ImagePickerBuilder setFolderMode(boolean v) { return this; }
    public ImagePickerBuilder setMultipleMode(boolean v) { return this; }
    public ImagePickerBuilder setFolderTitle(String v) { return this; }
    public ImagePickerBuilder setCameraOnly(boolean v) { return this; }
    public ImagePickerBuilder setSelectedImages(ArrayList<Image> v) { return this; }
    public ImagePickerBuilder setMaxSize(int v) { return this; }
    public ImagePickerBuilder setToolbarColor(String v) { return this; }
    public ImagePickerBuilder setToolbarTextColor(String v) { return this; }
    public ImagePickerBuilder setBackgroundColor(String v) { return this; }
    public ImagePickerBuilder setShowCamera(boolean v) { return this; }
    public ImagePickerBuilder setAlwaysShowDoneButton(boolean v) { return this; }
    public ImagePickerBuilder setRequestCode(int v) { return this; }
    public ImagePickerBuilder setKeepScreenOn(boolean v) { return this; }
    public void start() { }
}
