package dialog

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog

/**
 * The item the user chose in a ConfirmDialog, by its menu item id.
 */
class MenuResult(val id: Int)

/**
 * Lists the visible items of a menu resource under a title and calls back with the item that was
 * chosen. Dismissing the dialog in any other way calls nothing.
 */
class ConfirmDialog(
    context: Context,
    private val menuRes: Int,
    private val title: CharSequence? = null,
    private val onItemClick: (MenuResult) -> Unit,
    private val options: DialogOptions = DialogOptions()
) {
    private val menuContext: Context = context

    fun show(context: Context) {
        // PopupMenu gives a ready menu to inflate into; it is never shown itself.
        val popup = PopupMenu(menuContext, View(menuContext))
        popup.menuInflater.inflate(menuRes, popup.menu)
        val items = (0 until popup.menu.size()).map { popup.menu.getItem(it) }.filter { it.isVisible }

        AlertDialog.Builder(context)
            .setTitle(title)
            .setItems(items.map { it.title }.toTypedArray()) { _, which ->
                onItemClick(MenuResult(items[which].itemId))
            }
            .setCancelable(options.cancelable)
            .show()
    }
}
