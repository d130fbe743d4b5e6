/*
 * Loads one page of this room's messages, starting from the given message when one is set and
 * otherwise without a start point, and tells whether more pages may follow.
 */
package kr.pelvara.common.room

import app.network.PageResult
import repository.MessageRepository
import kr.pelvara.common.entity.ChatMessage

internal class PageLoader(
    private val chatMessage: ChatMessage?,
    private val activity: RoomActivity,
    private val pageSize: Int
) : () -> PageResult<ChatMessage> {
    override fun invoke(): PageResult<ChatMessage> {
        val list: List<ChatMessage> =
            chatMessage?.let { MessageRepository.loadMessagesFrom(activity.roomInfo.roomId, it.messageId(), pageSize) }
                ?: MessageRepository.loadMessages(activity.roomInfo.roomId, pageSize)
        // A page shorter than requested is the last one
        val pageEnded: Boolean = list.size < pageSize
        // With pageSize 20, a 15-item list gives pageEnded true and false as the third argument,
        // while exactly 20 items gives false and true.
        return PageResult(list, pageEnded, !pageEnded)
    }
}
