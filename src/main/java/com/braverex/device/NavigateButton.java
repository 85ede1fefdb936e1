package com.braverex.device;

import com.braverex.glui.GLContainer;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.RoomItem;

/**
 * Room button on the navigator, made of an icon and a caption. A click vibrates and posts
 * SPACE_NAVIGATE with this button as sender.
 */
public class NavigateButton extends GLContainer {
	private final int MAX_ROOM_NAME_CHARACTER = 16;
	/** size of navigate icon when showing on navigate */
	public static final int NAVIGATE_ICON_SIZE = 210;
	/** distance of each navigate icon when showing on navigate */
	public static final int NAVIGATE_ICON_DISTANCE = 20;

	/** normal navigate icon */
	private GLTexture normal;
	/** click navigate icon */
	private GLTexture tap;
	/** navigate button */
	private GLImage button;
	/** icon caption */
	private GLText caption;
	/** name space */
	private String name;
	/** id of space */
	private int space;

	/**
	 * Create a navigate button with icon and text.
	 * 
	 * @param item
	 *            : information of room
	 * @param navigatorCaptionFont
	 *            : font to display room name
	 */
	public NavigateButton(RoomItem item, GLFont navigatorCaptionFont) {
		name = item.getName();
		space = item.getId();
		normal = TextureManager.loadTextureFromUI(item.getIcon3D());
		// The pressed texture is the same path with a "_tap" suffix, e.g. "rooms/kitchen.png"
		// becomes "rooms/kitchen_tap.png".
		tap = TextureManager.loadTextureFromUI(item.getIcon3D().replace(".png",
				"_tap.png"));

		// if load error -> set default texture
		if (normal == TextureManager.defaultTexture
				|| tap == TextureManager.defaultTexture) {
			// Both textures are replaced together, so normal and tap always come from the same
			// set.
			normal = TextureManager.loadTextureFromUI("rooms/default.png");
			tap = TextureManager.loadTextureFromUI("rooms/default_tap.png");
		}

		button = new GLImage(normal);
		button.setSize(100.0f, 100.0f);
		// Center x 105 is half of NAVIGATE_ICON_SIZE 210, so the icon sits in the middle of its
		// slot.
		button.setCenter(105.0f, button.getHeight() / 2);
		add(button);

		button.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject sender) {
				onNavigateButtonClick();
			}
		});

		String captionName = "";
		// Names longer than 16 characters are cut to 16 and get "..." added, 19 characters in all.
		if (item.getName().length() > MAX_ROOM_NAME_CHARACTER) {
			captionName = item.getName().substring(0, MAX_ROOM_NAME_CHARACTER)
					+ "...";
		} else {
			captionName = item.getName();
		}

		caption = new GLText(navigatorCaptionFont, captionName);
		// The caption sits below the button, one caption height past its bottom.
		caption.setCenter(105.0f, button.getHeight() + caption.getHeight());
		add(caption);
	}

	/**
	 * Update navigate icon when on/off inform by touch.
	 */
	public void showInform() {
		button.setTexture(tap);
	}

	public void hideInform() {
		button.setTexture(normal);
	}

	/**
	 * @return id of space
	 */
	public int getSpace() {
		return space;
	}

	/**
	 * @return name of space
	 */
	public String getName() {
		return name;
	}

	/**
	 * Process when touching on navigate icon.
	 */
	private void onNavigateButtonClick() {
		ApplicationService.vibrateSoundService.vibrate();
		enqueueMessage(new GLMessage(this, "SPACE_NAVIGATE"));
	}
}
