package com.taldeno.venues.rest.request

/**
 * The member's 4-digit PIN, sent as text so leading zeros are kept.
 */
class LoginBody(
    var pinCode: String
)
