/*
 * Shows the current time in 12-hour form with AM or PM, the weekday and the day-month-year date,
 * read from the home service's time value. The constructor lays the texts out left to right, each
 * placed from the measured width of the one before. It picks the default weekday labels or English
 * ones depending on whether the image name contains "_en". present refreshes the texts when the
 * recurrent timer ticks, and updateTime can also be called directly.
 */
package com.braverex.app.items.CC6;

import android.text.format.Time;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLText;
import com.braverex.glui.RecurrentTimer;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;

public class CC6Time extends GLContainer {
    public CC6Time(float fX, float fY, String imageName) {
        // Index 0 is Sunday, matching android Time.weekDay, which runs from 0 for Sunday to 6 for
        // Saturday.
        String dayArray[] = {"CN", "T2", "T3", "T4", "T5", "T6", "T7"};

        if (imageName.contains("_en")) {
            suffix = "_en";
            String[] dayArray1 = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
            dayArray = dayArray1;
        }

        for (String aDayArray : dayArray) {
            dayOfWeekArray.add(aDayArray);
        }

        GLFont digitalFont = new GLFont(FontManager.digitalFont, 32);
        GLFont normalFont = new GLFont(FontManager.textRegularFont, 12);

        // Each text starts with a full-width sample string so that getWidth reports the room a
        // real value needs when the next text is positioned. The time and date are then set to
        // dashes until updateTime runs.
        timeText = new GLText(digitalFont, "88:88");
        timeText.setLocation(310 + fX, 162 + fY);
        timeText.setColor(0, 0, 0);
        add(timeText);

        /*
         * AM
         * */
        amText = new GLText(normalFont, "AM");
        amText.setLocation(timeText.getTranslation().x + timeText.getWidth() + 6,
                timeText.getTranslation().y - 11);
        amText.setColor(0, 0, 0);
        add(amText);

        /*
         * PM
         * */
        pmText = new GLText(normalFont, "PM");
        pmText.setLocation(amText.getTranslation().x, amText.getTranslation().y + amText.getHeight());
        pmText.setColor(0, 0, 0);
        add(pmText);

        /*
         * thu - T2
         * */
        dayOfWeekText = new GLText(digitalFont, "88");
        dayOfWeekText.setLocation(amText.getTranslation().x + amText.getWidth() + 51, timeText.getTranslation().y);
        dayOfWeekText.setColor(0, 0, 0);
        add(dayOfWeekText);

        /*
         * Date - Time
         * */
        dateText = new GLText(digitalFont, "38-08-2088");
        dateText.setLocation(dayOfWeekText.getTranslation().x + dayOfWeekText.getWidth() + 15,
                dayOfWeekText.getTranslation().y);
        dateText.setColor(0, 0, 0);
        add(dateText);

        timeText.setText("--:--");
        dateText.setText("----------");
    }

    @Override
    public void present(GLContext cntx) {
        super.present(cntx);

        timer.Count(cntx);

        if (timer.Tick()) {
            updateTime();
        }
    }

    public void updateTime() {
        try {
            // The service value is taken as seconds, and three zeros are appended to make
            // milliseconds, so "12" becomes 12000. A value that does not parse throws, and the
            // catch below leaves the texts unchanged.
            long time = Long.parseLong(ApplicationService.homeService.information.getTime() + "000");

            Time today = new Time();
            today.set(time);

            // Hour 12 shows as 12 with PM, hours 13 to 23 drop 12 (15 becomes 03), and hours 0 to
            // 11 show unchanged with AM, so midnight reads 00.
            if (today.hour == 12)  { // PM
                timeText.setText(String.format("12:%02d", today.minute));
                amText.setVisible(false);
                pmText.setVisible(true);
            } else if (today.hour > 12) { // PM
                timeText.setText(String.format("%02d:%02d", today.hour -12, today.minute));
                amText.setVisible(false);
                pmText.setVisible(true);
            } else { //AM
                timeText.setText(String.format("%02d:%02d", today.hour, today.minute));
                amText.setVisible(true);
                pmText.setVisible(false);
            }

           dayOfWeekText.setText(dayOfWeekArray.get(today.weekDay));
           // Time.month is zero-based, hence the + 1.
           dateText.setText(String.format("%02d-%02d-%d", today.monthDay, today.month + 1, today.year));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private GLText timeText;
    private GLText amText;
    private GLText pmText;
    private GLText dateText;
    private GLText dayOfWeekText;

    private String suffix = "";
    private ArrayList<String> dayOfWeekArray = new ArrayList<String>();

    private RecurrentTimer timer = new RecurrentTimer(60000, 0);
}
