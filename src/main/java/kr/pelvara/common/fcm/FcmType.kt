package kr.pelvara.common.fcm

import android.content.Context
import android.content.Intent
import com.google.gson.GsonBuilder
import com.google.gson.JsonParseException
import kr.pelvara.common.fcm.dto.AbstractFcmDto
import kr.pelvara.common.fcm.dto.ChatRoomAllowFcmDto
import kr.pelvara.common.fcm.dto.ConnectFcmDto
import kr.pelvara.common.fcm.dto.DisconnectFcmDto
import kr.pelvara.common.fcm.dto.MessageFcmDto
import kr.pelvara.common.fcm.dto.NoticeFcmDto
import kr.pelvara.common.fcm.dto.ReadMessageFcmDto
import kr.pelvara.common.fcm.dto.TypingFcmDto

/**
 * The kinds of event the server pushes, by FCM or on the STOMP queue. Each is read into its own
 * DTO class; talk types are the messages of the other user.
 */
enum class FcmType(private val dtoClass: Class<out AbstractFcmDto>, private val talkType: Boolean = false) {
    CONNECT(ConnectFcmDto::class.java),
    DISCONNECT(DisconnectFcmDto::class.java),
    MESSAGE(MessageFcmDto::class.java, true),
    IMAGE_MESSAGE(MessageFcmDto::class.java, true),
    IMAGE_TIMEOUT_MESSAGE(MessageFcmDto::class.java, true),
    VIDEO_MESSAGE(MessageFcmDto::class.java, true),
    AUDIO_MESSAGE(MessageFcmDto::class.java, true),
    FACETALK_MESSAGE(MessageFcmDto::class.java, true),
    VOICETALK_MESSAGE(MessageFcmDto::class.java, true),
    TYPING(TypingFcmDto::class.java),
    NOTICE(NoticeFcmDto::class.java),
    READ_MESSAGE(ReadMessageFcmDto::class.java),
    ROOM_ALLOW(ChatRoomAllowFcmDto::class.java);

    fun isTalkType(): Boolean = talkType

    /**
     * Reads the event, broadcasts it locally under this type's name and returns it; null when the
     * JSON does not fit the DTO.
     */
    fun handle(context: Context, json: String): AbstractFcmDto? {
        val dto = try {
            gson.fromJson(json, dtoClass)
        } catch (e: JsonParseException) {
            null
        } ?: return null
        // While a room is shown, the random chat's events wait until the room gives its partner back
        val held = held
        if (dto.roomId == null && held != null) held += { dto.handle(context, Intent(name)) }
        else dto.handle(context, Intent(name))
        return dto
    }

    companion object {
        // Dates come in the pattern of the REST answers.
        private val gson = GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()

        // The random chat's events held by the room shown (RoomActivity), in order of arrival
        var held: MutableList<() -> Unit>? = null
    }
}
