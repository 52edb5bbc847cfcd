/*
 * Shows one checkbox for the creation-delete setting. The box starts from the stored value, read
 * through CreationActivity's helper with false when it is unset. Each toggle is written straight
 * to the default shared preferences, and the back image only closes the screen.
 */
package run.photo.editor.eyes.activity;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import run.photo.editor.eyes.R;

/**
 * The one setting the app reads: delete creations without the confirmation dialog
 * (CreationActivity.DELETE_ALERT_KEY).
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        CheckBox deleteAlert = findViewById(R.id.chk_deletealert);
        // The stored value is applied before the listener is attached, so setting the initial
        // state does not write it back.
        deleteAlert.setChecked(CreationActivity.getBooleanPreference(this, CreationActivity.DELETE_ALERT_KEY, false));
        deleteAlert.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() saves in the background on every toggle, so no save step is needed
                // before leaving.
                PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this).edit()
                        .putBoolean(CreationActivity.DELETE_ALERT_KEY, isChecked).apply();
            }
        });
        // Leaving needs no extra work because each change was already stored when it was made.
        findViewById(R.id.img_backsettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
