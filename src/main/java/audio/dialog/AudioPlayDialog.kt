/*
 * Plays one audio source in a dialog, switching between an idle state with a play icon and a
 * playing state with a stop icon and an elapsed-time counter. The control button and the end of
 * playback both call advance on the current status, which stops it and installs the other status.
 * Dismissing the dialog stops whichever status is current, so its player and timer are released.
 */
package audio.dialog

import android.content.DialogInterface
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.DrawableRes
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.ViewIds
import app.gender.BaseDialogFragment
import com.robinhood.ticker.TickerView
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class AudioPlayDialog(private val audioUri: Uri) : BaseDialogFragment() {
    // A status sets up its views as soon as it is created; advancing stops it before the next one takes over.
    abstract inner class AudioStatus {
        /**
         * Subclass fields that have their own initializers are assigned only after this call
         * returns, so initialize must not rely on them.
         */
        init {
            initialize()
        }

        abstract fun initialize()

        open fun advance() {
            onStop()
        }

        open fun onStop() {}
    }

    private lateinit var audioStatus: AudioStatus

    inner class IdleStatus : AudioStatus() {
        override fun initialize() {
            requireView().findViewById<ImageButton>(ViewIds.controlButton).setImageResource(DrawableRes.icPlay)
        }

        override fun advance() {
            super.advance()
            // The new status starts preparing its player in its constructor, so one tap is enough
            // to begin playback.
            audioStatus = PlayingStatus()
        }
    }

    inner class PlayingStatus : AudioStatus() {
        private lateinit var mediaPlayer: MediaPlayer
        private var timerJob: Job? = null
        /**
         * Starts at 1 because the first tick comes one second in and should show 00:01; at 75 the
         * display reads 01:15.
         */
        private var elapsedSeconds = 1

        override fun onStop() {
            super.onStop()
            // A released player cannot be reused, so every play builds a fresh MediaPlayer in
            // initialize.
            mediaPlayer.release()
            timerJob?.cancel()
        }

        override fun initialize() {
            requireView().findViewById<TickerView>(ViewIds.timerView).text = "00:00"

            requireView().findViewById<ImageButton>(ViewIds.controlButton).setImageResource(DrawableRes.icStop)

            try {
                mediaPlayer = MediaPlayer()
                mediaPlayer.apply {
                    setDataSource(audioUri.toString())
                    // Preparation finishes in the background and then calls onPrepared, which
                    // starts the sound and the timer together.
                    prepareAsync()
                    setOnPreparedListener(::onPrepared)
                    setOnCompletionListener(::onCompletion)
                }
            } catch (e: IOException) {
                Log.e("AudioRecordDialog", "prepare() failed")
            }
        }

        private fun onPrepared(player: MediaPlayer) {
            // The loop ends only when it is cancelled, either in onStop or when the fragment's
            // lifecycle scope is destroyed.
            timerJob = lifecycleScope.launch {
                while (true) {
                    delay(1000)
                    val minutes = elapsedSeconds / 60
                    val seconds = elapsedSeconds % 60
                    requireView().findViewById<TickerView>(ViewIds.timerView).text =
                        String.format("%02d:%02d", minutes, seconds)
                    elapsedSeconds++
                }
            }

            mediaPlayer.start()
        }

        private fun onCompletion(player: MediaPlayer) {
            // Natural completion takes the same path as a stop tap: the player is released, then
            // the dialog returns to idle.
            advance()
        }

        override fun advance() {
            super.advance()
            audioStatus = IdleStatus()
        }
    }

    init {
        setLayoutRes(LayoutIds.dialogAudioPlay)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        audioStatus = IdleStatus()
        audioStatus.initialize()

        requireView().findViewById<ImageButton>(ViewIds.controlButton).setOnClickListener(::onPlayClick)
        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener(::onCloseClick)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // For idle this does nothing; for playing it releases the player and cancels the timer.
        audioStatus.onStop()
    }

    private fun onPlayClick(view: View) {
        audioStatus.advance()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }
}
