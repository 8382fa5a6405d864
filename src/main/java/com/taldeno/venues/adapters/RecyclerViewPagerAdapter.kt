/*
 * Supplies the five fixed pages of a RecyclerView-based pager. getItemViewType turns a position
 * into a type number, and onCreateViewHolder turns that number into the matching page holder with
 * its layout. onBindViewHolder then hands the model at that position to holders that extend
 * BasePageVH.
 */
package com.taldeno.venues.adapters

import android.view.LayoutInflater
import android.view.ViewGroup

import com.taldeno.venues.R
import com.taldeno.venues.activities.BaseActivity

import java.lang.ref.WeakReference

open class RecyclerViewPagerAdapter(private val mModels: List<PageModel>, private val activity: BaseActivity) : androidx.recyclerview.widget.RecyclerView.Adapter<androidx.recyclerview.widget.RecyclerView.ViewHolder>() {
    private var mInflater: LayoutInflater? = null
    override fun onAttachedToRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        mInflater = LayoutInflater.from(recyclerView.context)
    }

    override fun onDetachedFromRecyclerView(recyclerView: androidx.recyclerview.widget.RecyclerView) {
        mInflater = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        return when(viewType) {
            // List pages get only a WeakReference to the activity, so a holder does not keep the
            // activity reachable by itself.
            1 -> OffersVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_page_generic_list, parent, false), WeakReference(activity))
            2 -> MyClubVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_page_generic_list, parent, false), WeakReference(activity))
            3 -> ProfileVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_page_profile, parent, false))
            4 -> GamesVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_page_generic_list, parent, false), WeakReference(activity))
            5 -> PromotionsVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_page_generic_list, parent, false), WeakReference(activity))
            else -> ProfileVH(LayoutInflater.from(parent.context).inflate(R.layout.rv_page_profile, parent, false))
        }
    }

    override fun getItemCount(): Int {
        return mModels.size
    }

    /**
     * Holders that are not BasePageVH are left unbound.
     */
    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        if (holder is BasePageVH) {
            val model = mModels[position]
            holder.bind(model)
        }
    }

    /**
     * Position 4 gives type 5, which creates a PromotionsVH; any position past 4 gives type 0,
     * which falls to the else branch and creates a ProfileVH.
     */
    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> 1
            1 -> 2
            2 -> 3
            3 -> 4
            4 -> 5
            else -> 0
        }
    }
}
