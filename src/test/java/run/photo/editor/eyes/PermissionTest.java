/*
 * Checks the storage-permission path behind the home gallery button. With nothing granted, the
 * click requests permissions with STORAGE_REQUEST_CODE. A denied reply shows a snackbar whose
 * action opens this app's details page in system settings.
 */
package run.photo.editor.eyes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import run.photo.editor.eyes.activity.MainActivity;
import run.photo.editor.eyes.activity.RuntimePermissionsActivity;

@RunWith(RobolectricTestRunner.class)
public class PermissionTest {

    @Test
    public void deniedStorageShowsTheSnackbarWithItsSettingsShortcut() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_galleryCS).performClick();
        assertEquals(RuntimePermissionsActivity.STORAGE_REQUEST_CODE,
                shadowOf(main).getLastRequestedPermission().requestCode);
        // Robolectric also records the request as a started activity carrying the system's
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(main).getNextStartedActivity().getAction());

        // Simulates the system's reply by passing back the permissions that were requested, each
        // marked denied.
        main.onRequestPermissionsResult(RuntimePermissionsActivity.STORAGE_REQUEST_CODE,
                shadowOf(main).getLastRequestedPermission().requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Idled so the snackbar is in the view tree before its text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = main.findViewById(R.id.snackbar_text);
        assertEquals(main.getString(R.string.runtime_permission_msg), message.getText().toString());

        main.findViewById(R.id.snackbar_action).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings URI is "package:" followed by the app's package name.
        assertEquals("package:run.photo.editor.eyes", settings.getDataString());
    }
}
