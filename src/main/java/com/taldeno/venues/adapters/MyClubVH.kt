/*
 * Backs the "My Club" page: it keeps a live Realm query of today's showing Attractors and feeds it
 * into a MyClubAdapter list. The init block wires the adapter, the empty-state text and icon, and
 * a Realm change listener, and ties the query and Realm to the activity's lifetime. On onSelected,
 * a page with no rows shows a loading state and queues GetMyClubJob. Rows then arrive through the
 * change listener, which switches to the data state. A FetchedClubPromosEvent shows the empty
 * state if the results are still empty or null.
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
import com.taldeno.venues.events.FetchedClubPromosEvent
import com.taldeno.venues.jobs.GetMyClubJob
import com.taldeno.venues.storage.Attractors
import io.realm.Realm
import io.realm.RealmResults
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.lang.ref.WeakReference

class MyClubVH(itemView: View, private val activityWeakRef: WeakReference<BaseActivity>): BasePageVH(itemView) {

	private lateinit var myClubAdapter: MyClubAdapter
	/**
	 * This is nullable, so the checks below treat null the same as empty.
	 */
	private var myClubResults: RealmResults<Attractors>? = null

	init {
		// Registers this holder for FetchedClubPromosEvent for as long as it lives; released with
		// the activity below.
		EventBus.getDefault().register(this)
		myClubAdapter = MyClubAdapter(activityWeakRef)
		itemView.findViewById<TextView>(R.id.txtComingSoon).visibility = View.GONE
		itemView.findViewById<TextView>(R.id.txtEmptyMessage).text = "You have no\npending events"
		val drawable = ContextCompat.getDrawable(activityWeakRef.get()!!.baseContext, R.drawable.ic_calendar_day_solid)!!
		DrawableCompat.setTint(drawable, Color.WHITE)
		itemView.findViewById<ImageView>(R.id.iconEmpty).setImageDrawable(drawable)
		//realm & listener
		val realm = Realm.getDefaultInstance()
		myClubResults = Attractors.getShowingTodayBySortKey(realm)
		// Realm calls this on each change to the query. It switches to the data state only when
		// rows exist, never back, and the adapter always gets a fresh copy.
		myClubResults!!.addChangeListener { results ->
			if (results.size > 0) showDataState()
			myClubAdapter.update(results.toMutableList())
		}
		// Fills the adapter at once with whatever is already stored, before any change arrives.
		myClubAdapter.update(myClubResults!!.toMutableList())

		// The Realm is not closed here, because the live results and their listener need it until
		// the activity is destroyed.
		releaseOnDestroy(activityWeakRef.get()!!, myClubResults!!, realm)
	}

	override fun bind(model: PageModel) {
		itemView.findViewById<RecyclerView>(R.id.rvData).layoutManager = LinearLayoutManager(activityWeakRef.get(), LinearLayoutManager.VERTICAL,
			false)
		itemView.findViewById<RecyclerView>(R.id.rvData).adapter = myClubAdapter
		itemView.setBackgroundColor(Color.TRANSPARENT)
		itemView.findViewById<TextView>(R.id.pageTitle).text = "My Club"
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	fun onMessageEvent(event: FetchedClubPromosEvent) {
		println("ZZZ fetched clubs event")
		// The `!= false` test is true when results are null or empty, since null != false and true
		// != false. A non-empty list gives false != false, which is false.
		if (myClubResults?.isEmpty() != false) {
			showEmptyState()
		}
	}

	override fun onSelected() {
		if (myClubResults?.isEmpty() != false) showLoadingState()
		activityWeakRef.get()?.jobManager?.addJobInBackground(GetMyClubJob())
	}

}
