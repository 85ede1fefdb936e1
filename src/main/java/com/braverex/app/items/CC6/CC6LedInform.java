/*
 * A single LED mark: a 20 by 20 square cut from the white texture and tinted with CC6Led's yellow,
 * carrying the register bit index that CC6Led tests through getCode.
 */
package com.braverex.app.items.CC6;

import com.braverex.glui.GLContainer;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;

public class CC6LedInform extends GLContainer {
    public CC6LedInform(String textMap, int ledCode) {
        this.ledCode = ledCode;

        GLTexture whiteTexture = TextureManager.loadTextureFromUI("main/white.png");

        led = new GLImage(whiteTexture);
        led.setSize(20, 20);
        led.setColor(250f / 255f, 163f / 255f, 29f / 255f);
        add(led);
    }

    public int getCode() {
        return ledCode;
    }

    private GLImage led;

    private int ledCode; //Ma cua led
}
