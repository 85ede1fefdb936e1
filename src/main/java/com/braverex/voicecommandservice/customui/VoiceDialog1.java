/*
 * Shows a small listening indicator near the top of the screen, with no dimming and no buttons.
 * Its text is driven by local broadcasts whose action and extra key are both VOICE_CONTENT: the
 * extra carries text to show, or EVENT_DIMISS to close. The receiver is registered when the dialog
 * is created and unregistered in onDismiss. A touch outside the dialog or the back key cancels it.
 */
package com.braverex.voicecommandservice.customui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.language.LanguageManager;
import com.braverex.voicecommandservice.model.MainHandler;
import com.bumptech.glide.Glide;
import com.smarthome.main.R;

import java.util.Objects;

public class VoiceDialog1 extends DialogFragment {
    private AlertDialog dialog;
    private View view;
    private ImageView voiceImageView;
    private TextView contentVoiceTextView;
    private LanguageManager languageManager;
    private BroadcastReceiver localBroadcastReceiver;
    public static final String VOICE_CONTENT = "com.braverex.customui.VOICE_CONTENT";
    public static final String EVENT_DIMISS = "com.braverex.customui.EVENT_DIMISS";
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();
    public VoiceDialog1() {

    }

    public static VoiceDialog1 newInstance() {
        VoiceDialog1 fragment = new VoiceDialog1();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.screen_voice_dialog, null);
        builder.setView(view);

        getID();
        setEvent();
        dialog = builder.create();
        setupDialog();
        // The receiver exists at this point because setEvent ran before this call.
        registerBroadCastMessage();

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.e(TAG, "onCancel: " );

        // Both the back key and an outside touch cancel the dialog, and each sends AGAIN_VOICE.
        if (ApplicationService.handlerVoidCommand != null) {
            Message message = new Message();
            message.what = MainHandler.AGAIN_VOICE;
            ApplicationService.handlerVoidCommand.sendMessage(message);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // requireNonNull throws if the fragment has already lost its activity when dismissed.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(localBroadcastReceiver);
        Log.e(TAG, "onDismiss: " );
    }

    private void getID() {
        voiceImageView = view.findViewById(R.id.voiceImageView);
        contentVoiceTextView = view.findViewById(R.id.contentVoiceTextView);

        // The image is loaded only while the fragment is attached to an activity.
        if (getActivity() != null) {
            Glide.with(getActivity()).load(R.drawable.voice).into(voiceImageView);
        }
    }

    private void setEvent() {
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String voiceCommand = intent.getStringExtra(VOICE_CONTENT);
                // Comparing from the constant side handles a missing extra, which sets null text
                // instead of closing.
                if (EVENT_DIMISS.equals(voiceCommand)) {
                    // This goes through onDismiss, which unregisters the receiver. It does not go
                    // through onCancel, so no AGAIN_VOICE is sent.
                    dialog.dismiss();
                } else {
                    contentVoiceTextView.setText(voiceCommand);
                }
            }
        };
    }

    private void setupDialog() {
        Window window = dialog.getWindow();
        // Without a window, none of the position, background or dim settings are applied.
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.TOP;

        // Combined with TOP gravity, this puts the dialog 150 px below the top edge of the screen.
        layoutParams.y = 150;
        window.setAttributes( layoutParams);
        window.setBackgroundDrawableResource( android.R.color.transparent );

        // The screen behind the dialog keeps full brightness.
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // An outside touch cancels the dialog, which runs onCancel and sends AGAIN_VOICE.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void registerBroadCastMessage() {
        // The filter matches the VOICE_CONTENT action only.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                .registerReceiver(localBroadcastReceiver, new IntentFilter(VOICE_CONTENT));
    }
}
