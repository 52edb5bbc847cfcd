/*
 * Tests how pictures reach EditActivity and how the editor then handles several of them. The
 * Results interface lets helpers hand a finished screen's result code and intent back to whichever
 * activity started it, through a method reference such as main::onActivityResult. runFor replays
 * the next intent started for a result after checking its class and request code. Helpers must
 * therefore be called in the order the app starts screens: picker with 100, then crop with 203,
 * then the editor. Before each test, the stub media provider is registered and the static
 * EditSession.shapeItems list is emptied.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import run.photo.editor.eyes.ImagePicker.ImagePickerActivity;
import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.ShapeUtils.ShapeView;
import run.photo.editor.eyes.StickUtils.LayersTest;
import run.photo.editor.eyes.activity.EditActivity;
import run.photo.editor.eyes.activity.MainActivity;
import run.photo.editor.eyes.crop.CropImageActivity;
import run.photo.editor.eyes.stubs.MediaStoreProvider;

/**
 * A photo into the editor: gallery or camera, then the crop screen, then EditActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoInTest {

    /**
     * Matches onActivityResult, so both MainActivity and EditActivity can be passed in.
     */
    interface Results {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    @Before
    public void galleryWithOnePhoto() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        EditSession.shapeItems.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // The only photo the picker will find is this green PNG in DCIM/Camera.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/green.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            solid(Color.GREEN).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static Bitmap solid(int color) {
        // 300 by 200 is not square, so the square bitmap that shownCentre requires shows the
        // picture was made square on its way into the editor.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** Runs the started screen and hands its result back as the system would. */
    private static Activity runFor(Activity caller, Results results, Class<? extends Activity> screen, int request) {
        // Fails if the app started a different screen or used a different request code.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        assertEquals(request, started.requestCode);
        return Robolectric.buildActivity(screen, started.intent).setup().get();
    }

    private static void finish(Activity screen, Results results, int request) {
        // Passes the result code and intent the screen set to the caller, as the system would
        // after it closed.
        results.onActivityResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void crop(Activity caller, Results results) {
        // 203 is the crop request code, and txt_crop confirms the crop with its default area.
        Activity crop = runFor(caller, results, CropImageActivity.class, 203);
        crop.findViewById(R.id.txt_crop).performClick();
        finish(crop, results, 203);
    }

    private static void pickAndCrop(Activity caller, Results results) {
        Activity picker = runFor(caller, results, ImagePickerActivity.class, 100);
        // Two taps at position 0: the first opens the only folder and the second picks its only
        // photo, which returns the result in single mode.
        for (int i = 0; i < 2; i++) {
            GridView grid = picker.findViewById(R.id.imagepicker_grid);
            shadowOf(Looper.getMainLooper()).idle();
            grid.performItemClick(grid.getChildAt(0), 0, 0);
        }
        finish(picker, results, 100);
        crop(caller, results);
    }

    private static EditActivity editorOpenedBy(MainActivity main) {
        // The editor is started normally after the crop result, and idling lets it finish loading
        // the photo.
        Intent open = shadowOf(main).getNextStartedActivity();
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    private static int shownCentre() {
        // Reads the first shape's background bitmap, requires it to be square and returns its
        // centre colour.
        Bitmap shown = ((BitmapDrawable) EditSession.shapeItems.get(0).getImageView().getBackground()).getBitmap();
        assertEquals(shown.getWidth(), shown.getHeight());
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    @Test
    public void galleryPhotoIsCroppedAndShownInTheEditor() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_galleryCS).performClick();
        pickAndCrop(main, main::onActivityResult);
        editorOpenedBy(main);
        assertEquals(1, EditSession.shapeItems.size());
        assertEquals(Color.GREEN, shownCentre());
    }

    @Test
    public void cameraPhotoIsCroppedAndShownInTheEditor() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.btn_cameraCS).performClick();
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes the picture to the output row, as a camera app would.
        try (OutputStream out = main.getContentResolver().openOutputStream(output)) {
            solid(Color.MAGENTA).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The home screen is recreated, on rotation say, while the camera is open.
        main = home.recreate().get();
        // The new instance receives only RESULT_OK with no data, so it must recover the capture's
        // output URI by itself. The magenta centre below shows that it did.
        main.onActivityResult(0, Activity.RESULT_OK, null);
        crop(main, main::onActivityResult);
        editorOpenedBy(main);
        assertEquals(Color.MAGENTA, shownCentre());
    }

    @Test
    public void editorAddsPhotosUpToThreeAndChangesTheFrame() throws Exception {
        EditActivity editor = FinalTest.openEditor(Color.BLUE);
        // Each add runs the picker and crop again. The shape count goes to 2 and then 3, and
        // relativeEdit always holds one child more than there are shapes.
        for (int shapes = 2; shapes <= 3; shapes++) {
            editor.findViewById(R.id.btn_addNAVMENU).performClick();
            pickAndCrop(editor, editor::onActivityResult);
            assertEquals(shapes, EditSession.shapeItems.size());
            assertEquals(shapes + 1, editor.relativeEdit.getChildCount());
        }
        // A fourth add only shows a toast and starts no picker.
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        assertEquals("Sorry, you can't add more than 3 photos", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivityForResult());

        editor.findViewById(R.id.btn_frameNAVMENU).performClick();
        RecyclerView frames = editor.findViewById(R.id.recyclerViewFrame);
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing frame item 1 replaces the frame bitmap, which is checked at the corner pixel
        // (1, 1).
        frames.findViewHolderForAdapterPosition(1).itemView.performClick();
        Bitmap frame = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageFrame)).getDrawable()).getBitmap();
        assertEquals(Color.rgb(25, 118, 210), frame.getPixel(1, 1));
    }

    @Test
    public void tappedPhotoKeepsTheMenuSoShapeAndEffectChangeItAlone() throws Exception {
        EditActivity editor = FinalTest.openEditor(Color.BLUE);
        editor.findViewById(R.id.btn_addNAVMENU).performClick();
        pickAndCrop(editor, editor::onActivityResult);
        // Blue is the first shape, from the photo the editor opened with. After the add,
        // editor.shapeView refers to the newest shape, the green one.
        ShapeView blue = (ShapeView) EditSession.shapeItems.get(0).getImageView().getParent();
        ShapeView green = editor.shapeView;
        Object greenShown = green.getImageView().getBackground();
        // A tap on the blue shape moves the selection border to it while the navigation menu stays
        // up and the opacity panel stays hidden.
        LayersTest.touch(blue, 100, 100, 100, 100);
        assertEquals(View.VISIBLE, blue.findViewById(R.id.sticker_border).getVisibility());
        assertEquals(View.GONE, green.findViewById(R.id.sticker_border).getVisibility());
        assertEquals(View.VISIBLE, editor.navigationMenu.getVisibility());
        assertEquals(View.GONE, editor.shapeOpacityLayout.getVisibility());

        editor.findViewById(R.id.btn_shapeNAVMENU).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Shape item 3 applies only to the selected blue shape, and a corner alpha of 255 shows
        // that its corner is opaque.
        editor.shapeRecycler.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals(255, LayersTest.cornerAlpha(blue));

        editor.findViewById(R.id.btn_back_shape).performClick();
        editor.findViewById(R.id.btn_effectNAVMENU).performClick();
        // Effect 2 turns the blue shape's centre yellow, while the green shape keeps the very same
        // background object.
        EffectsTest.tapEffect(editor, 2);
        assertEquals(Color.YELLOW, centre(blue));
        assertSame(greenShown, green.getImageView().getBackground());
    }

    /**
     * Centre pixel of the bitmap behind a shape's image view.
     */
    private static int centre(ShapeView shape) {
        Bitmap shown = ((BitmapDrawable) shape.getImageView().getBackground()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }
}
