package common.utils

import android.app.Dialog
import android.content.Context
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kr.pelvara.common.utils.createLoadingDialog

/**
 * One shared Gson instance serves every toJson call.
 */
private val gson: Gson = GsonBuilder().create()

// Shows a loading dialog on the main thread while the block runs, then dismisses it.
fun CoroutineScope.launchWithProgress(
    context: Context,
    coroutineContext: CoroutineContext = EmptyCoroutineContext,
    start: CoroutineStart = CoroutineStart.DEFAULT,
    block: suspend CoroutineScope.() -> Unit
) = this.launch(coroutineContext, start) {
    // The dialog is created, shown and dismissed on Main because the launch context may be another
    // dispatcher; block itself runs in the launch context.
    var loading: Dialog? = null
    withContext(Dispatchers.Main) {
        loading = context.createLoadingDialog()
        loading?.show()
    }
    try {
        block()
    } finally {
        // Also when the block throws or the scope is cancelled
        withContext(NonCancellable + Dispatchers.Main) {
            loading?.dismiss()
        }
    }
}

fun Any.toJson(): String {
    return gson.toJson(this)
}
