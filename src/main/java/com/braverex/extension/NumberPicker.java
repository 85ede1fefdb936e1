/*
 * Shows an integer held between min and max, with decrement and increment buttons on a backdrop
 * centered on the container's origin; it starts hidden. Each tap moves the number by step,
 * clamping it to the bounds, and then re-centers the label. present runs the registered change
 * action whenever the pointer goes up over either button. A press on anything that is not a child
 * of the picker hides it.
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

public class NumberPicker extends GLContainer {
	private GLObject changeOwner = null;
	private GLAction changeAction = null;

	private GLImage ground;
	private GLText numberText;
	private PickerButton numberDec, numberInc;
	private int min = 0, max = 100;
	private int number = 0, step = 1;

	public NumberPicker() {
		super();

		ground = new GLImage(
				TextureManager.loadTextureFromUI("main/percent_picker_ground1.png"));
		// The backdrop is shifted left by half its width, so x = 0 is its center. The decrement
		// button sits at its left edge and the increment button is flush with its right edge.
		ground.setLocation(-ground.getWidth() / 2f, 0);
		ground.enableDetect(true);
		add(ground);

		numberText = new GLText(FontManager.createClearTypeFont(48, 0,
				"SEGOEUIL.TTF"), "0");
		add(numberText);

		numberDec = new PickerButton(
				TextureManager.loadTextureFromUI("main/percent_dec.png"));
		numberDec.setLocation(ground.getTranslation().x, 0);
		add(numberDec);
		numberDec.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject owner) {
				OnDecTap();
			}
		});

		numberInc = new PickerButton(
				TextureManager.loadTextureFromUI("main/percent_inc.png"));
		numberInc.setLocation(ground.getWidth() / 2 - numberInc.getWidth(), 0);
		add(numberInc);
		numberInc.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject owner) {
				OnIncTap();
			}
		});

		setVisible(false);
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		if (context.pressed && find((GLObject) context.owner) < 0) {
			setVisible(false);
		}

		if (changeOwner != null && changeAction != null)
			if (context.pointerState == GLPointerState.PointerUp)
				if (context.owner == numberDec || context.owner == numberInc)
					changeAction.onAction(changeOwner);
	}

	public void registerChangeEvent(GLObject owner, GLAction action) {
		changeOwner = owner;
		changeAction = action;
	}

	public void setNumber(int n) {
		number = n;
		UpdateNumber();
	}

	public void setStep(int step) {
		this.step = step;

		// Fix number
		number -= number % step;

		UpdateNumber();
	}

	public void setMin(int min) {
		this.min = min;

		// This only lifts the number up to min; it does not re-apply step.
		if (number < min) {
			number = min;
			UpdateNumber();
		}
	}

	public void setMax(int max) {
		this.max = max;

		if (number > max) {
			number = max;
			UpdateNumber();
		}
	}

	public int getNumber() {
		return number;
	}

	/**
	 * Steps down while more than one step above min. Otherwise it snaps to min: with step
	 * 5 and min 0, 5 becomes 0.
	 */
	private void OnDecTap() {
		if (number > min + step)
			number -= step;
		else
			number = min;

		UpdateNumber();
	}

	private void OnIncTap() {
		// Adds step only while the result stays below max. Otherwise it snaps to max: with step 5
		// and max 100, 94 becomes 99, while 95 goes straight to 100.
		if (number < max - step && number < max)
			number += step;
		else
			number = max;

		UpdateNumber();
	}

	private void UpdateNumber() {
		numberText.setText(String.valueOf(number));
		// Centers the label horizontally around x = 2 at height 50, so the width must be read
		// after the text is set.
		numberText.setLocation(2 - numberText.getWidth() / 2f, 50);
	}
}
