/*
 * Shows and edits the response-volume settings: an enable switch, a volume slider and a daily
 * start and end time. The values are read from ApplicationService.preferences when the view is
 * built and written back through ApplicationService.editor as each control changes. onCreateView
 * runs init, which fills the views and publishes a Handler in
 * ApplicationService.responseVoiceFragmentHandler, then setAction, which wires the listeners. The
 * time rows open SetTimeEnableResponseVolumeDialog with the current hour and minute, and new times
 * arrive as START_TIME or END_TIME messages on that Handler. Each change also goes to the shared
 * EnableSetVolumeThread, which the switch starts or stops, and the note text is rebuilt from the
 * cached volume, start and end strings.
 */
package com.braverex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.dialog.SetTimeEnableResponseVolumeDialog;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class ResponseVoiceFragment extends Fragment {
    /**
     * Used as the message what on voiceHandler and also as the TYPE extra and request code for the
     * time dialog; END_TIME is used the same way.
     */
    public static final int START_TIME = 1;
    public static final int END_TIME = 2;
    private RelativeLayout backButton;
    private TextView title;
    private TextView enableTitle;
    private TextView volumeTitle;
    private TextView startTimeTitle;
    private TextView endTimeTitle;
    private TextView noteTextView;
    private LinearLayout timeLayout;
    private RelativeLayout startTimeLayout;
    private RelativeLayout endTimeLayout;
    private RelativeLayout volumeLayout;
    private SeekBar volumeSeekBar;
    private TextView volumeValue;
    private SwitchButton enableSwitch;
    private TextView startTimeValue;
    private TextView endTimeValue;
    /**
     * Cached display values that updateNote formats into the note; they hold label text such as
     * 45% and 20:00, not numbers.
     */
    private String startTimeString = "";
    private String endTimeString = "";
    private String volumeString = "";
    /**
     * Last enable state given to updateNote, so the handler and slider callbacks can rebuild the
     * note in the same mode without reading the switch.
     */
    private boolean isEnableNote;
    /**
     * Same object as ApplicationService.responseVoiceFragmentHandler while this view exists; kept
     * here so onDestroyView can tell whether the static still points at it.
     */
    private Handler voiceHandler;

    public static ResponseVoiceFragment newInstance() {
        return new ResponseVoiceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.response_voice_fragment, container, false);

        // init must run before setAction, because the listeners use the views that init looks up.
        init(view);
        setAction();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the static only while it still holds this fragment's handler, so a newer instance
        // that has already replaced it keeps receiving messages.
        if (ApplicationService.responseVoiceFragmentHandler == voiceHandler) {
            ApplicationService.responseVoiceFragmentHandler = null;
        }
        if (voiceHandler != null) {
            // Drops any queued time messages so that none reach views that no longer exist.
            voiceHandler.removeCallbacksAndMessages(null);
            voiceHandler = null;
        }
    }

    private void init(View view) {
        ApplicationService.isAdvanceAnnimationSetting = true;

        title = view.findViewById(R.id.title);
        enableTitle = view.findViewById(R.id.enableTitle);
        volumeTitle = view.findViewById(R.id.volumeTitle);
        startTimeTitle = view.findViewById(R.id.startTimeTitle);
        endTimeTitle = view.findViewById(R.id.endTimeTitle);
        timeLayout = view.findViewById(R.id.timeLayout);
        startTimeLayout = view.findViewById(R.id.startTimeLayout);
        endTimeLayout = view.findViewById(R.id.endTimeLayout);
        volumeLayout = view.findViewById(R.id.volumeLayout);
        volumeSeekBar = view.findViewById(R.id.volumeSeekBar);
        volumeValue = view.findViewById(R.id.volumeValue);
        enableSwitch = view.findViewById(R.id.enableSwitch);
        startTimeValue = view.findViewById(R.id.startTimeValue);
        endTimeValue = view.findViewById(R.id.endTimeValue);
        backButton = view.findViewById(R.id.backButton);
        noteTextView = view.findViewById(R.id.noteTextView);

        // Defaults when nothing is stored: switch off, volume 100, start 20:00 and end 07:00.
        enableSwitch.setChecked(ApplicationService.preferences.getBoolean("enableResponseVolume", false));
        // No listener is attached yet, so setting the progress here writes nothing back to the
        // preferences or the thread.
        volumeSeekBar.setProgress(ApplicationService.preferences.getInt("responseVolume", 100));
        // This label shows the stored progress as it is; values saved by the slider listener are
        // already multiples of 5.
        volumeValue.setText(volumeSeekBar.getProgress() + "%");
        volumeString = volumeValue.getText().toString();
        startTimeString = ApplicationService.preferences.getString("responseVolumeStartTime", "20:00");
        endTimeString = ApplicationService.preferences.getString("responseVolumeEndTime", "07:00");
        startTimeValue.setText(startTimeString);
        endTimeValue.setText(endTimeString);

        // Runs after all three cached strings are set, because enableTimeLayout calls updateNote,
        // which formats them into the note.
        enableTimeLayout(ApplicationService.preferences.getBoolean("enableResponseVolume", false));

        title.setTypeface(FontManager.textMediumFont);
        enableTitle.setTypeface(FontManager.textRegularFont);
        volumeTitle.setTypeface(FontManager.textRegularFont);
        startTimeTitle.setTypeface(FontManager.textRegularFont);
        endTimeTitle.setTypeface(FontManager.textRegularFont);
        noteTextView.setTypeface(FontManager.textRegularFont);
        volumeValue.setTypeface(FontManager.textRegularFont);

        title.setText(ApplicationService.languageManager.getValue("response_time_title"));
        enableTitle.setText(ApplicationService.languageManager.getValue("enable_title"));
        volumeTitle.setText(ApplicationService.languageManager.getValue("response_volume"));
        startTimeTitle.setText(ApplicationService.languageManager.getValue("response_start_time"));
        endTimeTitle.setText(ApplicationService.languageManager.getValue("response_end_time"));

        // The Handler is created on the main thread, so handleMessage runs there and may touch
        // views. msg.obj must be the new time string, for example 21:30.
        ApplicationService.responseVoiceFragmentHandler = voiceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String time = (String) msg.obj;
                switch (msg.what) {
                    case START_TIME:
                        startTimeString = time;
                        // The cached string is updated first so that updateNote already includes
                        // the new time.
                        updateNote(isEnableNote);
                        EnableSetVolumeThread.getEnableSetVolumeThread().setStartTime(time);
                        startTimeValue.setText(time);
                        ApplicationService.editor.putString("responseVolumeStartTime", time);
                        break;
                    case END_TIME:
                        endTimeString = time;
                        updateNote(isEnableNote);
                        EnableSetVolumeThread.getEnableSetVolumeThread().setEndTime(time);
                        endTimeValue.setText(time);
                        ApplicationService.editor.putString("responseVolumeEndTime", time);
                        break;
                }
                // Runs for every message, including one whose what is neither START_TIME nor
                // END_TIME, in which case nothing new is pending.
                ApplicationService.editor.apply();
            }
        };

    }

    private void setAction() {
        startTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects the HH:mm form shown in the row; for 20:00 this sends hour 20 and minute
                // 0. Text without a colon or with non-digits throws here.
                String[] time = startTimeValue.getText().toString().split(":");
                Intent dialog = new Intent(getActivity(), SetTimeEnableResponseVolumeDialog.class);
                dialog.putExtra("TYPE", START_TIME);
                dialog.putExtra("hour", Integer.parseInt(time[0]));
                dialog.putExtra("minute", Integer.parseInt(time[1]));
                dialog.putExtra("am_pm", "");
                // The new time is applied when a START_TIME message with the chosen string reaches
                // voiceHandler.
                startActivityForResult(dialog, START_TIME);
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] time = endTimeValue.getText().toString().split(":");
                Intent dialog = new Intent(getActivity(), SetTimeEnableResponseVolumeDialog.class);
                dialog.putExtra("TYPE", END_TIME);
                dialog.putExtra("hour", Integer.parseInt(time[0]));
                dialog.putExtra("minute", Integer.parseInt(time[1]));
                dialog.putExtra("am_pm", "");
                startActivityForResult(dialog, END_TIME);
            }
        });

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saves the choice first; enableTimeLayout then starts or stops the thread and
                // dims or restores the rows.
                ApplicationService.editor.putBoolean("enableResponseVolume", isChecked);
                ApplicationService.editor.apply();
                enableTimeLayout(isChecked);
            }
        });

        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division rounds down to a step of 5: progress 47 gives 45, and 100 stays
                // 100. The slider keeps 47; only the label, the preference and the thread get 45.
                int volume = (progress / 5) * 5;
                volumeValue.setText(volume + "%");
                ApplicationService.editor.putInt("responseVolume", volume);
                ApplicationService.editor.apply();
                EnableSetVolumeThread.getEnableSetVolumeThread().setVolume(volume);
                // Caches the label text so that the note shows the same rounded value.
                volumeString = volumeValue.getText().toString();
                updateNote(isEnableNote);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                // Replaces the content of the pickerFragment container with
                // ActiveVoiceCommandFragment, sliding in from the left.
                transaction.replace(R.id.pickerFragment, ActiveVoiceCommandFragment.newInstance(), "FONT_PICKER");
                transaction.commit();
            }
        });

    }

    /**
     * Called from init and from the switch listener. When off, the rows are disabled and drawn at
     * half opacity, and the note switches to its plain text.
     */
    private void enableTimeLayout(boolean isEnable) {
        setSwitchEnable(isEnable);
        volumeLayout.setEnabled(isEnable);
        startTimeLayout.setEnabled(isEnable);
        endTimeLayout.setEnabled(isEnable);
        updateNote(isEnable);
        if (isEnable) {
            volumeLayout.setAlpha(1f);
            startTimeLayout.setAlpha(1f);
            endTimeLayout.setAlpha(1f);
            Log.e("Abc", " Start");
            // Starts the shared thread only when it is not already running, so turning the switch
            // on again does not call start on a live thread.
            if (!EnableSetVolumeThread.getEnableSetVolumeThread().isAlive()) {
                Log.e("Abc", " interrupted");
                EnableSetVolumeThread.getEnableSetVolumeThread().start();
            }
        } else {
            volumeLayout.setAlpha(0.5f);
            startTimeLayout.setAlpha(0.5f);
            endTimeLayout.setAlpha(0.5f);
            EnableSetVolumeThread.getEnableSetVolumeThread().stopThread();
        }
    }

    /**
     * A touch listener that returns true consumes the event, so the slider ignores drags while the
     * feature is disabled and works normally while it is enabled. Each call replaces the previous
     * listener.
     */
    private void setSwitchEnable(boolean isEnable) {
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !isEnable;
            }
        });

    }

    private void updateNote(boolean isEnable) {
        // Kept for later calls from the handler and the slider, which pass this same value back
        // in.
        isEnableNote = isEnable;
        String note = "";
        if (isEnable) {
            // The enabled text takes the volume, the start time and the end time in that order;
            // the disabled text has no placeholders.
            note = String.format("Âm lượng phản hồi với mức %s mức âm lượng của máy (tại thời điểm ra lệnh) từ %s hàng ngày và kết thúc lúc %s hàng ngày.", volumeString, startTimeString, endTimeString);
        } else {
            note = "Âm lượng phản bằng với mức âm lượng của máy (tại thời điểm ra lệnh).";
        }
        noteTextView.setText(note);
    }

    private void finish() {
        ApplicationService.appHandler.sendEmptyMessage(68);
        Message msg = new Message();
        ApplicationService.appHandler.sendMessage(msg);
    }

}
