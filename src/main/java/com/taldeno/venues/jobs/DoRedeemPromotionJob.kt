package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import io.realm.Realm

/**
 * Claims a promotion's bonus entry on the server and stores the promotion it returns, with its new
 * entry count and eligibility.
 */
class DoRedeemPromotionJob(private val promotionId: Long) : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .groupBy("redeem-promotion")) {

    /**
     * Jobs in the "redeem-promotion" group run one at a time, and only with network.
     */
    override fun onRun() {
        val response = peService.redeemPlayerPromotion(UserPref.userId, promotionId).execute()

        if (!response.isSuccessful) {
            // Throwing leaves the stored promotion unchanged and lets the queue retry.
            throw Throwable()
        }

        // A reply without a promotion leaves the stored one as it is.
        val promotion = response.body()?.promotion ?: return
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // Matches on the promotion's primary key: it replaces the stored row, or inserts
                // it when absent.
                it.copyToRealmOrUpdate(promotion)
            }
        }
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
