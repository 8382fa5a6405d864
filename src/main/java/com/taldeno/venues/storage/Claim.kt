/*
 * Claims are stored in Realm with their Gson-exposed reward details. A single companion query
 * returns every claim ordered by remaining claim time. No filter is applied on whether a claim has
 * already been claimed, so claimed and unclaimed rows come back together.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

open class Claim : RealmObject() {

    /******************************************************************
     ********************* ATTRIBUTES *********************************
     ******************************************************************/

    @Expose
    var collectType: String? = null

    @Expose
    var earnedThrough: String? = null

    @Expose
    var timeLeftToClaim: Long? = null

    @Expose
    var reward: String? = null

    @Expose
    var isClaimed: Boolean? = null

    /******************************************************************
     ********************* KEYS ***************************************
     ******************************************************************/

    // Primary key
    @Expose
    @PrimaryKey
    var claimId: Long? = null

    /******************************************************************
     ********************* STATIC *************************************
     ******************************************************************/
    companion object {
        /**
         * Loads all rows, then sorts them by timeLeftToClaim from largest to smallest, so the
         * claim with the most time remaining is listed first.
         */
        fun getAllSorted(realm: Realm): RealmResults<Claim> {
            return realm.where(Claim::class.java)
                        .findAll()
                        .sort("timeLeftToClaim", Sort.DESCENDING)
        }
    }
}
