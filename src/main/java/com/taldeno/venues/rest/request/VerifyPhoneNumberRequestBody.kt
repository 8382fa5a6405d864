/*
 * Pairs a mobile number with a venue id for phone verification.
 */
package com.taldeno.venues.rest.request

class VerifyPhoneNumberRequestBody(
    var mobileNumber: String,
    var venueId: Int)
