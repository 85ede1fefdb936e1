/*
 * Shows a sheet over a transparent window, with the phone number written on the call button.
 * Tapping it wraps the number in a Message for ApplicationService.callHandler and closes the
 * sheet. Cancel and taps on the background just close it.
 */
package com.braverex.setting;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

/**
 * Sheet offering to call the number given in the SUPPORT_PHONE extra. The call is placed by
 * whoever holds ApplicationService.callHandler (AboutFragment), which gets the number as obj.
 */
public class CallHotlineActionSheet extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Transparent so the screen beneath stays visible around the sheet.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.call_hotline_action_sheet);

        // Null when the extra is absent; the button then shows no text, and a tap would send a
        // null obj.
        String phoneNumber = getIntent().getStringExtra(AboutFragment.SUPPORT_PHONE);
        TextView callButton = findViewById(R.id.callButton);
        TextView cancelButton = findViewById(R.id.cancelButton);
        callButton.setText(phoneNumber);
        cancelButton.setText(ApplicationService.languageManager.getValue("cancel"));
        callButton.setTypeface(FontManager.textMediumFont);
        cancelButton.setTypeface(FontManager.textRegularFont);

        callButton.setOnClickListener(v -> {
            // With no handler registered, a tap only closes the sheet and no call is placed.
            if (ApplicationService.callHandler != null) {
                Message message = new Message();
                message.obj = phoneNumber;
                ApplicationService.callHandler.sendMessage(message);
            }
            // Closes in both cases, so the sheet never stays open after a tap.
            finish();
        });
        cancelButton.setOnClickListener(v -> finish());
        findViewById(R.id.background).setOnClickListener(v -> finish());
    }
}
