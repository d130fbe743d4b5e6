/*
 * Receives Firebase Cloud Messaging pushes and token refreshes. A message whose data has an
 * "uninstall" key is dropped. Otherwise its "type" entry picks an FcmType, which turns the JSON of
 * the data map into a DTO that is added to MessageRepository. A missing or unrecognized type
 * instead broadcasts an empty AbstractFcmDto under the "UNKNOWN" action. A new token is saved to
 * preferences before it is sent to the server off the main thread.
 */
package kr.pelvara.common.fcm

import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import common.utils.ApiClient
import common.utils.PrefUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import repository.MessageRepository

class RanchatFcmListenerService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        if (message.data.containsKey("uninstall")) {
            return
        }
        var fcmType: FcmType?
        try {
            // A null "type" fails the cast and an unknown name fails valueOf, and both land in the
            // catch.
            fcmType = FcmType.valueOf(message.data["type"] as String)
        } catch (e: Exception) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("UNKNOWN").putExtra("fcmDto", AbstractFcmDto()))
            fcmType = null
        }
        fcmType?.let {
            val dto = it.handle(this, Gson().toJson(message.data))
            MessageRepository.add(dto)
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        PrefUtils.putString("fcm.token", token)
        // runCatching swallows any network failure, so the locally saved token stays the only
        // record until the next refresh.
        CoroutineScope(Dispatchers.IO).launch { runCatching { ApiClient.api.updateFcmToken(token) } }
    }
}
