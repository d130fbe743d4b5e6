/*
 * Tests photos, time-limited photos, videos and voice messages in a matched chat, in both
 * directions. Setup registers a content provider answering for the device media store, clears
 * FileProvider's cache, matches this user with another phone and grants the media permissions.
 * Outgoing media go through the attach panel, a simulated camera or picker result and a confirm
 * dialog. The other phone's events and the downloaded files are then compared with what was sent.
 * Incoming media are posted by the other phone as multipart uploads, and their rows, viewers and
 * players are checked.
 */
package kr.pelvara.common.media

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.AppHolder
import app.chatting.balloon.MessageListAdapter
import common.utils.FileUtils
import core.Preferences
import kr.pelvara.common.AppTest
import kr.pelvara.common.ChattingActivity
import kr.pelvara.common.OtherPhone
import kr.pelvara.common.R
import kr.pelvara.common.chatting.ChatScreen
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.photo.MediaListActivity
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.photo.PhotoViewActivity
import kr.pelvara.common.video.VideoViewActivity
import kr.pelvara.common.widget.AttachView
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileNotFoundException
import javax.imageio.ImageIO

/**
 * Photos, videos and voice messages in a random chat, sent and received through the
 * backend stand-in, with a second person on another phone.
 */
class MediaMessageTest : AppTest() {

    /**
     * Set by the setup method before every test; activity is read through it.
     */
    private lateinit var screen: ChatScreen
    private val activity: ChattingActivity get() = screen.activity
    /**
     * The second person on the same server, made anew for each test instance.
     */
    private val other = OtherPhone(server)

    @Before
    fun matched() {
        // Queries to the MediaStore authority reach DeviceMedia, so the picker sees only the
        // test's pictures.
        Robolectric.setupContentProvider(DeviceMedia::class.java, MediaStore.AUTHORITY)
        // FileProvider keeps the folders of the first app it served for the JVM's life; each test's app has its own.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        screen = ChatScreen(this)
        screen.match(other)
        // Granted up front so that the app's permission checks pass without a prompt when media
        // buttons are pressed.
        shadowOf(AppHolder.application).grantPermissions(
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    @Test
    fun imagePickedFromTheDeviceReachesTheOther() {
        // A 40 by 30 JPEG; the other's event must report width 40 and carry exactly these bytes.
        val picture = jpeg(40, 30)
        DeviceMedia.pictures = listOf(picture)
        pickFromDevice()

        // Picking leaves a confirmation dialog on screen; confirming it sends the picture.
        confirm()
        val sent = screen.messages.last()
        assertEquals(Message.MessageType.ME_IMAGE, sent.type)
        // sending turns false once the upload finishes, and failed must still be false then.
        waitUntil { !sent.sending }
        assertFalse(sent.failed)
        // single() also asserts that exactly one image event reached the other phone.
        val event = other.events("IMAGE_MESSAGE").single()
        assertEquals(40, event["width"].asInt)
        // The file behind the event's url must equal the picked bytes exactly.
        assertArrayEquals(picture, download(event["url"].asString))
    }

    @Test
    fun timeLimitedPhotoGoesOutForTenSeconds() {
        // The camera dialog button raises a dialog that is confirmed before the capture intent is
        // answered; the second confirm, after the capture, sends the photo.
        attach(R.id.cameraDialogButton)
        confirm()
        capture(jpeg(30, 40), MediaStore.ACTION_IMAGE_CAPTURE)
        confirm()

        val sent = screen.messages.last()
        assertEquals(Message.MessageType.ME_IMAGE_TIME_OUT, sent.type)
        // The time limit is 10000 ms on the message and in the other's event alike.
        assertEquals(10000L, sent.timeout)
        waitUntil { other.events("IMAGE_TIMEOUT_MESSAGE").isNotEmpty() && !sent.sending }
        assertEquals(10000L, other.events("IMAGE_TIMEOUT_MESSAGE").single()["timeout"].asLong)
        assertEquals("Visible for 10 seconds", row(sent).findViewById<TextView>(R.id.textViewMeTimeoutImageDescription).text)
        // Once I have viewed it, a second tap says so.
        val photo = row(sent).findViewById<View>(R.id.imageViewMessageTimeoutMe)
        // The first tap views the photo, so the second one gets the already-viewed toast.
        photo.performClick()
        photo.performClick()
        assertEquals("You have already viewed this photo.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun videoGoesOutAndPlaysInItsOrientation() {
        attach(R.id.videoButton)
        // Read after the video button is pressed and before the capture; the test takes it as the
        // file the capture writes into and later compares it with the download.
        val video = FileUtils.lastFile!!
        val uri = Uri.fromFile(video)
        val source = DataSource.toDataSource(AppHolder.application, uri)
        // The metadata is keyed by the same data source the app opens. A size of 640 by 360 gives
        // the event a width of 640 and makes the player choose landscape.
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640")
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360")
        // The shadow answers frameAtTime with the frame at time 1.
        ShadowMediaMetadataRetriever.addFrame(AppHolder.application, uri, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888))
        // 2048 bytes whose values count up and wrap, since toByte keeps only the low eight bits.
        capture(ByteArray(2048) { it.toByte() }, MediaStore.ACTION_VIDEO_CAPTURE)
        confirm()

        val sent = screen.messages.last()
        assertEquals(Message.MessageType.ME_VIDEO, sent.type)
        waitUntil { other.events("VIDEO_MESSAGE").isNotEmpty() && !sent.sending }
        val event = other.events("VIDEO_MESSAGE").single()
        assertEquals(640, event["width"].asInt)
        assertArrayEquals(video.readBytes(), download(event["url"].asString))
        assertTrue(download(event["thumbnailUrl"].asString).isNotEmpty())

        row(sent).findViewById<View>(R.id.imageViewThumbnailMessageMe).performClick()
        val player = Robolectric.buildActivity(VideoViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The video is wider than it is tall, so the player requests landscape.
        assertEquals(0 /* landscape */, player.requestedOrientation)
    }

    @Test
    fun recordedVoiceMessageReachesTheOther() {
        attach(R.id.audioButton)
        // The first press of the control button creates the recording file that the test then
        // fills. The second press comes after the write, and save sends the file.
        val recorder = dialog("AudioRecordDialog")
        recorder.requireView().findViewById<View>(R.id.controlButton).performClick()
        // The microphone's recording, which the shadowed MediaRecorder does not write.
        val recording = File(AppHolder.application.cacheDir, "media").listFiles { f -> f.name.startsWith("AUD_") }!!.single()
        recording.writeBytes(ByteArray(3000) { (it % 7).toByte() })
        recorder.requireView().findViewById<View>(R.id.controlButton).performClick()
        recorder.requireView().findViewById<View>(R.id.saveButton).performClick()
        // Idling the main looper runs the posted work that adds and sends the audio message.
        shadowOf(Looper.getMainLooper()).idle()

        val sent = screen.messages.last()
        assertEquals(Message.MessageType.ME_AUDIO, sent.type)
        waitUntil { other.events("AUDIO_MESSAGE").isNotEmpty() && !sent.sending }
        // The downloaded audio must equal the bytes written into the recording file.
        assertArrayEquals(recording.readBytes(), download(other.events("AUDIO_MESSAGE").single()["url"].asString))
    }

    @Test
    fun mediaFromTheOtherShowsAndOpens() {
        val me = Preferences.userId()
        // The other phone sends one image, one video and one audio message to this user's id, with
        // sizes and dimensions as text fields.
        other.upload("api/v3/image-message/send", "image" to jpegFile(50, 20), "otherUserId" to me, "width" to 50, "height" to 20)
        other.upload("api/v2/video-message/send", "video" to bytesFile("v.mp4", 1000), "thumbImage" to jpegFile(36, 64),
            "otherUserId" to me, "thumbWidth" to 360, "thumbHeight" to 640)
        other.upload("api/v3/audio-message/send", "audio" to bytesFile("a.m4a", 800), "otherUserId" to me)
        // Waits for all three incoming messages; the destructuring below relies on them keeping
        // the upload order.
        waitUntil { screen.messages.count { it.type.otherMessage } == 3 }
        val (image, video, audio) = screen.messages.filter { it.type.otherMessage }
        listOf(image to R.id.layoutOtherImage, video to R.id.layoutOtherVideo, audio to R.id.layoutOtherAudio).forEach { (message, id) ->
            assertEquals(View.VISIBLE, row(message).findViewById<View>(id).visibility)
        }
        // The name shows once for the run of the other's messages, on a reused row too.
        val reused = row(image)
        assertEquals(View.VISIBLE, reused.findViewById<View>(R.id.textViewStrangerName).visibility)
        val list = activity.findViewById<ListView>(R.id.list)
        // Passing the image's row as the view to reuse rebinds it for the audio message, which
        // follows the image in the same run, so the name must hide again.
        list.adapter.getView(screen.messages.indexOf(audio), reused, list)
        assertEquals(View.GONE, reused.findViewById<View>(R.id.textViewStrangerName).visibility)

        row(image).findViewById<View>(R.id.imageViewMessageOther).performClick()
        val photo = shadowOf(activity).nextStartedActivity
        assertEquals(PhotoViewActivity::class.java.name, photo.component!!.className)
        // The photo viewer receives the image's url as a parcelable extra under key.photo.path.
        assertEquals(image.attachment!!.url, photo.getParcelableExtra("key.photo.path"))

        row(video).findViewById<View>(R.id.imageViewVideoMessageOther).performClick()
        val player = Robolectric.buildActivity(VideoViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The thumbnail is 360 wide and 640 high, so the player requests portrait.
        assertEquals(1 /* portrait */, player.requestedOrientation)

        // Registers a 2000 ms duration for the audio url so that the shadowed player can prepare
        // and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.attachment!!.url.toString()), ShadowMediaPlayer.MediaInfo(2000, 0))
        var played: ShadowMediaPlayer? = null
        // Keeps the shadow of the player that the dialog creates, so its state can be polled.
        ShadowMediaPlayer.setCreateListener { _, shadow -> played = shadow }
        row(audio).findViewById<View>(R.id.buttonPlayOtherAudio).performClick()
        dialog("AudioPlayDialog").requireView().findViewById<View>(R.id.controlButton).performClick()
        waitUntil { played?.state == ShadowMediaPlayer.State.STARTED }
    }

    @Test
    fun photoViewerCountsDownATimeLimitedImageOnceAndTellsALoadFailure() {
        // The other phone sends a photo with a 2000 ms time limit.
        other.upload("api/v2/image-timeout-message/send", "image" to jpegFile(20, 20), "otherUserId" to Preferences.userId(),
            "timeout" to 2000, "width" to 20, "height" to 20)
        waitUntil { screen.messages.any { it.type == Message.MessageType.OTHER_IMAGE_TIME_OUT } }
        val image = row(screen.messages.last()).findViewById<View>(R.id.imageViewMessageOtherTimeout)

        image.performClick()
        val viewer = Robolectric.buildActivity(PhotoViewActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        val countdown = viewer.findViewById<TextView>(R.id.text_countdown)
        // With a 2000 ms limit the countdown passes "1 s" and the viewer then finishes itself; the
        // 10-second waits leave room for both.
        waitUntil(10000) { countdown.text == "1 s" }
        waitUntil(10000) { viewer.isFinishing }

        image.performClick()
        // The second tap starts no viewer and shows the already-viewed toast instead.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("This photo has already been viewed.", ShadowToast.getTextOfLatestToast())

        // A photo path with no uploaded file behind it, so loading fails and the viewer shows its
        // failure toast.
        val missing = Intent(activity, PhotoViewActivity::class.java).putExtra("key.photo.path", Uri.parse(server.baseUrl + "files/0"))
        Robolectric.buildActivity(PhotoViewActivity::class.java, missing).setup()
        waitUntil(10000) { ShadowToast.getTextOfLatestToast() == "The photo could not be loaded." }
    }

    @Test
    fun imagesOver5MbAndVideosOver30MbAreRefused() {
        attach(R.id.photoButton)
        // One byte over 5 MB, 5242881 bytes, is already refused, and the refusal comes after the
        // confirm.
        capture(ByteArray(5 * 1024 * 1024 + 1), MediaStore.ACTION_IMAGE_CAPTURE)
        confirm()
        assertEquals("Images larger than 5 MB cannot be sent.", ShadowToast.getTextOfLatestToast())

        attach(R.id.videoButton)
        capture(ByteArray(30 * 1024 * 1024 + 1), MediaStore.ACTION_VIDEO_CAPTURE)
        // The video is refused without a confirm dialog; idling the looper runs the check that
        // shows the toast.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Videos larger than 30 MB cannot be sent.", ShadowToast.getTextOfLatestToast())

        assertTrue(screen.messages.none { it.type == Message.MessageType.ME_IMAGE || it.type == Message.MessageType.ME_VIDEO })
        // Neither refused file may produce a message on either side.
        assertTrue(other.events().none { it["type"].asString in setOf("IMAGE_MESSAGE", "VIDEO_MESSAGE") })
    }

    @Test
    fun missingFileShowsItsDialogAndTheErrorIconResends() {
        attach(R.id.photoButton)
        val picture = jpeg(30, 30)
        capture(picture, MediaStore.ACTION_IMAGE_CAPTURE)
        // The captured file is deleted before confirming, so the upload cannot find it.
        FileUtils.lastFile!!.delete()
        confirm()

        val sent = screen.messages.last()
        waitUntil { sent.failed }
        // The failure shows an alert with the missing-file text and an error icon on the message's
        // row.
        assertEquals("The file could not be found.", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
        val error: View = row(sent).findViewById(R.id.imageViewImageError)
        assertEquals(View.VISIBLE, error.visibility)

        // Putting the same bytes back at the same path lets a tap on the error icon resend the
        // same message.
        FileUtils.lastFile!!.writeBytes(picture)
        error.performClick()
        waitUntil { other.events("IMAGE_MESSAGE").isNotEmpty() && !sent.sending }
        assertFalse(sent.failed)
        assertEquals(View.GONE, row(sent).findViewById<View>(R.id.imageViewImageError).visibility)
    }

    @Test
    fun pickedFileGoneShowsTheMissingFileDialog() {
        DeviceMedia.pictures = listOf(jpeg(30, 30))
        pickFromDevice()
        // With the list emptied, DeviceMedia.openFile throws FileNotFoundException, so the send
        // fails the same way a deleted file does.
        DeviceMedia.pictures = emptyList()
        confirm()

        val sent = screen.messages.last()
        waitUntil { sent.failed }
        assertEquals("The file could not be found.", (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(View.VISIBLE, row(sent).findViewById<View>(R.id.imageViewImageError).visibility)
    }

    @Test
    fun policyTextLinksToTheEulaAndPrivacyPages() {
        val text = panel().findViewById<TextView>(R.id.policyText)
        // Clicking each clickable span starts a view intent. Both started intents' data are
        // compared as a set, so their order does not matter.
        val links = (text.text as Spanned).getSpans(0, text.text.length, ClickableSpan::class.java)
        links.forEach { it.onClick(text) }
        assertEquals(
            setOf("https://docs.example/policy/eula-last.html", "https://docs.example/policy/privacy-last.html"),
            setOf(shadowOf(activity).nextStartedActivity.dataString, shadowOf(activity).nextStartedActivity.dataString)
        )
    }

    // ---- the user's steps and the device around the app

    /** Opens the attach panel and presses one of its buttons. */
    private fun attach(button: Int) {
        // Idling runs what the button posts, such as starting an activity or showing a dialog.
        panel().findViewById<View>(button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun panel(): AttachView {
        // The keyboard shows once, which tells the panel its height.
        val keyboard = WindowInsetsCompat.Builder().setInsets(WindowInsetsCompat.Type.ime(), Insets.of(0, 0, 0, 600)).build()
        ViewCompat.dispatchApplyWindowInsets(activity.window.decorView, keyboard)
        val panel = activity.findViewById<AttachView>(R.id.attachView)
        // The panel is hidden before the image button is pressed, so each call starts from the
        // same state and ends with the panel open.
        panel.hidePanel()
        activity.findViewById<View>(R.id.imageButton).performClick()
        assertEquals(600, panel.layoutParams.height)
        return panel
    }

    /** Picks the device's first picture through the picker, as the user does. */
    private fun pickFromDevice() {
        attach(R.id.storageButton)
        // The picker is started for a result, and the test builds it from that intent.
        val pickIntent = shadowOf(activity).nextStartedActivityForResult
        val pick = Robolectric.buildActivity(MediaPickActivity::class.java, pickIntent.intent).setup().get()
        // The first album row opens the media list, and the first item there is picked.
        rows(pick.findViewById(R.id.recycler_view))[0].performClick()
        val listIntent = shadowOf(pick).nextStartedActivityForResult
        val list = Robolectric.buildActivity(MediaListActivity::class.java, listIntent.intent).setup().get()
        rows(list.findViewById(R.id.recycler_view))[0].performClick()
        // Results travel back in reverse order: from the media list to the picker, then from the
        // picker to the chat.
        shadowOf(pick).receiveResult(listIntent.intent, shadowOf(list).resultCode, shadowOf(list).resultIntent)
        shadowOf(activity).receiveResult(pickIntent.intent, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
    }

    /** Presses the positive button of the dialog on screen. */
    private fun confirm() {
        // Idling first lets a pending dialog appear; idling after the press runs the work that the
        // button started.
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** What the camera app does: writes where the intent asks, then answers OK. */
    private fun capture(bytes: ByteArray, action: String) {
        // The next activity started for a result must be the capture request with the expected
        // action.
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(action, request.intent.action)
        val output = request.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // Writes through the content resolver to the EXTRA_OUTPUT uri, as a camera app would; the
        // result carries no data, so the app reads from the uri it passed.
        activity.contentResolver.openOutputStream(output)!!.use { it.write(bytes) }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    private fun dialog(tag: String): DialogFragment {
        // The dialog fragment is added asynchronously, so the test waits until it exists and has
        // its view.
        waitUntil { (activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment?)?.view != null }
        return activity.supportFragmentManager.findFragmentByTag(tag) as DialogFragment
    }

    /** The list row that shows the message, as the list makes it. */
    private fun row(message: Message): View {
        val list = activity.findViewById<ListView>(R.id.list)
        // Builds a new row for the message's position with no view to reuse; the row is detached
        // from the on-screen list but bound the same way.
        return (list.adapter as MessageListAdapter).getView(screen.messages.indexOf(message), null, list)
    }

    /** The rows of a RecyclerView once its items are loaded and laid out. */
    private fun rows(view: RecyclerView): List<View> {
        // Nothing lays the RecyclerView out in a window, so each poll measures and lays it out at
        // 1080 by 1920 until items appear.
        waitUntil {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            view.layout(0, 0, 1080, 1920)
            view.childCount > 0
        }
        return (0 until view.childCount).map { view.getChildAt(it) }
    }

    /**
     * An all-black image of the given size, encoded as JPEG by ImageIO.
     */
    private fun jpeg(width: Int, height: Int): ByteArray =
        ByteArrayOutputStream().also { ImageIO.write(BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", it) }.toByteArray()

    private fun jpegFile(width: Int, height: Int) = File.createTempFile("img", ".jpg").apply { writeBytes(jpeg(width, height)) }

    /**
     * A fresh temporary folder keeps the exact file name, which the multipart part sends as its
     * filename.
     */
    private fun bytesFile(name: String, size: Int) = File(java.nio.file.Files.createTempDirectory("media").toFile(), name).apply { writeBytes(ByteArray(size) { it.toByte() }) }

    /**
     * A plain GET with a new client, returning the whole body's bytes.
     */
    private fun download(url: String): ByteArray =
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { it.body!!.bytes() }

    /** The other phone's upload, as its app sends one: multipart, files and numbers. */
    private fun OtherPhone.upload(path: String, vararg parts: Pair<String, Any>) {
        // File values become file parts under the file's name; any other value is sent as its
        // text.
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            parts.forEach { (name, value) ->
                if (value is File) addFormDataPart(name, value.name, value.asRequestBody()) else addFormDataPart(name, value.toString())
            }
        }.build()
        // Sent with the other phone's key in X-User-Key; a non-success status fails with the
        // response body as the message.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl + path).header("X-User-Key", key).post(body).build())
            .execute().use { check(it.isSuccessful) { it.body!!.string() } }
    }

    /** The device's media store as the picker reads it: the test's pictures, in one album. */
    class DeviceMedia : ContentProvider() {
        companion object {
            /**
             * Shared by all provider instances and set by tests before picking; position i in the
             * list is served as id i + 1.
             */
            var pictures: List<ByteArray> = emptyList()
        }

        override fun onCreate() = true

        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? {
            // A numeric last path segment means the uri names one picture by its 1-based id.
            val id = uri.lastPathSegment?.toIntOrNull()
            return when {
                // A query for one picture returns a single row holding its size in bytes as a
                // long; for example, id 1 gives the first picture's size.
                id != null -> MatrixCursor(projection).apply { addRow(arrayOf<Any>(pictures[id - 1].size.toLong())) }
                // The files uri lists every picture as an image with ids 1 to n, all in one album.
                uri == MediaStore.Files.getContentUri("external") -> MatrixCursor(projection).apply {
                    pictures.indices.forEach { addRow(arrayOf<Any>(it + 1L, MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE, "camera", "Camera")) }
                }
                else -> null
            }
        }

        /**
         * Every item is reported as a JPEG.
         */
        override fun getType(uri: Uri) = "image/jpeg"

        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
            // An id beyond the list, for example after the list is emptied, throws
            // FileNotFoundException, which the app treats as a missing file.
            val picture = pictures.getOrNull(uri.lastPathSegment!!.toInt() - 1) ?: throw FileNotFoundException(uri.toString())
            // The bytes are copied into a temporary file, because a ParcelFileDescriptor opens a
            // real file.
            val file = File.createTempFile("media", ".jpg").apply { writeBytes(picture) }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        }

        /**
         * Writes are ignored: insert returns null, and delete and update report 0 rows.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }
}
