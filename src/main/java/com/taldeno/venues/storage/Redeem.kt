/*
 * Realm-stored reward record keyed by rewardId, with image, name and cost fields marked for Gson;
 * cost is held as text.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey

open class Redeem : RealmObject() {

    @Expose
    @PrimaryKey
    var rewardId: Long? = null

    @Expose
    var imageUrl: String? = null

    @Expose
    var name: String? = null

    @Expose
    var cost: String? = null

    companion object {
        /**
         * Returns every stored Redeem row, with no filter and no set order.
         */
        fun getAll(realm: Realm): RealmResults<Redeem> {
            return realm.where(Redeem::class.java)
                    .findAll()
        }
    }

}
