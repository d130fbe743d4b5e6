/*
 * Records a voice clip from the microphone, lets the user play it back, and hands the file to the
 * caller on save. A chain of statuses, Idle to Recording to Ready to Playing and back to Ready,
 * owns the recorder or player and the timer. The control button and the end of playback drive the
 * chain, and each advance stops the current status before the next one builds its views. The save
 * button is enabled only in Ready and Playing. recordedFile is shared state: Recording creates it,
 * Playing reads it and onSaveClick delivers it.
 */
package audio.dialog

import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.DrawableRes
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import app.gender.BaseDialogFragment
import common.utils.FileUtils
import com.robinhood.ticker.TickerView
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kr.pelvara.common.utils.showToast
import kotlinx.coroutines.launch

/**
 * The callback receives the file only when Save is tapped and the file exists; cancelling or a
 * failed recording never calls it.
 */
class AudioRecordDialog(
    private val onRecordListener: (File) -> Unit
) : BaseDialogFragment() {
    private lateinit var audioStatus: AudioStatus

    /**
     * Each new take replaces this reference with a freshly created file.
     */
    private var recordedFile: File? = null

    private fun updateSaveButton(enable: Boolean) {
        requireView().findViewById<Button>(ViewIds.saveButton).isEnabled = enable
    }

    // A status sets up its views as soon as it is created; advancing stops it before the next one takes over.
    abstract inner class AudioStatus {
        init {
            initialize()
        }

        abstract fun initialize()

        open fun advance() {
            onStop()
        }

        open fun onStop() {}
    }

    inner class IdleStatus : AudioStatus() {
        override fun initialize() {
            // Keeps Save disabled until a take has finished.
            updateSaveButton(false)
            requireView().findViewById<ImageButton>(ViewIds.controlButton).setImageResource(DrawableRes.icRecord)
        }

        override fun advance() {
            super.advance()
            audioStatus = RecordingStatus()
        }
    }

    inner class RecordingStatus : AudioStatus() {
        private var timerJob: Job? = null
        /**
         * Starts at 1 so the first tick, one second in, shows 00:01; at 125 the display reads
         * 02:05.
         */
        private var elapsedSeconds = 1
        private lateinit var mediaRecorder: MediaRecorder

        /**
         * MediaRecorder.stop() throws a RuntimeException when no valid audio was captured, for
         * example after a very short take. Catching it keeps advancing and dismissal from
         * crashing, and the recorder is released either way.
         */
        override fun onStop() {
            super.onStop()
            timerJob?.cancel()

            try {
                mediaRecorder.stop()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            mediaRecorder.release()
        }

        override fun initialize() {
            requireView().findViewById<TickerView>(ViewIds.timerView).text = "00:00"

            updateSaveButton(false)

            requireView().findViewById<ImageButton>(ViewIds.controlButton).setImageResource(DrawableRes.icStop)

            // A new file for each take; the recorder writes into it once start succeeds.
            recordedFile = FileUtils.createAudioFile()

            // The setters follow the order MediaRecorder requires: audio source, then output
            // format, then output file and encoder settings, all before prepare. Encoding is AAC
            // at 128 kbps and 44.1 kHz.
            mediaRecorder = MediaRecorder().apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.DEFAULT)
                setOutputFile(recordedFile!!.path)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(128_000)
                setAudioSamplingRate(44_100)
            }

            try {
                mediaRecorder.prepare()
                mediaRecorder.start()
            } catch (exception: Exception) {
                Log.e("AudioRecordDialog", "prepare() failed")

                context!!.showToast(StringIds.recordFailed)
                // Releases the half-built recorder. The stop() call inside onStop throws because
                // recording never started, and that handler catches it.
                this.onStop()
                // The dialog closes, so a take without audio cannot reach Ready and be saved.
                dismiss()

                return
            }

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
        }

        override fun advance() {
            super.advance()
            // Stopping first finalizes the file, so Ready can play it back and Save can hand it
            // over.
            audioStatus = ReadyStatus()
        }
    }

    inner class ReadyStatus : AudioStatus() {
        override fun initialize() {
            requireView().findViewById<ImageButton>(ViewIds.controlButton).setImageResource(DrawableRes.icPlay)
            updateSaveButton(true)
        }

        override fun advance() {
            super.advance()
            audioStatus = PlayingStatus()
        }
    }

    inner class PlayingStatus : AudioStatus() {
        private lateinit var mediaPlayer: MediaPlayer
        private var timerJob: Job? = null
        private var elapsedSeconds = 1

        override fun onStop() {
            super.onStop()
            mediaPlayer.release()
            timerJob?.cancel()
        }

        override fun initialize() {
            requireView().findViewById<TickerView>(ViewIds.timerView).text = "00:00"

            // Save stays available while the take is being listened to.
            updateSaveButton(true)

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

            requireView().findViewById<ImageButton>(ViewIds.controlButton).setImageResource(DrawableRes.icStop)

            try {
                mediaPlayer = MediaPlayer()
                mediaPlayer.apply {
                    setDataSource(recordedFile!!.path)
                    // Unlike the play-only dialog, preparation here is synchronous and blocks
                    // until the last take's file is ready to play.
                    prepare()
                    setOnPreparedListener(::onPrepared)
                    setOnCompletionListener(::onCompletion)
                }
            } catch (e: IOException) {
                Log.e("AudioRecordDialog", "prepare() failed")
            }
        }

        private fun onPrepared(player: MediaPlayer) {
            mediaPlayer.start()
        }

        private fun onCompletion(player: MediaPlayer) {
            // Reaching the end returns to Ready, so the take can be replayed or saved.
            advance()
        }

        override fun advance() {
            super.advance()
            audioStatus = ReadyStatus()
        }
    }

    init {
        setLayoutRes(LayoutIds.dialogAudioRecord)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        audioStatus = IdleStatus()
        audioStatus.initialize()

        requireView().findViewById<ImageButton>(ViewIds.controlButton).setOnClickListener(::onRecordClick)
        requireView().findViewById<Button>(ViewIds.cancelButton).setOnClickListener(::onCancelClick)
        requireView().findViewById<Button>(ViewIds.saveButton).setOnClickListener(::onSaveClick)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Stops a live recording or playback, so the recorder or player is released however the
        // dialog closes.
        audioStatus.onStop()
    }

    private fun onRecordClick(view: View) {
        // Each tap moves one step along the chain. From Ready it starts playback, and from Playing
        // it stops early back to Ready.
        audioStatus.advance()

        // This swaps the guide text for the timer on every tap, but only the first tap changes
        // anything visible.
        requireView().findViewById<TextView>(ViewIds.guideText).visibility = View.GONE
        requireView().findViewById<TickerView>(ViewIds.timerView).visibility = View.VISIBLE
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSaveClick(view: View) {
        // Save is enabled only after a take, so recordedFile is normally set; the existence check
        // also keeps a missing file away from the listener.
        if (recordedFile != null && recordedFile!!.exists()) {
            onRecordListener(recordedFile!!)
        }

        // Dismissing runs onDismiss, which stops the current status before the dialog goes away.
        dismiss()
    }
}
