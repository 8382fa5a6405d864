/*
 * Clears the epochTimePlayableAt time of one stored Game in Realm inside a transaction; onRun
 * makes no network request.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.storage.Game
import io.realm.Realm

class ResetGamePlayableJob(private val gameId: Long) : BaseJob(Params(JobPriority.HIGH)
        .requireNetwork()
        .groupBy("reset-game")) {

    override fun onRun() {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { realm ->
                val game = Game.getById(gameId, realm)

                // An id with no stored Game leaves Realm unchanged.
                game?.epochTimePlayableAt = null
            }
        }
    }

    override fun onAdded() {
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {
    }
}
