/*
 * Adapter for a header row followed by one card per promotion. update rebuilds the list with a
 * placeholder Promotion at index 0, so list positions match getItemViewType, which treats position
 * 0 as the header. The header shows how many promotions can still be claimed, counted by
 * getPlayableGameCount. Each card shows an image, a name, an entry count and a drawing countdown,
 * plus a claim button for INTERVAL_REDEEMABLE promotions. Tapping that button updates the card at
 * once and queues DoRedeemPromotionJob through the activity's job manager.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import cn.iwgang.countdownview.CountdownView
import cn.iwgang.countdownview.DynamicConfig
import com.mursaat.extendedtextview.AnimatedGradientTextView
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.extensions.Fonts
import com.taldeno.venues.extensions.setFont
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.extensions.toColorOrWhite
import com.taldeno.venues.jobs.DoRedeemPromotionJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Promotion
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import java.lang.ref.WeakReference

class PromotionsAdapter (var activityWeakRef: WeakReference<BaseActivity>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var VIEW_TYPE_HEADER: Int = 0
    private val VIEW_TYPE_REDEEM: Int = 1
    /**
     * After any update, index 0 holds the header placeholder; before the first update the list is
     * empty, so no header is shown.
     */
    var promotionsList = mutableListOf<Promotion>()

    /**
     * The whole list is replaced, which is why every row is invalidated; e.g. 3 promotions give 4
     * rows, with the header at 0 and the promotions at 1 to 3.
     */
    fun update(promotions: RealmResults<Promotion>) {
        promotionsList.clear()
        promotionsList.add(Promotion()) //Add dummy entry for Header.
        promotionsList.addAll(promotions)

        notifyDataSetChanged()
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            //  inflate your layout and pass it to view holder
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_game_header, parent, false)
            val gameHeader = v.findViewById<TextView>(R.id.gameHeader)
            gameHeader.setFont(Fonts.LATO_REGULAR)
            HeaderViewHolder(v)
        } else {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_promotion, parent, false)
            PromotionsViewHolder(v)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == VIEW_TYPE_HEADER) {
            val h = holder as HeaderViewHolder
            h.bindView()
        } else {
            // The position indexes the list directly because the placeholder takes index 0.
            val promotion = promotionsList[position]
            val h = holder as PromotionsViewHolder
            h.bindView(promotion)
        }
    }

    override fun getItemCount(): Int {
        return promotionsList.size
    }

    override fun getItemViewType(position: Int): Int {
        // The type depends on position only, never on the promotion's content.
        return if (position == 0) VIEW_TYPE_HEADER else VIEW_TYPE_REDEEM
    }

    inner class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindView() {
            // The count is recomputed by walking the whole list on each call, up to three times
            // per bind; e.g. 4 gives "4 BONUSES TO CLAIM".
            if(getPlayableGameCount() == 0) {
                itemView.findViewById<TextView>(R.id.gameHeader).text = "ALL ENTRIES CLAIMED"
            } else if (getPlayableGameCount() == 1) {
                itemView.findViewById<TextView>(R.id.gameHeader).text =
                    "1 BONUS TO CLAIM"
            } else {
                itemView.findViewById<TextView>(R.id.gameHeader).text =
                    "${getPlayableGameCount()} BONUSES TO CLAIM"
            }
        }
    }

    inner class PromotionsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bindView(promotion: Promotion) {
            // A height of 0 keeps the aspect ratio at device width, and onlyScaleDown leaves
            // smaller images at their own size.
            Picasso.get().load(promotion.imageUrl)
                .resize(UserPref.deviceWidth, 0)
                .onlyScaleDown().into(itemView.findViewById<ImageView>(R.id.ivPromotion))

            itemView.findViewById<TextView>(R.id.tvName).text = promotion.promotionName

            itemView.findViewById<AnimatedGradientTextView>(R.id.tvEntriesCount).text = "YOU HAVE ${promotion.earnedEntriesForNextDrawingDate} ENTRIES"

            // Only INTERVAL_REDEEMABLE promotions show the claim button; every other type hides
            // it.
            if(promotion.promotionType == "INTERVAL_REDEEMABLE") {
                itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).visibility = View.VISIBLE

                // A null eligibility counts as not eligible and falls to the claimed branch.
                if(promotion.isFreeEntryEligible == true) {
                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).text =
                        "TAP TO CLAIM BONUS ENTRY"


                    // A missing or blank hex code falls back to plain white text.
                    if(!promotion.entryAvailableTextHexCode.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(promotion.entryAvailableTextHexCode.toColorOrWhite())
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(
                            Color.WHITE
                        )
                    }

                    // With a hex code the current background is tinted; without one it is replaced
                    // by the gold drawable.
                    if(!promotion.entryAvailableButtonHexCode.isNullOrBlank()) {
                        DrawableCompat.setTint(
                            DrawableCompat.wrap(itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background), promotion.entryAvailableButtonHexCode.toColorOrWhite()
                        )
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background = ContextCompat.getDrawable(
                            activityWeakRef!!.get()!!, R.drawable.rounded_corner_gold)
                    }

                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setOnClickListener  {
                        // The bonus is claimed once: the first tap takes the listener away.
                        it.setOnClickListener(null)
                        // The count shown is the stored value plus one, e.g. 5 becomes "YOU HAVE 6
                        // ENTRIES"; the promotion itself is not changed, so a rebind shows the
                        // stored count again.
                        itemView.findViewById<AnimatedGradientTextView>(R.id.tvEntriesCount).text = "YOU HAVE ${promotion.earnedEntriesForNextDrawingDate?.plus(1)} ENTRIES"
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).text =
                            "BONUS CLAIMED"
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background =
                            ContextCompat.getDrawable(
                                activityWeakRef!!.get()!!,
                                R.drawable.rounded_corner_green
                            )

                        // The redeem request needs a promotion id and runs in the background;
                        // nothing here waits for its result.
                        activityWeakRef?.get()?.jobManager?.addJobInBackground(DoRedeemPromotionJob(promotion.promotionId!!))
                    }
                } else {
                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).text =
                        "BONUS CLAIMED"
                    // Clearing the listener stops a holder reused from an eligible card from
                    // claiming this promotion.
                    itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setOnClickListener(null)

                    if(!promotion.entryClaimedTextHexCode.isNullOrBlank()) {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(promotion.entryClaimedTextHexCode.toColorOrWhite())
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).setTextColor(
                            Color.WHITE
                        )
                    }

                    // A claimed card is tinted by its own hex code or gets the green drawable, as
                    // after a tap.
                    if(!promotion.entryClaimedButtonHexCode.isNullOrBlank()) {
                        DrawableCompat.setTint(
                            DrawableCompat.wrap(itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background), promotion.entryClaimedButtonHexCode.toColorOrWhite()
                        )
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).background = ContextCompat.getDrawable(
                            activityWeakRef!!.get()!!, R.drawable.rounded_corner_green
                        )
                    }


                }
            } else {
                itemView.findViewById<TextView>(R.id.tvPromoBonusEntry).visibility = View.GONE
            }


            // The timer is refreshed only when a drawing date exists, using the milliseconds left
            // from now.
            promotion.nextDrawingDate?.let {
                refreshTimer(it - System.currentTimeMillis())
            }

            // Without a wrapper colour the card gets the layout's black, not a recycled holder's
            // colour.
            if(promotion.wrapperHexCode != null) {
                // A hex code that does not parse falls back to black.
                itemView.findViewById<CardView>(R.id.cvBg).setCardBackgroundColor(promotion.wrapperHexCode.toColorOrDefault(
                    Color.BLACK))
            } else {
                itemView.findViewById<CardView>(R.id.cvBg).setCardBackgroundColor(Color.BLACK)
            }
        }

        /**
         * Picks one of three displays from the time left: whole days past 3 days, days and hours
         * (or hours and minutes) for 1 to 3 days, and a live countdown below one day.
         */
        fun refreshTimer(leftTimeMilliseconds: Long) {
            if (leftTimeMilliseconds > 0) {
                // Each step truncates; e.g. 200,000,000 ms gives 200,000 s, 3,333 minutes, 55
                // hours and 2 days.
                val second = leftTimeMilliseconds / 1000
                val minite = second / 60
                val hour = minite / 60
                val day = hour / 24
                // Past 3 days, only the day count is shown and the countdown is stopped and
                // hidden.
                if (day > 3) {
                    itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN $day DAYS"

                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).stop()
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.GONE
                } else if (day in 1..3) {
                    // Hours beyond the whole days; for 55 hours and 2 days this is 7, giving
                    // "DRAWING IN 2 DAYS 7 HOURS".
                    val data = hour - day * 24
                    val mimuteColck = minite - hour * 60
                    // With no spare hours the total hours and leftover minutes are shown; e.g. 48
                    // h 30 m gives hour 48 and mimuteColck 30, so "DRAWING IN 48 HOURS 30 MINS".
                    if (data == 0L) {
                        itemView.findViewById<TextView>(R.id.tvPlayIn).text =
                            "DRAWING IN $hour HOURS $mimuteColck MINS"
                    } else {
                        itemView.findViewById<TextView>(R.id.tvPlayIn).text =
                            "DRAWING IN $day DAYS $data HOURS"
                    }

                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).stop()
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.GONE
                } else {
                    // Under one day, the countdown view ticks hours, minutes and seconds with no
                    // day field, after the "DRAWING IN " label.
                    val dynamicConfigBuilder =
                    DynamicConfig.Builder().setSuffixHour("h ")
                        .setShowDay(false)
                        .setShowHour(true)
                        .setShowMinute(true)
                        .setShowSecond(true)
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).dynamicShow(dynamicConfigBuilder.build())
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).start(leftTimeMilliseconds)

                    itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN "
                    itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.VISIBLE
                }
            } else {
                // Past or zero time stops the timer and shows zeros under the countdown's label.
                itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).stop()
                itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).allShowZero()
                itemView.findViewById<TextView>(R.id.tvPlayIn).text = "DRAWING IN "
                itemView.findViewById<CountdownView>(R.id.cdvDrawTimer).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Counts eligible INTERVAL_REDEEMABLE promotions, and the view-type check keeps the header
     * placeholder at index 0 out of the count.
     */
    fun getPlayableGameCount() : Int {
         return promotionsList.foldIndexed(0) { index, acc, promotion ->
             var count = acc
             if(getItemViewType(index) == VIEW_TYPE_REDEEM) {
                // A null eligibility is not counted, which matches the claimed branch in bindView.
                if(promotion.promotionType == "INTERVAL_REDEEMABLE" && promotion.isFreeEntryEligible == true) {
                    count += 1
                }
             }
             count
        }


    }
}
