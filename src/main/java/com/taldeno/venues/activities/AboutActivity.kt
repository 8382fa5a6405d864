/*
 * Shows the list of about links stored in Realm and switches the screen between loading, empty and
 * list states. onCreate builds the views and adapter, then attaches a change listener to the live
 * query results. onResume queues GetAboutItemsJob. Any links it stores arrive through the Realm
 * change listener, and FetchedAboutItemEvent handles the case where the job finishes with no
 * links. onDestroy removes the listeners before closing the Realm instance opened in
 * setupRealmDataListener.
 */
package com.taldeno.venues.activities

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.mikepenz.iconics.view.IconicsImageView
import com.taldeno.venues.R
import com.taldeno.venues.adapters.AboutLinksAdapter
import com.taldeno.venues.events.FetchedAboutItemEvent
import com.taldeno.venues.jobs.GetAboutItemsJob
import com.taldeno.venues.storage.AboutLink
import com.taldeno.venues.utilities.FlowingGradientBackground

import io.realm.Realm
import io.realm.RealmResults

import java.lang.ref.WeakReference

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AboutActivity : BaseActivity() {
    /**
     * Kept so onDestroy can detach the listener; null until setupRealmDataListener runs.
     */
    private var aboutLinksResults: RealmResults<AboutLink>? = null
    private var aboutLinksAdapter: AboutLinksAdapter? = null
    /**
     * Opened in setupRealmDataListener and closed in onDestroy, so onCreate must reach that setup
     * before the activity is destroyed.
     */
    private lateinit var realm: Realm

    override fun shouldSubscribeEventBus(): Boolean { return true }

    override fun getLayoutResource(): Int { return R.layout.activity_about_page }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These flags let the content draw behind the status bar, so the animated gradient covers
        // the whole screen.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
        setupLoadingView()

        findViewById<IconicsImageView>(R.id.closeBtn).setOnClickListener {
            onBackPressed()
        }

        // Each colour transition of the gradient lasts 4000 ms.
        FlowingGradientBackground().setBackgroundResource(R.drawable.gradient_animation)
                .onConstraintLayout(findViewById<ConstraintLayout>(R.id.rootLayout))
                .setTransitionDuration(4000)
                .start()

        findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        aboutLinksAdapter = AboutLinksAdapter(WeakReference(this))
        findViewById<RecyclerView>(R.id.rvData).adapter = aboutLinksAdapter
        // Must run after the adapter is assigned, because both the listener and the first update
        // dereference aboutLinksAdapter with !!.
        setupRealmDataListener()
    }

    private fun setupRealmDataListener() {
        realm = Realm.getDefaultInstance()

        aboutLinksResults = AboutLink.getAllSortedByRecent(realm)
        // Fires after Realm commits that change these results. It sets the empty or list state and
        // then hands the new results to the adapter.
        aboutLinksResults!!.addChangeListener { update ->
            if (update.isEmpty()) {
                showEmptyState()
            } else if (update.size > 0) {
                showDataState()
            }
            aboutLinksAdapter!!.update(update)
        }

        // Fills the list right away with the links already stored, instead of waiting for the
        // first change notification.
        aboutLinksAdapter!!.update(aboutLinksResults!!)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before realm.close(), since the results belong to that instance.
        aboutLinksResults?.removeAllChangeListeners()
        realm.close()
    }

    private fun setupLoadingView() {
        findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\ninformation to view"
        val iconEmpty = ContextCompat.getDrawable(this, R.drawable.ic_circle_info)
        DrawableCompat.setTint(iconEmpty!!, Color.WHITE)
        findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(iconEmpty)
    }

    override fun onResume() {
        super.onResume()
        // With nothing cached, the spinner shows. Cached links stay visible while the job
        // refreshes them.
        if (aboutLinksResults.isNullOrEmpty()) {
            showLoadingState()
        }
        // Queued on every resume, so returning to the screen fetches again.
        jobManager.addJobInBackground(GetAboutItemsJob())
    }

    /**
     * Runs on the main thread. If the fetch brought no links, the spinner gives way to the empty
     * placeholder; non-empty results are handled by the change listener.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FetchedAboutItemEvent) {
        if(aboutLinksResults.isNullOrEmpty()) {
            showEmptyState()
        }
    }

    /**
     * Each of these three state methods makes exactly one of the list, placeholder and loading
     * containers visible.
     */
    private fun showDataState() {
        findViewById<RecyclerView>(R.id.rvData).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    private fun showEmptyState() {
        findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
        findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    private fun showLoadingState() {
        findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
        findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.GONE
        findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.VISIBLE
    }
}
