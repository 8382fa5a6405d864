/*
 * REST event that adds a single geofenceText string, read and written through plain accessors.
 */
package com.taldeno.venues.events;

public class CheckGeofenceEvent extends BaseRestEvent {
    private String geofenceText;

    public String getGeofenceText() {
        return geofenceText;
    }

    public void setGeofenceText(String geofenceText) {
        this.geofenceText = geofenceText;
    }
}
