/*
 * Shows the history of flash messages in a RecyclerView, one row per message, all from a single
 * item layout. update copies Realm results into a plain list and redraws every row. Each row shows
 * the title, the message and the creation time.
 */
package com.taldeno.venues.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.github.curioustechizen.ago.RelativeTimeTextView
import com.taldeno.venues.R
import com.taldeno.venues.storage.FlashMessage
import io.realm.RealmResults

class FlashMessageHistoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val VIEW_TYPE_FLASH_MESSAGE = 1

    var flashMessageList: MutableList<FlashMessage> = ArrayList()

    /**
     * Clears before refilling, so passing empty results leaves no rows; the list does not follow
     * later changes to the results.
     */
    fun update(flashMessages: RealmResults<FlashMessage>) {
        flashMessageList.clear()
        flashMessageList.addAll(flashMessages)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_flash_message, parent, false)
        return FlashMessageViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val flashMessage = flashMessageList[position]
        (holder as FlashMessageViewHolder).bindView(flashMessage)
    }

    override fun getItemCount(): Int {
        return flashMessageList.size
    }

    override fun getItemViewType(position: Int): Int {
        return VIEW_TYPE_FLASH_MESSAGE
    }

    inner class FlashMessageViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView(flashMessage: FlashMessage) {
            itemView.findViewById<TextView>(R.id.tvTitle).text = flashMessage.title
            itemView.findViewById<TextView>(R.id.tvMessage).text = flashMessage.message
            val textView = itemView.findViewById<RelativeTimeTextView>(R.id.timeView)
            // The view shows timeCreatedAt relative to now, such as minutes ago, from a
            // millisecond timestamp; a null timeCreatedAt throws here.
            textView.setReferenceTime(flashMessage.timeCreatedAt!!)


        }
    }
}
