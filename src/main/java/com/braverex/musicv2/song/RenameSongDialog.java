/*
 * Transparent dialog-style activity that renames a song and reuses the new_playlist layout. The
 * song and folder names arrive in a Bundle, and the edit field is pre-filled with the name without
 * its ".mp3" ending, with the keyboard shown. OK sends renameSong with the typed text plus ".mp3"
 * when the text is not blank. OK, cancel and the IME back key all hide the keyboard and finish.
 */
package com.braverex.musicv2.song;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.context.CustomEditText;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class RenameSongDialog extends Activity {
    private TextView newPlaylist;
    private CustomEditText playlistNameEdit;
    private ImageView clearText;
    private Button okButton, denyButton;
    private String songName;
    private String folderName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.new_playlist);

        // The launcher must put a Bundle under the extra key "songName" that holds "songName" and
        // "folderName". Without that Bundle, bundle is null and the next line throws.
        Bundle bundle = getIntent().getBundleExtra("songName");
        songName = bundle.getString("songName");
        folderName = bundle.getString("folderName");

        init();

        setAction();

        // Runs after init, so the keyboard opens on a field that is already filled.
        showKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground, not only when it
        // finishes.
        hideSoftKeyboard(this);
    }

    private void init() {
        newPlaylist = findViewById(R.id.newPlaylist);
        playlistNameEdit = findViewById(R.id.playlistNameEdit);
        clearText = findViewById(R.id.clearText);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);

        newPlaylist.setText(ApplicationService.languageManager.getValue("rename_song"));
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));
        // lastIndexOf cuts at the last ".mp3", so "a.mp3.mp3" is shown as "a.mp3".
        int typePos = songName.lastIndexOf(".mp3");
        // Names without the ".mp3" extension are shown whole
        playlistNameEdit.setText(typePos >= 0 ? songName.substring(0, typePos) : songName);
        // Puts the cursor at the end of the pre-filled text.
        playlistNameEdit.setSelection(playlistNameEdit.getText().length());

        newPlaylist.setTypeface(FontManager.textMediumFont);
        okButton.setTypeface(FontManager.textRegularFont);
        denyButton.setTypeface(FontManager.textRegularFont);
        playlistNameEdit.setTypeface(FontManager.textRegularFont);
    }

    private void setAction() {
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                // Reapplies the immersive flags so the navigation bar stays hidden after the field
                // is cleared.
                RenameSongDialog.this.getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        playlistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The clear button is visible only while the field has text.
                if (playlistNameEdit.getText().toString().length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        playlistNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // The back key from the keyboard closes the whole dialog without renaming.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(RenameSongDialog.this);
                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String playlistName = playlistNameEdit.getText().toString();
                // Blank or whitespace-only input sends nothing. Otherwise ".mp3" is appended to
                // the untrimmed text, so "My Song" is sent as "My Song.mp3" along with the old
                // name and folder.
                if (!playlistName.trim().isEmpty()) {
                    playlistName+= ".mp3";
                    RequestManager.getRequestManager().renameSong(songName, playlistName, folderName);
                }
                // The dialog closes whether or not a request was sent.
                hideSoftKeyboard(RenameSongDialog.this);
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(RenameSongDialog.this);
                finish();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard without waiting for the user to tap the field.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // If no view has focus, nothing is hidden.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                                                       InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }
}
