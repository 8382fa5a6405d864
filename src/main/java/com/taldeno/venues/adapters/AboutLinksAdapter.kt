/*
 * Lists about links in a RecyclerView, one row each. update copies Realm results into a plain list
 * and redraws all rows. Tapping a row with an external URL set opens the web view screen with that
 * link's item id, started from the activity held in the weak reference.
 */
package com.taldeno.venues.adapters

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.taldeno.venues.R
import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.AttractorWebViewActivity
import com.taldeno.venues.storage.AboutLink
import io.realm.RealmResults
import java.lang.ref.WeakReference

/**
 * A weak reference lets the activity be collected; get() then returns null.
 */
class AboutLinksAdapter(val activityWeakRef: WeakReference<AboutActivity>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_ABOUT_LINK = 1

    var aboutLinksList: MutableList<AboutLink> = ArrayList()

    /**
     * Clears and refills the list, so rows match the results only as of this call; later changes
     * to the results need another update.
     */
    fun update(aboutLinks: RealmResults<AboutLink>) {
        aboutLinksList.clear()
        aboutLinksList.addAll(aboutLinks)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_about_link, parent, false)

        return AboutLinkViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val aboutLink = aboutLinksList[position]

        (holder as AboutLinkViewHolder).bindView(aboutLink)
    }

    override fun getItemCount(): Int {
        return aboutLinksList.size
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_ABOUT_LINK
    }

    inner class AboutLinkViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(aboutLink: AboutLink) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = aboutLink.displayText

            // Rows with a null or blank URL ignore taps; only the item id, not the URL, goes to
            // the web view screen.
            itemView.setOnClickListener {
                if (!aboutLink.externalLinkUrl.isNullOrBlank()) {
                    val intent =
                        Intent(activityWeakRef.get(), AttractorWebViewActivity::class.java).also {
                            it.putExtra("mobileAboutItemId", aboutLink.mobileAboutItemId!!)
                        }
                    activityWeakRef.get()!!.startActivity(intent)
                }
            }
        }

    }
}
