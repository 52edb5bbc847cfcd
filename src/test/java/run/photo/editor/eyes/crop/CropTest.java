/*
 * Tests the crop screen as MainActivity launches it: a fixed 1:1 crop request is captured and
 * CropImageActivity is built from its intent. A drag plus the crop button must yield a saved 160
 * px square whose four quadrant colours pin where the window stopped. An undecodable file must end
 * in RESULT_ERROR, which MainActivity turns into an error toast, and a null result intent gives no
 * result.
 */
package run.photo.editor.eyes.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import run.photo.editor.eyes.R;
import run.photo.editor.eyes.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CropTest {
    /**
     * A field initialiser, so each test gets its own MainActivity, since JUnit makes a new
     * instance of the class per test.
     */
    public MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    /** Asks for a 1:1 crop of file the way MainActivity does and opens the screen it starts. */
    private CropImageActivity startCrop(File file) {
        CropImage.activity(Uri.fromFile(file)).setGuidelines(CropImageView.Guidelines.ON).setResizable(false).setFixAspectRatio(true).setAspectRatio(1, 1).start(main);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The request code shows CropImage started the crop screen for a result, which is what
        // MainActivity later handles.
        assertEquals(CropImage.REQUEST_CODE, started.requestCode);
        return Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cropsTheDraggedSquareOutOfTheOriginal() throws Exception {
        // 400x200 in four colours split at x=300 and y=100. The 160px window starts centred at
        // (120,20), clear of x=300, and a drag far up and right puts it at (240,0).
        Bitmap source = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Canvas canvas = new Canvas(source);
        Paint paint = new Paint();
        paint.setColor(Color.GREEN);
        canvas.drawRect(300, 0, 400, 100, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(0, 100, 300, 200, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(300, 100, 400, 200, paint);
        File file = new File(main.getCacheDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        CropImageActivity crop = startCrop(file);
        View view = crop.findViewById(R.id.crop_view);
        // Grabs the centre of the view, where the centred window lies, so the drag moves the
        // window.
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_MOVE, x + 1000, y - 1000);
        touch(view, MotionEvent.ACTION_UP, x + 1000, y - 1000);
        crop.findViewById(R.id.txt_crop).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri uri = CropImage.getActivityResult(shadowOf(crop).getResultIntent()).getUri();
        Bitmap result = BitmapFactory.decodeStream(new FileInputStream(uri.getPath()));
        assertEquals(160, result.getWidth());
        assertEquals(160, result.getHeight());
        // With the window at (240,0) the colour borders at x=300 and y=100 fall at 60 and 100 in
        // the result, so these four pixels, one on each side of both borders, show the window
        // landed exactly there.
        assertEquals(Color.RED, result.getPixel(59, 99));
        assertEquals(Color.GREEN, result.getPixel(60, 99));
        assertEquals(Color.BLUE, result.getPixel(59, 100));
        assertEquals(Color.YELLOW, result.getPixel(60, 100));
    }

    @Test
    public void anUndecodableSourceEndsInTheErrorToast() throws Exception {
        File file = new File(main.getCacheDir(), "broken.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Text bytes match no image format, so decoding the source fails.
            out.write("not an image".getBytes());
        }

        CropImageActivity crop = startCrop(file);

        // The crop screen ends with RESULT_ERROR during setup alone, with no touch or click.
        assertEquals(CropImage.RESULT_ERROR, shadowOf(crop).getResultCode());
        // Robolectric does not route the result back, so it is handed to MainActivity by hand to
        // reach its toast.
        main.onActivityResult(CropImage.REQUEST_CODE, CropImage.RESULT_ERROR, shadowOf(crop).getResultIntent());
        assertEquals("Something Went Wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noResultIntentGivesNoResult() {
        assertNull(CropImage.getActivityResult(null));
    }
}
