/*
 * Tells the server that the current user has seen a flash message, then marks the local Realm copy
 * as seen. The local flag is set only after a successful response, so the two stay in step.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.FlashMessage
import io.realm.Realm

class SetNotificationSeenJob(private val flashMessageId: Long) : BaseJob(
    Params(BaseJob.JobPriority.MEDIUM)
        .requireNetwork()
        .groupBy("register-device")
) {
    override fun onAdded() {
    }

    override fun onRun() {
        val flashMessageResponse = peService.setFlashMessageSeen(UserPref.userId, flashMessageId).execute()
        if (!flashMessageResponse.isSuccessful) {
            // Any non-success HTTP status fails the run and leaves the local flag untouched.
            throw Throwable()
        } else {
            val realm = Realm.getDefaultInstance()
            try {
                realm.executeTransaction {
                    val flashMessage = FlashMessage.getById(it, flashMessageId)
                    // If there is no local copy for this id, only the server is updated.
                    if (flashMessage != null) {
                        flashMessage.isSeen = true
                        it.copyToRealmOrUpdate(flashMessage)
                    }
                }
            } finally {
                realm.close()
            }

        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }

}
