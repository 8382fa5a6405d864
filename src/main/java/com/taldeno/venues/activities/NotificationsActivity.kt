/*
 * Shows the user's undismissed flash messages, newest first, in a list fed by a live Realm query.
 * Each resume queues a background job to fetch the message history. When the resulting
 * FlashMessageEvent arrives, the screen shows the empty state if nothing is loaded and queues a
 * job marking each unseen message as seen. Swiping a row right asks for confirmation, then queues
 * a dismiss job and flags the stored message dismissed. The activity's own Realm has to outlive
 * the results and their listener, so it is opened in onCreate and closed in onDestroy.
 */
package com.taldeno.venues.activities

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.callbacks.onCancel
import com.taldeno.venues.R
import com.taldeno.venues.adapters.FlashMessageHistoryAdapter
import com.taldeno.venues.events.FlashMessageEvent
import com.taldeno.venues.jobs.GetNotificationMessageHistoryJob
import com.taldeno.venues.jobs.SetNotificationDismissedJob
import com.taldeno.venues.jobs.SetNotificationSeenJob
import com.taldeno.venues.storage.FlashMessage
import com.taldeno.venues.utilities.FlowingGradientBackground

import io.realm.Realm
import io.realm.RealmResults

import kotlinx.android.synthetic.main.activity_notifications.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NotificationsActivity : BaseActivity() {
    /**
     * Created in onCreate before the Realm listener is set up, so the `!!` uses later on rely on
     * onCreate having run first.
     */
    internal var messageHistoryAdapter: FlashMessageHistoryAdapter? = null
    /**
     * Stays null until setupRealmDataListener runs. Swipe positions index straight into these
     * results, so the adapter must show them in the same order.
     */
    private var messageHistoryResults: RealmResults<FlashMessage>? = null
    private lateinit var realm: Realm

    override fun getLayoutResource(): Int {
        return R.layout.activity_notifications
    }

    override fun shouldSubscribeEventBus(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These flags let the layout draw behind the status bar while keeping the layout stable
        // when system bars change.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        setupLoadingView()

        closeBtn.setOnClickListener { onBackPressed() }
        aboutBtn.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        FlowingGradientBackground()
                .setBackgroundResource(R.drawable.gradient_animation)
                .onConstraintLayout(rootLayout)
                .setTransitionDuration(4000)
                .start()

        // The adapter has to be attached before setupRealmDataListener, because that method pushes
        // the first results into it right away.
        rvData.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        messageHistoryAdapter = FlashMessageHistoryAdapter()
        rvData.adapter = messageHistoryAdapter

        setupSwipeListener()
        setupRealmDataListener()

    }

    private fun setupRealmDataListener() {
        // This Realm instance stays open because messageHistoryResults and its change listener
        // depend on it for the life of the activity; onDestroy closes it.
        realm = Realm.getDefaultInstance()
        messageHistoryResults = FlashMessage.getAllUndismissedOrderByRecent(realm)

        // The two branches cover every size, so each change picks exactly one state: an empty
        // result shows the placeholder, and one or more messages show the list.
        fun onChange(messageHistory: RealmResults<FlashMessage>) {
            when {
                messageHistory.isEmpty() -> showEmptyState()
                messageHistory.isNotEmpty() -> showDataState()
            }

            messageHistoryAdapter!!.update(messageHistory)

        }

        // The change listener fires only on later changes, so the current contents are handed to
        // the adapter directly on the next line.
        messageHistoryResults!!.addChangeListener { newResults -> onChange(newResults) }
        messageHistoryAdapter!!.update(messageHistoryResults!!)

    }

    private fun setupLoadingView() {
        // This text belongs to the empty placeholder, which the bell icon below also decorates.
        txtEmptyMessage.text = "You have no\npending notifications"
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_bell)
        DrawableCompat.setTint(drawable!!, Color.WHITE)
        iconEmpty.setImageDrawable(drawable)
    }

    /**
     * Delivered on the main thread, so the view-state changes here are safe. The seen filter uses
     * `!= true`, so a message whose isSeen is null also counts as unseen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: FlashMessageEvent) {
        // Only the empty case is handled here, since a non-empty list has already been shown by
        // the Realm change listener.
        if (messageHistoryResults == null || messageHistoryResults!!.isEmpty()) {
            showEmptyState()
        }
        // The refreshed messages are now shown, so each unseen one is marked seen, which clears
        // the home page's unseen badge.
        Realm.getDefaultInstance().use { realm ->
            FlashMessage.getAllUndismissedOrderByRecent(realm).filter { it.isSeen != true }
                .forEach { jobManager.addJobInBackground(SetNotificationSeenJob(it.flashMessageId!!)) }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Listeners are removed before the Realm they depend on is closed. The realm field is
        // lateinit and is assigned in onCreate.
        messageHistoryResults?.removeAllChangeListeners()
        realm.close()
    }

    override fun onResume() {
        super.onResume()

        // The loading view appears only when nothing is cached yet, so rows that are already shown
        // stay visible during the refresh.
        if (messageHistoryResults == null || messageHistoryResults!!.isEmpty()) showLoadingState()

        jobManager.addJobInBackground(GetNotificationMessageHistoryJob())
    }

    private fun setupSwipeListener() {
        // A drag flag of 0 disables reordering, and RIGHT is the only swipe direction allowed.
        // onMove returning false keeps rows in place.
        val simpleCallback: ItemTouchHelper.SimpleCallback = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition
                println("ZZ swiped, direction: $direction ,  position: $position")

                if (direction == ItemTouchHelper.RIGHT) {
                    // The position maps to the live results. For example, position 0 is the most
                    // recent undismissed message.
                    val message = messageHistoryResults!![position]

                    if (message?.flashMessageId != null) {
                        // The id is copied into a plain value, so the confirm callback looks the
                        // message up again in its own Realm instead of holding the live object.
                        val messageId = message.flashMessageId!!
                        MaterialDialog(viewHolder.itemView.context).show {
                            title(text = "Delete Message")
                            message(text = "Are you sure you wish to delete this message?") {
                                lineSpacing(1.4f)
                            }
                            positiveButton(text = "Confirm Delete") {
                                // After the dismiss job is queued, the callback opens a
                                // short-lived Realm and sets isDismissed inside a transaction.
                                // `use` closes that Realm when the block ends.
                                jobManager.addJobInBackground(SetNotificationDismissedJob(messageId)) {
                                    Realm.getDefaultInstance().use {
                                        it.executeTransaction {
                                            val dismissedMessage = FlashMessage.getById(it, messageId)

                                            println("ZZ set dismissed on: ${dismissedMessage?.flashMessageId}")
                                            dismissedMessage?.isDismissed = true

                                        }
                                    }
                                }
                            }
                            negativeButton(text = "Cancel") {
                                // Restores the swiped row
                                messageHistoryAdapter!!.notifyDataSetChanged()
                            }
                            // Closed by a tap outside or back: the row comes back as well.
                            onCancel { messageHistoryAdapter!!.notifyDataSetChanged() }
                        }
                    }
                }
            }
        }
        val itemTouchHelper = ItemTouchHelper(simpleCallback)
        itemTouchHelper.attachToRecyclerView(rvData)
    }

    /**
     * Each of these three helpers makes exactly one of the list, the empty placeholder or the
     * loading container visible and hides the other two.
     */
    private fun showDataState() {
        rvData.visibility = View.VISIBLE
        emptyPlaceholderContainer.visibility = View.GONE
        loadingContainer.visibility = View.GONE
    }

    private fun showEmptyState() {
        rvData.visibility = View.GONE
        emptyPlaceholderContainer.visibility = View.VISIBLE
        loadingContainer.visibility = View.GONE

    }

    private fun showLoadingState() {
        rvData.visibility = View.GONE
        emptyPlaceholderContainer.visibility = View.GONE
        loadingContainer.visibility = View.VISIBLE

    }

}
