package common.utils

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks for a set of runtime permissions on an activity and reports whether all of them are held.
 */
class PermissionChecker(
    private val activity: ComponentActivity,
    permissions: List<String>
) {
    constructor(activity: ComponentActivity, vararg permissions: String) : this(activity, permissions.toList())

    private val permissions: List<String> = permissions.distinct()

    private fun isGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Calls back at once when everything is granted; otherwise asks for the missing permissions
     * and calls back with the state after the user answered. The launcher is registered on the
     * activity's registry directly, so this works at any point of its lifecycle.
     */
    fun request(callback: (Boolean) -> Unit) {
        val missing = permissions.filterNot { isGranted(it) }
        if (missing.isEmpty()) {
            callback(true)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "PermissionChecker#" + nextKey.getAndIncrement(),
            ActivityResultContracts.RequestMultiplePermissions()
        ) {
            launcher?.unregister()
            callback(permissions.all { permission -> isGranted(permission) })
        }
        launcher.launch(missing.toTypedArray())
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
