@file:JvmName("FontsKt")

package com.taldeno.venues.extensions

import android.widget.TextView
import com.taldeno.venues.App

fun TextView.setFont(fontName: Fonts) {
    // Uses the application context, so the view's own context does not decide which assets are
    // read.
    val context = App.get.applicationContext
    this.typeface = fontName.asTypeface(context)
}
