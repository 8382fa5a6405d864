/*
 * Shows the promotions page in the pager and keeps its list in step with the non-expired
 * promotions stored in Realm. The constructor wires everything once: it registers on EventBus,
 * builds the adapter, sets up the empty-state text and icon, and attaches a live Realm query whose
 * listener pushes every change into the adapter. Selecting the page queues a background fetch job,
 * and the resulting FetchedPromotionsEvent only decides between the empty state and the loading
 * state, because the data itself arrives through the Realm listener.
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
import com.taldeno.venues.events.FetchedPromotionsEvent
import com.taldeno.venues.jobs.GetPromotionsJob
import com.taldeno.venues.storage.Promotion

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Page holder for the promotions list. It subscribes to EventBus on creation and registers a Realm
 * change listener; both are removed when the activity showing it is destroyed.
 */
class PromotionsVH(itemView: View, private val activityWeakRef: WeakReference<BaseActivity>):
    BasePageVH(itemView) {
    private var promotionAdapter: PromotionsAdapter? = null
    /**
     * Live query result; Realm refreshes it in place and fires the change listener, so it is also
     * read later to test whether anything is cached.
     */
    private var promotionResults: RealmResults<Promotion>? = null

    init {
        EventBus.getDefault().register(this)
        promotionAdapter = PromotionsAdapter(activityWeakRef)
        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE

        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\npending promotions"
        // Throws a NullPointerException if the activity has already been released from the weak
        // reference.
        val context = activityWeakRef.get()!!

        val icon = ContextCompat.getDrawable(context.baseContext, R.drawable.ic_award_solid)!!
        DrawableCompat.setTint(icon, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(icon)

        val realm = Realm.getDefaultInstance()
        promotionResults = Promotion.getAllNonExpired(realm)
        // Shows the data state only for a non-empty result, but the adapter is updated in both
        // cases so removals also reach the list.
        promotionResults!!.addChangeListener(RealmChangeListener { promotions ->
            if(promotions.size > 0)
                showDataState()
            promotionAdapter!!.update(promotions)
        })
        // Fills the adapter with what is already stored, since the listener fires only on later
        // changes.
        promotionAdapter!!.update(promotionResults!!)

        releaseOnDestroy(context, promotionResults!!, realm)
    }
    override fun bind(model: PageModel) {
        // Layout manager and adapter are set again on every bind, so a rebound holder keeps
        // showing the same adapter.
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = promotionAdapter
        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Promotions"
    }

    /**
     * After a fetch finishes, an empty result means the server had nothing, so the loading state
     * becomes the empty state; a non-empty result was already shown by the Realm listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedPromotionsEvent) {
        println("ZZZ fetched clubs event")
        if (promotionResults == null || promotionResults!!.isEmpty())
            showEmptyState()
    }

    /**
     * The loading state appears only when nothing is cached; with cached rows the old list stays
     * visible while the job refreshes it, and no job is queued if the activity is gone.
     */
    override fun onSelected() {
        if (promotionResults == null || promotionResults!!.isEmpty())
            showLoadingState()
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetPromotionsJob())
    }
}
