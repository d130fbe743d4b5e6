// Stand-in for the Ranchat backend: REST and STOMP on one loopback port, for tests and the start command.
package standin

import okhttp3.mockwebserver.MockWebServer
import java.net.InetAddress

/**
 * The backend stand-in. start() it, then apply() so that the app's RetrofitManager and
 * StompManager use it; both read their address once, when first used. backend holds the state a
 * test may look at and the notice() an operator would send.
 */
class RanchatServer {

    val backend = Backend()
    private val stomp = StompBroker(backend)
    private val web = MockWebServer()

    /** The REST base URL, ending in '/'. */
    val baseUrl: String
        get() = "http://127.0.0.1:${web.port}/"

    val stompUrl: String
        get() = "ws://127.0.0.1:${web.port}$STOMP_PATH"

    fun start(): RanchatServer {
        web.dispatcher = HttpRoutes(backend, stomp)
        web.start(InetAddress.getByName("127.0.0.1"), 0)
        backend.baseUrl = baseUrl
        return this
    }

    /** Points the app at this server: sets ranchat.api.url and ranchat.stomp.url. */
    fun apply() {
        System.setProperty(API_URL_PROPERTY, baseUrl)
        System.setProperty(STOMP_URL_PROPERTY, stompUrl)
    }

    fun shutdown() = web.shutdown()

    /** What an operator's notice does: a NOTICE event to every user. */
    fun notice(countryCode: String, message: String) = backend.notice(countryCode, message)

    companion object {
        const val API_URL_PROPERTY = "ranchat.api.url"
        const val STOMP_URL_PROPERTY = "ranchat.stomp.url"
        const val STOMP_PATH = "/ws/websocket"

        /** One server for the whole JVM, started and applied on first use. */
        val shared: RanchatServer by lazy { RanchatServer().start().also { it.apply() } }
    }
}
