// Stand-in for firebase-auth's PhoneAuthProvider (not served here). Instead of an SMS, the code is
// written to the log (tag PhoneAuthProvider); it is six random digits, or the value of the system
// property firebase.auth.smsCode when set. A number must be "+" and 6 to 15 digits.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /**
     * Answers on the main thread: onCodeSent with a new verification id, or onVerificationFailed
     * for a malformed number.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks) {
        Handler handler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+[0-9]{6,15}")) {
            handler.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("The format of the phone number provided is incorrect.")));
            return;
        }
        String code = System.getProperty("firebase.auth.smsCode",
                String.format(Locale.US, "%06d", random.nextInt(1000000)));
        String verificationId = UUID.randomUUID().toString();
        synchronized (sentCodes) {
            sentCodes.put(verificationId, code);
        }
        Log.i("PhoneAuthProvider", "SMS to " + phoneNumber + ": " + code);
        handler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
    }

    /**
     * A code is good once, for the verification id it was sent with.
     */
    static boolean checkCode(PhoneAuthCredential credential) {
        synchronized (sentCodes) {
            String code = sentCodes.get(credential.verificationId);
            if (code != null && code.equals(credential.getSmsCode())) {
                sentCodes.remove(credential.verificationId);
                return true;
            }
            return false;
        }
    }

    public static class ForceResendingToken {
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }
}
