/*
 * Games are stored in Realm with Gson-exposed display details and an optional time at which each
 * becomes playable. The companion functions read from the Realm passed in. They return all games,
 * either unsorted or ordered by playable time, or a single game by its primary key.
 */
package com.taldeno.venues.storage

import com.google.gson.annotations.Expose
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults
import io.realm.Sort
import io.realm.annotations.PrimaryKey

/**
 * A game with its name, colour, thumbnail, prize text and playable time
 */
open class Game : RealmObject() {

    /******************************************************************
     ********************* ATTRIBUTES *********************************
     ******************************************************************/

    @Expose
    var name: String? = null

    @Expose
    var gameHexColor: String? = null

    // Optional
    @Expose
    var prizeText: String? = null

    @Expose
    var thumbnailUrl: String? = null

    // Optional
    @Expose
    var epochTimePlayableAt: Long? = null

    /******************************************************************
     ********************* KEYS ***************************************
     ******************************************************************/

    // Primary key
    @Expose
    @PrimaryKey
    var gameId: Long? = null


    /******************************************************************
     ********************* STATIC *************************************
     ******************************************************************/
    companion object {

        /**
         * Loads every game and then sorts by epochTimePlayableAt ascending, so the game with the
         * earliest playable time comes first.
         */
        fun getAllSortedPlayable(realm: Realm): RealmResults<Game> {
            return realm.where(Game::class.java)
                        .findAll()
                        .sort("epochTimePlayableAt", Sort.ASCENDING)
        }

        /**
         * Returns the full result set with no filter on playable time; callers take its size as
         * the count.
         */
        fun getPlayableCount(realm: Realm): RealmResults<Game> {
            return realm.where(Game::class.java).findAll()
        }

        fun getAll(realm: Realm): RealmResults<Game> {
            return realm.where(Game::class.java)
                        .findAll()
        }

        /**
         * Returns null when no game has this gameId.
         */
        fun getById(gameId: Long, realm: Realm): Game? {
            return realm.where(Game::class.java)
                        .equalTo("gameId", gameId)
                        .findFirst()
        }

    }
}
