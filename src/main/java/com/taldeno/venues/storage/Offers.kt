/*
 * Realm-stored offer record, keyed by playerOfferId, whose fields carry the Gson Expose mark, plus
 * a query for the stored offers whose expired flag is false.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.annotations.PrimaryKey

open class Offers : RealmObject() {
    @Expose
    @PrimaryKey
    var playerOfferId: Long? = null

    @Expose
    var offerId: Long? = null

    @Expose
    var thumbnailImgUrl: String? = null

    @Expose
    var qrCodeImgUrl: String? = null

    @Expose
    var fullscreenImgUrl: String? = null

    @Expose
    var titleText: String? = null

    @Expose
    var displayText: String? = null

    @Expose
    var expired: Boolean? = null

    @Expose
    var redeemed: Boolean? = null

    @Expose
    var redeemWithTouch: Boolean? = null

    @Expose
    var wrapperHexCode: String? = null

    companion object {
        /**
         * Only expired is tested here; redeemed plays no part. Rows whose expired is null do not
         * equal false, so they are left out too.
         */
        fun getAllNotRedeemed(realm: Realm): RealmResults<Offers> {
            return realm.where(Offers::class.java)
                    .equalTo("expired", false)
                    .findAll()
        }
    }
}
