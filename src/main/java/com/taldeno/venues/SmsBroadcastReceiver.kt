package com.taldeno.venues

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/**
 * Receives the SMS User Consent broadcast: on success it hands the consent intent (which opens the
 * system's "allow the app to read this message" screen) to its listener; on timeout it reports a
 * failure.
 */
class SmsBroadcastReceiver : BroadcastReceiver() {

    /**
     * With no listener set, results are dropped.
     */
    var smsBroadcastReceiverListener: SmsBroadcastReceiverListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        // Broadcasts with any other action are ignored.
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val extras = intent.extras ?: return
        // A broadcast without a Status extra is dropped, and the listener hears nothing.
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return

        // Status codes other than success and timeout are ignored, so neither callback fires.
        when (status.statusCode) {
            CommonStatusCodes.SUCCESS -> {
                val consentIntent = extras.getParcelable<Intent>(SmsRetriever.EXTRA_CONSENT_INTENT)
                // The consent intent can be null when the extra is absent; the listener gets it as
                // is.
                smsBroadcastReceiverListener?.onSuccess(consentIntent)
            }
            CommonStatusCodes.TIMEOUT -> smsBroadcastReceiverListener?.onFailure()
        }
    }

    interface SmsBroadcastReceiverListener {
        fun onSuccess(intent: Intent?)
        fun onFailure()
    }
}
