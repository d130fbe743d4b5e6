/*
 * Shows a non-cancellable phone verification sheet that closes only when the server accepts the
 * verification, while a second back press within two seconds closes the whole task. The request
 * button asks the server which auth type to use, then either calls the server's SMS endpoints or
 * starts Firebase phone verification, and in both cases starts a 120 second countdown. The verify
 * button follows the same auth type: the server checks the SMS code directly, or a Firebase
 * credential is signed in, a fresh ID token is fetched and posted to the server. The callbacks
 * share verificationId, codeSent and elapsedSeconds, so a code must be requested before verifying
 * can succeed.
 */
package phoneauth

import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.lifecycle.lifecycleScope
import app.chatting.presenter.LayoutIds
import app.chatting.presenter.ViewIds
import app.gender.BaseSheetFragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.PhoneAuthCredential
import com.google.firebase.auth.PhoneAuthOptions
import com.google.firebase.auth.PhoneAuthProvider
import common.utils.ApiClient
import common.utils.CryptoUtils
import common.utils.TextWatchers
import common.utils.launchWithProgress
import event.SmsCodeEvent
import bus.EventBus
import com.google.firebase.FirebaseException
import kotlinx.coroutines.launch
import kr.pelvara.common.auth.AuthIdTokenRequest
import kr.pelvara.common.auth.AuthType
import kr.pelvara.common.utils.showLoadingDialog
import kr.pelvara.common.utils.showToast
import kr.pelvara.common.utils.showToastText
import java.util.concurrent.TimeUnit

class PhoneVerifyDialog : BaseSheetFragment() {
    init {
        setLayoutRes(LayoutIds.dialogPhoneVerify)
    }

    /**
     * Set only by the Firebase onCodeSent callback; the Firebase branch of verifyCode returns
     * without doing anything while it is null.
     */
    private var verificationId: String? = null
    /**
     * Gates the verify button together with a non-blank code; it is reset on each new request and
     * set once a code is reported sent.
     */
    private var codeSent = false
    /**
     * Time of the last back press that showed the exit toast, compared against a 2000 ms window.
     */
    private var lastBackPressTime: Long = 0

    // Seconds elapsed of the 120 second countdown
    private var elapsedSeconds = 0

    /**
     * Renders the remaining time, then advances the counter, so the first tick shows 02:00 and,
     * with elapsedSeconds at 59, the display is 61 seconds, i.e. 01:01. Each tick re-schedules
     * itself through startTimer until the counter reaches 120, when the request button is enabled
     * again; it stops silently if the view is gone.
     */
    private fun updateCountdown() {
        val countdownTextView = view?.findViewById<TextView>(ViewIds.textViewTimer) ?: return
        val m = (120 - elapsedSeconds) / 60
        val s = (120 - elapsedSeconds) % 60
        countdownTextView.text = String.format("%02d:%02d", m, s)
        elapsedSeconds++

        if (elapsedSeconds >= 120) {
            requireView().findViewById<Button>(ViewIds.buttonRequestCode).isEnabled = true
        } else {
            startTimer()
        }
    }

    /**
     * Schedules one tick on the timer view one second later, so the countdown is a chain of
     * postDelayed calls rather than a repeating timer.
     */
    private fun startTimer() {
        view?.findViewById<TextView>(ViewIds.textViewTimer)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.textViewTimer)?.postDelayed({ updateCountdown() }, 1000)
    }

    /**
     * Acts only on the key-up of back, so a single press is not counted twice; returning false
     * leaves the event unconsumed for other handling.
     */
    private fun onBackKeyPressed(dialog: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            // A press more than two seconds after the previous one only records the time and
            // warns; a press inside that window finishes every activity in the task.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                lastBackPressTime = System.currentTimeMillis()
                requireActivity().showToastText("'뒤로' 버튼을 한번 더 누르시면 종료됩니다.")
            } else {
                ActivityCompat.finishAffinity(requireActivity())
            }
        }
        return false
    }

    /**
     * Disables the request button while a request is in flight; it is enabled again on failure or
     * by the countdown reaching 120.
     */
    private fun resendCode(view: View) {
        requireView().findViewById<Button>(ViewIds.buttonRequestCode).isEnabled = false
        codeSent = false
        // A new code gets the full 120 seconds
        elapsedSeconds = 0
        lifecycleScope.launch {
            // The auth type is fetched from the server on each request, so the two branches below
            // are chosen per click.
            val prop = ApiClient.api.getAuthTypeProperty().body() ?: return@launch

            if (prop.authType == AuthType.sms) { // sms auth
                val phone = requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber).text.toString()
                val res = ApiClient.api.requestAuthSms(phone)
                if (res.body() != null) {
                    context?.showToastText("인증코드가 전송되었습니다")
                    startTimer()
                    requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).isFocusableInTouchMode = true
                    requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).requestFocus()
                    codeSent = true
                } else {
                    context?.showToast("잘못된 전화번호 입니다.", 1)
                    // Reporting runs in a child coroutine, so re-enabling the button does not wait
                    // on the report call.
                    launch {
                        ApiClient.api.reportError(mapOf("type" to "phone auth", "error" to "sms error"))
                    }
                    requireView().findViewById<Button>(ViewIds.buttonRequestCode).isEnabled = true
                }
            }

            if (prop.authType == AuthType.firebase) { // firebase auth
                val firebaseAuth = FirebaseAuth.getInstance()
                // Drops the first character of the typed number and prepends +82, e.g. 01012345678
                // becomes +821012345678.
                val number = "+82" + requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber).text.drop(1)
                val options = PhoneAuthOptions.newBuilder(firebaseAuth)
                    .setPhoneNumber(number)
                    .setTimeout(120L, TimeUnit.SECONDS)
                    .setActivity(requireActivity())
                    .setCallbacks(object : PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                        // Stores the id that verifyCode needs to build a credential, and unlocks
                        // the code field the same way as the server SMS branch.
                        override fun onCodeSent(verificationId: String, token: PhoneAuthProvider.ForceResendingToken) {
                            super.onCodeSent(verificationId, token)
                            context?.showToastText("인증코드가 전송되었습니다")
                            startTimer()
                            requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).isFocusableInTouchMode = true
                            requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).requestFocus()
                            this@PhoneVerifyDialog.verificationId = verificationId
                            codeSent = true
                        }

                        // Firebase may complete verification without the user typing a code; the
                        // code field is filled when the credential carries one, and sign-in starts
                        // immediately.
                        override fun onVerificationCompleted(credential: PhoneAuthCredential) {
                            val code = credential.smsCode
                            if (code != null) {
                                requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).setText(code)
                            }
                            val progress = requireContext().showLoadingDialog()
                            signInWithCredential(credential, { progress.dismiss() })
                        }

                        // Shows the exception message and reports it, using the text empty when
                        // there is none, then re-enables the request button so the user can retry.
                        override fun onVerificationFailed(e: FirebaseException) {
                            context?.showToast("잘못된 전화번호 입니다 " + e.message, 1)
                            launch {
                                ApiClient.api.reportError(mapOf("type" to "phone auth", "error" to (e.message ?: "empty")))
                            }
                            requireView().findViewById<Button>(ViewIds.buttonRequestCode).isEnabled = true
                        }
                    })
                    .build()
                PhoneAuthProvider.verifyPhoneNumber(options)
            }
        }
    }

    /**
     * Runs under launchWithProgress and, on the Firebase branch, also opens a separate loading
     * dialog that the sign-in chain dismisses.
     */
    private fun verifyCode(view: View) {
        lifecycleScope.launchWithProgress(requireContext()) {
            val res = ApiClient.api.getAuthTypeProperty().body() ?: return@launchWithProgress

            if (res.authType == AuthType.firebase) { // firebase auth
                val verificationId = this@PhoneVerifyDialog.verificationId ?: return@launchWithProgress
                val progress = requireContext().showLoadingDialog()
                val code = requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).text.toString()
                val credential = PhoneAuthProvider.getCredential(verificationId, code)
                signInWithCredential(credential, {
                    progress.dismiss()
                })
            }

            if (res.authType == AuthType.sms) { // sms auth
                val phone = requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber).text.toString()
                val code = requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).text.toString()
                // This res shadows the outer auth-type response; a non-null body means the server
                // approved the code and the sheet closes.
                val res = ApiClient.api.approveAuthSms(phone, code)
                if (res.body() != null) dismiss()
                else context?.showToastText("인증에 실패했습니다")
            }
        }
    }

    /**
     * Both callbacks default to null; callers here pass only onSuccess, used to dismiss a loading
     * dialog.
     */
    private fun signInWithCredential(credential: PhoneAuthCredential, onSuccess: (() -> Unit)? = null, onFailure: ((Exception) -> Unit)? = null) {
        FirebaseAuth.getInstance().signInWithCredential(credential)
            .addOnCompleteListener(requireActivity()) { task -> onSignInComplete(task, onSuccess, onFailure) }
    }

    /**
     * On failure a wrong-code toast appears only for invalid credentials; with a non-null
     * exception onSuccess is also invoked, which here dismisses the loading dialog, followed by
     * onFailure.
     */
    private fun onSignInComplete(task: Task<AuthResult>, onSuccess: (() -> Unit)?, onFailure: ((Exception) -> Unit)?) {
        if (!task.isSuccessful) {
            if (task.exception is FirebaseAuthInvalidCredentialsException) {
                context?.showToastText("인증코드를 잘못 입력했습니다")
            }
            task.exception?.let {
                onSuccess?.invoke()
                onFailure?.invoke(it)
            }
            return
        }

        val user = task.result?.user
        // Passing true forces a fresh ID token instead of a cached one before it is sent to the
        // server.
        user?.getIdToken(true)?.addOnCompleteListener { getIdTokenTask -> onTokenFetched(getIdTokenTask, onSuccess, onFailure) }
    }

    private fun onTokenFetched(task: Task<GetTokenResult>, onSuccess: (() -> Unit)?, onFailure: ((Exception) -> Unit)?) {
        if (!task.isSuccessful) {
            context?.showToastText("인증에 실패했습니다")
            task.exception?.let {
                onSuccess?.invoke()
                onFailure?.invoke(it)
            }
            return
        }

        val idToken = task.result?.token!!
        // onSuccess runs before the result check, so the loading dialog is dismissed whether the
        // server accepts the token or not; only a successful response closes the sheet.
        lifecycleScope.launch {
            val res = ApiClient.api.authenticateIdToken(AuthIdTokenRequest(idToken))
            onSuccess?.invoke()
            if (res.isSuccessful) dismiss()
            else context?.showToastText("인증에 실패했습니다")
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Cancellation is disabled on both the fragment and its dialog, so leaving the sheet
        // happens only through dismiss or the back-key handler.
        isCancelable = false
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
        dialog?.setOnKeyListener(DialogInterface.OnKeyListener { di, keyCode, event -> onBackKeyPressed(di, keyCode, event) })

        TextWatchers.onTextChanged(requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber)) {
            // Non-digit input such as 010-1234 is rewritten to 0101234 with the cursor at the end;
            // that setText fires this watcher again, which then takes the validation branch.
            val digitsOnly = it.filter { char -> char.isDigit() }
            if (digitsOnly != it && digitsOnly.isNotEmpty()) {
                requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber).setText(digitsOnly)
                requireView().findViewById<EditText>(ViewIds.editTextPhoneNumber).setSelection(digitsOnly.length)
            } else {
                // Input that has no digits at all also lands here, where an empty string keeps the
                // button disabled.
                requireView().findViewById<Button>(ViewIds.buttonRequestCode).isEnabled = it.isNotEmpty() && CryptoUtils.isValidPhone(it)
            }
        }
        requireView().findViewById<Button>(ViewIds.buttonRequestCode).setOnClickListener { resendCode(it) }

        TextWatchers.onTextChanged(requireView().findViewById<EditText>(ViewIds.editTextVerifyCode)) {
            // Re-evaluated only when the code text changes, so codeSent becoming true later does
            // not by itself enable the button.
            requireView().findViewById<Button>(ViewIds.buttonVerify).isEnabled = it.isNotBlank() && codeSent
        }
        requireView().findViewById<Button>(ViewIds.buttonVerify).setOnClickListener { verifyCode(it) }

        SmsRetriever.getClient(requireActivity()).startSmsRetriever()
            .addOnSuccessListener { return@addOnSuccessListener }
            .addOnFailureListener { return@addOnFailureListener }

        lifecycleScope.launch {
            // Each SmsCodeEvent fills the code field with its text and moves the cursor to the
            // end, which also fires the watcher above.
            EventBus.instance.subscribe(SmsCodeEvent::class.java) {
                requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).setText(it.text)
                requireView().findViewById<EditText>(ViewIds.editTextVerifyCode).setSelection(it.text.length)
            }
        }
    }

    companion object
}
