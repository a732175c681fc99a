/*
 * Calls Utils.notifyStore directly from the state LocationHelper leaves: drive on and sendingEmail
 * set. notifyAndWait waits for sendingEmail to clear and checks what every outcome shares:
 * confirmed set, drive turned off and a CONFIRMED broadcast. Each test then checks what differs
 * between an accepted request, a request the stub refuses with 400, and no server at all: the
 * success flag, the notification title and the bodies the stub kept.
 */
package com.tortevio.edrive.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tortevio.edrive.Await;
import com.tortevio.edrive.utils.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.List;

import stubs.NotifyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyStoreTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private NotifyServer server;

    @Before
    public void setUp() {
        // Matches what LocationHelper sets just before it calls notifyStore.
        DriveUtils.setTurnedOn(context, true);
        DriveUtils.setSendingEmail(context, true);
    }

    @After
    public void tearDown() {
        // The no-server test never creates one, so server stays null there.
        if (server != null) {
            server.stop();
        }
    }

    private void startServer() throws Exception {
        server = new NotifyServer(URI.create(System.getProperty("edrive.notify.url")).getPort());
    }

    private void notifyAndWait() throws InterruptedException {
        Utils.notifyStore(context, "Loja Centro", 7);
        // Each outcome clears sendingEmail last.
        Await.until(() -> !DriveUtils.getSendingEmail(context));
        // Success and failure both set confirmed and turn the drive off. Only getConfirmedSuccess
        // tells them apart.
        assertTrue(DriveUtils.getConfirmed(context));
        assertFalse(DriveUtils.getTurnedOn(context));
        boolean confirmedSent = false;
        // Any CONFIRMED broadcast among all those sent counts, so a single match passes.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            confirmedSent |= "com.tortevio.drive.CONFIRMED".equals(intent.getAction());
        }
        assertTrue(confirmedSent);
    }

    private String notificationTitle() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        // Each outcome must post exactly one notification.
        assertEquals(1, notifications.size());
        return notifications.get(0).extras.getString(Notification.EXTRA_TITLE);
    }

    @Test
    public void acceptedNotificationConfirmsTheOrder() throws Exception {
        context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit()
                .putString("email", "cliente@mail.pt").putString("nif", "123456789").commit();
        startServer();

        notifyAndWait();

        assertTrue(DriveUtils.getConfirmedSuccess(context));
        assertEquals("A sua loja foi notificada", notificationTitle());
        assertEquals(1, server.notifications.size());
        String body = server.notifications.get(0);
        // The saved e-mail goes into barcode and the NIF into store, so the two fields are not
        // swapped by mistake.
        assertTrue(body, body.contains("\"barcode\":\"cliente@mail.pt\""));
        assertTrue(body, body.contains("\"store\":\"123456789\""));
        assertTrue(body, body.contains("\"order_id\":\"Loja Centro\""));
    }

    @Test
    public void refusedNotificationTakesTheFailurePath() throws Exception {
        // Nothing saved: the body's e-mail and NIF are empty and the server answers 400.
        startServer();

        notifyAndWait();

        assertFalse(DriveUtils.getConfirmedSuccess(context));
        assertEquals("Erro ao confirmar encomenda", notificationTitle());
        // The stub keeps only bodies it accepts, so a refused request leaves the list empty.
        assertTrue(server.notifications.isEmpty());
    }

    @Test
    public void noServerTakesTheFailurePath() throws Exception {
        // With no server listening the request gets no answer, and the user sees the same title as
        // for a refusal.
        notifyAndWait();

        assertFalse(DriveUtils.getConfirmedSuccess(context));
        assertEquals("Erro ao confirmar encomenda", notificationTitle());
    }
}
