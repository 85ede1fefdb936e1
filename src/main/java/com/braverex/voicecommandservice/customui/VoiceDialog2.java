/*
 * Shows a modal dialog with a microphone image and the live recognition text, and is driven only
 * by local broadcasts. onCreateDialog inflates the layout, builds the receiver, creates the
 * AlertDialog and styles its window. It registers the receiver last, so an incoming dismiss event
 * always finds the dialog field set. A VOICE_CONTENT broadcast either replaces the shown text or,
 * when its extra equals EVENT_DIMISS, closes the dialog. onDismiss unregisters the receiver, and
 * cancelling the dialog posts AGAIN_VOICE to the shared voice handler so recording resumes.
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

public class VoiceDialog2 extends DialogFragment {

    private final String TAG = getClass().getSimpleName();
    /**
     * Serves twice: as the broadcast action the receiver filters on, and as the extra key that
     * holds the text.
     */
    public static final String VOICE_CONTENT = "com.braverex.customui.VOICE_CONTENT";
    /**
     * Sentinel value sent in the VOICE_CONTENT extra; it closes the dialog instead of being
     * displayed.
     */
    public static final String EVENT_DIMISS = "com.braverex.customui.EVENT_DIMISS";

    private View view;
    private ImageView voiceImageView;
    private TextView contentVoiceTextView;
    private AlertDialog dialog;

    private LanguageManager languageManager;
    private BroadcastReceiver localBroadcastReceiver;

    /**
     * Attaches an empty argument bundle; the shown code reads no arguments back.
     */
    public static VoiceDialog2 newInstance() {
        VoiceDialog2 fragment = new VoiceDialog2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());


        view = getActivity().getLayoutInflater().inflate(R.layout.screen_voice_dialog, null);
        builder.setView(view);
        getID();
        setEvent();
        dialog = builder.create();
        setupDialog();
        registerBroadCastMessage();
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes the registration made in onCreateDialog; DialogFragment calls this both after a
        // cancel and after a direct dismiss.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).unregisterReceiver(localBroadcastReceiver);
        Log.e(TAG, "onDismiss: ");
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        Log.e(TAG, "onCancel: ");
        // Acts only when a voice handler has been published, which MainAction's constructor does.
        // AGAIN_VOICE makes MainHandler cancel recognition and resume recording.
        if (ApplicationService.handlerVoidCommand != null) {
            Message message = new Message();
            message.what = MainHandler.AGAIN_VOICE;
            ApplicationService.handlerVoidCommand.sendMessage(message);
        }
    }


    private void getID() {
        voiceImageView = view.findViewById(R.id.voiceImageView);
        contentVoiceTextView = view.findViewById(R.id.contentVoiceTextView);
        if (getActivity() != null) {
            // Loads the voice drawable through Glide; skipped when no activity is attached.
            Glide.with(getActivity()).load(R.drawable.voice).into(voiceImageView);
        }
    }

    private void setEvent() {
        localBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Any value other than the sentinel, including a missing extra, goes to the text
                // view.
                String text = intent.getStringExtra(VOICE_CONTENT);
                if (EVENT_DIMISS.equals(text)) {
                    dialog.dismiss();
                } else {
                    contentVoiceTextView.setText(text);
                }
            }
        };
    }


    private void setupDialog() {
        // Reads the window from the dialog that already exists, which is why this runs after
        // builder.create().
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();

        int top = (ApplicationService.screenHeight - params.height) / 2;
        window.setAttributes(params);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Touches outside the dialog don't cancel it, so onCancel and its restart message come
        // only from other cancel paths such as the back key.
        dialog.setCanceledOnTouchOutside(false);
    }

    private void registerBroadCastMessage() {
        // Needs an attached activity, because requireNonNull throws otherwise. The filter matches
        // only the VOICE_CONTENT action, the same one MainAction uses for text updates and dismiss
        // events.
        LocalBroadcastManager.getInstance(Objects.requireNonNull(getActivity())).registerReceiver(localBroadcastReceiver,
                new IntentFilter(VoiceDialog2.VOICE_CONTENT));
    }
}
