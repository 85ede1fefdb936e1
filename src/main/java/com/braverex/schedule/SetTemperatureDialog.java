/*
 * Shows a full-screen picker for a temperature from 18 to 30 and hands the choice back to the
 * activity that started it. The starting value is read from the int extra keyed by TEMPERATURE.
 * Pressing accept returns the chosen value under the same key with RESULT_OK and closes the
 * screen. The picker itself works on indices 0 to 12, so values are shifted by 18 on the way in
 * and on the way out.
 */
package com.braverex.schedule;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class SetTemperatureDialog extends Activity {
    public static final String TEMPERATURE = "temperature";

    private NumberPicker temperaturePicker;
    private Button accept;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Immersive full screen: hide navigation and status bars
        int flags = 0;
        flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        flags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        getWindow().getDecorView().setSystemUiVisibility(flags);
        // A transparent window background means only the inflated dialog layout is drawn, with
        // nothing painted behind it.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        // getExtras() is dereferenced directly, so the launching intent must carry extras. A
        // missing key reads as 0.
        int temperatureLast = getIntent().getExtras().getInt(TEMPERATURE);

        setContentView(R.layout.schedule_temperature_diaolog);
        TextView title = (TextView) findViewById(R.id.title);
        temperaturePicker = (NumberPicker) findViewById(R.id.temperaturePicker);
        accept = (Button) findViewById(R.id.accept);

        title.setText(ApplicationService.languageManager
                .getValue("schedule_set_time"));
        // Thirteen labels, one per picker index: index i shows i + 18, so index 0 shows "18" and
        // index 12 shows "30".
        String[] temperatures = new String[13];
        for (int i = 0; i < temperatures.length; i++) {
            temperatures[i] = String.valueOf(i + 18);
        }
        temperaturePicker.setMinValue(0);
        temperaturePicker.setMaxValue(12);
        temperaturePicker.setDisplayedValues(temperatures);
        // This converts the incoming temperature to a picker index. For example, 22 becomes index
        // 4. Values outside 18 to 30 fall outside the 0 to 12 range set just above.
        temperaturePicker.setValue(temperatureLast - 18);
        accept.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                // This undoes the offset from setValue: index 4 is returned as 22.
                intent.putExtra(TEMPERATURE,
                        temperaturePicker.getValue() + 18);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // The font is loaded from assets on each onCreate and is applied only to the accept
        // button.
        Typeface textFont = Typeface.createFromAsset(getAssets(),
                "fonts/HelveticaWorld-Regular.ttf");
        accept.setTypeface(textFont);
    }

}
