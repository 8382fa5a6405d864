/*
 * Holds a mobile number, venue id and player id for an SMS request.
 */
package com.taldeno.venues.rest.request

class SendSmsUserRequestBody(
    var mobileNumber: String,
    var venueId: Int,
    var cmsPlayerId: String
)
