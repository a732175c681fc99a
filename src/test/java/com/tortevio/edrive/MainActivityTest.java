/*
 * Builds MainActivity under Robolectric and checks what its screen sets off. The test reads the
 * started service first, then opens the two screens in queue order. It then clicks the drive
 * switch twice and checks the saved flag and the last broadcast action after each click.
 */
package com.tortevio.edrive;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.Toolbar;

import com.tortevio.edrive.selectStore.SelectStoreActivity_;
import com.tortevio.edrive.service.DriveService_;
import com.tortevio.edrive.service.DriveUtils;
import com.tortevio.edrive.settings.SettingsActivity_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Reads the action of the newest broadcast. With no broadcasts, get(-1) throws.
     */
    private static String lastBroadcast(Application application) {
        List<Intent> intents = shadowOf(application).getBroadcastIntents();
        return intents.get(intents.size() - 1).getAction();
    }

    @Test
    public void startsTheServiceOpensTheScreensAndTurnsTheDriveOnAndOff() {
        // setup runs create, start and resume, so onResume has already set the switch from the
        // saved flag, which starts out off.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Application application = RuntimeEnvironment.getApplication();

        // getNextStartedService removes the entry it returns. onCreate starts the drive service
        // before any other work, so that service comes first.
        assertEquals(DriveService_.class.getName(), shadow.getNextStartedService().getComponent().getClassName());

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // Started activities come back in launch order, so settings must be checked before the
        // store button is clicked.
        assertEquals(SettingsActivity_.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.selectStoreButton).performClick();
        assertEquals(SelectStoreActivity_.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // The first click moves the switch from off to on, taking the switch's turn-on branch.
        activity.findViewById(R.id.driveSwitch).performClick();
        assertTrue(DriveUtils.getTurnedOn(activity));
        // The action strings are compared exactly, so renaming an action breaks this check.
        assertEquals("com.tortevio.drive.START_LOCATION", lastBroadcast(application));
        activity.findViewById(R.id.driveSwitch).performClick();
        assertFalse(DriveUtils.getTurnedOn(activity));
        assertEquals("com.tortevio.drive.STOP_LOCATION", lastBroadcast(application));
    }
}
