/*
 * Drives the last step of the editor under Robolectric. A solid-colour photo is written to
 * external storage and opened in EditActivity, and confirming the edit fills
 * EditSession.finalBitmap. FinalActivity then previews, saves, sets as wallpaper and shares that
 * bitmap. openEditor is also used by PhotoInTest, and the session's static shape list and final
 * bitmap are reset before each test uses them. Each dialog step goes through confirm, which clicks
 * the newest dialog's button and drains the main looper so that posted work has finished before
 * the assertions run.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import run.photo.editor.eyes.MitUtils.AppConstants;
import run.photo.editor.eyes.MitUtils.EditSession;
import run.photo.editor.eyes.activity.EditActivity;
import run.photo.editor.eyes.activity.FinalActivity;

@RunWith(RobolectricTestRunner.class)
public class FinalTest {

    /**
     * Clears the static shape list first so that shapes left by an earlier test are not counted.
     * It writes a 200x200 PNG filled with the given colour and passes its file URI as the
     * FINAL_URI extra. The looper is idled after setup so that any work the editor posted while
     * loading the photo has run before the caller inspects it.
     */
    static EditActivity openEditor(int color) throws Exception {
        EditSession.shapeItems.clear();
        File photo = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent().putExtra("FINAL_URI", Uri.fromFile(photo).toString());
        EditActivity editor = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** FileProvider keeps the roots it read, the temporary folders of an earlier test, in a static cache. */
    static void forgetFileProviderRoots() throws Exception {
        // Clearing the whole map makes the next content URI built in this test resolve against
        // this test's storage folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Clicks the given button, for example BUTTON_POSITIVE, on the most recently shown dialog,
     * which must be an androidx AlertDialog or the cast fails. It then drains the main looper so
     * the click's handlers have finished.
     */
    static void confirm(int viewId, int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void confirmedEditIsPreviewedSavedSetAsWallpaperAndShared() throws Exception {
        // Runs before the editor opens so that the share step later builds its URI against this
        // run's storage.
        forgetFileProviderRoots();
        EditActivity editor = openEditor(Color.BLUE);
        editor.findViewById(R.id.btn_confirmNAVMENU).performClick();
        confirm(0, DialogInterface.BUTTON_POSITIVE);
        // The confirm dialog fills this static field, and FinalActivity later shows this very
        // object, as the assertSame below checks.
        Bitmap result = EditSession.finalBitmap;
        // The result takes its width from the edit area on screen, not from the 200-pixel source
        // file.
        assertEquals(editor.relativeEdit.getWidth(), result.getWidth());
        // The default frame's red border and the photo's blue in the middle.
        assertEquals(Color.rgb(211, 47, 47), result.getPixel(1, 1));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() / 2, result.getHeight() / 2));

        // EditActivity started FinalActivity after the confirm, and its intent is replayed here to
        // build that screen.
        Intent next = shadowOf(editor).getNextStartedActivity();
        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class, next).setup().get();
        ImageView preview = screen.findViewById(R.id.img_next);
        assertSame(result, ((BitmapDrawable) preview.getDrawable()).getBitmap());

        // Granted before the save click so the click reaches its confirm dialog.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.btn_save).performClick();
        confirm(0, DialogInterface.BUTTON_POSITIVE);
        // The save writes into FOLDER_NAME under external storage, and exactly one file must be
        // there afterwards.
        File[] saved = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME).listFiles();
        assertEquals(1, saved.length);
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(result.getWidth(), decoded.getWidth());
        // Both values widen to double with a delta of 8, so a blue channel anywhere from 247 to
        // 263 passes. This allows for small changes when the file is encoded and decoded.
        assertEquals(255, Color.blue(decoded.getPixel(decoded.getWidth() / 2, decoded.getHeight() / 2)), 8);

        screen.findViewById(R.id.btn_setWall).performClick();
        confirm(0, DialogInterface.BUTTON_POSITIVE);
        // Robolectric's shadow WallpaperManager keeps the bitmap set for the system flag, so it
        // can be read back here.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(screen)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(Color.BLUE, wallpaper.getPixel(wallpaper.getWidth() / 2, wallpaper.getHeight() / 2));

        // Share starts a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT. Its stream must
        // be a content URI under the app's provider authority, and decoding the stream through the
        // resolver proves real image data sits behind it.
        screen.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://run.photo.editor.eyes.provider", stream.getScheme() + "://" + stream.getAuthority());
        assertEquals(AppConstants.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(BitmapFactory.decodeStream(screen.getContentResolver().openInputStream(stream)).getWidth() > 0);
    }

    @Test
    public void withNoFinalPictureShareSaysSo() {
        // With no final bitmap in the session, share must start nothing and only show a toast.
        EditSession.finalBitmap = null;
        FinalActivity screen = Robolectric.buildActivity(FinalActivity.class).setup().get();
        screen.findViewById(R.id.btn_share).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Image Not Found", ShadowToast.getTextOfLatestToast());
    }
}
