/*
 * Realm-stored geofence keyed by name, holding longitude and latitude; getAll returns every stored
 * geofence. Accessors for name, longitude and latitude go through the realmGet$/realmSet$ methods,
 * which here just touch the fields. A RealmObjectProxy subclass can override those methods so that
 * managed objects read and write the database. The location list is not routed that way.
 */
package com.taldeno.venues.storage;

import com.google.gson.annotations.Expose;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.com_taldeno_venues_storage_GeofenceRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.util.List;

/**
 * Simple object containing geofence information.
 *
 * Will be saved in realm storage.
 */
public class Geofence extends RealmObject implements com_taldeno_venues_storage_GeofenceRealmProxyInterface {
    @PrimaryKey @Expose private String name;
    @Ignore @Expose private List<Double> location;
    private Double longitude;
    private Double latitude;

    public Geofence() {
        // Proxy instances need their Realm context injected at construction, while plain instances
        // skip this step.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public static RealmResults<Geofence> getAll(Realm realm) {
        return realm.where(Geofence.class).findAll();
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    /**
     * Reads the field directly because location has no realmGet$ accessor.
     */
    public List<Double> getLocation() {
        return location;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
    }

    public Double getLongitude() {
        return realmGet$longitude();
    }

    public void setLongitude(Double longitude) {
        realmSet$longitude(longitude);
    }

    public Double getLatitude() {
        return realmGet$latitude();
    }

    public void setLatitude(Double latitude) {
        realmSet$latitude(latitude);
    }

    @Override
    public Double realmGet$latitude() {
        return this.latitude;
    }

    @Override
    public Double realmGet$longitude() {
        return this.longitude;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public void realmSet$latitude(Double latitude) {
        this.latitude = latitude;
    }

    @Override
    public void realmSet$longitude(Double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
