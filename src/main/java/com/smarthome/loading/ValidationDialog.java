package com.smarthome.loading;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.Locale;

/**
 * Four-digit PIN entry screen. Digits build up in content. Once four are entered the result intent
 * is set, but the screen stays open. The static instance exposes getValue(), showError() and
 * hideError() while it is shown.
 */
public class ValidationDialog extends Activity {
    private int count;
    private String content;
    /**
     * Values of the int extra "CONTENT_VALICATION" that choose the title text. Any other value
     * leaves the title as laid out.
     */
    public static final int VALIDATION = 1;
    public static final int VALIDATION_ERROR = 2;
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private TextView errorPassword;

    /**
     * Set in onCreate to the most recently created screen and cleared when that screen is destroyed.
     */
    public static ValidationDialog instance;

    public static ValidationDialog getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before setContentView. Here it also runs before
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.pin_view);
        // Published as the current instance until this activity is destroyed.
        instance = this;

        Intent intent = getIntent();
        // A missing extra defaults to VALIDATION. The same key carries an int in the request and
        // the entered PIN string in the result.
        int condition = intent.getIntExtra("CONTENT_VALICATION", 1);


        numberPin1 = (ImageView) findViewById(R.id.numberPin1);
        numberPin2 = (ImageView) findViewById(R.id.numberPin2);
        numberPin3 = (ImageView) findViewById(R.id.numberPin3);
        numberPin4 = (ImageView) findViewById(R.id.numberPin4);
        errorPassword = (TextView) findViewById(R.id.errorPassword);
        errorPassword.setVisibility(View.GONE);

        Button number0 = (Button) findViewById(R.id.number0);
        Button number1 = (Button) findViewById(R.id.number1);
        Button number2 = (Button) findViewById(R.id.number2);
        Button number3 = (Button) findViewById(R.id.number3);
        Button number4 = (Button) findViewById(R.id.number4);
        Button number5 = (Button) findViewById(R.id.number5);
        Button number6 = (Button) findViewById(R.id.number6);
        Button number7 = (Button) findViewById(R.id.number7);
        Button number8 = (Button) findViewById(R.id.number8);
        Button number9 = (Button) findViewById(R.id.number9);
        TextView cancel = (TextView) findViewById(R.id.cancel);
        RelativeLayout clearButton = (RelativeLayout) findViewById(R.id.clearButton);
        TextView title = (TextView) findViewById(R.id.clientTitle);

        title.setTypeface(FontManager.textMediumFont);
        Typeface typeface = FontManager.textRegularFont;
        number0.setTypeface(typeface);
        number1.setTypeface(typeface);
        number2.setTypeface(typeface);
        number3.setTypeface(typeface);
        number4.setTypeface(typeface);

        number5.setTypeface(typeface);
        number6.setTypeface(typeface);
        number7.setTypeface(typeface);
        number8.setTypeface(typeface);
        number9.setTypeface(typeface);

        cancel.setTypeface(typeface);
        errorPassword.setTypeface(typeface);

        cancel.setText(ApplicationService.languageManager.getValue("cancel"));

        // One listener serves every key. Digits pass 0-9, cancel passes 10 and the clear key
        // passes -1 to processClick.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.number0:
                        processClick(0);
                        break;
                    case R.id.number1:
                        processClick(1);
                        break;
                    case R.id.number2:
                        processClick(2);
                        break;
                    case R.id.number3:
                        processClick(3);
                        break;
                    case R.id.number4:
                        processClick(4);
                        break;
                    case R.id.number5:
                        processClick(5);
                        break;
                    case R.id.number6:
                        processClick(6);
                        break;
                    case R.id.number7:
                        processClick(7);
                        break;
                    case R.id.number8:
                        processClick(8);
                        break;
                    case R.id.number9:
                        processClick(9);
                        break;
                    case R.id.cancel:
                        processClick(10);
                        break;
                    case R.id.clearButton:
                        processClick(-1);
                        break;
                    default:
                        break;
                }
            }
        };

        number0.setOnClickListener(onClickListener);
        number1.setOnClickListener(onClickListener);
        number2.setOnClickListener(onClickListener);
        number3.setOnClickListener(onClickListener);
        number4.setOnClickListener(onClickListener);
        number5.setOnClickListener(onClickListener);
        number6.setOnClickListener(onClickListener);
        number7.setOnClickListener(onClickListener);
        number8.setOnClickListener(onClickListener);
        number9.setOnClickListener(onClickListener);
        cancel.setOnClickListener(onClickListener);
        clearButton.setOnClickListener(onClickListener);

        if (condition == VALIDATION) {
            title.setText(ApplicationService.languageManager.getValue("validation_message"));
        } else if (condition == VALIDATION_ERROR) {
            title.setText(ApplicationService.languageManager.getValue("validation_fail"));
        }

        // Starts empty, so the indicator shows four blank lines.
        content = "";
        count = 0;
        setNumberPin();
    }

    /**
     * The back key is ignored. From this screen, only the cancel key closes it.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public String getValue() {
        return content;
    }

    public void showError() {
        errorPassword.setVisibility(View.VISIBLE);
    }

    public void hideError() {
        errorPassword.setVisibility(View.GONE);
    }

    /**
     * count tracks content.length(): each digit adds one character and one to count. Code 10
     * cancels and -1 deletes the last digit.
     */
    private void processClick(int value) {
        if (value == 10) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (value == -1) {
            // Neu count = 0 thi khong cho xoa nua
            if (count == 0) {
                return;
            }

            // Drops the last digit. For example, "123" with count 3 becomes "12" with count 2.
            count--;
            content = content.substring(0, count);
            setNumberPin();
        } else {
            if (count >= 4) {
                return;
            }
            count++;
            // Formatting with Locale.US keeps the digit ASCII. For example, "12" plus 7 gives
            // "127".
            content = String.format(Locale.US, ("%s" + "%d"), content, value);
            setNumberPin();

            // At exactly four digits the PIN is put under "CONTENT_VALICATION" with RESULT_OK. The
            // activity is not finished here.
            if (count == 4) {
                Intent intent = new Intent();
                intent.putExtra("CONTENT_VALICATION", content);
                setResult(RESULT_OK, intent);
            }
        }
    }

    private void setNumberPin() {
        // Fills the first count slots with asterisks and the rest with lines. A count outside 0-4
        // leaves the images unchanged.
        switch (count) {
            case 0:
                numberPin1.setImageResource(R.drawable.passcode_line);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 1:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 2:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 3:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_asterisk);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 4:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_asterisk);
                numberPin4.setImageResource(R.drawable.passcode_asterisk);
                break;
        }
    }
}
