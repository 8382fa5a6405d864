/*
 * Maps a user record to and from JSON with Gson. Each property carries a @SerializedName key equal
 * to its Kotlin name and an @Expose mark, so it is still included when Gson excludes fields
 * without @Expose.
 */
package com.taldeno.venues.rest.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var that starts as null, so a key missing from the JSON leaves that
 * property null and every read needs a null check.
 */
class User {

    @SerializedName("userId")
    @Expose
    var userId: String? = null

    @SerializedName("venueId")
    @Expose
    var venueId: Int? = null

    @SerializedName("cmsplayerId")
    @Expose
    var cmsplayerId: String? = null

    @SerializedName("totalPoints")
    @Expose
    var totalPoints: Int? = null

    @SerializedName("firstName")
    @Expose
    var firstName: String? = null

    @SerializedName("lastName")
    @Expose
    var lastName: String? = null

    @SerializedName("playerAccountNum")
    @Expose
    var playerAccountNum: String? = null

    @SerializedName("digitalMemberCard")
    @Expose
    var digitalMemberCard: String? = null

    @SerializedName("memberS3ImageFileName")
    @Expose
    var memberS3ImageFileName: String? = null

    /**
     * These three timestamp properties are Long, so values beyond the Int range deserialize
     * without overflow.
     */
    @SerializedName("memberSinceTimeMillis")
    @Expose
    var memberSinceTimeMillis: Long? = null

    @SerializedName("memberExpirationTimeMillis")
    @Expose
    var memberExpirationTimeMillis: Long? = null

    @SerializedName("timeLastUpdated")
    @Expose
    var timeLastUpdated: Long? = null

    @SerializedName("tierLevel")
    @Expose
    var tierLevel: Int? = null

    @SerializedName("tierLevelText")
    @Expose
    var tierLevelText: String? = null

    /**
     * Point balances are Double, while the other point counts are Int, which Gson rejects for
     * fractional numbers.
     */
    @SerializedName("currentPointBalance")
    @Expose
    var currentPointBalance: Double? = null

    @SerializedName("currentPointBalanceDollars")
    @Expose
    var currentPointBalanceDollars: Double? = null

    @SerializedName("nextTierLevel")
    @Expose
    var nextTierLevel: Int? = null

    @SerializedName("nextTierLevelText")
    @Expose
    var nextTierLevelText: String? = null

    @SerializedName("nextTierPointLevel")
    @Expose
    var nextTierPointLevel: Int? = null

    @SerializedName("pointsToQualify")
    @Expose
    var pointsToQualify: Int? = null

}
