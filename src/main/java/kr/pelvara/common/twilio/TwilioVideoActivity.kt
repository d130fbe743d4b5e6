package kr.pelvara.common.twilio

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import base.BaseActivity
import kr.pelvara.common.R

import bus.EventBus

import event.FinishEvent

import app.twilio.listeners.ParticipantListenerAdapter
import app.twilio.listeners.RoomListenerAdapter

import com.twilio.video.Camera2Capturer
import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.LocalVideoTrack
import com.twilio.video.RemoteParticipant
import com.twilio.video.RemoteVideoTrack
import com.twilio.video.RemoteVideoTrackPublication
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video
import com.twilio.video.VideoView

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException

import kr.pelvara.common.widget.OutlineTextView

import core.Preferences

import tvi.webrtc.Camera2Enumerator

/**
 * Joins one Twilio room with the local camera and microphone, and plays a waiting sound until
 * remote video arrives. It finishes when the other side leaves, on the end button, on a
 * FinishEvent, or when the room cannot be joined or is lost.
 */
class TwilioVideoActivity : BaseActivity() {

    //region 변수 선언
    // 비디오 (TRUE: 비디오 펼치기, FALSE: 비디오 접기)
    private var videoExpanded = false
    // 비디오 허용 상태 (TRUE: 활성 상태, FALSE: 비활성 상태)
    private var videoEnabled = false
    // 오디오 허용 상태 (TRUE: 활성 상태, FALSE: 비활성 상태)
    private var audioEnabled = false
    // 트윌리오 프라이빗 룸
    private var room: Room? = null
    // 트윌리오 엑세스 토큰
    private var accessToken: String? = null
    // 트윌리오 룸 이름
    private lateinit var roomName: String
    // 로컬 오디오 트랙
    private var localAudioTrack: LocalAudioTrack? = null
    // 로컬 비디오 트랙
    private var localVideoTrack: LocalVideoTrack? = null
    // 카메라 비디오 캡처
    private var cameraCapturer: Camera2Capturer? = null
    // 카메라 enumerator
    private lateinit var camera2Enumerator: Camera2Enumerator
    // 미디어 플레이어
    private val mediaPlayer = MediaPlayer()
    // 통화 전 오디오 모드와 스피커폰 상태 (종료 시 복원)
    private var previousAudioMode = AudioManager.MODE_NORMAL
    private var previousSpeakerphoneOn = false
    //endregion

    //region Life cycle method
    /**
     * 액티비티 생성 시 호출됨
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_twilio_video)
        
        camera2Enumerator = Camera2Enumerator(this)
        
        val marketScheme = getString(R.string.market_scheme)
        // Screen capture is blocked unless the market scheme string contains "onestore".
        var enablePrivacy = true
        marketScheme?.let {
            if (it.contains("onestore")) {
                enablePrivacy = false
            }
        }
        
        enablePrivacy?.let {
            if (it) {
                window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            }
        }
        
        // Keeps the screen awake for the whole call.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        
        hideSystemUi()
        
        // 안내 문구 설정
        findViewById<OutlineTextView>(R.id.noticeText).let {
            it.text = Preferences.getStrangerName()
        }
        
        // 통화 대기중인 상태 음악 재생
        startPlayback()
        
        // Intent 데이터 체크
        intent.let {
            accessToken = it.getStringExtra("twilio.access.token")
            // The room name extra is required; if it is missing, this throws.
            roomName = it.getStringExtra("twilio.room.name")!!
            // Both tracks start enabled when their extras are absent.
            videoEnabled = it.getBooleanExtra("twilio.video.enabled", true)
            audioEnabled = it.getBooleanExtra("twilio.audio.enabled", true)
        }
        
        // 오디오 매니저 초기화
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Routes call audio to the loudspeaker before any track or player output starts.
        audioManager.let {
            previousAudioMode = it.mode
            previousSpeakerphoneOn = it.isSpeakerphoneOn
            // 명시적으로 스피커폰을 켬
            it.isSpeakerphoneOn = true
            // 통화 모드로 설정 (인터넷 통화)
            it.mode = AudioManager.MODE_IN_COMMUNICATION
        }
        
        // 로컬 오디오 트랙 생성
        localAudioTrack = LocalAudioTrack.create(this, audioEnabled)
        
        // 로컬 비디오 트랙 생성
        cameraCapturer = Camera2Capturer(this, findFrontCamera())
        // The capturer above always starts on the front camera, and the video track is created
        // even when video starts disabled.
        localVideoTrack = LocalVideoTrack.create(this, videoEnabled, cameraCapturer!!)
        localVideoTrack?.addSink(findViewById<VideoView>(R.id.localVideoView))
        
        // 로컬 비디오 화면 반전
        findViewById<VideoView>(R.id.localVideoView).let {
            // Mirrored because the preview starts on the front camera.
            it.setMirror(true)
        }
        
        // Icons must reflect the flags read from the intent above.
        updateCameraButton()
        updateVideoButton()
        updateAudioButton()
        
        // 트윌리오 룸에 접속
        showMessage(R.string.connecting)
        // Local tracks must already exist, because ConnectOptions captures them here.
        connectToRoom()
        
        // 종료 이벤트를 받으면 액티비티 종료
        lifecycleScope.launchWhenCreated {
            EventBus.instance.subscribe(FinishEvent::class.java) {
                finish()
            }
        }
        
        // 로컬 비디오와 상대방 화면 크기 전환
        findViewById<ImageView>(R.id.resizeButton).let {
            it.setOnClickListener {
                val localVideoView = findViewById<VideoView>(R.id.localVideoView)
                val remoteVideoLayout = findViewById<LinearLayout>(R.id.remoteVideoContainer)
                
                val localVideoParams = localVideoView.layoutParams as LinearLayout.LayoutParams
                // Both views always get the same weight: 0.5 each when videoExpanded is false, and
                // back to 1 on the next tap.
                localVideoParams.weight = if (videoExpanded) 1f else .5f
                
                val remoteVideoParams = remoteVideoLayout.layoutParams as LinearLayout.LayoutParams
                remoteVideoParams.weight = if (!videoExpanded) .5f else 1f
                
                localVideoView.layoutParams = localVideoParams
                remoteVideoLayout.layoutParams = remoteVideoParams
                
                // Flipped after applying, so the next tap reverses this one.
                videoExpanded = !videoExpanded
            }
        }
        
        // 화면 터치 시 버튼 영역 표시/숨기기
        findViewById<RelativeLayout>(R.id.rootLayout).let {
            it.setOnTouchListener { _, _ ->
                val buttonLayout = findViewById<LinearLayout>(R.id.buttonLayout)
                val isShown = (View.VISIBLE == buttonLayout.visibility)
                // Flips on every touch event that reaches this listener, not only taps.
                buttonLayout.visibility = if (isShown) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                false
            }
        }
        
        // 전후면 변경
        findViewById<CircleImageView>(R.id.switchCameraButton).let {
            it.setOnClickListener {
                // Any camera other than the back one switches to back; the back camera switches to
                // front.
                val isBackCamera = cameraCapturer!!.cameraId == findBackCamera()
                cameraCapturer!!.switchCamera(
                    if (isBackCamera) {
                        findFrontCamera()
                    } else {
                        findBackCamera()
                    }
                )

                findViewById<VideoView>(R.id.localVideoView).let {
                    // Only the front camera preview is mirrored.
                    it.setMirror(cameraCapturer!!.cameraId == findFrontCamera())
                }
                
                updateCameraButton()
            }
        }
        
        // 비디오 허용, 비허용
        findViewById<CircleImageView>(R.id.videoButton).let {
            it.setOnClickListener {
                videoEnabled = !videoEnabled
                // The same track is toggled in place; nothing is recreated or reconnected.
                localVideoTrack?.enable(videoEnabled)
                updateVideoButton()
            }
        }
        
        // 오디오 허용, 비허용
        findViewById<CircleImageView>(R.id.audioButton).let {
            it.setOnClickListener {
                audioEnabled = !audioEnabled
                localAudioTrack?.enable(audioEnabled)
                updateAudioButton()
            }
        }
        
        // 통화 종료
        findViewById<CircleImageView>(R.id.endCallButton).let {
            it.setOnClickListener {
                finish()
            }
        }
        
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Back asks for confirmation instead of leaving the call at once.
                AlertDialog
                    .Builder(this@TwilioVideoActivity)
                    .setTitle(R.string.end_call_title)
                    .setMessage(R.string.end_call_message)
                    .setPositiveButton(R.string.confirm) { dialog, id ->
                        finish()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            }
        })
    }
    
    /**
     * 액티비티 완전 종료 시 호출됨
     */
    override fun onDestroy() {
        super.onDestroy()
    
        // A track is null when its permission was not granted.
        localAudioTrack?.release()
        localVideoTrack?.release()
        // room stays null if connectToRoom never assigned it.
        room?.disconnect()
    
        stopPlayback()
        (getSystemService(Context.AUDIO_SERVICE) as AudioManager).let {
            it.mode = previousAudioMode
            it.isSpeakerphoneOn = previousSpeakerphoneOn
        }
    }
    
    /**
     * 포커스 변경 시 전체화면 모드 유지
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
    
        // Reapplies the immersive flags when focus returns, for example after the back dialog
        // closes.
        hideSystemUi()
    }
    
    //endregion
    
    //region Custom method
    /**
     * 트윌리오 룸 접속
     */
    private fun connectToRoom() {
        // The access token extra must be present; a null token throws here.
        val connectOptions = ConnectOptions
            .Builder(accessToken!!)
            .roomName(roomName)
            .audioTracks(listOfNotNull(localAudioTrack))
            .videoTracks(listOfNotNull(localVideoTrack))
            .build()
    
        // Kept so onDestroy can disconnect. Room events arrive on roomListener.
        room = Video.connect(this, connectOptions, roomListener)
    }
    
    /**
     * 트윌리오 방 이벤트 리스너
     */
    private val roomListener = object : RoomListenerAdapter() {
        // For participants already in the room, only the first one gets a listener, so this
        // expects a one-to-one call.
        override fun onConnected(room: Room) {
            val participants = room.remoteParticipants
            if (participants?.isNotEmpty() == true) {
                participants[0].setListener(participantListener)
            }
        }

        override fun onParticipantConnected(
            room: Room,
            remoteParticipant: RemoteParticipant
        ) {
            // A participant who joins later gets the same listener.
            remoteParticipant.setListener(participantListener)
        }

        // Any participant leaving ends the call.
        override fun onParticipantDisconnected(
            room: Room,
            remoteParticipant: RemoteParticipant
        ) {
            // 상대방이 끊었을 경우 메세지 출력
            Toast.makeText(
                this@TwilioVideoActivity,
                getString(R.string.partner_left),
                Toast.LENGTH_SHORT
            ).show()
            // 액티비티 종료
            finish()
        }
        
        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            showMessage(R.string.reconnecting)
        }

        // A room that cannot be joined, or is lost for good, ends the call.
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            finish()
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            finish()
        }
        
        override fun onReconnected(room: Room) {
            // Hides the status text and stops the waiting sound, as on first remote video.
            hideStatus()
        }
    }
    
    /**
     * 트윌리오 방 참여자 이벤트 리스너
     */
    private val participantListener = object : ParticipantListenerAdapter() {
        override fun onVideoTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteVideoTrackPublication: RemoteVideoTrackPublication,
            remoteVideoTrack: RemoteVideoTrack
        ) {
            // The first remote video ends the waiting state, hiding the texts and stopping the
            // music.
            hideStatus()
            // 상대방 비디오 화면 미러링 적용
            findViewById<VideoView>(R.id.remoteVideoView).setMirror(true)
            // 상대방 비디오 화면을 리모트 VIEW에 뿌림
            remoteVideoTrack.addSink(findViewById<VideoView>(R.id.remoteVideoView)!!)
        }
    }
    
    /**
     * 통화중 안내 메세지 숨기기
     */
    private fun hideStatus() {
        findViewById<OutlineTextView>(R.id.statusText).let {
            it.visibility = View.GONE
        }
        findViewById<OutlineTextView>(R.id.noticeText).let {
            it.visibility = View.GONE
        }
        // 뮤직 미디어 플레이어 리소스 해제
        stopPlayback()
    }
    
    /**
     * 통화중 안내 메세지 출력
     */
    private fun showMessage(messageId: Int) {
        // Also re-shows the notice text that hideStatus hid.
        findViewById<OutlineTextView>(R.id.statusText).let {
            it.setText(messageId)
        }
        findViewById<OutlineTextView>(R.id.noticeText).let {
            it.visibility = View.VISIBLE
        }
        findViewById<OutlineTextView>(R.id.statusText).let {
            it.visibility = View.VISIBLE
        }
    }
    
    /**
     * 음악 재생
     */
    private fun startPlayback() {
        // 리소스에서 음악파일을 가져옴
        val audioFile = resources.openRawResourceFd(R.raw.waiting_sound)
        mediaPlayer.apply {
            // Plays on the voice call stream, matching the communication mode set in onCreate.
            setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
            setOnPreparedListener {
                // Loops until stopPlayback stops it.
                isLooping = true
                start()
            }
        }
        
        try {
            mediaPlayer.setDataSource(
                audioFile.fileDescriptor, audioFile.startOffset, audioFile.length
            )
            // Asynchronous: playback starts in the prepared listener above, not here.
            mediaPlayer.prepareAsync()
            // MediaPlayer allows closing the descriptor once setDataSource has returned.
            audioFile.close()
        } catch (exception: IOException) {
        }
    }
    
    /**
     * 음악 재생 중지
     */
    private fun stopPlayback() {
        try {
            // Stops only while playing, and releases in any case, so a player still preparing
            // never starts. Called from both hideStatus and onDestroy.
            if (mediaPlayer.isPlaying) {
                mediaPlayer.stop()
            }
            mediaPlayer.release()
        } catch (exception: Exception) {
        }
    }
    
    /**
     * 후면 카메라 찾기
     */
    private fun findBackCamera(): String {
        // first{} throws NoSuchElementException if no back-facing camera exists.
        return camera2Enumerator.deviceNames.first { device ->
            camera2Enumerator.isBackFacing(device)
        }
    }

    /**
     * 전면 카메라 찾기
     */
    private fun findFrontCamera(): String {
        // first{} throws NoSuchElementException if no front-facing camera exists.
        return camera2Enumerator.deviceNames.first { device ->
            camera2Enumerator.isFrontFacing(device)
        }
    }

    /**
     * 액티비티 전체화면 모드
     */
    private fun hideSystemUi() {
        val contentView = window.decorView
        // Sticky immersive mode: a swipe shows the bars briefly, then they hide again.
        contentView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
    
    /**
     * 음성 상태 아이콘 업데이트
     */
    private fun updateAudioButton() {
        findViewById<CircleImageView>(R.id.audioButton).let {
            it.setImageResource(
                if (audioEnabled) {
                    R.drawable.ic_mic_on
                } else {
                    R.drawable.ic_mic_off
                }
            )
        }
    }

    /**
     * 비디오 상태 아이콘 업데이트
     */
    private fun updateVideoButton() {
        findViewById<CircleImageView>(R.id.videoButton).let {
            it.setImageResource(
                if (videoEnabled) {
                    R.drawable.ic_video_on
                } else {
                    R.drawable.ic_video_off
                }
            )
        }
    }

    /**
     * 카메라 상태 아이콘 업데이트
     */
    private fun updateCameraButton() {
        // Front icon only when the current id equals the front camera id; anything else shows
        // rear.
        val cameraId: String = cameraCapturer!!.cameraId
        findViewById<CircleImageView>(R.id.switchCameraButton).let {
            it.setImageResource(
                if (cameraId == findFrontCamera()) {
                    R.drawable.ic_camera_front
                } else {
                    R.drawable.ic_camera_rear
                }
            )
        }
    }
    //endregion

}
