package media

import android.net.Uri

/**
 * A group of the device's media shown in the picker; uri is its cover.
 */
class Album(
    val key: String,
    val name: String,
    val uri: Uri,
    val items: List<MessageAttachmentRepository.Item>
)
