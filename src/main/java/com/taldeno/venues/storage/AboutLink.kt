/*
 * Stores link records as Realm objects keyed by mobileAboutItemId, with companion queries that
 * fetch one record by key or list all records newest first. The class is open and every
 * constructor argument has a default because Realm subclasses and instantiates its models.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

open class AboutLink(

        @PrimaryKey
        @Expose
        var mobileAboutItemId: Long? = null,

        @Expose
        var venueID: Int? = null,

        @Expose
        var displayText: String? = null,

        @Expose
        var externalLinkUrl: String? = null,

        @Expose
        var timeCreatedAt: Long? = null
) : RealmObject() {

    companion object {

        /**
         * Returns null when no stored record has this key.
         */
        fun getById(mobileAboutItemId: Long, realm: Realm): AboutLink? {
            return realm.where(AboutLink::class.java)
                    .equalTo("mobileAboutItemId", mobileAboutItemId)
                    .findFirst()
        }

        /**
         * Orders by timeCreatedAt, newest first; the results belong to the passed realm, so use
         * them only while it is open.
         */
        fun getAllSortedByRecent(realm: Realm): RealmResults<AboutLink> {
            return realm.where(AboutLink::class.java)
                    .sort("timeCreatedAt", Sort.DESCENDING)
                    .findAll()
        }

    }

}
