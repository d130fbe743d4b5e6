/*
 * Runs a STOMP client over an OkHttp WebSocket and exposes its results as coroutine Flows.
 * connect() opens the socket and returns a Flow of connection events; onOpen then sends CONNECT,
 * and the server's CONNECTED reply starts the heart-beat chain and emits OPENED. Incoming text
 * goes through parseFrame and handleFrame, which route MESSAGE frames into the channels that
 * subscribe() and send() leave in topicChannels. connect() must run before send or subscribe,
 * because they write through webSocket, which only openConnection sets. After each close or
 * failure the client reopens the socket until the connect() Flow stops being collected.
 */
package app.stomp

import android.util.Log

import app.chatting.presenter.StringIds

import websocket.CloseCodes

import common.utils.PrefUtils
import common.utils.toJson

import kr.pelvara.common.stomp.Event
import kr.pelvara.common.stomp.Event.EventType.CLOSED
import kr.pelvara.common.stomp.Event.EventType.ERROR
import kr.pelvara.common.stomp.Event.EventType.OPENED

import app.AppHolder
import core.Preferences

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

import okio.ByteString

import java.io.StringReader
import java.net.SocketException
import java.util.Scanner
import java.util.Timer
import java.util.TimerTask
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.logging.Level
import java.util.logging.Logger
import java.util.regex.Matcher

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow

/**
 * Registers itself as the listener of every socket it opens; reconnectDelay is the number of
 * milliseconds slept before reopening.
 */
class StompClient(private val okHttpClient: OkHttpClient, private val reconnectDelay: Long) : WebSocketListener() {
    /**
     * openConnection reads this, so it must be set before connect() is called.
     */
    lateinit var url: String

    /**
     * Set true as soon as newWebSocket returns, before the server has answered; cleared by
     * disconnect and onFailure.
     */
    private var connected = false
    /**
     * True only from the start of connect() until its Flow is closed; reconnect does nothing while
     * it is false.
     */
    private var reconnecting = false
    private val logger = Logger.getLogger(StompClient::class.java.name)

    private lateinit var webSocket: WebSocket
    private val ackMode = "client"
    /**
     * Created lazily by getHeartBeatTimer and dropped when the beat chain stops, so each
     * connection can start a fresh Timer.
     */
    private var heartBeatTimer: Timer? = null
    private val acceptVersion = "1.1,1.2"
    /**
     * Set by connect(); the listener callbacks send OPENED, CLOSED and ERROR into it with trySend,
     * which does not suspend the socket thread.
     */
    private lateinit var eventProducer: ProducerScope<Event>

    /**
     * Each run sends one "\r\n" beat and schedules the next on the same Timer. The chain stops once
     * connected is false, or never starts when the server wants no beats (0); its Timer is then
     * cancelled and cleared, so the next connection makes a new one.
     */
    private fun scheduleHeartBeat(intervalMillis: Long) {
        if (!connected || intervalMillis <= 0) {
            heartBeatTimer?.cancel()
            heartBeatTimer = null
            return
        }
        getHeartBeatTimer()?.schedule(object : TimerTask() {
            override fun run() {
                // The send runs on an IO coroutine while the next beat is scheduled at once, so a
                // slow send does not hold up the timer thread.
                CoroutineScope(Dispatchers.IO).launch {
                    webSocket.send("\r\n")
                }
                scheduleHeartBeat(intervalMillis)
            }
        }, intervalMillis)
    }


    private fun parseFrame(s: String?): StompFrame {
        // Blank input, such as a server heart-beat, becomes an UNKNOWN frame, which handleFrame
        // matches to no branch and only logs.
        if (s.isNullOrBlank()) {
            return StompFrame("UNKNOWN")
        }
        val reader = StringReader(s)
        val scanner = Scanner(reader)
        scanner.useDelimiter("\\n")
        // Tokens are split on newlines, so the first line is taken as the command.
        val command: String = scanner.next()


        val headers: MutableMap<String, String> = HashMap()
        // Headers are read line by line for as long as the next line matches
        // StompFrame.headerPattern; a repeated key keeps its last value.
        while (scanner.hasNext(StompFrame.headerPattern)) {
            val next = scanner.next()
            val matcher: Matcher = StompFrame.headerPattern.matcher(next)
            matcher.find()
            val key = matcher.group(1)
            val value = matcher.group(2)
            headers[key] = value
        }

        scanner.skip("\\s")
        // From here the body is read as everything up to StompFrame.delimiter, so newlines inside
        // the body are kept.
        scanner.useDelimiter(StompFrame.delimiter)
        val body = if (scanner.hasNext()) scanner.next() else null
        return StompFrame(command, headers, body!!)

    }

    @Synchronized
    private fun reconnect() {
        // Called from onClosed and onFailure; once connect's Flow has closed, a dropped socket
        // stays down.
        if (reconnecting) {
            disconnect()
            // Blocks the listener's calling thread for reconnectDelay milliseconds while holding
            // this object's lock.
            Thread.sleep(reconnectDelay)
            openConnection()
        }
    }

    @Synchronized
    private fun disconnect() {
        if (connected) {
            logger.log(Level.INFO, "Disconnecting...")
            // Clearing connected afterwards lets the next openConnection build a new socket.
            webSocket.close(CloseCodes.DEFAULT, "")
            connected = false
        } else
            logger.log(Level.INFO, "Already disconnected")
    }

    /**
     * Builds command line, header lines, a blank line, the body followed by two newlines, then the
     * delimiter; for example SEND with destination:/a and body hi gives
     * "SEND\ndestination:/a\n\nhi\n\n" plus the delimiter.
     */
    private fun serialize(frame: StompFrame): String {
        val str = StringBuilder()

        // Command
        if (frame.command != null) {
            str.append(frame.command).append('\n')
        }

        // Headers
        for ((key, value) in frame.headers.entries) {
            str.append(key).append(':').append(value).append('\n')
        }
        str.append('\n')

        // Body
        if (frame.body != null) {
            str.append(frame.body).append("\n\n")
        }

        str.append(StompFrame.delimiter)
        if(AppHolder.isDebug){
            Log.d("STOMP from client", str.toString())
        }
        return str.toString()
    }

    /**
     * Singleton pattern on timer
     */
    @Synchronized
    private fun getHeartBeatTimer(): Timer? {
        if (heartBeatTimer == null)
            heartBeatTimer = Timer("heartbeatTimer")
        return heartBeatTimer
    }

    /**
     * Maps each topic to the id of its newest SUBSCRIBE, so an older subscription's cleanup does
     * not remove a newer one's id.
     */
    private val subscriptionIds = HashMap<String, String>()
    /**
     * Keys are either a topic, for subscribe(), or a receipt id, for send(); both kinds share one
     * map and are told apart in handleFrame.
     */
    private val topicChannels = ConcurrentHashMap<String, ProducerScope<StompFrame>>()

    private fun handleFrame(frame: StompFrame) {
        when (frame.command) {
            "CONNECTED" -> {
                // Takes the last number of the server's pair as the beat interval: "0,10000"
                // schedules a beat every 10000 ms, while "10000,0" gives 0 and no beats are sent.
                frame.headers["heart-beat"]?.let { heartBeat ->
                    scheduleHeartBeat(heartBeat.split(',').last().toLong())
                }
                eventProducer.trySend(Event(OPENED))
            }
            "MESSAGE" -> {
                val receiptId = frame.headers["receipt-id"]
                var subscriber: ProducerScope<StompFrame>? = null
                // A MESSAGE carrying a receipt-id answers one send(): its channel gets this frame,
                // is closed, and is removed from the map.
                receiptId?.let { id ->
                    subscriber = topicChannels[id]
                    subscriber?.let {  subscriberChannel ->
                        subscriberChannel.trySend(frame)
                        subscriberChannel.close()
                        topicChannels.remove(id)
                    }
                }

                // Only frames without a receipt-id go to the channel registered for their
                // destination topic.
                if(subscriber == null && !frame.headers.containsKey("receipt-id")) {
                    val topic = frame.headers["destination"]
                    topic?.let { topicCh ->
                        topicChannels[topicCh]?.let { subscriberChannel ->
                            subscriberChannel.trySend(frame)
                        }
                    }
                }
            }
        }
        // Any frame with an ack header, whatever its command, is answered with an ACK whose id is
        // that header's value.
        frame.headers["ack"]?.let { ack ->
            sendAck(ack)
        }
        logger.log(
            Level.INFO,
            "onMessage payload: " + frame.body + ", headers:" + frame.headers + ", command: " + frame.command
        )
    }

    /**
     * Open connection if not already connected.
     */
    @Synchronized
    private fun openConnection() {
        if (!connected) {
            logger.log(Level.INFO, "Connecting...")
            val request =
                Request.Builder().url(url)
                    .header("user",
                        "${Preferences.userId()}-${AppHolder.getString(StringIds.userSuffix)}"
                    )
                    .build()
            // The socket may open and call onOpen before this returns; onOpen is synchronized, so
            // it waits for this assignment.
            webSocket = okHttpClient.newWebSocket(request, this)
            logger.log(Level.INFO, "Connected!")
            connected = true
        } else logger.log(Level.INFO, "Already connected")
    }


    /**
     * Returns a Flow that sends one SEND frame when collected; without a receipt it completes
     * right after sending, with one it waits for the matching MESSAGE.
     */
    fun send(topic: String, msg: String, withReceipt: Boolean) : Flow<StompFrame>{
        val receiptId = UUID.randomUUID().toString()
        return channelFlow {
            val headers = HashMap<String, String>()
            headers["destination"] = topic
            val fcmToken = PrefUtils.getString(PrefUtils.FCM_TOKEN, "")
            headers["fcm-token"] = fcmToken
            // The channel is stored before the frame goes out, so a reply that arrives quickly
            // still finds it.
            if(withReceipt){
                // cache notifier in a map for future notifications
                topicChannels[receiptId] = this
                headers["receipt-id"] = receiptId
            }
            if(AppHolder.isDebug){
                Log.d("STOMP", "send => topic: $topic, payload: $msg, headers: ${headers.toJson()}")
            }
            val snd = serialize(StompFrame("SEND", headers, msg))
            // OkHttp's send returns false when the frame cannot be queued; the stored channel is
            // dropped and the collector receives a SocketException.
            if (!webSocket.send(snd)) {
                topicChannels.remove(receiptId, this)
                throw SocketException()
            }
            if(!withReceipt){
                close()
            }
            // The two-argument remove deletes the entry only while it still maps to this channel.
            return@channelFlow awaitClose {
                topicChannels.remove(receiptId, this)
                logger.log(Level.INFO, "closed send from: " + topic)
            }
        }
    }

    /**
     * Called from handleFrame for frames carrying an ack header; the value given is sent as the
     * ACK's id.
     */
    fun sendAck(messageId: String){
        val headers = HashMap<String, String>()
        headers["id"] = messageId
        webSocket.send(serialize(StompFrame("ACK", headers = headers)))
    }


    /**
     * Collecting this Flow starts the connection; cancelling the collection closes the socket and
     * stops reconnecting.
     */
    @Synchronized
    fun connect(): Flow<Event> = channelFlow {
        eventProducer = this
        reconnecting = true
        openConnection()
        awaitClose {
            close()
            // Cleared before disconnect, so the onClosed that follows does not reopen the socket.
            reconnecting = false
            disconnect()
            if(AppHolder.isDebug){
                Log.d("STOMP", "heartBeatTimer.cancel()")
            }
            heartBeatTimer?.cancel()
            heartBeatTimer = null
        }
    }

    /**
     * Each collection sends its own SUBSCRIBE with a fresh id, and UNSUBSCRIBE with that id when
     * collection ends.
     */
    fun subscribe(topic: String) : Flow<StompFrame>{
        return channelFlow {
            // Establish a new subscription only if there is a subscriber asking for it
            val id = UUID.randomUUID().toString()
            val headers = HashMap<String, String>()
            headers["id"] = id
            headers["destination"] = topic
            // With ack mode client the server expects ACK frames, which handleFrame sends for
            // frames that carry an ack header.
            headers["ack"] = ackMode
            headers["user"] = "${Preferences.userId()}-${AppHolder.getString(StringIds.userSuffix)}"
            // cache subscriber in a map, before the server starts sending what waits in the queue
            topicChannels[topic] = this
            subscriptionIds[topic] = id
            webSocket.send(serialize(StompFrame("SUBSCRIBE", headers)))
            logger.log(Level.INFO, "Subscribed to: $topic id: $id")
            awaitClose {
                // Remove subscription
                val unsubscribeHeaders = HashMap<String, String>()
                unsubscribeHeaders["id"] = id
                webSocket.send(serialize(StompFrame("UNSUBSCRIBE", unsubscribeHeaders)))
                // A later subscription to the same topic keeps its entries.
                topicChannels.remove(topic, this)
                if (subscriptionIds[topic] == id) subscriptionIds.remove(topic)
                logger.log(Level.INFO, "Unsubscribed from: $topic id: $id")
            }
        }
    }

    /*** The following methods are from the WebSocketListener  */
    // Waits for openConnection to store the new socket, which may open before newWebSocket returns.
    @Synchronized
    override fun onOpen(socket: WebSocket, response: Response) {
        val headers = HashMap<String, String>()
        headers["accept-version"] = acceptVersion
        // Asks to send beats every 3000 ms in debug builds and every 10000 ms otherwise, and asks
        // for none from the server.
        headers["heart-beat"] = if(AppHolder.isDebug) "3000,0" else "10000,0"
        webSocket.send(serialize(StompFrame("CONNECT", headers)))
        logger.log(Level.INFO, "onOpen")
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
        val frame = parseFrame(text)
        handleFrame(frame)
    }

    override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
        // Binary frames go through the same parse and dispatch path as text frames.
        val message: String = bytes.toString()
        val frame: StompFrame = parseFrame(message)
        handleFrame(frame)
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
        // Answers the server's close with the same code and reason, which lets OkHttp finish the
        // close and call onClosed.
        webSocket.close(code, reason)
        logger.log(Level.INFO, "onClosing reason: $reason, code: $code")
    }

    override fun onClosed(socket: WebSocket, code: Int, reason: String) {
        // CLOSED is emitted before reconnect, so the collector sees it before the delay.
        eventProducer.trySend(Event(CLOSED))
        logger.log(Level.INFO, "onClosed reason: $reason, code: $code")
        reconnect()
    }

    @Synchronized
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        eventProducer.trySend(Event(ERROR, t))
        logger.log(Level.INFO, "onFailure", t)
        // Marking the socket as down first makes reconnect's disconnect skip closing it and go
        // straight to opening a new one.
        connected = false
        reconnect()
    }}
