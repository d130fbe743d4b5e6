package app.chatting.presenter

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import app.interstitial.InterstitialManager
import audio.dialog.AudioRecordDialog
import bus.EventBus
import app.AppHolder
import core.Preferences
import app.gender.BaseSheetFragment
import app.gender.GenderSelectDialog
import app.gender.ReportDialog
import event.FinishEvent
import event.RoomAllowEvent
import repository.GreetingRepository
import event.RoomRefreshEvent
import java.io.File
import java.util.Date
import base.BaseActivity
import kotlinx.coroutines.launch
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.Gender
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.http.ConnectForm
import kr.pelvara.common.chatting.http.DisconnectForm
import kr.pelvara.common.fcm.FcmType
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.fcm.dto.NoticeFcmDto
import kr.pelvara.common.fcm.dto.TypingFcmDto
import kr.pelvara.common.room.RoomActivity
import media.MessageAttachment
import chat.utils.MessageUtils
import common.utils.ApiClient
import common.utils.PrefUtils
import common.utils.launchWithProgress


class ChattingPresenter {

    private val view: BaseActivity
    private val chattingView: ChatCallbacks

    constructor(activity: ChattingActivity) {
        this.view = activity
        this.chattingView = activity

        // Only the ChattingActivity constructor loads the ad. With RoomActivity, interstitialManager
        // stays null and showInterstitialAd always goes straight to gender selection.
        loadInterstitialAd()
    }

    constructor(activity: RoomActivity) {
        this.view = activity
        this.chattingView = activity
    }

    private var interstitialManager: InterstitialManager? = null

    // true 이면 이미지를 시간 제한 메시지로 보낸다
    private var imageAttached: Boolean = false

    // 동영상 메시지를 전송한다
    fun sendVideoMessage(videoAttachment: MessageAttachment) {

        // 사이즈가 30MB 를 넘으면 에러
        val videoSize = videoAttachment.size ?: videoAttachment.content.length.toLong()
        // The limit is 30 MB, i.e. 31,457,280 bytes. When size is null, the length of content is
        // used instead.
        if (videoSize > 1024 * 1024 * 30) {
            Toast.makeText(view, StringIds.videoSizeExceeded, Toast.LENGTH_SHORT).show()
            return
        }

        // 전송 가능한 상태가 아니면 영상을 보낼 수 없음
        if (!checkConnected()) {
            return
        }

        // 전송 여부를 확인한다
        AlertDialog.Builder(view)
            .setTitle(StringIds.sendVideoTitle)
            .setMessage(StringIds.sendVideoDescription)
            .setNegativeButton(StringIds.cancel, null)
            .setPositiveButton(StringIds.send) { _, _ ->

                // 나의 메시지를 화면에 보여준다
                val myMessage = Message(text = null, type = Message.MessageType.ME_VIDEO, attachment = videoAttachment, date = Date())
                chattingView.addMessage(myMessage)

                view.lifecycleScope.launch {
                    MessageUtils.sendVideoMessage(view, myMessage, chattingView.getPendingRequest())
                }
            }
            .show()
    }

    // connect를 시작한다.
    private fun connect(myGender: Gender, receiverGender: Gender) {

        val connectForm = ConnectForm(myGender.name, receiverGender.name)

        // 대기 상태로 전환한다
        chattingView.updateState(ChattingActivity.ChatState.WAITING)

        view.lifecycleScope.launchWithProgress(view) {
            val response = ApiClient.api.connect(connectForm)
            val empty = response.body() == null
            // A null body returns the state to DISCONNECT. Otherwise the state stays WAITING until
            // a CONNECT message switches it to CHATTING.
            if (empty) { chattingView.updateState(ChattingActivity.ChatState.DISCONNECT) }
        }
    }

    // 성별 선택화면을 보여준다.
    private fun showGenderSelect() {
        // Each call also adds one to "signed.count". showInterstitialAd reads it with a default of
        // 1, so shouldShow gets 1 before the first increment.
        val genderSelectDialog = GenderSelectDialog()

        // 성별이 선택된 경우
        genderSelectDialog.setOnSelected { myGender: Gender, receiverGender: Gender, dialog: BaseSheetFragment ->
            dialog.dismiss()

            // connect 시작
            connect(myGender, receiverGender)
        }

        // count 를 가산한다
        PrefUtils.put("signed.count", PrefUtils["signed.count", 0] + 1)

        // 보여주기
        view.supportFragmentManager.beginTransaction().add(genderSelectDialog, "GenderSelectDialog").commit()
    }

    // 전송 가능한 상태인지 확인한다
    private fun checkConnected(): Boolean {

        // 토큰이 없으면 메시지를 보낼 수 없다고 알려준다.
        val token = Preferences.getOtherToken()
        // A blank token counts the same as a missing one.
        if (token.isNullOrBlank()) {
            AlertDialog.Builder(this.view)
                    .setTitle(AppHolder.getString(StringIds.notConnectedTitle))
                    .setMessage(AppHolder.getString(StringIds.notConnectedDescription))
                    .setPositiveButton(AppHolder.getString(StringIds.confirm), null)
                    .show()
            return false
        }
        return true
    }

    // 전면광고를 불러오고 구성을 수행한다
    private fun loadInterstitialAd() {
        // 광고의 순서를 준비한다
        view.lifecycleScope.launch {

            val user = ApiClient.api.getRanchatUser().body()
            if (user != null) {
                // The manager exists only after the user fetch returns a body. Until then,
                // showInterstitialAd skips the ad.
                this@ChattingPresenter.interstitialManager = InterstitialManager(view)
                this@ChattingPresenter.interstitialManager?.start(user.adOrder, user.everyShowInterstitialAd)
            }
        }
    }

    fun sendVoiceTalk(twilioRoomName: String) {
        val myMessage = Message(type = Message.MessageType.ME_VOICE_TALK, date = Date(), twilioRoomName = twilioRoomName)
        chattingView.addMessage(myMessage)

        // 서버에 전송한다.
        view.lifecycleScope.launch {
            // The same pending-request callback is passed for both of the last two arguments.
            MessageUtils.sendVoiceTalkMessage(view, myMessage, chattingView.getPendingRequest(), chattingView.getPendingRequest())
        }
    }

    fun showAudioRecordDialog() {

        val audioRecordDialog = AudioRecordDialog { file: File ->

            // 전송 가능한 상태가 아니면 보내지 않는다.
            if (!checkConnected()) return@AudioRecordDialog

            // 나의 메시지를 작성한다.
            val attachment = MessageAttachment(uri = Uri.parse(file.absolutePath))
            val myMessage = Message(type = Message.MessageType.ME_AUDIO, attachment = attachment, date = Date())

            // 화면에 보여준다
            chattingView.addMessage(myMessage)

            // 서버에 전송한다.
            view.lifecycleScope.launch {
                MessageUtils.sendAudioMessage(view, myMessage, chattingView.getPendingRequest(), chattingView.getPendingRequest())
            }
        }
        view.supportFragmentManager.beginTransaction().add(audioRecordDialog, "AudioRecordDialog").commit()
    }

    /**
     * The default is read at each call, so the last setImageFlag or clearImageFlag call decides
     * whether an image is time limited.
     */
    fun sendImageMessage(imageAttachment: MessageAttachment, isTimeLimit: Boolean = imageAttached) {

        val sendImageProducer: () -> Unit = sendImage@{

            // 이미지이지만 사이즈가 5MB 를 넘으면 에러
            if (imageAttachment.isImage) {
                val imageSize = imageAttachment.size ?: imageAttachment.content.length.toLong()
                // The limit is 5 MB, i.e. 5,242,880 bytes. Non-image attachments skip this check
                // entirely.
                if (imageSize > 1024 * 1024 * 5) {
                    Toast.makeText(this.view, StringIds.imageSizeExceeded, Toast.LENGTH_SHORT).show()
                    return@sendImage
                }
            }

            // 전송이 가능하지 않으면 전송하지 않음
            if (!this.checkConnected()) {
                return@sendImage
            }

            val messageType = if (isTimeLimit) Message.MessageType.ME_IMAGE_TIME_OUT else Message.MessageType.ME_IMAGE

            // 화면에 내가 보낸 이미지를 보여주도록 만든다.
            val myMessage = Message(text = null, type = messageType, attachment = imageAttachment, date = Date())
            // 제한 시간을 지정한다
            if (isTimeLimit) {
                // Only time-limited images get a timeout, and it is set before the message is
                // added to the screen.
                myMessage.timeout = 10000L
            }
            chattingView.addMessage(myMessage)

            // 서버에 전송한다.
            view.lifecycleScope.launch {
                MessageUtils.sendImageMessage(view, myMessage, isTimeLimit, chattingView.getPendingRequest())
            }
        }

        // 이미지인 경우 우선 사용자한테 전송 허락을 구한다.
        if (imageAttachment.isImage) {
            AlertDialog.Builder(view)
                .setTitle(StringIds.sendImageTitle)
                .setMessage(StringIds.sendImageDescription)
                .setNegativeButton(StringIds.cancel, null)
                .setPositiveButton(StringIds.send) { _, _ -> sendImageProducer() }
                .show()
            return
        }

        // Non-image attachments are sent without a confirmation dialog.
        sendImageProducer()
    }

    // 신고 다이얼로그를 보여준다.
    fun showReportDialog() {
        (Preferences.getOtherUserId() ?: return).let { userId ->

            val reportDialog = ReportDialog()
            reportDialog.targetId = userId
            view.supportFragmentManager.beginTransaction().add(reportDialog, "reportDialog").commit()
        }
    }

    // 필요하면 광고를 보여준 뒤 성별 선택화면을 보여준다.
    fun showInterstitialAd() {
        // Messages and the API cache are cleared whether or not an ad is shown.
        chattingView.clearMessages()
        ApiClient.clearCache()
        val manager = this@ChattingPresenter.interstitialManager
        if (manager != null) {

            // 광고를 보여줄 차례인지 확인
            val shouldShowAd = manager.shouldShow(PrefUtils["signed.count", 1])

            // 광고를 보여준 뒤 성별을 선택
            if (shouldShowAd) {
                manager.showAd { this.showGenderSelect() }
            } else {
                // 광고를 보여주지 않는 경우는 성별 선택만 한다
                this.showGenderSelect()
            }
        } else {
            // 광고가 준비되지 않은 경우는 성별 선택만 한다
            this.showGenderSelect()
        }
    }

    fun blockUser(onSuccess: () -> Unit) {
        val userId = Preferences.getOtherUserId() ?: return
        androidx.appcompat.app.AlertDialog.Builder(view)
            .setMessage(StringIds.blockUserDescription)
            .setPositiveButton(StringIds.block) { _, _ -> onBlockConfirmed(userId, onSuccess) }
            .setNegativeButton(StringIds.cancel, null)
            .show()
    }

    private fun onBlockConfirmed(userId: Long, onSuccess: () -> Unit) {
        view.lifecycleScope.launchWithProgress(view) f@{
            val response = ApiClient.api.blockUser(userId)
            val user = response.body()
            // onSuccess runs only when the block response has a body.
            if (user == null) return@f
            onSuccess()
        }
    }

    fun disconnect(onDone: () -> Unit) {

        // 타이핑 표시를 지운다
        chattingView.hideTyping()

        // 연결해제 호출
        val disconnectForm = DisconnectForm(Preferences.getOtherUserId(), Preferences.getOtherToken(), Preferences.getDeviceId())
        // The form already holds the user id, token and device id. launch returns without waiting,
        // so Preferences.clear() below runs before the request completes.
        view.lifecycleScope.launch {
            val disconnect = ApiClient.api.disconnect(disconnectForm)
            val result = disconnect.body()
            if (result != null) {
                // The callback runs only when the server returns a body. The screen state and the
                // stored data change either way.
                onDone()
            }
        }

        // 화면변환
        chattingView.updateState(ChattingActivity.ChatState.DISCONNECT)

        // 저장된 연결 정보 삭제
        Preferences.clear()
    }

    fun finish(onDone: () -> Unit) {

        // 타이핑 표시를 지운다
        chattingView.hideTyping()

        // 메시지를 지운다
        chattingView.clearMessages()

        // 연결을 끊는다
        chattingView.updateState(ChattingActivity.ChatState.DISCONNECT)

        val memberId = Preferences.getOtherUserId()
        if (memberId != null) {

            // 연결해제 호출
            val disconnectForm = DisconnectForm(memberId, Preferences.getOtherToken(), Preferences.getDeviceId())
            view.lifecycleScope.launch {
                val disconnect = ApiClient.api.disconnect(disconnectForm)
                val result = disconnect.body()
                if (result != null) {
                    onDone()
                }
            }
        } else {
            // With no stored user id there is nothing to disconnect on the server, so the callback
            // runs at once.
            onDone()
        }

        // 저장된 연결 정보 삭제
        Preferences.clear()
    }

    fun onMessageReceived(type: String, intent: Intent) {

        Log.i("message received", "type: $type")
        // This cast throws if the "fcmDto" extra is missing or is not an AbstractFcmDto, so every
        // branch below can assume fcmDto is set.
        val fcmDto = intent.getSerializableExtra("fcmDto") as AbstractFcmDto

        // 새로 접속된 경우
        if (type == FcmType.CONNECT.name) {

            // 이전 메시지를 지운다
            chattingView.clearMessages()

            // 연결이 되었다는 기록을 넣어준다.
            chattingView.addMessage(fcmDto.chatMessage)
            // A CONNECT message must carry a ConnectFcmDto, otherwise this cast throws after the
            // messages have already been cleared.
            chattingView.addMessage((fcmDto as ConnectFcmDto).noticeMessage)

            // 채팅 상태로 전환한다
            chattingView.updateState(ChattingActivity.ChatState.CHATTING)

            // 핑을 시작한다.
            chattingView.startPing()

            // 상대방 프로파일을 표시한다.
            chattingView.showOpponentProfile(fcmDto)

            // With the auto greeting on, the screen of this chat sends one of the saved greetings
            // while the user is premium, fetched fresh as the greetings screen does.
            if (chattingView.isCurrentRoom(fcmDto.roomId) && PrefUtils.getBoolean("auto.greeting.message", false)) {
                view.lifecycleScope.launch {
                    if (ApiClient.api.getRanchatUser().body()?.premium == true) {
                        GreetingRepository.getGreetings().randomOrNull()?.let { sendTextMessage(it.text) }
                    }
                }
            }

            // 진동이 필요한가 아닌가 점검해준다.
            val audioManager = view.getSystemService(Context.AUDIO_SERVICE) as AudioManager
            // The stored flag is negative: vibration stays on unless "do.not.vibration" is true.
            val vibrationOn = !PrefUtils.getBoolean("do.not.vibration", false)

            // 진동이 오게 설정되었고 무음이 아닐 경우는 진동을 준다.
            if (audioManager.ringerMode != AudioManager.RINGER_MODE_SILENT && vibrationOn) {
                val vibrator = view.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // From API 26 the VibrationEffect overload is used, and older versions use the
                // long overload. Both vibrate for 10.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    vibrator.vibrate(VibrationEffect.createOneShot(10, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    vibrator.vibrate(10)
                }
            }

        } else if (type == FcmType.DISCONNECT.name) {

            // token 이 없으면 아무것도 하지 않음
            val token = Preferences.getOtherToken()
            // Setting the token to null just below makes a repeated DISCONNECT a no-op, so the
            // marker and record are added only once.
            if (token.isNullOrBlank()) return

            Preferences.setOtherToken(null)
            Preferences.setOtherUserId(null)

            // 타이핑 표시를 지운다
            chattingView.hideTyping()

            // 연결 해제 메시지보다 1ms 앞선 시각으로 표시한다
            val marker = Message(type = Message.MessageType.DISCONNECT)
            // The !! throws if the incoming chat message has no date. For example, a chat date of
            // 1000 ms gives the marker 999 ms, so the marker sorts just before the disconnect
            // record.
            marker.date = Date(fcmDto.chatMessage.date!!.time - 1)

            chattingView.addMessage(marker)

            // 연결이 끊겼다는 기록을 넣어준다.
            chattingView.addMessage(fcmDto.chatMessage)

            // 버튼을 disconnect 처리한다.
            chattingView.updateState(ChattingActivity.ChatState.DISCONNECT)

            chattingView.onDisconnected()

            // The chat is over: a call still open with this person ends too.
            EventBus.instance.post(FinishEvent())
        } else if (type == FcmType.MESSAGE.name || type == FcmType.IMAGE_MESSAGE.name
                || type == FcmType.IMAGE_TIMEOUT_MESSAGE.name || type == FcmType.VIDEO_MESSAGE.name
                || type == FcmType.AUDIO_MESSAGE.name || type == FcmType.FACETALK_MESSAGE.name
                || type == FcmType.VOICETALK_MESSAGE.name) {

            // 메시지가 온 경우, 타이핑을 표시할 필요가 없으므로 지운다.
            if (chattingView.isCurrentRoom(fcmDto.roomId)) {
                chattingView.hideTyping()
                chattingView.addMessage(fcmDto.chatMessage)
            }

        } else if (type == FcmType.TYPING.name) {

            // 현재 방인 경우에만 타이핑을 표시한다.
            if (chattingView.isCurrentRoom(fcmDto.roomId)) {
                chattingView.showTyping((fcmDto as TypingFcmDto).message)
            }
        } else if (type == FcmType.NOTICE.name) {

            // 현재 방에 대한 공지사항은 수신하지 않음
            if (fcmDto.roomId != null && chattingView.isCurrentRoom(fcmDto.roomId)) return

            // 공지사항 메시지의 국가코드와 내 국가코드가 일치한 경우만 채팅에 추가한다
            view.lifecycleScope.launch {
                val country = ApiClient.api.getMyCountry().body()
                if (country != null && (fcmDto as NoticeFcmDto).countryCode == country.countryCode) {
                    chattingView.addMessage(fcmDto.chatMessage)
                }
            }

        } else if (type == FcmType.READ_MESSAGE.name) {
            // 아무 일도 하지 않기
        } else if (type == FcmType.ROOM_ALLOW.name) {
            val roomId = fcmDto.roomId
            // The allow event is posted before the refresh event.
            EventBus.instance.post(RoomAllowEvent(roomId))

            EventBus.instance.post(RoomRefreshEvent())

        } else if (type == "UNKNOWN") {
            // 알 수 없는 메시지를 화면에 보여준다.
            chattingView.hideTyping()
            val unknown = Message(type = Message.MessageType.UNKNOWN, date = Date())
            chattingView.addMessage(unknown)
        }

        // 현재 방이면 방 정보를 갱신해준다.
        if (chattingView.isCurrentRoom(fcmDto.roomId)) {
            // This runs after every branch except the DISCONNECT early return and the NOTICE early
            // return for the current room.
            chattingView.refreshRoom()
        }

        // 대화 메시지를 수신한 경우
        val fcmType = FcmType.values().firstOrNull { it.name == type }
        // Type strings that match no FcmType name give null here and skip the flush.
        if (fcmType != null && fcmType.isTalkType()) {
            view.lifecycleScope.launch {
                MessageUtils.sendReadMessage()
            }
        }
    }

    fun sendTextMessage(message: String) {
        if (message.isBlank()) return

        // 전송 가능한 상태가 아닌 경우는 보내지 않는다.
        val token = Preferences.getOtherToken()
        // Unlike checkConnected, a missing token returns here without any dialog.
        if (token.isNullOrBlank()) return
        // The 2000-character limit is checked on the trimmed text, so surrounding spaces do not
        // count.
        if (message.trim().length > 2000) {
            Toast.makeText(view, StringIds.textLengthExceeded, Toast.LENGTH_SHORT).show()
            return
        }

        // 내 메시지를 화면에 쓰고 전송시작
        val text = message.trim()
        val myMessage = Message(text = text,
                type = Message.MessageType.ME_TEXT, date = Date())
        chattingView.addMessage(myMessage)
        view.lifecycleScope.launch {
            MessageUtils.sendTextMessage(view, myMessage, successHook = chattingView.getPendingRequest(), failHook = chattingView.getPendingRequest())
        }

        // Input is cleared only after all checks pass, so rejected text stays in the input field.
        chattingView.clearInput()
    }

    fun sendFaceTalk(twilioRoomName: String) {
        val myMessage = Message(type = Message.MessageType.ME_FACE_TALK, date = Date(), twilioRoomName = twilioRoomName)
        chattingView.addMessage(myMessage)

        // 서버에 전송한다.
        view.lifecycleScope.launch {
            MessageUtils.sendFaceTalkMessage(view, myMessage, chattingView.getPendingRequest(), chattingView.getPendingRequest())
        }
    }

    fun clearImageFlag(imageUri: Uri) {
        imageAttached = false
    }

    fun setImageFlag(imageUri: Uri) {
        imageAttached = true
    }
}
