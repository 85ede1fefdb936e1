/*
 * A dialog-styled activity that asks for a new playlist name. onCreate makes the window
 * transparent, finds the views, attaches the listeners and forces the soft keyboard up. init must
 * run before setAction because the listeners use the fields it fills. OK asks RequestManager to
 * create a folder only when the name has non-blank content. OK, cancel and the IME back key each
 * hide the keyboard before finish, and onPause hides it again.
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

public class NewPlaylistDialog extends Activity {

    private TextView newPlaylist;
    private CustomEditText playlistNameEdit;
    private Button okButton;
    private Button denyButton;
    private ImageView clearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.new_playlist);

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

        // Hidden at first because the field starts empty; the TextWatcher shows it once text is
        // typed.
        clearText.setVisibility(View.GONE);

        newPlaylist.setText(ApplicationService.languageManager.getValue("add_new_playlist"));
        newPlaylist.setTypeface(FontManager.textMediumFont);
    }

    private void setAction() {
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playlistNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                // After the field is cleared, the navigation bar is hidden again in immersive
                // mode.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        playlistNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the updated text at this point.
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
                // CustomEditText reports the back key while the keyboard is open, and back closes
                // the dialog without creating anything.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(NewPlaylistDialog.this);
                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The untrimmed text is sent, so " Rock " is created with its spaces. A name made
                // only of spaces sends nothing, but the dialog still closes.
                String name = playlistNameEdit.getText().toString();
                // Kiểm tra tên thư mục trống
                if (!name.trim().isEmpty()) {
                    RequestManager.getRequestManager().createFolder(name);
                }
                hideSoftKeyboard(NewPlaylistDialog.this);
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(NewPlaylistDialog.this);
                finish();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // toggleSoftInput with SHOW_FORCED brings the keyboard up when it is hidden, without
        // waiting for the field to request it.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        // The window token comes from the focused view; when nothing has focus, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
