/*
 * Banners are stored in Realm and every field is exposed to Gson. The companion functions read
 * them in one of three ways: by primary key, all rows unfiltered, or only those showing now. A
 * banner is showing now when the current time falls within its start and end epochs and its day
 * list contains today's abbreviation. Each function runs its query against the Realm the caller
 * passes in.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import com.taldeno.venues.utilities.currentDayAbbrev
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

/**
 * A venue banner, shown on the listed days between its start and end dates
 */
open class Banner : RealmObject() {

    /******************************************************************
     ********************* ATTRIBUTES *********************************
     ******************************************************************/

    // Optional
    @Expose
    var externalLinkUrl: String? = null

    /**
     * Matched by a substring contains against currentDayAbbrev(), so a banner shows on any day
     * whose abbreviation appears somewhere in this string.
     */
    @Expose
    var dayVisibility: String? = null

    @Expose
    var thumbnailS3Key: String? = null

    @Expose
    var fullscreenS3Key: String? = null

    /**
     * Compared against System.currentTimeMillis(), so this and endDateEpoch must be milliseconds
     * since the epoch for the date window to line up.
     */
    @Expose
    var startDateEpoch: Long? = null

    @Expose
    var endDateEpoch: Long? = null

    @Expose
    var venueID: Int? = null

    @Expose
    var timeCreatedAt: Long? = null

    @Expose
    var timeUpdateddAt: Long? = null

    /******************************************************************
     ********************* KEYS ***************************************
     ******************************************************************/

    // Primary key
    @Expose
    @PrimaryKey
    var mobileBannerId: Long? = null


    /******************************************************************
     ********************* STATIC *************************************
     ******************************************************************/
    companion object {

        /**
         * Returns null when no banner has this key, since findFirst finds no row.
         */
        fun getById(mobileBannerId: Long, realm: Realm): Banner? {
            return realm.where(Banner::class.java)
                        .equalTo("mobileBannerId", mobileBannerId)
                        .findFirst()
        }

        /**
         * Both date bounds are inclusive: a banner whose endDateEpoch equals now still shows. The
         * day filter is applied as well, and sorting happens after findAll, so the newest-created
         * banner comes first.
         */
        fun getShowingTodayByRecent(realm: Realm): RealmResults<Banner> {

            val epochNow = System.currentTimeMillis()

            val dayToday: String = currentDayAbbrev()

            return realm.where(Banner::class.java)
                        .lessThanOrEqualTo("startDateEpoch", epochNow)
                        .greaterThanOrEqualTo("endDateEpoch", epochNow)
                        .contains("dayVisibility", dayToday)
                        .findAll()
                        .sort("timeCreatedAt", Sort.DESCENDING)
        }

        fun getAll(realm: Realm): RealmResults<Banner> {
            return realm.where(Banner::class.java)
                    .findAll()
        }

    }
}
