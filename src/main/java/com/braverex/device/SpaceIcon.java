/*
 * Builds a tappable label from an icon and a title, and widens the clickable button to fit the
 * title's length. Tapping the button posts a "SPACE_ICON_TAP" message with the label as sender.
 */
package com.braverex.device;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLFont;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;

public class SpaceIcon extends GLContainer {
	private GLButton button;
	private GLImage icon;
	private GLText text;
	
	public SpaceIcon(GLTexture pic, String title) {
		button = new GLButton(TextureManager.loadTextureFromUI("main/empty.png"),
				TextureManager.loadTextureFromUI("main/semiwhite.png"));
		button.setSize(156, 80);
		button.setLocation(-5, -5);
		add(button);
		
		button.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject sender) {
				onButtonClick();
			}
		});
		
		icon = new GLImage(pic);
		icon.setSize(34, 34);
		icon.setLocation(15, 10);
		add(icon);
		
		GLFont font = new GLFont(FontManager.textLightFont, 26);
		// A second, black copy of the title. It is added before the field copy, and once that copy
		// has been placed it is positioned one unit above it.
		GLText text = new GLText(font, title);
		text.setColor(0, 0, 0);
		add(text);
		
		this.text = new GLText(font, title);
		this.text.setCenter(icon.getTranslation().x + icon.getWidth() + this.text.getWidth()/2 + 16,
				icon.getTranslation().y + icon.getHeight() + 5);
		add(this.text);
		
		text.setLocation(this.text.getTranslation().x, this.text.getTranslation().y - 1);
		
		// Overwrites the initial width of 156 so the button ends 30 units past the title's right
		// edge, whatever the title's length.
		button.setSize(this.text.getTranslation().x + this.text.getWidth() + 30, button.getHeight());
	}
	
	/**
	 * Returns the button's width, which follows the title length, rather than the container's own
	 * size.
	 */
	public float getWidth() {
		return button.getWidth();
	}
	
	private void onButtonClick() {
		enqueueMessage(new GLMessage(this, "SPACE_ICON_TAP"));
	}
}
