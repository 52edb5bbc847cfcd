/*
 * Follows the launch chain. NewSplashActivity starts nothing until SPLASH_DELAY_MS has passed,
 * then starts SplashActivity and finishes. SplashActivity starts MainActivity at once and
 * finishes, and the home screen must show its camera button. The delay is covered by advancing the
 * main looper's clock, so the test never really waits.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import run.photo.editor.eyes.activity.MainActivity;
import run.photo.editor.eyes.activity.NewSplashActivity;
import run.photo.editor.eyes.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashFailsItsAdAndReachesTheHomeScreen() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class, launch).setup().get();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // Advances Robolectric's clock by exactly the delay, which runs the task posted for that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(NewSplashActivity.SPLASH_DELAY_MS));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        Activity second = Robolectric.buildActivity(SplashActivity.class, next).setup().get();
        // No looper time is advanced here, so SplashActivity forwards during setup itself.
        Intent home = shadowOf(second).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(second.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        assertTrue(main.findViewById(R.id.btn_cameraCS).isShown());
    }
}
