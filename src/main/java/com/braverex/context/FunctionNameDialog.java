/*
 * Shows an editable name in a dialog-styled activity and, on accept, sends any non-blank text to
 * ApplicationService.contextFragmentHandler as a Message. The field is prefilled from the static
 * functionNameContext, so that field must be set before the activity starts. The soft keyboard is
 * forced open in onCreate and hidden again before the activity leaves. The static isShow flag is
 * only ever cleared by this class: on pause, and when either button finishes the activity.
 */
package com.braverex.context;

import android.app.Activity;
import android.graphics.Color;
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

import androidx.fragment.app.FragmentActivity;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class FunctionNameDialog extends FragmentActivity {

    private TextView functionName;
    private CustomEditText functionNameEdit;
    private ImageView clearText;
    private Button okButton;
    private Button denyButton;
    /**
     * Static, so it is shared by every instance; this class sets it to false but never to true.
     */
    public static boolean isShow = false;
    /**
     * Read once in onCreate to prefill the edit field; later changes do not reach an open dialog.
     */
    public static String functionNameContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A transparent window background lets only the inflated dialog layout show over the
        // previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.function_name_dialog);
        functionName = findViewById(R.id.functionName);
        functionNameEdit = findViewById(R.id.functionNameEdit);
        clearText = findViewById(R.id.clearText);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);

        functionName.setText(ApplicationService.languageManager.getValue("context_function_name"));
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        functionName.setTypeface(FontManager.textMediumFont);
        okButton.setTypeface(FontManager.textMediumFont);
        denyButton.setTypeface(FontManager.textRegularFont);
        functionNameEdit.setTypeface(FontManager.textRegularFont);

        functionNameEdit.setText(functionNameContext);
        // The caret moves to the end so typing appends to the prefilled name; this must follow
        // setText, because the index has to lie within the current text.
        functionNameEdit.setSelection(functionNameEdit.getText().length());

        // The keyboard is forced with SHOW_FORCED, which keeps it open until it is explicitly
        // hidden, so onPause and every exit path hide it again.
        showKeyboard();

        setAction();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving by any route, including Home, passes through here, so the forced keyboard is
        // closed and isShow is cleared even when no button was pressed.
        hideSoftKeyboard(this);
        isShow = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    private void setAction() {

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = functionNameEdit.getText().toString();
                // Only the trim is tested; the untrimmed text is what gets sent, so " Lamp "
                // arrives with its spaces, and "   " sends nothing but still closes the dialog.
                if (!name.trim().isEmpty()) {
                    hideSoftKeyboard(FunctionNameDialog.this);
                    // The message code is 64 and the payload is the entered String; the handler
                    // that receives it decides what happens next.
                    Message message = new Message();
                    message.what = 64;
                    message.obj = name;
                    ApplicationService.contextFragmentHandler.sendMessage(message);
                }
                // Finishing is unconditional, so a blank name simply cancels.
                finish();
                isShow = false;
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(FunctionNameDialog.this);
                finish();
                isShow = false;
            }
        });

        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functionNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                // Visibility flags replace rather than combine, so after the second call only
                // HIDE_NAVIGATION together with IMMERSIVE remains in effect.
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            }
        });


        functionNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher is added after the prefill in onCreate, so the clear button's first
                // visibility comes from the layout, and only changes once the text is edited.
                if (functionNameEdit.getText().toString().length() > 0)
                    clearText.setVisibility(View.VISIBLE);
                else clearText.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        functionNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // The back key pressed while the keyboard is up closes the dialog without sending
                // anything; isShow is then cleared later by onPause.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(FunctionNameDialog.this);
                    finish();
                }
            }
        });


    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Function to force hide keyboard
     *
     * @param activity Activity that contain EditText
     */
    private void hideSoftKeyboard(Activity activity) {
        // If no view has focus there is no window token, and the keyboard is left as it is.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
