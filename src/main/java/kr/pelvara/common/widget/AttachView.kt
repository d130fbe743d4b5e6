/*
 * Provides a chat attachment panel that takes the place of the soft keyboard, sized to the last
 * reported keyboard height, with buttons for audio recording, media picking, photo and video
 * capture, and voice or face calls. The host first inflates it, then must call setPresenter,
 * setEditText and setKeyboardHeight. The first nonzero height attaches the inflated layout and
 * wires its buttons. After that, showPanel and hidePanel swap the panel with the keyboard by
 * switching the window's soft input mode and the view's height. Each action button asks for its
 * permissions through a PermissionChecker, and only on full grant does it start an activity or
 * dialog on the hosting activity.
 */
package kr.pelvara.common.widget

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentActivity
import app.chatting.presenter.ChattingPresenter
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.StringIds
import app.chatting.presenter.ViewIds
import dialog.ListSelectDialog
import app.twilio.listeners.FaceTalkDescriptionDialog
import app.twilio.listeners.VoiceTalkDescriptionDialog
import common.utils.ApiClient
import common.utils.DialogUtils
import common.utils.FileUtils
import common.utils.PermissionChecker
import common.utils.launchWithProgress
import common.utils.showKeyboardDelayed
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kr.pelvara.common.photo.MediaPickActivity
import kr.pelvara.common.utils.hideKeyboard
import app.AppHolder

/**
 * The hosting context is cast to Activity, AppCompatActivity and FragmentActivity throughout, so
 * this view must be placed in an AppCompatActivity, or those casts throw.
 */
class AttachView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Set by setPresenter; any audio or call button tapped before that call touches an
     * uninitialized lateinit and throws.
     */
    private lateinit var presenter : ChattingPresenter

    /**
     * Also reused by the voice call option, which needs only RECORD_AUDIO.
     */
    private lateinit var audioPermission: PermissionChecker

    //로컬 미디어파일 접근권한
    private lateinit var storagePermission: PermissionChecker

    /**
     * Holds the media read permissions plus CAMERA; for example, on API 34 it asks for three
     * permissions: images, video and camera.
     */
    private lateinit var cameraPermission: PermissionChecker

    //페이스톡 콜 사용권한
    private lateinit var faceTalkPermission: PermissionChecker

    /**
     * Picks the media permissions by SDK level: API 33 and up get the separate image and video
     * permissions, API 29 to 32 only the read permission, and older devices read and write.
     */
    private fun getMediaPermissions(): List<String> {
        return when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> listOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO
            )
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            else -> listOf(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Inflated without a parent in onFinishInflate and added to this layout only on the first
     * nonzero keyboard height, so child lookups through findViewById fail until then.
     */
    private lateinit var rootView: View
    /**
     * Stays 0 until the host reports a height; zero means unknown, and showPanel then raises the
     * keyboard instead of opening.
     */
    private var keyboardHeight: Int = 0
    private var editText: EditText? = null
    /**
     * Tracks whether the panel currently holds the keyboard's space; showPanel and hidePanel
     * return early when it already matches.
     */
    private var attachPanelOpen = false

    override fun onFinishInflate() {
        super.onFinishInflate()

        // Passing null as parent leaves rootView detached until setKeyboardHeight adds it.
        rootView = LayoutInflater.from(context).inflate(LayoutIds.layoutAttachView, null)

        // All four checkers are built here because they need the activity, which this view can
        // only reach after it has been inflated.
        audioPermission = PermissionChecker(context as AppCompatActivity, listOf(
            Manifest.permission.RECORD_AUDIO
        ))
        storagePermission = PermissionChecker(context as AppCompatActivity, getMediaPermissions())
        cameraPermission = PermissionChecker(context as AppCompatActivity, getMediaPermissions() + Manifest.permission.CAMERA)
        faceTalkPermission = PermissionChecker(context as AppCompatActivity, listOf(
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
        ))

    }

    fun setEditText(editText: EditText) {
        this.editText = editText
    }

    /**
     * Heights of zero are always ignored. The first nonzero height attaches
     * rootView and sizes the rows. Later calls only resize, and only when the height differs, so
     * repeated equal heights cost nothing.
     */
    fun setKeyboardHeight(height: Int) {
        // When keyboardHeight is still 0, this block runs; the check that follows then sees equal
        // heights, so the first call sizes the rows only once.
        if (height == 0) return
        if (keyboardHeight == 0) {
            keyboardHeight = height

            addView(rootView)

            updatePanelHeights()
        }

        if (keyboardHeight != height) {
            keyboardHeight = height
            updatePanelHeights()
        }
    }

    fun setPresenter(presenter: ChattingPresenter) {
        this.presenter = presenter
    }

    /**
     * Closing through the toggle passes false to skip requestLayout, because the keyboard is shown
     * again right after.
     */
    fun toggleAttachPanel() {
        if (attachPanelOpen) {
            hidePanel(false)
            editText?.showKeyboardDelayed()
        } else {
            showPanel()
        }
    }

    /**
     * Returns true when it closed the panel, so the caller can treat a back press as handled.
     */
    fun hideIfOpen(): Boolean {
        if (attachPanelOpen) {
            hidePanel()
            return true
        }

        return false
    }

    fun showPanel() {
        if (attachPanelOpen) {
            return
        }

        // With no known height, the panel can't be sized, so it focuses the keyboard; the host's
        // next height report then makes a later showPanel call work.
        if (keyboardHeight == 0) {
            // 아직 키보드 높이 정보를 받지 못한 경우는 키보드를 먼저 띄운다.
            editText?.let {
                it.showKeyboardDelayed()
            }
            return
        }

        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        // The panel height equals the last keyboard height, say 800 px, so the content above stays
        // where it was while the keyboard was up.
        this.layoutParams.height = keyboardHeight
        attachPanelOpen = true

        context.hideKeyboard()

        this.requestLayout()
    }

    /**
     * Restores ADJUST_RESIZE so the keyboard resizes the window again, and collapses this view to
     * zero height.
     */
    fun hidePanel(relayout: Boolean = true) {
        if (!attachPanelOpen) {
            return
        }

        (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        this.layoutParams.height = 0
        attachPanelOpen = false

        if (relayout) {
            this.requestLayout()
        }
    }

    /**
     * Splits the height between the two rows, for example 801 px gives 400 each, since integer
     * division drops the odd pixel. It runs on every height change and re-sets all click listeners
     * and the policy text each time.
     */
    private fun updatePanelHeights() {
        findViewById<LinearLayout>(ViewIds.topRow).layoutParams.height = keyboardHeight / 2
        findViewById<LinearLayout>(ViewIds.bottomRow).layoutParams.height = keyboardHeight / 2
        requestLayout()

        //음성녹음하기
        findViewById<LinearLayout>(ViewIds.audioButton).setOnClickListener { onAudioClicked(it) }

        // 기기에서 가져오기
        findViewById<LinearLayout>(ViewIds.storageButton).setOnClickListener { onStorageClicked(it) }

        //사진찍기
        findViewById<LinearLayout>(ViewIds.photoButton).setOnClickListener { onPhotoClicked(it) }

        //동영상찍기
        findViewById<LinearLayout>(ViewIds.videoButton).setOnClickListener { onVideoClicked(it) }

        findViewById<LinearLayout>(ViewIds.cameraDialogButton).setOnClickListener { onCameraDialogClicked(it) }

        //음성통화 또는 화상통화
        findViewById<LinearLayout>(ViewIds.callButton).setOnClickListener { onCallTypeClicked(it) }

        //닫기
        findViewById<Button>(ViewIds.closeButton).setOnClickListener{ onCloseClicked(it) }

        //빈자리 클릭시
        findViewById<LinearLayout>(ViewIds.closableLayout).setOnClickListener { onEmptyClicked(it) }

        //EULA, 개인정보보호 정책 설정
        setupEulaLinks()

    }

    //음성녹음하기
    private fun onAudioClicked(view: View) {
        // The callback gets one flag that is true only when every permission in the checker was
        // granted; on refusal nothing happens.
        audioPermission.request { allGranted ->
            if(allGranted) {
                presenter.showAudioRecordDialog()
            }
        }
    }

    //기기에서 가져오기
    private fun onStorageClicked(view: View) {
        storagePermission.request { allGranted ->
            if(allGranted){
                // Uses result code 0, separate from the codes 2, 3 and 4 used by the capture
                // paths, so the activity's onActivityResult can tell the results apart.
                val intent = Intent(context, MediaPickActivity::class.java)
                (context as Activity).startActivityForResult(intent, 0)
            }
        }
    }

    //이미지 촬영
    private fun onPhotoClicked(view: View) {
        cameraPermission.request { allGranted ->
            if(allGranted){
                // The camera app writes the full-size image into this file through a content URI
                // from FileProvider; the authority is read from a string resource and must match
                // the provider the app declares.
                val imageFile = FileUtils.createImageFile()
                val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                captureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(context, context.getString(StringIds.fileProviderAuthority), imageFile))

                (context as Activity).startActivityForResult(captureIntent,2)
            }
        }
    }

    //비디오 촬영
    private fun onVideoClicked(view: View) {
        cameraPermission.request { allGranted ->
            if(allGranted) {
                // Runs before the file is created, on each video capture.
                FileUtils.prepareVideoCapture()
                val videoFile = FileUtils.createVideoFile()
                val captureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                captureIntent.putExtra(
                    MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(context, context.getString(StringIds.fileProviderAuthority), videoFile)
                )
                // A quality of 0 asks the camera app for low quality video.
                captureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
                (context as Activity).startActivityForResult(captureIntent, 3)
            }
        }
    }

    //확인 다이얼로그 후 이미지 촬영
    private fun onCameraDialogClicked(view: View) {
        cameraPermission.request { allGranted ->
            if(allGranted){
                // Same capture as onPhotoClicked, but only after the user confirms a dialog, and
                // with result code 4.
                AlertDialog.Builder(context)
                    .setTitle(StringIds.cameraDialogTitle)
                    .setMessage(StringIds.cameraDialogMessage)
                    .setPositiveButton(StringIds.confirm) { _, _ ->
                        val imageFile = FileUtils.createImageFile()
                        val captureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        captureIntent.putExtra(
                            MediaStore.EXTRA_OUTPUT,
                            FileProvider.getUriForFile(context, context.getString(StringIds.fileProviderAuthority),
                                imageFile))

                        (context as Activity).startActivityForResult(captureIntent,4)
                    }
                    .setNegativeButton(StringIds.cancel, null)
                    .show()
            }
        }
    }

    //통화하기 - 음성/화상
    private fun onCallTypeClicked(view: View) {
        val items = listOf(AppHolder.getString(StringIds.faceTalk), AppHolder.getString(StringIds.voiceTalk))
        // The index in which follows the order of items: 0 is face talk, 1 is voice talk.
        val dialog = ListSelectDialog(items, { _, which ->
            when(which) {
                0 -> {
                    // Face talk needs both microphone and camera, so it uses its own checker,
                    // while voice talk reuses audioPermission.
                    faceTalkPermission.request { allGranted ->
                        if(allGranted) {
                            val dialog = FaceTalkDescriptionDialog()
                            dialog.setChattingPresenter(presenter)
                            dialog.setFreeMode(false)

                            CoroutineScope(Dispatchers.Main).launchWithProgress(context) {
                                // Both requests run at once, and the dialog is shown only after
                                // both finish; a null response body skips that setter and leaves
                                // the dialog's default.
                                awaitAll(
                                    async {
                                        ApiClient.api.getRanchatUser().body()?.let {
                                            dialog.setUserDto(it)
                                        }
                                    },
                                    async {
                                        ApiClient.api.getPointProperty().body()?.let{
                                            // Face talk takes faceTalkPrice from the point
                                            // property response, while the voice branch takes
                                            // voiceTalkPrice.
                                            dialog.setRequiredPoint(it.faceTalkPrice)
                                        }
                                    }
                                )

                                DialogUtils.showDialog((context as FragmentActivity), dialog, "twilioFacetalkDescriptionDialog")
                            }
                        }
                    }
                }
                1 -> {
                    audioPermission.request { allGranted ->
                        if(allGranted) {
                            val dialog = VoiceTalkDescriptionDialog()
                            dialog.setPresenter(presenter)
                            dialog.setFreeMode(false)

                            CoroutineScope(Dispatchers.Main).launchWithProgress(context) {
                                awaitAll(
                                    async {
                                        ApiClient.api.getRanchatUser().body()?.let {
                                            dialog.setUserDto(it)
                                        }
                                    },
                                    async {
                                        ApiClient.api.getPointProperty().body()?.let{
                                            dialog.setRequiredPoint(it.voiceTalkPrice)
                                        }
                                    }
                                )

                                DialogUtils.showDialog((context as FragmentActivity), dialog, "twilioVoiceTalkDescriptionDialog")
                            }
                        }
                    }
                }
            }

        }, { it }
        )

        (context as AppCompatActivity).supportFragmentManager.beginTransaction()
            .add(dialog, "CallTypeSelectDialog").commit()

    }

    private fun onCloseClicked(view: View){
        // Hides only the closable area inside the panel; the panel itself stays open with its
        // height.
        findViewById<LinearLayout>(ViewIds.closableLayout).visibility = View.GONE
    }

    /**
     * Has no body, but its listener makes the empty area clickable, so taps there go to this
     * listener and not to views underneath.
     */
    private fun onEmptyClicked(view: View){
    }

    private fun setupEulaLinks() {
        val fullText = AppHolder.getString(StringIds.policyNotice)
        val eulaText = AppHolder.getString(StringIds.eula)
        val privacyText = AppHolder.getString(StringIds.privacyPolicy)

        // Both link texts are expected to appear inside fullText, and indexOf takes the first
        // occurrence of each as the span start.
        val eulaStart = fullText.indexOf(eulaText)
        val privacyStart = fullText.indexOf(privacyText)

        val spannable = SpannableString(fullText)
        // The EULA span is inclusive at both ends, while the privacy span uses flag 0.
        spannable.setSpan(object: ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://docs.example/policy/eula-last.html")
                context.startActivity(intent)
            }
        }, eulaStart, eulaStart + eulaText.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        spannable.setSpan(object: ClickableSpan() {
            override fun onClick(view: View) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse("https://docs.example/policy/privacy-last.html")
                context.startActivity(intent)
            }
        }, privacyStart, privacyStart + privacyText.length, 0)

        (findViewById<AppCompatTextView>(ViewIds.policyText)).text = spannable
        (findViewById<AppCompatTextView>(ViewIds.policyText)).movementMethod = LinkMovementMethod.getInstance()
    }
}
