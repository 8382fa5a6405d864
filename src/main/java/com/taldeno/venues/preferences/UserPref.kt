/*
 * Keeps the member's profile, points, tier, sign-in and device details in persistent key-value
 * storage through Kotpref delegates, so every property read or write goes to storage. As a
 * singleton object, all callers share the same values.
 */
package com.taldeno.venues.preferences

import com.chibatching.kotpref.KotprefModel

object UserPref: KotprefModel() {

    var userId by stringPref()
    var playerAccountNum by stringPref()
    var cmsplayerId by stringPref()
    var firstName by stringPref()
    var lastName by stringPref()
    /**
     * Unset int prefs read as 0, so a missing value looks the same as a real zero.
     */
    var totalPoints by intPref()
    var currentPointBalance by floatPref()
    var currentPointBalanceDollars by floatPref()
    var pointsToQualify by intPref()
    var nextTierPointLevel by intPref()
    var tierLevel by intPref()
    var tierLevelText by stringPref()
    var nextTierLevel by intPref()
    var nextTierLevelText by stringPref()
    var digitalMemberCard by stringPref()
    var timeLastUpdated by longPref()
    var memberExpirationTimeMillis by longPref()
    var memberSinceTimeMillis by longPref()
    /**
     * Reads null until set, unlike the string prefs here, which default to an empty string.
     */
    var memberS3ImageFileName by nullableStringPref()

    var didOptInBiometrics by booleanPref(false)
    var biometricsUserPinCode by stringPref()

    var isSignedUp by booleanPref(false)
    var authToken by stringPref()
    var verificationId by intPref()

    /**
     * A value of 0L means the permission has not been asked yet.
     */
    var geoPermissionLastAskedMillis by longPref(0L)

    var deviceWidth by intPref()
    var deviceHeight by intPref()

    var geoPermissionPermaDenied by booleanPref(false)

    var mobileNumber by stringPref()

}
