/*
 * Common calls for phone OTP sign-in, each reporting its outcome later as messages to the Handler
 * passed in.
 */
package com.braverex.authentication;

import android.os.Handler;

public interface AuthenticationAction {
    void requestOTP(String phone, Handler temphHandler);

    void verifyCodeOTP(String phone, String code, Handler temphHandler);

    void logout(Handler temphHandler);
}
