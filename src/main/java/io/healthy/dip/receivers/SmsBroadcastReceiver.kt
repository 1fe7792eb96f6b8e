package io.healthy.dip.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

/** Receives the SMS Retriever's message and hands the code in it (its first run of digits) to the listener. */
class SmsBroadcastReceiver : BroadcastReceiver() {

    /** Gets the code read from an SMS. */
    fun interface Listener {
        fun onCodeReceived(code: String)
    }

    var listener: Listener? = null

    override fun onReceive(context: Context, intent: Intent) {
        val extras = intent.extras ?: return
        val status = extras.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
        if (status.statusCode != CommonStatusCodes.SUCCESS) return
        val message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        Regex("\\d{4,}").find(message)?.let { listener?.onCodeReceived(it.value) }
    }
}
