/*
 * Base class for the OTP providers. It holds the Activity each provider works with and the int
 * codes providers post as Message.what. TAG takes the runtime subclass name, e.g.
 * "FirebaseAuthentication".
 */
package com.braverex.authentication;

import android.app.Activity;

public abstract class Authentication implements AuthenticationAction {
    protected final String TAG = this.getClass().getSimpleName();
    protected Activity activity;

    public static final int TIMER = 60000, SECONDE_TIMER = 60, SUCCESS = 100, INVALID = 101,
            UNKNOWN = 103, TOO_MANY_REQUEST = 104, CHANGE_AUTHENTICATION = 105;

    public static final int ERROR_VERITY_CODE = 303;

    public Authentication(Activity activity) {
        this.activity = activity;
    }

    /**
     * AuthenticationFactory calls this to point a cached provider at the current Activity.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
