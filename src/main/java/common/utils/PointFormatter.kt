package common.utils

import java.text.NumberFormat

object PointFormatter {

    /**
     * Groups digits the way the default locale does, e.g. 12345 gives "12,345".
     */
    fun format(point: Int): String {
        return NumberFormat.getIntegerInstance().format(point)
    }
}
