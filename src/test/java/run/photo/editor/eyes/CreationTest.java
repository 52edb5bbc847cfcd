/*
 * Tests the saved-creations list and its full-screen viewer against three JPEG files written into
 * the app folder on external storage before each test. Setup registers the stub media store, marks
 * storage as mounted and grants both storage permissions. loaded waits for the grid's adapter to
 * reach an expected row count and then lays the grid out so view holders exist for clicks.
 * selectFirstAndLastAndDelete is shared by the delete tests: it selects the first and last rows
 * and taps delete, leaving any confirmation to the caller. The tests cover the delete dialog and
 * the setting that skips it, the viewer's counter, sharing and deleting, reloading on resume, a
 * media store with no rows, and missing storage.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import run.photo.editor.eyes.MitUtils.AppConstants;
import run.photo.editor.eyes.activity.CreationActivity;
import run.photo.editor.eyes.activity.CreationViewActivity;
import run.photo.editor.eyes.stubs.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CreationTest {
    private File folder;

    /** A media store that has not indexed the saved pictures yet. */
    public static class UnindexedMediaStore extends MediaStoreProvider {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Runs before each test, so every test starts with exactly three pictures in the folder.
     */
    @Before
    public void threeSavedPictures() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        FinalTest.forgetFileProviderRoots();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granting both permissions lets screens that check them at runtime go on to read and
        // delete the files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        folder = new File(Environment.getExternalStorageDirectory(), AppConstants.FOLDER_NAME);
        folder.mkdirs();
        for (int i = 1; i <= 3; i++) {
            try (FileOutputStream out = new FileOutputStream(new File(folder, "Photo_" + i + ".jpg"))) {
                // All three pictures are the same blank 30 by 30 image; the tests count files and
                // rows, not content.
                Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    private static RecyclerView loaded(CreationActivity screen, int rows) throws Exception {
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        // Polls up to 100 times with 20 ms sleeps, about two seconds of real time, idling the main
        // looper between sleeps; if the count never matches it still returns and the caller's
        // assertion reports the actual count.
        for (int i = 0; i < 100 && grid.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a measure and layout the RecyclerView binds no rows, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 400);
        return grid;
    }

    /**
     * A long click on row 0 starts selection and a plain click on row 2 adds it, which the toolbar
     * label must show as "2 selected" before delete is tapped.
     */
    private static CreationActivity selectFirstAndLastAndDelete() throws Exception {
        CreationActivity screen = Robolectric.buildActivity(CreationActivity.class).setup().get();
        RecyclerView grid = loaded(screen, 3);
        assertEquals(3, grid.getAdapter().getItemCount());
        grid.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("2 selected", ((TextView) screen.findViewById(R.id.txt_selectedST)).getText().toString());
        screen.findViewById(R.id.img_deleteST).performClick();
        return screen;
    }

    /**
     * Confirming the dialog must remove both selected pictures from the grid and from the folder,
     * leaving one of each.
     */
    @Test
    public void selectedCreationsAreDeletedAfterTheDialog() throws Exception {
        CreationActivity screen = selectFirstAndLastAndDelete();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, loaded(screen, 1).getAdapter().getItemCount());
        assertEquals(1, folder.listFiles().length);
    }

    /**
     * With DELETE_ALERT_KEY stored as true the delete happens at once with no dialog, and the
     * selection toolbar gives way to the default one.
     */
    @Test
    public void withTheSettingOnNoDialogIsShown() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CreationActivity.DELETE_ALERT_KEY, true).commit();
        CreationActivity screen = selectFirstAndLastAndDelete();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, folder.listFiles().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_defaulttoolbar).getVisibility());
    }

    /**
     * Clicking row 1 starts the viewer; its counter is the 1-based position over the total, so row
     * 1 of 3 shows "2/3".
     */
    @Test
    public void viewerCountsSharesAndDeletes() throws Exception {
        CreationActivity list = Robolectric.buildActivity(CreationActivity.class).setup().get();
        loaded(list, 3).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        CreationViewActivity viewer = Robolectric.buildActivity(CreationViewActivity.class, open).setup().get();
        TextView counter = viewer.findViewById(R.id.lbl_count);
        assertEquals("2/3", counter.getText().toString());
        // Keeps the shown file before deleting so its absence can be checked afterwards.
        File shown = CreationViewActivity.files[1];

        viewer.findViewById(R.id.btn_sharefullgallery).performClick();
        // Share starts a chooser, and the send intent is read from the chooser's EXTRA_INTENT.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared stream must be a content Uri of the app's provider authority rather than a
        // file path.
        assertEquals("run.photo.editor.eyes.provider", stream.getAuthority());
        assertEquals(AppConstants.SHARE_TEXT, send.getStringExtra(Intent.EXTRA_TEXT));

        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.exists());
        // After the delete only two pictures remain, so the counter must end in "/2" whichever
        // position it shows.
        assertTrue(counter.getText().toString().endsWith("/2"));
    }

    @Test
    public void aResumeWhileTheListScrollsReloadsIt() throws Exception {
        // createNewFile adds three empty files, which are still counted as rows, giving six in
        // all.
        for (int i = 4; i <= 6; i++) {
            new File(folder, "Photo_" + i + ".jpg").createNewFile();
        }
        ActivityController<CreationActivity> screen = Robolectric.buildActivity(CreationActivity.class).setup();
        RecyclerView grid = loaded(screen.get(), 6);
        // A 100-pixel-high layout makes the grid shorter than its rows so it can scroll while the
        // pause and resume reload it.
        grid.layout(0, 0, 320, 100);
        screen.pause().resume();
        grid.scrollBy(0, 300);
        assertEquals(6, loaded(screen.get(), 6).getAdapter().getItemCount());
    }

    @Test
    public void picturesWithNoMediaStoreRowAreDeletedToo() throws Exception {
        // Replaces the stub registered in setup under the same "media" authority.
        Robolectric.setupContentProvider(UnindexedMediaStore.class, "media");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(CreationActivity.DELETE_ALERT_KEY, true).commit();
        CreationActivity list = selectFirstAndLastAndDelete();
        assertEquals(1, folder.listFiles().length);

        loaded(list, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent open = shadowOf(list).getNextStartedActivity();
        CreationViewActivity viewer = Robolectric.buildActivity(CreationViewActivity.class, open).setup().get();
        // The stored setting also skips the viewer's dialog, so the click deletes the last picture
        // at once and, with none left, the viewer finishes.
        viewer.findViewById(R.id.btn_deletefullgallery).performClick();
        assertEquals(0, folder.listFiles().length);
        assertTrue(viewer.isFinishing());
    }

    /**
     * With storage unmounted the list must show a toast yet still get an adapter, and a viewer
     * given an empty path array must lay out with zero pages.
     */
    @Test
    public void withNoStorageBothScreensOpenEmpty() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        CreationActivity list = Robolectric.buildActivity(CreationActivity.class).setup().get();
        assertEquals("No SDCARD Found!", ShadowToast.getTextOfLatestToast());
        assertNotNull(((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter());

        Intent open = new Intent().putExtra("position", 0).putExtra("filepath", new String[0]);
        CreationViewActivity viewer = Robolectric.buildActivity(CreationViewActivity.class, open).setup().get();
        ViewPager pager = viewer.findViewById(R.id.viewpager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 320, 400);
        assertEquals(0, pager.getAdapter().getCount());
    }
}
