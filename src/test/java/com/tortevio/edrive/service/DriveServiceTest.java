/*
 * Drives DriveService_ end to end with a granted permission, a saved store, saved contact details
 * and a NotifyServer stub. The service's location work runs on its own looper, found by thread
 * name and idled after each broadcast or fix. The test checks four things. A fix outside the
 * radius does nothing. A fix inside notifies once. After the notification, fixes are ignored. A
 * stop broadcast halts updates. Destroying the service removes its receiver.
 */
package com.tortevio.edrive.service;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.tortevio.edrive.Await;
import com.tortevio.edrive.models.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;

import stubs.NotifyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DriveServiceTest {

    private final Application context = RuntimeEnvironment.getApplication();

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /** Sends a location fix and runs what the service's thread has to do with it. */
    private void simulate(Location location) {
        // The fix is posted to the looper the service registered on, so it only reaches the
        // listener once that looper is idled.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idleServiceThread();
    }

    private static void idleServiceThread() {
        // When no thread has that name, nothing is idled and the later assertions fail.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("DriveManagerRunnable".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    private void turnOn() {
        // Same order as the start screen's switch: flag first, then broadcast, so the service sees
        // the drive as on.
        DriveUtils.setTurnedOn(context, true);
        DriveUtils.broadcastStartLocation(context);
        idleServiceThread();
    }

    @Test
    public void arrivalInsideTheRadiusNotifiesTheStoreOnce() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit()
                .putString("email", "cliente@mail.pt").putString("nif", "123456789").commit();
        Store store = new Store();
        store.setName("Loja Centro");
        store.setLatitude(38.7223);
        store.setLongitude(-9.1393);
        store.setRadius(150);
        store.save();
        DriveUtils.setSelectedStore(context, "Loja Centro");
        // The port comes from edrive.notify.url, so the app's notify request reaches this stub.
        NotifyServer server = new NotifyServer(URI.create(System.getProperty("edrive.notify.url")).getPort());
        ServiceController<DriveService_> service = Robolectric.buildService(DriveService_.class).create();
        try {
            turnOn();
            // 0.0077 degrees north of the store is about 856 m, well outside the 150 m radius, so
            // nothing is sent.
            simulate(fix(38.7300, -9.1393));
            assertFalse(DriveUtils.getSendingEmail(context));

            // About 78 m north and 26 m east, roughly 82 m in all, which is inside 150 m, so
            // sendingEmail turns true.
            simulate(fix(38.7230, -9.1390));
            assertTrue(DriveUtils.getSendingEmail(context));
            // The request finishes on another thread, and the flag is cleared when the flow ends.
            Await.until(() -> !DriveUtils.getSendingEmail(context));
            assertEquals(1, server.notifications.size());
            // The store name travels as order_id.
            assertTrue(server.notifications.get(0).contains("\"order_id\":\"Loja Centro\""));
            // After the notification the drive is off and the updates are removed, so even a fix
            // at the store's centre is ignored.
            simulate(fix(38.7223, -9.1393));
            assertFalse(DriveUtils.getSendingEmail(context));

            // Turning on again requests updates again, so the stop broadcast that follows has
            // something to cancel.
            turnOn();
            DriveUtils.broadcastStopLocation(context);
            idleServiceThread();
            simulate(fix(38.7223, -9.1393));
            assertFalse(DriveUtils.getSendingEmail(context));
            // Still one: neither the stop nor the later fix sent another notification.
            assertEquals(1, server.notifications.size());
        } finally {
            service.destroy();
            server.stop();
        }
        // Checked after destroy: the service no longer listens for the start action.
        assertFalse(shadowOf(context).hasReceiverForIntent(new Intent("com.tortevio.drive.START_LOCATION")));
    }
}
