/*
 * Asks the user to confirm clearing data, using the same confirm_dialog layout and styling as
 * ClearDataDialog. Delete returns no result to the caller. Instead it posts message 1 to
 * ApplicationService.addDataHandler and closes. When that handler is the one DataManagerFragment
 * installs, message 1 deletes the folder named by DataManagerFragment.folderSelected. Cancel only
 * closes the window.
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

public class ClearDataFolderDialog extends Activity {
    private TextView title;
    private TextView confirm;
    private Button denyButton;
    private Button okButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colour 0 is fully transparent, which leaves the layout as the only visible part of the
        // window.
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
        confirm.setText(ApplicationService.languageManager.getValue("clear_confirm_data"));
        title.setText(ApplicationService.languageManager.getValue("clear_data") + " ?");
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
                // The message is only queued before finish, so the deletion runs later from the
                // handler's queue after this window has started closing. folderSelected must
                // already name the folder, as the list's swipe menu sets it.
                ApplicationService.addDataHandler.sendEmptyMessage(1);
                ClearDataFolderDialog.this.finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClearDataFolderDialog.this.finish();
            }
        });


    }
}
