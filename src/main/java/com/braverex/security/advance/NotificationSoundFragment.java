/*
 * Lets the user preview built-in alarm sounds, open a volume dialog and see the current ring
 * volume as a percentage. onCreateView inflates the layout, labels the views through
 * languageManager in init, and then setAction wires clicks and publishes a Handler in
 * ApplicationService.notificationSoundHandler, where other code can reach it to refresh the volume
 * label. onDestroyView drops that handler's pending messages and clears the shared field if it
 * still holds this handler. Sound previews go through playSmartHomeSound, which uses the
 * isClickEnable flag as a two-second lock against repeated taps.
 */
package com.braverex.security.advance;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.setting.SettingPickerAdapter;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class NotificationSoundFragment extends Fragment {
    private TextView settingTitle;
    private RelativeLayout backButton;
    private AudioManager mobilemode;
    private TextView soundVolumeValueTextView;
    private LinearLayout smartHomeSoundLayout;
    private TextView notificationSoundNote;
    public static final int TEXT_SIZE = 3;
    private SettingPickerAdapter settingPickerAdapter;
    private String ringTonTitle = "";
    private int currentActive;
    private ArrayList<String> names;
    private int active;
    private boolean isClickEnable = true;
    private String rootPath = "";
    private Handler notificationSoundHandler;

    private TextView soundTitle1;
    private TextView soundTitle2;
    private TextView soundTitle3;
    private TextView soundVolumeTitle;
    private RelativeLayout soundLayout1;
    private RelativeLayout soundLayout2;
    private RelativeLayout soundLayout3;
    private RelativeLayout soundVolumeLayout;

    public static NotificationSoundFragment newInstance() {
        NotificationSoundFragment fragment = new NotificationSoundFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.notification_sound_fragment, container, false);
        rootPath = "android.resource://" + getActivity().getPackageName() + "/raw/";
        init(view);
        setAction();

        return view;
    }

    private void init(View view) {
        ApplicationService.isDisplayAnnimationSetting = true;
        settingTitle = view.findViewById(R.id.settingTitle);
        backButton = view.findViewById(R.id.backButton);
        soundVolumeValueTextView = view.findViewById(R.id.soundVolumeValueTextView);
        soundVolumeValueTextView.setSelected(true);
        // Reads the ring volume from AudioManager so the label shows the live value when the view
        // is built.
        soundVolumeValueTextView.setText(getVolumeWithPercent());
        soundVolumeLayout = view.findViewById(R.id.soundVolumeLayout);
        smartHomeSoundLayout = view.findViewById(R.id.smartHomeSoundLayout);
        notificationSoundNote = view.findViewById(R.id.notificationSoundNote);
        notificationSoundNote.setTypeface(FontManager.textRegularFont);

        soundLayout1 = view.findViewById(R.id.soundLayout1);
        soundLayout2 = view.findViewById(R.id.soundLayout2);
        soundLayout3 = view.findViewById(R.id.soundLayout3);
        soundTitle1 = view.findViewById(R.id.soundTitle1);
        soundTitle2 = view.findViewById(R.id.soundTitle2);
        soundTitle3 = view.findViewById(R.id.soundTitle3);
        soundVolumeTitle = view.findViewById(R.id.soundVolumeTitle);
        settingTitle.setTypeface(FontManager.textMediumFont);
        settingTitle.setText(ApplicationService.languageManager.getValue("notification_sound"));
        soundTitle1.setText(ApplicationService.languageManager.getValue("notify_sound_1"));
        soundTitle2.setText(ApplicationService.languageManager.getValue("notify_sound_2"));
        soundTitle3.setText(ApplicationService.languageManager.getValue("notify_sound_3"));
        soundVolumeTitle.setText(ApplicationService.languageManager.getValue("sound_volume"));
        notificationSoundNote.setText(ApplicationService.languageManager.getValue("notification_sound_note"));
    }

    private void setAction() {
        soundLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSmartHomeSound("notification_sound_1_2");
            }
        });

        soundLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSmartHomeSound("notification_sound_1_2");
            }
        });

        soundLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any key other than notification_sound_1_2 selects the second raw sound in
                // playSmartHomeSound.
                playSmartHomeSound("notification_sound_3");
            }
        });

        soundVolumeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request code 576 equals both the MESSAGE_POPUP extra and the handler's 576
                // case. The label refresh is done by that handler case, not by onActivityResult,
                // which this fragment does not override.
                Intent intent = new Intent(getActivity(), ConfirmDialog.class);
                intent.putExtra("MESSAGE_POPUP", 576);
                startActivityForResult(intent, 576);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                // Back shows a new SecurityMainFragment in the same frame, without adding a
                // back-stack entry.
                ft.replace(R.id.securityAdvanceFrame, SecurityMainFragment.newInstance());
                ft.commit();
            }
        });
        // 576: volume dialog closed, 998: notification sound display changed
        ApplicationService.notificationSoundHandler = notificationSoundHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 576:
                        soundVolumeValueTextView.setText(getVolumeWithPercent());
                        break;
                    case 998:
                        // When the useSmarthomeSound preference is on, the label is blanked.
                        // Otherwise it shows the title of the system default notification
                        // ringtone, doing nothing if the fragment is detached (null context) or no
                        // ringtone resolves.
                        if (ApplicationService.homePreferences.getBoolean("useSmarthomeSound", false)) {
                            soundVolumeValueTextView.setText("");
                        } else {
                            Context context = getContext();
                            if (context == null) {
                                break;
                            }
                            Uri notificationPath = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                            Ringtone r = RingtoneManager.getRingtone(context, notificationPath);
                            if (r != null) {
                                soundVolumeValueTextView.setText(r.getTitle(context));
                            }
                        }
                        break;
                }
            }
        };
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (notificationSoundHandler != null) {
            // Passing null removes every pending message and runnable queued on this handler.
            notificationSoundHandler.removeCallbacksAndMessages(null);
            // The shared field is cleared only if it still points to this handler, so a newer
            // fragment instance that already registered its own handler is not unhooked.
            if (ApplicationService.notificationSoundHandler == notificationSoundHandler) {
                ApplicationService.notificationSoundHandler = null;
            }
            notificationSoundHandler = null;
        }
    }

    private String getVolumeWithPercent() {
        // The AudioManager is fetched once and then cached. This needs an attached activity.
        if (mobilemode == null) {
            mobilemode = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }

        double currentNotificationVolume = mobilemode.getStreamVolume(AudioManager.STREAM_RING);
        double maxNotificationVolume = mobilemode.getStreamMaxVolume(AudioManager.STREAM_RING);

        // Reads the ring stream, whatever the variable names say. For example, volume 5 of a
        // maximum of 7 gives 5 / 7 * 100 = 71.43, which the int cast truncates to 71, so the
        // method returns "71%".
        int percentNotificationVolumeValue = (int) (currentNotificationVolume / maxNotificationVolume * 100.0);

        return String.valueOf(percentNotificationVolumeValue) + "%";
    }


    // Plays the chosen sound, then ignores further clicks for 2 seconds
    private void playSmartHomeSound(String keySound) {
        // While the lock is off, taps are ignored entirely and do not queue for later.
        if (isClickEnable) {
            try {
                Uri path = null;
                if (keySound.equals("notification_sound_1_2")) {
                    path = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.bkav_canh_bao);
                } else {
                    path = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.bkav_khan_cap);
                }
                // Any failure while resolving or playing the ringtone, including a null Ringtone,
                // is caught and printed, and the click lock below still engages.
                Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), path);
                ringtone.play();
            } catch (Exception e) {
                e.printStackTrace();
            }

            isClickEnable = false;
            Log.e("NotificationSound", "isClickEnable: " + isClickEnable);
            // The reset is posted to the calling thread's looper, the UI thread for clicks, and
            // reopens taps after 2000 ms.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isClickEnable = true;
                }
            }, 2000);
        }
    }
}
