/*
 * Holds one store record in the Sugar ORM table with name, position, e-mail and radius. Stores are
 * looked up by name because the selection is saved as a name. LocationHelper measures fixes
 * against the latitude, longitude and radius.
 */
package com.tortevio.edrive.models;

import com.orm.SugarRecord;

import java.util.List;

/**
 * A store that can be picked for the drive, as listed in the stores file.
 */
public class Store extends SugarRecord {

    private String name;
    /**
     * Latitude and longitude are in degrees. LocationHelper passes them to
     * Location.distanceBetween.
     */
    private double latitude;
    private double longitude;
    private String email;
    // In metres around the store's latitude/longitude.
    private double radius;

    public Store() {
    }

    /**
     * Returns the first row of the query when several rows share the name, and null when none
     * match. Callers must handle null.
     */
    public static Store getStoreByName(String name) {
        List<Store> stores = Store.find(Store.class, "name = ?", name);
        return stores.isEmpty() ? null : stores.get(0);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Compared directly with the metres that Location.distanceBetween returns.
     */
    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }
}
