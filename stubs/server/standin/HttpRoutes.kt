// Stand-in for the Ranchat backend, HTTP side: every endpoint of app.api.RanchatApi and AdMob's reward callback, answered from the Backend.
package standin

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import app.network.RequestInterceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartReader
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.URLDecoder
import java.util.logging.Level
import java.util.logging.Logger

/**
 * Routes each request to its rule. The caller is named by the headers that the app's
 * RequestInterceptor sends; every answer names the caller's id in X-User-Id. Unit endpoints answer
 * 200 with an empty body, failures their status with {"message": ...}.
 */
class HttpRoutes(private val backend: Backend, private val stomp: StompBroker) : Dispatcher() {

    private class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray) {
        val text get() = String(bytes, Charsets.UTF_8).trim()
    }

    /** One request, with its body read the way its endpoint sends it. */
    private inner class Call(val request: RecordedRequest, val user: User) {
        private val body: String by lazy { request.body.clone().readUtf8() }

        val json: JsonObject by lazy { parseJson(body).asJsonObject }

        val form: Map<String, String> by lazy {
            body.split('&').filter { it.isNotEmpty() }.associate {
                decode(it.substringBefore('=')) to decode(it.substringAfter('=', ""))
            }
        }

        val parts: Map<String, Part> by lazy {
            val boundary = request.getHeader("Content-Type")?.toMediaTypeOrNull()?.parameter("boundary")
                ?: throw ApiError(400, "A multipart body is expected.")
            val found = LinkedHashMap<String, Part>()
            MultipartReader(request.body.clone(), boundary).use { reader ->
                while (true) {
                    val part = reader.nextPart() ?: break
                    val disposition = part.headers["Content-Disposition"].orEmpty()
                    val name = NAME.find(disposition)?.groupValues?.get(1) ?: continue
                    found[name] = Part(name, FILE_NAME.find(disposition)?.groupValues?.get(1), part.headers["Content-Type"], part.body.readByteArray())
                }
            }
            found
        }

        fun query(name: String): String? = request.requestUrl?.queryParameter(name)

        private fun decode(text: String) = URLDecoder.decode(text, "UTF-8")

        /** A picture, video or recording upload with its numbers. */
        fun media(type: String, file: String, thumbnail: String? = null, width: String = "width", height: String = "height") =
            backend.sendMedia(
                user, type, parts["otherUserId"]?.text?.toLongOrNull(), parts["roomId"]?.text?.toLongOrNull(),
                parts[file]?.let { upload(it) }, thumbnail?.let { parts[it] }?.let { upload(it) },
                parts[width]?.text?.toIntOrNull() ?: 0, parts[height]?.text?.toIntOrNull() ?: 0,
                parts["timeout"]?.text?.toLongOrNull()
            )

        // The app labels every file part multipart/form-data, so the type comes from the name.
        private fun upload(part: Part): Upload {
            val extension = part.fileName?.substringAfterLast('.', "")?.lowercase()
            val type = CONTENT_TYPES[extension] ?: part.contentType?.takeUnless { it.startsWith("multipart/") }
            return backend.upload(type, part.bytes, part.fileName)
        }

        fun talk(type: String) =
            backend.sendTalk(user, type, json.long("otherUserId"), json.string("callId"), json.long("roomId"))
    }

    private class Route(val method: String, val path: Regex, val handle: Call.(List<String>) -> Any?)

    private fun get(path: String, handle: Call.(List<String>) -> Any?) = Route("GET", Regex(path), handle)
    private fun post(path: String, handle: Call.(List<String>) -> Any?) = Route("POST", Regex(path), handle)
    private fun put(path: String, handle: Call.(List<String>) -> Any?) = Route("PUT", Regex(path), handle)
    private fun delete(path: String, handle: Call.(List<String>) -> Any?) = Route("DELETE", Regex(path), handle)

    private val routes = listOf(
        // The user
        get("/api/v1/ranchatusers") { backend.me(user) },
        delete("/api/v1/ranchatusers") { backend.deleteUser(user) },
        put("/api/v1/ranchatusers/nickname") { backend.updateNickname(user, form["nickname"]) },
        put("/api/v1/ranchatusers/(use-alarm|use-search|use-allow-room-accept)") {
            backend.setting(user, it[0], form["use"]?.toBooleanStrictOrNull())
        },
        put("/api/v1/ranchatusers/fcm-token") { backend.updateFcmToken(user, form["fcmToken"]) },
        get("/api/v2/country/me") { backend.myCountry(user) },
        get("/api/v2/enable-languages") { backend.languages() },
        get("/api/v1/avatars") { backend.avatars() },
        put("/api/v1/avatars/(\\d+)") { backend.updateAvatar(user, it[0].toLong()) },
        get("/api/v1/faqs") { backend.faqs() },
        get("/api/v1/properties/point") { backend.pointProperty() },
        get("/api/v1/properties/search") { backend.searchProperty(user) },
        get("/api/v1/properties/auth_type") { backend.authTypeProperty() },

        // Random chat
        post("/api/v3/connect") { backend.connect(user, json.string("myGender"), json.string("receiverGender")) },
        post("/api/v2/disconnect") { backend.disconnect(user, json.long("userId")) },
        get("/api/v1/matching/histories") { backend.histories(user) },
        post("/api/v3/text-message/send") {
            backend.sendText(user, json.long("otherUserId"), json.string("message"), json.long("roomId"))
        },
        post("/api/v3/image-message/send") { media("IMAGE_MESSAGE", "image") },
        post("/api/v2/image-timeout-message/send") { media("IMAGE_TIMEOUT_MESSAGE", "image") },
        post("/api/v2/video-message/send") { media("VIDEO_MESSAGE", "video", "thumbImage", "thumbWidth", "thumbHeight") },
        post("/api/v3/audio-message/send") { media("AUDIO_MESSAGE", "audio") },
        post("/api/v1/facetalk-message/send") { talk("FACETALK_MESSAGE") },
        post("/api/v1/voicetalk-message/send") { talk("VOICETALK_MESSAGE") },

        // Mail
        post("/api/v2/messages") { backend.sendMail(user, json.long("otherUserId"), json.string("content")) },
        get("/api/v1/messages") { backend.mails(user) },
        delete("/api/v1/messages") { backend.deleteMail(user, query("messageId")?.toLongOrNull()) },
        post("/api/v1/bulk-messages") {
            backend.bulkMail(user, json.string("gender"), json.int("count") ?: 0, json.bool("equalCountry") ?: false, json.string("message"))
        },

        // Other users
        post("/api/v1/ranchatusers/block") { backend.block(user, form["otherUserId"]?.toLongOrNull()) },
        get("/api/v1/ranchatusers/blocked") { backend.blockedUsers(user) },
        delete("/api/v1/ranchatusers/blocked") { backend.unblock(user, query("userId")?.toLongOrNull()) },
        post("/api/v3/report") {
            backend.report(user, form["otherUserId"]?.toLongOrNull(), form["reasonType"], form["reasonDetail"])
        },
        get("/api/v1/report") { backend.reportedUsers(user) },
        delete("/api/v1/report") {
            backend.cancelReport(user, query("reportedUserId")?.toLongOrNull() ?: throw ApiError(400, "reportedUserId is missing."))
        },
        get("/api/v1/ranchatusers/others") { backend.search(user, query("query")) },
        post("/api/v1/ranchatusers/(\\d+)/transfer/point") {
            backend.transferPoint(user, it[0].toLong(), form["amount"]?.toIntOrNull())
        },

        // Rooms
        post("/api/v1/rooms") { backend.createRoom(user, form["otherUserId"]?.toLongOrNull()) },
        get("/api/v2/rooms") { backend.rooms(user) },
        put("/api/v1/rooms/allow") { backend.allowRoom(user, form["roomId"]?.toLongOrNull()) },
        delete("/api/v1/rooms") { backend.deleteRoom(user, query("roomId")?.toLongOrNull()) },

        // Twilio
        post("/api/v1/twilio/rooms") { backend.createTwilioRoom(user, form["type"]) },
        get("/api/v1/twilio/token/([^/]+)") { backend.twilioToken(user, it[0]) },

        // Phone verification
        post("/api/v1/ranchatusers/request_auth_sms") { backend.requestSms(user, form["phone"]) },
        post("/api/v1/ranchatusers/approve_auth_sms") { backend.approveSms(user, form["phone"], form["code"]) },
        post("/api/v1/ranchatusers/auth/token") { backend.authenticateIdToken(user, json.string("idToken")) },

        // Payments
        get("/api/v2/payments/skunames") { backend.skus() },
        get("/api/v1/payments/subscribe") { backend.subscribe() },
        get("/api/v1/payments/subscribe/benefit") { backend.benefit(user) },
        post("/api/v2/payments/charge") {
            backend.charge(user, json.string("productId"), json.string("purchaseToken"), json.int("purchaseState"), json.string("orderId"))
        },

        // Reports from the app
        post("/api/v1/feedbacks") { backend.feedback(user, form["feedback"]) },
        post("/api/v1/error") {
            backend.errorReport(user, json.entrySet().associate { (key, value) ->
                key to if (value.isJsonPrimitive) value.asString else value.toString()
            })
        }
    )

    override fun dispatch(request: RecordedRequest): MockResponse {
        val method = request.method.orEmpty()
        val url = request.requestUrl ?: return error(ApiError(400, "No URL."))
        val path = "/" + url.pathSegments.joinToString("/")
        if (path == RanchatServer.STOMP_PATH) return stomp.upgrade(request)
        if (method == "GET") {
            FILE.matchEntire(path)?.let { found ->
                val upload = backend.file(found.groupValues[1]) ?: return error(ApiError(404, "No such file."))
                return MockResponse().setHeader("Content-Type", upload.contentType).setBody(Buffer().write(upload.bytes))
            }
            AVATAR.matchEntire(path)?.let { found ->
                val png = backend.avatarPng(found.groupValues[1].toLong()) ?: return error(ApiError(404, "No such avatar."))
                return MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(png))
            }
            // AdMob's server calls this, with no user key, for a rewarded ad that was watched.
            if (path == ADMOB_REWARD) {
                return if (backend.admobReward(url.queryParameter("custom_data"))) MockResponse() else error(ApiError(404, "No such user."))
            }
        }
        var userId: Long? = null
        return try {
            val user = backend.identify(request)
            userId = user.id
            val (route, groups) = routes.firstNotNullOfOrNull { route ->
                route.path.matchEntire(path)?.takeIf { route.method == method }?.let { route to it.groupValues.drop(1) }
            } ?: throw ApiError(404, "No endpoint $method $path.")
            val result = route.handle(Call(request, user), groups)
            MockResponse().setHeader(USER_ID, user.id).setHeader("Content-Type", "application/json")
                .setBody(if (result == Unit) "" else Backend.gson.toJson(result))
        } catch (e: ApiError) {
            error(e, userId)
        } catch (e: JsonParseException) {
            error(ApiError(400, "The body is not JSON."), userId)
        } catch (e: IllegalStateException) {
            error(ApiError(400, "The body does not have the expected form."), userId)
        } catch (e: NumberFormatException) {
            error(ApiError(400, "A number was expected."), userId)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "$method $path failed", e)
            error(ApiError(500, "The server failed: $e"), userId)
        }
    }

    companion object {
        const val USER_ID = "X-User-Id"
        const val ADMOB_REWARD = "/api/v1/admob/reward"

        private val logger = Logger.getLogger(HttpRoutes::class.java.name)
        private val NAME = Regex("(?:^|;)\\s*name=\"([^\"]*)\"")
        private val FILE_NAME = Regex("filename=\"([^\"]*)\"")
        private val FILE = Regex("/files/([0-9a-f-]+)")
        private val AVATAR = Regex("/avatars/(\\d+)\\.png")
        private val CONTENT_TYPES = mapOf(
            "jpg" to "image/jpeg", "jpeg" to "image/jpeg", "png" to "image/png", "gif" to "image/gif",
            "webp" to "image/webp", "mp4" to "video/mp4", "3gp" to "video/3gpp", "webm" to "video/webm",
            "m4a" to "audio/mp4", "aac" to "audio/aac", "amr" to "audio/amr", "ogg" to "audio/ogg", "wav" to "audio/wav"
        )

        fun error(e: ApiError, userId: Long? = null): MockResponse = MockResponse().setResponseCode(e.status)
            .setHeader("Content-Type", "application/json").setBody(Backend.gson.toJson(mapOf("message" to e.message)))
            .apply { userId?.let { setHeader(USER_ID, it) } }
    }
}

/** The caller of a request, by the headers the app's RequestInterceptor sends. */
fun Backend.identify(request: RecordedRequest): User = identify(
    request.getHeader(RequestInterceptor.USER_KEY), request.getHeader(RequestInterceptor.FCM_TOKEN),
    request.getHeader(RequestInterceptor.CLIENT_TYPE), request.getHeader("Accept-Language"),
    request.getHeader(RequestInterceptor.PRIORITY_LANGUAGE)
)

// JsonParser's instance form, as Gson 2.8 has no static one.
@Suppress("DEPRECATION")
internal fun parseJson(text: String): JsonElement = JsonParser().parse(text)

internal fun JsonObject.string(name: String): String? = get(name)?.takeUnless { it.isJsonNull }?.asString
internal fun JsonObject.long(name: String): Long? = get(name)?.takeUnless { it.isJsonNull }?.asLong
internal fun JsonObject.int(name: String): Int? = get(name)?.takeUnless { it.isJsonNull }?.asInt
internal fun JsonObject.bool(name: String): Boolean? = get(name)?.takeUnless { it.isJsonNull }?.asBoolean
