/*
 * Shows a switch icon and label for a device named by the item; tapping writes the opposite of the
 * last seen control register value through the device service. Each present polls the relay and
 * control registers by address, swaps the icon texture when the relay value changes, and fades
 * icon and label by how far the icon's horizontal position is from the view direction.
 */
package com.braverex.app.items;

import com.braverex.app.ColorManager;
import com.braverex.glui.FontManager;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLText;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.device.DeviceRegister;
import com.braverex.util.Xml;
import com.smarthome.main.R;

public class Relay extends Device {
	private GLImage icon;
	private GLImage text;
	/**
	 * Register addresses as decimal text, parsed with Integer.parseInt on each use, so non-numeric
	 * text throws there.
	 */
	public String controlAddr;
	public String relayAddr;
	/**
	 * Last relay value applied to the icon; starts at 0, matching the initial switch_off texture.
	 */
	private int lastRelay;
	/**
	 * Last control value read; the click handler inverts it.
	 */
	private int lastControl;
	private DeviceRegister deviceRegister;
	
	public Relay(Xml device, double quarterSize) {
		super(device, quarterSize);
		controlAddr = device.getAttrib("control");
		relayAddr = device.getAttrib("relay");
		
		icon = new GLImage(TextureManager.getTexture(R.raw.switch_off));
		// An origin of minus half the icon size centres it on the item's midpoint.
		icon.setOrigin(-icon.getWidth() / 2f, -icon.getHeight() / 2f, 0);
		icon.setLocation((float) (width / 2), (float) (height / 2));
		icon.setColor(ColorManager.normalIconColor());
		icon.registerClickEvent(new GLAction() {
			@Override
			public void onAction(GLObject obj) {
				// Any value other than 1, including the initial 0, sends 1; only 1 sends 0.
				int val = (lastControl == 1) ? 0 : 1;
				
				ApplicationService.deviceService.setDeviceRegister(Integer.parseInt(controlAddr), val, getDeviceName());
			}
		});
		icon.registerPointerEvent(new PointerEvent() {

			@Override
			public void onPointerUp(GLContext context) {
				icon.setColor(ColorManager.normalIconColor());
			}

			@Override
			public void onPointerDown(GLContext context) {
				icon.setColor(ColorManager.activeIconColor());
			}

			@Override
			public void onPointerLeave(GLContext context) {
				icon.setColor(ColorManager.normalIconColor());
			}
			
		});
		add(icon);
		
		text = new GLText(FontManager.TINY_FONT, name);
		// Label is centred under the icon, shifted 3 units right and placed text height plus 30
		// below its centre.
		text.setLocation(icon.getTranslation().x - text.getWidth() / 2f + 3f,
				icon.getTranslation().y + text.getHeight() + 30f);
		text.setColor(ColorManager.normalIconColor());
		add(text);
	}
	
	/**
	 * Looks the device up by name on each call and reads the control register; falls back to 0
	 * when the item has no name or no device matches.
	 */
	public int getControlValue() {
		if (deviceRegister == null) {
			com.braverex.sync.interfaces.device.Device d = null;
			if (this.getDeviceName() != null) {
				d = ApplicationService.deviceService.getDeviceByName(this.getDeviceName());
			}
			
			if (d != null) {
				return d.getRegisterValue(Integer.parseInt(controlAddr));
			}
		}
		
		return 0;
	}
	
	public void setDeviceRegister(DeviceRegister deviceRegister) {
		this.deviceRegister = deviceRegister;
	}
	
	/**
	 * Same lookup as getControlValue, reading the relay register.
	 */
	public int getRelayValue() {
		if (deviceRegister == null) {
			com.braverex.sync.interfaces.device.Device d = null;
			if (this.getDeviceName() != null) {
				d = ApplicationService.deviceService.getDeviceByName(this.getDeviceName());
			}
			
			if (d != null) {
				return d.getRegisterValue(Integer.parseInt(relayAddr));
			}
		}
		
		return 0;
	}
	
	@Override
	public void present(GLContext context) {
		// Icon x is a layout-unit offset from the item's left edge, so the fade is measured where
		// the icon sits.
		icon.setAlpha((float) eyeAlphaAt(icon.getTranslation().x));
		text.setAlpha((float) eyeAlphaAt(icon.getTranslation().x));
		updateRelay();
		updateControl();
		super.present(context);
	}
	
	private void resetTextureDefault(int relayValue) {
		// Any nonzero relay value shows switch_on.
		if (relayValue != 0) {
			icon.setTexture(TextureManager.getTexture(R.raw.switch_on));
		} else {
			icon.setTexture(TextureManager.getTexture(R.raw.switch_off));
		}
	}
	
	private void updateControl() {
		int controlValue = getControlValue();
		if (controlValue != lastControl) {
			lastControl = controlValue;
		}
	}
	
	private void updateRelay() {
		int relayValue = getRelayValue();
		// The texture is swapped only when the value differs from the last one applied.
		if (relayValue != lastRelay) {
			lastRelay = relayValue;
			resetTextureDefault(relayValue);
		}
	}
}
