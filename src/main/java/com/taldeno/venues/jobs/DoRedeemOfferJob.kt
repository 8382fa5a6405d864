package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import io.realm.Realm

/**
 * Redeems one of the member's offers on the server, then marks the stored offer redeemed so the
 * offers list shows it at once.
 */
class DoRedeemOfferJob(private val playerOfferId: Long) : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .groupBy("redeem-offer")) {

    /**
     * Jobs in the "redeem-offer" group run one at a time. requireNetwork holds them until a
     * connection exists.
     */
    override fun onRun() {
        val response = peService.redeemPlayerOffer(UserPref.userId, playerOfferId).execute()

        if (!response.isSuccessful) {
            // Throwing hands the failure to the queue's retries; the stored offer stays unredeemed
            // until a run succeeds.
            throw Throwable()
        }

        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // An offer no longer stored (e.g. replaced by a fetch meanwhile) is skipped.
                val offer = it.where(Offers::class.java).equalTo("playerOfferId", playerOfferId).findFirst()
                offer?.redeemed = true
            }
        }
    }

    override fun onAdded() {
    }

    /**
     * Nothing is undone or reported when the job is cancelled or gives up.
     */
    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
