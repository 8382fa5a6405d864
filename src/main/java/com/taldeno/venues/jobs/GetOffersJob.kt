/*
 * Fetches the current user's offers, replaces every stored Offers row with them in a single Realm
 * transaction, then posts FetchedOffersEvent once the data is committed. Each response item
 * becomes a row keyed by playerOfferId, with only its non-null fields written. A failed response
 * is raised as an exception, and since no transaction runs, the previous offers stay untouched.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * Needs network. The 'get-offers' id limits the queue to one pending instance and runs jobs in
 * that group one after another.
 */
class GetOffersJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-offers").groupBy("get-offers")) {

    override fun onAdded() {

    }

    @Throws(Throwable::class)
    override fun onRun() {
        // save the realm object to the realm service
        Realm.getDefaultInstance().use { realm ->
            val response = peService.getOffers(UserPref.userId).execute()
            val getOffersResponse = response.body()!!
            if (response.isSuccessful) {

                realm.executeTransaction {

                    // Expired or redeemed offers stay only if the server still lists them;
                    // anything it omits is removed here.
                    realm.delete(Offers::class.java)

                    getOffersResponse.offers.forEach { offer ->

                        val dbOffer = realm.where(Offers::class.java).equalTo("playerOfferId", offer.playerOfferId).findFirst()
                                ?:realm.createObject(Offers::class.java, offer.playerOfferId)

                        if(offer.thumbnailImgUrl != null) { dbOffer.thumbnailImgUrl = offer.thumbnailImgUrl }
                        if (offer.titleText != null) { dbOffer.titleText = offer.titleText }
                        if(offer.displayText != null) { dbOffer.displayText = offer.displayText }
                        // Flags such as expired and redeemed fall back to the model default when
                        // the server leaves them out, because the row is always new after the
                        // delete unless the id repeats.
                        if(offer.expired != null) { dbOffer.expired = offer.expired }
                        if (offer.redeemed != null) { dbOffer.redeemed = offer.redeemed }
                        if (offer.qrCodeImgUrl != null) { dbOffer.qrCodeImgUrl = offer.qrCodeImgUrl }
                        if (offer.fullscreenImgUrl != null) { dbOffer.fullscreenImgUrl = offer.fullscreenImgUrl }
                        if (offer.wrapperHexCode != null) { dbOffer.wrapperHexCode = offer.wrapperHexCode}
                        if (offer.redeemWithTouch != null) { dbOffer.redeemWithTouch = offer.redeemWithTouch }

                        it.copyToRealmOrUpdate(dbOffer)
                    }
                }
                EventBus.getDefault().post(FetchedOffersEvent())
            } else {
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
