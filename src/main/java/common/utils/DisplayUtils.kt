/*
 * Converts dp to pixels with the system display metrics, giving a float or a rounded int.
 */
package common.utils

import android.content.res.Resources
import android.util.TypedValue
import kotlin.math.roundToInt

object DisplayUtils {

    @JvmStatic
    fun dpToPx(dp: Float): Float {
        // For example, 10 dp at density 2.0 gives 20 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().displayMetrics)
    }

    /**
     * Rounded to the nearest whole pixel.
     */
    @JvmStatic
    fun dpToPx(dp: Int): Int {
        return dpToPx(dp.toFloat()).roundToInt()
    }
}
