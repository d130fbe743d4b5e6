/*
 * Keeps one STOMP websocket session for the app: it turns messages from the user's own queue into
 * typed handlers and sends app messages, handling failed receipts by status. init collects
 * connection events; OPENED sets the shared connected flag and starts the queue subscription,
 * while CLOSED or ERROR clears the flag and cancels that subscription. send first tries to
 * subscribe, then publishes under the /ranchat/ prefix. Each queue message is parsed into a map,
 * its "type" field picks an FcmType, and whatever the handler returns is added to
 * MessageRepository.
 */
package app.stomp

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import kr.pelvara.common.R
import com.google.gson.Gson
import app.AppHolder
import core.Preferences
import common.utils.showDialog
import common.utils.toJson
import repository.MessageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.stomp.Event
import kr.pelvara.common.stomp.ReceiptResult
import kr.pelvara.common.utils.showToastRes
import kr.pelvara.common.utils.startPaymentActivity
import app.network.RequestInterceptor
import okhttp3.OkHttpClient

object StompManager {
    // The upgrade request carries who the user is, as REST calls do. The system property
    // ranchat.stomp.url replaces the address (runs and tests point it at the backend stand-in).
    private val socket: StompClient = StompClient(OkHttpClient.Builder().addInterceptor(RequestInterceptor()).build(), 1500L).apply {
        url = System.getProperty("ranchat.stomp.url", "wss://api.messaging.example/ws/websocket")
    }
    /**
     * Set only by connection events on the IO collector, and read by subscribe and isConnected.
     */
    private var connected = false
    private var connectionJob: Job? = null
    private var subscriptionJob: Job? = null

    private val gson = Gson()

    fun init() {
        if (AppHolder.isDebug) {
            Log.d("StompManager", "init()")
        }

        // The job is kept so that disconnect can stop collecting connection events.
        connectionJob = socket.connect()
            .onEach { event ->
                when (event.type) {
                    Event.EventType.OPENED -> {
                        connected = true
                        Log.d("STOMP TEST", "open")
                        // Subscribing on every open means a connection that reopens gets a fresh
                        // queue subscription.
                        subscribe()
                    }
                    Event.EventType.CLOSED -> {
                        connected = false
                        Log.d("STOMP TEST", "close")
                        // Cancelling makes the job inactive, so the next OPENED or send can
                        // subscribe again.
                        subscriptionJob?.cancel()
                    }
                    Event.EventType.ERROR -> {
                        connected = false
                        Log.d("STOMP", "error ${event.exception?.message}")
                        subscriptionJob?.cancel()
                    }
                    else -> {}
                }
            }.launchIn(CoroutineScope(Dispatchers.IO)) //또는 다른 코루틴 스코프
    }

    /**
     * Called from the IO collector and from send on the caller's thread; the lock and the guard
     * below keep two calls from starting two subscriptions.
     */
    @Synchronized
    private fun subscribe() {
        if (!connected || subscriptionJob?.isActive == true) return

        Log.d("STOMP TEST", "subscribe")

        // The destination joins the user id and a resource suffix, e.g. id 42 and suffix "a" give
        // "/queue/users/42-a".
        subscriptionJob = socket.subscribe("/queue/users/" + Preferences.userId() + "-" + AppHolder.getString(R.string.user_queue_suffix)).onEach {
            Log.d("STOMP", it.body!!)

            // Gson reads the body into an untyped Map, so the "type" value must be cast below.
            val map = gson.fromJson(it.body!!, Map::class.java)

            val type: FcmType? =
                try {
                    // A missing, non-string or unknown type throws here; the message then goes out
                    // only as an UNKNOWN local broadcast with an empty DTO and is not handled.
                    FcmType.valueOf(map["type"] as String)
                } catch (e: Exception) {
                    LocalBroadcastManager.getInstance(AppHolder.application)
                        .sendBroadcast(Intent("UNKNOWN").putExtra("fcmDto", AbstractFcmDto()))
                    null
                }

            // The map is written back to JSON so the handler receives a body string; a null result
            // stores nothing.
            type?.handle(AppHolder.application, Gson().toJson(map))?.let { MessageRepository.add(it) }
        }.launchIn(CoroutineScope(Dispatchers.IO)) //또는 다른 코루틴 스코프
    }

    fun disconnect() {
        // Stops collecting both connection events and queue messages.
        connectionJob?.cancel()
        subscriptionJob?.cancel()
    }

    fun isConnected(): Boolean {
        if (AppHolder.isDebug) {
            // Debug builds log which half is down, the connection or the subscription.
            if (!connected || subscriptionJob?.isActive == false) {
                if (!connected) Log.d("STOMP", "연결 끊어진 상태")
                if (subscriptionJob?.isActive != true) Log.d("STOMP", "구독 끊어진 상태")
            }
        }
        // True only when connected and the subscription job is running; a null job counts as not
        // subscribed.
        return connected && subscriptionJob?.isActive == true
    }

    //STOMP 메세지 발행 메소드
    fun send(topic:String, payload: Any, onSuccess: (() -> Unit)? = null, onError: (() -> Unit)? = null) {

        // Does nothing if already subscribed or not connected.
        subscribe() //send 시 subscribe도 하도록 한다.

        // A receipt is asked for only when at least one callback is given. Collection runs on Main
        // so dialogs and callbacks reach the UI thread, and any exception in the flow, including a
        // parse failure, calls onError.
        socket.send("/ranchat/$topic", payload.toJson(), onSuccess != null || onError != null).onEach {
            val result = gson.fromJson(it.body, ReceiptResult::class.java)

            if (result.isSuccess) {
                onSuccess?.invoke()
            } else {
                // Statuses not listed show no dialog but still reach onError below; a failure
                // without a message shows the status's own text.
                when(result.status.toInt()) {
                    // Dismissing the dialog finishes every activity in the current task.
                    401 -> {
                        val msg = result.message ?: AppHolder.application.getString(R.string.banned_user_description)
                        AppHolder.currentActivity.showDialog(message = msg, onDismiss = { AppHolder.currentActivity?.finishAffinity() })
                    }

                    // Opens the payment screen, or shows a toast when no activity is in front.
                    402 -> {
                        AppHolder.currentActivity?.let {
                            it.startPaymentActivity()
                        } ?: AppHolder.application.showToastRes(R.string.payed_feature)
                    }

                    403,
                    404,
                    400,
                    405 -> {
                        val msg = result.message ?: AppHolder.application.getString(R.string.server_error)
                        AppHolder.currentActivity.showDialog(message = msg)
                    }

                    500,
                    502,
                    503,
                    504 -> {
                        AppHolder.currentActivity.showDialog(message = AppHolder.application.getString(R.string.server_error))
                    }

                    426 -> {
                        AppHolder.currentActivity.showDialog(
                            AppHolder.application.getString(R.string.app_update_not_possible),
                            AppHolder.application.getString(R.string.update_not_possible),
                            AppHolder.application.getString(R.string.update),
                            onPositive = {
                                AppHolder.currentActivity?.let {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    // The store link uses the package name of the activity in
                                    // front.
                                    intent.data = Uri.parse("market://details?id=${AppHolder.currentActivity?.packageName}")
                                    try {
                                        it.startActivity(intent)
                                    } catch (e: ActivityNotFoundException) {
                                        // No store app on this device: the tap does nothing.
                                    }
                                }
                            })
                    }
                }

                // Every status other than success reaches this, after any dialog has been shown.
                onError?.invoke()
            }
        }.catch { onError?.invoke() }.launchIn(CoroutineScope(Dispatchers.Main)) //또는 다른 코루틴 스코프
    }
}
