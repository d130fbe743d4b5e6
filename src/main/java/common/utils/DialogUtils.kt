package common.utils

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import kr.pelvara.common.utils.isPlayServicesAvailable
import kr.pelvara.common.utils.showToastText

object DialogUtils {

    /**
     * Does nothing when there is no activity on screen.
     */
    fun showToast(activity: Activity?, message: String) {
        activity?.showToastText(message)
    }

    fun showDialog(activity: Activity?, message: String) {
        activity.showDialog(message = message)
    }

    /**
     * Adds the dialog through the activity's fragment manager under the given tag.
     */
    fun showDialog(activity: FragmentActivity, dialog: DialogFragment, tag: String) {
        dialog.show(activity.supportFragmentManager, tag)
    }

    /**
     * Subscriptions are bought through Play Billing, which needs Play services.
     */
    fun isFirstCondition(context: Context): Boolean {
        return !context.isPlayServicesAvailable()
    }

    /**
     * True for an install from another store (e.g. ONE store), where Play subscriptions cannot be
     * sold. Installs without an installer (adb, tests) count as Play installs.
     */
    @Suppress("DEPRECATION")
    fun isSecondCondition(context: Context): Boolean {
        val installer = context.packageManager.getInstallerPackageName(context.packageName)
        return installer != null && installer != "com.android.vending"
    }
}

/**
 * Shows a message dialog with one button on this activity; nothing happens when the activity is
 * null or finishing. onPositive runs on the button, onDismiss whenever the dialog goes away.
 */
fun Activity?.showDialog(
    title: String? = null,
    message: String,
    positiveButtonText: String? = null,
    onPositive: (() -> Unit)? = null,
    onDismiss: (() -> Unit)? = null
) {
    if (this == null || isFinishing) return
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(positiveButtonText ?: getString(android.R.string.ok)) { _, _ ->
            onPositive?.invoke()
        }
        .setOnDismissListener { onDismiss?.invoke() }
        .show()
}
