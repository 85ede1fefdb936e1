package com.braverex.device;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.State;

/**
 * The light a curtain lets in: the state image shows as much as the curtain is open (0 to 100).
 */
public class CurtainState extends StateItem {

	public CurtainState(State state, double scale) {
		super(state, scale);
		stateTexture.setTexture(TextureManager.loadTextureDynamic(
				ApplicationService.homeFolder + "device/" + source));
	}

	@Override
	public void present(GLContext context) {
		super.present(context);

		// Monitor changed, update state image.
		if (monitor != null && monitor.updated()) {
			currentState = monitor.getValue();
			stateImage.setTexture(stateTexture);
			stateImage.setAlpha(currentState / 100f);
			enqueueMessage(new GLObject.GLMessage(this, "CURTAIN_LUMINANCE_CHANGE"));
		}
	}
}
