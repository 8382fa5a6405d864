/*
 * Pairs an SMS code with a venue id for sign-up verification.
 */
package com.taldeno.venues.rest.request

class VerifySmsSignUpRequestBody(
    var smsCode: String,
    var venueId: Int
)
