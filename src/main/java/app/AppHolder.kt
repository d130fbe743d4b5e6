package app

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo

/**
 * Holds the application and the activity on screen, so code without a context can reach them.
 */
object AppHolder {

    lateinit var application: Application

    /**
     * Set by BaseActivity when an activity resumes and cleared when it pauses.
     */
    var currentActivity: Activity? = null

    val isDebug: Boolean
        get() = (application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    // Debug builds request the sample ad units.
    fun isTestMode(): Boolean = isDebug

    fun getString(resId: Int): String = application.getString(resId)
}
