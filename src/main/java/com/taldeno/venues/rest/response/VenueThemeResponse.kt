/*
 * Immutable holder of venue display settings: minimum Android build code, banner interval in
 * seconds, optional texts, and nested feature and network configuration.
 */
package com.taldeno.venues.rest.response

data class VenueThemeResponse(
        val androidMinBuildCode: Int,
        val appBannerUpdateIntervalSecs: Int,
        val statusPointsText: String?,
        val availablePointsSpendText: String?,
        val membershipCardTheme: String?,
        val loginPageBottomText: String?,
        val venueAppFeatures: VenueAppFeatures,
        val networkConnectionConfig: NetworkConnectionConfig
)
