/*
 * Builds one shared Retrofit client for the chat server and turns failed HTTP responses into
 * on-screen feedback. The singleton's init block configures OkHttp timeouts and interceptors, a
 * Gson converter and the base address, so the adapter exists before any API instance is requested.
 * Every call made through an API from createChattingServerApi passes through
 * ErrorResponseInterceptor. That interceptor inspects the status code on OkHttp's thread and then
 * posts a dialog, toast or screen change to the main thread, while the caller still receives the
 * original response.
 */
package app.network

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import app.api.RanchatApi
import app.chatting.presenter.StringIds
import app.AppHolder
import common.utils.showDialog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kr.pelvara.common.http.ErrorDto
import kr.pelvara.common.utils.showToastRes
import kr.pelvara.common.utils.startPaymentActivity
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object RetrofitManager {

    // The system property ranchat.api.url replaces the server's address (runs and tests point it
    // at the backend stand-in).
    private val baseUrl: String = System.getProperty("ranchat.api.url", "https://api.strangerchat.io/")

    /**
     * Assigned only by initApiAdapter from the object's init block; createChattingServerApi
     * depends on that having run.
     */
    private lateinit var apiAdapter: Retrofit

    /**
     * Default Gson with no date format or leniency, returned by getGson and used to parse error
     * bodies; the converter's Gson is a separate local in initApiAdapter.
     */
    private val gson = Gson()

    init {
        initApiAdapter()
    }

    fun getGson() = gson

    /**
     * Each call asks Retrofit for a new proxy of RanchatApi; all proxies share one adapter and
     * OkHttp client.
     */
    @Synchronized
    fun createChattingServerApi(): RanchatApi {

        return apiAdapter.create(RanchatApi::class.java)
    }

    private fun initApiAdapter() {
        // Application interceptors run in the order added: ErrorHandlerInterceptor sees the
        // request first and the response last, so ErrorResponseInterceptor sees a response before
        // the two added ahead of it.
        val builder = OkHttpClient.Builder()
            .readTimeout(30000, TimeUnit.MILLISECONDS)
            .connectTimeout( 15000, TimeUnit.MILLISECONDS)
            .writeTimeout(30000, TimeUnit.MILLISECONDS)
            .addInterceptor(ErrorHandlerInterceptor())
            .addInterceptor(RequestInterceptor())
            .addInterceptor(ErrorResponseInterceptor())

        // Full request and response bodies are logged only in debug builds; added last, the logger
        // sees each request after the other interceptors have handled it.
        if (AppHolder.isDebug) {
            val logging = HttpLoggingInterceptor().apply {
                level = HttpLoggingInterceptor.Level.BODY
            }
            builder.addInterceptor(logging)
        }

        // Dates parse as, for example, 2020-01-31T13:05:00.000+0900, and setLenient lets Gson
        // accept JSON that strict parsing would reject.
        val gson = GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .setLenient().create()

        apiAdapter = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(builder.build())
            .build()
    }

    // Shows a dialog or toast on the main thread for failed responses; the response itself is passed on unchanged.
    class ErrorResponseInterceptor : Interceptor {
        /**
         * The UI work is launched and not awaited, so the response goes back to the caller before
         * any dialog appears.
         */
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            val response = chain.proceed(request)

            // Only codes outside 200..299 reach the switch; codes with no branch, such as 501 or
            // 3xx, produce no feedback.
            if (!response.isSuccessful) {

                when (response.code) {
                    401 -> {
                        // peekBody copies at most 4096 bytes without consuming the body, so the
                        // caller can still read it; it is read here before the coroutine launches.
                        val body = response.peekBody(4096).string()

                        // The interceptor runs on OkHttp's worker thread, so dialogs must be
                        // posted to the main dispatcher.
                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {
                                val errorDto = try {
                                    getGson().fromJson(body, ErrorDto::class.java)
                                } catch (e: Exception) {
                                    null
                                }
                                // Confirming finishes every activity in the task; an empty or
                                // unparseable body (null) or a null message falls back to the
                                // banned-user text.
                                AppHolder.currentActivity.showDialog(
                                    message = errorDto?.message
                                        ?: AppHolder.application.getString(StringIds.bannedUserDescription),
                                    onPositive = {
                                        AppHolder.currentActivity?.finishAffinity()
                                    }
                                )


                            }
                        }
                    }

                    // With an activity on screen the payment screen opens; with none, a toast is
                    // shown through the application context.
                    402 -> {

                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {
                                AppHolder.currentActivity?.let {
                                    it.startPaymentActivity()
                                } ?: AppHolder.application.showToastRes(StringIds.paymentRequired)

                            }
                        }
                    }

                    // Offers a store update; the package id in the market link is read from the
                    // current activity at tap time.
                    426    //update
                     -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {

                                AppHolder.currentActivity.showDialog(

                                    title = AppHolder.application
                                        .getString(StringIds.updateTitle),
                                    message = AppHolder.application
                                        .getString(StringIds.updateMessage),
                                    positiveButtonText = AppHolder.application
                                        .getString(StringIds.updateButton),
                                    onPositive = {
                                        try {
                                            // If no activity is current at tap time, the safe call
                                            // skips startActivity and does not even build the
                                            // intent.
                                            AppHolder.currentActivity?.startActivity(
                                                Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=${AppHolder.currentActivity?.packageName}")
                                                )
                                            )
                                        } catch (e: ActivityNotFoundException) {
                                            // No store app on this device: the tap does nothing.
                                        }
                                    }
                                )
                            }
                        }
                    }




                    // Client errors show the server's own message when the body carries one.
                    404, 403, 400, 405 -> {
                        val body = response.peekBody(4096).string()

                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {
                                // An unparseable or empty body falls back to the server-error
                                // message, as does a parsed body with a null message.
                                val errorDto = try {
                                    getGson().fromJson(body, ErrorDto::class.java)
                                } catch (e: Exception) {
                                    ErrorDto(message = AppHolder.application.getString(StringIds.serverError))
                                }

                                AppHolder.currentActivity.showDialog(
                                    message = errorDto?.message
                                        ?: AppHolder.application.getString(StringIds.serverError)
                                )


                            }
                        }
                    }

                    // Gateway and server errors never read the body and always show the same
                    // generic message.
                    500, 502, 503, 504 -> {
                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {

                                AppHolder.currentActivity.showDialog(
                                    message = AppHolder.application.getString(StringIds.serverError)
                                )
                            }
                        }
                    }

                    else -> { }
                }
            }

            // Returned unchanged in every branch, so callers still see the failing code.
            return response
        }
    }
}
