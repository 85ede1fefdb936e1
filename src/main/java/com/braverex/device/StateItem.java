/*
 * Turns a rectangle given in flat surround coordinates, read from an XML element or a State
 * record, into a container placed on a unit circle around the origin. It also reports how far that
 * container lies from the shared DeviceContainer.rotation. Both loaders run the same math. The
 * horizontal position is converted into quadrant-based angles, the item is translated to the sine
 * and cosine of that angle, scaled by the span it covers and rotated by its quadrant. render
 * applies the scale before drawing the child image, and eyeAngleAt and eyeAlphaAt use the stored
 * angles to fade items away from the view direction.
 */
package com.braverex.device;

import android.opengl.Matrix;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.data.State;
import com.braverex.util.Xml;

public class StateItem extends GLContainer {
	protected GLImage stateImage;
	protected GLTexture stateTexture;
	protected String source;
	protected StateMonitor monitor = null;
	
	protected int currentState = 0;
	private int luminance = 0;
	private String type = "device";
	/**
	 * Rectangle size after a zero has been replaced by 1. setSize divides the scale by these
	 * values, so the child image, which is sized width by height, ends up at the derived scale.
	 */
	public double width, height;
	/**
	 * Horizontal position after the side offset, kept so that eyeAngleAt can recompute the angle
	 * for a shifted position.
	 */
	private double baseAngle;
	private double quarterSize;
	private double rotation;
	private double angle;
	
	public StateItem(Xml config, double quarterSize) {
		loadFromXml(config, quarterSize);
		stateTexture = new GLTexture();
	}
	
	public StateItem(State state, double quarterSize) {
		loadData(state, quarterSize);
		stateTexture = new GLTexture();
	}
	
	@Override
	public void render(GLContext context) {
		// The scale is multiplied into the current transform before the children render, so
		// stateImage, sized in raw units, is drawn at the derived scale.
		Matrix.scaleM(context.effect.getTransform(), 0, getSize().x, getSize().y, getSize().z);
		super.render(context);
	}
	
	public double eyeAngle() {
		return normalizeDegree(DeviceContainer.rotation - angle);
	}
	
	public double eyeAngleAt(double offset) {
		// Unlike eyeAngle, which uses the stored centre angle, this measures from the left edge
		// plus the offset, converted from units to degrees through quarterSize.
		return normalizeDegree(DeviceContainer.rotation - calcAngle(
				(baseAngle + offset) * 90.0 / quarterSize));
	}
	
	public double eyeAlpha() {
		return 1.0;
	}

	public double eyeAlphaAt(double offset) {
		// Example: a distance of 22.5 degrees lies in the fade band and gives 1 - 7.5 / 15 = 0.5.
		// Distances up to 15 give 1, and distances over 30 give 0.
		double ea = Math.abs(eyeAngleAt(offset));
		if (ea > 30.0) {
			return 0.0;
		} else if (ea < 15.0) {
			return 1.0;
		} else {
			return (1.0 - ((ea - 15.0) / 15.0));
		}
	}
	
	public int getCurrentState() {
		return currentState;
	}
	
	public int getLuminance() {
		return luminance;
	}
	
	public String getType() {
		return type;
	}
	
	private void loadFromXml(Xml config, double quarterSize) {
		// Parsing fails with an exception if side, left, top, width or height is missing. Only the
		// three rotations fall back to 0.
		int side = Integer.parseInt(config.getAttrib("side"));
		double x = Double.valueOf(config.getAttrib("left"));
		double y = Double.valueOf(config.getAttrib("top"));
		double w = Double.valueOf(config.getAttrib("width"));
		double h = Double.valueOf(config.getAttrib("height"));
		
		// Side 4 is shifted right by three 1024-unit spans, and side 5 is shifted down by one
		// span.
		if (side == 4) {
			x += 3 * 1024;
		} else if (side == 5) {
			y += 1024;
		}
		
		String ax = config.getAttrib("rotx");
		double rotX = 0.0;
		if (ax != null) {
			rotX = Double.valueOf(ax);
		}
		
		String ay = config.getAttrib("roty");
		double rotY = 0.0;
		if (ay != null) {
			rotY = Double.valueOf(ay);
		}
		
		String az = config.getAttrib("rotz");
		double rotZ = 0.0;
		if (az != null) {
			rotZ = Double.valueOf(az);
		}
		
		// A zero size would divide by zero in setSize and in the scale_y formula, where rhalf is
		// derived from w.
		if (w == 0.0) {
			w = 1.0;
		}
		if (h == 0.0) {
			h = 1.0;
		}
		
		width = w; height = h;
		baseAngle = x;
		this.quarterSize = quarterSize;
		double angle = x * 90.0 / quarterSize;
		rotation = calcRotation(angle);
		// The stored angle is taken at the horizontal centre (x + w / 2), while rotation comes
		// from the left edge.
		this.angle = calcAngle(((x + (w / 2.0)) * 90.0 / quarterSize));
		double angle_ = calcAngle(angle);
		double angle2 = -calcAngle(y * 90.0 / quarterSize);
		double rhalf = w * 90.0 / quarterSize;
		double alpha = angle_ * Math.PI / 180.0;
		double int_x = Math.sin(alpha);
		// At angle_ 0 the item sits at x 0, z -1, and the angle swings it around the unit circle.
		double int_z = -Math.cos(alpha);
		double int_y = Math.tan(angle2 * Math.PI / 180.0) * Math.cos(((rotation + angle_) * Math.PI) / 180.0);
		double scale_x = Math.abs(Math.cos(((angle_ + rotation) * Math.PI) / 180.0) * rhalf) / 45.0;
		// Negative, so the vertical axis is flipped. It keeps the w:h aspect ratio, since scale_x
		// is multiplied by (h units) / (w units).
		double scale_y = -scale_x * (h * 90.0 / quarterSize) / rhalf;
		
		source = config.getAttrib("source");
		stateImage = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
		stateImage.setSize((float)width, (float)height);
		stateImage.setLocation((float)int_x, (float)int_y);
		if (side == 4) {
			stateImage.rotate(-90, 0, -90);
		} else if (side == 5) {
			stateImage.rotate(90, 0, 0);
		}
		add(stateImage);
		
		translate((float)int_x, (float)int_y, (float)int_z);
		setSize((float)(scale_x / width), (float)(scale_y / height), (float)(scale_x / width));
		rotate((float)rotX, (float)(rotation + rotY), (float)rotZ);
		
		String deviceName = config.getAttrib("device");
		String currentXml = config.getAttrib("current");
		// A monitor is created only when both the device and current attributes are present.
		if (deviceName != null && currentXml != null) {
			monitor = new StateMonitor(deviceName, Integer.parseInt(currentXml));
		}
		
		String lumian = config.getAttrib("luminance");
		if (lumian != null) {
			luminance = Integer.parseInt(lumian);
		}
		
		String typeState = config.getAttrib("type");
		if (typeState != null) {
			type = typeState;
		}
	}
	private void loadData(State state, double quarterSize) {
		source = state.getSource();
		int side = state.getSide();
		double x = state.getLeft();
		double y = state.getTop();
		double w = state.getWidth();
		double h = state.getHeight();
		
		if (side == 4) {
			x += 3 * 1024;
		} else if (side == 5) {
			y += 1024;
		}
		
		if (w == 0.0) {
			w = 1.0;
		}
		if (h == 0.0) {
			h = 1.0;
		}
		
		width = w; height = h;
		baseAngle = x;
		this.quarterSize = quarterSize;
		double angle = x * 90.0 / quarterSize;
		rotation = calcRotation(angle);
		this.angle = calcAngle(((x + (w / 2.0)) * 90.0 / quarterSize));
		double angle_ = calcAngle(angle);
		double angle2 = -calcAngle(y * 90.0 / quarterSize);
		double rhalf = w * 90.0 / quarterSize;
		double alpha = angle_ * Math.PI / 180.0;
		double int_x = Math.sin(alpha);
		double int_z = -Math.cos(alpha);
		double int_y = Math.tan(angle2 * Math.PI / 180.0) * Math.cos(((rotation + angle_) * Math.PI) / 180.0);
		double scale_x = Math.abs(Math.cos(((angle_ + rotation) * Math.PI) / 180.0) * rhalf) / 45.0;
		double scale_y = -scale_x * (h * 90.0 / quarterSize) / rhalf;
		
		stateImage = new GLImage(TextureManager.loadTextureFromUI("main/empty.png"));
		stateImage.setSize((float)width, (float)height);
		stateImage.setLocation((float)int_x, (float)int_y);
		if (side == 4) {
			stateImage.rotate(-90, 0, -90);
		} else if (side == 5) {
			stateImage.rotate(90, 0, 0);
		}
		add(stateImage);
		
		translate((float)int_x, (float)int_y, (float)int_z);
		setSize((float)(scale_x / width), (float)(scale_y / height), (float)(scale_x / width));
		rotate(0f, (float)(rotation + 0.0), 0f);
		
		String deviceName = state.getDevice();
		int currentXml = state.getCurrent();
		// A current value of -1 means no monitor. This path rotates only about Y, because State
		// gives no per-axis rotation.
		if (deviceName != null && currentXml != -1) {
			monitor = new StateMonitor(deviceName, currentXml);
		}
		
		luminance = state.getLuminance();
		
		if (state.getType() != null) {
			type = state.getType();
		}
	}
	/**
	 * Adds 90 for each whole quadrant and maps the remainder through atan(r / 45 - 1). For
	 * example, 0 becomes -45, 45 becomes 0, 90 becomes 45 and 135 becomes 90. Negative input is
	 * raised by 360, but values of 360 or more are not wrapped.
	 */
	private double calcAngle(double value) {
		double angle = 0.0;
		double INC = 90.0;
		while (value < 0.0) {
			value = value + 360.0;
		}
		while (value >= INC) {
			value = value - INC;
			angle = angle + INC;
		}
		angle = angle + (Math.atan((value / 45.0) - 1.0) * 180.0 / Math.PI);
		
		return angle;
	}
	/**
	 * Subtracts 90 for each whole quadrant, then wraps values below -180. For example, 200 gives
	 * -180, and 300 gives -270 + 360 = 90.
	 */
	private double calcRotation(double value) {
		double rotation = 0.0;
		double INC = -90.0;
		while (value < 0.0) {
			value = value + 360.0;
		}
		while (value >= -INC) {
			value = value + INC;
			rotation = rotation + INC;
		}
		while (rotation < -180.0) {
			rotation = rotation + 360.0;
		}
		
		return rotation;
	}
	/**
	 * Brings the degree into the range -180 to 180 by whole turns.
	 */
	private double normalizeDegree(double degree) {
		 while (degree > 180.0) {
			 degree = degree - 360.0;
		 }
		 
		 while (degree < -180.0) {
			 degree = degree +360.0;
		 }
		 
		 return degree;
	}
}
