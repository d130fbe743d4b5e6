package kr.pelvara.common.twilio

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope

import bus.EventBus
import event.FinishEvent
import base.BaseActivity
import app.chatting.presenter.DrawableRes
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.RawIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import core.Preferences

import app.twilio.listeners.ParticipantListenerAdapter
import app.twilio.listeners.RoomListenerAdapter

import com.twilio.video.ConnectOptions
import com.twilio.video.LocalAudioTrack
import com.twilio.video.RemoteAudioTrack
import com.twilio.video.RemoteAudioTrackPublication
import com.twilio.video.RemoteParticipant
import com.twilio.video.Room
import com.twilio.video.TwilioException
import com.twilio.video.Video

import de.hdodenhof.circleimageview.CircleImageView

import java.io.IOException
import kotlinx.coroutines.launch

class TwilioVoiceActivity : BaseActivity(), SensorEventListener {

    ////////////////////////////////////////////////////////
    // Variable
    ////////////////////////////////////////////////////////
    private var room: Room? = null
    private var accessToken: String? = null
    private lateinit var roomName: String
    private var localAudioTrack: LocalAudioTrack? = null
    private val ringbackPlayer = MediaPlayer()
    // The audio mode and speakerphone setting from before the call, given back in onDestroy.
    private var previousAudioMode = AudioManager.MODE_NORMAL
    private var previousSpeakerphoneOn = false
    /**
     * Only distance readings are used, so accuracy changes are ignored.
     */
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {

    }

    ////////////////////////////////////////////////////////
    // AppCompatActivity implement
    ////////////////////////////////////////////////////////
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(LayoutIds.activityVoiceCall)

        // Configure the twilio activity window
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        hideSystemUi()

        // Get the accessToken from activity extras
        accessToken = intent.getStringExtra("twilio.access.token")
        // A missing room name extra throws here and ends onCreate.
        roomName = intent.getStringExtra("twilio.room.name")!!

        // Configure our UI titles
        findViewById<TextView>(ViewIds.nameText).text = Preferences.getStrangerName()

        // Configure the audio manager
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        previousAudioMode = audioManager.mode
        previousSpeakerphoneOn = audioManager.isSpeakerphoneOn
        // The call starts on the earpiece, and the speaker button toggles this later.
        audioManager.isSpeakerphoneOn = false
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION

        // CreateAndroid localAudioTrack
        localAudioTrack = LocalAudioTrack.create(this, true)

        // Prepare ringback
        prepareRingback()

        // Wait for the the call to be connected
        showStatusText(StringIds.callWaiting)
        // This must run after localAudioTrack is created, because the connect options publish that
        // track.
        connectToRoom()

        lifecycleScope.launch {
            EventBus.instance.subscribe(FinishEvent::class.java) {
                // FinishEvent 이벤트가 발생한 경우 실행할 구문
                finish()
            }
        }

        // Handle mic mute button
        findViewById<View>(ViewIds.micButton)
            .setOnClickListener {
                // The icon is chosen from the track state after the toggle; without the microphone
                // there is no track and the icon shows it off.
                localAudioTrack?.let { track -> track.enable(!track.isEnabled) }
                (it as CircleImageView).setImageResource(
                    if (localAudioTrack?.isEnabled == true) DrawableRes.micOn else DrawableRes.micOff
                )
            }

        // Handle speaker mute button
        findViewById<View>(ViewIds.speakerButton)
            .setOnClickListener {
                audioManager.isSpeakerphoneOn = !audioManager.isSpeakerphoneOn
                // The communication mode is set again after every speaker toggle.
                audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
                findViewById<CircleImageView>(ViewIds.speakerButton).setImageResource(
                    if (audioManager.isSpeakerphoneOn) DrawableRes.speakerOn else DrawableRes.speakerOff
                )
            }

        // Handle disconnect button
        findViewById<View>(ViewIds.disconnectButton)
            .setOnClickListener { onBackPressed() }
        // Swallow touches while the proximity cover is shown
        findViewById<View>(ViewIds.proximityCover)
            .setOnClickListener { }
        // Back presses, including the disconnect button, ask for confirmation instead of finishing
        // straight away.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                AlertDialog.Builder(this@TwilioVoiceActivity)
                    .setTitle(StringIds.endCallTitle).setMessage(StringIds.endCallMessage)
                    .setPositiveButton(StringIds.confirm) { dialog, which ->
                        finish()
                    }.setNegativeButton(StringIds.cancel, null).show()
            }
        })
    }

    /**
     * The track, the room and the ringback are each released only if present, so a partly set-up
     * activity still cleans up. The audio mode and speakerphone go back to what they were.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (localAudioTrack != null) {
            localAudioTrack!!.release()
        }
        if (room != null) {
            room!!.disconnect()
        }
        releaseRingback()
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        audioManager.mode = previousAudioMode
        audioManager.isSpeakerphoneOn = previousSpeakerphoneOn
    }

    override fun onPause() {
        super.onPause()
        // The proximity listener is registered only while the activity is resumed, paired with
        // onResume.
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensorManager.unregisterListener(this)
    }

    override fun onResume() {
        super.onResume()
        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY)
        sensorManager.registerListener(this, proximity, SensorManager.SENSOR_DELAY_UI)
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor.type == Sensor.TYPE_PROXIMITY) {
            // Only an exact reading of 0 counts as near and shows the cover. Any other distance
            // hides it.
            if (event.values[0] == 0f) {
                findViewById<View>(ViewIds.proximityCover).visibility = View.VISIBLE
            } else {
                findViewById<View>(ViewIds.proximityCover).visibility = View.GONE
            }
        }
    }

    /**
     * The immersive flags are applied again whenever focus returns.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        hideSystemUi()
    }

    ////////////////////////////////////////////////////////
    // Feature
    ////////////////////////////////////////////////////////
    /*
     * Room events listener   - roomListener
     * Participant events listener - audioTrackListener
     */
    private val roomListener: RoomListenerAdapter = object : RoomListenerAdapter() {
        override fun onConnected(room: Room) {
            // Participants already in the room do not fire onParticipantConnected, so only the
            // first one found on connect gets the listener here.
            if (!room.remoteParticipants.isNullOrEmpty()) {
                room.remoteParticipants[0].setListener(audioTrackListener)
            }
        }

        override fun onParticipantConnected(
            room: Room,
            remoteParticipant: RemoteParticipant
        ) {
            remoteParticipant.setListener(audioTrackListener)
        }

        override fun onParticipantDisconnected(
            room: Room,
            remoteParticipant: RemoteParticipant
        ) {
            Toast.makeText(
                this@TwilioVoiceActivity,
                getString(StringIds.participantDisconnected),
                Toast.LENGTH_SHORT
            ).show()
            // Any participant leaving ends this call, not just the one being listened to.
            finish()
        }

        override fun onReconnected(room: Room) {
            hideReconnectingStatus()
        }

        override fun onReconnecting(room: Room, twilioException: TwilioException) {
            showStatusText(StringIds.reconnecting)
        }

        // A room that cannot be joined, or is lost for good, ends the call.
        override fun onConnectFailure(room: Room, twilioException: TwilioException) {
            finish()
        }

        override fun onDisconnected(room: Room, twilioException: TwilioException?) {
            finish()
        }
    }
    private val audioTrackListener: ParticipantListenerAdapter = object : ParticipantListenerAdapter() {
        override fun onAudioTrackSubscribed(
            remoteParticipant: RemoteParticipant,
            remoteAudioTrackPublication: RemoteAudioTrackPublication,
            remoteAudioTrack: RemoteAudioTrack
        ) {
            // Remote audio arriving means the call is live, so the status text and ringback are
            // cleared.
            hideReconnectingStatus()
        }
    }
    private fun connectToRoom() {
        // A missing token extra is tolerated in onCreate but throws here.
        val connectOptions = ConnectOptions.Builder(accessToken!!)
            .roomName(roomName)
            .audioTracks(listOfNotNull(localAudioTrack))
            .build()
        room = Video.connect(this, connectOptions, roomListener)
    }
    private fun hideReconnectingStatus() {
        // INVISIBLE keeps the layout space, so the buttons do not shift when the status hides.
        findViewById<TextView>(ViewIds.statusText).visibility = View.INVISIBLE
        releaseRingback()
    }
    private fun showStatusText(messageId: Int) {
        findViewById<TextView>(ViewIds.statusText).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.statusText).text = getString(messageId)
    }
    private fun hideSystemUi() {
        val decorView = window.decorView
        // With sticky immersive mode, a swipe shows the navigation bar only briefly.
        val options = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        decorView.systemUiVisibility = options
    }
    private fun prepareRingback() {
        val ringbackAssetDescriptor = resources.openRawResourceFd(RawIds.ringback)
        // The voice-call stream keeps the ringback on the same earpiece route that
        // MODE_IN_COMMUNICATION selects.
        ringbackPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
        // Playback starts only once the async prepare completes, and it loops until
        // releaseRingback stops it.
        ringbackPlayer.setOnPreparedListener { ringbackPlayer.apply { isLooping = true; start() } }
        try {
            ringbackPlayer.setDataSource(ringbackAssetDescriptor.fileDescriptor, ringbackAssetDescriptor.startOffset, ringbackAssetDescriptor.length)
            ringbackPlayer.prepareAsync()
            ringbackAssetDescriptor.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }
    /**
     * The player is stopped if it is playing, and released in any case, so a ringback still
     * preparing never starts. A second call after release makes isPlaying throw
     * IllegalStateException, which the catch swallows, so this can run from both the connected
     * callbacks and onDestroy.
     */
    private fun releaseRingback() {
        try {
            if (ringbackPlayer.isPlaying) {
                ringbackPlayer.stop()
            }
            ringbackPlayer.release()
        } catch (e: Exception) {
            // Ignore exception
        }
    }
}
