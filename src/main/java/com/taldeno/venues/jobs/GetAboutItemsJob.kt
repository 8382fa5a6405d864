package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedAboutItemEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.AboutLink
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * Runs only with network; singleInstanceBy keeps one queued copy and groupBy serialises jobs in
 * the "get-about-items" group.
 */
class GetAboutItemsJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-about-items").groupBy("get-about-items")) {

    override fun onAdded() {}

    @Throws(Throwable::class)
    override fun onRun() {
        // The Realm is opened on the job's thread and closed by use whether onRun returns or
        // throws.
        Realm.getDefaultInstance().use { realm ->
            val response = peService.getAppAboutItems(UserPref.userId).execute()
            if (response.isSuccessful) {
                // A successful reply with no body throws here, so the queue retries it as it would
                // an error reply.
                val getAboutItemsResponse = response.body()!!
                // The delete and the inserts share one transaction, so a reader never sees the
                // table empty between them.
                realm.executeTransaction {
                    // The stored links are replaced by the returned list, so a link the server no
                    // longer sends is gone and an empty list empties the table.
                    realm.delete(AboutLink::class.java)
                    getAboutItemsResponse.appAboutItems.forEach { aboutLink ->
                        it.copyToRealmOrUpdate(aboutLink)
                    }
                }
                // Posted only after the transaction commits.
                EventBus.getDefault().post(FetchedAboutItemEvent())
            } else {
                // Throwing reports failure to the queue and leaves the stored links unchanged.
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
