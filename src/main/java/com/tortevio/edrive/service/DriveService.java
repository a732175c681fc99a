/*
 * Keeps a background thread that turns start and stop broadcasts into LocationHelper calls.
 * onCreate builds and starts DriveManagerThread, whose start() registers a permission-guarded
 * receiver that runs on the thread's own looper. onDestroy calls quit(), which stops the helper,
 * unregisters the receiver and ends the looper. The service cannot be bound, and onStartCommand
 * asks the system to restart it after it is killed.
 */
package com.tortevio.edrive.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.tortevio.edrive.location.LocationHelper;

import org.androidannotations.annotations.EService;

@EService
public class DriveService extends Service {

    /**
     * Set in onCreate and used in onDestroy, so its lifetime matches the service's.
     */
    private DriveManagerThread driveManagerThread;

    public class DriveManagerThread extends HandlerThread{
        final Context context;
        final PowerManager powerManager;
        final PowerManager.WakeLock wakeLock;

        @Nullable
        final LocationHelper locationHelper;
        @Nullable
        WakefulBroadcastReceiver msgReceiver;

        public DriveManagerThread(Context context) {
            super("DriveManagerRunnable");
            this.context = context;
            // getSystemService is called on the enclosing Service, not on the context argument.
            this.powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ServiceWakelock");
            this.locationHelper = new LocationHelper(context);
        }


        @Override
        public void start() {
            // The looper must exist before getLooper() is used below, so super.start() has to run
            // first.
            super.start();

            msgReceiver = new WakefulBroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // Any action other than these two falls through to default and is ignored.
                    switch (action) {
                        case "com.tortevio.drive.START_LOCATION":
                            Log.e("Drive", "Start");
                            locationHelper.startLocationForStore();
                            break;
                        case "com.tortevio.drive.STOP_LOCATION":
                            Log.e("Drive", "Stop");
                            locationHelper.stopMonitoringForStore();
                            break;
                        default:
                            break;
                    }
                }
            };

            IntentFilter locationFilter = new IntentFilter();
            locationFilter.addAction("com.tortevio.drive.START_LOCATION");
            locationFilter.addAction("com.tortevio.drive.STOP_LOCATION");
            // Only broadcasters that hold the DRIVE_LOCATION permission get through. The Handler
            // makes onReceive, and so the LocationHelper calls, run on this thread rather than the
            // main thread.
            context.registerReceiver(msgReceiver, locationFilter, "com.tortevio.edrive.permission.DRIVE_LOCATION", new Handler(getLooper()));
        }

        @Override
        public boolean quit() {
            Log.e("Drive", "quit");
            // The receiver is unregistered before the looper quits, so no broadcast is sent to a
            // handler whose thread has stopped.
            locationHelper.stopLocationHelper();
            context.unregisterReceiver(msgReceiver);
            return super.quit();
        }
    }

    @Override
    public void onDestroy() {
        driveManagerThread.quit();
        super.onDestroy();
    }

    @Override
    public void onCreate() {
         driveManagerThread = new DriveManagerThread(this);
         driveManagerThread.start();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after killing it; onCreate then starts
        // a fresh thread and receiver.
        return START_STICKY;
    }

}
