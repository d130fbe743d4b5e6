package base

import androidx.appcompat.app.AppCompatActivity
import app.AppHolder

/**
 * Base of every screen: keeps AppHolder.currentActivity pointing at the activity on screen.
 */
open class BaseActivity : AppCompatActivity() {

    override fun onResume() {
        super.onResume()
        AppHolder.currentActivity = this
    }

    override fun onPause() {
        super.onPause()
        if (AppHolder.currentActivity === this) {
            AppHolder.currentActivity = null
        }
    }
}
