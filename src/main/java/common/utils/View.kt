/*
 * Provides click, keyboard and screen-width helpers for views; the keyboard helpers get
 * InputMethodManager through AppHolder.application rather than the view's own context.
 */
package common.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import app.AppHolder
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/**
 * Emits Unit on each click while collected and replaces any click listener already on the view;
 * when collection ends, the listener is set to null.
 */
fun View.clicks(): Flow<Unit> = callbackFlow {
    this@clicks.setOnClickListener {
        trySend(Unit)
    }
    awaitClose {
        this@clicks.setOnClickListener(null)
    }
}

fun hideKeyboard(view: View?) {
    if (view == null) return
    val imm = AppHolder.application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

@Suppress("DEPRECATION")
fun Activity.getScreenWidth(): Int {
    val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val displayMetrics = DisplayMetrics()
    // On API 30 and above the activity's display is used; if it is null, the metrics stay unfilled
    // and widthPixels returns 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        display?.getRealMetrics(displayMetrics)
    } else {
        windowManager.defaultDisplay.getRealMetrics(displayMetrics)
    }
    return displayMetrics.widthPixels
}

fun View.showKeyboardDelayed(delay: Long = 100L) {
    this.postDelayed({
        showKeyboardNow()
    }, delay)
}

private fun View.showKeyboardNow() {
    this.requestFocus()
    val imm = AppHolder.application
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(this, 0)
}
