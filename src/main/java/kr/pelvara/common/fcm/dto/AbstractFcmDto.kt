/*
 * Base for push payloads. Each one is posted on the event bus and, when allowed, forwarded as a
 * local broadcast with an optional toast. Subclasses override getNotificationMessage to supply
 * toast text and chatMessage to supply the Message shown for them. The defaults give no toast and
 * an UNKNOWN message dated at the time it is read.
 */
package kr.pelvara.common.fcm.dto

import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.chatting.presenter.StringIds
import app.AppHolder
import core.Preferences
import bus.EventBus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.common.RanchatApplication
import kr.pelvara.common.utils.showToastText
import java.io.Serializable
import java.util.Date

@Keep
open class AbstractFcmDto : Serializable {
    var roomId: Long? = null
        private set
    var fromToken: String? = null
        private set

    /**
     * Every DTO reaches EventBus, even if it fails the gate below. Notice and chat-room-allow DTOs
     * always pass the gate, and any other DTO passes only when Preferences.hasToken accepts
     * fromToken. A DTO that passes is attached to the caller's intent as "fcmDto" and broadcast.
     */
    open fun handle(context: Context, intent: Intent) {
        EventBus.instance.post(this)
        if (this is NoticeFcmDto
            || this is ChatRoomAllowFcmDto
            || Preferences.hasToken(fromToken)
        ) {
            intent.putExtra("fcmDto", this)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            // Typing, read-message and notice DTOs never toast. Other DTOs toast only if they give
            // a message and notifications are enabled.
            if (!(this is TypingFcmDto || this is ReadMessageFcmDto) && this !is NoticeFcmDto) {
                getNotificationMessage()?.let {
                    // The cast expects the application object to be a RanchatApplication.
                    if ((context.applicationContext as RanchatApplication).isNotificationEnabled()) {
                        // The toast is moved to the Main dispatcher so it is shown on the UI
                        // thread whatever thread called handle.
                        CoroutineScope(Dispatchers.Main).launch {
                            AppHolder.application.showToastText(
                                AppHolder.getString(StringIds.notificationTitle) + ": " + it
                            )
                        }
                    }
                }
            }
        }
    }

    protected open fun getNotificationMessage(): String? {
        return null
    }

    open val chatMessage: Message
        get() = Message(type = Message.MessageType.UNKNOWN, date = Date())

}
