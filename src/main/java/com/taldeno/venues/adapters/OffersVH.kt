/*
 * A page holder that lists the user's offers which are not yet redeemed, read from Realm, and asks
 * for fresh ones each time the page is selected. The init block registers on the EventBus, sets up
 * the empty-state text and icon, opens a Realm query and feeds its results to an OffersAdapter. It
 * feeds the adapter once at once and again on every change. bind only attaches that adapter to the
 * list. onSelected queues GetOffersJob, and the later FetchedOffersEvent switches to the empty
 * state if the query still holds nothing.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.events.FetchedOffersEvent
import com.taldeno.venues.jobs.GetOffersJob
import com.taldeno.venues.storage.Offers
import io.realm.Realm
import io.realm.RealmResults
import java.lang.ref.WeakReference
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OffersVH(itemView: View, private val activityWeakRef: WeakReference<BaseActivity>) : BasePageVH(itemView) {
    private var offersAdapter: OffersAdapter? = null
    private var offerResults: RealmResults<Offers>? = null

    init {
        // Registered for the holder's whole life; released with the activity below.
        EventBus.getDefault().register(this)

        offersAdapter = OffersAdapter(activityWeakRef)

        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE
        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\npending offers"
        // The activity must still be reachable here, as the !! throws otherwise.
        val drawable = ContextCompat.getDrawable(activityWeakRef.get()!!.baseContext, R.drawable.ic_gift_solid)!!
        DrawableCompat.setTint(drawable, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(drawable)

        val realm = Realm.getDefaultInstance()
        offerResults = Offers.getAllNotRedeemed(realm)

        // Only a non-empty result moves to the data state; an empty one still reaches the adapter
        // but leaves the loading or empty state as it is.
        offerResults!!.addChangeListener { result ->
            if(result.size > 0) {
                showDataState()
            }

            offersAdapter!!.update(result)
        }

        // The adapter gets what the query holds now rather than waiting for the first change.
        offersAdapter!!.update(offerResults!!)

        // The Realm instance opened above and its results are passed along with the activity, so
        // their lifetime follows that activity.
        releaseOnDestroy(activityWeakRef.get()!!, offerResults!!, realm)
    }

    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), RecyclerView.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = offersAdapter
        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(com.taldeno.venues.R.id.pageTitle).text = "My Offers"
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedOffersEvent) {
        System.out.println("ZZZ fetched clubs event")

        // True when the results are null or empty, so a fetch that produced no offers ends in the
        // empty state instead of loading.
        if(offerResults?.isEmpty() != false) {
            showEmptyState()
        }
    }

    override fun onSelected() {
        if(offerResults?.isEmpty() != false) {
            showLoadingState()
        }

        // If the activity is gone, no job is queued and the loading state stays.
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetOffersJob())
    }
}
