/*
 * Fetches the current user's games from the server and replaces the locally stored Game rows with
 * them, then posts FetchedGamesEvent. onRun makes the request and clears and rewrites the table in
 * one Realm transaction. It signals listeners only after that transaction has finished. A
 * non-successful response is raised as an exception to the job queue.
 */
package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Params
import com.taldeno.venues.events.FetchedGamesEvent
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Game
import io.realm.Realm
import org.greenrobot.eventbus.EventBus

/**
 * Runs only with network. singleInstanceBy keeps at most one queued copy of this job, and groupBy
 * runs jobs of the same group one at a time.
 */
class GetGamesJob : BaseJob(Params(BaseJob.JobPriority.HIGH).requireNetwork().singleInstanceBy("get-games").groupBy("get-games")) {

    override fun onAdded() {}

    @Throws(Exception::class)
    override fun onRun() {
        // save the realm object to the realm service
        Realm.getDefaultInstance().use { realm ->
            val response = peService.getGames(UserPref.userId).execute()
            val getGamesResponse = response.body()!!
            if (response.isSuccessful) {
                realm.executeTransaction {
                    // Every row is removed before inserting, so games missing from the response
                    // disappear. The delete and re-insert commit or roll back together.
                    realm.delete(Game::class.java)
                    getGamesResponse.games.forEach { game ->
                        val dbObject = realm.where(Game::class.java).equalTo("gameId", game.gameId)
                                .findFirst()
                                ?:realm.createObject(Game::class.java, game.gameId)

                        if(game.thumbnailUrl != null) {  dbObject.thumbnailUrl = game.thumbnailUrl  }
                        if(game.name != null) {  dbObject.name = game.name }
                        if(game.prizeText != null) {  dbObject.prizeText = game.prizeText  }
                        if(game.gameHexColor != null) {  dbObject.gameHexColor = game.gameHexColor  }
                        if(game.epochTimePlayableAt != null) {  dbObject.epochTimePlayableAt = game.epochTimePlayableAt  }
                        it.copyToRealmOrUpdate(dbObject)
                    }
                }
                EventBus.getDefault().post(FetchedGamesEvent())
            } else {
                throw Exception()
            }
        }
    }

    override fun onCancel(cancelReason: Int, throwable: Throwable?) {}
}
