/*
 * Builds a picker over the device's images, or goes straight to the camera, and hands the chosen
 * images back to the caller. onCreate reads the intent extras, queries every image newest first
 * and groups the images by parent directory. refresh then redraws the title, the done button and
 * the grid from the shared state in selected and openFolder. Taps go through onItemTapped, which
 * opens a folder, returns one image, or toggles an image in the selection. The camera path asks
 * for permission, captures into a new media store row and returns that row as the result.
 */
package run.photo.editor.eyes.ImagePicker;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import run.photo.editor.eyes.ImagePicker.model.Folder;
import run.photo.editor.eyes.ImagePicker.model.Image;
import run.photo.editor.eyes.MitUtils.UriCleaner;
import run.photo.editor.eyes.R;

/**
 * Lists the media store's images, grouped by directory in folder mode, and returns the picked
 * ones under EXTRA_IMAGES. ImagePickerBuilder puts the settings below as extras.
 */
public class ImagePickerActivity extends AppCompatActivity {
    public static final String EXTRA_FOLDER_MODE = "folderMode";
    public static final String EXTRA_MULTIPLE_MODE = "multipleMode";
    public static final String EXTRA_FOLDER_TITLE = "folderTitle";
    public static final String EXTRA_CAMERA_ONLY = "cameraOnly";
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";
    public static final String EXTRA_MAX_SIZE = "maxSize";
    public static final String EXTRA_TOOLBAR_COLOR = "toolbarColor";
    public static final String EXTRA_TOOLBAR_TEXT_COLOR = "toolbarTextColor";
    public static final String EXTRA_BACKGROUND_COLOR = "backgroundColor";
    public static final String EXTRA_SHOW_CAMERA = "showCamera";
    public static final String EXTRA_ALWAYS_SHOW_DONE = "alwaysShowDoneButton";
    public static final String EXTRA_KEEP_SCREEN_ON = "keepScreenOn";
    /**
     * Both finishWith and a successful capture put the result list under this key.
     */
    public static final String EXTRA_IMAGES = "ImagePickerImages";
    // Both the camera permission request and the capture come back with this code.
    private static final int CAMERA_REQUEST = 1;

    private boolean folderMode;
    private boolean multipleMode;
    private boolean cameraOnly;
    private boolean alwaysShowDone;
    /**
     * Caps the selection in multiple mode; the Integer.MAX_VALUE default leaves it unbounded in
     * practice.
     */
    private int maxSize;
    private String folderTitle;
    private int toolbarColor;
    private int toolbarTextColor;
    /**
     * Images ticked so far, in tap order; onItemTapped adds and removes entries and refresh reads
     * the count.
     */
    private ArrayList<Image> selected;
    /**
     * Every media store image whose file exists, newest first; the folders are built from it.
     */
    private ArrayList<Image> allImages;
    /**
     * One entry per parent directory, in the order the directories first appear in allImages.
     */
    private List<Folder> folders;
    // The folder whose images are shown; null while the folder list or, without folder mode, all
    // images are shown.
    private Folder openFolder;
    /**
     * The row captureImage inserted for the camera app to write into; onActivityResult reads it
     * back or deletes it.
     */
    private Uri cameraUri;
    private TextView titleView;
    private TextView doneView;
    private GridView grid;
    /**
     * The adapter reads showingFolders, shownImages and selected on every call, so refresh only
     * has to notify it.
     */
    private final PickerAdapter adapter = new PickerAdapter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        folderMode = intent.getBooleanExtra(EXTRA_FOLDER_MODE, false);
        multipleMode = intent.getBooleanExtra(EXTRA_MULTIPLE_MODE, false);
        cameraOnly = intent.getBooleanExtra(EXTRA_CAMERA_ONLY, false);
        alwaysShowDone = intent.getBooleanExtra(EXTRA_ALWAYS_SHOW_DONE, false);
        // Without the extra, the size check in onItemTapped effectively never blocks an addition.
        maxSize = intent.getIntExtra(EXTRA_MAX_SIZE, Integer.MAX_VALUE);
        folderTitle = intent.getStringExtra(EXTRA_FOLDER_TITLE);
        if (folderTitle == null) {
            folderTitle = getString(R.string.imagepicker_folders);
        }
        ArrayList<Image> preselected = intent.getParcelableArrayListExtra(EXTRA_SELECTED_IMAGES);
        // Copied, so toggling entries here leaves the list the intent carried as it was.
        selected = preselected != null ? new ArrayList<>(preselected) : new ArrayList<Image>();
        if (intent.getBooleanExtra(EXTRA_KEEP_SCREEN_ON, false)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        // Camera only mode skips the layout, so titleView, doneView and grid stay null; after this
        // only the capture and permission callbacks run, and they finish the activity rather than
        // call refresh.
        if (cameraOnly) {
            captureImage();
            return;
        }
        setContentView(R.layout.imagepicker_activity);
        // Colour extras are strings for Color.parseColor, such as a #RRGGBB code; an unparsable
        // one throws IllegalArgumentException and a missing one uses the fallback.
        toolbarColor = parseColor(EXTRA_TOOLBAR_COLOR, ContextCompat.getColor(this, R.color.colorPrimary));
        toolbarTextColor = parseColor(EXTRA_TOOLBAR_TEXT_COLOR, Color.WHITE);
        findViewById(R.id.imagepicker_toolbar).setBackgroundColor(toolbarColor);
        findViewById(R.id.imagepicker_root).setBackgroundColor(parseColor(EXTRA_BACKGROUND_COLOR, Color.WHITE));
        titleView = findViewById(R.id.imagepicker_title);
        doneView = findViewById(R.id.imagepicker_done);
        TextView cameraView = findViewById(R.id.imagepicker_camera);
        titleView.setTextColor(toolbarTextColor);
        doneView.setTextColor(toolbarTextColor);
        cameraView.setTextColor(toolbarTextColor);
        cameraView.setVisibility(intent.getBooleanExtra(EXTRA_SHOW_CAMERA, false) ? View.VISIBLE : View.GONE);
        cameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                captureImage();
            }
        });
        doneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done with nothing selected picks nothing, so the caller gets no empty list.
                if (selected.isEmpty()) {
                    finish();
                } else {
                    finishWith(selected);
                }
            }
        });
        // Sorted by DATE_ADDED descending, so the first image of each folder, which the folder
        // tile shows, is that folder's newest.
        allImages = queryImages(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATE_ADDED + " DESC");
        folders = groupByFolder(allImages);
        grid = findViewById(R.id.imagepicker_grid);
        // The grid shows this view whenever the adapter counts zero items, as when no image file
        // exists.
        grid.setEmptyView(findViewById(R.id.imagepicker_empty));
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onItemTapped(position);
            }
        });
        // Sets the first title, done button state and column count before the grid is drawn.
        refresh();
    }

    private int parseColor(String extra, int fallback) {
        String color = getIntent().getStringExtra(extra);
        // Only a present extra is parsed; Color.parseColor accepts forms such as #RRGGBB or
        // #AARRGGBB and throws on anything else.
        return color != null ? Color.parseColor(color) : fallback;
    }

    /**
     * Rows whose file is missing are left out.
     */
    private ArrayList<Image> queryImages(Uri uri, String sortOrder) {
        ArrayList<Image> images = new ArrayList<>();
        // The reads below take columns by position, getLong(0), getString(1) and getString(2), so
        // this order must stay _ID, DISPLAY_NAME, DATA.
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA};
        // A null cursor counts as no rows through the loop condition; try-with-resources skips
        // close for a null resource and closes a real cursor even if a read throws.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, sortOrder)) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(2);
                // Rows with no path or whose file is gone are dropped, so a camera row whose
                // capture wrote no file yields an empty list.
                if (path != null && new File(path).exists()) {
                    images.add(new Image(cursor.getLong(0), cursor.getString(1), path));
                }
            }
        }
        return images;
    }

    private static List<Folder> groupByFolder(List<Image> images) {
        // LinkedHashMap keeps directories in first-seen order, so with images newest first the
        // folders come ordered by their newest image. The key is the full directory path, so
        // /a/DCIM and /b/DCIM become two folders that both show the name DCIM.
        Map<String, Folder> byDirectory = new LinkedHashMap<>();
        for (Image image : images) {
            File directory = new File(image.getPath()).getParentFile();
            Folder folder = byDirectory.get(directory.getPath());
            if (folder == null) {
                folder = new Folder(directory.getName());
                byDirectory.put(directory.getPath(), folder);
            }
            // A folder is created only together with its first image, so no folder is empty, which
            // the get(0) in getView relies on.
            folder.getImages().add(image);
        }
        return new ArrayList<>(byDirectory.values());
    }

    private boolean showingFolders() {
        // Without folder mode openFolder is never set, so this is false throughout.
        return folderMode && openFolder == null;
    }

    private List<Image> shownImages() {
        // The adapter and onItemTapped both index this list, so a grid position names the same
        // image in each.
        return openFolder != null ? openFolder.getImages() : allImages;
    }

    /**
     * The title shows the folder title in the folder list, else the selection count once anything
     * is ticked in multiple mode, else the open folder's name or the plain images label. Done
     * shows when alwaysShowDone is set or a multiple selection is non-empty. Folders take 2
     * columns, images 3.
     */
    private void refresh() {
        if (showingFolders()) {
            titleView.setText(folderTitle);
        } else if (multipleMode && !selected.isEmpty()) {
            titleView.setText(getString(R.string.selected_count, selected.size()));
        } else {
            titleView.setText(openFolder != null ? openFolder.getName() : getString(R.string.imagepicker_images));
        }
        doneView.setVisibility(alwaysShowDone || (multipleMode && !selected.isEmpty()) ? View.VISIBLE : View.GONE);
        grid.setNumColumns(showingFolders() ? 2 : 3);
        // Rebinds every cell, which redraws the selection marks after a toggle.
        adapter.notifyDataSetChanged();
    }

    private void onItemTapped(int position) {
        // A tap in the folder list only opens that folder; images are picked on the next screen.
        if (showingFolders()) {
            openFolder = folders.get(position);
            refresh();
            return;
        }
        Image image = shownImages().get(position);
        // Single mode returns at once with a one-image list.
        if (!multipleMode) {
            ArrayList<Image> picked = new ArrayList<>();
            picked.add(image);
            finishWith(picked);
        } else if (selected.contains(image)) {
            selected.remove(image);
            refresh();
        } else if (selected.size() >= maxSize) {
            Toast.makeText(this, getString(R.string.imagepicker_max, maxSize), Toast.LENGTH_SHORT).show();
        } else {
            selected.add(image);
            refresh();
        }
    }

    private void finishWith(ArrayList<Image> images) {
        // finish then delivers RESULT_OK and the list to the caller.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(EXTRA_IMAGES, images));
        finish();
    }

    /**
     * The camera app writes into a new media store row, which a cancelled capture deletes again.
     */
    private void captureImage() {
        // Without the camera permission the request goes out and this returns;
        // onRequestPermissionsResult calls back in once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "Camera Image");
        // The new row gives the camera app a content Uri to write into through EXTRA_OUTPUT.
        cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        startActivityForResult(intent, CAMERA_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The request code goes unchecked because captureImage is the only place that asks for a
        // permission. A denial in camera only mode finishes, since that mode has no picker to fall
        // back on; otherwise the picker stays open.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            captureImage();
        } else if (cameraOnly) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CAMERA_REQUEST) {
            return;
        }
        if (resultCode == RESULT_OK) {
            // The row is read back through the same query, so a capture that left no file gives an
            // empty list and falls through instead of returning.
            ArrayList<Image> captured = queryImages(cameraUri, null);
            if (!captured.isEmpty()) {
                finishWith(captured);
                return;
            }
        } else {
            // A cancelled or failed capture removes, through UriCleaner, the row captureImage
            // inserted.
            UriCleaner.deleteUri(this, cameraUri);
        }
        // Camera only mode has no picker to go back to, so it finishes without a result, which the
        // caller receives as RESULT_CANCELED.
        if (cameraOnly) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back from an open folder returns to the folder list; anywhere else it cancels the whole
        // pick.
        if (folderMode && openFolder != null) {
            openFolder = null;
            refresh();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Shows the folders, each with its first image and its name and count, or the images, each
     * marked while selected.
     */
    private class PickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts and items follow the same branch as onItemTapped, so positions agree between
            // drawing and tapping.
            return showingFolders() ? folders.size() : shownImages().size();
        }

        @Override
        public Object getItem(int position) {
            return showingFolders() ? folders.get(position) : shownImages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell still holds the label, mark and picture of its old item, so each
            // branch below sets all of them again.
            View view = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.imagepicker_item, parent, false);
            TextView label = view.findViewById(R.id.imagepicker_label);
            TextView selectedMark = view.findViewById(R.id.imagepicker_selected);
            selectedMark.setBackgroundColor(toolbarColor);
            selectedMark.setTextColor(toolbarTextColor);
            Image thumbnail;
            if (showingFolders()) {
                Folder folder = folders.get(position);
                // Never empty, and given the query order this first image is the folder's newest.
                thumbnail = folder.getImages().get(0);
                label.setText(getString(R.string.imagepicker_folder_label, folder.getName(), folder.getImages().size()));
                label.setVisibility(View.VISIBLE);
                selectedMark.setVisibility(View.GONE);
            } else {
                thumbnail = shownImages().get(position);
                label.setVisibility(View.GONE);
                // The mark goes by Image.equals, so it follows the path rather than the object.
                selectedMark.setVisibility(selected.contains(thumbnail) ? View.VISIBLE : View.GONE);
            }
            // Glide loads the file in the background and crops it to fill the thumbnail.
            Glide.with(ImagePickerActivity.this).load(new File(thumbnail.getPath())).centerCrop()
                    .into((ImageView) view.findViewById(R.id.imagepicker_thumb));
            return view;
        }
    }
}
