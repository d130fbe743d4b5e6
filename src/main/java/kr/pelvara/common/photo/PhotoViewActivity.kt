/*
 * Shows one image, taken from the Uri extra "key.photo.path", with screenshots blocked, and can
 * close itself after a timeout. When Glide delivers the image, a "key.photo.timeout" extra in
 * milliseconds starts a countdown. It runs on a Timer that ticks every second, updates an
 * on-screen label, and finishes the activity when it reaches zero. onDestroy cancels the timer and
 * clears Glide's disk cache on a background coroutine.
 */
package kr.pelvara.common.photo

import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import app.AppHolder
import base.BaseActivity
import kr.pelvara.common.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.PhotoView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kr.pelvara.common.utils.showToastText
import kr.pelvara.common.widget.OutlineTextView
import java.util.Timer
import java.util.TimerTask

class PhotoViewActivity : BaseActivity() {
    /**
     * Counts the ticks so far; it is only read and changed inside the runOnUiThread block.
     */
    private var elapsedSeconds = 0
    private val timer = Timer()

    private fun scheduleCountdown(timeoutMs: Long) {
        // Integer division drops the remainder, so 5500 ms gives a 5-second countdown.
        val timeout = (timeoutMs / 1000).toInt()
        val anim: Animation = AnimationUtils.loadAnimation(this, R.anim.anim_count_down)
        timer.schedule(object : TimerTask() {
            override fun run() {
                // TimerTask runs on the Timer's own thread, so the view work is posted to the UI
                // thread.
                runOnUiThread {
                    findViewById<OutlineTextView>(R.id.text_countdown).apply {
                        clearAnimation()
                        startAnimation(anim)

                        // The post-increment means a 5-second timeout shows 5 on the first tick,
                        // which fires at delay 0. It then counts down, and on the sixth tick, 5
                        // seconds later, result is 0 and the activity finishes. A timeout under
                        // 1000 ms gives 0 and finishes on the first tick.
                        val result = timeout - elapsedSeconds++

                        if (result <= 0) {
                            timer.purge()
                            timer.cancel()

                            finish()
                        } else {
                            visibility = View.VISIBLE
                            text = String.format(getString(R.string.seconds), result)
                        }
                    }
                }
            }
        }, 0, 1000)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE stops screenshots and hides the content in the recent-apps view.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)

        setContentView(R.layout.activity_photo_view)

        val photoUri = intent.getParcelableExtra<Uri>("key.photo.path")
        Glide.with(this)
            .load(photoUri)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?, model: Any?, target: Target<Drawable>, isFirstResource: Boolean): Boolean {
                    this@PhotoViewActivity.showToastText(getString(R.string.failed_to_load_image))
                    // Returning true tells Glide the failure is handled, so it applies no error
                    // drawable to the target.
                    return true
                }

                override fun onResourceReady(
                    resource: Drawable, model: Any, target: Target<Drawable>?,
                    dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    // The -1 default means no countdown runs when the extra is absent.
                    this@PhotoViewActivity.intent.getLongExtra("key.photo.timeout", -1).let {
                        if (it != -1L) {
                            scheduleCountdown(it)
                        }
                    }

                    // Returning false lets Glide go on and set the drawable into the PhotoView.
                    return false
                }
            })
            .into(findViewById<PhotoView>(R.id.photo_view))
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown stops with the screen.
        timer.cancel()

        // clearDiskCache must not run on the main thread, hence the IO dispatcher. The scope is
        // not tied to this activity, so the clearing continues after it is destroyed.
        CoroutineScope(Dispatchers.IO).launch {
            Glide.get(AppHolder.application).clearDiskCache()
        }
    }
}
