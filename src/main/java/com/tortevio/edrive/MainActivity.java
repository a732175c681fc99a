/*
 * Runs the start screen and lets the user drive the shared drive state. Each onCreate starts the
 * drive service, refreshes the stores, terms and FAQ when online, and asks for fine location. It
 * then wires the toolbar menu to settings, the button to store selection, and the switch to the
 * stored flags. The switch saves its flags through DriveUtils and then broadcasts a start or stop.
 * onResume redraws the switch from the saved flag, because other code can change that flag while
 * the screen is hidden.
 */
package com.tortevio.edrive;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tortevio.edrive.selectStore.SelectStoreActivity_;
import com.tortevio.edrive.service.DriveService_;
import com.tortevio.edrive.service.DriveUtils;
import com.tortevio.edrive.settings.SettingsActivity_;
import com.tortevio.edrive.utils.Utils;

/**
 *  The launcher: starts the drive service, refreshes the downloaded data and turns the drive on and off
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept as a field because onResume must set it again from the stored flag each time the screen
     * returns.
     */
    private SwitchCompat driveSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        DriveService_.intent(this).start();
        // When offline, none of the three refreshes run during this creation, and nothing here
        // retries them later.
        if (Utils.isInternetAvailable(this)) {
            Utils.updateStoresInfo();
            Utils.updateTermsInfo(this);
            Utils.updateFaqInfo(this);
        }
        // Request code 0 is never checked: this activity does not override the permission result
        // callback, so the answer is not handled here.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.inflateMenu(R.menu.menu_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.action_settings) {
                    SettingsActivity_.intent(MainActivity.this).start();
                }
                // Returning true for every item consumes any menu click, including items other
                // than settings.
                return true;
            }
        });

        findViewById(R.id.selectStoreButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectStoreActivity_.intent(MainActivity.this).start();
            }
        });

        driveSwitch = findViewById(R.id.driveSwitch);
        driveSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SwitchCompat toggles before it calls the click listener, so isChecked already
                // holds the state the user just chose.
                if (driveSwitch.isChecked()) {
                    // The confirmed flag is cleared so that a new drive starts unconfirmed. Both
                    // flags are saved before the broadcast, so code that reacts to it and reads
                    // turnedOn sees true.
                    DriveUtils.setConfirmed(MainActivity.this, false);
                    DriveUtils.setTurnedOn(MainActivity.this, true);
                    DriveUtils.broadcastStartLocation(MainActivity.this);
                } else {
                    // Turning off leaves the confirmed flag as it is and only clears turnedOn
                    // before the stop broadcast.
                    DriveUtils.setTurnedOn(MainActivity.this, false);
                    DriveUtils.broadcastStopLocation(MainActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notify flow turns the drive off without this screen, so the switch must be read
        // again here and not kept from onCreate.
        driveSwitch.setChecked(DriveUtils.getTurnedOn(this));
    }
}
