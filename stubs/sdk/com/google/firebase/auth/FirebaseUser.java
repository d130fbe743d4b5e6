// Stand-in for Firebase Authentication: the user signed in by phone number.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseUser {
    private final String phoneNumber;
    private final String uid;

    FirebaseUser(String phoneNumber) {
        this.phoneNumber = phoneNumber;
        // The same number always gives the same user, as in Firebase
        this.uid = UUID.nameUUIDFromBytes(phoneNumber.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "").substring(0, 28);
    }

    /**
     * An unsigned JWT (alg "none") in the shape of a Firebase ID token: claims sub/user_id (the
     * uid), phone_number, iat, exp (one hour) and firebase.sign_in_provider "phone".
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject header = new JSONObject().put("alg", "none").put("typ", "JWT");
            JSONObject claims = new JSONObject()
                    .put("sub", uid)
                    .put("user_id", uid)
                    .put("phone_number", phoneNumber)
                    .put("iat", now)
                    .put("exp", now + 3600)
                    .put("firebase", new JSONObject().put("sign_in_provider", "phone"));
            return Tasks.forResult(new GetTokenResult(encode(header) + "." + encode(claims) + "."));
        } catch (JSONException e) {
            return Tasks.forException(e);
        }
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
