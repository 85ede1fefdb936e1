/*
 * Shows a half-screen-width listening dialog with a cancel button. Its text is updated by local
 * broadcasts whose action and extra key are both VOICE_CONTENT: the extra carries text to show, or
 * EVENT_DIMISS to close the dialog. The receiver is built and registered in onCreateDialog and
 * unregistered in onDismiss. Both the back key and the cancel button send AGAIN_VOICE to the voice
 * handler; touches outside the dialog are ignored.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.language.LanguageManager;
import com.braverex.voicecommandservice.model.MainHandler;
import com.bumptech.glide.Glide;
import com.smarthome.main.R;

import java.util.Objects;

public class VoiceDialog extends DialogFragment {
    /**
     * Taken from the runtime class, so a subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    private AlertDialog dialog;
    private View view;
    private ImageView voiceImageView;
    private TextView contentVoiceTextView;
    private LanguageManager languageManager;
    private LinearLayout cancelLayout;
    private Button cancelButton;
    private BroadcastReceiver localBroadcastReceiver;
    public static final String VOICE_CONTENT = "com.braverex.customui.VOICE_CONTENT";
    public static final String EVENT_DIMISS = "com.braverex.customui.EVENT_DIMISS";

    public VoiceDialog() {

    }

    public static VoiceDialog newInstance() {
        VoiceDialog fragment = new VoiceDialog();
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

        // getID must run first, because setEvent attaches a listener to cancelButton, and the
        // receiver built in setEvent must exist before it is registered.
        getID();
        setEvent();
        dialog = builder.create();
        // Shows the dialog itself, then sets the window width to half the screen, for example 540
        // px on a 1080 px wide screen.
        setupDialog();
        registerBroadCastMessage();

        return dialog;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.e(TAG, "onCancel: " );

        if (ApplicationService.handlerVoidCommand != null) {
            Message message = new Message();
            message.what = MainHandler.AGAIN_VOICE;
            ApplicationService.handlerVoidCommand.sendMessage(message);
        }
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // requireNonNull throws if the fragment is already detached from its activity when the
        // dismiss arrives.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(localBroadcastReceiver);
        Log.e(TAG, "onDismiss: " );
    }

    private void getID() {
        voiceImageView = view.findViewById(R.id.voiceImageView);
        contentVoiceTextView = view.findViewById(R.id.contentVoiceTextView);
        cancelLayout = view.findViewById(R.id.cancelLayout);
        cancelButton = view.findViewById(R.id.cancelButton);

        contentVoiceTextView.setTypeface(FontManager.textRegularFont);
        cancelButton.setTypeface(FontManager.textRegularFont);

        cancelButton.setText(ApplicationService.languageManager.getValue("cancel"));
        contentVoiceTextView.setText(ApplicationService.languageManager.getValue("listening"));

        if (getActivity() != null) {
            Glide.with(getActivity()).load(R.drawable.voice_icon).into(voiceImageView);
        }
    }

    private void setEvent() {
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String voiceCommand = intent.getStringExtra(VOICE_CONTENT);
                // Comparing from the constant side handles a missing extra, which falls through
                // and sets null text.
                if (EVENT_DIMISS.equals(voiceCommand)) {
                    // Dismissing the AlertDialog leads to onDismiss, which unregisters this
                    // receiver.
                    dialog.dismiss();
                } else {
                    contentVoiceTextView.setText(voiceCommand);
                }
            }
        };

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss does not trigger onCancel, so this handler sends AGAIN_VOICE itself.
                VoiceDialog.this.dismiss();

                if (ApplicationService.handlerVoidCommand != null) {
                    Message message = new Message();
                    message.what = MainHandler.AGAIN_VOICE;
                    ApplicationService.handlerVoidCommand.sendMessage(message);
                }
            }
        });
    }

    private void setupDialog() {
        Window window = dialog.getWindow();
        // Without a window, the dialog is neither shown nor sized here.
        if (window == null) {
            return;
        }
        dialog.show();
        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = ApplicationService.screenWidth/2;
        window.setAttributes( layoutParams );
        window.setBackgroundDrawableResource( android.R.color.transparent );
        // With outside touches disabled, only the back key or the cancel button closes the dialog
        // from the user's side.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void registerBroadCastMessage() {
        // The filter matches the VOICE_CONTENT action, and requireNonNull throws if the fragment
        // has no activity.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity()))
                .registerReceiver(localBroadcastReceiver, new IntentFilter(VOICE_CONTENT));
    }
}
