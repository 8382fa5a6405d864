/*
 * Shows Attractors as image cards with an optional caption, and opens AttractorWebViewActivity
 * when one is tapped. The owner pushes a new list through update, which replaces the contents and
 * redraws every row. RewardViewHolder then binds each row. The activity is held weakly and is only
 * read when a tap starts the web view.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.taldeno.venues.R
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.extensions.Fonts
import com.taldeno.venues.extensions.setFont
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Attractors
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_club.view.*
import java.lang.ref.WeakReference

class MyClubAdapter(var activityWeakRef: WeakReference<BaseActivity>?): RecyclerView.Adapter<ViewHolder>() {
	private val VIEW_TYPE_CLUB = 1

	/**
	 * The adapter keeps its own copy, so update clears and refills it and never keeps the caller's
	 * list.
	 */
	var myClubList: MutableList<Attractors> = arrayListOf()

	fun update(myclub: List<Attractors>) {
		myClubList.clear()
		myClubList.addAll(myclub)
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_club, parent, false)
		val tv = view.findViewById<TextView>(R.id.tvClub)
		tv.setFont(Fonts.ARIMO_BOLD)
		// The bold font is applied once per inflated view, not on every bind, and view.run just
		// returns the new holder.
		return view.run { RewardViewHolder(view) }
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val attractor = myClubList[position]
		(holder as RewardViewHolder).bindView(attractor)
	}

	override fun getItemCount(): Int {
		return myClubList.size
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE_CLUB
	}

	inner class RewardViewHolder(view: View) : ViewHolder(view) {
		fun bindView(attractor: Attractors) {
			// Height 0 keeps the aspect ratio, and onlyScaleDown only shrinks. On a 1080-wide
			// device, a 2000-wide image becomes 1080 wide, and a 600-wide image stays as it is.
			Picasso.get().load(attractor.thumbnailS3Key)
				.resize(UserPref.deviceWidth, 0)
				.onlyScaleDown()
				.into(itemView.ivClub)

			if (!attractor.displayText.isNullOrBlank()) {
				itemView.tvClub.text = attractor.displayText
				itemView.tvClub.visibility = View.VISIBLE
			} else {
				itemView.tvClub.visibility = View.GONE
			}

			// tap to open the attractor page
			itemView.setOnClickListener {
				// Items with neither a link URL nor a fullscreen key ignore taps. Otherwise only
				// mobileAttractorId is passed, and it must be non-null here.
				if (attractor.externalLinkUrl.isNullOrBlank() && attractor.fullscreenS3Key.isNullOrBlank()) return@setOnClickListener
				val intent = Intent(activityWeakRef!!.get(), AttractorWebViewActivity::class.java)
				intent.putExtra("mobileAttractorId", attractor.mobileAttractorId!!)
				activityWeakRef!!.get()!!.startActivity(intent)
			}

		}
	}
}
