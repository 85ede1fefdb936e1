/*
 * Image button that measures how long it is held. pointerDown starts the counter from 0, and
 * releasing or leaving stops it.
 */
package com.braverex.extension;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLTexture;

public class PickerButton extends GLImage {
	private double elapsed = 0;
	private boolean counting = false;

	public PickerButton(GLTexture texture) {
		super(texture);
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		// Manage click
		if (counting) {
			elapsed += context.elapsed;

			if (elapsed > 450 + 250) {
				// When the count passes 700 it wraps to -150. The first cycle therefore lasts 700
				// and every later one lasts 850.
				elapsed = -150;
			}
		}
	}

	@Override
	protected void pointerDown(GLContext context) {
		super.pointerDown(context);
		counting = true;
		elapsed = 0;
	}

	@Override
	protected void pointerLeave(GLContext context) {
		super.pointerLeave(context);
		counting = false;
	}

	@Override
	protected void pointerUp(GLContext context) {
		super.pointerUp(context);
		counting = false;
	}
}
