/*
 * Builds a digit-entry screen from an inflated layout, with a home icon, a title, ten digit
 * buttons, delete, clear and OK. Each digit, delete and clear handler edits the shared seriesText
 * field, mirrors it into inputTextView, and shows or hides the clear and OK buttons. OK passes the
 * string to homeService.phoneRecharge and then posts message 25 to the shared appHandler, the same
 * message the home icon posts. Callers must attach the layout returned by getView, and call
 * showView to set the title in the current language.
 */
package com.braverex.pay;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class PaymentScreen extends View {

    /**
     * Cap on entered characters: inputData checks the length before appending, so a 16th digit tap
     * leaves the text unchanged.
     */
    private final int MAX_NUMBER = 15;
    private TextView paymentTitle;
    private Button oneButton, twoButton, threeButton, fourButton, fiveButton, sixButton, sevenButton,
            eightButton, nineButton, zeroButton;
    private ImageButton deleteButton, clearButton;
    private Button okButton;
    private TextView inputTextView;
    /**
     * The widgets live in this inflated layout, not in the PaymentScreen view itself, so only
     * getView() can place them on screen.
     */
    private View view;
    /**
     * Digits typed so far; the single source for the displayed text and for the value sent on OK.
     */
    private String seriesText = "";

    public PaymentScreen(Context context) {
        super(context);
        view = View.inflate(context, R.layout.payment_screen, null);
        ImageView homeIcon = (ImageView) view.findViewById(R.id.homeIcon);
        homeIcon.setClickable(true);
        homeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 25 goes to whichever handler is currently installed in
                // ApplicationService.appHandler.
                ApplicationService.appHandler.sendEmptyMessage(25);
            }
        });
        paymentTitle = (TextView) view.findViewById(R.id.paymentTitle);
        oneButton = (Button) view.findViewById(R.id.oneButton);
        twoButton = (Button) view.findViewById(R.id.twoButton);
        threeButton = (Button) view.findViewById(R.id.threeButton);
        fourButton = (Button) view.findViewById(R.id.fourButton);
        fiveButton = (Button) view.findViewById(R.id.fiveButton);
        sixButton = (Button) view.findViewById(R.id.sixButton);
        sevenButton = (Button) view.findViewById(R.id.sevenButton);
        eightButton = (Button) view.findViewById(R.id.eightButton);
        nineButton = (Button) view.findViewById(R.id.nineButton);
        zeroButton = (Button) view.findViewById(R.id.zeroButton);
        deleteButton = (ImageButton) view.findViewById(R.id.deleteButton);
        clearButton = (ImageButton) view.findViewById(R.id.clearButton);
        okButton = (Button) view.findViewById(R.id.okButton);
        inputTextView = (TextView) view.findViewById(R.id.inputTextView);
        inputTextView.setTextColor(Color.BLACK);
        oneButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("1");
            }
        });
        twoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("2");
            }
        });
        threeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("3");
            }
        });
        fourButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("4");
            }
        });
        fiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("5");
            }
        });
        sixButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("6");
            }
        });
        sevenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("7");
            }
        });
        eightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("8");
            }
        });
        nineButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("9");
            }
        });
        zeroButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                inputData("0");
            }
        });
        deleteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims one character only when there is one, e.g. "123" becomes "12"; on an empty
                // field the text is left alone.
                if (seriesText.length() > 0) {
                    seriesText = seriesText.substring(0, seriesText.length() - 1);
                    inputTextView.setText(seriesText);
                }
                // Checked after trimming, so deleting the last remaining digit hides clear and OK,
                // the same state the clear button leaves.
                if (seriesText.length() == 0) {
                    clearButton.setVisibility(View.INVISIBLE);
                    okButton.setVisibility(View.INVISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                seriesText = "";
                inputTextView.setText(seriesText);
                clearButton.setVisibility(View.INVISIBLE);
                okButton.setVisibility(View.INVISIBLE);
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the digits exactly as typed; seriesText is not reset here, so a reused
                // PaymentScreen still holds the old digits.
                ApplicationService.homeService.phoneRecharge(seriesText);
                ApplicationService.appHandler.sendEmptyMessage(25);
            }
        });
    }

    public View getView() {
        return view;
    }

    /**
     * The title is looked up on every call, so calling this each time the screen is shown picks up
     * the current language.
     */
    public void showView() {
        paymentTitle.setText(ApplicationService.languageManager.getValue("3g_pay_title"));
    }

    /**
     * Appends a digit only while under MAX_NUMBER, then shows clear and OK whenever the text is
     * non-empty; at 15 characters a tap changes nothing but the buttons stay visible.
     */
    private void inputData(String number) {
        if (seriesText.length() < MAX_NUMBER) {
            seriesText += number;
            inputTextView.setText(seriesText);
        }
        if (!seriesText.equals("")) {
            clearButton.setVisibility(View.VISIBLE);
            okButton.setVisibility(View.VISIBLE);
        }
    }
}
