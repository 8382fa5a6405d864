/*
 * Describes an app event with app, phone and OS details; only venueId and eventTime can be
 * reassigned.
 */
package com.taldeno.venues.rest.request

class RegisterAppStateBody(
    var venueId: Int,
    val eventType: String,
    val appVersion: String,
    val appName: String,
    val phoneBrand: String,
    val phoneModel: String,
    val phoneOS: String,
    val phoneOSVersion: String,
    var eventTime: Long
)
