/*
 * A dialog-styled activity for renaming a playlist, reusing the new-playlist layout. onCreate
 * reads the current name from the launching intent, prefills the field, attaches the listeners and
 * forces the keyboard up. OK calls RequestManager.renameFolder with the old and new names when the
 * new name has non-blank content. OK, cancel and the IME back key all hide the keyboard and
 * finish, and onPause hides it again.
 */
package com.braverex.musicv2.playlist;

import android.app.Activity;
import android.graphics.Color;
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

public class RenamePlaylistDialog extends Activity {

    private TextView newPlaylist;
    private CustomEditText playlistNameEdit;
    private Button okButton;
    private Button denyButton;
    private ImageView clearText;
    private String playlistName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.new_playlist);

        // The intent must carry a Bundle extra named "playlistName" that holds a String under the
        // same key. This read runs before init because init prefills the field with it.
        playlistName = getIntent().getBundleExtra("playlistName").getString("playlistName");

        init();
        setAction();
        showKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideSoftKeyboard(this);
    }

    private void init() {
        newPlaylist = findViewById(R.id.newPlaylist);
        playlistNameEdit = findViewById(R.id.playlistNameEdit);
        clearText = findViewById(R.id.clearText);

        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);

        newPlaylist.setText(ApplicationService.languageManager.getValue("rename_playlist"));
        // The title and both button labels come from the language manager.
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        // This setText runs before setAction adds the TextWatcher, so the prefill does not change
        // the clear icon; its visibility at start comes from the layout.
        playlistNameEdit.setText(playlistName);
        // Puts the cursor after the last character, for example at 4 for "Rock", so typing appends
        // to the old name.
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
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                // Replaces the flags from the line above, leaving the navigation bar hidden in
                // immersive mode.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        playlistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon whenever the field has text and hides it when the field is
                // empty.
                if (playlistNameEdit.getText().toString().length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        playlistNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Back closes the dialog without renaming.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(RenamePlaylistDialog.this);
                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new name is sent untrimmed, and an unchanged name is still sent. A blank
                // name skips the request, but the dialog still closes.
                String newName = playlistNameEdit.getText().toString();
                // Kiểm tra tên thư mục trống
                if (!newName.trim().isEmpty()) {
                    RequestManager.getRequestManager().renameFolder(playlistName, newName);
                }
                hideSoftKeyboard(RenamePlaylistDialog.this);
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(RenamePlaylistDialog.this);
                finish();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The SHOW_FORCED toggle brings the keyboard up when it is hidden, with the prefilled
        // field ready for editing.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        // The window token comes from the focused view; when nothing has focus, the keyboard is
        // left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
