package util

import androidx.appcompat.app.AppCompatDelegate
import common.utils.PrefUtils

object ThemeUtils {

    /**
     * Applies the stored "theme.mode" to every activity; LIGHT when none is stored. Open activities
     * are recreated when the mode changes.
     */
    fun applyTheme() {
        val mode = PrefUtils.getString("theme.mode", ThemeMode.LIGHT.name)
        AppCompatDelegate.setDefaultNightMode(
            if (mode == ThemeMode.DARK.name) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        )
    }
}
