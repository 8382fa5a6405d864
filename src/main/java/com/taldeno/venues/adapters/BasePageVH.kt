/*
 * Base for page view holders: subclasses fill a page in bind and react in onSelected. They may
 * call releaseOnDestroy to tie their EventBus registration and Realm results to the lifetime of
 * the activity showing them. Each page holds a data list, an empty placeholder and a loading
 * panel, which the three show methods switch between.
 */
package com.taldeno.venues.adapters

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import io.realm.Realm
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus

abstract class BasePageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(model: PageModel)

    abstract fun onSelected()

    /**
     * Once the activity showing the pages is destroyed, takes this holder off EventBus, removes the
     * results' change listeners and closes their Realm: a page holder lives as long as that screen.
     */
    protected fun releaseOnDestroy(activity: BaseActivity, results: RealmResults<*>, realm: Realm) {
        // Acts only on ON_DESTROY; change listeners are removed before their Realm is closed.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event != Lifecycle.Event.ON_DESTROY) return@LifecycleEventObserver
            EventBus.getDefault().unregister(this)
            results.removeAllChangeListeners()
            realm.close()
        })
    }

    /**
     * Each show method leaves exactly one of the three views visible and sets the other two to
     * GONE, so the hidden ones take no layout space.
     */
    fun showDataState() {
        itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    fun showEmptyState() {
        itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.VISIBLE
        itemView.findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.GONE
    }

    fun showLoadingState() {
        itemView.findViewById<RecyclerView>(R.id.rvData).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.emptyPlaceholderContainer).visibility = View.GONE
        itemView.findViewById<LinearLayout>(R.id.loadingContainer).visibility = View.VISIBLE
    }
}
