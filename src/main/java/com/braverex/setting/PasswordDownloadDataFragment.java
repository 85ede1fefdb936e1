/*
 * Shows a four-digit passcode keypad that asks for the password of the folder named in
 * ApplicationService.folderDataSelected. Each digit press appends to passwordApp and raises count,
 * and setNumberPin redraws four indicator images from count. On the fourth digit the whole code is
 * sent as a SEND_PASS message to ApplicationService.loadingHandler. Replies come back through
 * LoadingHandler, which init registers as ApplicationService.downloadDataHandler and onDestroyView
 * unregisters. An AUTHENTICATION_ERROR reply clears the entry and shows a failure text, and what
 * code 111 removes the fragment; the cancel label also removes it and notifies the settings and
 * loading handlers.
 */
package com.braverex.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.loading.LoadingActivity;
import com.smarthome.main.R;

import java.util.Locale;

public class PasswordDownloadDataFragment extends Fragment {

    private TextView cancelPass;
    private TextView titlePass;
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

    private LoadingHandler loadingHandler;

    /**
     * isNewPassword picks which row of indicators setNumberPin draws (newNumberPin* when true,
     * numberPin* when false); isConfirmPassword picks the prompt text in processClick and whether
     * errorPassword() clears the entry. init resets both to false each time the view is built.
     */
    private boolean isNewPassword;
    private boolean isConfirmPassword;

    private Animation enterRight;
    private Animation exitLeft;

    private String oldPassword;
    private String newPassword;

    /**
     * passwordApp and count move together: each key adds exactly one character (digits 0 to 9) and
     * backspace removes one, so passwordApp's length always equals count, which stays in the range
     * 0 to 4.
     */
    private String passwordApp;
    private int count;

    /**
     * Templates for String.format taking host (%s), port (%d) and the passcode values, in that
     * order.
     */
    private final String URL_CHANGE_PASSCODE = "http://%s:%d/changepassword?oldPassword=%s&newPassword=%s";
    private final String URL_CHECK_PASSCODE = "http://%s:%d/checkpassword?oldPassword=%s";

    /**
     * Set after the first what code 111 removes the fragment, so repeated 111 messages do not run
     * a second remove transaction.
     */
    private boolean isBack = false;

    /**
     * Creates the fragment with an empty argument bundle; all entry state is set up later in init,
     * when the view is created.
     */
    public static PasswordDownloadDataFragment newInstance() {
        Bundle args = new Bundle();
        PasswordDownloadDataFragment fragment = new PasswordDownloadDataFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both branches post message 302 to ApplicationService.appHandler. The entry is reset and a
     * red error_password text is shown only when isConfirmPassword is false. It touches the
     * numberPin views, so it may be called only between onCreateView and onDestroyView.
     */
    public void errorPassword()
    {
        if(isConfirmPassword) {
            ApplicationService.appHandler.sendEmptyMessage(302);
        }
        else {
            ApplicationService.appHandler.sendEmptyMessage(302);
            count = 0;
            passwordApp = "";
            numberPin1.setImageResource(R.drawable.passcode_line);
            numberPin2.setImageResource(R.drawable.passcode_line);
            numberPin3.setImageResource(R.drawable.passcode_line);
            numberPin4.setImageResource(R.drawable.passcode_line);
            errorPassword.setText(ApplicationService.languageManager.getValue("error_password"));
            errorPassword.setTextColor(getResources().getColor(R.color.red));
            errorPassword.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init must run before setAction, because the listeners are attached to the views that
        // init looks up.
        View view = inflater.inflate(R.layout.change_password_layout, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        // removeCallbacksAndMessages(null) drops any queued reply so that handleMessage never
        // touches views that are already gone.
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
            // The global slot is cleared only if it still points to this handler, so a handler
            // already registered by a newer instance of this fragment is not wiped out.
            if (ApplicationService.downloadDataHandler == loadingHandler)
                ApplicationService.downloadDataHandler = null;
            loadingHandler = null;
        }
        super.onDestroyView();
    }

    private void init(View view) {
        titlePass = view.findViewById(R.id.titlePass);
        cancelPass = view.findViewById(R.id.cancelPass);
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

        // Fragment fields outlive the view, so the entry state is reset here each time the view is
        // recreated; otherwise a half-typed code or a count of 4 from before could carry over and
        // block the keypad.
        passwordApp = "";
        oldPassword = "";
        newPassword = "";
        isNewPassword = false;
        isConfirmPassword = false;
        count = 0;

        titlePass.setText(ApplicationService.languageManager.getValue("enter_password"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));

        // The folder name is wrapped in double quotes and put into the localized template's %s.
        // For example, a folder named Photos is inserted as "Photos" with the quotes. Locale.US
        // keeps the formatting the same on every device locale.
        String nameFolder = String.format(Locale.US, "\"%s\"", ApplicationService.folderDataSelected);
        String content = String.format(
                Locale.US, ApplicationService.languageManager.getValue("enter_your_password"), nameFolder);
        errorPassword.setText(content);
        errorPassword.setTextColor((getResources().getColor(R.color.black)));

        // The no-argument Handler binds to the Looper of the thread that creates it, here the UI
        // thread running onCreateView, so replies are handled where views may be touched.
        // Registering it globally is what lets the loading side reach this fragment.
        loadingHandler = new LoadingHandler();
        ApplicationService.downloadDataHandler = loadingHandler;

    }

    private void setAction() {
        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment is removed first, then message 8 is posted to the settings activity
                // 300 ms later. If exactly one entry is in serverInformations, the loading screen
                // is also told to show the default home. Each global handler is null-checked
                // because it may not be set.
                backFragment();
                if (ApplicationService.settingActivityHandler != null)
                    ApplicationService.settingActivityHandler.sendEmptyMessageDelayed(8, 300);
                if (ApplicationService.loadingHandler != null
                        && ApplicationService.serverInformations.size() == 1) {
                    ApplicationService.loadingHandler.sendEmptyMessage(LoadingActivity.SHOW_HOME_DEFAULT);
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
                // Backspace. The guard at zero prevents substring(0, -1) from throwing. For
                // example, with "374" and count 3, count becomes 2, passwordApp becomes "37", and
                // two asterisks remain.
                if (count == 0) return;
                count--;
                passwordApp = passwordApp.substring(0, count);
                setNumberPin();
            }
        });
    }

    private void processClick(int to) {
        // Input is capped at four digits; further presses are ignored until backspace or a reset
        // lowers count.
        if (count >= 4) return;
        // The neutral prompt is restored in black on each key press, replacing any red error text
        // left from an earlier attempt.
        if (isConfirmPassword) {
            errorPassword.setText(ApplicationService.languageManager.getValue("verify_passcode"));
            errorPassword.setTextColor((getResources().getColor(R.color.black)));
        } else {
            String nameFolder = String.format(Locale.US, "\"%s\"", ApplicationService.folderDataSelected);
            String content = String.format(
                    Locale.US, ApplicationService.languageManager.getValue("enter_your_password"), nameFolder);
            errorPassword.setText(content);
            errorPassword.setTextColor((getResources().getColor(R.color.black)));
        }
        count++;
        // Appends the digit as text, so "37" plus 4 gives "374"; with Locale.US, %d always prints
        // ASCII digits.
        passwordApp = String.format(Locale.US,"%s%d", passwordApp, to);
        setNumberPin();
        // The full code is sent, but the entry is not cleared here. The four asterisks stay until
        // an AUTHENTICATION_ERROR reply resets them or the fragment is removed. If loadingHandler
        // is null nothing is sent, and only backspace frees the keypad.
        if(count == 4) {
            String pass = passwordApp;
            Message message = new Message();
            message.what = LoadingActivity.SEND_PASS;
            message.obj = pass;
            if (ApplicationService.loadingHandler != null)
                ApplicationService.loadingHandler.sendMessage(message);
        }
    }

    /**
     * Passes the code straight to ApplicationService.homeService.checkPassword, with no local
     * check.
     */
    private void checkPassword(String passwordApp) {
        ApplicationService.homeService.checkPassword(passwordApp);
    }

    /**
     * Removes this fragment with the top and bottom animations, then asks the loading screen to
     * hide the password fragment 300 ms later. getActivity() must be non-null, so this must run
     * only while the fragment is attached.
     */
    private void backFragment() {
        getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        transaction.remove(this);
        transaction.commit();
        if (ApplicationService.loadingHandler != null)
            ApplicationService.loadingHandler.sendEmptyMessageDelayed(LoadingActivity.HIDE_PASSWORD_FRAGMENT, 300);
    }

    /**
     * Draws asterisks on the first count indicators and lines on the rest, in the row chosen by
     * isNewPassword. For example, count 2 gives pin 1 and pin 2 asterisks and pin 3 and pin 4
     * lines. A count outside 0 to 4 matches no case and leaves the images as they are.
     */
    private void setNumberPin() {
        switch (count) {
            case 0:
                if(isNewPassword) {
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
                if(isNewPassword) {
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
                if(isNewPassword) {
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
                if(isNewPassword) {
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
                if(isNewPassword) {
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

    /**
     * Being an inner class, it reads and writes the fragment's fields directly, so it must not
     * outlive the view; onDestroyView clears its queue and the global reference for that reason.
     */
    private class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Resets the entry to empty and shows validation_fail in red. Only the numberPin
                // row is cleared here, not the newNumberPin row.
                case LoadingActivity.AUTHENTICATION_ERROR:
                    count = 0;
                    passwordApp = "";
                    errorPassword.setVisibility(View.VISIBLE);
                    errorPassword.setText(ApplicationService.languageManager.getValue("validation_fail"));
                    errorPassword.setTextColor(getResources().getColor(R.color.red));
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                    break;
                // Removes the fragment once; isBack is set only after backFragment returns and is
                // never reset, so later 111 messages are ignored.
                case 111:
                    if (isBack) break;
                    backFragment();
                    isBack = true;
                    break;
            }
        }
    }

}
