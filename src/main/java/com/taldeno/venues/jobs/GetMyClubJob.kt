/*
 * Fetches the current user's club attractors, replaces all stored Attractors rows with them, then
 * posts FetchedClubPromosEvent. The request, the full delete and the re-insert happen inside one
 * Realm instance that use closes afterwards. The event is posted only after the transaction
 * commits, so subscribers read the new rows. Unsuccessful responses become an exception for the
 * job queue to handle.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedClubPromosEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Attractors
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * At most one queued instance per 'get-myclub' id, run one at a time within that group, and only
 * with network.
 */
class GetMyClubJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-myclub").groupBy("get-myclub")) {

    override fun onAdded() {}

    @Throws(Exception::class)
    override fun onRun() {
        // save the realm object to the realm service
        Realm.getDefaultInstance().use { realm ->
            val response = peService.getMyClub(UserPref.userId).execute()
            val getMyClubResponse = response.body()!!
            if (response.isSuccessful) {
                realm.executeTransaction {
                    realm.delete(Attractors::class.java)

                    // The table was just cleared, so the lookup finds a row only when an earlier
                    // attractor in this same response had the same mobileAttractorId. Such
                    // duplicates merge into one row.
                    getMyClubResponse.attractors.forEach { attractor ->
                        val dbAttractor = realm.where(Attractors::class.java).equalTo("mobileAttractorId", attractor.mobileAttractorId).findFirst()
                                ?:realm.createObject(Attractors::class.java, attractor.mobileAttractorId)

                        // Null fields in the response are skipped, so a new row keeps the model's
                        // defaults for them, while a merged duplicate keeps the earlier item's
                        // value.
                        if(attractor.thumbnailS3Key != null) {  dbAttractor.thumbnailS3Key = attractor.thumbnailS3Key   }
                        if(attractor.displayText != null) {  dbAttractor.displayText = attractor.displayText   }
                        if(attractor.externalLinkUrl != null) {  dbAttractor.externalLinkUrl = attractor.externalLinkUrl   }
                        if(attractor.attractorType != null) {  dbAttractor.attractorType = attractor.attractorType   }
                        if(attractor.fullscreenS3Key != null) {  dbAttractor.fullscreenS3Key = attractor.fullscreenS3Key   }
                        if(attractor.timeCreatedAt != null) {  dbAttractor.timeCreatedAt = attractor.timeCreatedAt   }
                        if(attractor.startDateEpoch != null) {  dbAttractor.startDateEpoch = attractor.startDateEpoch   }
                        if(attractor.endDateEpoch != null) {  dbAttractor.endDateEpoch = attractor.endDateEpoch }
                        if(attractor.dayVisibility != null) {  dbAttractor.dayVisibility = attractor.dayVisibility   }
                        if(attractor.sortKey != null) {  dbAttractor.sortKey = attractor.sortKey   }
                        if(attractor.venueID != null) {  dbAttractor.venueID = attractor.venueID    }
                        it.copyToRealmOrUpdate(dbAttractor)
                    }
                }
                EventBus.getDefault().post(FetchedClubPromosEvent())
            } else {
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
