/*
 * Carries a finished game's request token, result, selections and epoch time as immutable values.
 */
package com.taldeno.venues.rest.request

class CompleteGameRequestBody(
    val requestToken: String,
    val gameFinishedResult: String,
    val gameFinishedSelections: String,
    val gameFinishedDateTimeEpoch: Long
)
