package com.taldeno.venues.adapters

import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.recyclerview.widget.RecyclerView
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity

/**
 * Base for page holders whose layout must contain rvData, emptyPlaceholderContainer and
 * loadingContainer; each state method shows exactly one of them.
 */
abstract class BasePageVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(model: PageModel)

    abstract fun onSelected()

    /**
     * Runs release once the activity showing the pages is destroyed: a page holder lives as long
     * as that screen, so what it registered or opened is let go with it.
     */
    protected fun releaseOnDestroy(activity: BaseActivity, release: () -> Unit) {
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) release()
        })
    }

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
