/*
 * Shows a sheet dialog where the user types a new nickname and sends it to the server. While the
 * user types, all whitespace is stripped and the change button is enabled only while text remains.
 * When the response has a non-null body, the sheet closes and callback receives the nickname.
 */
package app.gender

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import common.utils.ApiClient
import common.utils.TextValidator
import common.utils.TextWatchers
import common.utils.launchWithProgress

class NicknameChangeDialog : BaseSheetFragment() {

    /**
     * Runs only after the server returns a body for the update; by default it does nothing.
     */
    var callback: (String) -> Unit = {}

    init {
        setLayoutRes(LayoutIds.dialogNicknameChange)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<EditText>(ViewIds.editTextNickname).apply {
            hint = getString(StringIds.nicknameHint)
            TextWatchers.onTextChanged(this) { s ->
                // Remove any whitespace the user typed
                val trimmed = s.replace("\\s+".toRegex(), "")
                if (s != trimmed) {
                    // If setText fires this watcher again, the new text has no whitespace, so s
                    // equals trimmed and nothing is rewritten; setSelection puts the cursor at the
                    // end.
                    setText(trimmed)
                    setSelection(trimmed.length)
                }

                requireView().findViewById<Button>(ViewIds.buttonChange).isEnabled = trimmed.isNotEmpty()
            }
        }
        requireView().findViewById<Button>(ViewIds.buttonChange).setOnClickListener { submitNickname(it) }
        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { onCancelClick(it) }
    }

    private fun submitNickname(it: View) {
        // Typing already strips whitespace, but this trim and empty check still stop a blank
        // request.
        val nickname = requireView().findViewById<EditText>(ViewIds.editTextNickname).text.toString().trim { it <= ' ' }
        if (TextValidator.isEmpty(nickname)) return

        lifecycleScope.launchWithProgress(requireContext()) {
            val response = ApiClient.api.updateNickname(nickname)
            // A null body leaves the dialog open and does not call callback.
            if (response.body() != null) {
                dismiss()
                callback(nickname)
            }
        }
    }

    private fun onCancelClick(it: View) {
        dismiss()
    }
}
