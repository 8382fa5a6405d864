/*
 * Drives the "My Games" page. It observes a Realm query of games, passes each result set to a
 * GamesAdapter, and switches between the loading, empty and data states. onSelected shows the
 * loading state when nothing is stored and queues a background fetch. When the fetched-games event
 * arrives and the query is still empty, the page shows its empty state. The Realm change listener
 * switches to the data state once any row exists.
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
import com.taldeno.venues.events.FetchedGamesEvent
import com.taldeno.venues.jobs.GetGamesJob
import com.taldeno.venues.storage.Game
import io.realm.Realm
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

/**
 * Page holder for the games list. Registers itself with EventBus in init, until the activity
 * showing it is destroyed.
 */
class GamesVH(itemView: View, val activityWeakRef: WeakReference<BaseActivity>) : BasePageVH(itemView) {

    /**
     * Kept in a field so the live query and its change listener outlive init.
     */
    private var gameResults: RealmResults<Game>? = null
    private var gamesAdapter: GamesAdapter? = null

    init {
        EventBus.getDefault().register(this)
        gamesAdapter = GamesAdapter(activityWeakRef)
        itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.VISIBLE
        itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\npending games"
        val icon = ContextCompat.getDrawable(activityWeakRef.get()!!.baseContext, R.drawable.ic_gamepad_solid)
        DrawableCompat.setTint(icon!!, Color.WHITE)
        itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(icon)
        // This Realm instance is not closed here, because the live results need it open; it is
        // handed with the results to releaseOnDestroy.
        val realm = Realm.getDefaultInstance()
        gameResults = Game.getAllSortedPlayable(realm)
        // Only a non-empty result switches to the data state; an empty change leaves the current
        // state as it is and just refreshes the adapter.
        gameResults!!.addChangeListener { results ->
            if (results.size > 0) showDataState()
            println("ZZ realm DB size games: ${results.size}")
            gamesAdapter!!.update(results)
        }
        // Fills the adapter at once from the games already stored, since the listener reports only
        // later changes.
        gamesAdapter!!.update(gameResults!!)

        releaseOnDestroy(activityWeakRef.get()!!, gameResults!!, realm)
    }

    /**
     * Each bind installs a new layout manager but reuses the adapter created in init, so the list
     * contents carry over.
     */
    override fun bind(model: PageModel) {
        itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL, false)
        itemView.findViewById<RecyclerView>(R.id.rvData).adapter = gamesAdapter
        itemView.setBackgroundColor(Color.TRANSPARENT)
        itemView.findViewById<TextView>(R.id.pageTitle).text = "My Games"
    }

    /**
     * Runs on the main thread. If the query is still empty after a fetch completes, there are no
     * games, and the page shows its empty state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedGamesEvent) {
        println("ZZZ fetched clubs event")
        if (gameResults == null || gameResults!!.isEmpty()) showEmptyState()
    }

    /**
     * Every selection queues a fetch, and the loading state appears only when no games are stored
     * yet.
     */
    override fun onSelected() {
        if (gameResults == null || gameResults!!.isEmpty()) showLoadingState()
        activityWeakRef.get()?.jobManager?.addJobInBackground(GetGamesJob())
    }
}
