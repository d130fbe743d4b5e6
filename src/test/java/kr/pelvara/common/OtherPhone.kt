package kr.pelvara.common

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import standin.RanchatServer
import java.util.UUID

/**
 * A second person, on another phone: talks to the backend stand-in over its own HTTP surface, and
 * reads the events that the backend sent to its queue.
 */
class OtherPhone(private val server: RanchatServer, private val language: String = "en-US") {

    val key = UUID.randomUUID().toString()
    private val http = OkHttpClient()

    val id: Long by lazy { get("api/v1/ranchatusers").asJsonObject["id"].asLong }

    fun get(path: String): JsonElement = call(Request.Builder().url(server.baseUrl + path))

    fun post(path: String, json: String): JsonElement =
        call(Request.Builder().url(server.baseUrl + path).post(json.toRequestBody("application/json".toMediaType())))

    fun postForm(path: String, vararg fields: Pair<String, Any>): JsonElement = form("POST", path, fields)

    fun putForm(path: String, vararg fields: Pair<String, Any>): JsonElement = form("PUT", path, fields)

    private fun form(method: String, path: String, fields: Array<out Pair<String, Any>>): JsonElement =
        call(Request.Builder().url(server.baseUrl + path).method(method, FormBody.Builder().apply {
            fields.forEach { (name, value) -> add(name, value.toString()) }
        }.build()))

    fun delete(path: String): JsonElement = call(Request.Builder().url(server.baseUrl + path).delete())

    /** 100 points: a completed purchase, charged as this person's app would charge it. */
    fun buyPoints() = post("api/v2/payments/charge", """{"productId":"point_100","purchaseToken":"${UUID.randomUUID()}","purchaseState":1}""")

    /** The events the backend has sent this person, oldest first. */
    fun events(): List<JsonObject> = server.backend.events(id).map { JsonParser().parse(it).asJsonObject }

    fun events(type: String): List<JsonObject> = events().filter { it["type"].asString == type }

    private fun call(request: Request.Builder): JsonElement {
        http.newCall(request.header("X-User-Key", key).header("Accept-Language", language).build()).execute().use {
            check(it.isSuccessful) { "${it.code} ${it.body?.string()}" }
            val text = it.body!!.string()
            return if (text.isBlank()) JsonObject() else JsonParser().parse(text)
        }
    }
}
