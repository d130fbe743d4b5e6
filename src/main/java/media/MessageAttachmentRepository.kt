package media

import android.content.ContentUris
import android.net.Uri
import android.provider.MediaStore
import app.AppHolder

/**
 * The images and videos on the device, read from MediaStore.
 */
object MessageAttachmentRepository {

    class Item(val uri: Uri, val bucket: String?, val bucketName: String?)

    /** Every image and video, newest first. */
    fun loadAll(): List<Item> {
        val type = MediaStore.Files.FileColumns.MEDIA_TYPE
        val projection = arrayOf(
            MediaStore.Files.FileColumns._ID,
            type,
            MediaStore.MediaColumns.BUCKET_ID,
            MediaStore.MediaColumns.BUCKET_DISPLAY_NAME
        )
        val image = MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
        val video = MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
        val items = mutableListOf<Item>()
        AppHolder.application.contentResolver.query(
            MediaStore.Files.getContentUri("external"),
            projection,
            "$type IN (?, ?)",
            arrayOf(image.toString(), video.toString()),
            "${MediaStore.MediaColumns.DATE_ADDED} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val base = if (cursor.getInt(1) == image) {
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                } else {
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                }
                items.add(Item(ContentUris.withAppendedId(base, cursor.getLong(0)), cursor.getString(2), cursor.getString(3)))
            }
        }
        return items
    }
}
