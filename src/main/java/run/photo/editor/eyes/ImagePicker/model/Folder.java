package run.photo.editor.eyes.ImagePicker.model;

import java.util.ArrayList;

/**
 * The images of one directory, as the picker's folder list shows them.
 */
public class Folder {
    private final String name;
    private final ArrayList<Image> images = new ArrayList<>();

    public Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ArrayList<Image> getImages() {
        return images;
    }
}
