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

    fun getFileName(file: File): String = file.name

    fun createImageFile(): File = createFile("IMG_", ".jpg")

    fun createVideoFile(): File = createFile("VID_", ".mp4")

    fun createAudioFile(): File = createFile("AUD_", ".m4a")

    /** Removes the empty files that cancelled video captures left behind. */
    fun prepareVideoCapture() {
        mediaDir().listFiles { file -> file.name.startsWith("VID_") && file.length() == 0L }
            ?.forEach { it.delete() }
    }

    /** The file made last; a camera result is read from it. */
    var lastFile: File? = null
        private set

    private fun mediaDir(): File = File(AppHolder.application.cacheDir, "media").apply { mkdirs() }

    // Time-stamped and unique; the file is created empty.
    private fun createFile(prefix: String, suffix: String): File {
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        return File.createTempFile("$prefix${stamp}_", suffix, mediaDir()).also { lastFile = it }
    }
}
