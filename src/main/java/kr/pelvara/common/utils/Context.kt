/*
 * Extension functions on Context for showing toasts, reading colors, checking Play services,
 * reading the app's own version data, building a blocking progress dialog, hiding the soft
 * keyboard and opening a payment screen. The helpers are independent of each other except for a
 * few links: each showToast overload forwards to showToastText or showToastRes, and
 * showLoadingDialog builds its dialog through createLoadingDialog and then shows it.
 */
package kr.pelvara.common.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import playservices.PlayServicesAvailability

import app.chatting.presenter.ColorRes
import app.chatting.presenter.StringIds

import kr.pelvara.common.payment.PaymentActivity

import app.AppHolder

fun Context.showToastRes(messageRes: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, messageRes, duration).show()
}

fun Context.getColor(colorRes: Int): Int {
    return ContextCompat.getColor(this, colorRes)
}

fun Context.isPlayServicesAvailable(): Boolean {
    // 0 is the "available" result code
    return PlayServicesAvailability.getInstance().isAvailable(this) == 0
}

fun Context.showToastText(message: String, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, message, duration).show()
}

fun Context.showToast(message: String, duration: Int = Toast.LENGTH_SHORT) = showToastText(message, duration)

/**
 * Uses showToastRes's default duration, Toast.LENGTH_SHORT.
 */
fun Context.showToast(resId: Int) = showToastRes(resId)

fun Context.getVersionCode(): Int {
    return try {
        // Reads this app's own package info; if the package lookup throws NameNotFoundException,
        // the result is 0.
        packageManager.getPackageInfo(packageName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        0
    }
}

fun Context.getVersionName(): String {
    return try {
        packageManager.getPackageInfo(packageName, 0).versionName
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}

fun Context.createLoadingDialog(transparentWindow: Boolean = true): Dialog {
    return Dialog(this).apply {
        (this@createLoadingDialog as? ComponentActivity)?.lifecycle?.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                if(isShowing) {
                    dismiss()
                }
            }
        })
        // The title feature is requested before setContentView because Android requires window
        // features to be set before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(ProgressBar(this@createLoadingDialog))
        // Back presses and outside touches do not close the dialog, so only code can dismiss it.
        setCancelable(false)
        window!!.decorView.setBackgroundResource(ColorRes.loadingBackground)

        if (transparentWindow) {
            // A dim amount of 0 leaves the screen behind the dialog undarkened.
            window!!.setDimAmount(0f)
            window!!.setBackgroundDrawableResource(ColorRes.loadingBackground)
        }
    }
}

fun Context.showLoadingDialog(transparentWindow: Boolean = true): Dialog {
    return createLoadingDialog(transparentWindow).apply { show() }
}

fun Context.hideKeyboard() {
    // Throws ClassCastException when called on a Context that is not an Activity.
    val activity = this as Activity
    val imm = AppHolder.application
        .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The content view's window token identifies which window's keyboard to hide.
    val view = activity.window.decorView.findViewById<View>(android.R.id.content)
    imm.hideSoftInputFromWindow(view.windowToken, 0)
}

fun Context.startPaymentActivity() {
    // The payment screen's class name is read from a string resource; if no class with that name
    // exists, the built-in PaymentActivity is started instead.
    val className = getString(StringIds.paymentActivity)
    try {
        val clazz = Class.forName(className)
        val intent = Intent(this, clazz)
        startActivity(intent)
    } catch (e: ClassNotFoundException) {
        val intent = Intent(this, PaymentActivity::class.java)
        startActivity(intent)
    }
}
