/*
 * Lets the user enter or edit a schedule name in a transparent, dialog-style activity. The field
 * starts with the SCHEDULE_NAME extra and the keyboard open, and a clear icon shows only while
 * there is text. Confirming posts the text as a SET_SCHEDULE_NAME message to the schedule edit
 * handler, if one is registered. Cancel, and back from the keyboard, close without sending. Every
 * exit hides the keyboard before finish.
 */
package com.braverex.musicv2.schedule;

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

import com.braverex.context.CustomEditText;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

// dialog nhập tên lịch hẹn giờ phát nhạc
public class NewScheduleNameDialog extends Activity {
    private TextView scheduleName;
    private CustomEditText scheduleNameEdit;
    private ImageView clearText;
    private Button okButton;
    private Button denyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a transparent window background, only the inflated layout is drawn over the screen
        // behind.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.schedule_name_dialog);
        init();
        setAction();
        showKeyboard();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the activity leaves the foreground, not only on the button
        // paths.
        hideSoftKeyboard(this);
    }

    private void init() {
        scheduleName = (TextView) findViewById(R.id.scheduleName);
        scheduleNameEdit = (CustomEditText) findViewById(R.id.scheduleNameEdit);
        clearText = (ImageView) findViewById(R.id.clearText);
        okButton = (Button) findViewById(R.id.okButton);
        denyButton = (Button) findViewById(R.id.denyButton);
        // The launching intent must carry extras, since getExtras() is dereferenced directly.
        String name = getIntent().getExtras().getString("SCHEDULE_NAME");
        scheduleNameEdit.setText(name);
        // Puts the cursor after the prefilled name so typing appends to it.
        scheduleNameEdit.setSelection(scheduleNameEdit.getText().length());

        scheduleName.setText(ApplicationService.languageManager.getValue("schedule_name"));

        scheduleName.setTypeface(FontManager.textMediumFont);
        scheduleNameEdit.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textRegularFont);
        denyButton.setTypeface(FontManager.textRegularFont);
    }

    private void setAction() {
        // xóa tên lịch hẹn giờ đang viết
        clearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleNameEdit.setText("");
                clearText.setVisibility(View.GONE);
                // After clearing, hidden navigation is re-applied with immersive mode.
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
                // Runs on every edit, including the setText calls in init and in the clear button,
                // so the icon follows the field content.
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
        //phím back khi bàn phím đang mở thì đóng dialog
        scheduleNameEdit.setKeyImeChangeListener(new CustomEditText.KeyImeChange() {
            @Override
            public void onKeyIme(int keyCode, KeyEvent event) {
                // Only back is handled here, and it closes the dialog without sending the name,
                // the same as cancel.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideSoftKeyboard(NewScheduleNameDialog.this);
                    finish();
                }
            }
        });
        //xác nhận tạo mới hoặc sửa tên của lịch hẹn giờ
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent as typed, with no trimming, and it may be empty.
                String name = scheduleNameEdit.getText().toString();
                // With no handler registered, the typed name is dropped but the dialog still
                // closes.
                if (ApplicationService.musicScheduleEditHandler != null) {
                    Message message = new Message();
                    message.what = Constant.SET_SCHEDULE_NAME;
                    message.obj = name;
                    ApplicationService.musicScheduleEditHandler.sendMessage(message);
                }
                hideSoftKeyboard(NewScheduleNameDialog.this);
                finish();
            }
        });
        //hủy thay đổi tên của lịch hẹn giờ
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard(NewScheduleNameDialog.this);
                finish();
            }
        });
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state, so the keyboard is expected to be closed when
        // onCreate runs.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideSoftKeyboard(Activity activity) {
        // A focused view is needed for its window token; with no focus, nothing is hidden.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
