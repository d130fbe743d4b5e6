/*
 * Lets the user report another user by choosing a report type from a radio group, with an optional
 * free-text reason. Checking any reason enables the report button. Choosing reason three reveals
 * the reason field. Report clicks are collected as a throttled flow. Each click reads the checked
 * button's tag as the report type and requires text when the type is DIRECT. It then sends
 * targetId, type and text to the API, dismissing on a response with a body.
 */
package app.gender

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kr.pelvara.common.utils.showToastRes
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import common.utils.ApiClient
import common.utils.TextValidator
import common.utils.clicks
import common.utils.launchWithProgress
import common.utils.throttleFirst

/**
 * Tag value of the report type that needs non-empty text in the reason field before it is sent.
 */
const val REPORT_TYPE_DIRECT = "DIRECT"

class ReportDialog : BaseDialogFragment() {
    /**
     * Id of the user being reported. While it is null, a report click passes validation but starts
     * no request.
     */
    var targetId: Long? = null

    init {
        setLayoutRes(LayoutIds.dialogReport)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 신고유형
        requireView().findViewById<RadioGroup>(ViewIds.radioGroupReportType).setOnCheckedChangeListener { group, checkedId ->
            onReportTypeChanged(group, checkedId)
        }

        // Each of the five reason listeners only enables the report button, whatever isChecked is.
        // None of them disables it again.
        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonOne).setOnCheckedChangeListener { buttonView, isChecked ->
            onReasonOneChecked(buttonView, isChecked)
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonTwo).setOnCheckedChangeListener { buttonView, isChecked ->
            onReasonTwoChecked(buttonView, isChecked)
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonThree).setOnCheckedChangeListener { buttonView, isChecked ->
            onReasonThreeChecked(buttonView, isChecked)
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonFour).setOnCheckedChangeListener { buttonView, isChecked ->
            onReasonFourChecked(buttonView, isChecked)
        }

        requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonFive).setOnCheckedChangeListener { buttonView, isChecked ->
            onReasonFiveChecked(buttonView, isChecked)
        }

        requireView().findViewById<Button>(ViewIds.buttonCancel).setOnClickListener {
            onCloseClicked(it)
        }

        requireView().findViewById<Button>(ViewIds.buttonReport).run {
            // Button taps become a flow, and throttleFirst is given a 1500 ms window before each
            // tap is handled.
            clicks().throttleFirst(1500L)
            .onEach {
                // The checked button is looked up through the dialog by the group's checked id.
                // Its tag, cast to String, becomes the report type sent to the API.
                val selectedButton = dialog!!.findViewById<View>(
                    requireView().findViewById<RadioGroup>(ViewIds.radioGroupReportType).checkedRadioButtonId
                )

                // 신고사유
                val targetType = selectedButton.tag as String
                // 기타 사유
                val extra = requireView().findViewById<EditText>(ViewIds.editTextReason).run {
                    this.text.toString()
                }

                // Example: with tag DIRECT and TextValidator.isEmpty reporting the reason text
                // empty, a long toast asks for a reason and this click ends. Any other tag is sent
                // with whatever text the field holds.
                if (REPORT_TYPE_DIRECT == targetType && TextValidator.isEmpty(extra)) {
                    requireContext().showToastRes(StringIds.reportReasonRequired, Toast.LENGTH_LONG)
                    return@onEach
                }

                // The request runs in the view lifecycle scope, while the click flow itself is
                // collected in the fragment's lifecycleScope.
                targetId?.let { id ->
                    viewLifecycleOwner.lifecycleScope.launchWithProgress(requireContext()) {
                        val result = ApiClient.api.reportUser(id, targetType, extra)
                        // Only a response with a body shows the completion toast and closes the
                        // dialog.
                        if (result.body() != null) {
                            requireContext().showToastRes(StringIds.reportCompleted, Toast.LENGTH_LONG)
                            dismiss()
                        }
                    }
                }
            }.launchIn(lifecycleScope)
        }
    }

    private fun onCloseClicked(view: View) {
        dismiss()
    }

    /**
     * The reason field is visible only while reason three is the checked button. Every other id,
     * including the one a cleared group reports, hides it.
     */
    private fun onReportTypeChanged(group: RadioGroup, checkedId: Int) {
        requireView().findViewById<EditText>(ViewIds.editTextReason).run {
            this.visibility = if (checkedId == requireView().findViewById<AppCompatRadioButton>(ViewIds.radioButtonReasonThree).id) View.VISIBLE else View.GONE
        }
    }

    private fun onReasonOneChecked(buttonView: CompoundButton, isChecked: Boolean) {
        requireView().findViewById<Button>(ViewIds.buttonReport).run {
            this.isEnabled = true
        }
    }

    private fun onReasonTwoChecked(buttonView: CompoundButton, isChecked: Boolean) {
        requireView().findViewById<Button>(ViewIds.buttonReport).run {
            this.isEnabled = true
        }
    }

    private fun onReasonThreeChecked(buttonView: CompoundButton, isChecked: Boolean) {
        requireView().findViewById<Button>(ViewIds.buttonReport).run {
            this.isEnabled = true
        }
    }

    private fun onReasonFourChecked(buttonView: CompoundButton, isChecked: Boolean) {
        requireView().findViewById<Button>(ViewIds.buttonReport).run {
            this.isEnabled = true
        }
    }

    private fun onReasonFiveChecked(buttonView: CompoundButton, isChecked: Boolean) {
        requireView().findViewById<Button>(ViewIds.buttonReport).run {
            this.isEnabled = true
        }
    }
}
