package com.braverex.setting.lockapp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import com.braverex.sync.interfaces.ApplicationService;

/** Cho phep ung dung xac thuc voi van tay
 *  Tra ve trang thai ket qua xac thuc van tay */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {

    private CancellationSignal cancellationSignal;
    private Context context;

    public FingerprintHandler(Context mContext) {
        context = mContext;
    }

    /* Xac thuc voi van tay
    * manager: lop cho phep bieu dien va quan ly van tay
    * cryptoObject: lop gia quyen truy cap vao thong tin ma hoa cua he thong */
    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        cancellationSignal = new CancellationSignal();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.USE_FINGERPRINT) !=
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.authenticate(cryptoObject, cancellationSignal, 0,this,null);
    }

    public void cancelFingerPrint (){
        if (cancellationSignal != null) {
            if (!cancellationSignal.isCanceled()) {
                cancellationSignal.cancel();
            }
        }
    }


    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        ApplicationService.fingerPrintHandler.sendEmptyMessage(2);
    }

    @Override
    public void onAuthenticationFailed() {
        ApplicationService.fingerPrintHandler.sendEmptyMessage(1);

    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        ApplicationService.fingerPrintHandler.sendEmptyMessage(0);
        ApplicationService.passcodeHandler.sendEmptyMessage(0);

    }
}
