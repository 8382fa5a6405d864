/*
 * Wraps a list of games that starts empty rather than null.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose
import com.taldeno.venues.storage.Game

class GetGamesResponse {
    @Expose
    var games: List<Game> = ArrayList()
}
