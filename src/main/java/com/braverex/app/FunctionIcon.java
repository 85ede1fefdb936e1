/*
 * A clickable icon for one function: the image, a faint upside-down copy of it as a reflection,
 * and a title below, all centred horizontally on the container's origin. Clicking the image
 * enqueues an ACTIVATE_FUNCTION message that names this icon. Pressing tints the image and
 * reflection grey until the pointer lifts or leaves.
 */
package com.braverex.app;

import com.braverex.glui.FontManager;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.smarthome.main.R;

public class FunctionIcon extends GLContainer {

	public int functionIndex;

	private GLImage icon, reflection;

	private GLImage text;

	private GLImage cover;

	private boolean active;

	private String areaID;

	private FunctionIcon functionIcon;

	public FunctionIcon(String textureName,
			String title, String areaID, int defId) {

		GLTexture texture = TextureManager.getTexture(textureName);

		// Falls back to the resource texture defId when no texture is registered under
		// textureName.
		if (texture == null) {
			texture = TextureManager.getTexture(defId);
		}
		icon = new GLImage(texture);
		icon.setLocation(-icon.getWidth() / 2.0f, -icon.getHeight()
				- 22.0f);
		icon.registerClickEvent(new GLObject.GLAction() {
			@Override
			public void onAction(GLObject object) {
				// functionIcon is set to this at the end of the constructor, before any click can
				// arrive, so the message carries this icon.
				enqueueMessage(new GLMessage(functionIcon, "ACTIVATE_FUNCTION"));
			}
		});
		icon.registerPointerEvent(new GLObject.PointerEvent() {
			@Override
			public void onPointerUp(GLContext context) {
				// reflection is assigned further down, but this handler only runs on pointer
				// events after construction, when the field is already set.
				reflection.setColor(1, 1, 1);
				icon.setColor(1, 1, 1);
				reflection.setAlpha(0.15f);
			}

			@Override
			public void onPointerLeave(GLContext context) {
				reflection.setColor(1, 1, 1);
				icon.setColor(1, 1, 1);
				reflection.setAlpha(0.15f);
			}

			@Override
			public void onPointerDown(GLContext context) {
				// Half grey darkens the pressed icon, and the reflection alpha is set back to 0.15
				// in every handler.
				reflection.setColor(0.5f, 0.5f, 0.5f);
				icon.setColor(0.5f, 0.5f, 0.5f);
				reflection.setAlpha(0.15f);					
			}
			
		});
		
		this.add(icon);

		reflection = new GLImage(icon.getTexture());
		reflection.setLocation(-reflection.getWidth() / 2.0f,
				-reflection.getHeight() + 100.0f);
		// Mirroring the y scale flips the copy upside down, and the 0.15 alpha keeps it faint.
		reflection.scale(1.0f, -1.0f, 1.0f);
		reflection.setAlpha(0.15f);
		this.add(reflection);

		text = new GLText(FontManager.TINY_FONT, title);
		text.setLocation(-text.getWidth() / 2.0f, -text.getHeight() + 8.0f);
		this.add(text);

		enableDetect(true);
		setSize(icon.getWidth(), icon.getHeight(), 1.0f);

		cover = new GLImage(TextureManager.getTexture(R.raw.white));
		cover.setAlpha(0.5f);
		cover.setLocation(-icon.getWidth() / 2.0f, -icon.getHeight()
				- 22.0f);
		cover.setSize(getSize().x, getSize().y);

		active = false;

		this.areaID = areaID;

		functionIcon = this;

	}

	private void functionTap() {

	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean getActive() {
		return active;
	}

	public String getAreaID() {
		return areaID;
	}

	public int getContextIndex() {
		return functionIndex;
	}

	@Override
	protected void pointerDown(GLContext context) {
		functionTap();
	}

}
