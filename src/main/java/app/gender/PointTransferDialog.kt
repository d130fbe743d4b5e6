/*
 * Lets the user send points to another user from a sheet dialog. On open, it loads the user's
 * balance, shows it and enables the amount field. The amount field keeps a normalized integer and
 * enables transfer only for amounts from 1 up to the balance. A successful transfer posts the new
 * balance on the EventBus, shows a toast and closes the sheet.
 */
package app.gender

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import bus.EventBus
import event.PointsChangedEvent
import common.utils.ApiClient
import common.utils.TextWatchers
import common.utils.launchWithProgress
import kr.pelvara.common.utils.showToast
import kotlinx.coroutines.launch

class PointTransferDialog : BaseSheetFragment() {
    
    /**
     * Must be set before transfer is pressed, because the !! in onSendClick throws on null.
     */
    var targetUserId: Long? = null
    
    /**
     * Stays 0 until the balance loads. Until then the range 1..0 is empty, so transfer stays
     * disabled.
     */
    private var currentPoint = 0
    
    var nickname = ""
    
    init {
        setLayoutRes(LayoutIds.dialogPointTransfer)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        lifecycleScope.launch {
            val response = ApiClient.api.getRanchatUser()
            val data = response.body()
            if (data != null) {
                currentPoint = data.point

                requireView().findViewById<TextView>(ViewIds.textViewPoint).text = data.point.toString()
                requireView().findViewById<EditText>(ViewIds.editTextPointAmount).isEnabled = true
            }
        }
        requireView().findViewById<EditText>(ViewIds.editTextPointAmount).apply {
            TextWatchers.onTextChanged(this) {
                val number = it.toIntOrNull()
                // Empty or non-numeric text, including a number past Int range, becomes "0" with
                // the cursor after it.
                if (number == null) {
                    setText("0")
                    setSelection(1)
                    return@onTextChanged
                }

                // Normalize the input, e.g. drop leading zeros
                if (it != number.toString()) {
                    setText(number.toString())
                    setSelection(number.toString().length)
                }

                requireView().findViewById<Button>(ViewIds.buttonTransfer).isEnabled = number in 1..currentPoint
            }
        }

        requireView().findViewById<Button>(ViewIds.buttonTransfer).setOnClickListener { onSendClick(it) }
        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener { onCancelClick(it) }
    }

    private fun onSendClick(it: View) {
        val point = requireView().findViewById<EditText>(ViewIds.editTextPointAmount).text.toString().toInt()

        lifecycleScope.launchWithProgress(requireContext()) {
            val response = ApiClient.api.transferPoint(targetUserId!!, point)
            if (response.body() != null) {
                // The new balance is worked out from the cached value, for example 500 minus 120
                // posts 380, and is not read again from the server.
                EventBus.instance.post(PointsChangedEvent(currentPoint - point))
                requireContext().showToast(getString(StringIds.transferSuccess, nickname, point))
                dismiss()
            }
        }
    }

    private fun onCancelClick(it: View) {
        dismiss()
    }
}
