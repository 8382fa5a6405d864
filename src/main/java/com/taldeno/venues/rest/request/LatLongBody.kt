package com.taldeno.venues.rest.request

/**
 * One location fix. Fields start null and are filled one by one; Gson leaves a null field out of
 * the JSON.
 */
class LatLongBody {
    /**
     * Nullable so that a fix lacking a value, such as speed, leaves the field out instead of
     * sending zero.
     */
    var signalTime: Long? = null
    var longitude: Double? = null
    var latitude: Double? = null
    var accuracy: Double? = null
    var provider: String? = null
    var speed: Float? = null
    var speedAccuracyMeters: Float? = null
}
