/*
 * Runs as a dialog-styled activity for editing a schedule name. It opens with the name from the
 * SCHEDULE_NAME extra and shows the keyboard. It closes on OK, cancel or the keyboard back key,
 * hiding the keyboard each time. A non-blank name is handed back as the activity result, and also
 * as a SET_SCHEDULE_NAME message to ApplicationService.musicScheduleEditHandler when that handler
 * exists.
 */
package com.braverex.musicv2.schedule;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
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
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class ScheduleNameDialog extends Activity {
    private TextView scheduleName;
    private CustomEditText scheduleNameEdit;
    private ImageView clearText;
    private Button okButton;
    private Button denyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background means only the dialog layout's own shape shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.schedule_name_dialog);
        init();
        setAction();
        showKeyboard();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the activity leaves the foreground, not only when a button
        // closes it.
        super.onPause();
        hideSoftKeyboard(this);
    }

    private void init(){
        scheduleName = findViewById(R.id.scheduleName);
        scheduleNameEdit = findViewById(R.id.scheduleNameEdit);
        clearText = findViewById(R.id.clearText);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);

        Bundle bundle = getIntent().getExtras();
        String name = bundle.getString("SCHEDULE_NAME");

        // The initial name is set before setAction adds the text watcher, so the clear icon keeps
        // its layout visibility until the first edit; the cursor is then placed at the end.
        scheduleNameEdit.setText(name);
        scheduleNameEdit.setSelection(scheduleNameEdit.getText().length());
        scheduleName.setText(ApplicationService.languageManager.getValue("schedule_name"));

        // Font manager
        scheduleName.setTypeface(FontManager.textMediumFont);
        scheduleNameEdit.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textRegularFont);
        denyButton.setTypeface(FontManager.textRegularFont);

    }

    private void setAction() {
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                // Reapplies the hide-navigation and immersive flags after the field is cleared.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });

        scheduleNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the field has text.
                if (scheduleNameEdit.getText().toString().length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                } else {
                    clearText.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The keyboard back key closes the whole dialog with no result set, rather than only
        // dismissing the keyboard.
        scheduleNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(ScheduleNameDialog.this);
                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String editName = scheduleNameEdit.getText().toString();
                // Blank or spaces-only input closes with no result set, so the caller gets the
                // default RESULT_CANCELED. Otherwise the untrimmed text is sent.
                if (!editName.trim().isEmpty()) {
                    Intent intentName = new Intent();
                    intentName.putExtra("SCHEDULE_NAME", editName);
                    setResult(RESULT_OK, intentName);

                    if (ApplicationService.musicScheduleEditHandler != null) {
                        Message message = new Message();
                        message.what = Constant.SET_SCHEDULE_NAME;
                        message.obj = editName;
                        ApplicationService.musicScheduleEditHandler.sendMessage(message);
                    }
                }

                hideSoftKeyboard(ScheduleNameDialog.this);
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(ScheduleNameDialog.this);
                finish();
            }
        });
    }

    private void showKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses SHOW_FORCED to toggle the keyboard open as the dialog starts.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Does nothing when no view has focus, since the window token comes from the focused view.
     */
    private void hideSoftKeyboard(Activity activity) {
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
    }
}
