/*
 * Watches GPS fixes against one store and hands off to the notify flow once the device is close
 * enough. startLocationForStore reads the selected store once and requests every GPS fix on the
 * calling thread's looper. Each fix is checked against the turnedOn and sendingEmail flags, then
 * measured against the store. A fix inside the radius sets sendingEmail, notifies the store and
 * removes the updates, so each start yields at most one notification. stopLocationHelper also
 * forgets the store.
 */
package com.tortevio.edrive.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.tortevio.edrive.models.Store;
import com.tortevio.edrive.service.DriveUtils;
import com.tortevio.edrive.utils.Utils;

/**
 * Watches the device's location for the selected store and notifies the store once the device is
 * within its radius.
 */
public class LocationHelper implements LocationListener {

    private final Context context;
    private final LocationManager locationManager;
    private Store store;

    public LocationHelper(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    // The location permission is asked for by the start screen.
    @SuppressLint("MissingPermission")
    public void startLocationForStore() {
        // The store is read only here, so choosing another store has no effect until this method
        // is called again.
        store = DriveUtils.getSelectedStore(context);
        // Without a selected store no updates are requested, so onLocationChanged never runs with
        // a null store.
        if (store == null) {
            return;
        }
        // A minimum time and distance of 0 delivers every fix. The callbacks run on the looper of
        // the thread that calls this method.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.myLooper());
    }

    /**
     * Removes the updates but keeps the store, so a later startLocationForStore reads the
     * selection again anyway.
     */
    public void stopMonitoringForStore() {
        locationManager.removeUpdates(this);
    }

    public void stopLocationHelper() {
        stopMonitoringForStore();
        store = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // sendingEmail is set below before notifying, so fixes that arrive while a notification is
        // in progress are ignored.
        if (!DriveUtils.getTurnedOn(context) || DriveUtils.getSendingEmail(context)) {
            return;
        }
        // distanceBetween writes the distance in metres into distance[0]. That value is compared
        // with the radius, which is also in metres.
        float[] distance = new float[1];
        Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                store.getLatitude(), store.getLongitude(), distance);
        if (distance[0] <= store.getRadius()) {
            // The flag is set before the notify call and the updates are removed after it, so one
            // arrival cannot notify the store twice.
            DriveUtils.setSendingEmail(context, true);
            Utils.notifyStore(context, store.getName(), store.getId());
            stopMonitoringForStore();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
