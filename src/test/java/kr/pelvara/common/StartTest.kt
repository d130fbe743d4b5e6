package kr.pelvara.common

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import core.Preferences
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * The start: the launcher opens on its idle, disconnected state. Also the README's start command,
 * which leaves target/screen.png and prints the texts on screen.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest : AppTest() {

    @Test
    fun launcherOpensDisconnected() {
        val activity = Robolectric.buildActivity(ChattingActivity::class.java).setup().get()
        // The app has made itself known to the backend: the user exists there under this install's key.
        waitUntil { Preferences.userId() != 0L }
        assertEquals(Preferences.userKey(), server.backend.user(Preferences.userId())!!.key)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.startButton).visibility)

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Texts on screen:")
        texts(root).forEach { println("  $it") }

        // The toolbar's navigation button opens the drawer; a frame drawn after its slide settles it.
        val toolbar = activity.findViewById<ViewGroup>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        val drawer = activity.findViewById<DrawerLayout>(R.id.drawer)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        drawer.computeScroll()
        waitUntil { drawer.isDrawerOpen(GravityCompat.START) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
