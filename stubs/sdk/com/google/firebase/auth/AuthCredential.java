// Stand-in for Firebase Authentication: what signInWithCredential accepts.
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }
}
