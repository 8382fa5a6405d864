/*
 * Persists a logged-in-today flag, which defaults to false, plus a day string key.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

object PinEntryPref : KotprefModel() {
    var hasLoggedInToday by booleanPref(false)
    var dayStringKey by stringPref("")

}
