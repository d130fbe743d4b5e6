package dialog

/**
 * Settings shared by the app's dialogs.
 */
class DialogOptions(val cancelable: Boolean = true)
