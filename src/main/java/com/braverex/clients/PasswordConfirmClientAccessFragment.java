/*
 * Collects a four-digit passcode on a keypad. Once the fourth digit arrives, it asks
 * ApplicationService.clientService to enable a blacklisted client or disable an active one,
 * passing the client's name, key and the digits. newInstance hands the client over directly, and
 * onCreate finds it again by key after system re-creation. init resets the entry state and
 * registers a LoadingHandler as ApplicationService.confirmClientHandler, whose message 24 clears
 * the entry and 311 closes the fragment; onDestroyView unregisters it. backFragment removes the
 * fragment and posts 311 to the app handler after a delay.
 */
package com.braverex.clients;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.client.ClientItem;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class PasswordConfirmClientAccessFragment extends Fragment {

    private TextView titlePass, cancelPass, errorPassword, errorNewPassword;
    private Button zeroButton, oneButton, twoButton, threeButton, fourButton,
            fiveButton, sixButton, sevenButton, eightButton, nineButton;
    private RelativeLayout cancelButton, changePassLayout, newPassLayout;
    private ImageView numberPin1, numberPin2, numberPin3, numberPin4,
            newNumberPin1, newNumberPin2, newNumberPin3, newNumberPin4;

    /**
     * Digits entered so far, as a string. Its length is kept equal to count by processClick, the
     * backspace listener and the reset paths, and the backspace substring relies on this.
     */
    private String passwordApp;
    private String oldPassword;
    private String newPassword;

    /**
     * When true, setNumberPin paints the newNumberPin row, otherwise the numberPin row; init sets
     * it false.
     */
    private boolean isNewPassword;
    /**
     * Switches the prompt text in processClick and the branch taken by errorPassword; init sets it
     * false.
     */
    private boolean isConfirmPassword;
    /**
     * True selects disableClientName and the active list in onCreate; false selects
     * enableClientName and the blacklist.
     */
    private boolean isActive;

    /**
     * Set by newInstance, or by onCreate's key lookup; it stays null if no client in the chosen
     * list has the stored key.
     */
    private ClientItem clientItem;
    private LoadingHandler loadingHandler;

    private Animation enterRight, exitLeft;

    /**
     * Number of digits entered. It is raised by processClick, lowered by backspace, and set to 0
     * by init, errorPassword and message 24.
     */
    private int count;
    private final String URL_CHANGE_PASSCODE = "http://%s:%d/changepassword?oldPassword=%s&newPassword=%s";
    private final String URL_CHECK_PASSCODE = "http://%s:%d/checkpassword?oldPassword=%s";
    private boolean isBack = false;


    /**
     * clientItem and isActive are held in fields; the argument bundle keeps the client's key and
     * isActive, from which onCreate finds the client again when the system re-creates the fragment.
     */
    public static PasswordConfirmClientAccessFragment newInstance(ClientItem clientItem, boolean isActive) {
        Bundle args = new Bundle();
        args.putString("key", clientItem.getKey());
        args.putBoolean("isActive", isActive);
        PasswordConfirmClientAccessFragment fragment = new PasswordConfirmClientAccessFragment();
        fragment.setArguments(args);
        fragment.isActive = isActive;
        fragment.clientItem = clientItem;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the client is looked up by its key in the list it was tapped in
        if (clientItem == null) {
            // The arguments are read only when the fields set by newInstance are gone; the current
            // value is the default if the key is missing.
            isActive = getArguments().getBoolean("isActive", isActive);
            ArrayList<ClientItem> clientItems = isActive ? ApplicationService.clientService.getActiveClients()
                    : ApplicationService.clientService.getBlackListClients();
            for (ClientItem item : clientItems) {
                // The first client whose key equals the stored key wins; if none matches,
                // clientItem stays null.
                if (item.getKey().equals(getArguments().getString("key"))) {
                    clientItem = item;
                    break;
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.change_password_layout, container, false);
        // init must run first because setAction attaches listeners to the views that init looks
        // up.
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        // loadingHandler is null if the view was never created.
        if (loadingHandler != null) {
            // Drops pending 24/311 messages so the handler never touches views that no longer
            // exist.
            loadingHandler.removeCallbacksAndMessages(null);
            // The shared reference is cleared only if it is still this fragment's handler, so a
            // newer instance that registered its own is not unregistered.
            if (ApplicationService.confirmClientHandler == loadingHandler)
                ApplicationService.confirmClientHandler = null;
        }
        super.onDestroyView();
    }

    /**
     * Public so outside code can report a wrong passcode. Both branches post 302 to the app
     * handler. Outside confirm mode, it also clears the digits and pins and shows the error text
     * in red.
     */
    public void errorPassword() {
        if (isConfirmPassword) {
            ApplicationService.appHandler.sendEmptyMessage(302);
        } else {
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

    /**
     * Created in init on the UI thread, so handleMessage runs there too and may update views; it
     * receives messages through ApplicationService.confirmClientHandler.
     */
    private class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 24:
                    // Validation failed: reset the entered passcode
                    count = 0;
                    passwordApp = "";
                    errorPassword.setVisibility(View.VISIBLE);
                    errorPassword.setText(ApplicationService.languageManager.getValue("validation_fail"));
                    errorPassword.setTextColor(getResources().getColor(R.color.red));
                    // Resets only the numberPin row directly, without calling setNumberPin, so the
                    // newNumberPin row keeps whatever it showed.
                    numberPin1.setImageResource(R.drawable.passcode_line);
                    numberPin2.setImageResource(R.drawable.passcode_line);
                    numberPin3.setImageResource(R.drawable.passcode_line);
                    numberPin4.setImageResource(R.drawable.passcode_line);
                    break;
                // Lets outside code close this fragment through the shared handler.
                case 311:
                    backFragment();
                    break;
                default:
                    break;
            }
        }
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
        // Every view creation starts from an empty entry with no error text, whatever state an
        // earlier view had.
        passwordApp = "";
        oldPassword = "";
        newPassword = "";
        isNewPassword = false;
        isConfirmPassword = false;
        count = 0;
        titlePass.setText(ApplicationService.languageManager.getValue("enter_password"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));
        errorPassword.setText("");
        errorPassword.setTextColor(getResources().getColor(R.color.black));
        // Registered last, after every view is assigned, so any message it receives can safely
        // update them.
        loadingHandler = new LoadingHandler();
        ApplicationService.confirmClientHandler = loadingHandler;
    }

    private void setAction() {
        // Closes without sending any access change request.
        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });

        // Each digit button only forwards its digit; all entry logic lives in processClick.
        zeroButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(0);
            }
        });
        oneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(1);
            }
        });
        twoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(2);
            }
        });
        threeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(3);
            }
        });
        fourButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(4);
            }
        });
        fiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(5);
            }
        });
        sixButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(6);
            }
        });
        sevenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(7);
            }
        });
        eightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(8);
            }
        });
        nineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processClick(9);
            }
        });

        // Backspace does nothing on an empty entry. For example, "123" with count 3 becomes count
        // 2 and "12", and two asterisks are repainted.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (count == 0)
                    return;

                count--;
                passwordApp = passwordApp.substring(0, count);
                setNumberPin();
            }
        });
    }

    /**
     * Resets the prompt, appends the digit, repaints the pins, and sends the request when the
     * entry reaches four digits.
     */
    private void processClick(int digit) {

        if (!isConfirmPassword) {
            errorPassword.setText("");
            errorPassword.setTextColor(getResources().getColor(R.color.black));
        } else {
            errorPassword.setText(ApplicationService.languageManager.getValue("verify_passcode"));
            errorPassword.setTextColor(getResources().getColor(R.color.black));
        }

        count++;

        // For example, "12" followed by digit 7 gives "127"; Locale.US keeps the digits ASCII.
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, digit);
        setNumberPin();
        // Four digits entered: send the access change request
        if (count == 4) {
            ClientActivity.isRequest = true;
            // The entry is not reset here; a reset comes from message 24, errorPassword, or
            // recreating the view.
            if (!isActive)
                ApplicationService.clientService.enableClientName(clientItem.getName(), clientItem.getKey(), passwordApp);
            else
                ApplicationService.clientService.disableClientName(clientItem.getName(), clientItem.getKey(), passwordApp);
        }
    }

    /**
     * Forwards the passcode to ApplicationService.homeService and returns nothing; any result must
     * arrive by another path.
     */
    private void checkPassword(String password) {
        ApplicationService.homeService.checkPassword(password);
    }

    /**
     * Removes this fragment through the host activity's support fragment manager, animated
     * top-to-bottom, then notifies the app handler.
     */
    private void backFragment() {
        FragmentTransaction fm = getActivity().getSupportFragmentManager().beginTransaction();
        fm.setCustomAnimations(R.anim.enter_from_top,
                R.anim.exit_to_bottom);
        fm.remove(this);
        fm.commit();

        // appHandler is a shared static and may be unset; when present, it gets 311 after 300 ms,
        // once the removal has been committed.
        if (ApplicationService.appHandler != null)
            ApplicationService.appHandler.sendEmptyMessageDelayed(311, 300);
    }

    /**
     * Paints the first count pins as asterisks and the rest as lines: count 2 gives pins 1 and 2
     * as asterisks and pins 3 and 4 as lines. A count outside 0 to 4 matches no case and leaves
     * the images unchanged.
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
