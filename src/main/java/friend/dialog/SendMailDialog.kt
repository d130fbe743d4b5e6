/*
 * Bottom sheet for writing a message to a friend, gated by the user's point balance. onViewCreated
 * shows the balance and wires the buttons. Send checks the text and the balance and asks for
 * confirmation before calling sendContent. sendContent posts a MessageForm through ApiClient; on a
 * non-null body it shows a toast, posts the reduced balance on EventBus and dismisses the sheet.
 */
package friend.dialog

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import app.gender.BaseSheetFragment
import common.utils.ApiClient
import common.utils.TextValidator
import common.utils.launchWithProgress
import kr.pelvara.common.friend.MessageForm
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.utils.showToast
import bus.EventBus
import event.PointsChangedEvent
import java.text.NumberFormat

class SendMailDialog : BaseSheetFragment() {

    /**
     * The caller must set both before the view is created: a null user closes the sheet at once,
     * and friendId is unwrapped with !! when sending.
     */
    var user: RanchatUserDto? = null
    var friendId: Long? = null

    init {
        setLayoutRes(LayoutIds.dialogSendMail)
    }

    private fun sendContent(content: String) {
        val context = requireContext()
        // A null response body leaves the sheet open, with no toast and no event.
        lifecycleScope.launchWithProgress(context) {
            val api = ApiClient.api
            val form = MessageForm(friendId!!, content)
            val response = api.sendMessage(form)
            val data = response.body()
            if (data != null) {
                requireContext().showToast(StringIds.mailSent)
                // Sending a message costs 10 points
                EventBus.instance.post(PointsChangedEvent(user!!.point - 10))
                dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (user != null) {
            // Uses the default locale's grouping, e.g. 12345 shows as 12,345 in an English locale.
            requireView().findViewById<TextView>(ViewIds.textViewPoint).text =
                NumberFormat.getInstance().format(user!!.point)
            requireView().findViewById<TextView>(ViewIds.textViewTitle).text = getString(StringIds.sendMail)

            requireView().findViewById<Button>(ViewIds.buttonCancel)
                .setOnClickListener { onCloseClick(it) }

            requireView().findViewById<Button>(ViewIds.buttonSend)
                .setOnClickListener { onSendClick(it) }
        } else {
            dismiss()
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    private fun onSendClick(view: View) {
        val content = requireView().findViewById<EditText>(ViewIds.editTextContent)

        val text = content.text.toString()
        // Empty text does nothing: no dialog and no toast.
        if (TextValidator.isEmpty(text)) return

        // This threshold matches the 10 points deducted in sendContent, e.g. a balance of 9 gets
        // the toast, and 10 reaches the dialog and posts 0 after sending.
        if (user!!.point >= 10) {
            val context = requireContext()
            // The text captured here is what gets sent, even if the field changes while the dialog
            // is open.
            context.let { context ->
                AlertDialog.Builder(context)
                    .setTitle(StringIds.sendMail)
                    .setMessage(StringIds.sendMailConfirm)
                    .setPositiveButton(StringIds.confirm) { _, _ ->
                        sendContent(text)
                    }
                    .setNegativeButton(StringIds.cancel, null)
                    .show()
            }
        } else {
            requireContext().showToast(StringIds.notEnoughPoints)
        }
    }
}
