/*
 * Keeps venue configuration values as persisted preferences through Kotpref. Each property reads
 * and writes its own stored value and returns the default given here until something assigns it.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel
import com.taldeno.venues.Config

object VenueConfigPref : KotprefModel() {
    var minimumBuildCode by intPref(0)
    var appBannerUpdateIntervalSecs by intPref(Config.BANNER_ROLLING_INTERVAL)
    var statusPointsText by stringPref("STATUS POINTS")
    var membershipCardTheme by stringPref("WHITE")
    var availablePointsSpendText by stringPref("Available Points Spend")
    var loginPageBottomText by stringPref("Your pin code is your in-venue kiosk pin code")
    var enableBiometrics by booleanPref(false)
    var enableMembershipCard by booleanPref(false)

    var topBannerMessage by stringPref("You are offline, check your connection")

    var middleBannerHeader by stringPref("It looks like you're offline")
    var middleBannerMessage by stringPref("Check your internet connection and try again")
    /**
     * The Long default is a bare number, and the shown code gives no unit for it.
     */
    var middleBannerDuration by longPref(1500L)
}
