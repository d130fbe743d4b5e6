package phoneauth

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import bus.EventBus
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status
import event.SmsCodeEvent

/**
 * Takes the SMS that the SMS Retriever found for this app and posts the verification code in it,
 * which PhoneVerifyDialog fills in.
 */
class SmsCodeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != SmsRetriever.SMS_RETRIEVED_ACTION) return
        val status = intent.getParcelableExtra<Status>(SmsRetriever.EXTRA_STATUS)
        if (status?.statusCode != CommonStatusCodes.SUCCESS) return
        val message = intent.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE) ?: return
        Regex("\\d{6}").find(message)?.let { EventBus.instance.post(SmsCodeEvent(it.value)) }
    }
}
