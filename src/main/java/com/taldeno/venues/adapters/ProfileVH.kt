/*
 * Bare view holder for the profile item, with no binding logic.
 */
package com.taldeno.venues.adapters

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ProfileVH(itemView: View) : RecyclerView.ViewHolder(itemView) {}
