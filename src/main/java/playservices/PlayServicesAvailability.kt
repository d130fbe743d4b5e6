package playservices

import android.content.Context
import com.google.android.gms.common.GoogleApiAvailabilityLight

/**
 * Asks Play services whether it is usable on this device; 0 (ConnectionResult.SUCCESS) means yes.
 */
class PlayServicesAvailability private constructor() {

    fun isAvailable(context: Context): Int {
        return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(context)
    }

    companion object {
        private val instance = PlayServicesAvailability()

        @JvmStatic
        fun getInstance(): PlayServicesAvailability = instance
    }
}
