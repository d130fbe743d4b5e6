/*
 * Shows a dialog that explains a face-talk video call and, on confirmation, starts it in
 * TwilioVideoActivity. The setters must run before the view is created: onViewCreated reads
 * userDto, requiredPoint and isFreeMode to fill in the layout and decide whether Start is enabled.
 * In free mode, the start click fetches an access token for the room given through setRoomName.
 * Otherwise it checks the user's points, creates a new FACETALK room, fetches a token for it and
 * sends the room name through the chatting presenter. Both paths then dismiss the dialog and
 * launch the activity with the token, the room name and the two switch states.
 */
package app.twilio.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.ChattingPresenter
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import app.gender.BaseDialogFragment
import common.utils.ApiClient
import common.utils.launchWithProgress
import kr.pelvara.common.ranchatuser.RanchatUserDto
import kr.pelvara.common.twilio.TwilioRoomType
import kr.pelvara.common.twilio.TwilioVideoActivity

class FaceTalkDescriptionDialog : BaseDialogFragment() {

    /**
     * Used only in paid mode, where it must be set or the start click throws on the `!!`.
     */
    private var chattingPresenter: ChattingPresenter? = null
    /**
     * Required when free mode is off: both onViewCreated and the start click dereference it with
     * `!!`.
     */
    private var userDto: RanchatUserDto? = null
    private var requiredPoint: Int = 0
    /**
     * Chooses between joining an existing room by name (true) and paying points to create a new
     * room (false).
     */
    private var isFreeMode = false

    /**
     * Read only in free mode, where it must be set before Start is tapped.
     */
    private var roomName: String? = null

    init {
        setLayoutRes(LayoutIds.dialogFacetalkDescription)
    }

    fun setChattingPresenter(chattingPresenter: ChattingPresenter) {
        this.chattingPresenter = chattingPresenter
    }

    fun setRequiredPoint(requiredPoint: Int) {
        this.requiredPoint = requiredPoint
    }

    fun setFreeMode(freeMode: Boolean) {
        this.isFreeMode = freeMode
    }

    fun setRoomName(roomName: String) {
        this.roomName = roomName
    }

    fun setUserDto(userDto: RanchatUserDto) {
        this.userDto = userDto
    }

    private fun onStartClick(view : View) {
        if(isFreeMode) {
            lifecycleScope.launchWithProgress(requireContext()) {
                val result = ApiClient.api.getTwilioAccessToken(roomName!!)
                // A response without a body ends the launch silently, so the dialog stays open and
                // no activity starts.
                val dto = result.body() ?: return@launchWithProgress

                // Runs after a suspension, when the host's state may already be saved, so the
                // state-loss-tolerant dismiss is used.
                dismissAllowingStateLoss()

                requireContext().startActivity(
                    Intent(activity, TwilioVideoActivity::class.java)
                        .putExtra("twilio.access.token", dto.token)
                        .putExtra("twilio.room.name", roomName)
                        .putExtra(
                            "twilio.video.enabled",
                            requireView().findViewById<Switch>(ViewIds.videoSwitch).isChecked
                        )
                        .putExtra(
                            "twilio.audio.enabled",
                            requireView().findViewById<Switch>(ViewIds.audioSwitch).isChecked
                        )
                )
            }
        } else {
            // Repeats the check from onViewCreated before any network call; for example, 30 points
            // against 50 required shows a toast and sends nothing.
            if (userDto!!.point < requiredPoint) {
                Toast.makeText(activity, StringIds.notEnoughPoint, Toast.LENGTH_SHORT)
                    .show()
                return
            }

            lifecycleScope.launchWithProgress(requireContext()) {
                // Order matters here: the token is requested for the new room's name, and the chat
                // is told about the room before the caller joins it.
                val roomResult = ApiClient.api.createTwilioRoom(TwilioRoomType.FACETALK)
                val room = roomResult.body() ?: return@launchWithProgress

                val result = ApiClient.api.getTwilioAccessToken(room.name)
                val dto = result.body() ?: return@launchWithProgress

                // Sent only after both the room and the token have been obtained, so a failed
                // request never announces a room.
                chattingPresenter!!.sendFaceTalk(room.name)

                dismissAllowingStateLoss()

                requireContext().startActivity(
                    Intent(activity, TwilioVideoActivity::class.java)
                        .putExtra("twilio.access.token", dto.token)
                        .putExtra("twilio.room.name", room.name)
                        .putExtra(
                            "twilio.video.enabled",
                            requireView().findViewById<Switch>(ViewIds.videoSwitch).isChecked
                        )
                        .putExtra(
                            "twilio.audio.enabled",
                            requireView().findViewById<Switch>(ViewIds.audioSwitch).isChecked
                        )
                )
            }
        }
    }

    private fun onCancelClick(view : View) {
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Resets the shortage text and Start button to their defaults; the paid branch below
        // switches them back when points are short.
        requireView().findViewById<TextView>(ViewIds.pointShortageText).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.startButton).isEnabled = true

        if(isFreeMode) {
            requireView().findViewById<LinearLayout>(ViewIds.pointLayout).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.descriptionText).text = getString(StringIds.facetalkFreeDescription)
        } else {
            requireView().findViewById<TextView>(ViewIds.pointText).text =
                userDto!!.point.toString()
            // The description's format argument is filled with requiredPoint.
            requireView().findViewById<TextView>(ViewIds.descriptionText).text =
                String.format(
                    getString(StringIds.facetalkDescription),
                    requiredPoint
                )

            // For example, 40 points against 50 required shows the shortage text and disables
            // Start; 50 against 50 leaves Start enabled.
            if (userDto!!.point < requiredPoint) {
                requireView().findViewById<TextView>(ViewIds.pointShortageText).visibility = View.VISIBLE
                requireView().findViewById<Button>(ViewIds.startButton).isEnabled = false
            }
        }

        requireView().findViewById<Button>(ViewIds.startButton).setOnClickListener { onStartClick(it) }
        requireView().findViewById<Button>(ViewIds.cancelButton)
            .setOnClickListener { onCancelClick(it) }
    }

    /**
     * Only calls the superclass and adds no cleanup.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
