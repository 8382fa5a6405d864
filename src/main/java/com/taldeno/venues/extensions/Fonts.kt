/*
 * Maps each bundled font to its asset path and loads it as a Typeface on request. The TextView
 * extension applies one using App's application context. Every call creates a new Typeface from
 * the assets, with no caching.
 */
package com.taldeno.venues.extensions

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView
import com.taldeno.venues.App

enum class Fonts(private val fileName: String) {
    ARIMO_REGULAR("fonts/Arimo-Regular.ttf"),
    ARIMO_BOLD("fonts/Arimo-Bold.ttf"),
    NUNITO_REGULAR("fonts/Nunito-Regular.ttf"),
    NUNITO_BOLD("fonts/Nunito-Bold.ttf"),
    NUNITO_SANS_REGULAR("fonts/NunitoSans-Regular.ttf"),
    ROBOTO_REGULAR("fonts/Roboto-Regular.ttf"),
    OPEN_SANS_REGULAR("fonts/OpenSans-Regular.ttf"),
    LATO_REGULAR("fonts/Lato-Regular.ttf"),
    LATO_BOLD("fonts/Lato-Bold.ttf");

    fun asTypeface(context: Context): Typeface {
        // Throws if the asset path does not exist in the APK.
        return Typeface.createFromAsset(context.assets, fileName)
    }
}

fun TextView.setFont(fontName: Fonts) {
    val context = App.get.applicationContext
    this.typeface = fontName.asTypeface(context)
}
