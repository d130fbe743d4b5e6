/*
 * Collects free-text feedback and sends it to the API with app and device details appended.
 * onViewCreated connects a text watcher that toggles the send button and sets click handlers on
 * send and cancel. onSendClicked trims the message and builds the details block. It then sends
 * both as one string and closes the dialog only when the response has a body.
 */
package app.gender

import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import kr.pelvara.common.utils.getVersionName
import kr.pelvara.common.utils.showToastRes
import core.Preferences
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import common.utils.ApiClient
import common.utils.TextWatchers
import common.utils.launchWithProgress

class FeedbackDialog : BaseSheetFragment() {

    init {
        // The layout resource is fixed at construction, before any view exists.
        setLayoutRes(LayoutIds.dialogFeedback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<EditText>(ViewIds.editTextFeedback).apply {
            // Any non-empty text enables send, even whitespace only. For example, "   " enables
            // the button but trims to "" in onSendClicked, which then returns without sending.
            TextWatchers.onTextChanged(this) { str ->
                requireView().findViewById<Button>(ViewIds.buttonSend).isEnabled = str.isNotEmpty()
            }
        }
        requireView().findViewById<Button>(ViewIds.buttonSend).setOnClickListener { onSendClicked(it) }
        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { onCancelClicked(it) }
    }

    private fun onSendClicked(view: View) {
        val msg = requireView().findViewById<EditText>(ViewIds.editTextFeedback).let {
            it.text.toString().trim()
        }

        if (msg.isBlank()) {
            return
        }

        // trimIndent removes the shared indentation and the blank first and last lines, so the
        // appended block starts at the dashed line directly after the message.
        val info = """
                            
                            -------------------------
                            
                            App Version : ${requireContext().getVersionName()}
                            Device : ${Build.DEVICE}
                            User Key : ${Preferences.userKey()}
                            OS : ${Build.VERSION.SDK_INT}
                            MANUFACTURER : ${Build.MANUFACTURER}
                            """.trimIndent()

        lifecycleScope.launchWithProgress(requireContext()) {
            val result = ApiClient.api.sendFeedback(msg + info)
            // Only a response with a body shows the sent toast and dismisses. Otherwise the dialog
            // stays open with the typed text.
            if (result.body() != null) {
                requireContext().showToastRes(StringIds.feedbackSent, Toast.LENGTH_SHORT)
                dismiss()
            }
        }
    }

    private fun onCancelClicked(view: View) {
        dismiss()
    }
}
