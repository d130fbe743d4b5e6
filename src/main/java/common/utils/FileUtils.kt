package common.utils

import app.AppHolder
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Files for recordings, captures and media copies, kept in the "media" folder of the app's cache
 * (the file provider shares that folder with the camera).
 */
object FileUtils {

    /** The last file made for the camera to write into; its result names no file. */
    var lastFile: File? = null
        private set

    fun getFileName(file: File): String = file.name

    fun createImageFile(): File = createFile("IMG_", ".jpg").also { lastFile = it }

    fun createVideoFile(): File = createFile("VID_", ".mp4").also { lastFile = it }

    fun createAudioFile(): File = createFile("AUD_", ".m4a")

    /** A file for a copy the app makes itself (compressed image, thumbnail); lastFile stays. */
    fun createCopyFile(suffix: String): File = createFile("CPY_", suffix)

    /** Removes the empty files that cancelled video captures left behind. */
    fun prepareVideoCapture() {
        mediaDir().listFiles { file -> file.name.startsWith("VID_") && file.length() == 0L }
            ?.forEach { it.delete() }
    }

    private fun mediaDir(): File = File(AppHolder.application.cacheDir, "media").apply { mkdirs() }

    // Time-stamped and unique; the file is created empty.
    private fun createFile(prefix: String, suffix: String): File {
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File.createTempFile("$prefix${stamp}_", suffix, mediaDir())
    }
}
