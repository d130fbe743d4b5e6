/*
 * Stores chat messages in the message table, keyed by room, and reads them back a page at a time.
 * Incoming events and sent messages both end in insert, which flattens a message and its
 * attachment into one row. Both load methods end in query, which picks the room and an optional id
 * bound, and toChatMessage rebuilds each row. Pages run newest first, so passing the smallest id
 * of one page to loadMessagesFrom gives the next older page.
 */
package repository

import android.content.ContentValues
import android.database.Cursor
import core.Preferences
import kr.pelvara.common.chatting.Message
import kr.pelvara.common.entity.ChatMessage
import kr.pelvara.common.fcm.dto.AbstractFcmDto

/**
 * Messages kept on this device by room: those that came in and those I sent. Pages come newest
 * first.
 */
object MessageRepository {

    /**
     * The order matters: toChatMessage reads these columns by index, so adding or moving one means
     * changing both.
     */
    private val columns = arrayOf(
        "id", "type", "text", "date", "media", "thumbnail", "width", "height", "gif", "timeout", "room_name"
    )

    /** Keeps the chat message of an event; events without chat content are not kept. */
    fun add(dto: AbstractFcmDto?) {
        val message = dto?.chatMessage ?: return
        // UNKNOWN messages are dropped, so they never appear in a page.
        if (message.type != Message.MessageType.UNKNOWN) insert(dto.roomId, message)
    }

    /** Keeps a message I sent, in the current room. */
    fun save(message: Message) {
        // The room is read from Preferences at save time, not taken from the message.
        insert(Preferences.getRoomId(), message)
    }

    fun loadMessages(roomId: Long?, pageSize: Int): List<ChatMessage> = query(roomId, null, pageSize)

    /** The page of the room's messages older than messageId. */
    fun loadMessagesFrom(roomId: Long?, messageId: Long, pageSize: Int): List<ChatMessage> =
        query(roomId, messageId, pageSize)

    private fun insert(roomId: Long?, message: Message) {
        val attachment = message.attachment
        val values = ContentValues().apply {
            put("room_id", roomId)
            put("type", message.type.name)
            put("text", message.text)
            // When date is null, sentAt is used; when both are null, the column stays NULL.
            put("date", (message.date ?: message.sentAt)?.time)
            // An empty content string is stored as NULL.
            put("media", attachment?.content?.takeIf { it.isNotEmpty() })
            put("thumbnail", attachment?.thumbnailUrl?.toString())
            // width, height and gif are NOT NULL columns, so a missing attachment is stored as 0,
            // 0 and false.
            put("width", attachment?.width ?: 0)
            put("height", attachment?.height ?: 0)
            put("gif", attachment?.isGif == true)
            put("timeout", message.timeout)
            put("room_name", message.roomName)
        }
        LocalDatabase.get().insert("message", null, values)
    }

    private fun query(roomId: Long?, beforeId: Long?, pageSize: Int): List<ChatMessage> {
        val args = mutableListOf<String>()
        // A null roomId needs IS NULL, because "= ?" never matches a NULL column in SQL.
        val room = if (roomId == null) "room_id IS NULL" else "room_id = ?".also { args.add(roomId.toString()) }
        // Example: roomId 5, beforeId 40, pageSize 20 gives "room_id = ? AND id < ?" with args
        // ["5", "40"]. The result is the 20 newest rows of room 5 whose id is below 40.
        val selection = if (beforeId == null) room else "$room AND id < ?".also { args.add(beforeId.toString()) }
        return LocalDatabase.get()
            .query("message", columns, selection, args.toTypedArray(), null, null, "id DESC", pageSize.toString())
            .use { cursor ->
                val list = mutableListOf<ChatMessage>()
                while (cursor.moveToNext()) list.add(cursor.toChatMessage())
                list
            }
    }

    /**
     * Columns 3 and 9 may be NULL, so they are checked first, because getLong on NULL would give
     * 0. gif is read back as 0 or 1.
     */
    private fun Cursor.toChatMessage() = ChatMessage(
        getLong(0),
        getString(1),
        getString(2),
        if (isNull(3)) null else getLong(3),
        getString(4),
        getString(5),
        getInt(6),
        getInt(7),
        getInt(8) != 0,
        if (isNull(9)) null else getLong(9),
        getString(10)
    )
}
