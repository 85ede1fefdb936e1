/*
 * Phone-number sign-in through Firebase Auth. requestOTP keeps the caller's handler and starts
 * verification with a 120-second timeout. The callbacks, built once in setEvent, store the
 * verificationId and post SUCCESS when the code is sent or auto-retrieval times out. verifyCodeOTP
 * then pairs the stored id with the typed code and signs in, posting 0 on success or
 * ERROR_VERITY_CODE on failure. When Firebase verifies the number by itself,
 * onVerificationCompleted signs in directly and posts SUCCESS.
 */
package com.braverex.authentication;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

public class FirebaseAuthentication extends Authentication {
    private FirebaseAuth firebaseAuth;
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks verifiCallBack;
    private final long TIMEOUT_DURATION = 120;

    /**
     * This stays empty until onCodeSent or onCodeAutoRetrievalTimeOut sets it. It is kept between
     * requests, so after a new requestOTP, verifyCodeOTP uses the previous id until a callback
     * replaces it.
     */
    private String verificationId = "";
    /**
     * The handler of the latest requestOTP. Callbacks read it when they run, so they post to
     * whichever handler was set last.
     */
    private Handler tempHandler;


    public FirebaseAuthentication(Activity activity) {
        super(activity);
        this.firebaseAuth = FirebaseAuth.getInstance();
        // Firebase uses this language code for the SMS messages it sends.
        this.firebaseAuth.setLanguageCode("vi");
        // This must run in the constructor, because requestOTP passes verifiCallBack, which is
        // null until setEvent creates it.
        setEvent();
    }

    @Override
    public void requestOTP(String phone, Handler handler) {
        this.tempHandler = handler;
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, TIMEOUT_DURATION, TimeUnit.SECONDS, activity, verifiCallBack);
    }

    @Override
    public void verifyCodeOTP(String phone, String code, Handler handler) {
        // If the code is empty, or verificationId is empty because no code was sent yet, the
        // method only logs and the handler gets no message. A null code throws
        // NullPointerException here.
        if (code.length() != 0 && verificationId.length() != 0) {
            PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
            firebaseAuth.signInWithCredential(credential).addOnCompleteListener(
                    task -> {
                        if (task.isSuccessful()) {
                            Log.e(TAG, "signInWithCredential:success");
                            Message msg = handler.obtainMessage();
                            // Success on this path is posted as 0, not SUCCESS, so handlers for
                            // this call must check for 0.
                            msg.what = 0;
                            handler.sendMessage(msg);
                        } else {
                            Log.e(TAG, "signInWithCredential:failure", task.getException());
                            Message msg = handler.obtainMessage();
                            msg.what = ERROR_VERITY_CODE;
                            handler.sendMessage(msg);
                        }
                    }
            );
        } else {
            Log.e(TAG, "verifyCodeOTP: not exits");
        }
    }

    private void setEvent() {
        verifiCallBack = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

            @Override
            public void onVerificationCompleted(PhoneAuthCredential credential) {
                // The SMS code itself is kept out of the log
                Log.e(TAG, "onVerificationCompleted");
                credential.getSmsCode();
                if (tempHandler != null) {
                    // The handler is captured here so the sign-in result goes to the handler
                    // current at verification time, even if requestOTP replaces tempHandler before
                    // the task completes.
                    Handler handler = tempHandler;
                    // Signs in with the credential, then reports SUCCESS to the request handler.
                    firebaseAuth.signInWithCredential(credential).addOnCompleteListener(
                            task -> {
                                Message msg = handler.obtainMessage();
                                if (task.isSuccessful()) {
                                    Log.e("AuthDebug", "login success");
                                    msg.what = SUCCESS;
                                } else {
                                    Log.e(TAG, "signInWithCredential:failure", task.getException());
                                    msg.what = ERROR_VERITY_CODE;
                                }
                                handler.sendMessage(msg);
                            }
                    );
                }
            }

            @Override
            public void onVerificationFailed(FirebaseException e) {
                Log.e(TAG, "onVerificationFailed: " + e.getMessage());
                // A failure arriving before any requestOTP has no handler to report to.
                if (tempHandler == null) {
                    return;
                }
                Message msg = tempHandler.obtainMessage();
                if (e instanceof FirebaseAuthInvalidCredentialsException) {
                    Log.e(TAG, "FirebaseAuthInvalidCredentialsException: ");
                    // Invalid request
                    msg.what = CHANGE_AUTHENTICATION;
                } else if (e instanceof FirebaseTooManyRequestsException) {
                    Log.e(TAG, "FirebaseTooManyRequestsException: ");
                    // The SMS quota for the project has been exceeded
                    msg.what = TOO_MANY_REQUEST;
                }
                tempHandler.sendMessage(msg);
            }

            @Override
            public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                super.onCodeSent(verificationId, token);
                Log.e(TAG, "onCodeSent: " + verificationId);
                // Stored for verifyCodeOTP, which needs this id to build the credential.
                FirebaseAuthentication.this.verificationId = verificationId;
                if (tempHandler != null) {
                    Message msg = tempHandler.obtainMessage();
                    msg.what = SUCCESS;
                    tempHandler.sendMessage(msg);
                }
            }

            @Override
            public void onCodeAutoRetrievalTimeOut(String verificationId) {
                super.onCodeAutoRetrievalTimeOut(verificationId);
                Log.e(TAG, "onCodeAutoRetrievalTimeOut: " + verificationId);
                // A handler can receive SUCCESS twice for one request: once from onCodeSent and
                // again here when the timeout passes.
                FirebaseAuthentication.this.verificationId = verificationId;
                if (tempHandler != null) {
                    Message msg = tempHandler.obtainMessage();
                    msg.what = SUCCESS;
                    tempHandler.sendMessage(msg);
                }
            }
        };


    }

    @Override
    public void logout(Handler temphHandler) {

    }
}
