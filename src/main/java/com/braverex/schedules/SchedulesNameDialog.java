/*
 * Runs as a dialog-styled activity for editing a schedule name. It fills the edit field from the
 * SCHEDULE_NAME intent extra, forces the soft keyboard open, and shows a clear button only while
 * the field has text. OK sends a non-blank name to ApplicationService.musicScheduleEditHandler and
 * closes; cancel and the IME back key close without sending. Each way out hides the keyboard
 * first, and onPause hides it again.
 */
package com.braverex.schedules;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.context.CustomEditText;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class SchedulesNameDialog extends Activity {
    private ImageView  clearText;
    private Button     denyButton;
    private Button     okButton;
    private TextView   scheduleName;
    private CustomEditText scheduleNameEdit;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));
        setContentView(R.layout.schedule_name_dialog);
        // Touching outside the dialog does not close it; only the buttons or the back key do.
        setFinishOnTouchOutside(false);
        init();
        setAction();
        showKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity loses the foreground, not only on the explicit
        // close paths.
        hideSoftKeyboard(SchedulesNameDialog.this);
    }

    private void init() {
        scheduleName = (TextView) findViewById(R.id.scheduleName);

        scheduleNameEdit = (CustomEditText) findViewById(R.id.scheduleNameEdit);
        clearText = (ImageView) findViewById(R.id.clearText);
        okButton = (Button) findViewById(R.id.okButton);
        denyButton = (Button) findViewById(R.id.denyButton);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // Asks for the soft keyboard to be visible when the window gets focus; showKeyboard also
        // forces it open right away.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        // The launching intent must carry extras, since getExtras() returns null when none were
        // added.
        String scheduleNameTemp = getIntent().getExtras().getString("SCHEDULE_NAME");
        scheduleNameEdit.setText(scheduleNameTemp);
        // Places the cursor at the end of the prefilled name so typing appends to it.
        scheduleNameEdit.setSelection(scheduleNameEdit.getText().length());

        scheduleName.setText(ApplicationService.languageManager.getValue("schedule_name"));


        scheduleName.setTypeface(FontManager.textBoldFont);
        scheduleNameEdit.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);

        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

    }

    private void setAction() {
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scheduleNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                // After clearing, the navigation bar is hidden again and then kept hidden in
                // immersive mode.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);

            }
        });

        scheduleNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear button tracks the field: any character, even a space, shows it, and an
                // empty field hides it.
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

        // CustomEditText reports IME key events here; only the back key is handled, closing the
        // dialog without sending a name.
        scheduleNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {

            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(SchedulesNameDialog.this);

                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                String scheduleName = scheduleNameEdit.getText().toString();
                // A name made only of whitespace, such as "   ", trims to empty and is not sent,
                // and nothing is sent while no edit handler is registered; the untrimmed text is
                // what gets sent, and the dialog closes in every case.
                if (!scheduleName.trim().isEmpty() && ApplicationService.musicScheduleEditHandler != null) {
                    Message message = new Message();
                    // Hands the entered schedule name back to the edit screen
                    message.what = 536;
                    message.obj = scheduleName;
                    ApplicationService.musicScheduleEditHandler.sendMessage(message);
                }

                hideSoftKeyboard(SchedulesNameDialog.this);
                finish();

            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard(SchedulesNameDialog.this);
                finish();

            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        // SHOW_FORCED toggles the keyboard open even though no view has been explicitly focused
        // yet.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }


    private void hideSoftKeyboard(Activity activity) {
        // Hiding needs a focused view for its window token; with no focused view nothing is
        // hidden.
        View focusView = activity.getCurrentFocus();
        if (focusView != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
    }

}
