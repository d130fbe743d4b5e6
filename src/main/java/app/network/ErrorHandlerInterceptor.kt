/*
 * Turns network failures thrown while a request runs into a toast and a built response, so callers
 * get a Response instead of an exception. Each catch branch posts the toast to the main thread
 * without waiting, then returns a response with code 0 whose message and body carry the same
 * localized text. Exceptions of types not caught below still propagate to the caller.
 */
package app.network

import app.chatting.presenter.StringIds
import app.AppHolder
import common.utils.DialogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kr.pelvara.common.utils.showToast
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.io.FileNotFoundException
import java.net.ConnectException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException

/**
 * Has no fields, so one instance can serve every call made through the client it is installed in.
 */
class ErrorHandlerInterceptor : Interceptor {

    /**
     * Returns the real response on success. On a caught failure it returns a response with code 0,
     * which OkHttp's isSuccessful reports as false because it only accepts 200 to 299.
     */
    override fun intercept(chain: Interceptor.Chain): Response {

        return try {
            chain.proceed(chain.request())
        } catch (e: java.net.SocketTimeoutException) {
            // The interceptor can run on a background thread, so the toast is launched on
            // Dispatchers.Main in a new scope. Intercept returns right away and does not wait for
            // the toast to appear.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            // The builder needs protocol, request, message and code before build. Code 0 marks a
            // response that never came from a server, and the body repeats the text so a caller
            // that reads it gets the message.
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: java.net.UnknownHostException) {
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: java.net.ConnectException) {
            // ConnectException is a SocketException, so this branch must stay above the
            // SocketException catch or it would never be reached. Both produce the same result
            // here.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: javax.net.ssl.SSLHandshakeException) {
            // SSLHandshakeException is a subclass of SSLException, so it is caught first. Placed
            // below the SSLException catch, it would never be reached.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: SocketException) {
            // Catches socket failures not matched by the more specific branches above, with the
            // same toast and response.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: SSLException) {
            // Catches TLS failures other than handshake failures, which the earlier branch already
            // took.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: ProtocolException) {
            // ProtocolException gets the same network-unavailable text as the branches above.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    DialogUtils.showToast(AppHolder.currentActivity, message = AppHolder.application.getString(StringIds.network_unavailable))
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.network_unavailable))
                .body(AppHolder.application.getString(StringIds.network_unavailable).toResponseBody())
                .code(0)
                .build()
        } catch (e: FileNotFoundException) {
            // A missing file gets the invalid-file text instead of the network text, in both the
            // toast and the returned response.
            CoroutineScope(Dispatchers.Main).launch {
                supervisorScope {
                    // The safe call skips the toast when no activity is current, while the
                    // response below is still returned.
                    AppHolder.currentActivity?.showToast(StringIds.invalid_file)
                }
            }
            Response.Builder()
                .protocol(Protocol.HTTP_1_1)
                .request(chain.request())
                .message(AppHolder.application.getString(StringIds.invalid_file))
                .body(AppHolder.application.getString(StringIds.invalid_file).toResponseBody())
                .code(0)
                .build()
        }
    }
}
