/*
 * Sends OTP requests and code checks through APIOwncloud's HTTPS calls, whose thread posts the
 * server reply to the handler. logout posts no message.
 */
package com.braverex.authentication;

import android.app.Activity;
import android.os.Handler;

public class BkavAuthentication extends Authentication {
    public BkavAuthentication(Activity activity) {
        super(activity);
    }

    @Override
    public void requestOTP(String phone, Handler temphHandler) {
        APIOwncloud.requestCodePhoneNumber(activity, temphHandler, phone);
    }

    @Override
    public void verifyCodeOTP(String phone, String code, Handler temphHandler) {
        APIOwncloud.verifyNumberCode(activity, temphHandler, phone, code);
    }

    @Override
    public void logout(Handler temphHandler) {

    }
}
