/*
 * A hidden-by-default selector that cycles through its own copy of a list of strings with two
 * arrow buttons, showing the current entry as centered text over a background image. The
 * constructor sizes the background from the longest string and fixes the index range to the list.
 * The button click actions step the index with wraparound and redraw through UpdateNumber. present
 * hides the picker on a press outside its children and, on pointer-up over either button, calls
 * the action set by registerChangeEvent; callers read the choice through getNumber or getString.
 */
package com.braverex.extension;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;

import java.util.ArrayList;

public class TextPicker extends GLContainer {
    private GLImage ground;

    private PickerButton numberDec;
    private PickerButton numberInc;

    private GLText content;

    private int min = 0;
    private int max = 100;
    private int number = 0;
    private ArrayList<String> data = new ArrayList<>();

    private GLObject changeOwner = null;
    private GLObject.GLAction changeAction = null;

    public TextPicker(ArrayList<String> data) {
        int textMaxLength;
        textMaxLength = 0;
        for (int i = 0; i < data.size(); i++) {
            String string = data.get(i);
            this.data.add(string);
            // Tracks the longest string so the background wide enough for it can be chosen.
            if (textMaxLength < string.length())
                textMaxLength = string.length();
        }

        setMin(0);
        // The valid index range is 0 to the last index of the copied list, or just 0 when it is empty.
        setMax(Math.max(0, this.data.size() - 1));

        // Chon nen theo do dai chuoi dai nhat
        if (textMaxLength < 10)
            ground = new GLImage(TextureManager.loadTextureFromUI("main/text_picker_ground1.png"));
        else if (textMaxLength >= 10 && textMaxLength < 13)
            ground = new GLImage(TextureManager.loadTextureFromUI("main/text_picker_ground2.png"));
        else
            ground = new GLImage(TextureManager.loadTextureFromUI("main/text_picker_ground3.png"));
        // Shifting left by half its width centers the background on the container's origin; both
        // buttons are placed from this shifted position, so the shift must come first.
        ground.translate(-ground.getWidth()/2.0f, 0, 0);
        ground.enableDetect(true);
        add(ground);

        content = new GLText(FontManager.createClearTypeFont(40, 0, "SEGOEUIL.TTF"), "0");
        add(content);

        numberDec = new PickerButton(TextureManager.loadTextureFromUI("main/percent_dec.png"));
        numberDec.translate(ground.getTranslation().x, 0, 0);
        add(numberDec);
        numberDec.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                OnDecTap();
            }
        });

        numberInc = new PickerButton(TextureManager.loadTextureFromUI("main/percent_inc.png"));
        // Right-aligns the increment button: the background's left x, plus its width, minus the
        // button width.
        numberInc.translate(ground.getTranslation().x+ground.getWidth()-numberInc.getWidth(), 0, 0);
        add(numberInc);
        numberInc.registerClickEvent(new GLObject.GLAction() {
            @Override
            public void onAction(GLObject object) {
                OnIncTap();
            }
        });

        // Shows entry 0, or "" when the list is empty.
        UpdateNumber();

        setVisible(false);
    }

    @Override
    public void present(GLContext context) {
        super.present(context);

        // A press on anything that is not a child of this container (find returns a negative
        // index) closes the picker.
        if (context.pressed && find((GLObject) context.owner) < 0)
            setVisible(false);

        // Fires only on pointer-up over an arrow button and only after registerChangeEvent has set
        // both the owner and the action.
        if (changeOwner != null && changeAction != null && context.pointerState == GLPointerState.PointerUp) {
            if (context.owner == numberDec || context.owner == numberInc)
                changeAction.onAction(changeOwner);
        }
    }

    public void setNumber(int number) {
        // Indexes at or past the list size leave the selection unchanged; on an empty list, every
        // call returns here.
        if (number >= data.size())
            return;

        UpdateNumber();
        this.number = number;
        UpdateNumber();
    }

    public void setString(String text) {
        // The first case-insensitive match wins, so "high" selects "High"; if nothing matches,
        // index 0 is selected.
        for (int i = 0; i < data.size(); i++) {
            String string = data.get(i);
            if (string.equalsIgnoreCase(text)) {
                setNumber(i);
                return;
            }
        }

        setNumber(0);
    }

    public int getNumber() {
        return number;
    }

    public String getString() {
        // Returns "" when the index is out of range, as on an empty list, where number stays 0.
        if (number < data.size())
            return data.get(number);

        return "";
    }

    public void registerChangeEvent(GLObject object, GLObject.GLAction action) {
        changeOwner = object;
        changeAction = action;
    }

    private void OnDecTap() {
        // Wraps at the ends: for {"Off","Low","High"}, max is 2, so decrementing from 0 gives 2
        // and incrementing from 2 gives 0.
        if (number > min) {
            number--;
        } else {
            number = max;
        }
        UpdateNumber();
    }

    private void OnIncTap() {
        if (number < max) {
            number++;
        } else {
            number = min;
        }
        UpdateNumber();
    }

    private void UpdateNumber() {
        content.setText(getString());
        // Entries differ in width, so the text is re-centered on x 2 after every change.
        content.setLocation(2.0f - content.getWidth() / 2.0f, 46);
    }

    private void setMin(int min) {
        this.min = min;
        // setMin and setMax clamp the current index into range and redraw only when it moved.
        if (number < min) {
            number = min;
            UpdateNumber();
        }
    }

    private void setMax(int max) {
        this.max = max;
        if (number > max) {
            number = max;
            UpdateNumber();
        }
    }
}
