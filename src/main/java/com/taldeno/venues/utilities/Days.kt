package com.taldeno.venues.utilities

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Today's day as the three-letter English abbreviation ("Mon" ... "Sun") that the stored
 * dayVisibility lists contain, e.g. "Mon,Wed,Fri". English whatever the device language.
 */
fun currentDayAbbrev(): String = SimpleDateFormat("EEE", Locale.ENGLISH).format(Date())
