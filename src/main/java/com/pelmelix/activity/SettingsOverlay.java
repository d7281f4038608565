package com.pelmelix.activity;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.pelmelix.m2catalystutilities.R;

/**
 * Shown on top of the system settings page that PermissionRequestActivity opened, telling the user
 * what to switch on there. The "MESSAGE_HANDLE" extra names the permission. A tap closes it.
 */
public class SettingsOverlay extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mu_settings_overlay);

        String permission = getIntent().getStringExtra("MESSAGE_HANDLE");
        int message;
        if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            message = R.string.mu_read_phone_state_action;
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            message = R.string.mu_external_storage_action;
        } else {
            message = R.string.mu_location_action;
        }
        ((TextView) findViewById(R.id.message)).setText(Html.fromHtml(getString(message)));

        findViewById(R.id.popup_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // No exit animation: the overlay disappears at once, leaving the settings page as
                // it was.
                overridePendingTransition(0, 0);
            }
        });
    }
}
