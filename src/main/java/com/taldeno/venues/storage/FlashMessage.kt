/*
 * Flash messages are stored in Realm, and each one carries dismissed and seen flags. The companion
 * queries consider only messages created within the last seven days, counted from the current
 * clock. They filter on the flags: undismissed messages come newest first and unseen messages
 * oldest first. The unseen set is also returned unsorted. Because the queries match the flags
 * against false, new objects start with both flags set to false in init.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey
import java.util.concurrent.TimeUnit

open class FlashMessage : RealmObject() {

    /******************************************************************
     ********************* ATTRIBUTES *********************************
     ******************************************************************/
    @Expose
    var venueID: Int? = null

    @Expose
    var userID: String? = null

    @Expose
    var expiryTime: Long? = null

    @Expose
    var title: String? = null

    @Expose
    var message: String? = null

    @Expose
    var timeCreatedAt: Long? = null

    @Expose
    var isDismissed: Boolean? = null

    @Expose
    var isSeen: Boolean? = null

    /******************************************************************
     ********************* KEYS ***************************************
     ******************************************************************/

    // Primary key
    @Expose
    @PrimaryKey
    var flashMessageId: Long? = null

    /**
     * Without these defaults the flags would be null, and the equalTo(..., false) filters below
     * would not match freshly created messages.
     */
    init {
        isDismissed = false
        isSeen = false
    }

    /******************************************************************
     ********************* STATIC *************************************
     ******************************************************************/
    companion object {

        /**
         * Returns null when no message matches the given id.
         */
        fun getById(realm: Realm, flashMessageId: Long?): FlashMessage? {
            return realm.where(FlashMessage::class.java)
                        .equalTo("flashMessageId", flashMessageId)
                        .findFirst()
        }

        /**
         * The cutoff is now minus 604,800,000 ms, which is seven days. A message created exactly
         * at the cutoff is still included, and results are ordered newest first.
         */
        fun getAllUndismissedOrderByRecent(realm: Realm): RealmResults<FlashMessage> {

            // Date a week ago
            val aWeekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)

            return realm.where(FlashMessage::class.java)
                        .greaterThanOrEqualTo("timeCreatedAt", aWeekAgo)
                        .equalTo("isDismissed", false)
                        .sort("timeCreatedAt", Sort.DESCENDING)
                        .findAll()
        }

        /**
         * The same seven-day window as above, but filtered on isSeen and ordered oldest first, so
         * the earliest unseen message comes first.
         */
        fun getAllUnseenOrderByOldest(realm: Realm): RealmResults<FlashMessage> {

            // Date a week ago
            val aWeekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)

            return realm.where(FlashMessage::class.java)
                       .greaterThanOrEqualTo("timeCreatedAt", aWeekAgo)
                       .equalTo("isSeen", false)
                       .sort("timeCreatedAt", Sort.ASCENDING)
                       .findAll()

        }

        /**
         * Returns the matching result set rather than a number; callers read its size. It has the
         * same filters as getAllUnseenOrderByOldest but no sorting.
         */
        fun countAllUnseen(realm: Realm): RealmResults<FlashMessage> {

            // Date a week ago
            val aWeekAgo = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(7)

            return realm.where(FlashMessage::class.java)
                        .greaterThanOrEqualTo("timeCreatedAt", aWeekAgo)
                        .equalTo("isSeen", false)
                        .findAll()
        }
    }
}
