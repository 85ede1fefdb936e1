/*
 * Shows an integer as a fixed row of digit images, each loaded from path plus the digit and
 * ".png", or shows dashes from path plus "dash.png".
 */
package com.braverex.app.items.CC6;

import com.braverex.glui.GLContainer;
import com.braverex.glui.GLImage;
import com.braverex.glui.TextureManager;

public class CC6DigitalNumber extends GLContainer {
	private int size;
	private float width = 0;
	private GLContainer container;
	private String path;

	public CC6DigitalNumber(int size, String path) {
		this.size = size;
		this.path = path;

		container = new GLContainer();
		add(container);

		for (int i = 0; i < size; i++) {
			GLImage number = new GLImage(
					TextureManager.loadTextureFromUI(path + 0 + ".png"));
			number.setLocation(width, 0);
			container.add(number);
			// Each digit is placed after the previous one's width plus a 2 pixel gap, so getWidth
			// includes a trailing gap.
			width += number.getWidth() + 2;
		}
	}

	public float getWidth() {
		return width;
	}

	public void setNumber(int number) {
		// Digit i, counted from the ones place, goes to image size-1-i. With size 3 and 472: i 2
		// gives 4-0=4 at image 0, i 1 gives 47-40=7, and i 0 gives 472-470=2 at image 2. Higher
		// digits beyond size are dropped, so 1472 shows 472.
		for (int i = container.getCount() - 1; i >= 0; i--) {
			double pow = Math.pow(10, i);
			((GLImage) container.getAt(size - 1 - i))
					.setTexture(TextureManager.loadTextureFromUI(path
							+ ((int) (number / pow) - (int) (number / (pow * 10)) * 10)
							+ ".png"));
		}
	}

	public void setNA() {
		for (int i = 0; i < container.getCount(); i++) {
			((GLImage) container.getAt(i))
					.setTexture(TextureManager.loadTextureFromUI(path + "dash.png"));
		}
	}
}
