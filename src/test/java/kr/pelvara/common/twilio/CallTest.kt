/*
 * Tests rely on static `Room` helpers to see what a call publishes and to add or remove remote
 * participants. The chat-based tests read point balances: after `buyPoints()` the user has 100, a
 * face talk costs 30 (100 to 70), a voice talk 20 (100 to 80), and joining from a balloon or a
 * repeated room is free. The control tests instead build a call screen directly from a room and
 * token fetched through ApiClient. `device()` runs before every test so the call screens find
 * microphone and camera permissions and a back and front camera. JUnit makes a new instance per
 * test, so each test has its own `other` phone.
 */
package kr.pelvara.common.twilio

import android.Manifest
import android.content.Intent
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.twilio.video.Room
import common.utils.ApiClient
import core.Preferences
import kotlinx.coroutines.runBlocking
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.ChatScreen
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.widget.AttachView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Face talk and voice talk: from a chat's call button through the description dialogs to the call
 * screens over the Twilio stand-in, and joining a call from a balloon.
 */
class CallTest : AppTest() {

    /**
     * Created with the test instance, so every test talks to a fresh second phone.
     */
    private val other = OtherPhone(server)

    @Before
    fun device() {
        val app = RuntimeEnvironment.getApplication()
        // Calls need both permissions; individual tests deny or grant them again to check each
        // path.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val cameras = shadowOf(app.getSystemService(CameraManager::class.java))
        // Registers camera "0" facing back and "1" facing front, so the video screen has a front
        // camera to start with.
        mapOf("0" to CameraCharacteristics.LENS_FACING_BACK, "1" to CameraCharacteristics.LENS_FACING_FRONT).forEach { (id, facing) ->
            val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(characteristics).set(CameraCharacteristics.LENS_FACING, facing)
            cameras.addCamera(id, characteristics)
        }
        // The waiting sounds are raw resources the host's player knows nothing of.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
    }

    /** The app's user chats with the other phone. */
    private fun chat(): ChattingActivity = ChatScreen(this).also { buyPoints(); it.match(other) }.activity

    private fun openAttachPanel(activity: ChattingActivity) {
        // No soft keyboard opens under Robolectric: the panel is given a keyboard height as one would give it.
        activity.findViewById<AttachView>(R.id.attachView).setKeyboardHeight(600)
        // The image button opens the attach panel that holds the call button.
        activity.findViewById<View>(R.id.imageButton).performClick()
        // `isShown` also checks every ancestor, so this waits until the panel is really visible.
        waitUntil { activity.findViewById<View?>(R.id.callButton)?.isShown == true }
    }

    /** Presses the call button and the choice at that index; answers the description dialog's view. */
    private fun callDialog(activity: ChattingActivity, choice: Int, tag: String): View {
        // The call button opens a chooser dialog that is a DialogFragment with a list; the wait is
        // on its tag.
        activity.findViewById<View>(R.id.callButton).performClick()
        waitUntil { activity.supportFragmentManager.findFragmentByTag("CallTypeSelectDialog") != null }
        val choices = (activity.supportFragmentManager.findFragmentByTag("CallTypeSelectDialog") as DialogFragment).dialog as AlertDialog
        // Position 0 picks face talk, 1 voice talk, as the tests below use them.
        choices.listView.performItemClick(null, choice, 0)
        return dialogView(activity, tag)
    }

    private fun dialogView(activity: ChattingActivity, tag: String): View {
        // The description dialog's view is created after a later pass, so the wait is on the view
        // and not just the fragment.
        waitUntil { activity.supportFragmentManager.findFragmentByTag(tag)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag)!!.requireView()
    }

    /** The call screen that the activity started last, created as the app created it. */
    private fun <T : android.app.Activity> started(activity: ChattingActivity, screen: Class<T>): T {
        var intent: Intent? = null
        // Intents for other screens are popped and dropped while waiting; the matching one is kept
        // for the room name and token extras.
        waitUntil { shadowOf(activity).nextStartedActivity?.takeIf { it.component?.className == screen.name }?.also { intent = it } != null }
        // Building with the app's own intent makes the screen start exactly as the app asked.
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    private fun row(activity: ChattingActivity, id: Int): View {
        val list = activity.findViewById<ListView>(R.id.list)
        lateinit var found: View
        waitUntil {
            // The ListView is measured and laid out by hand on every poll, so rows for newly
            // arrived messages become child views.
            list.measure(0, 0)
            list.layout(0, 0, 1080, 1920)
            (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(id) }.firstOrNull { it.isShown }
                ?.also { found = it } != null
        }
        return found
    }

    /**
     * A measure spec that forces this exact size.
     */
    private fun exactly(size: Int) = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)

    private fun me() = server.backend.user(Preferences.userId())!!

    /**
     * The room name travels in this extra, so both rejoin checks compare rooms through it.
     */
    private fun roomName(intent: Intent) = intent.getStringExtra("twilio.room.name")!!

    @Test
    fun faceTalkFromChat() {
        val activity = chat()
        openAttachPanel(activity)
        val dialog = callDialog(activity, 0, "twilioFacetalkDescriptionDialog")
        // The dialog shows the user's current points, 100 before the call.
        assertEquals("100", dialog.findViewById<TextView>(R.id.pointText).text.toString())
        dialog.findViewById<View>(R.id.startButton).performClick()

        val call = started(activity, TwilioVideoActivity::class.java)
        val room = roomName(call.intent)
        // The call counts as started once the room publishes both audio and video.
        waitUntil { Room.isPublishingAudio(room) && Room.isPublishingVideo(room) }
        // Starting the face talk cost 30 points, 100 to 70.
        assertEquals(70, me().point)
        // The other phone is invited by the face talk message, and my balloon shows it.
        waitUntil { other.events("FACETALK_MESSAGE").any { it["roomName"].asString == room } }
        // My own face-talk balloon must appear in the chat list.
        row(activity, R.id.textViewFaceTalkMe)

        // The partner joins with audio and video, which hides the waiting status.
        Room.addRemoteParticipant(room, "user-${other.id}", true, true)
        waitUntil { call.findViewById<View>(R.id.statusText).visibility == View.GONE }
        // When the partner leaves, the call screen ends itself with a toast.
        Room.removeRemoteParticipant(room, "user-${other.id}")
        waitUntil { call.isFinishing }
        assertEquals(call.getString(R.string.partner_left), ShadowToast.getTextOfLatestToast())

        // My own balloon joins the same room again, for free.
        row(activity, R.id.textViewFaceTalkMe).performClick()
        // The balloon reopens the description dialog, now with the cost section hidden.
        val rejoin = dialogView(activity, "twilioFacetalkDescriptionDialog")
        assertEquals(View.GONE, rejoin.findViewById<View>(R.id.pointLayout).visibility)
        rejoin.findViewById<View>(R.id.startButton).performClick()
        assertEquals(room, roomName(started(activity, TwilioVideoActivity::class.java).intent))
        // Rejoining did not charge again.
        assertEquals(70, me().point)
    }

    @Test
    fun voiceTalkFromChat() {
        val activity = chat()
        openAttachPanel(activity)
        // Choice 1 is voice talk, with its own dialog tag and button ids.
        val dialog = callDialog(activity, 1, "twilioVoiceTalkDescriptionDialog")
        dialog.findViewById<View>(R.id.button_start).performClick()

        val call = started(activity, TwilioVoiceActivity::class.java)
        val room = roomName(call.intent)
        waitUntil { Room.isPublishingAudio(room) }
        // A voice talk costs 20 points, 100 to 80.
        assertEquals(80, me().point)
        waitUntil { other.events("VOICETALK_MESSAGE").any { it["roomName"].asString == room } }
        // The chat adapter holds a message of my voice-talk type.
        assertTrue(activity.findViewById<ListView>(R.id.list).adapter.let { list ->
            (0 until list.count).any { (list.getItem(it) as Message).type == Message.MessageType.ME_VOICE_TALK }
        })

        // The partner joins with audio but no video.
        Room.addRemoteParticipant(room, "user-${other.id}", true, false)
        // The voice screen hides its status as INVISIBLE, not GONE as the video screen does.
        waitUntil { call.findViewById<View>(R.id.statusText).visibility == View.INVISIBLE }
        Room.removeRemoteParticipant(room, "user-${other.id}")
        waitUntil { call.isFinishing }
    }

    @Test
    fun joinFromReceivedBalloons() {
        // The ChatScreen is kept so its activity controller can pause and resume the chat.
        val screen = ChatScreen(this).also { buyPoints(); it.match(other) }
        val activity = screen.activity
        // The other phone makes a voice and a video room and invites me to each.
        other.buyPoints()
        // For each room type the other phone makes a room and sends its message; the path comes
        // from the lowercased type name, so VOICETALK posts to `voicetalk-message/send`.
        TwilioRoomType.values().forEach { type ->
            val room = other.postForm("api/v1/twilio/rooms", "type" to type).asJsonObject["name"].asString
            other.post("api/v1/${type.name.lowercase()}-message/send", """{"otherUserId":${Preferences.userId()},"callId":"$room"}""")
        }
        // Waits for the received voice balloon.
        val voice = row(activity, R.id.textViewVoiceTalkOther)
        // The time shows in the voice balloon's own row.
        assertTrue((voice.parent as View).findViewById<TextView>(R.id.textViewVoiceTalkOtherReceivedAt).text.isNotEmpty())
        // A voice talk needs no camera.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        voice.performClick()
        dialogView(activity, "twilioVoicetalkDescriptionDialog").findViewById<View>(R.id.button_start).performClick()
        // The app goes to the background while the token is on its way: the call opens all the same.
        screen.controller.pause().stop()
        // Reading the started intent while the chat is stopped shows the call opened in the
        // background.
        val voiceRoom = roomName(started(activity, TwilioVoiceActivity::class.java).intent)
        screen.controller.restart().resume()
        // The room joined is the voice room the other phone made.
        assertEquals(TwilioRoomType.VOICETALK.name, server.backend.twilioRooms().single { it.name == voiceRoom }.type)

        // The camera comes back for the face talk.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        row(activity, R.id.textViewFaceTalkOther).performClick()
        dialogView(activity, "twilioFacetalkDescriptionDialog").findViewById<View>(R.id.startButton).performClick()
        // The chat goes to the background again and is left stopped.
        screen.controller.pause().stop()
        val faceRoom = roomName(started(activity, TwilioVideoActivity::class.java).intent)
        assertEquals(TwilioRoomType.FACETALK.name, server.backend.twilioRooms().single { it.name == faceRoom }.type)
        // Joining is free.
        assertEquals(100, me().point)
    }

    @Test
    fun tooFewPointsKeepStartDisabled() {
        val activity = chat()
        // Giving 90 of the 100 points away leaves 10, under the price of both calls.
        runBlocking { ApiClient.api.transferPoint(other.id, 90) }
        openAttachPanel(activity)
        listOf(
            Triple(0, "twilioFacetalkDescriptionDialog", listOf(R.id.pointText, R.id.pointShortageText, R.id.startButton, R.id.cancelButton)),
            Triple(1, "twilioVoiceTalkDescriptionDialog", listOf(R.id.text_point, R.id.text_not_enough_point, R.id.button_start, R.id.button_cancel))
        ).forEach { (choice, tag, ids) ->
            val dialog = callDialog(activity, choice, tag)
            // Each triple is the chooser position, the dialog tag and that dialog's ids for
            // points, shortage note, start and cancel; the points read 10 here.
            assertEquals("10", dialog.findViewById<TextView>(ids[0]).text.toString())
            assertEquals(View.VISIBLE, dialog.findViewById<View>(ids[1]).visibility)
            // With too few points start stays disabled.
            assertFalse(dialog.findViewById<View>(ids[2]).isEnabled)
            dialog.findViewById<View>(ids[3]).performClick()
            // The dialog must be gone before the next round, since `callDialog` finds dialogs by
            // tag.
            waitUntil { activity.supportFragmentManager.findFragmentByTag(tag) == null }
        }
        // No room was created for this user by either dialog.
        assertTrue(server.backend.twilioRooms().none { it.ownerId == Preferences.userId() })
    }

    /** A call screen as the app starts it, for a room the app's user made. */
    private fun <T : android.app.Activity> call(screen: Class<T>, type: TwilioRoomType): Pair<T, String> {
        // Points are bought first so the backend lets the user make a room.
        buyPoints()
        // The room and its token come from the same API the app uses, and go in the same extras.
        val room = runBlocking { ApiClient.api.createTwilioRoom(type).body()!!.name }
        val token = runBlocking { ApiClient.api.getTwilioAccessToken(room).body()!!.token }
        val intent = Intent(RuntimeEnvironment.getApplication(), screen)
            .putExtra("twilio.access.token", token).putExtra("twilio.room.name", room)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        // Returns only once the screen is publishing audio in the room.
        waitUntil { Room.isPublishingAudio(room) }
        return activity to room
    }

    @Test
    fun videoCallControls() {
        val (call, room) = call(TwilioVideoActivity::class.java, TwilioRoomType.FACETALK)

        // The audio button mutes the microphone in the room.
        call.findViewById<View>(R.id.audioButton).performClick()
        assertFalse(Room.isPublishingAudio(room))
        // The video button stops and then restarts publishing video.
        call.findViewById<View>(R.id.videoButton).performClick()
        assertFalse(Room.isPublishingVideo(room))
        call.findViewById<View>(R.id.videoButton).performClick()
        assertTrue(Room.isPublishingVideo(room))

        // The camera starts at the front and switches to the back, and back again.
        val cameraIcon = { shadowOf((call.findViewById<ImageView>(R.id.switchCameraButton)).drawable).createdFromResId }
        // The icon's resource id tells which camera is in use.
        assertEquals(R.drawable.ic_camera_front, cameraIcon())
        call.findViewById<View>(R.id.switchCameraButton).performClick()
        assertEquals(R.drawable.ic_camera_rear, cameraIcon())
        call.findViewById<View>(R.id.switchCameraButton).performClick()
        assertEquals(R.drawable.ic_camera_front, cameraIcon())

        // The partner's video fills the screen; resize gives each video half.
        val heights = {
            (call.findViewById<View>(R.id.localVideoView).parent as View).measure(exactly(1080), exactly(1600))
            listOf(R.id.remoteVideoContainer, R.id.localVideoView).map { call.findViewById<View>(it).measuredHeight }
        }
        // Measuring the videos' parent at exactly 1080×1600 gives the remote video all 1600 and
        // the local none.
        assertEquals(listOf(1600, 0), heights())
        call.findViewById<View>(R.id.resizeButton).performClick()
        // After resize each video gets half, 800 of 1600.
        assertEquals(listOf(800, 800), heights())
        // A touch down on the root hides the controls.
        call.findViewById<View>(R.id.rootLayout).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        assertEquals(View.GONE, call.findViewById<View>(R.id.buttonLayout).visibility)

        // Back asks first: cancel stays in the call, confirm ends it.
        call.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling the main looper lets the cancel finish before checking that the screen stays.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(call.isFinishing)
        call.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { call.isFinishing }
    }

    @Test
    fun voiceCallControls() {
        val (call, room) = call(TwilioVoiceActivity::class.java, TwilioRoomType.VOICETALK)
        // Speakerphone state is read from the same AudioManager the screen uses.
        val audio = call.getSystemService(AudioManager::class.java)

        // The mic button stops publishing audio; the speaker starts off.
        call.findViewById<View>(R.id.micButton).performClick()
        assertFalse(Room.isPublishingAudio(room))
        assertFalse(audio.isSpeakerphoneOn)
        // The speaker button turns speakerphone on.
        call.findViewById<View>(R.id.speakerButton).performClick()
        assertTrue(audio.isSpeakerphoneOn)

        // The disconnect button also asks first; positive ends the call.
        call.findViewById<View>(R.id.disconnectButton).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { call.isFinishing }
    }

    @Test
    fun callScreensEndedEarlyLeaveNoSoundAndGiveTheAudioBack() {
        val app = RuntimeEnvironment.getApplication()
        val audio = app.getSystemService(AudioManager::class.java)
        // The waiting sounds take a second to prepare, and each screen ends before that.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 1000) }
        val players = mutableListOf<ShadowMediaPlayer>()
        // Every MediaPlayer created from here on is collected to check that none is left playing.
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        // The voice call's token is refused; the face talk then runs without the microphone.
        listOf(TwilioVoiceActivity::class.java to "", TwilioVideoActivity::class.java to "token").forEach { (screen, token) ->
            val call = Robolectric.buildActivity(screen, Intent(app, screen).putExtra("twilio.access.token", token).putExtra("twilio.room.name", "room")).setup()
            // While a call screen is up the audio mode is in-communication.
            assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
            // The empty token makes the voice screen end itself; the face talk instead mutes its
            // microphone before teardown.
            if (token.isEmpty()) waitUntil { call.get().isFinishing } else call.get().findViewById<View>(R.id.audioButton).performClick()
            // The full lifecycle runs to destroy, after which mode and speakerphone must be
            // restored.
            call.pause().stop().destroy()
            assertEquals(AudioManager.MODE_NORMAL, audio.mode)
            assertFalse(audio.isSpeakerphoneOn)
            // The microphone is denied after the first screen, so the face talk runs without it.
            shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO)
        }
        // Advancing two seconds passes the one-second preparation, so any player still set to
        // start would have started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(players.none { it.state == ShadowMediaPlayer.State.STARTED })
    }

    @Test
    fun chatEndEndsCalls() {
        // The chat makes the match whose end is tested.
        chat()
        // Both call screens run at once in this test.
        val (video, _) = call(TwilioVideoActivity::class.java, TwilioRoomType.FACETALK)
        val (voice, _) = call(TwilioVoiceActivity::class.java, TwilioRoomType.VOICETALK)
        // The other person leaves the chat: the backend's DISCONNECT ends both calls.
        other.post("api/v2/disconnect", "{}")
        // Both screens must end on the single disconnect.
        waitUntil { video.isFinishing && voice.isFinishing }
    }
}
