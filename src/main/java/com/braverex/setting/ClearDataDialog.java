/*
 * Shows a two-button confirmation window whose title and text are built around the folder name in
 * DataManagerFragment.folderSelected. onCreate clears the window background, inflates the layout,
 * fills in texts and fonts through init, then wires the buttons through setAction. Delete finishes
 * with RESULT_OK and an empty Intent for whichever activity started this one. Cancel finishes
 * without setting a result, so the caller sees the default RESULT_CANCELED.
 */
package com.braverex.setting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

public class ClearDataDialog extends Activity {
    private TextView title;
    private TextView confirm;
    private Button denyButton;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colour 0 is fully transparent, so only the dialog layout draws over the screen behind
        // it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        setContentView(R.layout.confirm_dialog);
        init();
        setAction();
    }

    private void init() {
        title = (TextView) findViewById(R.id.title);
        confirm = (TextView) findViewById(R.id.confirm);
        okButton = (Button) findViewById(R.id.okButton);
        denyButton = (Button) findViewById(R.id.denyButton);
        title.setTypeface(FontManager.textMediumFont);
        confirm.setTypeface(FontManager.textRegularFont);

        // The name is wrapped in double quotes before formatting, so a folder abc shows as "abc".
        // Both language values are used as format strings with one %s, so any literal % in their
        // text must be written as %%.
        String folderName = String.format(Locale.US, "\"%s\"", DataManagerFragment.folderSelected);
        confirm.setText(String.format(Locale.US, ApplicationService.languageManager.getValue("delete_data_confirm_content"), folderName));
        title.setText(String.format(Locale.US, ApplicationService.languageManager.getValue("delete_data_confirm_title"), folderName));
        okButton.setText(ApplicationService.languageManager.getValue("delete"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));
        okButton.setTypeface(FontManager.textMediumFont);
        denyButton.setTypeface(FontManager.textRegularFont);
        okButton.setTextColor(Color.parseColor("#ff372d"));
    }

    private void setAction() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_OK, returnIntent);
                ClearDataDialog.this.finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearDataDialog.this.finish();
            }
        });
    }
}
