/*
 * Pairs a device type and token with a venue id, keeping the capitalized property names.
 */
package com.taldeno.venues.rest.request

class RegisterDeviceBody(
    var DeviceType: String,
    var DeviceToken: String,
    var VenueId: Int
)
