/*
 * Builds a floating voice button from a layout and places it through margins at the shared
 * position ApplicationService.newX and newY. A tap sends SPEECH_RECOGNIZER to the voice handler.
 * Construction installs ApplicationService.showVoiceButton3DHandler, so other code can ask for a
 * visibility refresh (what 1) or, after changing newX and newY, a reposition (what 2). The button
 * is visible only while the "isVoice" preference is true. The inflated layout is handed out
 * through getView.
 */
package com.braverex.voicecommandservice.customui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.voicecommandservice.model.MainHandler;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.smarthome.main.R;

public class VoiceButton3DView extends View {

    private View view;
    private FloatingActionButton voiceButton;

    public VoiceButton3DView(Context context) {
        super(context);
        LayoutInflater layoutInflater ;
        layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE ) ;
        // With a null parent, the layout root's XML layout params are not applied until whoever
        // receives the view attaches it.
        view = layoutInflater.inflate(R.layout.voice_button_3d_view, null);

        voiceButton = view.findViewById(R.id.voiceButton);

        // RelativeLayout.LayoutParams sizes are in pixels, so the button is 168 by 168 px on every
        // density.
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(168, 168);

        // Both coordinates equal to 10000 count as not yet placed. The button then goes near the
        // bottom-right: on a 1080 by 1920 screen the margins become 912 and 1720.
        if (ApplicationService.newX == 10000 && ApplicationService.newY == 10000) {
            ApplicationService.newX = ApplicationService.screenWidth - 168;
            ApplicationService.newY = ApplicationService.screenHeight - 200;
        }
        relativeLayoutParams.setMargins((int) ApplicationService.newX, (int) ApplicationService.newY, 0,0);
        voiceButton.setLayoutParams(relativeLayoutParams);

        voiceButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing when no voice handler is set.
                if (ApplicationService.handlerVoidCommand != null) {
                    Message message = new Message();
                    message.what = MainHandler.SPEECH_RECOGNIZER;
                    ApplicationService.handlerVoidCommand.sendMessage(message);
                }
            }
        });

        // Each construction replaces the global handler, so only the newest instance reacts to
        // messages. The no-argument Handler binds to the constructing thread's looper.
        ApplicationService.showVoiceButton3DHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        checkShowHideVoiceFloatingActionButton();
                        break;
                    case 2:
                        // The same params object captured at construction is updated in place and
                        // reapplied with the current newX and newY.
                        if (relativeLayoutParams != null) {
                            relativeLayoutParams.setMargins((int) ApplicationService.newX, (int) ApplicationService.newY, 0,0);

                            if (voiceButton != null) {
                                voiceButton.setLayoutParams(relativeLayoutParams);
                            }
                        }
                        break;
                }
            }
        };

        checkShowHideVoiceFloatingActionButton();
    }


    /**
     * Visibility is rechecked each time the view is fetched, so preference changes made since
     * construction take effect.
     */
    public View getView() {
        checkShowHideVoiceFloatingActionButton();
        return view;
    }

    protected void checkShowHideVoiceFloatingActionButton() {
        if (voiceButton != null) {
            // Missing preferences are treated like voice turned off, and the button is hidden.
            if (ApplicationService.preferences != null && ApplicationService.preferences.getBoolean("isVoice", false) ) {
                voiceButton.setVisibility(View.VISIBLE);
                Log.e("AAAAAAAAAAA", "BaseActivity: voiceFloatingActionButton VISIBLE");
            } else {
                voiceButton.setVisibility(View.GONE);
                Log.e("AAAAAAAAAAA", "BaseActivity: voiceFloatingActionButton GONE");
            }
        }
    }
}
