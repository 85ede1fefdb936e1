// Stand-in for Firebase Authentication's FirebaseAuth (com.google.firebase:firebase-auth, which no
// registry here serves). Signing in with a phone credential succeeds when its code is the one
// PhoneAuthProvider sent for its verification id.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private String languageCode;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The language the SMS would be written in.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Task<Void> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.checkCode(credential)) {
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS verification code is invalid."));
    }
}
