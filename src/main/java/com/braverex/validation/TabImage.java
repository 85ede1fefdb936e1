/*
 * Builds a two-texture button carrying one int value. Each click logs the value, vibrates through
 * the shared service, then enqueues a "TAB_CLICK" message sourced from this button, so the message
 * handler can read the value back with getData.
 */
package com.braverex.validation;

import android.util.Log;

import com.braverex.glui.GLButton;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLTexture;
import com.braverex.sync.interfaces.ApplicationService;

public class TabImage extends GLButton {
    private int data;
    public TabImage(GLTexture buttonNormal, GLTexture buttonPressed, int data) {
        super(buttonNormal, buttonPressed);
        this.data = data;
        registerClickEvent(new GLAction() {
            @Override
            public void onAction(GLObject obj) {
                Log.e("Number", "click number: " + data);
                ApplicationService.vibrateSoundService.vibrate();
                onNumberButtonClick();
            }
        });
    }

    public int getData() {
        return data;
    }

    private void onNumberButtonClick() {
        enqueueMessage(new GLMessage(this, "TAB_CLICK"));
    }
}
