/*
 * Asks for confirmation before data is cleared, using an activity whose window is transparent so
 * it looks like a dialog. The delete button sends message 1 to ApplicationService.addDataHandler
 * and closes; the cancel button only closes.
 */
package com.braverex.setting;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class ChooseDataFolderDialog extends Activity {
    private TextView title;
    private TextView confirm;

    private Button okButton;
    private Button denyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets only the confirm_dialog layout's own shape show
        // over the screen beneath.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.confirm_dialog);

        // init binds the views that setAction then attaches listeners to, so it must run first.
        init();
        setAction();
    }

    private void init() {
        title = findViewById(R.id.title);
        confirm = findViewById(R.id.confirm);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);

        title.setTypeface(FontManager.textMediumFont);
        confirm.setTypeface(FontManager.textRegularFont);

        confirm.setText(ApplicationService.languageManager.getValue("choose_data_confirm"));
        // The title is the localized clear_data text with " ?" appended.
        title.setText(ApplicationService.languageManager
                .getValue("clear_data") + " ?");
        okButton.setText(ApplicationService.languageManager.getValue("delete"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));
        okButton.setTypeface(FontManager.textMediumFont);
        denyButton.setTypeface(FontManager.textRegularFont);
        // Only the delete button gets this fixed hex colour; the other texts keep their layout
        // colours.
        okButton.setTextColor(Color.parseColor("#ff372d"));
    }

    private void setAction() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is reported only through this handler message, sent before finish();
                // no activity result is set.
                ApplicationService.addDataHandler.sendEmptyMessage(1);
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
