package com.braverex.device;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.braverex.app.items.lock.Lock;
import com.braverex.camera3D.Camera3D;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.voicecommandservice.customui.VoiceButton3DView;
import com.smarthome.main.BaseActivity;

import java.util.Locale;

/**
 * The device control screen: the rooms drawn in 3D, with the camera and lock views over them.
 */
public class DeviceActivity extends BaseActivity {
    /** Width the GL layout is designed for. */
    private static final int DESIGN_WIDTH = 1280;

    private MainSurfaceView view;
    private ProgressDialog progressDialog;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // logo button: back to the main screen
                case 48:
                    finish();
                    break;

                // a room is being loaded
                case 72:
                    if (!isFinishing() && (progressDialog == null || !progressDialog.isShowing())) {
                        progressDialog = new ProgressDialog(DeviceActivity.this);
                        progressDialog.show();
                    }
                    break;

                case 73:
                    if (progressDialog != null && progressDialog.isShowing())
                        progressDialog.dismiss();
                    break;

                // The MZA remote app is launched if installed, otherwise its store page opens.
                case 12: {
                    Intent appPlay = getPackageManager()
                            .getLaunchIntentForPackage("com.braverex.mzaremote.main");
                    if (appPlay != null) {
                        appPlay.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(appPlay);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.braverex.mzaremote.main")));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.braverex.mzaremote.main")));
                        }
                    }
                    break;
                }

                // reply to a function save: obj is the Function, arg1 the status
                case 17: {
                    String content = msg.arg1 != 0 ? String.format(Locale.US,
                            ApplicationService.languageManager.getValue("room_context_enable_save"),
                            ((Function) msg.obj).getName())
                            : ApplicationService.languageManager.getValue("room_context_disable_save");
                    Toast toast = Toast.makeText(getApplicationContext(), content, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        ApplicationService.screenWidth = size.x;
        ApplicationService.screenHeight = size.y;

        view = new MainSurfaceView(this, ApplicationService.screenWidth * 1.0f / DESIGN_WIDTH);
        setContentView(view);

        // Both must exist before the GL thread builds the rooms: loading a room shows or hides its
        // camera button, and the lock control opens its settings through the lock handler.
        new Camera3D(this);
        new Lock(this);
        addContentView(new VoiceButton3DView(this).getView(), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ApplicationService.appHandler = handler;
        ApplicationService.setIdleTime(0);
        view.onResume();
    }

    @Override
    protected void onPause() {
        view.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The GL context goes with the surface, and the scene is rebuilt on return.
        TextureManager.releaseAll();
    }
}
