/*
 * Bundles the venue, verification id, SMS code, PIN and device type needed to complete sign-up.
 */
package com.taldeno.venues.rest.request

class CompleteSignUpRequestBody(
    var venueId: Int,
    var verificationId: Int,
    var smsCode: String,
    var pinCode: String,
    var deviceType: String
)
