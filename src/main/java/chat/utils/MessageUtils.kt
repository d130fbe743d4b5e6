/*
 * Sends chat traffic to the other user: typing status, read receipts, audio, image, text, video,
 * face talk and voice talk messages. Each call reads the other user's id, token and client type
 * and the room id from Preferences. Typing and read status go over STOMP. Media and call messages
 * go through ApiClient as forms or multipart parts. Text goes over STOMP when connected and
 * through the API otherwise. The media, text and call senders check for a token with
 * ensureLoggedIn, update the Message's sending, failed and sentAt fields, call the caller's hooks,
 * and save successful messages to MessageRepository.
 */
package chat.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.chatting.presenter.StringIds
import app.stomp.StompManager
import common.utils.ApiClient
import common.utils.CryptoUtils
import common.utils.DialogUtils
import common.utils.FileUtils
import common.utils.PrefUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.chatting.http.ChatForm
import kr.pelvara.common.chatting.http.FaceTalkForm
import kr.pelvara.common.chatting.http.ReadMessageForm
import kr.pelvara.common.chatting.http.TypingForm
import kr.pelvara.common.chatting.http.VoiceTalkForm
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import core.Preferences
import repository.MessageRepository
import java.util.Date

object MessageUtils {
    // Shows a dialog and returns false when there is no token of the other user
    private fun ensureLoggedIn(context: Context): Boolean {
        // isNullOrEmpty treats both a missing token and an empty one as not connected. The
        // positive button has a null listener, so pressing it only closes the dialog.
        if (Preferences.getOtherToken().isNullOrEmpty()) {
            AlertDialog.Builder(context)
                .setTitle(context.getString(StringIds.notConnectedTitle))
                .setMessage(context.getString(StringIds.notConnectedMessage))
                .setPositiveButton(
                    context.getString(StringIds.confirm),
                    null
                )
                .show()
            return false
        }
        return true
    }

    /**
     * Sends only when a token is stored. Unlike ensureLoggedIn, an empty token passes this check
     * and no dialog is shown. The !! on user id and client type throws if either is absent while a
     * token exists.
     */
    fun sendTypingStatus(message: String) {
        if (Preferences.getOtherToken() != null) {
            val typingForm = TypingForm(
                Preferences.getOtherUserId()!!,
                Preferences.getOtherToken()!!,
                Preferences.getOtherClientType()!!,
                Preferences.getRoomId(),
                message
            )
            StompManager.send(
                "typing",
                typingForm
            )
        }
    }

    // Send read message status
    suspend fun sendReadMessage() {
        // There is no token check here, and the other user id is passed to the form as is, even if
        // it is null.
        StompManager.send(
            "read_message",
            ReadMessageForm(Preferences.getOtherUserId(), Preferences.getRoomId())
        )
    }

    /**
     * Uploads message.media's file as the "audio" multipart part, so message.media must be
     * non-null or !! throws. On success the hook runs before the message is saved.
     */
    suspend fun sendAudioMessage(
        context: Context,
        message: Message,
        successHook: () -> Unit,
        failHook: () -> Unit
    ) {
        // The message is marked as not sending and failed before the hook runs, so the caller sees
        // the final state inside the hook.
        if (!ensureLoggedIn(context)) {
            message.sending = false
            message.failed = true
            failHook()
            return
        }

        val audioBody = message.media!!

        val file = audioBody.file
        // The token and client type are sent as text/plain parts, while the room id is passed as a
        // plain value.
        val fileRequest: RequestBody =
             file.asRequestBody("multipart/form-data".toMediaType())

        val token =
            Preferences.getOtherToken()!!.toRequestBody("text/plain".toMediaType())
        val audio: MultipartBody.Part = MultipartBody.Part.createFormData(
            "audio",
            FileUtils.getFileName(file),
            fileRequest
        )

        val clientType =
            Preferences.getOtherClientType()!!.toRequestBody("text/plain".toMediaType())

        val roomId = Preferences.getRoomId()

        val response = ApiClient.api.sendAudioMessage(
            Preferences.getOtherUserId()!!,
            token,
            audio,
            clientType,
            roomId
        )
        // run only wraps the success block, and the else belongs to the if. A response counts as
        // success only when its body is non-null. Exceptions thrown by the API call are not caught
        // here and reach the caller.
        if (response.body() != null) run {
            message.sending = false
            message.failed = false
            message.sentAt = Date()
            successHook()

            MessageRepository.save(message)
        }
        else {
            message.sending = false
            message.failed = true
            failHook()
        }
    }

    /**
     * Requires message.roomName to be non-null. The form carries the room name rather than any
     * message content.
     */
    suspend fun sendFaceTalkMessage(
        context: Context,
        message: Message,
        successHook: () -> Unit,
        failHook: () -> Unit
    ) {
        if (!ensureLoggedIn(context)) {
            message.sending = false
            message.failed = true
            failHook()
            return
        }
        val request = FaceTalkForm(
            Preferences.getOtherUserId()!!,
            Preferences.getOtherToken()!!,
            message.roomName!!,
            Preferences.getOtherClientType()!!,
            Preferences.getRoomId()
        )
        val response = ApiClient.api.sendFaceTalkMessage(request)
        if (response.body() != null) run {
            message.sending = false
            message.failed = false
            message.sentAt = Date()
            successHook()
            MessageRepository.save(message)
        }
        else {
            message.sending = false
            message.failed = true
            failHook()
        }
    }

    /**
     * One callback serves as both progress and result hook. When the checks pass it runs once
     * before the upload, and again after the response with the final state. On an early failure it
     * runs only once.
     */
    suspend fun sendImageMessage(
        context: Context,
        message: Message,
        isTimeOut: Boolean = false,
        callback: () -> Unit
    ) {
        val imageBody = message.media!!
        // Compression runs on Dispatchers.Default and only when the image is not yet compressed.
        // The existence check below then looks at the file after compression.
        if (!imageBody.isCompressed) {
            withContext(Dispatchers.Default) { imageBody.compress() }
        }
        if (!imageBody.file.exists()) {
            // The cast throws ClassCastException if the context is not an AppCompatActivity.
            DialogUtils.showDialog(
                context as AppCompatActivity,
                message = context.getString(StringIds.fileNotFound)
            )
            message.sending = false
            message.failed = true
            callback()
            return
        }

        // The file check comes before the token check, so a missing file shows the file dialog
        // even when no token is stored.
        if (!ensureLoggedIn(context)) {
            message.sending = false
            message.failed = true;
            callback()
            return
        }

        // Tells the caller the upload is about to start. The message's sending and failed fields
        // are left as they were.
        callback()

        val file = imageBody.file
        val fileRequest: RequestBody =
             file.asRequestBody("multipart/form-data".toMediaType())

        val token =
            Preferences.getOtherToken()!!.toRequestBody("text/plain".toMediaType())
        val image = MultipartBody.Part.createFormData(
            "image",
            FileUtils.getFileName(file),
            fileRequest
        )
        val width = imageBody.width
        val height = imageBody.height
        val clientType =
            Preferences.getOtherClientType()!!.toRequestBody("text/plain".toMediaType())

        val roomId = Preferences.getRoomId()

        // isTimeOut selects the timeout endpoint, which also requires message.timeout to be
        // non-null.
        val response = if (isTimeOut) ApiClient.api.sendImageTimeoutMessage(
            Preferences.getOtherUserId()!!,
            token,
            image,
            message.timeout!!,
            width,
            height,
            clientType,
            roomId
        ) else ApiClient.api.sendImageMessage(
            Preferences.getOtherUserId()!!,
            token,
            image,
            width,
            height,
            clientType,
            roomId
        )
        if (response.body() != null) {
            // The state changes and the callback run on Main so the callback can touch the UI. The
            // repository save then runs on the caller's dispatcher.
            withContext(Dispatchers.Main) {
                message.sending = false
                message.failed = false
                message.sentAt = Date()
                callback()
            }
            MessageRepository.save(message)
        }
        else {
            withContext(Dispatchers.Main) {
                message.sending = false
                message.failed = true
                callback()
            }
        }
    }

    /**
     * The default for mobileId is evaluated when the function is called. If no other user id is
     * stored it throws before the login check runs.
     */
    suspend fun sendTextMessage(
        context: Context,
        message: Message,
        text: String? = null,
        mobileId: Long = Preferences.getOtherUserId()!!,
        encryptedText: String? = null,
        successHook: () -> Unit,
        failHook: () -> Unit
    ) {
        if (!ensureLoggedIn(context)) {
            message.sending = false
            message.failed = true
            failHook() // Call failure callback if not logged in
            return
        }

        // Both CryptoUtils.encrypt calls take a nullable argument (text, then encryptedText) first
        // and a stored Preference value second.
        val tokenEncrypted = CryptoUtils.encrypt(text, Preferences.getOtherToken()!!)
        val content = message.content!!
        val clientTypeEncrypted = CryptoUtils.encrypt(
            encryptedText,
            Preferences.getOtherClientType()!!
        )
        // The room id is included only when text is null or blank, and only then is the message
        // saved on success. For example, text "hi" gives a null roomId and no repository save.
        val roomId = if (text.isNullOrBlank()) Preferences.getRoomId() else null
        // The mode flag comes from preferences and is false when unset.
        val encryptedMode = PrefUtils.getBoolean("encrypted.mode", false)


        val request = ChatForm(mobileId, tokenEncrypted, content, clientTypeEncrypted, roomId, encryptedMode)

        // Shared by the STOMP and HTTP paths so both leave the message in the same end state.
        val onSuccess: () -> Unit = {
            message.sending = false;
            message.failed = false;
            message.sentAt = Date();
            successHook()
            if (text.isNullOrBlank()) {
                MessageRepository.save(message);
            }
        }

        val onFail: () -> Unit = {
            message.sending = false;
            message.failed = true;
            failHook()
        }

        // Check if the STOMP connection is established
        if (StompManager.isConnected()) {
            // StompManager.send receives the hooks itself, so when and on which thread they run
            // depends on StompManager.
            StompManager.send("text_message", request, onSuccess, onFail)
        }
        else {  // Use API if STOMP is not connected
            val response = ApiClient.api.sendTextMessage(request)
            if (response.body() != null) {
                onSuccess()
            } else {
                onFail()
            }
        }
    }

    /**
     * The request bodies are built before the files are checked for existence. The upload runs in
     * a new Main-scope coroutine, so this function returns before the response arrives and the
     * callback runs later.
     */
    suspend fun sendVideoMessage(
        context: Context,
        message: Message,
        callback: () -> Unit
    ) {
        if (!ensureLoggedIn(context)) {
            message.sending = false
            message.failed = true
            callback()
            return
        }

        val videoBody = message.media!!

        val file =
            videoBody.file.asRequestBody("multipart/form-data".toMediaType())
        val thumbImage =
            videoBody.thumbnail.asRequestBody("multipart/form-data".toMediaType())

        // Both the video file and its thumbnail must exist, or the send fails with the
        // file-not-found dialog.
        if (!videoBody.file.exists() || !videoBody.thumbnail.exists()) {
            DialogUtils.showDialog(
                context as AppCompatActivity,
                message = context.getString(StringIds.fileNotFound)
            )
            message.sending = false
            message.failed = true;
            callback()
            return
        }
        // This coroutine is not tied to the caller's scope, so cancelling the caller does not
        // cancel the upload. Exceptions from the API call surface in this new scope rather than to
        // the caller.
        CoroutineScope(Dispatchers.Main).launch {
            val response = ApiClient.api.sendVideoMessage(
                Preferences.getOtherUserId()!!,
                Preferences.getOtherToken()!!.toRequestBody("text/plain".toMediaType()),
                MultipartBody.Part.createFormData("video", FileUtils
                        .getFileName(videoBody.file), file),
                MultipartBody.Part.createFormData("thumbImage", FileUtils
                        .getFileName(videoBody.thumbnail), thumbImage),
                videoBody.width,
                videoBody.height,
                Preferences.getOtherClientType()!!
                    .toRequestBody("text/plain".toMediaType()),
                Preferences.getRoomId()
            )
            if (response.body() != null) {
                message.sending = false;
                message.failed = false;
                message.sentAt = Date();
                callback()
                MessageRepository.save(message)
            }
            else {
                message.sending = false;
                message.failed = true;
                callback()
            }
        }
    }

    /**
     * Follows sendFaceTalkMessage, but the request is sent from a separately launched Main
     * coroutine, so the hooks run after this function has returned.
     */
    suspend fun sendVoiceTalkMessage(
        context: Context,
        message: Message,
        successHook: () -> Unit,
        failHook: () -> Unit
    ) {
        if (!ensureLoggedIn(context)) {
            message.sending = false;
            message.failed = true;
            failHook()
            return
        }

        val request = VoiceTalkForm(
            Preferences.getOtherUserId()!!,
            Preferences.getOtherToken()!!,
            message.roomName!!,
            Preferences.getOtherClientType()!!,
            Preferences.getRoomId()
        )
        CoroutineScope(Dispatchers.Main).launch {
            val response = ApiClient.api.sendVoiceTalkMessage(request)
            if (response.body() != null) {
                message.sending = false;
                message.failed = false;
                message.sentAt = Date();
                successHook()
                MessageRepository.save(message)
            }
            else {
                message.sending = false;
                message.failed = true;
                failHook()
            }
        }
    }
}
