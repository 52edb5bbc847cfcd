/*
 * Exercises the in-app image picker against a stub MediaStore provider registered under the
 * "media" authority. setUp grants storage access and writes two 8x8 PNGs into different folders,
 * one with an older and one with a newer modification time. The picker's folders and images come
 * from what the provider reports about them. Tests drive the picker's grid with tap, read its
 * title bar and unpack the ImagePickerImages list it returns. They also check that the provider's
 * delete by data path and a cancelled camera capture both remove the file and its row.
 */
package run.photo.editor.eyes.ImagePicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import run.photo.editor.eyes.ImagePicker.model.Image;
import run.photo.editor.eyes.MitUtils.ImagePickerBuilder;
import run.photo.editor.eyes.R;
import run.photo.editor.eyes.activity.MainActivity;
import run.photo.editor.eyes.stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    private Application app;
    private ContentResolver resolver;
    /**
     * The two files from setUp, sea.png stamped at 1,000,000 ms and cat.png at 2,000,000 ms after
     * the epoch. Returned paths are compared against these.
     */
    private File older;
    private File newer;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Registers the stub for the "media" authority so that MediaStore URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        File root = Environment.getExternalStorageDirectory();
        // The timestamps set the order. Pets, which holds the newer file, is folder 0 in the album
        // list and Holiday is folder 1, as the first test relies on.
        older = writeImage(new File(root, "DCIM/Holiday/sea.png"), 1_000_000L);
        newer = writeImage(new File(root, "Pictures/Pets/cat.png"), 2_000_000L);
    }

    /**
     * Creates the parent folders, writes an 8x8 PNG and stamps it with the given modification time
     * in milliseconds.
     */
    private static File writeImage(File file, long modified) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        file.setLastModified(modified);
        return file;
    }

    /**
     * Reads the _data column of one row, or returns null once the row is gone and the cursor is
     * empty.
     */
    private String pathOf(Uri row) {
        try (Cursor cursor = resolver.query(row, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /**
     * Idles first so the grid's adapter views exist, then clicks the child at that position.
     */
    private static void tap(Activity picker, int position) {
        GridView grid = picker.findViewById(R.id.imagepicker_grid);
        shadowOf(Looper.getMainLooper()).idle();
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    private static String title(Activity picker) {
        return ((TextView) picker.findViewById(R.id.imagepicker_title)).getText().toString();
    }

    /**
     * Fails unless the picker finished with RESULT_OK, then returns the parcelled list stored
     * under ImagePickerImages.
     */
    private static ArrayList<Image> result(Activity picker) {
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        return shadowOf(picker).getResultIntent().getParcelableArrayListExtra("ImagePickerImages");
    }

    @Test
    public void galleryButtonOpensTheFolderPickerThatReturnsTheTappedImage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_galleryCS).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The home screen starts the picker with request code 100, the same code PhotoInTest
        // expects.
        assertEquals(100, started.requestCode);
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());

        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        assertTrue((picker.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.imagepicker_camera).getVisibility());
        GridView grid = picker.findViewById(R.id.imagepicker_grid);
        assertEquals("Album", title(picker));
        // Two folders, one for each file written in setUp.
        assertEquals(2, grid.getAdapter().getCount());
        tap(picker, 1);
        assertEquals("Holiday", title(picker));
        // Back inside a folder returns to the folder list without closing the picker.
        picker.onBackPressed();
        assertEquals("Album", title(picker));
        tap(picker, 0);
        assertEquals("Pets", title(picker));
        tap(picker, 0);
        // In single mode, tapping an image returns at once, here the newer file in Pets.
        assertEquals(newer.getPath(), result(picker).get(0).getPath());
    }

    @Test
    public void multipleModeRefusesPastMaxSizeAndDoneReturnsThePreselectedImage() {
        ArrayList<Image> preselected = new ArrayList<>();
        preselected.add(new Image(0, older.getName(), older.getPath()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list starts full: max size 1 with the older file already selected.
        ImagePickerBuilder.with(main).setMultipleMode(true).setMaxSize(1).setSelectedImages(preselected).start();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();

        GridView grid = picker.findViewById(R.id.imagepicker_grid);
        // Item 1 is the preselected older photo and shows its selected marker. Item 0 is the newer
        // one.
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.imagepicker_selected).getVisibility());
        assertEquals("1 selected", title(picker));
        // Tapping item 0 would make two selections, over the maximum of 1, so the tap is refused
        // with a toast.
        tap(picker, 0);
        assertEquals("You can select up to 1 images", ShadowToast.getTextOfLatestToast());
        // Done returns the selection unchanged.
        picker.findViewById(R.id.imagepicker_done).performClick();
        assertEquals(preselected, result(picker));
    }

    @Test
    public void pickerCameraReturnsTheCapturedImage() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ImagePickerBuilder.with(main).setShowCamera(true).start();
        Activity picker = Robolectric.buildActivity(ImagePickerActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        picker.findViewById(R.id.imagepicker_camera).performClick();

        // The capture intent carries EXTRA_OUTPUT, a row the picker inserted. The test writes JPEG
        // bytes there as a camera app would, then replies RESULT_OK with null data, so the picker
        // must rely on the URI it saved.
        Intent capture = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = resolver.openOutputStream(output)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker).receiveResult(capture, Activity.RESULT_OK, null);
        // The returned path must equal that row's _data column.
        assertEquals(pathOf(output), result(picker).get(0).getPath());
    }

    @Test
    public void providerDeleteByDataPathRemovesTheFile() throws IOException {
        // Inserting empty values gives a row, and opening it for writing creates its file on disk.
        Uri row = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
        try (OutputStream out = resolver.openOutputStream(row)) {
            out.write(new byte[]{1, 2, 3});
        }
        String path = pathOf(row);
        assertTrue(new File(path).exists());
        // Deleting through the generic files URI with a _data=? selection must report one row and
        // also remove the file. Afterwards the row's query finds nothing.
        assertEquals(1, resolver.delete(MediaStore.Files.getContentUri("external"), "_data=?", new String[]{path}));
        assertFalse(new File(path).exists());
        assertEquals(null, pathOf(row));
    }

    @Test
    public void cancelledCameraCaptureDeletesTheRowItInserted() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // Declares a camera so the home camera button goes on to start a capture.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_cameraCS).performClick();
        // The row the home screen inserted for the capture's output.
        Uri row = shadowOf(main).getNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = resolver.openOutputStream(row)) {
            out.write(new byte[]{1, 2, 3});
        }
        String path = pathOf(row);
        assertTrue(new File(path).exists());

        // A cancelled result must remove both the file and its row.
        main.onActivityResult(0, Activity.RESULT_CANCELED, null);
        assertFalse(new File(path).exists());
        assertEquals(null, pathOf(row));
    }
}
