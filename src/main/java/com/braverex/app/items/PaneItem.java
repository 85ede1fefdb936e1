/*
 * Makes a tappable pane entry on the panorama for a VirtualDevice or an Xml element. Each
 * constructor builds a hidden half-transparent overlay, a label and a full-size button. The
 * button's click and the icon's pointer-up both enqueue a SHOW_PANE message carrying this item.
 * Pointer down shows the overlay and pointer leave or up hides it, on the item itself and on the
 * icon.
 */
package com.braverex.app.items;

import com.braverex.device.DeviceContainer;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLButton;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

public class PaneItem extends Device {
	private GLButton button;
	/**
	 * Self reference assigned last in each constructor; the handlers read it and only run after
	 * construction.
	 */
	private PaneItem paneItem;
	public DevicePane devicePane = null;
	private GLImage icon;
	private GLImage semi;
	private GLText text;
	
	/**
	 * super places the item; width and height here size the child images in the same source units.
	 */
	public PaneItem(VirtualDevice device,  double quarterSize) {
		super(device, quarterSize);
		int width = device.getWidth();
		int height = device.getHeight();
		
		GLTexture tex = TextureManager.loadTextureFromUI("main/empty.png");
		icon = new GLImage(tex);
		icon.setSize(width, height);
		icon.setLocation(0, 0);
		icon.registerPointerEvent(new PointerEvent() {
			@Override
			public void onPointerUp(GLContext context) {
				semi.setVisible(false);
				// Inside the handler this is the PointerEvent, so the outer item is passed through
				// paneItem.
				enqueueMessage(new GLMessage(paneItem, "SHOW_PANE"));
			}
			
			@Override
			public void onPointerDown(GLContext context) {
				semi.setVisible(true);
			}
			
			@Override
			public void onPointerLeave(GLContext context) {
				semi.setVisible(false);
			}
		});
		
		tex = TextureManager.loadTextureFromUI("main/semiwhite.png");
		semi = new GLImage(tex);
		semi.setSize(width, height);
		semi.setAlpha(0.5f);
		semi.setLocation(0, 0);
		semi.setVisible(false);
		
		text = new GLText(FontManager.BIG_FONT, device.getName());
		// Label sits below the pane: 10 units in, and text height plus 10 past its bottom edge.
		text.setLocation(10f, height + text.getHeight() + 10f);
		text.setColor(0, 1, 0);
		
		button = new GLButton(TextureManager.loadTextureFromUI("main/empty.png"),
				TextureManager.loadTextureFromUI("main/semiwhite.png"));
		button.setSize(device.getWidth(), device.getHeight());
		button.setLocation(0.0f, 0.0f);
		add(button);
		button.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject obj) {
				onSelect();
			}
		});
		paneItem = this;
	}
	
	public PaneItem(Xml device, double quarterSize) {
		super(device, quarterSize);
		String name = device.getAttrib("name");
		// width and height must be integer text here, since Integer.parseInt rejects values such
		// as 1.5 that the superclass reads as doubles.
		int width = Integer.parseInt(device.getAttrib("width"));
		int height = Integer.parseInt(device.getAttrib("height"));
		
		GLTexture tex = TextureManager.loadTextureFromUI("main/empty.png");
		icon = new GLImage(tex);
		icon.setSize(width, height);
		icon.setLocation(0, 0);
		icon.registerPointerEvent(new PointerEvent() {
			@Override
			public void onPointerUp(GLContext context) {
				semi.setVisible(false);
				enqueueMessage(new GLMessage(paneItem, "SHOW_PANE"));
			}
			
			@Override
			public void onPointerDown(GLContext context) {
				semi.setVisible(true);
			}
			
			@Override
			public void onPointerLeave(GLContext context) {
				semi.setVisible(false);
			}
		});
		
		tex = TextureManager.loadTextureFromUI("main/semiwhite.png");
		semi = new GLImage(tex);
		semi.setSize(width, height);
		semi.setAlpha(0.5f);
		semi.setLocation(0, 0);
		semi.setVisible(false);
		
		text = new GLText(FontManager.BIG_FONT, name);
		text.setLocation(10f, height + text.getHeight() + 10f);
		text.setColor(0, 1, 0);
		// Stores the side attribute on the item; isValid reads it.
		side = Integer.valueOf(device.getAttrib("side"));
		
		button = new GLButton(TextureManager.loadTextureFromUI("main/empty.png"),
				TextureManager.loadTextureFromUI("main/semiwhite.png"));
		// Button size is read again as floats, matching the icon and overlay for integer values.
		button.setSize(Float.valueOf(device.getAttrib("width")), Float.valueOf(device.getAttrib("height")));
		button.setLocation(0.0f, 0.0f);
		add(button);
		button.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject obj) {
				onSelect();
			}
		});
		paneItem = this;
	}
	
	@Override
	protected void pointerDown(GLContext context) {
		semi.setVisible(true);
	}

	@Override
	protected void pointerLeave(GLContext context) {
		semi.setVisible(false);
	}

	@Override
	protected void pointerUp(GLContext context) {
		semi.setVisible(false);
	}
	
	private void onSelect() {
		enqueueMessage(new GLMessage(paneItem, "SHOW_PANE"));
	}
	
	/**
	 * Reduces the shared rotation to 0..360 (-30 becomes 330, 400.5 becomes 40.5) and checks it
	 * against a 160-degree window per side; side 0's window wraps through 0 (280..360 and 0..80),
	 * and any other side value gives false.
	 */
	private boolean isValid() {
		double rot = 0.0;
		
		// A rotation of exactly 0 takes the else branch and becomes 360, which still falls in side
		// 0's window.
		if (DeviceContainer.rotation > 0)
			rot = DeviceContainer.rotation - (int) DeviceContainer.rotation / 360 * 360;
		else
			rot = DeviceContainer.rotation - (int) DeviceContainer.rotation / 360 * 360 + 360.0;
		return (side == 0 && (rot >= 280.0 || rot <= 80.0)) || (side == 3 && rot >= 10.0 && rot <= 170.0) ||
				(side == 2 && rot >= 100.0 && rot <= 260.0) || (side == 1 && rot >= 190.0 && rot <= 350.0);
	}

}
