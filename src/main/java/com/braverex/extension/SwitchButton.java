/*
 * Toggle image that flips its state on pointer down and shows the active texture while on. A
 * 300-unit window after each accepted flip ignores further presses. setState changes the state
 * directly, without opening that window.
 */
package com.braverex.extension;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLTexture;

public class SwitchButton extends GLImage {
	private GLTexture active;
	private GLTexture inactive;
	private boolean state;
	private boolean counting;
	/**
	 * Set by each accepted press and cleared only by pointerUp; pointerLeave does not clear it.
	 */
	private boolean pressed;
	private double elapsed;

	public SwitchButton(GLTexture inactiveTexture, GLTexture activeTexture) {
		super(inactiveTexture);

		inactive = inactiveTexture;
		active = activeTexture;

		state = false;
		counting = false;
		elapsed = 0;

		updateState();
		enableDetect(true);
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		if (counting) {
			elapsed += context.elapsed;

			// Once 300 units of frame time have passed, presses flip the switch again.
			if (elapsed > 300) {
				counting = false;
			}
		}
	}

	public void setState(boolean state) {
		this.state = state;
		updateState();
	}

	public boolean getState() {
		return state;
	}

	@Override
	protected void pointerDown(GLContext context) {
		super.pointerDown(context);
		// A press inside the window neither flips the state nor sets pressed.
		if (!counting) {
			counting = true;
			pressed = true;
			elapsed = 0;
			state = !state;
			updateState();
		}
	}

	@Override
	protected void pointerLeave(GLContext context) {
		super.pointerLeave(context);
		// A toggle made on press is undone when the pointer slides off before release.
		if (pressed) {
			state = !state;
			updateState();
		}
	}

	@Override
	protected void pointerUp(GLContext context) {
		super.pointerUp(context);
		pressed = false;
	}

	private void updateState() {
		if (state)
			setTexture(active);
		else
			setTexture(inactive);
	}
}
