/*
 * Places the names of the device's buttons as centered text labels, one per button with id 1 to 8;
 * other ids get no label.
 */
package com.braverex.app.items.CC6;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLText;
import com.braverex.sync.interfaces.data.ButtonItem;
import com.braverex.sync.interfaces.data.VirtualDevice;

import java.util.ArrayList;

public class CC6Text extends GLContainer {

    public CC6Text(VirtualDevice virtualDevice, float fX, float fY) {
         this.fX = fX;
	     this.fY = fY;

	     glFont = new GLFont(FontManager.textRegularFont, 17);

         /*
         * Lay ve list button cua CC6
         * */
	     buttonInfoList = virtualDevice.getButtonItems();

	     for (int i = 0; i < buttonInfoList.size(); i++) {
            ButtonItem buttonItem = buttonInfoList.get(i);

		    int buttonId = buttonItem.getId();

            if(buttonId < 1 || buttonId > 8)
            {
                continue; //1 button ko co inform
            }
            createText(buttonItem);
	     }
    }

    private void createText(ButtonItem buttonItem){
	    int buttonYPosition;

        int buttonId = buttonItem.getId();

        float buttonXPosition;
        // Ids 1 to 4 fill the left column and 5 to 8 the right. Id 2 gives y 110 + 222 = 332 at x
        // 148, and id 6 is reduced to 2, giving the same y at x 804, so the columns line up row by
        // row.
        if (buttonId < 5)
        {
            buttonYPosition = 110 + 111*buttonId;
            buttonXPosition = 148.0f;
        }
        else
        {
            buttonId = buttonId -4;
            buttonYPosition = 110 + 111*buttonId;
            buttonXPosition = 804.0f;
        }

        GLText buttonText = new GLText(glFont, buttonItem.getName());
        // fX and fY shift every label by the same offset as the other panel parts.
        buttonText.setCenter(fX+buttonXPosition, fY+buttonYPosition);
        add(buttonText);
    }

    private float fX, fY;
    private ArrayList<ButtonItem> buttonInfoList;
    private GLFont glFont;
}
