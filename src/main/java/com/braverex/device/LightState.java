/*
 * Shows a light device's state image, using a texture loaded from the home folder's device
 * directory by the item's source name. After the base drawing each frame, an updated monitor value
 * is read. Zero shows an empty image, any other value shows the light texture, and
 * LIGHT_LUMINANCE_CHANGE is posted to the parent.
 */
package com.braverex.device;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.State;
import com.braverex.util.Xml;

public class LightState extends StateItem {

	public LightState(Xml elem, double scale) {
		super(elem, scale);
		stateTexture.setTexture(TextureManager.loadTextureDynamic(
				ApplicationService.homeFolder + "device/" + source));
	}
	public LightState(State state, double scale) {
		super(state, scale);
		stateTexture.setTexture(TextureManager.loadTextureDynamic(
				ApplicationService.homeFolder + "device/" + source));
	}
	
	@Override
	public void present(GLContext context) {
		super.present(context);
		
		// Monitor changed, update state image.
		if (monitor != null)
		if (monitor.updated()) {
			updateState();
			enqueueMessage(new GLObject.GLMessage(this, 
					"LIGHT_LUMINANCE_CHANGE"));
		}
	}
	
	private void updateState() {
		currentState = monitor.getValue();
		if (currentState == 0)
			stateImage.setTexture(TextureManager.loadTextureFromUI("main/empty.png"));
		else
			stateImage.setTexture(stateTexture);
	}
}
