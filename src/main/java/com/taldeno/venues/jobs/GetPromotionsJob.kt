/*
 * Fetches the current user's promotions, rewrites the Promotion table from the response, then
 * posts FetchedPromotionsEvent. onRun opens a Realm instance and makes a blocking request. Inside
 * one transaction it deletes all promotions and creates one row per promotionId, copying each
 * field the server sent. Listeners are notified only after the commit, while an unsuccessful
 * status raises an exception instead and leaves stored promotions unchanged. Progress lines are
 * also printed to standard output.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedPromotionsEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Promotion
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * Jobs with id 'get-promos' are kept to one queued instance, run one at a time in their group, and
 * run only when the network is available.
 */
class GetPromotionsJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-promos").groupBy("get-promos")) {

    override fun onAdded() {}

    @Throws(Exception::class)
    override fun onRun() {
        // save the realm object to the realm service
        Realm.getDefaultInstance().use { realm ->
            println("ZZ get promo job run")
            // execute() blocks the job's worker thread until the server answers.
            val response = peService.getPromotions(UserPref.userId).execute()
            val getPromotionsResponse = response.body()!!

            println("ZZ done request? success? "+response.isSuccessful)
            if (response.isSuccessful) {
                realm.executeTransaction {
                    // Clearing first means the table afterwards holds exactly the promotion ids in
                    // this response, with any repeated id merged into one row.
                    realm.delete(Promotion::class.java)
                    getPromotionsResponse.promotions.forEach { promotion->
                        val dbPromotion = realm.where(Promotion::class.java).equalTo("promotionId", promotion.promotionId).findFirst()
                                ?: realm.createObject(Promotion::class.java,  promotion.promotionId)

                        if(promotion.promotionName != null) { dbPromotion.promotionName = promotion.promotionName }
                        if(promotion.imageUrl != null) {  dbPromotion.imageUrl = promotion.imageUrl  }
                        if(promotion.nextDrawingDate != null) {  dbPromotion.nextDrawingDate = promotion.nextDrawingDate  }
                        // Entry counts and dates are written only when present, so a missing value
                        // leaves the new row's default rather than a stale count from the previous
                        // fetch.
                        if(promotion.earnedEntriesForNextDrawingDate != null) {  dbPromotion.earnedEntriesForNextDrawingDate = promotion.earnedEntriesForNextDrawingDate }
                        if(promotion.entriesInLastDrawing != null) { dbPromotion.entriesInLastDrawing = promotion.entriesInLastDrawing  }
                        if(promotion.wrapperHexCode != null) { dbPromotion.wrapperHexCode = promotion.wrapperHexCode  }
                        if(promotion.promotionType != null) {  dbPromotion.promotionType = promotion.promotionType  }
                        if(promotion.isFreeEntryEligible != null) { dbPromotion.isFreeEntryEligible = promotion.isFreeEntryEligible  }
                        // The millisecond timestamps and colour hex codes below follow the same
                        // rule: a null in the response means the model default.
                        if(promotion.promotionStartMillis != null) {  dbPromotion.promotionStartMillis = promotion.promotionStartMillis   }
                        if(promotion.promotionEndMillis != null) {  dbPromotion.promotionEndMillis = promotion.promotionEndMillis   }
                        if(promotion.lastAwardedFreeEntryMillis != null) {  dbPromotion.lastAwardedFreeEntryMillis = promotion.lastAwardedFreeEntryMillis    }
                        if(promotion.nextAwardedFreeEntryMillis != null) {  dbPromotion.nextAwardedFreeEntryMillis = promotion.nextAwardedFreeEntryMillis  }
                        if(promotion.entryAvailableButtonHexCode != null) {  dbPromotion.entryAvailableButtonHexCode = promotion.entryAvailableButtonHexCode   }
                        if(promotion.entryAvailableTextHexCode != null) {  dbPromotion.entryAvailableTextHexCode = promotion.entryAvailableTextHexCode   }
                        if(promotion.entryClaimedButtonHexCode != null) {  dbPromotion.entryClaimedButtonHexCode = promotion.entryClaimedButtonHexCode   }
                        if(promotion.entryClaimedTextHexCode != null) {  dbPromotion.entryClaimedTextHexCode = promotion.entryClaimedTextHexCode  }

                        it.copyToRealmOrUpdate(dbPromotion)
                    }
                }
                // Posted outside the transaction block, after it has committed.
                EventBus.getDefault().post(FetchedPromotionsEvent())
            } else {
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {

    }
}
