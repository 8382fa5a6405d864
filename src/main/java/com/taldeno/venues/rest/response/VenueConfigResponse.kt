/*
 * Holds venue settings: app banners, a minimum Android build code, a banner update interval in
 * seconds, and two nullable points texts.
 */
package com.taldeno.venues.rest.response

import com.taldeno.venues.storage.Banner

data class VenueConfigResponse(
    val appBanners: List<Banner>,
    val androidMinBuildCode: Int,
    val appBannerUpdateIntervalSecs: Int,
    val statusPointsText: String?,
    val availablePointsSpendText: String?
)
