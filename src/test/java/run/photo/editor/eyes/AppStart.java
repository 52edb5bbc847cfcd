/*
 * Each pass of the loop in start resolves the current intent to an activity class, builds and sets
 * it up, advances the main looper three seconds, saves its decor view as a PNG and takes the
 * intent it started as the next one. save gives a decor view that has never been laid out a fixed
 * 320 by 470 size so it has pixels to draw. texts walks the view tree depth first and joins the
 * visible TextViews' texts in brackets, which is printed for the screen the run stops on.
 */
package run.photo.editor.eyes;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.FileOutputStream;
import java.time.Duration;

import run.photo.editor.eyes.stubs.MediaStoreProvider;

/**
 * The start command (README): launches the manifest's launcher activity with the launcher intent
 * in Robolectric, the app's host, lets each screen run on, follows every started activity until one
 * stays, prints each screen and saves a PNG of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The host's part of the device: mounted external storage and its media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers the stub media store under the "media" authority so the app's content resolver
        // calls reach it in the host.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // setPackage limits resolution to this app's own launcher activity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // screen numbers the output lines and PNG names from 1; the loop ends when a screen starts
        // no activity.
        for (int screen = 1; intent != null; screen++) {
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
            // An explicit intent names its class in its component; an implicit one uses the
            // activity the package manager resolved.
            Class<? extends Activity> type = Class.forName(intent.getComponent() != null
                    ? intent.getComponent().getClassName() : info.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // idleFor advances the looper clock, so messages delayed by up to three seconds run,
            // and a screen that opens the next one after a delay has done so before it is
            // captured.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            String png = "target/screen" + screen + "-" + type.getSimpleName() + ".png";
            save(activity, png);
            // getNextStartedActivity removes the intent from the shadow's queue, so when a screen
            // starts several activities only the first is followed.
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("Screen " + screen + ": " + type.getSimpleName()
                    + (activity.isFinishing() ? " (finished)" : "") + ", picture " + png);
            if (intent == null) {
                System.out.println("Reached " + type.getSimpleName() + " showing: " + texts(activity.getWindow().getDecorView()));
            }
        }
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A width of 0 means the window was never laid out; measuring with EXACTLY specs forces
        // 320 by 470 pixels.
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 320, 470);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String texts(View view) {
        // A visible TextView, including subclasses such as buttons, ends the walk on that branch
        // and yields its text.
        if (view instanceof TextView && view.isShown()) {
            return "[" + ((TextView) view).getText() + "] ";
        }
        StringBuilder all = new StringBuilder();
        // Children are visited in order, so the printed texts follow the layout order of the
        // views.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
