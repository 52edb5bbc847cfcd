/*
 * Funnels runtime permission requests into two callbacks, onPermissionsGranted and
 * onPermissionsDenied, keyed by request code. askPermissions drops the permissions already held,
 * then either reports a grant at once or asks the system. The system's answer returns through
 * onRequestPermissionsResult, which reports a grant only if every item was granted. Otherwise it
 * shows a snackbar linking to the app's settings before reporting the denial. Subclasses supply
 * the two callbacks and start requests through the camera or storage helpers or askPermissions.
 */
package run.photo.editor.eyes.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.app.ActivityCompat;
import run.photo.editor.eyes.R;

public abstract class RuntimePermissionsActivity extends AppCompatActivity {

    /**
     * Codes passed to requestPermissions and handed back to the callbacks, where subclasses branch
     * on them.
     */
    public static final int CAMERA_REQUEST_CODE = 100;
    public static final int STORAGE_REQUEST_CODE = 200;

    public void requestCameraPermissions() {
        askPermissions(new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RuntimePermissionsActivity.CAMERA_REQUEST_CODE);
    }

    public void requestStoragePermissions() {
        askPermissions(new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        }, RuntimePermissionsActivity.STORAGE_REQUEST_CODE);
    }

    /**
     * With nothing missing, the grant is reported synchronously, so onPermissionsGranted runs
     * before askPermissions returns.
     */
    public void askPermissions(String[] permissions, int requestCode) {
        permissions = filterDeniedPermissions(permissions);
        if (permissions.length == 0) {
            onPermissionsGranted(requestCode);
            return;
        }
        int checkResultSum = 0;
        boolean shouldShowRationale = false;
        for (String permission : permissions) {
            // checkSelfPermission returns 0 for granted and -1 for denied, so the sum is 0 only
            // when every remaining permission is held; with two missing permissions it is -2.
            checkResultSum +=
                    ContextCompat.checkSelfPermission(this, permission);
            shouldShowRationale = shouldShowRationale ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        if (checkResultSum != 0) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else {
            onPermissionsGranted(requestCode);
        }
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        int value = 0;
        for (int i : grantResults) {
            value += i;
        }
        // An empty grantResults array, which the system delivers when the request is interrupted,
        // counts as a denial. Each entry is 0 or -1, so only a sum of 0 means all were granted;
        // for example, [0, -1] sums to -1 and is a denial.
        if (grantResults.length > 0 && value == 0) {
            onPermissionsGranted(requestCode);
        } else {
            try {
                final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), getString(R.string.runtime_permission_msg), Snackbar.LENGTH_LONG).setAction("SETTING", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens this app's details page in system settings so the user can grant
                        // the permission by hand.
                        Intent viewIntent = new Intent();
                        viewIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        viewIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        viewIntent.setData(Uri.parse("package:" + getPackageName()));
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        viewIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        startActivity(viewIntent);
                    }
                }).setActionTextColor(Color.RED);
                // Recolours the snackbar's own message view, found by the Material library's
                // snackbar_text id.
                TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
                textView.setTextColor(Color.CYAN);
                snackbar.show();
                onPermissionsDenied(requestCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the permissions not currently granted, in input order; the result is an empty array
     * when all are held.
     */
    public String[] filterDeniedPermissions(String[] permissions) {
        List<String> deniedPermissions = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions[i]) != 0) {
                deniedPermissions.add(permissions[i]);
            }
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    public abstract void onPermissionsGranted(int requestCode);

    public abstract void onPermissionsDenied(int requestCode);

}
