/*
 * Holds a minimum app version as a Double major part and an Int minor part.
 */
package com.taldeno.venues.rest.response

data class AppMinVersion(
    val versionMajor: Double,
    val versionMinor: Int
)
