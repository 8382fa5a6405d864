/*
 * Persists a user id (default 0), the current geofence and the last name.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

object GeoPref : KotprefModel() {
    var userId by longPref(0)
    var currentGeofence by stringPref()
    var lastName by stringPref()
}
