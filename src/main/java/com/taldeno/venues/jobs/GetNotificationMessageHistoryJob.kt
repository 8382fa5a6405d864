/*
 * Fetches the current user's flash-message history, rewrites the FlashMessage table with it inside
 * one Realm transaction, then posts FlashMessageEvent. Existing messages, including local seen or
 * dismissed flags, are deleted first, so the server's copy of each message fully replaces the
 * local one. A response that is not successful is turned into an exception.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FlashMessageEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.FlashMessage
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

class GetNotificationMessageHistoryJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-notification-history").groupBy("get-notification-history")) {

    override fun onAdded() {}

    @Throws(Throwable::class)
    override fun onRun() {
        // save the realm object to the realm service
        Realm.getDefaultInstance().use { realm ->
            val response = peService.getFlashMessageHistory(UserPref.userId).execute()
            val notificationResponse = response.body()!!

            if (response.isSuccessful) {
                realm.executeTransaction {
                    realm.delete(FlashMessage::class.java)
                    // Rows are keyed by flashMessageId. With the table empty, a repeated id in the
                    // response updates the row created for its first occurrence.
                    notificationResponse.messages.forEach { message ->

                        val dbFlashMsg = realm.where(FlashMessage::class.java).equalTo("flashMessageId", message.flashMessageId).findFirst()
                                ?:realm.createObject(FlashMessage::class.java, message.flashMessageId)

                        if(message.userID!=null) {   dbFlashMsg.userID = message.userID  }
                        if(message.venueID!=null) {   dbFlashMsg.venueID = message.venueID   }

                        if(message.title!=null) {   dbFlashMsg.title = message.title  }
                        if(message.message!=null) {   dbFlashMsg.message = message.message  }
                        if(message.expiryTime!=null) {   dbFlashMsg.expiryTime = message.expiryTime  }

                        if(message.timeCreatedAt!=null) {   dbFlashMsg.timeCreatedAt = message.timeCreatedAt  }
                        // isSeen and isDismissed are copied only when the server sends them;
                        // otherwise the freshly created row keeps the model's defaults.
                        if(message.isSeen!=null) { dbFlashMsg.isSeen = message.isSeen  }
                        if(message.isDismissed!=null) {   dbFlashMsg.isDismissed = message.isDismissed  }

                        it.copyToRealmOrUpdate(dbFlashMsg)
                    }
                }
                EventBus.getDefault().post(FlashMessageEvent())
            } else {
                // Thrown so the job queue sees the run as failed; no event is posted.
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
