/*
 * Shows a bottom sheet where the user picks their own gender and the gender they want to be
 * matched with, then passes both to the callback set through setOnSelected. onViewCreated restores
 * the last saved choices from PrefUtils and wires the handlers, while onResume fetches the user to
 * show the point balance, the rewarded-ad link and, during a free period, a countdown that ticks
 * once a second. The countdown job is shared state: while it runs, submit skips the point check
 * that applies afterwards. With the "do not ask" preference set, the saved gender goes straight to
 * the callback.
 */
package app.gender

import android.os.Bundle
import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.lifecycleScope

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions

import common.utils.ApiClient
import common.utils.PrefUtils

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.text.NumberFormat

import kr.pelvara.common.Gender
import kr.pelvara.common.R
import kr.pelvara.common.utils.getColor
import kr.pelvara.common.utils.showLoadingDialog
import kr.pelvara.common.utils.showToastRes
import kr.pelvara.common.utils.showToastText
import kr.pelvara.common.utils.startPaymentActivity

import core.Preferences

class GenderSelectDialog : BaseSheetFragment() {

    /**
     * Defaults to a no-op, so it must be set before onViewCreated runs for the automatic "do not
     * ask" path to reach the caller.
     */
    private var onSelected: (gender: Gender, preferGender: Gender, dialog: BaseSheetFragment) -> Unit = { _, _, _ -> }
    /**
     * Stays null until a free period is seen. While it is not cancelled, onSubmitClicked treats
     * the user as free.
     */
    private var countdownJob: Job? = null
    /**
     * Point balance from the last fetch in onResume. It is 0 until that fetch returns, and
     * onSubmitClicked compares it against 10.
     */
    private var point = 0
    /**
     * Seconds counted since the current countdown started. It is reset each time a new countdown
     * begins.
     */
    private var elapsedSeconds = 0
    init {
        setLayoutRes(R.layout.gender_select_dialog)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the countdown so it no longer writes to this fragment's views after destruction.
        countdownJob?.cancel()
    }

    override fun onResume() {
        super.onResume()
        // With "do not ask" set, onViewCreated has already handed the saved gender on, so no fetch
        // is made.
        if (PrefUtils.getBoolean("do.not.ask.gender", false)) {
            return
        }
        lifecycleScope.launchWhenStarted {
            // A null body ends the block silently, leaving the ad link, points and free state as
            // the layout defines them.
            val user = ApiClient.api.getRanchatUser().body() ?: return@launchWhenStarted
            requireView().findViewById<AppCompatTextView>(R.id.view_admob).apply {
                visibility = if (user.viewAd) {
                    View.VISIBLE
                } else {
                    View.INVISIBLE
                }
                // For a reward of 50 this appends " (50P)" to the resource text. The whole string
                // is then underlined so it reads as a link.
                val string = SpannableString(getString(R.string.how_to_get_point) + " (" + user.admobReward + "P)")
                val underline = UnderlineSpan()
                string.setSpan(underline, 0, string.length, 0)
                text = string
            }
            point = user.point
            // Zero or negative seconds both count as not free.
            val isFree = user.freeUntilSeconds > 0
            updateFreeState(isFree)
            if (isFree) {
                requireView().findViewById<TextView>(R.id.free_state_t).text = String.format(getString(R.string.gender_select_remain_seconds), NumberFormat.getInstance().format(user.freeUntilSeconds))
                // Counts the free period down once a second until it runs out, in place of the count
                // of an earlier resume
                countdownJob?.cancel()
                elapsedSeconds = 0
                countdownJob = lifecycleScope.launch {
                    delay(1000)
                    while (true) {
                        if (user.freeUntilSeconds - elapsedSeconds > 0) {
                            requireView().findViewById<TextView>(R.id.free_state_t).text = String.format(getString(R.string.gender_select_remain_seconds), NumberFormat.getInstance().format(user.freeUntilSeconds - ++elapsedSeconds))
                        } else {
                            // The job cancels itself rather than just finishing. A job that
                            // completes normally reports isCancelled as false, which would make
                            // onSubmitClicked keep treating the period as free. The calls that
                            // follow do not suspend, so they still run after the cancel.
                            countdownJob?.cancel()
                            updateFreeState(false)
                            requireView().findViewById<TextView>(R.id.view_point).apply {
                                text = NumberFormat.getInstance().format(point)
                            }
                            break
                        }
                        delay(1000)
                    }
                }
            } else {
                requireView().findViewById<TextView>(R.id.view_point).apply {
                    text = NumberFormat.getInstance().format(point)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The stored names must match Gender constants, since valueOf throws otherwise.
        // onSubmitClicked writes them with gender.name, which keeps that true.
        val lastGender = Gender.valueOf(PrefUtils.getString("last.gender2", Gender.UNKNOWN.name))
        val lastPreferGender = Gender.valueOf(PrefUtils.getString("last.perfer.gender", Gender.UNKNOWN.name))

        if (PrefUtils.getBoolean("do.not.ask.gender", false) && lastGender != Gender.UNKNOWN) {
            // The preferred gender is passed as UNKNOWN here, not the saved preference. Returning
            // early leaves the buttons unwired.
            onSelected(lastGender, Gender.UNKNOWN, this)
            return
        }

        if (PrefUtils.contains("last.gender2")) {
            requireView().findViewById<TextView>(R.id.view_want_gender).visibility = View.GONE
            requireView().findViewById<RadioGroup>(R.id.rg_my_gender).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.view_dont_ask_again).visibility = View.GONE
        }

        requireView().findViewById<RadioButton>(R.id.rb_my_gender_male).apply {
            isChecked = lastGender == Gender.MALE
            setButtonDrawable(R.drawable.selector_my_male)
        }
        requireView().findViewById<RadioButton>(R.id.rb_my_gender_female).apply {
            isChecked = lastGender == Gender.FEMALE
            setButtonDrawable(R.drawable.selector_my_female)
        }
        requireView().findViewById<RadioButton>(R.id.rb_want_gender_male).apply {
            isChecked = lastPreferGender == Gender.MALE
            setButtonDrawable(R.drawable.selector_want_male)
        }
        requireView().findViewById<RadioButton>(R.id.rb_want_gender_female).apply {
            isChecked = lastPreferGender == Gender.FEMALE
            setButtonDrawable(R.drawable.selector_want_female)
        }
        requireView().findViewById<RadioButton>(R.id.rb_want_gender_unknown).apply {
            // A missing or UNKNOWN saved preference checks the "all" button.
            isChecked = lastPreferGender == Gender.UNKNOWN
            setButtonDrawable(R.drawable.selector_want_all)
        }

        requireView().findViewById<AppCompatTextView>(R.id.view_admob).setOnClickListener(::onWatchAdClicked)
        requireView().findViewById<AppCompatButton>(R.id.view_help).setOnClickListener(::onHelpClicked)
        requireView().findViewById<CheckBox>(R.id.cb_do_not_ask).setOnCheckedChangeListener(::onDoNotAskChanged)
        requireView().findViewById<AppCompatButton>(R.id.view_submit).setOnClickListener(::onSubmitClicked)
    }

    fun setOnSelected(onSelected: (gender: Gender, preferGender: Gender, dialog: BaseSheetFragment) -> Unit) {
        this.onSelected = onSelected
    }

    private fun onWatchAdClicked(v: View) {
        // The progress dialog is dismissed in both load callbacks, so it stays up until the load
        // succeeds or fails.
        val progress = requireActivity().showLoadingDialog(false)
        RewardedAd.load(
            requireContext(),
            requireActivity().getString(R.string.admob_gender_reward_ad),
            AdRequest.Builder().build(),
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    progress.dismiss()
                    // Only codes 0, 1, 8, 10 and 11 are also reported to the server. Those codes
                    // and any unlisted code show the generic error.
                    val messageId = when (adError.code) {
                        0, 1, 8, 10, 11 -> {
                            lifecycleScope.launchWhenCreated {
                                ApiClient.api.reportError(
                                    mapOf(
                                        "type" to "admob reward",
                                        "code" to "${adError.code}",
                                        "message" to adError.message,
                                        "domain" to adError.domain
                                    )
                                )
                            }
                            R.string.unknown_error
                        }

                        2 -> R.string.recharge_time

                        3, 9 -> R.string.try_again_later_seriously

                        else -> R.string.unknown_error
                    }
                    requireActivity().showToastText(requireActivity().getString(messageId))
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    requireView().findViewById<AppCompatTextView>(R.id.view_admob).setTextColor(requireActivity().getColor(R.color.ad_loaded_text))
                    progress.dismiss()
                    // The custom data joins the user key and a suffix resource with "-".
                    // Server-side verification sends it with the reward callback. The local reward
                    // listener does nothing, so the balance shown only changes when onResume
                    // fetches the user again after the full-screen ad closes.
                    rewardedAd.setServerSideVerificationOptions(ServerSideVerificationOptions.Builder().setCustomData("${Preferences.userKey()}-${getString(R.string.reward_custom_data_suffix)}").build())
                    rewardedAd.show(requireActivity()) { }
                }
            }
        )
    }

    private fun onHelpClicked(v: View) {
        requireContext().startPaymentActivity()
    }

    private fun onDoNotAskChanged(cb: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            requireContext().showToastRes(R.string.do_not_ask_gender_notice)
        }
        // Stored for both states, so unchecking clears the preference. onResume and onViewCreated
        // read it the next time the sheet opens.
        PrefUtils.putBoolean("do.not.ask.gender", isChecked)
    }

    private fun onSubmitClicked(v: View) {
        val gender = when (requireView().findViewById<RadioGroup>(R.id.rg_my_gender).checkedRadioButtonId) {
            R.id.rb_my_gender_male -> Gender.MALE
            R.id.rb_my_gender_female -> Gender.FEMALE
            else -> Gender.UNKNOWN
        }
        // With no own gender checked the sheet stays open and nothing is saved.
        if (gender == Gender.UNKNOWN) {
            Toast.makeText(requireContext(), R.string.select_my_gender, Toast.LENGTH_SHORT).show()
            return
        }
        // The "all" button and an empty selection both map to UNKNOWN.
        val preferGender = when (requireView().findViewById<RadioGroup>(R.id.rg_want_gender).checkedRadioButtonId) {
            R.id.rb_want_gender_male -> Gender.MALE
            R.id.rb_want_gender_female -> Gender.FEMALE
            else -> Gender.UNKNOWN
        }

        // Both choices are saved before the point check. A submit refused for lack of points still
        // becomes the next default.
        PrefUtils.putString("last.gender2", gender.name)
        PrefUtils.putString("last.perfer.gender", preferGender.name)

        // A running countdown means the free period is active. A null job, meaning no free period
        // was seen, falls through to the point check.
        if (countdownJob?.isCancelled == false) {
            onSelected(gender, preferGender, this)
            return
        }

        // Choosing a preferred gender outside the free period needs at least 10 points
        if (preferGender == Gender.UNKNOWN || point >= 10) {
            onSelected(gender, preferGender, this)
        } else {
            requireContext().showToastRes(R.string.not_enough_point)
        }
    }

    private fun updateFreeState(isFree: Boolean) {
        // The free state shows only the remaining-time text. Otherwise the recharge text and the
        // point row with its help button are shown instead.
        requireView().findViewById<TextView>(R.id.free_state_t).visibility = if (isFree) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.view_recharge).visibility = if (isFree) View.GONE else View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.ll_point_with_help).visibility = if (isFree) View.GONE else View.VISIBLE
    }
}
