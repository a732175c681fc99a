/*
 * Static helpers around a "DrivePrefs" SharedPreferences file, the DriveService broadcasts and
 * user notifications. The setters store flow flags and the selected store's name, and the boolean
 * getters return false when a key was never written. broadcastStartLocation and
 * broadcastStopLocation send the two actions that DriveService's receiver reacts to.
 * broadcastConfirmed posts a success notification and broadcasts a CONFIRMED action, while
 * broadcastConfirmedFail only posts a failure notification.
 */
package com.tortevio.edrive.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import com.tortevio.edrive.R;
import com.tortevio.edrive.models.Store;

public class DriveUtils {
    
    public static void setSelectedStore(Context context, String name) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so the getters see the new value immediately.
        SharedPreferences.Editor editor = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit();
        editor.putString("selectedStore", name);
        editor.apply();
    }

    public static void setConfirmed(Context context, boolean confirmed) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("confirmed", confirmed);
        editor.apply();
    }

    public static void setSendingEmail(Context context, boolean sendingEmail) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("sendingEmail", sendingEmail);
        editor.apply();
    }

    public static void setConfirmedSuccess(Context context, boolean sentSuccess) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("confirmedSuccess", sentSuccess);
        editor.apply();
    }

    public static void setTurnedOn(Context context, boolean turnedOn) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).edit();
        editor.putBoolean("turnedOn", turnedOn);
        editor.apply();
    }

    public static boolean getTurnedOn(Context context) {
        return context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).getBoolean("turnedOn", false);
    }

    public static boolean getConfirmed(Context context) {
        return context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).getBoolean("confirmed", false);
    }

    public static boolean getSendingEmail(Context context) {
        return context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).getBoolean("sendingEmail", false);
    }

    public static boolean getConfirmedSuccess(Context context) {
        return context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).getBoolean("confirmedSuccess", false);
    }

    public static Store getSelectedStore(Context context) {
        // Only the name is stored. Each call looks it up again through Store.getStoreByName,
        // passing "" when no store was ever selected.
        final String storeName = context.getSharedPreferences("DrivePrefs", Context.MODE_PRIVATE).getString("selectedStore", "");
        return Store.getStoreByName(storeName);
    }

    public static void broadcastStartLocation(Context context) {

        // The intent carries only an action, so any receiver registered for it may get it.
        // DriveService's receiver accepts it only when this app holds the permission that receiver
        // requires.
        Intent intent = new Intent();
        intent.setAction("com.tortevio.drive.START_LOCATION");
        context.sendBroadcast(intent);
    }

    public static void broadcastStopLocation(Context context) {
        Intent intent = new Intent();
        intent.setAction("com.tortevio.drive.STOP_LOCATION");
        context.sendBroadcast(intent);
    }

    /**
     * The annotation only quiets the API lint check; the SDK_INT test below is what guards build()
     * on older devices.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void broadcastConfirmed(Context context) {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder;
        mBuilder = new Notification.Builder(context);
        // Uses the device's default notification sound.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentTitle("A sua loja foi notificada")
                .setContentText("Encomenda confirmada com sucesso");

        // Below Jelly Bean, no notification is shown, but the CONFIRMED broadcast below is still
        // sent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // only for jellybean and higher
            notificationManager.notify( 0, mBuilder.build());
        }

        // Sent whether or not the notification was posted, so listeners learn of the confirmation
        // on every API level.
        Intent mIntent = new Intent();
        mIntent.setAction("com.tortevio.drive.CONFIRMED");
        context.sendBroadcast(mIntent);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void broadcastConfirmedFail(Context context) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder mBuilder;
        mBuilder = new Notification.Builder(context);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        mBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setWhen(System.currentTimeMillis())
                .setSound(soundUri)
                .setAutoCancel(true)
                .setContentTitle("Erro ao confirmar encomenda")
                .setContentText("Não foi possível notificar a loja, por favor ative a rede de dados moveis. Obrigado");

        // Both methods post with id 0, so a failure notification replaces a success one still
        // showing, and the reverse.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // only for jellybean and higher
            notificationManager.notify( 0, mBuilder.build());
        }
    }
    
}
