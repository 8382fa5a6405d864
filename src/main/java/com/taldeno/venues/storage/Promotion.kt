/*
 * Realm-stored promotion record keyed by promotionId, with drawing, free-entry and button colour
 * fields, plus a query for promotions running at this moment, ordered by next drawing date.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

open class Promotion : RealmObject() {
    @Expose
    @PrimaryKey
    var promotionId: Long? = null

    @Expose
    var promotionName: String? = null

    @Expose
    var earnedEntriesForNextDrawingDate: Int? = null

    @Expose
    var entriesInLastDrawing: String? = null

    @Expose
    var nextDrawingDate : Long? = null

    @Expose
    var imageUrl : String? = null

    @Expose
    var wrapperHexCode : String? = null

    @Expose
    var promotionType : String? = null

    @Expose
    var isFreeEntryEligible : Boolean? = null

    @Expose
    var promotionStartMillis : Long? = null

    @Expose
    var promotionEndMillis : Long? = null

    @Expose
    var lastAwardedFreeEntryMillis : Long? = null

    @Expose
    var nextAwardedFreeEntryMillis : Long? = null

    @Expose
    var entryAvailableButtonHexCode : String? = null

    @Expose
    var entryAvailableTextHexCode : String? = null

    @Expose
    var entryClaimedButtonHexCode : String? = null

    @Expose
    var entryClaimedTextHexCode : String? = null


    companion object {
        fun getAllNonExpired(realm: Realm): RealmResults<Promotion> {
            // The clock is read once, so both bounds stay fixed at the moment of the call.
            val currentTime = System.currentTimeMillis()

            // Keeps rows with start at or before now and end at or after now, both inclusive:
            // start 1000 and end 2000 match at 1000, 1500 and 2000 but not at 2001. A null start
            // or end fails the comparison. The latest nextDrawingDate comes first.
            return realm.where(Promotion::class.java)
                    .lessThanOrEqualTo("promotionStartMillis", currentTime)
                    .greaterThanOrEqualTo("promotionEndMillis", currentTime)
                    .findAll()
                    .sort("nextDrawingDate", Sort.DESCENDING)
        }
    }
}
