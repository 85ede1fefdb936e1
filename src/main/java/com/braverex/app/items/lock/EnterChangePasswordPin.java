/*
 * Builds a four-digit keypad card that sets a new lock PIN in two rounds: the new PIN is entered,
 * then typed again to confirm. getView must run first; it inflates the layout, wires the listeners
 * and installs a handler in ApplicationService.lockViewHandler that shows a failure message, and
 * only afterwards can showView reveal the card. Every digit goes through processClick, which
 * extends passwordApp and count and redraws the dot row chosen by isNewPassword. At four digits it
 * checks the entry against the value read from the lock register, or compares it with the first
 * round. On a confirmed match the PIN is written to the register and lockHandler is told to show
 * the wait screen.
 */
package com.braverex.app.items.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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

public class EnterChangePasswordPin extends View {
    /**
     * SET_PIN_REGISTER and VISITOR_PIN_REGISTER hold the same address, so the value read back to
     * reject an unchanged PIN comes from the register that is later written.
     */
    public static final int SET_PIN_REGISTER = 0x13A;
    private static final int VISITOR_PIN_REGISTER = 0x13A;
    private CardView enterPasswordPin;
    private TextView titlePassword;
    private TextView titlePass;
    private TextView cancelPass;
    private TextView donePass;
    private TextView enterNewPass;
    private TextView errorPassword;
    private TextView errorNewPassword;
    private Button zeroButton;
    private Button oneButton;
    private Button twoButton;
    private Button threeButton;
    private Button fourButton;
    private Button fiveButton;
    private Button sixButton;
    private Button sevenButton;
    private Button eightButton;
    private Button nineButton;
    private RelativeLayout cancelButton;
    private RelativeLayout changePassLayout;
    private RelativeLayout newPassLayout;
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private ImageView newNumberPin1;
    private ImageView newNumberPin2;
    private ImageView newNumberPin3;
    private ImageView newNumberPin4;
    private Animation enterRight;
    private Animation exitLeft;

    /**
     * Number of digits typed in the current round, 0 to 4; processClick and the delete button keep
     * it equal to the length of passwordApp.
     */
    private int count;
    /**
     * Digits of the current round as typed, with leading zeros kept, e.g. "0427".
     */
    private String passwordApp;
    private String oldPassword;
    /**
     * First-round PIN, held until the confirmation round compares against it.
     */
    private String newPassword;
    /**
     * isNewPassword picks which dot row setNumberPin draws (true means the new-PIN row);
     * isConfirmPassword picks the branch processClick takes at four digits. Both flip together
     * when the first round is accepted.
     */
    private boolean isNewPassword;
    private boolean isConfirmPassword;

    private Context context;
    private DeviceItem deviceItem;

    private final String URL_CHANGE_PASSCODE = "http://%s:%d/changepassword?oldPassword=%s&newPassword=%s";
    private final String URL_CHECK_PASSCODE = "http://%s:%d/checkpassword?oldPassword=%s";

    public EnterChangePasswordPin(Context context, DeviceItem deviceItem) {
        super(context);
        this.context = context;
        this.deviceItem = deviceItem;
    }

    /**
     * Each call inflates a new layout and resets all entry state through init; showView and
     * getCameraMainLayout depend on it having run.
     */
    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = inflater.inflate(R.layout.enter_password_pin, null);
        init(rootView);
        setAction();
        // The handler is replaced on every getView call, so only the most recently built view
        // reacts; what == 1 shows the failure text and any other code is ignored.
        ApplicationService.lockViewHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    Log.e("TAG", "handleMessage: ");
                    errorPassword.setText(ApplicationService.languageManager.getValue("password_change_failed"));
                }
            }
        };
        return rootView;
    }

    /**
     * Returns the keypad card, which stays null until getView has run.
     */
    public CardView getCameraMainLayout() {
        return enterPasswordPin;
    }

    public void showView(final Animation animation, final int visibility) {
        // Posting defers the change to the card's message queue, so it runs on the UI thread after
        // any pending layout; enterPasswordPin must already be set by getView.
        enterPasswordPin.post(new Runnable() {
            @Override
            public void run() {
                enterPasswordPin.setVisibility(visibility);
                enterPasswordPin.startAnimation(animation);
            }
        });
    }

    private void init(View rootView) {
        titlePassword = (TextView) rootView.findViewById(R.id.titlePassword);

        enterPasswordPin = (CardView) rootView.findViewById(R.id.enterPassword);
        // The card starts hidden and appears only through showView.
        enterPasswordPin.setVisibility(GONE);

        titlePass = (TextView) rootView.findViewById(R.id.titlePass);
        cancelPass = (TextView) rootView.findViewById(R.id.cancelPass);
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));
        enterNewPass = (TextView) rootView.findViewById(R.id.enterNewPass);
        errorPassword = (TextView) rootView.findViewById(R.id.errorPassword);
        errorNewPassword = (TextView) rootView.findViewById(R.id.errorNewPassword);

        zeroButton = (Button) rootView.findViewById(R.id.zeroButton);
        oneButton = (Button) rootView.findViewById(R.id.oneButton);
        twoButton = (Button) rootView.findViewById(R.id.twoButton);
        threeButton = (Button) rootView.findViewById(R.id.threeButton);
        fourButton = (Button) rootView.findViewById(R.id.fourButton);
        fiveButton = (Button) rootView.findViewById(R.id.fiveButton);
        sixButton = (Button) rootView.findViewById(R.id.sixButton);
        sevenButton = (Button) rootView.findViewById(R.id.sevenButton);
        eightButton = (Button) rootView.findViewById(R.id.eightButton);
        nineButton = (Button) rootView.findViewById(R.id.nineButton);
        cancelButton = (RelativeLayout) rootView.findViewById(R.id.cancelButton);

        changePassLayout = (RelativeLayout) rootView.findViewById(R.id.changePassLayout);
        newPassLayout = (RelativeLayout) rootView.findViewById(R.id.newPassLayout);

        numberPin1 = (ImageView) rootView.findViewById(R.id.numberPin1);
        numberPin2 = (ImageView) rootView.findViewById(R.id.numberPin2);
        numberPin3 = (ImageView) rootView.findViewById(R.id.numberPin3);
        numberPin4 = (ImageView) rootView.findViewById(R.id.numberPin4);

        newNumberPin1 = (ImageView) rootView.findViewById(R.id.newNumberPin1);
        newNumberPin2 = (ImageView) rootView.findViewById(R.id.newNumberPin2);
        newNumberPin3 = (ImageView) rootView.findViewById(R.id.newNumberPin3);
        newNumberPin4 = (ImageView) rootView.findViewById(R.id.newNumberPin4);

        // Loaded once and reused for the slide from the new-PIN row to the confirm row.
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

        // Fresh state for each built view: first round, nothing typed.
        passwordApp = "";
        oldPassword = "";
        newPassword = "";
        isNewPassword = true;
        isConfirmPassword = false;
        count = 0;

        enterNewPass.setText(ApplicationService.languageManager.getValue("enter_new_password"));
        titlePass.setText(ApplicationService.languageManager.getValue("enter_passcode"));
    }

    private void setAction() {
        cancelPass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel hands control back to the lock screen by asking lockHandler to show the
                // temporary-password view for the same device.
                Message msg = new Message();
                msg.what = Lock.SHOW_TEMPORARY_PASSWORD;
                msg.obj = deviceItem;
                ApplicationService.lockHandler.sendMessage(msg);
            }
        });

        zeroButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(0);
            }
        });

        oneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(1);
            }
        });

        twoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(2);
            }
        });

        threeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(3);
            }
        });

        fourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(4);
            }
        });

        fiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(5);
            }
        });

        sixButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(6);
            }
        });

        sevenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(7);
            }
        });

        eightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(8);
            }
        });

        nineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(9);
            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete does nothing on an empty entry; otherwise it drops the last digit, e.g.
                // "042" with count 3 becomes "04" with count 2, and redraws the dots.
                if (count == 0)
                    return;

                count--;
                passwordApp = passwordApp.substring(0, count);
                setNumberPin();
            }
        });
    }

    /**
     * Appends one digit to the current round and, on the fourth digit, settles the round.
     */
    private void processClick(int number) {
        // count is raised before the dots are redrawn, so setNumberPin fills one more asterisk;
        // typing 7 after "04" gives "047" and three asterisks.
        count++;

        passwordApp = String.format(Locale.US, "%s%d", passwordApp, number);
        setNumberPin();
        errorPassword.setText("");
        errorNewPassword.setText("");
        // The shared copy follows every digit, so when the confirmation matches it holds the
        // confirmed four-digit PIN that is parsed and written.
        ApplicationService.changeLockPin = passwordApp;
        if (count == 4) {
            if (!isConfirmPassword) {
                // First round complete: the lock's current PIN is read from the register and
                // compared after parsing to an integer, so "0427" becomes "427" and matches a
                // stored 427.
                StateMonitor stateMonitor = new StateMonitor(deviceItem.getDevice(), SET_PIN_REGISTER);
                stateMonitor.updated();
                if (String.valueOf(Integer.parseInt(passwordApp)).equals(String.valueOf(stateMonitor.getValue()))) {
                    // Entering the existing PIN is refused. The new-PIN dots are cleared and the
                    // round restarts, while both flags stay in the first round.
                    errorNewPassword.setVisibility(VISIBLE);
                    errorNewPassword.setText(ApplicationService.languageManager.getValue("current_password"));
                    newNumberPin1.setImageResource(R.drawable.passcode_line);
                    newNumberPin2.setImageResource(R.drawable.passcode_line);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                    count = 0;
                    passwordApp = "";
                } else {
                    // Accepted first round: the PIN is kept, the flags switch to confirmation, and
                    // the new-PIN row slides out to the left while the confirm row slides in from
                    // the right with its dots cleared.
                    newPassword = passwordApp;
                    count = 0;
                    passwordApp = "";
                    isNewPassword = false;
                    isConfirmPassword = true;
                    titlePassword.setText(ApplicationService.languageManager.getValue("verify_passcode"));
                    // The message color goes back to black at the start of confirmation; only a
                    // mismatch later turns it red.
                    errorPassword.setTextColor(getResources().getColor(R.color.black));
                    newPassLayout.startAnimation(exitLeft);
                    newPassLayout.setVisibility(GONE);
                    changePassLayout.startAnimation(enterRight);
                    changePassLayout.setVisibility(VISIBLE);
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
            } else {
                // Confirmation round: on a match the PIN is written as an integer to the register,
                // then lockHandler receives WAIT_SCREEN followed by TIME_OUT_WAIT_SCREEN carrying
                // the device.
                if (passwordApp.equals(newPassword)) {
                    ApplicationService.deviceService.setDeviceRegister(VISITOR_PIN_REGISTER
                            , Integer.parseInt(ApplicationService.changeLockPin), deviceItem.getDevice());
                    ApplicationService.lockHandler.sendEmptyMessage(Lock.WAIT_SCREEN);
                    Message msg = new Message();
                    msg.what = Lock.TIME_OUT_WAIT_SCREEN;
                    msg.obj = deviceItem;
                    ApplicationService.lockHandler.sendMessage(msg);
                } else {
                        // A mismatch keeps the first-round PIN and the confirmation phase, so only
                        // the confirmation is retyped; the dots clear and the error shows in red.
                        count = 0;
                        passwordApp = "";
                        numberPin1.setImageResource(R.drawable.passcode_line);
                        numberPin2.setImageResource(R.drawable.passcode_line);
                        numberPin3.setImageResource(R.drawable.passcode_line);
                        numberPin4.setImageResource(R.drawable.passcode_line);
                        errorPassword.setText(ApplicationService.languageManager.getValue("error_confirm_passcode"));
                        errorPassword.setTextColor(getResources().getColor(R.color.red));
                        errorPassword.setVisibility(VISIBLE);
                }
            }
        }
    }

    /**
     * Draws the typed-digit indicators: the first count slots of the active row get asterisks and
     * the rest get lines. A count outside 0 to 4 matches no case and leaves the row unchanged.
     */
    private void setNumberPin() {
        switch (count) {
            case 0:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_line);
                    newNumberPin2.setImageResource(R.drawable.passcode_line);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;

            case 1:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_line);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;

            case 2:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin3.setImageResource(R.drawable.passcode_line);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_asterisk);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;

            case 3:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin3.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin4.setImageResource(R.drawable.passcode_line);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_asterisk);
                    numberPin3.setImageResource(R.drawable.passcode_asterisk);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                }
                break;

            case 4:
                if (isNewPassword) {
                    newNumberPin1.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin2.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin3.setImageResource(R.drawable.passcode_asterisk);
                    newNumberPin4.setImageResource(R.drawable.passcode_asterisk);
                } else {
                    numberPin1.setImageResource(R.drawable.passcode_asterisk);
                    numberPin2.setImageResource(R.drawable.passcode_asterisk);
                    numberPin3.setImageResource(R.drawable.passcode_asterisk);
                    numberPin4.setImageResource(R.drawable.passcode_asterisk);
                }
                break;
        }
    }
}
