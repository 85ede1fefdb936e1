/*
 * Shows a dialog-styled activity over a transparent window, with the app's fonts and texts from
 * the language manager. The MESSAGE_POPUP extra picks the body: 2 shows the expired text with the
 * expiry time filled in, and any other value, including a missing extra (default 0), shows the
 * inactive text. Both buttons finish the activity, and Call first opens the dialer.
 */
package com.smarthome.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;

/**
 * Shown when the installation check refuses this home: MESSAGE_POPUP 0 when it is not active, 2
 * when it has expired. Call dials the support hotline; Cancel goes on with the app.
 */
public class CallHotlineDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets the screen behind show around the dialog layout.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.confirm_dialog);
        // A touch outside the dialog does not close it; the buttons end it.
        setFinishOnTouchOutside(false);

        TextView title = findViewById(R.id.title);
        TextView confirm = findViewById(R.id.confirm);
        Button okButton = findViewById(R.id.okButton);
        Button denyButton = findViewById(R.id.denyButton);
        title.setTypeface(FontManager.textBoldFont);
        confirm.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);

        title.setText(ApplicationService.languageManager.getValue("notification"));
        if (getIntent().getIntExtra("MESSAGE_POPUP", 0) == 2) {
            confirm.setText(ApplicationService.initStringFormatWithoutQuotationMarks(
                    ApplicationService.expiredTime, ApplicationService.languageManager.getValue("construction_expired")));
        } else {
            confirm.setText(ApplicationService.languageManager.getValue("construction_inactive"));
        }
        okButton.setText(ApplicationService.languageManager.getValue("call"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialer with the hotline number filled in and places
                // no call, so no call permission is needed.
                startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + ApplicationService.languageManager.getValue("number_phone"))));
                finish();
            }
        });
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
