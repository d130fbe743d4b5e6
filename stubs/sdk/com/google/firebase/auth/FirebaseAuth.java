// Stand-in for Firebase Authentication: phone sign-in against the codes that PhoneAuthProvider sent.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return instance;
    }

    /**
     * Succeeds when the credential's code is the one sent for its verification id and has not
     * expired; the session is used up then. Anything else fails with
     * FirebaseAuthInvalidCredentialsException.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        PhoneAuthCredential phoneCredential = (PhoneAuthCredential) credential;
        try {
            String phoneNumber = PhoneAuthProvider.redeem(phoneCredential.verificationId, phoneCredential.getSmsCode());
            return Tasks.forResult(new AuthResult(new FirebaseUser(phoneNumber)));
        } catch (FirebaseAuthInvalidCredentialsException e) {
            return Tasks.forException(e);
        }
    }
}
