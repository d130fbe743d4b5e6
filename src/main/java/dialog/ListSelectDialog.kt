package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Lists strings, each shown through textTransform, and calls back with the chosen string and its
 * index. Rebuilt by the system (after a configuration change) it has lost its list and callback,
 * so it closes.
 */
class ListSelectDialog(
    private val list: List<String> = emptyList(),
    private val onItemSelect: (String, Int) -> Unit = { _, _ -> },
    private val textTransform: (String) -> String = { it }
) : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) dismissAllowingStateLoss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireContext())
            .setItems(list.map(textTransform).toTypedArray()) { _, which ->
                onItemSelect(list[which], which)
            }
            .create()
    }
}
