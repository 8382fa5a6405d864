/*
 * Wraps a list of geofences under the key "geofences", starting empty rather than null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.taldeno.venues.storage.Geofence

class SearchGeofencesResponse {
    @SerializedName("geofences")
    @Expose
    var geofences: List<Geofence> = ArrayList()
}
