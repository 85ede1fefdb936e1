/*
 * Builds the sound and vibration settings screen. init looks up and localizes the views and hides
 * the loading overlay, and updateGeneral sets both switches from stored preferences. setAction
 * then attaches the listeners, and updateNote shows the matching note. Each switch stores its
 * flag, tells the shared vibrateSoundService to refresh, calls vibrate when turned on, and
 * rewrites the note from the pair of stored flags. Both flags default to true everywhere they are
 * read.
 */
package com.braverex.setting;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class EffectFragment extends Fragment {
    private TextView title;
    private TextView effectTitle;

    private TextView vibrateTitle;
    private SwitchButton vibrateSwitch;
    private AudioManager mobilemode;

    private TextView soundTitle;
    private SwitchButton soundSwitch;

    private RelativeLayout loadingBackground;
    private ImageView loading;

    private TextView noteTextView;

    public static EffectFragment newInstance() {
        return new EffectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.effect_fragment, container, false);

        init(rootView);

        // Runs before setAction, so setting the switches from preferences does not fire the
        // listeners, write preferences or vibrate.
        updateGeneral();

        setAction();
        updateNote();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        // Same three shared flags that DisplayFragment's init clears.
        ApplicationService.isDisplayAnnimationSetting = false;
        ApplicationService.isAdvanceAnnimationSetting = false;
        ApplicationService.isEffectAnnimationSetting = false;

        title = view.findViewById(R.id.title);
        vibrateTitle = view.findViewById(R.id.vibrateTitle);
        soundTitle = view.findViewById(R.id.soundTitle);
        noteTextView = view.findViewById(R.id.noteTextView);
        effectTitle = view.findViewById(R.id.effectTitle);
        loading = view.findViewById(R.id.loading);
        loadingBackground = view.findViewById(R.id.loadingBackground);
        // The loading overlay starts hidden.
        loadingBackground.setVisibility(View.GONE);

        vibrateSwitch = view.findViewById(R.id.vibrateSwitch);
        soundSwitch = view.findViewById(R.id.soundSwitch);

        vibrateTitle.setText(ApplicationService.languageManager.getValue("vibrate_title"));
        soundTitle.setText(ApplicationService.languageManager.getValue("sound_title"));
        title.setText(ApplicationService.languageManager.getValue("effect"));
        effectTitle.setText(ApplicationService.languageManager.getValue("control_effects"));

        title.setTypeface(FontManager.textMediumFont);
        soundTitle.setTypeface(FontManager.textRegularFont);
        vibrateTitle.setTypeface(FontManager.textRegularFont);
        noteTextView.setTypeface(FontManager.textRegularFont);
        effectTitle.setTypeface(FontManager.textRegularFont);
    }

    private void setAction() {
        vibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                ApplicationService.editor.putBoolean("isVibrate", isOn);
                ApplicationService.editor.apply();

                // The service is refreshed only after the preference has been written, so any
                // lookup it makes sees the new flag.
                ApplicationService.vibrateSoundService.update();
                if (isOn) {
                    ApplicationService.vibrateSoundService.vibrate();
                }
                updateNote();
            }
        });

        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                ApplicationService.editor.putBoolean("isSound", isOn);
                ApplicationService.editor.apply();

                ApplicationService.vibrateSoundService.update();
                // Turning sound on also calls vibrate, the same feedback the vibrate switch gives,
                // not a sound.
                if (isOn) ApplicationService.vibrateSoundService.vibrate();
                updateNote();
            }
        });
    }

    /**
     * Builds an android.resource URI from the package name and one of two fixed resource numbers:
     * one for the name notification_sound_1_2, the other for any other name. Any failure,
     * including a null name or a null ringtone from RingtoneManager, is caught and only printed.
     */
    private void playSmartHomeSound(String name) {
        try {
            Uri path;
            if (name.equals("notification_sound_1_2")) {
                path = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131558428");
            } else {
                path = Uri.parse("android.resource://" + getActivity().getPackageName() + "/2131558429");
            }
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), path);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the AudioManager lazily on first call and keeps it. Returns the ring-stream volume
     * as a percentage truncated toward zero: 5 of a maximum of 7 gives 71.43, shown as "71%". A
     * maximum of 0 gives NaN, which the int cast turns into "0%".
     */
    private String getVolumeWithPercent() {
        if (mobilemode == null)
            mobilemode = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        double currentVol = mobilemode.getStreamVolume(AudioManager.STREAM_RING);
        double maxVol = mobilemode.getStreamMaxVolume(AudioManager.STREAM_RING);
        int ratio = (int) (currentVol / maxVol * 100);
        String volumeWithPercent = ratio + "%";
        return volumeWithPercent;
    }


    /**
     * Chooses one of four note keys from the two stored flags, each defaulting to true.
     */
    private void updateNote() {
        boolean isVibrate = ApplicationService.preferences.getBoolean("isVibrate", true);
        boolean isSound = ApplicationService.preferences.getBoolean("isSound", true);
        String note;

        // For example, vibrate off and sound on fails this test and matches the next one, giving
        // setting_sound_not_vibrate_note.
        if (isVibrate && isSound) {
            note = ApplicationService.languageManager.getValue("setting_sound_and_vibrate_note");
        } else if (!(isVibrate) && isSound) {
            note = ApplicationService.languageManager.getValue("setting_sound_not_vibrate_note");
        } else if (isVibrate && !(isSound)) {
            note = ApplicationService.languageManager.getValue("setting_not_sound_vibrate_note");
        } else {
            note = ApplicationService.languageManager.getValue("setting_not_sound_not_vibrate_note");
        }
        noteTextView.setText(note);

    }

    private void updateGeneral() {
        vibrateSwitch.setChecked(ApplicationService.preferences.getBoolean("isVibrate", true));
        soundSwitch.setChecked(ApplicationService.preferences.getBoolean("isSound", true));
    }

}
