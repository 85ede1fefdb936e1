/*
 * Shows a numeric keypad card where the user types a master PIN for a device, and checks it
 * against a PIN read from device registers. getView inflates the layout, then init binds the
 * widgets and resets the entry state, and setAction wires up the keys; showView and
 * getCameraMainLayout need getView to have run first. Digit keys append to passwordApp and copy it
 * into the text field, the delete key trims it, and count tracks its length so the done key is
 * enabled from four digits. On done, passMaster rebuilds the expected PIN from four StateMonitor
 * values, and on a match messages go to ApplicationService.lockHandler and a device register is
 * written.
 */
package com.braverex.app.items.lock;

import android.content.Context;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.smarthome.main.R;

import java.util.Locale;

public class Master extends View {

    /**
     * Register set to 2 once a correct PIN is entered.
     */
    public static final int PIN_MONITOR_REGISTER = 312;
    private CardView enterPassword;
    private FrameLayout changePasswordLayout;
    private RelativeLayout changePassLayout;
    private View view;
    private RelativeLayout newPassLayout;
    private TextView titlePass, cancelPass, donePass, errorPassword, errorNewPassword;
    private Button zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton,
            sixButton,
            sevenButton, eightButton, nineButton;
    private EditText phoneNumberEditText;
    private RelativeLayout cancelButton;
    /**
     * Digits typed so far, kept the same length as count.
     */
    private String passwordApp;
    private String oldPassword;

    /**
     * Number of digits in passwordApp. The keypad keeps it between 0 and 10, and the done key is
     * enabled only while it is at least 4.
     */
    private int count;
    private Animation enterRight, exitLeft;
    private StateMonitor masterPIN0StateMonitor;
    private StateMonitor masterPIN1StateMonitor;
    private StateMonitor masterPIN2StateMonitor;
    private StateMonitor leghtMasterStateMonitor;
    private ImageView numberPin1, numberPin2, numberPin3, numberPin4;
    private ImageView newNumberPin1, newNumberPin2, newNumberPin3, newNumberPin4;
    private boolean isNewPassword;
    private boolean isConfirmPassword;
    private String newPassword;
    private final String URL_CHANGE_PASSCODE = "http://%s:%d/changepassword?oldPassword=%s&newPassword=%s";
    private final String URL_CHECK_PASSCODE = "http://%s:%d/checkpassword?oldPassword=%s";
    private DeviceItem deviceItem;
    private Context context;

    /**
     * Stores only the context and the device; nothing is built until getView is called.
     */
    public Master(Context context, DeviceItem deviceItem) {
        super(context);
        this.context = context;
        this.deviceItem = deviceItem;
    }

    /**
     * Inflates master_screen with no parent, so the caller must attach the returned view. init
     * must run before setAction because the listeners go on the widgets that init looks up. Each
     * call inflates a new layout and resets the entry state.
     */
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.master_screen, null);

        init();
        setAction();
        Log.e("Master", "getView: ");
        return view;
    }

    public CardView getCameraMainLayout() {
        return enterPassword;
    }

    /**
     * Posting to the card runs the visibility change and the animation on the UI thread, so
     * callers on other threads can use it; Visible takes one of the View visibility constants.
     */
    public void showView(final Animation myFadeInAnimation, final int Visible) {
        enterPassword.post(new Runnable() {
            @Override
            public void run() {
                enterPassword.setVisibility(Visible);
                enterPassword.startAnimation(myFadeInAnimation);
            }
        });
    }

    private void init() {
        // Registers 321 to 324 hold the PIN length and the three PIN parts that passMaster reads.
        leghtMasterStateMonitor = new StateMonitor(deviceItem.getDevice(), 321);
        masterPIN0StateMonitor = new StateMonitor(deviceItem.getDevice(), 322);
        masterPIN1StateMonitor = new StateMonitor(deviceItem.getDevice(), 323);
        masterPIN2StateMonitor = new StateMonitor(deviceItem.getDevice(), 324);
        changePasswordLayout = findViewById(R.id.changePasswordFrame);
        phoneNumberEditText = view.findViewById(R.id.phone_number_edit_text);
        enterPassword = view.findViewById(R.id.enterPassword);
        // The card starts hidden until showView makes it visible.
        enterPassword.setVisibility(GONE);
        titlePass = view.findViewById(R.id.titlePass);
        cancelPass = view.findViewById(R.id.cancelPass);
        donePass = view.findViewById(R.id.donePass);
        // Done starts dimmed and disabled until four digits have been typed.
        donePass.setAlpha(0.3f);
        donePass.setEnabled(false);
        errorPassword = view.findViewById(R.id.errorPassword);
        errorNewPassword = view.findViewById(R.id.errorNewPassword);
        zeroButton = view.findViewById(R.id.zeroButton);
        oneButton = view.findViewById(R.id.oneButton);
        twoButton = view.findViewById(R.id.twoButton);
        threeButton = view.findViewById(R.id.threeButton);
        fourButton = view.findViewById(R.id.fourButton);
        fiveButton = view.findViewById(R.id.fiveButton);
        sixButton = view.findViewById(R.id.sixButton);
        sevenButton = view.findViewById(R.id.sevenButton);
        eightButton = view.findViewById(R.id.eightButton);
        nineButton = view.findViewById(R.id.nineButton);
        cancelButton = view.findViewById(R.id.cancelButton);
        changePassLayout = view.findViewById(R.id.changePassLayout);
        newPassLayout = view.findViewById(R.id.newPassLayout);
        numberPin1 = view.findViewById(R.id.numberPin1);
        numberPin2 = view.findViewById(R.id.numberPin2);
        numberPin3 = view.findViewById(R.id.numberPin3);
        numberPin4 = view.findViewById(R.id.numberPin4);
        newNumberPin1 = view.findViewById(R.id.newNumberPin1);
        newNumberPin2 = view.findViewById(R.id.newNumberPin2);
        newNumberPin3 = view.findViewById(R.id.newNumberPin3);
        newNumberPin4 = view.findViewById(R.id.newNumberPin4);
        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);
        titlePass.setTypeface(FontManager.textMediumFont);
        zeroButton.setTypeface(FontManager.textMediumFont);
        oneButton.setTypeface(FontManager.textMediumFont);
        twoButton.setTypeface(FontManager.textMediumFont);
        threeButton.setTypeface(FontManager.textMediumFont);
        fourButton.setTypeface(FontManager.textMediumFont);
        fiveButton.setTypeface(FontManager.textMediumFont);
        sixButton.setTypeface(FontManager.textMediumFont);
        sevenButton.setTypeface(FontManager.textMediumFont);
        eightButton.setTypeface(FontManager.textMediumFont);
        nineButton.setTypeface(FontManager.textMediumFont);
        cancelPass.setTypeface(FontManager.textRegularFont);

        // Entry state starts empty each time the layout is inflated.
        passwordApp = "";
        isNewPassword = false;
        isConfirmPassword = false;
        count = 0;

        titlePass.setText(ApplicationService.languageManager.getValue("enter_passcode_master"));
        donePass.setText(ApplicationService.languageManager.getValue("complete"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));

        // Focus and a visible cursor mark the entry position, even though setAction consumes
        // touches on the field.
        phoneNumberEditText.requestFocus();
        phoneNumberEditText.setCursorVisible(true);
    }

    private void setAction() {
        // Returning true consumes every touch, so the field's own touch handling never runs and
        // digits come only from the on-screen keys.
        phoneNumberEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                return true;
            }
        });
        // Disabling the button stops repeated taps from posting the close messages again.
        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelPass.setEnabled(false);
                ApplicationService.lockHandler.sendEmptyMessage(Lock.GONE_MASTER);
                ApplicationService.enableHandler.sendEmptyMessage(2);
            }
        });
        donePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The expected PIN is read from the device on every press, so a changed stored PIN
                // is used without rebuilding the view.
                String passwordMaster = passMaster();
                // This is exact string equality, so leading zeros count: typed 0012 matches a
                // length-4 PIN stored as 12.
                if (passwordApp.equals(passwordMaster)) {
                    Log.e("pin", "onClick: ");
                    Message message = new Message();
                    message.what = Lock.SHOW_LOCK_VIEW;
                    message.obj = deviceItem;
                    // On success the lock view is shown for this device, the master screen is
                    // hidden, and PIN_MONITOR_REGISTER is set to 2.
                    ApplicationService.lockHandler.sendMessage(message);
                    ApplicationService.lockHandler.sendEmptyMessage(Lock.GONE_MASTER_NEW);
                    ApplicationService.deviceService.setDeviceRegister(PIN_MONITOR_REGISTER, 2, deviceItem.getDevice());
                } else {
                    // On a mismatch the entry is cleared completely and done is disabled again, so
                    // the user starts over.
                    errorPassword.setText(ApplicationService.languageManager.getValue("validation_fail"));
                    count = 0;
                    passwordApp = "";
                    phoneNumberEditText.setText("");
                    donePass.setAlpha(0.3f);
                    donePass.setEnabled(false);
                }
            }
        });
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(0);
            }
        });

        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(1);
            }
        });

        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(2);
            }
        });

        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(3);
            }
        });

        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(4);
            }
        });

        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(5);
            }
        });

        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(6);
            }
        });

        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(7);
            }
        });

        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(8);
            }
        });

        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processClick(9);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to delete when the entry is empty, which also keeps count from going
                // below zero.
                if (count == 0) return;
                count--;
                // Example: passwordApp 12345 with count 5 becomes 1234 with count 4 and done stays
                // enabled; one more delete gives 123 and disables done.
                passwordApp = passwordApp.substring(0, count);
                // The field is trimmed by one character rather than rewritten, and only when it
                // has text.
                int lenght = phoneNumberEditText.getText().length();
                if (lenght > 0) {
                    phoneNumberEditText.getText().delete(lenght - 1, lenght);
                }
                if (count < 4) {
                    donePass.setAlpha(0.3f);
                    donePass.setEnabled(false);
                }
            }
        });
    }

    /**
     * Appends one digit unless ten are already entered.
     */
    private void processClick(int i) {
        if (count >= 10) {
            return;
        }
        count++;
        // Locale.US keeps the appended digit in ASCII; for example, 12 plus 3 gives 123.
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, i);
        errorPassword.setText("");
        // Setting the text moves the cursor, so the selection is put back at the end below.
        setNumberPin();
        if (count >= 4) {
            donePass.setAlpha(1f);
            donePass.setEnabled(true);
        }
        phoneNumberEditText.setSelection(passwordApp.length());
    }

    /**
     * show text
     */
    private void setNumberPin() {
        // Replaces the whole field text with passwordApp, keeping the two in step.
        phoneNumberEditText.setText(passwordApp);
    }

    /**
     * Builds the master PIN from the length and the three PIN registers of the device.
     */
    private String passMaster(){
        // Each monitor is refreshed before its value is read, and each value is also copied into a
        // static ApplicationService field.
        leghtMasterStateMonitor.updated();
        ApplicationService.masterPINLeght = leghtMasterStateMonitor.getValue();
        masterPIN0StateMonitor.updated();
        ApplicationService.masterPIN0 = masterPIN0StateMonitor.getValue();
        masterPIN1StateMonitor.updated();
        ApplicationService.masterPIN1 = masterPIN1StateMonitor.getValue();
        masterPIN2StateMonitor.updated();
        ApplicationService.masterPIN2 = masterPIN2StateMonitor.getValue();

        // The length decides how many parts are used: 4 uses part 0 alone, 5 to 8 add part 1
        // padded to the length minus 4, and above 8 add a four-digit part 1 and part 2 padded to
        // the length minus 8. Example: length 6, part 0 = 12, part 1 = 7 gives 0012 + 07 = 001207.
        if (ApplicationService.masterPINLeght == 4){
            return getPin(4, ApplicationService.masterPIN0);
        } else if (ApplicationService.masterPINLeght > 4 && ApplicationService.masterPINLeght <= 8){
            return getPin(4, ApplicationService.masterPIN0) + getPin(ApplicationService.masterPINLeght - 4, ApplicationService.masterPIN1);
        } else if (ApplicationService.masterPINLeght > 8){
            return getPin(4, ApplicationService.masterPIN0) + getPin(4, ApplicationService.masterPIN1) + getPin(ApplicationService.masterPINLeght - 8, ApplicationService.masterPIN2);
        }
        // Lengths below 4 give an empty string, which never matches because done needs at least
        // four digits.
        return "";
    }

    // Left-pads the value with zeros up to the given length
    private String getPin(int i, int pin){
        // A value with more digits than i is returned as it is, not cut; for example, i = 2 and
        // pin = 7 gives 07.
        String pinMaster = String.valueOf(pin);
        if (i == pinMaster.length()) return pinMaster;
        while (i > pinMaster.length()) {
            pinMaster = "0" + pinMaster;
        }
        return pinMaster;
    }
}
