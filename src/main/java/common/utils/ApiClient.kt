package common.utils

import app.api.RanchatApi
import app.network.RetrofitManager

/**
 * The one way to the backend API.
 */
object ApiClient {

    private var cached: RanchatApi? = null

    val api: RanchatApi
        get() = cached ?: RetrofitManager.createChattingServerApi().also { cached = it }

    // The next use of api builds a fresh service.
    fun clearCache() {
        cached = null
    }
}
