/*
 * Lets the user edit the phone name stored under "phoneName" in
 * ApplicationService.homePreferences, in an activity styled as a floating dialog. onCreate loads
 * the layout, init fills the field with the stored name and the localized labels, setAction wires
 * the listeners, and showKeyboard opens the soft keyboard. OK is enabled only while the field has
 * text. Accepting a non-blank name commits it through homeEditor, messages aboutFragmentHandler
 * when one is set, and closes the activity. Cancel, the back key reported by the field, and
 * pausing the activity all hide the keyboard first.
 */
package com.braverex.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

public class AddPhoneNameDialog extends Activity {

    private TextView titleTextView;
    private TextView noteTextView;
    /**
     * Text field holding the phone name; its CustomEditText type supplies the IME key callback
     * that setAction uses to close the dialog on back.
     */
    private CustomEditText scheduleNameEdit;
    private Button okButton, denyButton;
    private ImageView clearText, line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets the layout's own shape float over the activity
        // behind, which init dims with FLAG_DIM_BEHIND.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.phone_name_dialog);
        // Touches outside the dialog do not close it, so the user leaves through the buttons or
        // the back key.
        setFinishOnTouchOutside(false);
        init();
        setAction();
        showKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the forced keyboard whenever the activity leaves the foreground, so it does not
        // stay over the previous screen.
        hideSoftKeyboard(this);
    }

    private void init() {
        titleTextView = findViewById(R.id.titleTextView);
        scheduleNameEdit = findViewById(R.id.scheduleNameEdit);
        clearText = findViewById(R.id.clearText);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);
        noteTextView = findViewById(R.id.noteTextView);
        line = findViewById(R.id.line);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        // The empty default means a first run shows an empty field, which the check at the end of
        // setAction then handles.
        String phoneName = ApplicationService.homePreferences.getString("phoneName", "");
        scheduleNameEdit.setText(phoneName);
        // Puts the cursor after the last character so typing appends to the stored name.
        scheduleNameEdit.setSelection(scheduleNameEdit.getText().length());

        titleTextView.setText(ApplicationService.languageManager.getValue("phone_name"));
        titleTextView.setTypeface(FontManager.textBoldFont);
        scheduleNameEdit.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);
        noteTextView.setTypeface(FontManager.textRegularFont);
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));
        noteTextView.setText(ApplicationService.languageManager.getValue("note_device_name_dialog"));

    }

    private void setAction() {

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text fires onTextChanged, which also disables OK; the immersive
                // flags are applied again so the navigation bar stays hidden.
                scheduleNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);

            }
        });

        scheduleNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any character, including a space, enables OK at full opacity; an empty field
                // hides the clear icon and dims OK to half opacity. A name made only of spaces
                // keeps OK enabled, but the click handler rejects it.
                if (scheduleNameEdit.getText().toString().length() > 0) {
                    clearText.setVisibility(View.VISIBLE);
                    okButton.setClickable(true);
                    okButton.setAlpha(1);
                } else {
                    clearText.setVisibility(View.GONE);
                    okButton.setClickable(false);
                    okButton.setAlpha((float) 0.5);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        scheduleNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // A back key reported by the field closes the dialog without saving; all other
                // keys are ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(AddPhoneNameDialog.this);
                    finish();
                }
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = scheduleNameEdit.getText().toString();
                // Blank or whitespace-only input is ignored and the dialog stays open; the
                // untrimmed text is what gets saved, so "  Phone 1 " keeps its spaces.
                if (text.trim().isEmpty()) {
                    return;
                }
                ApplicationService.homeEditor.putString("phoneName", text);
                ApplicationService.homeEditor.commit();

                if (ApplicationService.aboutFragmentHandler != null) {
                    // The null check lets the dialog work when no handler is registered; the
                    // message carries only the code 0 and no data.
                    ApplicationService.aboutFragmentHandler.sendEmptyMessage(0);
                }
                setResult(Activity.RESULT_OK);
                hideSoftKeyboard(AddPhoneNameDialog.this);
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(Activity.RESULT_OK);
                hideSoftKeyboard(AddPhoneNameDialog.this);
                finish();
            }
        });

        // The text listener was attached after init set the stored name, so it never saw that
        // text; this applies the empty-field state once, for a first run with no saved name.
        if (scheduleNameEdit.getText().toString().equals("")) {
            okButton.setClickable(false);
            okButton.setAlpha((float) 0.5);
            clearText.setVisibility(View.GONE);
        }

    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which is why onPause
        // and every exit path call hideSoftKeyboard.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        // The focused view supplies the window token; with nothing focused the call is skipped and
        // the keyboard may stay open.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }


}
