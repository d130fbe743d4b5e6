package app.network

import android.content.Intent
import android.net.Uri
import app.api.RanchatApi
import app.chatting.presenter.StringIds
import bf.v_2
import common.AppHolder
import common.utils.showDialog
import ge.a0_2
import ge.e0_2
import ge.x_2
import kb.f_2
import kb.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kr.pelvara.common.http.ErrorDto
import kr.pelvara.common.utils.showToastRes
import kr.pelvara.common.utils.startPaymentActivity
import java.util.concurrent.TimeUnit

object RetrofitManager {

    private lateinit var apiAdapter: v_2

    /**
     * getGson returns this instance, which is separate from the one built with the date pattern in
     * initApiAdapter.
     */
    private val gson = f_2()

    /**
     * The adapter is built once, on first access to this object, before createChattingServerApi
     * can run.
     */
    init {
        initApiAdapter()
    }

    fun getGson() = gson

    @Synchronized
    fun createChattingServerApi(): RanchatApi {

        return apiAdapter.b(RanchatApi::class.java)
    }

    private fun initApiAdapter() {
        val builder = a0_2.a_2()
            .J(30000, TimeUnit.MILLISECONDS)
            .c( 15000, TimeUnit.MILLISECONDS)
            .Q(30000, TimeUnit.MILLISECONDS)
            .a(ErrorHandlerInterceptor())
            .a(RequestInterceptor())
            .a(ErrorResponseInterceptor())

        // Logging is added only in debug builds.
        if (AppHolder.isDebug) {
            val logging = ue.a_2().apply {
                c(ue.a_2.a_3.BODY)
            }
            builder.a(logging)
        }

        val gson = g_2()
            .c("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .d().b()

        apiAdapter = v_2.b_2()
            .c("https://api.strangerchat.io/")
            .a(cf.a_2.f(gson))
            .f(builder.b())
            .d()
    }

    // Shows a dialog or toast on the main thread for failed responses; the response itself is passed on unchanged.
    class ErrorResponseInterceptor : x_2 {
        override fun a(chain: x_2.a_2): e0_2 {
            val request = chain.g()
            val response = chain.a(request)

            if (!response.N0()) {

                when (response.g()) {
                    401 -> {
                        // The body is read into a string here, before launching, so the coroutine
                        // only uses the captured text and never touches the response after it is
                        // returned.
                        val body = response.D(4096).j()

                        // UI work is launched on the main dispatcher; the interceptor does not
                        // wait for it to finish.
                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {
                                val errorDto = getGson().h(body, ErrorDto::class.java)
                                // Confirming finishes every activity in the task; a null message
                                // falls back to the banned-user text.
                                AppHolder.currentActivity.showDialog(
                                    message = errorDto.message
                                        ?: AppHolder.application.getString(StringIds.bannedUserDescription),
                                    onPositive = {
                                        AppHolder.currentActivity?.finishAffinity()
                                    }
                                )


                            }
                        }
                    }

                    402 -> {

                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {
                                // With no current activity, a toast from the application context
                                // is shown instead.
                                AppHolder.currentActivity?.let {
                                    it.startPaymentActivity()
                                } ?: AppHolder.application.showToastRes(StringIds.paymentRequired)

                            }
                        }
                    }

                    // Opens the store listing for this app's package name.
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
                                        AppHolder.currentActivity?.startActivity(
                                            Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse("market://details?id=${AppHolder.currentActivity?.packageName}")
                                            )
                                        )
                                    }
                                )
                            }
                        }
                    }




                    404, 403, 400, 405 -> {
                        val body = response.D(4096).j()

                        CoroutineScope(Dispatchers.Main).launch {
                            coroutineScope {
                                // An unparseable body falls back to the server-error message, as
                                // does a parsed body with a null message.
                                val errorDto = try {
                                    getGson().h(body, ErrorDto::class.java)
                                } catch (e: Exception) {
                                    ErrorDto(message = AppHolder.application.getString(StringIds.serverError))
                                }

                                AppHolder.currentActivity.showDialog(
                                    message = errorDto.message
                                        ?: AppHolder.application.getString(StringIds.serverError)
                                )


                            }
                        }
                    }

                    // Bodies of these responses are not read; the same fixed message is always
                    // shown.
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

            // The response is always returned unchanged, so callers still receive the failure
            // after any dialog is queued.
            return response
        }
    }
}
