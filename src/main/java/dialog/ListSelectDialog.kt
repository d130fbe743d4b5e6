package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Lists strings, each shown through textTransform, and calls back with the chosen string and its
 * index.
 */
class ListSelectDialog(
    private val list: List<String>,
    private val onItemSelect: (String, Int) -> Unit,
    private val textTransform: (String) -> String
) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setItems(list.map(textTransform).toTypedArray()) { _, which ->
                onItemSelect(list[which], which)
            }
            .create()
    }
}
