/*
 * A transparent, immersive activity that lets the user pick a whole-number temperature from a
 * NumberPicker and returns it with RESULT_OK as the int extra VALUE. The caller passes the current
 * temperature under that same key, and init uses it to preselect the matching entry.
 */
package com.braverex.context;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class TemperatureDialog extends Activity {

    private TextView title;
    private Button accept;
    public static final String VALUE = "VALUE";
    private String[] displayedValues;
    /**
     * These three values decide the choices: (30 - 16) / 1 + 1 gives 15 entries, from 16 to 30.
     */
    private int min = 16;
    private int max = 30;
    private int step = 1;
    private NumberPicker numberPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.temperature_dialog);

        init();
        setAction();
    }

    private void init() {
        title = findViewById(androidx.media.R.id.title);
        accept = findViewById(R.id.accept);
        numberPicker = findViewById(R.id.numberPicker);

        title.setText(ApplicationService.languageManager.getValue("weather_temperature"));
        accept.setText(ApplicationService.languageManager.getValue("accept"));

        // Integer division drops a partial last step; for example, a step of 4 gives 14 / 4 + 1 =
        // 4 entries, 16, 20, 24 and 28, so 30 would not appear.
        displayedValues = new String[(max-min)/step+1];
        for(int i=0;i <displayedValues.length;i++){
            displayedValues[i] = String.valueOf(step*i+ min);
        }

        // The picker works with the indexes 0 to length - 1 while showing the strings, so each
        // index has to be mapped back to its value.
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(displayedValues.length-1);
        numberPicker.setDisplayedValues(displayedValues);

        Bundle bundle = getIntent().getExtras();
        // The intent must carry extras, or bundle is null here; a missing VALUE key reads as 0,
        // which matches no entry and so leaves index 0, which is 16.
        int valueCurrent = bundle.getInt(VALUE);
        int index = 0;
        // For a current value of 22, the match is found at index 6.
        for(int i=0;i<displayedValues.length;i++){
            if (displayedValues[i].equals(String.valueOf(valueCurrent))){
                index = i;
                break;
            }
        }
        numberPicker.setValue(index);
    }

    private void setAction() {
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The shown string is parsed back to an int, so the result is always one of the
                // listed temperatures.
                int data = Integer.parseInt(displayedValues[numberPicker.getValue()]);
                intent.putExtra(VALUE, data);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
