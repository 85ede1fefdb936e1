/*
 * Shows a fragment with a localized title, description and accept label in the app's fonts.
 * Tapping accept posts FISNISH to the static ApplicationService.oTPHandler, and
 * ChangePhoneNumberFragment's handler, when registered, responds by finishing its activity.
 */
package com.braverex.otp;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class DialogOTP extends Fragment {
    private TextView title, describe, accept;

    public static DialogOTP newInstance() {
        return new DialogOTP();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_otp, container, false);

        init(view);
        setAction();
        return view;
    }

    private void setAction() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs ApplicationService.oTPHandler to be non-null, which holds only after a
                // ChangePhoneNumberFragment has run init and before its onDestroyView clears it.
                Message message = new Message();
                message.what = ChangePhoneNumberFragment.FISNISH;
                ApplicationService.oTPHandler.sendMessage(message);
            }
        });
    }

    /**
     * Uses the same "another_data" key for the title as ChangePhoneNumberFragment uses for its
     * note text.
     */
    private void init(View view) {
        title = view.findViewById(R.id.title);
        describe = view.findViewById(R.id.describe);
        accept = view.findViewById(R.id.accept);

        title.setText(ApplicationService.languageManager.getValue("another_data"));
        describe.setText(ApplicationService.languageManager.getValue("another_way_login_detail"));
        accept.setText(ApplicationService.languageManager.getValue("accept"));

        title.setTypeface(FontManager.textBoldFont);
        describe.setTypeface(FontManager.textRegularFont);
        accept.setTypeface(FontManager.textMediumFont);
    }

}
