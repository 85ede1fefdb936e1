/*
 * Asks the user to type the stored server password and, on a match, passes it to
 * homeService.changePasswordServer. onCreateView inflates the layout, sets
 * PasswordService.phan_biet to 3, builds the views through init and attaches listeners through
 * setEvent, then opens the keyboard. init installs a ChangePassServer as
 * ApplicationService.nowplayingMainHandler, and the result of the request is handled there when
 * message 308 arrives. A reply with status 1 removes the page through backFragment, while status 0
 * leaves it open.
 */
package com.braverex.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.command.util.Utils;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.PasswordService;
import com.smarthome.main.R;

import java.util.List;

public class ConfirmServerManager extends Fragment {
    private RelativeLayout confirmServerManagerLayout;
    private ImageView imageShow;
    private TextView cancelPass, savePass, titlePass, errorPassWord, titlePassWord, enterPasswordTextView;
    private EditText enterPasswordEditText;

    /**
     * Replies arrive through ApplicationService.nowplayingMainHandler, which init points at a new
     * instance of this class. Only message 308 is handled, and only while this page is added. Its
     * obj must be a non-null Integer, because the cast unboxes it.
     */
    private class ChangePassServer extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 308 && isAdded()) {
                int status = (int) msg.obj;
                // Status 0 leaves the page and keyboard as they are and only shows popup 579.
                // Status 1 closes the page first, then shows popup 580. Any other status is
                // ignored.
                if (status == 0) {
                    Log.e("sucsess", "status == 0: ");
                    Intent intent = new Intent(getContext(), ConfirmDialog.class);
                    intent.putExtra("MESSAGE_POPUP", 579);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else if (status == 1) {
                    Log.e("sucsess", "status == 1: ");
                    backFragment();
                    // backFragment's commit is asynchronous, so the page is still attached at this
                    // point and getActivity still returns its activity.
                    Utils.hideSoftKeyboard(getActivity());
                    Intent intent = new Intent(getContext(), ConfirmDialog.class);
                    intent.putExtra("MESSAGE_POPUP", 580);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    Log.e("DataManagerFragment", "Xóa: ");

                }
            }
        }
    }

    /**
     * The argument bundle is empty and nothing here reads it, so all the state the page uses comes
     * from ApplicationService.
     */
    public static ConfirmServerManager newInstance() {
        Bundle arguments = new Bundle();
        ConfirmServerManager counter = new ConfirmServerManager();
        counter.setArguments(arguments);
        return counter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.confirm_server_manager, container, false);
        PasswordService.phan_biet=3;
        init(view);
        setEvent();

        Utils.showKeyBoard(getActivity());
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard that onCreateView opened, so it does not stay on screen when the page
        // goes to the background or is removed.
        Utils.hideSoftKeyboard(getActivity());
    }

    private void init(View view) {
        // Replaces whatever handler was set before, so message 308 now reaches this instance. A
        // newer page of this class takes it over the same way.
        ApplicationService.nowplayingMainHandler = new ChangePassServer();
        confirmServerManagerLayout = (RelativeLayout) view.findViewById(R.id.confirmServerManagerLayout);
        imageShow = (ImageView) view.findViewById(R.id.imageShow);
        titlePass = (TextView) view.findViewById(R.id.titlePass);
        errorPassWord = (TextView) view.findViewById(R.id.errorPassWord);
        cancelPass = (TextView) view.findViewById(R.id.cancelPass);
        savePass = (TextView) view.findViewById(R.id.savePass);
        titlePassWord = (TextView) view.findViewById(R.id.titlePassWord);
        enterPasswordTextView = (TextView) view.findViewById(R.id.enterPasswordTextView);
        enterPasswordEditText = (EditText) view.findViewById(R.id.enterPasswordEditText);
        enterPasswordEditText.requestFocus();
        // Save starts disabled and dimmed to 30% opacity because the field starts empty. The text
        // watcher enables it at the first character.
        savePass.setEnabled(false);
        savePass.setAlpha(0.3f);
        savePass.setText(ApplicationService.languageManager.getValue("save"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));
        titlePass.setText(ApplicationService.languageManager.getValue("set_server_password"));
        titlePassWord.setText(ApplicationService.languageManager.getValue("confirm_passcode_title"));
        enterPasswordTextView.setText(ApplicationService.languageManager.getValue("password_authentication"));
        enterPasswordEditText.setTextColor(getResources().getColor(R.color.black));
        errorPassWord.setText("");
    }

    private void setEvent() {
        cancelPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
                Utils.hideSoftKeyboard(getActivity());
            }
        });
        savePass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newPass = enterPasswordEditText.getText().toString();
                // The entry is compared with ApplicationService.serverPassWord by exact,
                // case-sensitive equality. Only on a match is it sent to homeService. A mismatch
                // only shows an error, and the text watcher clears that error at the next edit.
                if (ApplicationService.serverPassWord.equals(newPass)) {
                    ApplicationService.homeService.changePasswordServer(newPass);
                } else {
                    errorPassWord.setText(ApplicationService.languageManager.getValue("wrong_authentication_password"));
                }

            }
        });
        imageShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Holding the eye icon shows the password as plain text, and lifting the finger or
                // a cancelled gesture masks it again. After each change of input type the caret is
                // moved to the end, since setInputType can reset the selection.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        imageShow.setImageResource(R.drawable.hide_icon);
                        enterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        enterPasswordEditText.setSelection(enterPasswordEditText.getText().length());
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        imageShow.setImageResource(R.drawable.show_icon);
                        enterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        enterPasswordEditText.setSelection(enterPasswordEditText.getText().length());
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what makes this view receive the
                // later ACTION_UP or ACTION_CANCEL that restores masking.
                return true;
            }
        });
        confirmServerManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(getActivity());
            }
        });

        enterPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // matches("") is true only for an empty string, so a single space counts as text
                // and enables Save.
                if (enterPasswordEditText.getText().toString().matches("")) {
                    savePass.setEnabled(false);
                    savePass.setAlpha(0.3f);
                } else {
                    savePass.setEnabled(true);
                    savePass.setAlpha(1f);
                }
                errorPassWord.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    private void backFragment() {
        // Removes every ConfirmServerManager in the activity's fragment manager in one
        // transaction, not only this instance, so a stacked duplicate page goes as well. The
        // animations are set before the remove calls so that they apply to those removals.
        List<Fragment> allFragments = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);

        for (Fragment fragment : allFragments) {
            if (fragment instanceof ConfirmServerManager) {
                transaction.remove(fragment);
            }
        }

        // The commit is asynchronous. The fragments are removed when the manager runs the
        // transaction. It is allowed after the state was saved, as the reply may come while the
        // screen is stopped.
        transaction.commitAllowingStateLoss();
    }
}
