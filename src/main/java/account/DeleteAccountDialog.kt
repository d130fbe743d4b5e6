package account

import android.os.Bundle
import android.view.View
import android.widget.Button
import app.gender.BaseDialogFragment
import kr.pelvara.common.R

/**
 * Asks before the account is deleted. Confirm reports true and leaves the dialog open, so the
 * caller can run the deletion in this dialog's lifecycle; cancel reports false and closes it.
 */
class DeleteAccountDialog : BaseDialogFragment() {

    var onConfirmed: ((Boolean) -> Unit)? = null

    init {
        setLayoutRes(R.layout.dialog_delete_account)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonConfirm).setOnClickListener {
            onConfirmed?.invoke(true)
        }
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            onConfirmed?.invoke(false)
            dismiss()
        }
    }
}
