/*
 * Holds a finished game's result, selections and epoch finish time.
 */
package com.taldeno.venues.activities

data class EndGameResult(
        val gameFinishedResult: String,
        val gameFinishedSelections: String,
        val gameFinishedDateTimeEpoch: Long
)
