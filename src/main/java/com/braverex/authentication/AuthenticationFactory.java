/*
 * A process-wide singleton that hands out one cached provider per type and re-points it at the
 * caller's Activity on each request. Provider state, such as a stored verification id, therefore
 * survives across screens.
 */
package com.braverex.authentication;

import android.app.Activity;

public class AuthenticationFactory {
    private static AuthenticationFactory instance;
    public static final int BKAV = 1, FIREBASE = 2;

    private FirebaseAuthentication firebaseAuthentication;
    private BkavAuthentication bkavAuthentication;

    private AuthenticationFactory() {
    }

    public static AuthenticationFactory getInstance() {
        // The instance is created lazily without locking, so the first call should come from a
        // single thread.
        if (instance == null) {
            instance = new AuthenticationFactory();
        }
        return instance;
    }

    public AuthenticationAction getAuthenticationAction(int type, Activity activity) {
        AuthenticationAction authenticationAction = null;
        // Any type other than BKAV or FIREBASE falls through the switch and returns null. Example:
        // asking for FIREBASE with activity A and then with B returns the same object, now holding
        // B.
        switch (type) {
            case BKAV:
                if (bkavAuthentication == null) {
                    bkavAuthentication = new BkavAuthentication(activity);
                } else {
                    bkavAuthentication.setActivity(activity);
                }
                authenticationAction = bkavAuthentication;
                break;
            case FIREBASE:
                if (firebaseAuthentication == null) {
                    firebaseAuthentication = new FirebaseAuthentication(activity);
                }else {
                    firebaseAuthentication.setActivity(activity);
                }
                authenticationAction = firebaseAuthentication;
                break;
        }
        return authenticationAction;
    }
}
