package util

/**
 * Stored by name under "theme.mode".
 */
enum class ThemeMode {
    DARK,
    LIGHT
}
