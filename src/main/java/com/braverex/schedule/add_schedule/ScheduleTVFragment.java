/*
 * Edits one schedule entry for a TV device: an on/off switch plus a channel number of at most
 * three digits typed on an on-screen keypad. onCreateView binds the views in init, pushes the
 * stored value into them in updateValue, and only then attaches listeners in action. The digits
 * being edited live in channelBuilder and are mirrored into channelText. Every edit sets the
 * inherited isChanged flag and refreshes the layout through updateTVUI. prepareSchedule turns the
 * switch and the displayed digits into one XML item string, with 0 when the TV is off.
 */
package com.braverex.schedule.add_schedule;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.device.DeviceScheduleValue;
import com.braverex.util.DatetimeConvert;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.Locale;

public class ScheduleTVFragment extends ScheduleDetailFragment {
    private View onOffLayout;
    private TextView onOffTitle;
    private SwitchButton onOffSwitch;
    private LinearLayout channelLayout;
    private TextView channelTitle;
    private TextView channelText;
    private Button number0;
    private Button number1;
    private Button number2;
    private Button number3;
    private Button number4;
    private Button number5;
    private Button number6;
    private Button number7;
    private Button number8;
    private Button number9;
    private ImageView deleteNumber;
    private Button clearNumber;

    /**
     * Channel number as read from schedulePowerValue; only updateValue reads it into the UI, while
     * keypad edits change channelBuilder and never write back here.
     */
    private int channelValue;
    /**
     * Digits typed so far, between zero and three characters; tvIsZero reads it, and the clear
     * button replaces it with an empty builder.
     */
    private StringBuilder channelBuilder;

    /**
     * Opens an existing entry: the bundle carries roomID, key and scheduleIndex, and the same item
     * and index are also set directly on the fields for immediate use.
     */
    public static ScheduleTVFragment newInstance(DeviceItem deviceItem, int scheduleIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt("roomID", deviceItem.getRoomID());
        bundle.putString("key", deviceItem.getKey());
        bundle.putInt("scheduleIndex", scheduleIndex);
        ScheduleTVFragment elementFragment = new ScheduleTVFragment();
        elementFragment.setArguments(bundle);
        elementFragment.deviceItem = deviceItem;
        elementFragment.scheduleIndex = scheduleIndex;
        return elementFragment;
    }

    /**
     * Variant for a new entry: no scheduleIndex is stored, and isCreate is set both in the bundle
     * and on the field.
     */
    public static ScheduleTVFragment newInstance(DeviceItem deviceItem) {
        Bundle bundle = new Bundle();
        bundle.putInt("roomID", deviceItem.getRoomID());
        bundle.putString("key", deviceItem.getKey());
        bundle.putBoolean("isCreate", true);
        ScheduleTVFragment elementFragment = new ScheduleTVFragment();
        elementFragment.setArguments(bundle);
        elementFragment.deviceItem = deviceItem;
        elementFragment.isCreate = true;
        return elementFragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_detail_tv, container, false);
        // init must run first because updateValue writes into the views it looks up; action comes
        // after updateValue, so the setChecked calls there fire no listener and do not set
        // isChanged.
        init(view);
        onOffTitle.setText(ApplicationService.languageManager.getValue("schedule_on_off"));
        channelTitle.setText(ApplicationService.languageManager.getValue("schedule_number_tv"));
        updateValue();
        action();
        updateTVUI(onOffSwitch.isChecked(), channelText.getText().toString());
        return view;
    }

    @Override
    protected void createNewSchedule() {
        super.createNewSchedule();
        // New entries start with value 1 for the device's set register; channelValue is read back
        // from the object rather than assumed.
        schedulePowerValue = new DeviceScheduleValue(deviceItem.getSetRegister(), 1, 0);
        channelValue = schedulePowerValue.getValue();
    }

    @Override
    protected void loadSchedule() {
        super.loadSchedule();
        channelValue = schedulePowerValue.getValue();
    }

    @Override
    protected void updateValue() {
        super.updateValue();
        channelText.setText(String.valueOf(channelValue));
        // The builder restarts from the shown number, so keypad edits extend it; a stored 0 gives
        // "0", which the next digit replaces through the leading-zero strip in deleteNumber.
        channelBuilder = new StringBuilder(String.valueOf(channelValue));
        // A nonzero channel means the TV is scheduled on; zero means off and hides the keypad
        // panel.
        if (channelValue != 0) {
            channelLayout.setVisibility(View.VISIBLE);
            onOffSwitch.setChecked(true);

        } else {
            channelLayout.setVisibility(View.GONE);
            onOffSwitch.setChecked(false);
        }
        updateTVUI(onOffSwitch.isChecked(), channelText.getText().toString());
    }

    @Override
    protected void init(View view) {
        super.init(view);
        onOffLayout = view.findViewById(R.id.onOffLayout);
        onOffTitle = onOffLayout.findViewById(androidx.media.R.id.title);
        onOffSwitch = onOffLayout.findViewById(R.id.switchCompat);
        channelLayout = view.findViewById(R.id.channelLayout);
        channelTitle = view.findViewById(R.id.channelTitle);
        channelText = view.findViewById(R.id.channelText);
        number0 = view.findViewById(R.id.number0);
        number1 = view.findViewById(R.id.number1);
        number2 = view.findViewById(R.id.number2);
        number3 = view.findViewById(R.id.number3);
        number4 = view.findViewById(R.id.number4);
        number5 = view.findViewById(R.id.number5);
        number6 = view.findViewById(R.id.number6);
        number7 = view.findViewById(R.id.number7);
        number8 = view.findViewById(R.id.number8);
        number9 = view.findViewById(R.id.number9);
        clearNumber = view.findViewById(R.id.clearNumber);
        deleteNumber = view.findViewById(R.id.deleteNumber);
        onOffTitle.setTypeface(typefaceRegular);
        channelTitle.setTypeface(typefaceRegular);
        channelText.setTypeface(typefaceRegular);
        number0.setTypeface(typefaceRegular);
        number1.setTypeface(typefaceRegular);
        number2.setTypeface(typefaceRegular);
        number3.setTypeface(typefaceRegular);
        number4.setTypeface(typefaceRegular);
        number5.setTypeface(typefaceRegular);
        number6.setTypeface(typefaceRegular);
        number7.setTypeface(typefaceRegular);
        number8.setTypeface(typefaceRegular);
        number9.setTypeface(typefaceRegular);
        clearNumber.setTypeface(typefaceRegular);
    }

    @Override
    protected void action() {
        super.action();


        // Toggling only shows or hides the channel panel; channelBuilder is kept, so switching off
        // and on again restores the typed digits, while prepareSchedule sends 0 whenever the
        // switch is off.
        onOffSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ApplicationService.vibrateSoundService.vibrate();
                isChanged = true;
                if (isChecked) {
                    channelLayout.setVisibility(View.VISIBLE);
                } else {
                    channelLayout.setVisibility(View.GONE);
                }
                updateTVUI(onOffSwitch.isChecked(), channelText.getText().toString());
            }
        });


        number0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                // The length is checked before appending, which caps input at three digits: "51"
                // plus 2 gives "512", and further presses are ignored until delete or clear.
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("0");
                    // deleteNumber here does not remove a typed digit; it strips a leading zero,
                    // shows the text and refreshes the UI.
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("1");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("2");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("3");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("4");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("5");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("6");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("7");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("8");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        number9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                if (channelBuilder.length() < 3) {
                    isChanged = true;
                    channelBuilder.append("9");
                    deleteNumber(channelBuilder, channelText);
                }

            }
        });
        deleteNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                // The guard keeps deleteCharAt from running on an empty builder, but the UI
                // refresh below still happens.
                if (channelBuilder.length() > 0) {
                    isChanged = true;
                    // "512" becomes "51"; "5" becomes "", which tvIsZero counts as zero and
                    // prepareSchedule parses as nothing, leaving 0.
                    channelBuilder.deleteCharAt(channelBuilder.length() - 1);
                    channelText.setText(channelBuilder);
                }
                updateTVUI(onOffSwitch.isChecked(), channelText.getText().toString());
            }
        });
        clearNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                isChanged = true;
                // Clearing empties only the typed digits; channelValue keeps the loaded number
                // until updateValue runs again.
                channelBuilder = new StringBuilder("");
                channelText.setText(channelBuilder);
                updateTVUI(onOffSwitch.isChecked(), channelText.getText().toString());
            }
        });
        channelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the text marks the entry as changed even if no digit is then entered.
                isChanged = true;
            }
        });
        // Returning false after hiding the keyboard leaves the editor action to its default
        // handling.
        channelText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
                hideKeyboard();
                return false;
            }
        });
    }

    @Override
    protected boolean tvIsZero() {
        // True only when the switch is on and the digits are empty or exactly "0"; with the switch
        // off it is always false.
        return onOffSwitch.isChecked() && (channelBuilder.toString().equals("") || channelBuilder.toString().equals("0"));
    }

    @Override
    protected String prepareSchedule() {

        String startDatetime = DatetimeConvert.getDatetime(startTime);
        String endDatetime = DatetimeConvert.getDatetime(endTime);
        // value stays 0 when the switch is off or the text is not an integer, for example ""
        // throws NumberFormatException and is swallowed.
        int value = 0;

        if (onOffSwitch.isChecked()) {
            try {
                value = Integer.parseInt(channelText.getText().toString());
            } catch (NumberFormatException exception) {
            }
        }

        // Locale.US keeps the %d flags in ASCII digits; begin and end come from the inherited
        // startTimeSet and endTimeSet, enable and sensor are written as 1 or 0, and the body comes
        // from getRegisterValue with the parsed channel.
        return String.format(Locale.US, "<item begin=\"%s\" end=\"%s\" " +
                        "enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>",
                startTimeSet, endTimeSet, isEnable ? 1 : 0, recurrent, deviceItem.getRoomID(),
                isSensor ? 1 : 0, getRegisterValue(deviceItem.getSetRegister(), value, 0));
    }

    /**
     * Closes the soft keyboard for the focused view of the hosting activity.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        View focusedView = getActivity().getCurrentFocus();
        // With nothing focused, a throwaway view stands in so getWindowToken is not called on
        // null.
        if (focusedView == null) {
            focusedView = new View(getContext());
        }
        inputMethodManager.hideSoftInputFromWindow(
                focusedView.getWindowToken(), 0);
    }

    /**
     * Strips one leading zero when there is more than one character, then shows the result: "07"
     * becomes "7", and a lone "0" stays "0". deleteCharAt changes the builder it is given, so
     * channelBuilder loses the zero too.
     */
    private void deleteNumber(StringBuilder channelBuilder, TextView channelText) {
        if (channelBuilder.length() > 1 && channelBuilder.charAt(0) == '0') {
            channelText.setText(channelBuilder.deleteCharAt(0).toString());
        } else {
            channelText.setText(channelBuilder);
        }
        updateTVUI(onOffSwitch.isChecked(), channelText.getText().toString());
    }
}
