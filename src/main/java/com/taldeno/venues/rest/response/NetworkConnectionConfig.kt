/*
 * Holds banner texts and a middle-banner duration, each of which may be null.
 */
package com.taldeno.venues.rest.response

data class NetworkConnectionConfig(
    val topBannerMessage: String?,
    val middleBannerHeader: String?,
    val middleBannerMessage: String?,
    val middleBannerDuration: Long?
)
