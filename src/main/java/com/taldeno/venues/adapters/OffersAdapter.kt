/*
 * Lists Offers as flippable cards, with a front image, title, text and wrapper colour, and a QR
 * code on the back. update copies Realm rows into offersList and redraws. RewardViewHolder binds
 * images, text, the redeemed overlay and the background colour, and sizes the back card to the
 * front. A tap either queues DoRedeemOfferJob through the weakly held activity's job manager or,
 * for offers with a QR code, flips the card.
 */
package com.taldeno.venues.adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.afollestad.materialdialogs.utils.MDUtil
import com.orhanobut.dialogplus.DialogPlus
import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.extensions.toColorOrDefault
import com.taldeno.venues.jobs.DoRedeemOfferJob
import com.taldeno.venues.preferences.UserPref
import com.taldeno.venues.storage.Offers
import com.squareup.picasso.Picasso
import io.realm.RealmResults
import kotlinx.android.synthetic.main.item_offer.view.*
import java.lang.ref.WeakReference

class OffersAdapter(var activityWeakRef: WeakReference<BaseActivity>?): RecyclerView.Adapter<ViewHolder>() {
	var dialog: DialogPlus? = null
	private val VIEW_TYPE_REDEEM = 1

    var offersList: MutableList<Offers> = arrayListOf()

	/**
	 * Copies the Realm rows into a plain list that the adapter reads, then rebinds every row.
	 */
	fun update(offers: RealmResults<Offers>) {
        offersList.clear()
		offersList.addAll(offers)
		println("ZZ set offers LIST , size: ${ offersList.size }")
		notifyDataSetChanged()
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.item_offer, parent, false)
		return RewardViewHolder(view)
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		val offer = offersList[position]
		(holder as RewardViewHolder).bindView(offer)
	}

	override fun getItemCount(): Int {
		return offersList.size
	}

	override fun getItemViewType(position: Int): Int {
		return VIEW_TYPE_REDEEM
	}

	inner class RewardViewHolder(view: View) : ViewHolder(view) {
		fun bindView(offer: Offers) {
			// Both images are scaled to at most the device width, keeping their aspect ratio.
			Picasso.get().load(offer.thumbnailImgUrl)
				.resize(UserPref.deviceWidth, 0)
				.onlyScaleDown()
				.into(itemView.ivOffer)

			Picasso.get().load(offer.qrCodeImgUrl)
				.resize(UserPref.deviceWidth, 0)
				.onlyScaleDown()
				.into(itemView.ivOfferQR)
			
			itemView.tvOfferText.text = offer.displayText
			itemView.tvTitleText.text = offer.titleText
			// Only redeemed == true shows the overlay, so null counts as not redeemed. Visibility
			// is set both ways because holders are reused.
			if (offer.redeemed == true){
				itemView.redeemedOverlay.visibility = View.VISIBLE
			} else {
				itemView.redeemedOverlay.visibility = View.GONE
			}

			//tap to redeem
			itemView.setOnClickListener {
				// The job is queued only when the offer is not redeemed (false or null) and
				// redeemWithTouch is true. In that case playerOfferId must be non-null.
				if (offer.redeemed != true && offer.redeemWithTouch == true) {
					activityWeakRef?.get()?.jobManager?.addJobInBackground(DoRedeemOfferJob(offer.playerOfferId!!))
				}
			}
            // A view holds one click listener, so for offers with a QR code this replaces the
            // redeem handler and a tap flips the card instead.
            if (!offer.qrCodeImgUrl.isNullOrBlank()) {
                itemView.setOnClickListener {
                    itemView.offerFlipView.flipTheView()
                }
            }

            // Tint the front card with the offer's wrapper colour
            if(!offer.wrapperHexCode.isNullOrBlank()){
                itemView.cvFrontView.setCardBackgroundColor(offer.wrapperHexCode.toColorOrDefault(Color.BLACK))
            } else {
                itemView.cvFrontView.setCardBackgroundColor(Color.BLACK)
            }
            // Match the back card's height to the front card once it is measured
            with(MDUtil) {
                itemView.cvFrontView.waitForHeight {
                    val layoutParams = itemView.cvBackView.layoutParams
                    layoutParams.height = itemView.cvFrontView.measuredHeight
                    itemView.cvBackView.layoutParams = layoutParams
                }
            }
		}
	}
}
