/*
 * Shows a one-button notice made of two localized bullet lines, both naming the server in
 * ApplicationService.serverItemSelected. init looks up the views, applies fonts and labels, hides
 * the cancel button and formats the body text. setAction makes OK simply close the activity.
 * Nothing is saved and no result is set.
 */
package com.braverex.dialog;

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

import java.util.Locale;

public class ConfirmMusicSourceNoteDialog extends Activity {

    private TextView title;
    private JustifyTextView confirm;
    private Button okButton;
    private Button denyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background makes the activity look like a floating dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.confirm_music_source_note_dialog);
        init();
        setAction();
        getIntent().getExtras();
    }

    private void init() {
        title = findViewById(R.id.title);
        confirm = findViewById(R.id.confirm);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        title.setText(ApplicationService.languageManager.getValue("notification"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        title.setTypeface(FontManager.textBoldFont);
        confirm.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);

        // Cancel is hidden, so OK is the only on-screen button.
        denyButton.setVisibility(View.GONE);

        // Locale.US fixes the formatting whatever the device locale is. The result is two lines,
        // each of the form • phrase "server name"., so with a server named Zone A both lines end
        // in "Zone A".
        String content = String.format(Locale.US, "• %s \"%s\".\n• %s \"%s\".",
                ApplicationService.languageManager.getValue("listen_music_from_zone"),
                ApplicationService.serverItemSelected.getServerName(),
                ApplicationService.languageManager.getValue("select_music_from_other_zone"),
                ApplicationService.serverItemSelected.getServerName());

        // This later assignment replaces the notification title set above, so the guide label is
        // what shows.
        title.setText(ApplicationService.languageManager.getValue("music_source_guide"));
        confirm.setText(content);
    }

    private void setAction() {
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling setResult, so a caller waiting for a result gets
                // RESULT_CANCELED.
                finish();
            }
        });
    }
}
