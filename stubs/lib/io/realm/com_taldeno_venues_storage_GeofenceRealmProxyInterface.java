// Stand-in for the accessor interface Realm's annotation processor generates for Geofence.
package io.realm;

public interface com_taldeno_venues_storage_GeofenceRealmProxyInterface {
    String realmGet$name();

    void realmSet$name(String name);

    Double realmGet$longitude();

    void realmSet$longitude(Double longitude);

    Double realmGet$latitude();

    void realmSet$latitude(Double latitude);
}
