/*
 * Lets the user send one message to a chosen number of recipients, picked by gender and a yes/no
 * option, at a point cost per recipient. onCreate loads the price and the user's balance through
 * refreshPoint, which then shows the cost line. Clicking a count button redraws that line.
 * onSendClicked checks the choices, the balance and the text, posts a MessageBulkForm, and reloads
 * the balance after a reply. bulkPrice and userPoint are the state shared between these steps.
 */
package kr.pelvara.common.message

import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import info.hoang8f.android.segmented.SegmentedGroup
import base.BaseActivity
import kr.pelvara.common.Gender
import kr.pelvara.common.R
import common.utils.ApiClient
import common.utils.launchWithProgress
import kr.pelvara.common.utils.showToast

class BulkMessageActivity : BaseActivity() {

    /**
     * Cost per recipient. It stays 0 until refreshPoint loads it, so any cost shown before then
     * reads 0.
     */
    private var bulkPrice: Int = 0
    /**
     * Current balance. Like bulkPrice, only refreshPoint changes it.
     */
    private var userPoint: Int = 0

    private fun showRequiredPoint() {
        // Fills need_bulk_message_point with cost, then balance. For example, count 30 at price 5
        // with balance 100 gives 150 and 100.
        val requiredPoint = getRequiredPoint()
        findViewById<TextView>(R.id.textViewNeedPoint).text =
            String.format(getString(R.string.need_bulk_message_point), requiredPoint, userPoint)
        findViewById<TextView>(R.id.textViewNeedPoint).visibility = View.VISIBLE
    }

    private fun isOptionSelected(): Boolean {
        return findViewById<SegmentedGroup>(R.id.segmentedGroupOption).checkedRadioButtonId == R.id.radioButtonOptionYes
    }

    /**
     * Any state other than male checked, including no choice, yields FEMALE. onSendClicked rejects
     * the no-choice case before this is read.
     */
    private fun getSelectedGender() = if (findViewById<SegmentedGroup>(R.id.segmentedGroupGender).checkedRadioButtonId == R.id.radioButtonMale) Gender.MALE else Gender.FEMALE
    /**
     * Returns 0 when no count is checked, which makes the required cost 0.
     */
    private fun getSelectedCount() = when (findViewById<SegmentedGroup>(R.id.segmentedGroupCount).checkedRadioButtonId) {
        R.id.radioButtonCount10 -> 10
        R.id.radioButtonCount30 -> 30
        R.id.radioButtonCount50 -> 50
        else -> 0
    }

    /**
     * For example, 50 recipients at price 3 need 150 points.
     */
    private fun getRequiredPoint() = getSelectedCount() * bulkPrice

    private fun onCountOptionClicked(view: View) = showRequiredPoint()

    private fun onSendClicked(view: View) {
        val selectedGenderId = findViewById<SegmentedGroup>(R.id.segmentedGroupGender).checkedRadioButtonId
        val selectedOptionId = findViewById<SegmentedGroup>(R.id.segmentedGroupOption).checkedRadioButtonId
        val selectedCountId = findViewById<SegmentedGroup>(R.id.segmentedGroupCount).checkedRadioButtonId

        // checkedRadioButtonId is -1 when no button in that group is checked.
        if (selectedGenderId == -1 || selectedOptionId == -1 || selectedCountId == -1) {
            Toast.makeText(this, getString(R.string.select_all_options), Toast.LENGTH_SHORT).show()
            return
        }

        // This compares against the values refreshPoint last loaded, not a fresh balance.
        if (getRequiredPoint() > userPoint) {
            Toast.makeText(this, getString(R.string.not_enough_point), Toast.LENGTH_SHORT).show()
            return
        }

        val message = findViewById<EditText>(R.id.editTextMessage).text.toString()
        if (message.isBlank()) {
            Toast.makeText(this, getString(R.string.empty_message), Toast.LENGTH_SHORT).show()
            return
        }

        val form = MessageBulkForm(
            getSelectedGender(),
            getSelectedCount(),
            isOptionSelected(),
            message
        )
        lifecycleScope.launchWithProgress(this) {
            // A null body shows no toast and leaves the stored balance unchanged.
            val res = ApiClient.api.sendBulkMessages(form).body()
            if (res != null) {
                // Shows how many entries came back, then each entry on its own line.
                this@BulkMessageActivity.showToast(String.format(getString(R.string.success_bulk_message), res.size, res.joinToString("\n")))
                // Reloads price and balance so the cost line reflects the spent points.
                refreshPoint()
            }
        }
    }

    private fun refreshPoint() {
        lifecycleScope.launchWithProgress(this) {
            val pointProperty = ApiClient.api.getPointProperty().body()
            // The price is fetched before the user. A null body in either call keeps the old
            // value.
            if (pointProperty != null) {
                bulkPrice = pointProperty.bulkMessagePrice
            }
            val ranchatUser = ApiClient.api.getRanchatUser().body()
            if (ranchatUser != null) {
                userPoint = ranchatUser.point
            }

            // Redrawn once, after both requests have been tried.
            showRequiredPoint()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bulk_message)
        title = getString(R.string.bulk_message)
        refreshPoint()
        for (v in listOf<RadioButton>(
            findViewById(R.id.radioButtonMale),
            findViewById(R.id.radioButtonFemale),
            findViewById(R.id.radioButtonCount10),
            findViewById(R.id.radioButtonCount30),
            findViewById(R.id.radioButtonCount50),
            findViewById(R.id.radioButtonOptionYes),
            findViewById(R.id.radioButtonOptionNo)
        )) {
            // An empty StateListDrawable draws nothing, hiding the default radio circle on every
            // segmented button.
            v.buttonDrawable = StateListDrawable()
        }

        for (v in listOf<RadioButton>(
            findViewById(R.id.radioButtonCount10),
            findViewById(R.id.radioButtonCount30),
            findViewById(R.id.radioButtonCount50)
        )) {
            // Only count buttons change the cost, so gender and option buttons get no listener.
            v.setOnClickListener(::onCountOptionClicked)
        }

        findViewById<Button>(R.id.buttonSend)
            .setOnClickListener(::onSendClicked)
    }

}
