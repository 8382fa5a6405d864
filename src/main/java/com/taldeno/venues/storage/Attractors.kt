/*
 * Stores display items as Realm objects keyed by mobileAttractorId, each with image keys, link,
 * epoch date window, weekday visibility text and sort key. Companion queries fetch one item by key
 * or list the items showing now: the current time must lie within the start and end epochs, and
 * dayVisibility must contain today's abbreviation.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import com.taldeno.venues.utilities.currentDayAbbrev

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

open class Attractors(

        @PrimaryKey
        @Expose
        var mobileAttractorId: Long? = null,

        @Expose
        var venueID: Int? = null,

        @Expose
        var thumbnailS3Key: String? = null,

        @Expose
        var fullscreenS3Key: String? = null,

        @Expose
        var displayText: String? = null,

        @Expose
        var externalLinkUrl: String? = null,

        @Expose
        var timeCreatedAt: Long? = null,

        @Expose
        var sortKey: Long? = null,

        @Expose
        var startDateEpoch: Long? = null,

        @Expose
        var endDateEpoch: Long? = null,

        @Expose
        var dayVisibility: String? = null,

        @Expose
        var attractorType: String? = null
) : RealmObject() {

    companion object {

        /**
         * Returns null when no stored item has this key.
         */
        fun getById(mobileAttractorId: Long, realm: Realm): Attractors? {
            return realm.where(Attractors::class.java)
                    .equalTo("mobileAttractorId", mobileAttractorId)
                    .findFirst()
        }

        fun getShowingTodayBySortKey(realm: Realm): RealmResults<Attractors> {

            // Milliseconds since the epoch, so startDateEpoch and endDateEpoch must be stored in
            // milliseconds for the window check to hold.
            val nowEpoch = System.currentTimeMillis()
            // Matched as a substring: if this were "Tue", a dayVisibility of "Mon,Tue" would
            // match.
            val dayVisibility = currentDayAbbrev()

            // Both date bounds are inclusive, so an item is still shown at exactly its end time.
            return realm.where(Attractors::class.java)
                    .lessThanOrEqualTo(Attractors::startDateEpoch.name, nowEpoch)
                    .greaterThanOrEqualTo(Attractors::endDateEpoch.name, nowEpoch)
                    .contains(Attractors::dayVisibility.name, dayVisibility)
                    .findAll()
                    .sort(Attractors::sortKey.name, Sort.DESCENDING)
        }

    }

}
