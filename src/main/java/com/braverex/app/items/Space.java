/*
 * Shows a direction arrow on the panorama for a SpaceItem and, when tapped, enqueues a JUMP_TO
 * message carrying this Space, whose jumpTarget holds the room from the item. isValid uses the
 * same per-side visibility windows as PaneItem.
 */
package com.braverex.app.items;

import com.braverex.app.ColorManager;
import com.braverex.device.DeviceContainer;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.data.SpaceItem;
import com.smarthome.main.R;

public class Space extends ObjectItem {
	private int side;
	public int jumpTarget;
	private GLImage icon;
	public Space(SpaceItem space, double quarterSize) {
		super(space, quarterSize);
		jumpTarget = space.getRoom();
		side = space.getSide();
		init(space.getDirection());
	}
	
	/**
	 * Direction is matched without regard to case; any value other than left, right or up,
	 * including down, gets the down arrow, and a null direction throws from equalsIgnoreCase.
	 */
	private void init(String direction) {
		GLTexture tex;
		if (direction.equalsIgnoreCase("left")) {
			tex = TextureManager.getTexture(R.raw.left_arrow);
		} else if (direction.equalsIgnoreCase("right")) {
			tex = TextureManager.getTexture(R.raw.right_arrow);
		} else if (direction.equalsIgnoreCase("up")) {
			tex = TextureManager.getTexture(R.raw.up_arrow);
		} else if (direction.equalsIgnoreCase("right")) {
			tex = TextureManager.getTexture(R.raw.right_arrow);
		} else {
			tex = TextureManager.getTexture(R.raw.down_arrow);
		}
		icon = new GLImage(tex);
		// Centres the arrow on the item's midpoint.
		icon.setOrigin(-icon.getWidth() / 2f, -icon.getHeight() / 2f, 0);
		icon.setLocation((float) width / 2, (float) height / 2);
		icon.setColor(ColorManager.normalIconColor());
		icon.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject obj) {
				// Space.this is needed because this here is the GLAction.
				enqueueMessage(new GLMessage(Space.this, "JUMP_TO"));
			}
		});
		add(icon);
	}
	
	/**
	 * Rotation is reduced to 0..360 and matched against a 160-degree window for side;
	 * PaneItem.isValid has worked values.
	 */
	private boolean isValid() {
		double rot = 0.0;
		
		if (DeviceContainer.rotation > 0)
			rot = DeviceContainer.rotation - (int) DeviceContainer.rotation / 360 * 360;
		else
			rot = DeviceContainer.rotation - (int) DeviceContainer.rotation / 360 * 360 + 360.0;
		return (side == 0 && (rot >= 280.0 || rot <= 80.0)) || (side == 3 && rot >= 10.0 && rot <= 170.0) ||
				(side == 2 && rot >= 100.0 && rot <= 260.0) || (side == 1 && rot >= 190.0 && rot <= 350.0);
	}
}
