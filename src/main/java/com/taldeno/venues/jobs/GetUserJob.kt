/*
 * Fetches the current user's profile with a blocking call and copies it into UserPref inside one
 * bulk edit, then posts UserProfileEvent. If the call fails, a required field is missing or any
 * write throws, the edit is cancelled, the exception reaches the job queue and no event is posted.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.UserProfileEvent
import com.taldeno.venues.preferences.UserPref
import org.greenrobot.eventbus.EventBus

/**
 * singleInstanceBy keeps at most one get-user job waiting in the queue, and groupBy runs jobs in
 * that group one at a time.
 */
class GetUserJob() : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .singleInstanceBy("get-user")
        .groupBy("get-user")) {

    override fun onRun() {
        val response = peService.getUserProfile(UserPref.userId).execute()
        val user = response.body()!!.user

        // A non-2xx response or a body without a user aborts before any preference is touched.
        if (!response.isSuccessful || user == null) {
            throw Exception()
        }

        UserPref.beginBulkEdit()
        try {
            // Each !! throws NullPointerException on a missing field, e.g. a null tierLevelText
            // after the names were written; the catch below then cancels the edit.
            UserPref.userId = user.userId!!
            UserPref.playerAccountNum = user.playerAccountNum!!
            UserPref.digitalMemberCard = user.digitalMemberCard!!
            UserPref.cmsplayerId = user.cmsplayerId!!
            UserPref.firstName = user.firstName!!
            UserPref.lastName = user.lastName!!
            UserPref.totalPoints = user.totalPoints!!
            UserPref.pointsToQualify = user.pointsToQualify!!
            UserPref.nextTierPointLevel = user.nextTierPointLevel!!
            UserPref.tierLevel = user.tierLevel!!
            UserPref.tierLevelText = user.tierLevelText!!
            UserPref.nextTierLevel = user.nextTierLevel!!
            UserPref.nextTierLevelText = user.nextTierLevelText!!
            UserPref.currentPointBalance = user.currentPointBalance!!.toFloat()
            UserPref.currentPointBalanceDollars = user.currentPointBalanceDollars!!.toFloat()
            UserPref.timeLastUpdated = user.timeLastUpdated!!
            UserPref.memberS3ImageFileName = user.memberS3ImageFileName
            UserPref.memberExpirationTimeMillis = user.memberExpirationTimeMillis ?: 0L
            UserPref.memberSinceTimeMillis = user.memberSinceTimeMillis ?: 0L
        } catch (e: Exception) {
            UserPref.cancelBulkEdit()
            throw e
        }

        UserPref.commitBulkEdit()

        EventBus.getDefault().post(UserProfileEvent())
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
