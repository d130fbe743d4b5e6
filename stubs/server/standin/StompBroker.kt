// Stand-in for the Ranchat backend, STOMP side: each user's queue over a WebSocket, and the chat topics the app sends to.
package standin

import app.network.RequestInterceptor
import com.google.gson.JsonParseException
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import java.util.UUID

/**
 * STOMP 1.2 as app.stomp.StompClient speaks it. CONNECT is answered by CONNECTED with a heart-beat;
 * a user subscribes to /queue/users/<id>-ranchat and gets every event for it there as a MESSAGE
 * (kept until ACKed, and queued while no subscription is open); SEND to /ranchat/<topic> is
 * answered, when it carries a receipt-id, by a MESSAGE with that receipt-id and a ReceiptResult body.
 */
class StompBroker(private val backend: Backend) {

    private val sessions = mutableListOf<Session>()
    private val pending = HashMap<Long, ArrayDeque<String>>()

    init {
        backend.publisher = ::deliver
    }

    /** Answers the upgrade request; the user is named by X-User-Key, or else by the "user" header. */
    fun upgrade(request: RecordedRequest): MockResponse {
        val user = try {
            if (request.getHeader(RequestInterceptor.USER_KEY) != null) {
                backend.identify(request)
            } else {
                request.getHeader("user")?.substringBefore('-')?.toLongOrNull()?.let { backend.userById(it) }
                    ?: throw ApiError(401, "Unknown user.")
            }
        } catch (e: ApiError) {
            return HttpRoutes.error(e)
        }
        return MockResponse().withWebSocketUpgrade(Session(user.id)).addHeader(HttpRoutes.USER_ID, user.id)
    }

    // Runs under the backend's lock, as every event is made there.
    private fun deliver(userId: Long, json: String) {
        val targets = sessions.filter { it.userId == userId && it.subscriptions.isNotEmpty() }
        if (targets.isEmpty()) {
            pending.getOrPut(userId) { ArrayDeque() }.addLast(json)
        } else {
            targets.forEach { it.sendEvent(json) }
        }
    }

    private class Frame(val command: String, val headers: Map<String, String>, val body: String)

    private inner class Session(val userId: Long) : WebSocketListener() {
        private var socket: WebSocket? = null
        val subscriptions = LinkedHashMap<String, String>()
        private val unacked = LinkedHashMap<String, String>()

        override fun onOpen(webSocket: WebSocket, response: Response) {
            synchronized(backend.lock) {
                socket = webSocket
                sessions += this
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            // Heart-beats are bare line ends.
            text.split(NUL).filter { it.isNotBlank() }.forEach { handle(webSocket, parse(it)) }
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            webSocket.close(code, null)
            closed()
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = closed()

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = closed()

        // What was sent but not acknowledged goes back to the front of the user's queue.
        private fun closed() = synchronized(backend.lock) {
            if (sessions.remove(this)) {
                val queue = pending.getOrPut(userId) { ArrayDeque() }
                unacked.values.reversed().forEach { queue.addFirst(it) }
                unacked.clear()
                subscriptions.clear()
            }
        }

        /**
         * A MESSAGE stays in unacked whatever ack mode the SUBSCRIBE named, so even under STOMP
         * 1.2's default auto mode, where a sent message counts as acknowledged, this stub puts it
         * back in the queue if the socket closes before an ACK.
         */
        fun sendEvent(json: String) {
            val (subscription, destination) = subscriptions.entries.first()
            val messageId = UUID.randomUUID().toString()
            unacked[messageId] = json
            socket?.send(
                frame(
                    "MESSAGE", linkedMapOf(
                        "destination" to destination, "subscription" to subscription, "message-id" to messageId,
                        "ack" to messageId, "content-type" to JSON
                    ), json
                )
            )
        }

        /**
         * STOMP 1.2 also defines STOMP, NACK, DISCONNECT, BEGIN, COMMIT and ABORT, but here they
         * get an ERROR, and the socket stays open after any ERROR, whereas the standard has the
         * server close the connection after one.
         */
        private fun handle(webSocket: WebSocket, frame: Frame) {
            when (frame.command) {
                "CONNECT" -> {
                    // The client beats as often as it offered; the server sends none.
                    val offered = frame.headers["heart-beat"]?.substringBefore(',')?.trim()?.toLongOrNull() ?: 0L
                    val beat = if (offered > 0) offered else DEFAULT_HEART_BEAT
                    webSocket.send(frame("CONNECTED", linkedMapOf("version" to "1.2", "heart-beat" to "0,$beat")))
                }
                "SUBSCRIBE" -> subscribe(webSocket, frame)
                "UNSUBSCRIBE" -> synchronized(backend.lock) { subscriptions.remove(frame.headers["id"]) }
                "SEND" -> send(webSocket, frame)
                "ACK" -> synchronized(backend.lock) {
                    // Client mode: an ACK also acknowledges every message before it.
                    val id = frame.headers["id"]
                    if (id != null && id in unacked) {
                        val keys = unacked.keys.iterator()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            keys.remove()
                            if (key == id) break
                        }
                    }
                }
                else -> webSocket.send(frame("ERROR", mapOf("content-type" to "text/plain"), "Unknown command ${frame.command}"))
            }
        }

        // Only the user's own queue; id 0 is the user's own too (an app that does not know its id yet).
        private fun subscribe(webSocket: WebSocket, frame: Frame) {
            val id = frame.headers["id"]
            val destination = frame.headers["destination"].orEmpty()
            val owner = QUEUE.matchEntire(destination)?.takeIf { it.groupValues[2] == QUEUE_SUFFIX }?.groupValues?.get(1)?.toLong()
            if (id == null || (owner != userId && owner != 0L)) {
                webSocket.send(frame("ERROR", mapOf("content-type" to "text/plain"), "Subscribe to /queue/users/$userId-$QUEUE_SUFFIX"))
                return
            }
            synchronized(backend.lock) {
                subscriptions[id] = destination
                pending.remove(userId)?.forEach { sendEvent(it) }
            }
        }

        private fun send(webSocket: WebSocket, frame: Frame) {
            val destination = frame.headers["destination"].orEmpty()
            val receipt = frame.headers["receipt-id"] ?: frame.headers["receipt"]
            val (status, message) = try {
                val user = backend.userById(userId) ?: throw ApiError(401, "This account is suspended or deleted.")
                frame.headers["fcm-token"]?.takeIf { it.isNotBlank() }?.let { backend.updateFcmToken(user, it) }
                val json = parseJson(frame.body).asJsonObject
                when (destination.removePrefix(TOPIC_PREFIX)) {
                    "text_message" -> backend.sendText(user, json.long("otherUserId"), json.string("message"), json.long("roomId"))
                    "typing" -> backend.typing(user, json.long("otherUserId"), json.long("roomId"), json.string("message"))
                    "read_message" -> backend.read(user, json.long("otherUserId"), json.long("roomId"))
                    else -> throw ApiError(404, "No such destination $destination.")
                }
                200 to null
            } catch (e: ApiError) {
                e.status to e.message
            } catch (e: JsonParseException) {
                400 to "The body is not JSON."
            } catch (e: IllegalStateException) {
                400 to "The body is not a JSON object."
            }
            // A requested receipt comes back as a MESSAGE with a receipt-id header and a result
            // body, not as the RECEIPT frame STOMP 1.2 defines, and a failed SEND without a
            // receipt gets no ERROR frame.
            if (receipt != null) {
                val result = linkedMapOf("result" to if (status == 200) "success" else "fail", "status" to status.toString(), "message" to message)
                webSocket.send(
                    frame(
                        "MESSAGE", linkedMapOf(
                            "receipt-id" to receipt, "destination" to destination,
                            "message-id" to UUID.randomUUID().toString(), "content-type" to JSON
                        ), Backend.gson.toJson(result)
                    )
                )
            }
        }
    }

    /**
     * The header escapes that STOMP 1.2 defines are not decoded and content-length is not read,
     * and the body is trimmed, so whitespace at either end of a sent body is lost.
     */
    private fun parse(text: String): Frame {
        val raw = text.replace("\r\n", "\n").trimStart('\n')
        val end = raw.indexOf("\n\n")
        val head = (if (end < 0) raw else raw.substring(0, end)).split('\n')
        val headers = LinkedHashMap<String, String>()
        head.drop(1).forEach { line ->
            val colon = line.indexOf(':')
            // A repeated header keeps its first value.
            if (colon > 0) headers.putIfAbsent(line.substring(0, colon), line.substring(colon + 1))
        }
        return Frame(head[0].trim(), headers, if (end < 0) "" else raw.substring(end + 2).trim())
    }

    private fun frame(command: String, headers: Map<String, String>, body: String = "") = buildString {
        append(command).append('\n')
        headers.forEach { (name, value) -> append(name).append(':').append(value).append('\n') }
        append('\n').append(body).append(NUL)
    }

    companion object {
        const val QUEUE_SUFFIX = "ranchat"
        const val TOPIC_PREFIX = "/ranchat/"
        private const val NUL = "\u0000"
        private const val JSON = "application/json"
        private const val DEFAULT_HEART_BEAT = 10000L
        private val QUEUE = Regex("/queue/users/(\\d+)-(.+)")
    }
}
