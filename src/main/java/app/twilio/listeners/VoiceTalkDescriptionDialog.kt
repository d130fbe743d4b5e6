/*
 * Presents a dialog that offers a voice talk and, when the user confirms, gets a Twilio access
 * token and opens TwilioVoiceActivity with the token and room name as extras. Callers set the
 * state through the setters. onViewCreated then builds the point and description UI from that
 * state and wires the two buttons. onJoinClick runs the network calls inside launchWithProgress,
 * so a loading dialog covers them. In paid mode a VOICETALK room is created first and its name is
 * passed to the presenter before the activity starts; a missing room or token leaves the dialog
 * open with no message.
 */
package app.twilio.listeners

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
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
import kr.pelvara.common.twilio.TwilioVoiceActivity
import kr.pelvara.common.utils.showToast

/**
 * Shows the voice-talk offer: joins roomName in free mode, otherwise creates a new room
 * after a point check. The setters must run before the view is created, since onViewCreated reads
 * isFreeMode, requiredPoint and userDto (the paid path requires a non-null userDto).
 */
class VoiceTalkDescriptionDialog() : BaseDialogFragment() {

    init {
        setLayoutRes(LayoutIds.dialog_voicetalk_description)
    }

    /**
     * Null is allowed; the paid path then skips telling the presenter about the new room.
     */
    private var presenter: ChattingPresenter? = null
    private var userDto: RanchatUserDto? = null
    /**
     * Compared with userDto.point in both onViewCreated and onJoinClick; for example, point 30 and
     * requiredPoint 50 shows the warning and disables start.
     */
    private var requiredPoint: Int = 0
    private var isFreeMode: Boolean = false
    private var roomName: String? = null

    private fun onJoinClick(view: View) {
        if (isFreeMode) {
            lifecycleScope.launchWithProgress(requireContext()) {
                // Fails if setRoomName was never called before a free-mode click.
                val tokenDto = ApiClient.api.getTwilioAccessToken(roomName!!).body()
                if (tokenDto != null) {
                    dismissAllowingStateLoss()
                    requireContext().startActivity(
                        Intent(context, TwilioVoiceActivity::class.java)
                            .putExtra("twilio.access.token", tokenDto.token)
                            .putExtra("twilio.room.name", roomName)
                    )
                }
            }
        } else {
            // Checks the balance again at click time, so the disabled button is not the only
            // guard.
            if (userDto!!.point < requiredPoint) {
                context?.showToast(StringIds.not_enough_point)
                return
            }
            lifecycleScope.launchWithProgress(requireContext()) {
                // Without a room body the coroutine returns early, and the finally block in
                // launchWithProgress still dismisses the loading dialog.
                val roomDto = ApiClient.api.createTwilioRoom(TwilioRoomType.VOICETALK).body() ?: return@launchWithProgress
                val tokenDto = ApiClient.api.getTwilioAccessToken(roomDto.name).body()
                if (tokenDto != null) {
                    // The room name is passed on only after a token was obtained; when the token
                    // body is null, nothing is sent.
                    presenter?.sendVoiceTalk(roomDto.name)
                    dismissAllowingStateLoss()
                    context?.startActivity(
                        Intent(context, TwilioVoiceActivity::class.java)
                            .putExtra("twilio.access.token", tokenDto.token)
                            .putExtra("twilio.room.name", roomDto.name)
                    )
                }
            }
        }
    }

    private fun onCancelClick(view: View) {
        dismissAllowingStateLoss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset to defaults first; only the paid branch with too few points hides the warning
        // or disables start.
        requireView().findViewById<TextView>(ViewIds.text_not_enough_point).visibility = View.GONE
        requireView().findViewById<Button>(ViewIds.button_start).isEnabled = true
        if (isFreeMode) {
            requireView().findViewById<LinearLayout>(ViewIds.layout_point).visibility = View.GONE
            requireView().findViewById<TextView>(ViewIds.text_description).text = getString(StringIds.voicetalk_join_description)
        } else {
            requireView().findViewById<TextView>(ViewIds.text_point).text = userDto?.point.toString()
            // Fills the string's format placeholder with requiredPoint, so 50 appears in the text
            // as 50.
            requireView().findViewById<TextView>(ViewIds.text_description).text = getString(StringIds.voicetalk_description).format(requiredPoint)
            if (userDto!!.point < requiredPoint) {
                requireView().findViewById<TextView>(ViewIds.text_not_enough_point).visibility = View.VISIBLE
                requireView().findViewById<Button>(ViewIds.button_start).isEnabled = false
            }
        }
        // Listeners are attached after the state above, so start is wired even while disabled.
        requireView().findViewById<Button>(ViewIds.button_start).setOnClickListener { onJoinClick(it) }
        requireView().findViewById<Button>(ViewIds.button_cancel).setOnClickListener { onCancelClick(it) }
    }

    fun setPresenter(presenter: ChattingPresenter) {
        this.presenter = presenter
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

    fun setRequiredPoint(point: Int) {
        this.requiredPoint = point
    }
}
