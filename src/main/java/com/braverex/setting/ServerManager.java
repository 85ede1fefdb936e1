/*
 * Collects a new server password as the first step of a change. The field starts focused with the
 * keyboard shown, and Save stays disabled and faded while the field is empty. Save copies the text
 * into the static ApplicationService.serverPassWord and puts ConfirmServerManager into the
 * changePasswordServer container, where the next step can read it. Cancel removes every
 * ServerManager fragment. The keyboard is hidden on cancel, in onStop and when the background is
 * tapped.
 */
package com.braverex.setting;

import android.os.Bundle;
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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.command.util.Utils;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.List;

public class ServerManager extends Fragment {
    private RelativeLayout serverManagerLayout;
    private TextView titlePassWord;
    private EditText enterPasswordEditText;
    private TextView titlePass;
    private TextView savePass;
    private TextView cancelPass;
    private TextView enterPasswordTextView;
    private TextView errorPassWord;
    private ImageView imageShow;
    public static final int FIND_SUCCESS_SERVER = 4;

    /**
     * The arguments are an empty Bundle; nothing in this class reads them.
     */
    public static ServerManager newInstance() {
        Bundle args = new Bundle();
        ServerManager fragment = new ServerManager();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.server_manager, container, false);
        Log.e("onaaa", "onCreateView: ");
        init(view);
        setEvent();
        // Runs after init has focused the field, so typing goes straight into it.
        Utils.showKeyBoard(getActivity());
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        Utils.hideSoftKeyboard(getActivity());
        Log.e("onaaa", "onStop: ");
    }

    private void init(View view) {
        serverManagerLayout = view.findViewById(R.id.serverManagerLayout);
        titlePass = view.findViewById(R.id.titlePass);
        imageShow = view.findViewById(R.id.imageShow);
        cancelPass = view.findViewById(R.id.cancelPass);
        errorPassWord = view.findViewById(R.id.errorPassWord);
        savePass = view.findViewById(R.id.savePass);
        titlePassWord = view.findViewById(R.id.titlePassWord);
        enterPasswordTextView = view.findViewById(R.id.enterPasswordTextView);
        enterPasswordEditText = view.findViewById(R.id.enterPasswordEditText);
        enterPasswordEditText.requestFocus();
        // Save starts disabled because the field is empty; onTextChanged keeps it in step from
        // then on.
        savePass.setEnabled(false);
        savePass.setAlpha((float) 0.3);
        savePass.setText(ApplicationService.languageManager.getValue("save"));
        cancelPass.setText(ApplicationService.languageManager.getValue("cancel"));
        titlePass.setText(ApplicationService.languageManager.getValue("set_server_password"));
        titlePassWord.setText(ApplicationService.languageManager.getValue("enter_system_password"));
        enterPasswordTextView.setText(ApplicationService.languageManager.getValue("enter_password"));
        enterPasswordEditText.setTextColor(getResources().getColor(R.color.black));
        // The error text starts empty and is cleared again on every edit.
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
                // The password is not checked here; it is handed on through the static field to
                // the confirm step.
                ApplicationService.serverPassWord = enterPasswordEditText.getText().toString();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // ConfirmServerManager replaces whatever is in changePasswordServer, sliding in
                // from the right.
                transaction.replace(R.id.changePasswordServer, ConfirmServerManager.newInstance());
                transaction.commit();
            }
        });
        // Shows the password while the icon is pressed, hides it again on release
        imageShow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        imageShow.setImageResource(R.drawable.show_icon);
                        // The cursor is moved to the end because changing the input type can move
                        // it.
                        enterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        enterPasswordEditText.setSelection(enterPasswordEditText.getText().length());
                        break;

                    case MotionEvent.ACTION_DOWN:
                        imageShow.setImageResource(R.drawable.hide_icon);
                        enterPasswordEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        enterPasswordEditText.setSelection(enterPasswordEditText.getText().length());
                        break;
                }
                // Returning true consumes every touch, so the icon also receives the up and cancel
                // events that hide the text again.
                return true;
            }
        });

        serverManagerLayout.setOnClickListener(new View.OnClickListener() {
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
                // matches("") is true only for empty text, so even a single space enables Save.
                if (enterPasswordEditText.getText().toString().matches("")) {
                    savePass.setEnabled(false);
                    savePass.setAlpha((float) 0.3);
                } else {
                    savePass.setEnabled(true);
                    savePass.setAlpha((float) 1.0);
                }
                errorPassWord.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Removes every ServerManager in the activity's fragment manager in one transaction, not only
     * this instance, with the top and bottom animations.
     */
    private void backFragment() {
        List<Fragment> list = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
        for (Fragment fm : list) {
            if (fm instanceof ServerManager)
                transaction.remove(fm);
        }
        transaction.commit();
    }

}
