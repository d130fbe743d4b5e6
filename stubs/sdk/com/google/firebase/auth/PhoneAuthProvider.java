// Stand-in for Firebase Authentication: sends a random SMS code per verification; only a test reads it (lastSentCode).
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public class PhoneAuthProvider {
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{6,14}");
    private static final SecureRandom random = new SecureRandom();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static String lastSentCode;

    private PhoneAuthProvider() {
    }

    private static final class Session {
        final String phoneNumber;
        final String code;
        final long expiresAt;

        Session(String phoneNumber, String code, long expiresAt) {
            this.phoneNumber = phoneNumber;
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * "Sends" a six-digit code to an E.164 number and answers onCodeSent with a new verification
     * id, on the main looper; a malformed number answers onVerificationFailed.
     */
    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        FirebaseException failure = null;
        String verificationId = null;
        if (options.phoneNumber == null || !E164.matcher(options.phoneNumber).matches()) {
            failure = new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect. Please enter the phone number in a format that can be parsed into E.164 format.");
        } else {
            verificationId = UUID.randomUUID().toString();
            String code = String.format(Locale.ROOT, "%06d", random.nextInt(1_000_000));
            sessions.put(verificationId, new Session(options.phoneNumber, code, SystemClock.elapsedRealtime() + options.timeoutMillis));
            lastSentCode = code;
        }
        FirebaseException error = failure;
        String id = verificationId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (options.activity != null && options.activity.isFinishing()) {
                return;
            }
            if (error != null) {
                options.callbacks.onVerificationFailed(error);
            } else {
                options.callbacks.onCodeSent(id, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /** Test hook: the code of the last SMS sent, as the phone that received it would read it; null before any. */
    public static String lastSentCode() {
        return lastSentCode;
    }

    /** Checks a code against its session and uses the session up; answers the verified phone number. */
    static String redeem(String verificationId, String smsCode) throws FirebaseAuthInvalidCredentialsException {
        Session session = sessions.get(verificationId);
        if (session == null) {
            throw new FirebaseAuthInvalidCredentialsException("The verification ID used to create the phone auth credential is invalid.");
        }
        if (SystemClock.elapsedRealtime() > session.expiresAt) {
            sessions.remove(verificationId);
            throw new FirebaseAuthInvalidCredentialsException("The sms code has expired. Please re-send the verification code to try again.");
        }
        if (!session.code.equals(smsCode)) {
            throw new FirebaseAuthInvalidCredentialsException("The sms verification code used to create the phone auth credential is invalid. Please resend the verification code sms and be sure to use the verification code provided by the user.");
        }
        sessions.remove(verificationId);
        return session.phoneNumber;
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        /** The SDK's default does nothing; a subclass overrides it to learn the verification id. */
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
