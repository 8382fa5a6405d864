/*
 * A plain, mutable menu item holder that is not a Realm object and has no Gson annotations.
 */
package com.taldeno.venues.storage

open class MenuItem {
    var itemName: String? = null

    var imageUrl: Int? = null

    var itemPrice: Double? = null

    var isSelected: Boolean? = null
}
