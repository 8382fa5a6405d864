/*
 * An open holder for a game token and a game code, both null until set, that subclasses can
 * extend.
 */
package com.taldeno.venues.rest.response

import com.google.gson.annotations.Expose

open class GetGameResponse {
    @Expose
    var gameToken: String? = null
    @Expose
    var gameCode: String? = null
}
