package com.taldeno.venues.extensions

import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Shows the top and middle connection banners while the device is offline and hides them when it
 * is back online. The observer lives as long as the screen (owner) does.
 */
fun setupConnectionListener(
    owner: LifecycleOwner,
    networkLiveData: LiveData<Boolean>,
    connectionTopContainer: View,
    connectionMiddleContainer: View
) {
    // A null value counts as offline, so the banners show until a true arrives. LiveData delivers
    // only while the owner is started.
    networkLiveData.observe(owner, Observer { isConnected ->
        if (isConnected == true) {
            // GONE, not INVISIBLE, so the hidden banners take no layout space.
            connectionTopContainer.visibility = View.GONE
            connectionMiddleContainer.visibility = View.GONE
        } else {
            connectionTopContainer.visibility = View.VISIBLE
            // The middle banner may have been faded out before, so it is made opaque again.
            connectionMiddleContainer.alpha = 1f
            connectionMiddleContainer.visibility = View.VISIBLE
        }
    })
}
