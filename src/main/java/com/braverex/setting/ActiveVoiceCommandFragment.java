/*
 * Settings screen for voice command: it shows the chosen wake key, a voice command switch, a
 * background service switch and a default room choice, and saves each choice to the shared
 * preferences imported from ApplicationService. While the page is resumed it binds to
 * WorkingService and pushes the saved key to it as the model. Turning voice on may request
 * RECORD_AUDIO; an ActiveVoiceThread then polls the shared flags isConfirmGrandRecordAudio and
 * isGrandRecordAudio, which this class only reads after the request, before saving the setting and
 * starting the service on the UI thread. Other rows swap the pickerFragment container to
 * sub-pages, and several steps post messages to shared handlers.
 */
package com.braverex.setting;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.command.SMCService;
import com.braverex.glui.FontManager;
import com.braverex.setting.defaultroom.DefaultRoomFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.voicecommandservice.WorkingService;
import com.braverex.voicecommandservice.customui.SelectKeyFragment;
import com.braverex.widget.VoiceServiceNotification;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

import javax.xml.transform.TransformerException;

import static com.braverex.sync.interfaces.ApplicationService.activeRoom;
import static com.braverex.sync.interfaces.ApplicationService.appHandler;
import static com.braverex.sync.interfaces.ApplicationService.context;
import static com.braverex.sync.interfaces.ApplicationService.editor;
import static com.braverex.sync.interfaces.ApplicationService.homeEditor;
import static com.braverex.sync.interfaces.ApplicationService.homePreferences;
import static com.braverex.sync.interfaces.ApplicationService.isAdvanceAnnimationSetting;
import static com.braverex.sync.interfaces.ApplicationService.isConfirmGrandRecordAudio;
import static com.braverex.sync.interfaces.ApplicationService.isGrandRecordAudio;
import static com.braverex.sync.interfaces.ApplicationService.isVoiceOn;
import static com.braverex.sync.interfaces.ApplicationService.languageManager;
import static com.braverex.sync.interfaces.ApplicationService.preferences;
import static com.braverex.sync.interfaces.ApplicationService.settingActivityHandler;
import static com.braverex.sync.interfaces.ApplicationService.showVoiceButton3DHandler;
import static com.braverex.sync.interfaces.ApplicationService.showVoiceButtonHandler;
import static com.braverex.sync.interfaces.ApplicationService.voiceServiceHandler;

/**
 * preferences holds isVoice, keyvoice, enableDefaultRoom and defaultRoom, while homePreferences
 * holds enableVoiceService; both are read here on every view creation, so this page always starts
 * from the saved values.
 */
public class ActiveVoiceCommandFragment extends Fragment {

    private TextView keySelectedTextView;
    private TextView selectKeyTitle;
    private SwitchButton enableDefaultRoomSwitch;
    private RelativeLayout responseTimeLayout;
    private RelativeLayout selectRoomLayout;
    private TextView selectRoomTitle;
    private TextView title;
    private TextView activeVoiceCommandTitle;
    private RelativeLayout selectKeyLayout;
    private TextView activeVoiceNote;
    private TextView selectRoomValue;
    private TextView noteDefaultRoom;
    private TextView activeVoiceNoteBottom;
    private RelativeLayout enableServiceLayout;
    private TextView enableServiceTitle;
    private SwitchButton enableServiceSwitch;
    private TextView enableServiceNote;
    private TextView responseTimeTitle;
    private RelativeLayout tutorialLayout;
    private RelativeLayout backButton;
    private TextView enableDefaultRoomTitle;
    private TextView tutorialTitle;
    private SwitchButton activeVoiceCommandSwitch;
    /**
     * Non-null only between onServiceConnected and the next unbind or disconnect, so every use
     * must check it for null.
     */
    private WorkingService workingService;
    /**
     * Last model the service reported or that setModel pushed to it.
     */
    private String currentModel;
    private ServiceConnection serviceConnection;
    /**
     * Holds bindService's result so that disconnectService unbinds only a connection that was
     * actually registered.
     */
    private boolean isBound;
    private boolean isChecked = false;
    private ImageView loading;
    private RelativeLayout loadingBackground;

    public static ActiveVoiceCommandFragment newInstance() {
        return new ActiveVoiceCommandFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.active_voicecommand_fragment, container, false);
        init(view);
        // Must run before updateUI, which quotes this label in the note; a key not matched in
        // setKeySelected leaves the label as inflated.
        setKeySelected(preferences.getString("keyvoice", "alexa.umdl"));
        updateUI();
        activeVoiceCommandSwitch.setChecked(preferences.getBoolean("isVoice", false));
        // The service row is dimmed and disabled unless voice command is saved as on.
        setEnableServiceLayout(preferences.getBoolean("isVoice", false));
        boolean enableDefaultRoom = preferences.getBoolean("enableDefaultRoom", false);
        enableDefaultRoomSwitch.setChecked(enableDefaultRoom);
        updateDefaultRoomNote(enableDefaultRoom);
        // The background service option is offered only on devices without the telephony feature;
        // on phones the row and its note are hidden and the switch is never restored.
        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            enableServiceLayout.setVisibility(View.VISIBLE);
            enableServiceNote.setVisibility(View.VISIBLE);
            boolean enableService = homePreferences.getBoolean("enableVoiceService", false);
            enableServiceSwitch.setChecked(enableService);
        } else {
            enableServiceLayout.setVisibility(View.GONE);
            enableServiceNote.setVisibility(View.GONE);
        }
        if (enableDefaultRoom){
            selectRoomLayout.setVisibility(View.VISIBLE);
        }else {
            selectRoomLayout.setVisibility(View.GONE);
        }
        // Listeners are attached only after every switch has been set from preferences, so
        // restoring saved states here does not start or stop services, request permission or write
        // preferences.
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Binding lasts from resume to pause, so the service connection exists only while the page
        // is in the foreground.
        connectService();
    }

    @Override
    public void onPause() {
        super.onPause();
        disconnectService();
    }

    private void init(View view) {
        // Sets the shared flag each time the view is built; nothing in this class resets it.
        isAdvanceAnnimationSetting = true;
        keySelectedTextView = view.findViewById(R.id.keySelectedTextView);
        selectKeyTitle = view.findViewById(R.id.selectKeyTitle);
        title = view.findViewById(R.id.title);
        activeVoiceCommandTitle = view.findViewById(R.id.activeVoiceCommandTitle);
        selectKeyLayout = view.findViewById(R.id.selectKeyLayout);
        activeVoiceNote = view.findViewById(R.id.activeVoiceNote);
        activeVoiceNoteBottom = view.findViewById(R.id.activeVoiceNoteBottom);
        enableDefaultRoomSwitch = view.findViewById(R.id.enableDefaultRoomSwitch);
        selectRoomLayout = view.findViewById(R.id.selectRoomLayout);
        enableDefaultRoomTitle = view.findViewById(R.id.enableDefaultRoomTitle);
        selectRoomTitle = view.findViewById(R.id.selectRoomTitle);
        selectRoomValue = view.findViewById(R.id.selectRoomValue);
        noteDefaultRoom = view.findViewById(R.id.noteDefaultRoom);
        enableServiceLayout = view.findViewById(R.id.enableServiceLayout);
        enableServiceTitle = view.findViewById(R.id.enableServiceTitle);
        enableServiceSwitch = view.findViewById(R.id.enableServiceSwitch);
        enableServiceNote = view.findViewById(R.id.enableServiceNote);
        responseTimeLayout = view.findViewById(R.id.responseTimeLayout);
        responseTimeTitle = view.findViewById(R.id.responseTimeTitle);
        tutorialLayout = view.findViewById(R.id.tutorialLayout);
        tutorialTitle = view.findViewById(R.id.tutorialTitle);
        backButton = view.findViewById(R.id.backButton);
        activeVoiceCommandSwitch = view.findViewById(R.id.activeVoiceCommandSwitch);
        loading = view.findViewById(R.id.loading);
        loadingBackground = view.findViewById(R.id.loadingBackground);
        loadingBackground.setVisibility(View.GONE);

        // Falls back to activeRoom when no default was saved; the id is turned into a string key
        // for the lookup, for example 3 becomes "3".
        int id = preferences.getInt("defaultRoom", activeRoom);
        String roomName = ApplicationService.homeDataService.getRoomName("" + id);
        selectRoomValue.setText(roomName);
        enableServiceTitle.setText(languageManager.getValue("underground_running_mode"));
        enableDefaultRoomTitle.setText(languageManager.getValue("select_default_room"));
        selectRoomTitle.setText(languageManager.getValue("default_room"));
        tutorialTitle.setText(languageManager.getValue("voice_command_guide"));
        title.setText(languageManager.getValue("voice_command"));
        activeVoiceCommandTitle.setText(languageManager.getValue("voice_command"));
        selectKeyTitle.setText(languageManager.getValue("select_key"));
        title.setTypeface(FontManager.textMediumFont);
        activeVoiceCommandTitle.setTypeface(FontManager.textRegularFont);
        selectKeyTitle.setTypeface(FontManager.textRegularFont);
        selectRoomValue.setTypeface(FontManager.textRegularFont);
        noteDefaultRoom.setTypeface(FontManager.textRegularFont);
        enableServiceTitle.setTypeface(FontManager.textRegularFont);
        enableDefaultRoomTitle.setTypeface(FontManager.textRegularFont);
        selectRoomTitle.setTypeface(FontManager.textRegularFont);
        keySelectedTextView.setTypeface(FontManager.textRegularFont);
        tutorialTitle.setTypeface(FontManager.textRegularFont);
        // Replaces the shared handler each time the view is built; it is created on the main
        // thread, so messages run there. Any message unchecks the service switch, whose listener
        // then saves enableVoiceService as false and stops VoiceServiceNotification.
        voiceServiceHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                enableServiceSwitch.setChecked(false);
            }
        };    }

    private void updateDefaultRoomNote(boolean enableDefaultRoom) {
        if (enableDefaultRoom) {
            int id = preferences.getInt("defaultRoom", activeRoom);
            String roomName = ApplicationService.homeDataService.getRoomName("" + id);
            // The room name is wrapped in quotes before being put into the note pattern, so
            // Kitchen becomes "Kitchen" inside the sentence; Locale.US keeps the formatting fixed.
            noteDefaultRoom.setText(String.format(Locale.US, languageManager.getValue("note_default_room"), String.format(Locale.US, "\"%s\"", roomName)));
        } else {
            noteDefaultRoom.setText(languageManager.getValue("note_non_select_default_room"));
        }
    }

    private void setAction() {
        selectRoomLayout.setOnClickListener(view -> {
            // Every sub-page replaces the same pickerFragment container under the same tag, so
            // only one of them is shown at a time.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.pickerFragment,
                    DefaultRoomFragment.newInstance(), "FONT_PICKER");
            transaction.commit();
        });

        enableServiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Turning on only posts message 556 carrying true to settingActivityHandler;
                // unlike the off branch, this listener itself writes no preference and starts no
                // service.
                if (isChecked) {
                    Message message = new Message();
                    message.what = 556;
                    message.obj = isChecked;
                    settingActivityHandler.sendMessage(message);
                } else {
                    homeEditor.putBoolean("enableVoiceService", false);
                    homeEditor.apply();
                    getActivity().stopService(new Intent(getActivity(), VoiceServiceNotification.class));
                }
            }
        });

        enableDefaultRoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // The flag is saved before the current room is changed, so anything reading
                // enableDefaultRoom afterwards sees the new value.
                editor.putBoolean("enableDefaultRoom", isChecked);
                editor.apply();
                updateDefaultRoomNote(isChecked);
                if (isChecked){
                    selectRoomLayout.setVisibility(View.VISIBLE);
                }else {
                    selectRoomLayout.setVisibility(View.GONE);
                }
                // Off selects the room whose id equals activeRoom; on selects the saved
                // defaultRoom, falling back to activeRoom. With no room matching, or an empty
                // list, the current room is left unchanged; no break, so with duplicate ids the
                // last match wins.
                if (ApplicationService.homeDataService.getRoomItems().size() > 0) {
                    for (RoomItem roomItem : ApplicationService.homeDataService.getRoomItems()) {
                        if (!isChecked) {
                            if (roomItem.getId() == activeRoom) {
                                SMCService.homeContext.setCurrentRoom(roomItem);
                            }
                        } else {
                            int id = preferences.getInt("defaultRoom", activeRoom);
                            if (roomItem.getId() == id) {
                                SMCService.homeContext.setCurrentRoom(roomItem);
                            }
                        }
                    }
                }
            }
        });
        responseTimeLayout.setOnClickListener(view -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.pickerFragment,
                    ResponseVoiceFragment.newInstance(), "FONT_PICKER");
            transaction.commit();
        });
        tutorialLayout.setOnClickListener(view -> {
            // Sends empty message 0 to appHandler; this page does no navigation of its own for the
            // tutorial.
            appHandler.sendEmptyMessage(0);
        });

        backButton.setOnClickListener(view -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            // Back uses the reverse animations of the forward navigations and always returns to
            // AdvanceFragment.
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.pickerFragment,
                    AdvanceFragment.newInstance(), "FONT_PICKER");
            transaction.commit();
        });

        activeVoiceCommandSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Reset to true first; it is cleared only when permission must be asked for, and
                // the thread gets the opposite value, so with permission already granted it skips
                // waiting and goes straight to enabling.
                isConfirmGrandRecordAudio = true;
                if (isChecked) {
                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(),
                                new String[]{Manifest.permission.RECORD_AUDIO}, 1
                        );
                        // While this is false the thread sleeps in its loop until the shared flag
                        // is set back to true.
                        isConfirmGrandRecordAudio = false;
                    }
                    new ActiveVoiceThread(!isConfirmGrandRecordAudio).start();

                    //Start service notification when enable voice
                    if (ApplicationService.homePreferences.getBoolean("enableVoiceService", false)) {
                        Intent intent = new Intent(getActivity(), VoiceServiceNotification.class);
                        getActivity().startService(intent);
                    }
                } else {
                    // Turning off stops the notification service, saves isVoice as false, unbinds
                    // and stops WorkingService, sends message 1 to each voice button handler that
                    // exists, then clears the note.
                    Intent intent = new Intent(getActivity(), VoiceServiceNotification.class);
                    getActivity().stopService(intent);

                    updateVoidcommandSetting(isChecked);
                    if (ApplicationService.showVoiceButtonHandler != null) {
                        ApplicationService.showVoiceButtonHandler.sendEmptyMessage(1);
                    }
                    if (ApplicationService.showVoiceButton3DHandler != null) {
                        ApplicationService.showVoiceButton3DHandler.sendEmptyMessage(1);
                    }
                    updateUI();
                }
                // Runs in both branches, so the service row becomes usable as soon as the switch
                // is turned on, even while the permission answer is still pending.
                setEnableServiceLayout(isChecked);
            }
        });

        selectKeyLayout.setOnClickListener(view -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
            transaction.replace(R.id.pickerFragment, SelectKeyFragment.newInstance(), "FONT_PICKER");
            transaction.commit();
        });

    }

    private void updateUI() {
        // Note layout: the first guide text, a single space drawn as the mic image, then the
        // second guide text with the quoted key label, for example Alexa becomes "Alexa".
        if (preferences.getBoolean("isVoice", false)) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();

            spannableStringBuilder.append(languageManager.getValue("setting_voice_guide1"))
                    .append(" ", new ImageSpan(getContext(), R.drawable.mic_note), 1)
                    .append(String.format(Locale.US, languageManager.getValue("setting_voice_guide2"), String.format(Locale.US, "\"%s\"", keySelectedTextView.getText().toString())));
            activeVoiceNote.setText(spannableStringBuilder);

            activeVoiceNoteBottom.setVisibility(View.VISIBLE);
        } else {
            activeVoiceNote.setText("");
            activeVoiceNoteBottom.setVisibility(View.GONE);
        }
    }

    /**
     * Only changes opacity and whether the switch can be touched; its checked state and the saved
     * preference stay as they are.
     */
    private void setEnableServiceLayout(boolean check) {
        if (check) {
            enableServiceLayout.setAlpha(1);
            enableServiceSwitch.setEnabled(true);
        } else {
            enableServiceLayout.setAlpha(0.5f);
            enableServiceSwitch.setEnabled(false);
        }
    }

    /**
     * Does nothing while isVoiceOn is true. Each call unbinds the connection made before, creates a
     * new connection object and binds with BIND_AUTO_CREATE, so the service is created if it is not
     * running.
     */
    private void connectService() {
        if (isVoiceOn) {
            return;
        } else {
            // Unbinding first keeps at most one binding, since serviceConnection is overwritten
            // just below and the old connection could no longer be unbound.
            disconnectService();
            Intent intent = new Intent(getContext(), WorkingService.class);
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    WorkingService.WorkingServiceBinder binder = (WorkingService.WorkingServiceBinder) service;
                    workingService = binder.getWorkingService();
                    // The saved key, defaulting to alexa.umdl, is pushed only when the service
                    // already reports a model; with null nothing is sent.
                    currentModel = workingService.getModel();
                    if (currentModel != null) {
                        Log.e("ActiveVoice", "currentModel != null " + currentModel);
                        setModel(preferences.getString("keyvoice", "alexa.umdl"));
                    } else {
                        Log.e("ActiveVoice", "currentModel = null " + currentModel);
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    workingService = null;
                }
            };
            // BIND_AUTO_CREATE creates the service if needed; a false result leaves isBound false,
            // so no unbind is attempted later.
            isBound = getContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void disconnectService() {
        // onPause calls this every time; the guard avoids unbinding an unregistered connection,
        // which makes unbindService throw IllegalArgumentException.
        if (isBound) {
            getContext().unbindService(serviceConnection);
            isBound = false;
            workingService = null;
        }
    }


    private void setKeySelected(String key) {
        // Maps each known key file name to its display label; any other key leaves the current
        // text unchanged.
        switch (key) {
            case "alexa.umdl":
                keySelectedTextView.setText("Alexa");
                break;
            case "jarvis.umdl":
                keySelectedTextView.setText("Jarvis");
                break;
            case "snowboy.umdl":
                keySelectedTextView.setText("Snowboy");
                break;
            case "smart_mirror.umdl":
                keySelectedTextView.setText("Smart Mirror");
                break;
        }
    }

    /**
     * Saves isVoice before acting, since setModel and updateUI read it. Enabling starts
     * WorkingService and then binds to it. Disabling unbinds from it and ends it through
     * stopService with the application context.
     */
    private void updateVoidcommandSetting(boolean check) {
        editor.putBoolean("isVoice", check);
        editor.apply();
        if (check) {
            // Starting before binding keeps the service running after the binding ends in onPause.
            getContext().startService(new Intent(getContext(), WorkingService.class));
            connectService();
        } else {
            disconnectService();
            context.stopService(new Intent(context, WorkingService.class));
            Log.e("ActiveVoice", "Dừng stopService");
        }
    }

    private void setModel(String key) {
        // Pushes the key only when voice is saved as on and the service is bound. currentModel is
        // updated before the call, so it holds the key even when setModel throws; those exceptions
        // are printed and swallowed.
        if (preferences.getBoolean("isVoice", false)) {
            if (workingService != null && key != null) {
                try {
                    currentModel = key;
                    workingService.setModel(key);
                    Log.e("SelectKeyFragment", "setModel: " + key);
                } catch (InterruptedException | TransformerException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void finish() {
        // Posts two messages to appHandler: first what 68, then a new Message whose what is left
        // at its default of 0.
        appHandler.sendEmptyMessage(68);
        Message message = new Message();
        appHandler.sendMessage(message);
    }

    private boolean isWordkingServiceRunning() {
        // Returns true on the first running service whose class name matches WorkingService, false
        // when none in the returned list does.
        final ActivityManager activityManager = (ActivityManager) ApplicationService.context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (WorkingService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Waits off the main thread for the permission answer, then enables voice command on the UI
     * thread.
     */
    private class ActiveVoiceThread extends Thread {
        private boolean isWait;

        public ActiveVoiceThread(boolean isWait) {
            this.isWait = isWait;
        }

        @Override
        public void run() {
            super.run();
            // isWait never changes inside the loop, so the loop ends only through the break or one
            // of the returns.
            while (isWait) {
                // a page re-created meanwhile (the screen turned) leaves the answer to the new page
                if (getActivity() == null) {
                    return;
                }
                if (isConfirmGrandRecordAudio) {
                    // Granted leaves the loop to enable voice; refused unchecks the switch on the
                    // UI thread, and the switch's off branch then stops both services.
                    if (isGrandRecordAudio) {
                        break;
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                activeVoiceCommandSwitch.setChecked(false);
                            }
                        });
                        return;
                    }
                } else {
                    try {
                        // Polls every 100 ms; an interrupt is printed and polling simply
                        // continues.
                        sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Sends message 1 to settingActivityHandler, then saves isVoice as true and
                    // starts and binds WorkingService before the delayed step reads that flag.
                    settingActivityHandler.sendEmptyMessage(1);
                    updateVoidcommandSetting(true);
                    // Created on the UI thread, so the delayed step also runs there, 2000 ms
                    // later.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Each voice button handler that exists gets message 1, the same
                            // message the off branch sends.
                            if (showVoiceButtonHandler != null) {
                                showVoiceButtonHandler.sendEmptyMessage(1);
                            }
                            if (showVoiceButton3DHandler != null) {
                                showVoiceButton3DHandler.sendEmptyMessage(1);
                            }
                            // a page left meanwhile shows the note when it is opened again
                            if (isAdded()) {
                                updateUI();
                            }
                        }
                    }, 2000);

                }
            });
        }
    }

}
