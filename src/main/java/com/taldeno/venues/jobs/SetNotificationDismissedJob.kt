/*
 * Tells the server that the current user dismissed the flash message with the given id.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.preferences.UserPref

class SetNotificationDismissedJob(private val flashMessageId: Long) : BaseJob(Params(JobPriority.MEDIUM)
        .requireNetwork()
        .groupBy("notification-dismiss")) {

    override fun onRun() {
        val response = peService.setFlashMessageDismissed(UserPref.userId, flashMessageId).execute()

        // A non-2xx response throws, reporting failure to the job queue.
        if (!response.isSuccessful) {
            throw Throwable()
        }
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
