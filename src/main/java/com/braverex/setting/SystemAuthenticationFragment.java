/*
 * Collects a four-digit passcode from an on-screen keypad, has it checked through
 * ApplicationService.homeService, and moves to the server management screen if the check passes.
 * Each digit press appends to passwordApp and raises count, and setNumberPin redraws the pin
 * images from count; the cancel key removes the last digit. When the fourth digit arrives, the
 * code is sent for checking. The answer comes back later as message 308 on the CheckPassServer
 * handler that init places in ApplicationService.musicV2MainScreenHandler. Status 1 swaps in
 * ServerManager, and status 0 runs errorPassword, which can clear the entry and show the error
 * text.
 */
package com.braverex.setting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import com.braverex.sync.interfaces.PasswordService;
import com.smarthome.main.R;

import java.util.List;
import java.util.Locale;

public class SystemAuthenticationFragment extends Fragment {
    private TextView titlePass, cancelPass, errorPassword, errorNewPassword;// Khởi tạo TextView: titlePass: Tiêu đề mật khẩu, cancelPass: Hủy bỏ các thay đổi hiện tại, errorPassword: Mật khẩu lỗi
    private Button zeroButton, oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton, eightButton, nineButton; //Khỏi tạo Button: zeroButton: số 0, oneButton: số 1, twoButton: số 2, threeButton: số 3, fourButton: số 4, fiveButton: số 5, sixButton: số 6, sevenButton: số 7, eightButton: số 8, nineButton: số 9
    private ImageView numberPin1, numberPin2, numberPin3, numberPin4;// Khỏi tạo ImageView: numberPin1 --> 4: Ô nhập mã pin
    private RelativeLayout cancelButton, changePassLayout, newPassLayout; // Khỏi tạo RelativeLayout : RelativeLayout<cancelButton: Nút hủy, changePassLayout: Nút đổi mật khẩu, newPassLayout: Nút nhâp mật khẩu mới.>

    private Animation enterRight; // Khởi tạo hiệu ứng enterRight.
    private Animation exitLeft;// Khởi tạo hiệu ứng exitLeft.

    private boolean isNewPassword; // Khởi tạo biến tim nhap mật khau mới đúng hoặc sai.
    private boolean isConfirmPassword; //Khỏi tạo biến tim xác nhận mật khẩu đúng hoặc sai.

    private ImageView newNumberPin1, newNumberPin2, newNumberPin3, newNumberPin4;// Khởi tạo ImageView: newNumberPin1 --> 4: Ô nhập mã pin mới.
    private String passwordApp, oldPassword, newPassword;// Khởi tạo String: passwordApp: mật khẩu của app, oldPassword: mật khẩu cũ, newPassword: mật khẩu mới. 
    /**
     * Number of digits entered, kept between 0 and 4 and equal to the length of passwordApp;
     * processClick raises it, the cancel key and errorPassword lower it, and setNumberPin reads
     * it.
     */
    private int count;// Khởi tạo biên count: Đếm
    private final String URL_CHANGE_PASSCODE = "http://%s:%d/changepassword?oldPassword=%s&newPassword=%s";// Khởi tạo đường dẫn: URL_CHANGE_PASSCODE: đường dẫn đổi passcode.
    private final String URL_CHECK_PASSCODE = "http://%s:%d/checkpassword?oldPassword=%s";// Khởi tạo đường dẫn: URL_CHECK_PASSCODE: đường dẫn kiểm tra passcode.

    /**
     * The argument bundle is empty: the screen takes no parameters and starts from the state that
     * init sets.
     */
    public static SystemAuthenticationFragment newInstance() {
        Bundle args = new Bundle();
       SystemAuthenticationFragment fragment = new SystemAuthenticationFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       View view = inflater.inflate(R.layout.change_password_server_layout, container, false);
        // Set on PasswordService each time the view is created, before init installs the reply
        // handler.
        PasswordService.phan_biet = 1;
        init(view);
        setAction();

        return view;
    }

    // hien thong bao nhap mat khau sai cho user
    public void errorPassword() {
        // With isConfirmPassword set, only message 302 is posted and the entered digits stay.
        // Otherwise the same message is posted and the entry is also wiped: count and passwordApp
        // go back to empty, all four pins return to lines, and the hint becomes the red error
        // text. The next digit press restores the black prompt.
        if(isConfirmPassword){
            ApplicationService.appHandler.sendEmptyMessage(302);
        }else {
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

    private void init(View v) {
        // The handler is created on the thread that runs onCreateView, so replies are handled on
        // that thread and may update views. It replaces whatever ApplicationService held under
        // this name, and it is installed before setAction enables the keys, so no check can be
        // sent before a receiver exists.
        ApplicationService.musicV2MainScreenHandler = new CheckPassServer();

        titlePass = v.findViewById(R.id.titlePass);
        cancelPass = v.findViewById(R.id.cancelPass);
        errorPassword = v.findViewById(R.id.errorPassword);
        errorNewPassword = v.findViewById(R.id.errorNewPassword);
        zeroButton = v.findViewById(R.id.zeroButton);
        oneButton = v.findViewById(R.id.oneButton);
        twoButton = v.findViewById(R.id.twoButton);
        threeButton = v.findViewById(R.id.threeButton);
        fourButton = v.findViewById(R.id.fourButton);
        fiveButton = v.findViewById(R.id.fiveButton);
        sixButton = v.findViewById(R.id.sixButton);
        sevenButton = v.findViewById(R.id.sevenButton);
        eightButton = v.findViewById(R.id.eightButton);
        nineButton = v.findViewById(R.id.nineButton);
        cancelButton = v.findViewById(R.id.cancelButton);
        changePassLayout = v.findViewById(R.id.changePassLayout);
        newPassLayout = v.findViewById(R.id.newPassLayout);

        numberPin1 = v.findViewById(R.id.numberPin1);
        numberPin2 = v.findViewById(R.id.numberPin2);
        numberPin3 = v.findViewById(R.id.numberPin3);
        numberPin4 = v.findViewById(R.id.numberPin4);

        newNumberPin1 = v.findViewById(R.id.newNumberPin1);
        newNumberPin2 = v.findViewById(R.id.newNumberPin2);
        newNumberPin3 = v.findViewById(R.id.newNumberPin3);
        newNumberPin4 = v.findViewById(R.id.newNumberPin4);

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

        // Entry state is reset every time the view is built, so a recreated screen starts with no
        // digits and in first-entry mode.
        passwordApp = "";
        oldPassword = "";
        newPassword = "";
        isNewPassword = false;
        isConfirmPassword = false;
        count = 0;

        titlePass.setText(ApplicationService.languageManager.getValue("enter_passcode"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));

        // The hint under the pins starts as a black prompt; errorPassword turns it red and
        // processClick turns it black again.
        errorPassword.setText(ApplicationService.languageManager.getValue("enter_your_passcode"));
        errorPassword.setTextColor(getResources().getColor(R.color.black));

    }

    private void setAction() {
        // The cancel text closes the screen through backFragment without checking anything.
        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
            }
        });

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

        // cancelButton works as a delete key for the last digit rather than closing the screen.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard leaves an empty entry as it is, since substring(0, -1) would throw.
                // E.g. count 3 with "125" becomes count 2 with "12", and setNumberPin then shows
                // two asterisks.
                if (count != 0) {
                    count = count - 1;
                    passwordApp = passwordApp.substring(0, count);
                    setNumberPin();
                }
            }
        });

    }

    private void processClick(int index) {
        // Presses after the fourth digit are ignored until count drops, either through the cancel
        // key or through errorPassword after a failed check.
        if (count >= 4) return;
        // Each accepted press first puts back the black hint, replacing any red error from a
        // failed try; the wording depends on isConfirmPassword.
        if (!isConfirmPassword) {
            errorPassword.setText(ApplicationService.languageManager.getValue("enter_your_passcode"));
            errorPassword.setTextColor(getResources().getColor(R.color.black));
        } else {
            errorPassword.setText(ApplicationService.languageManager.getValue("verify_passcode"));
            errorPassword.setTextColor(getResources().getColor(R.color.black));
        }
        count = count + 1;
        // Locale.US keeps %d as ASCII digits whatever the device locale is. E.g. passwordApp "12"
        // and index 5 give "125" with count 3.
        passwordApp = String.format(Locale.US, "%s%d", passwordApp, index);
        setNumberPin();
        // The check is sent only on the fourth digit, and the count >= 4 guard above stops further
        // presses from sending it again. Keys 1, 2, 3, 4 give oldPassword "1234".
        if (count ==4) {
            oldPassword = passwordApp;
            checkPassword(oldPassword);
        }
    }

    // Nhận kết quả kiểm tra mật khẩu từ server; a reply that comes after the page was closed is dropped
    private class CheckPassServer extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 308 && isAdded()) {
                // msg.obj is expected to hold a boxed Integer status; any value other than 0 or 1
                // leaves the screen as it is.
                int status2= (int) msg.obj;
                if (status2 == 0) {
                    Log.e("fail", "status == 0: " );
                    errorPassword();
                }
                else if (status2 == 1) {
                    Log.e("sucsess", "status == 1: " );
                    // On success, the changePasswordServer container gets a new ServerManager,
                    // which enters from the right while the current content exits to the left.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    transaction.replace(R.id.changePasswordServer, ServerManager.newInstance());
                    // The reply may come while the screen is stopped
                    transaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Nothing is returned here; the result arrives later as message 308 on CheckPassServer.
     */
    private void checkPassword(String password){
        ApplicationService.homeService.checkPassword(password);
    }

    private void backFragment() {
        // Every SystemAuthenticationFragment that the activity's manager holds is removed in one
        // transaction with the top and bottom animations, so copies added more than once all
        // close; other fragments are left in place.
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        for (Fragment fragment : fragments) {
            if (fragment instanceof SystemAuthenticationFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }

    private void setNumberPin() {
        // Redraws one row of four pins from count: the first count pins show an asterisk and the
        // rest show a line, e.g. count 2 gives asterisk, asterisk, line, line. isNewPassword picks
        // the newNumberPin row instead of the numberPin row, and a count outside 0 to 4 changes
        // nothing.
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
