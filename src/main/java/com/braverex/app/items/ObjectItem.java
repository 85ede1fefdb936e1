/*
 * Places a flat item on a four-sided panorama and fades it by viewing angle. One of four init
 * overloads converts layout units (quarterSize units per 90 degrees) into a point on the unit
 * circle, a vertical offset, a scale and a Y rotation. It also stores the angles that eyeAngle and
 * eyeAngleAt later compare with the shared DeviceContainer.rotation. render applies the stored
 * size as a scale before its children draw, so children can be laid out in the item's own width
 * and height units.
 */
package com.braverex.app.items;

import android.opengl.Matrix;

import com.braverex.device.DeviceContainer;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.SpaceItem;
import com.braverex.sync.interfaces.data.VirtualDevice;
import com.braverex.util.Xml;

public class ObjectItem extends GLContainer {
	/**
	 * Side index from the source; values above 3 push left on by 3072 layout units in init.
	 */
	protected int side;
	public double width;
	public double height;
	public String name;
	/**
	 * Left edge in layout units after any side shift; eyeAngleAt adds offsets to it.
	 */
	private double baseAngle;
	/**
	 * Y rotation of the item's quarter as given by calcRotation: 0, -90, -180 or 90.
	 */
	private double rotation;
	/**
	 * Angle in degrees of the item's horizontal centre, as mapped by calcAngle.
	 */
	private double angle;
	/**
	 * Layout units spanning one 90-degree quarter; every conversion multiplies by 90 /
	 * quarterSize.
	 */
	private double quarterSize;
	
	/**
	 * Signed difference between the shared view rotation and the item's centre, wrapped into
	 * -180..180 so that 350 and -10 compare alike.
	 */
	public double eyeAngle() {	
		return normalizeDegree(DeviceContainer.rotation - angle);
	}
	
	public double eyeAlpha() {
		// Full opacity within 15 degrees of the view direction, zero beyond 30, linear between: at
		// 20 degrees the result is 1 - 5/15, about 0.67.
		double rotate = Math.abs(eyeAngle());
		
		if (rotate > 30)
			return 0.0;
		if (rotate < 15)
			return 1.0;
		
		return 1.0 - (rotate - 15) / 15;
	}
	
	@Override
	public void render(GLContext context) {
		// Scales the current transform by getSize(), which init sets, before children draw, so
		// child coordinates in source units land in scene units; the negative Y factor flips the
		// vertical axis.
		Matrix.scaleM(context.effect.getTransform(), 0, getSize().x, getSize().y, getSize().z);
		super.render(context);
	}
	
	/**
	 * Like eyeAngle but for a point index layout units right of the left edge; Relay passes its
	 * icon's x offset so the fade follows the icon rather than the item centre.
	 */
	public double eyeAngleAt(double index) {
		return normalizeDegree(DeviceContainer.rotation - calcAngle((baseAngle + index) * 90 / quarterSize));
	}
	
	public double eyeAlphaAt(double index) {
		// Same 15/30-degree fade as eyeAlpha, measured at that offset.
		double rotate = Math.abs(eyeAngleAt(index));
		
		if (rotate > 30)
			return 0.0;
		if (rotate < 15)
			return 1.0;
		
		return 1.0 - (rotate - 15) / 15;
	}
	
	/**
	 * Each constructor hands off to the matching init overload; all four place the item the same
	 * way and differ only in where the values come from.
	 */
	public ObjectItem(Xml device, double quarterSize) {
		init(device, quarterSize);
	}
	
	public ObjectItem(DeviceItem device, double quarterSize) {
		init(device, quarterSize);
	}
	
	public ObjectItem(VirtualDevice device, double quarterSize) {
		init(device, quarterSize);
	}
	
	public ObjectItem(SpaceItem space, double quarterSize) {
		init(space, quarterSize);
	}
	
	private void init(Xml device, double quarterSize) {
		// name, left, side, top, width and height are required attributes (a missing one makes
		// Double.valueOf or Integer.parseInt throw); rotx, roty and rotz are optional and default
		// to 0.
		name =  device.getAttrib("name");
		double left =  Double.valueOf(device.getAttrib("left"));
		int side = Integer.parseInt(device.getAttrib("side"));
		// Sides above 3 are moved 3072 layout units further along before any angle is derived.
		if (side > 3)
			left += 3072;
		double top = Double.valueOf(device.getAttrib("top"));
		double width = Double.valueOf(device.getAttrib("width"));
		double height = Double.valueOf(device.getAttrib("height"));
		double rotx   = 0.0;
		String str = device.getAttrib("rotx");
		if (str != null) 
			rotx = Double.valueOf(str);
		double roty = 0.0;
		str = device.getAttrib("roty");
		if (str != null) 
			roty = Double.valueOf(str);
		double rotz = 0.0;
		str = device.getAttrib("rotz");
		if (str != null) 
			rotz = Double.valueOf(str);

		// Zero sizes become 1 so the later divisions by this.width, this.height and the converted
		// width cannot divide by zero.
		if (width == 0)
			width = 1.0;
		if (height == 0)
			height = 1.0;
		
		this.width = width;
		this.height = height;
		this.baseAngle = left;
		
		this.quarterSize = quarterSize;
		// Example with quarterSize 1000, left 0, width 500: rotation is 0, the centre maps to
		// calcAngle(22.5) = atan(-0.5), about -26.6 degrees, and the left edge below to
		// calcAngle(0) = -45.
		this.rotation = calcRotation(left * 90 / quarterSize);
		this.angle =  calcAngle((left + width / 2) * 90 / quarterSize);
		double angle = calcAngle(left * 90 / quarterSize);
		double top0 = -calcAngle(top  * 90 / quarterSize);
		width = width * 90 / quarterSize;
		// Left edge as a point on the unit circle in the X-Z plane: -45 degrees gives (-0.707,
		// -0.707).
		double len  = Math.sin(angle * Math.PI / 180);
		double alt  = - Math.cos(angle * Math.PI / 180);
		// Vertical offset is the tangent of the negated top angle, scaled by cos(rotation +
		// angle), the same factor used for s.
		double dst  = Math.tan(top0 * Math.PI / 180) * Math.cos((rotation + angle) * Math.PI / 180);
		// Scene width: with the numbers above, width 500 becomes 45 degrees and s =
		// cos(-45)·45/45, about 0.707; adding rotation makes the cosine depend only on the
		// position within the quarter.
		double s    = Math.cos((angle + rotation) * Math.PI / 180) * width / 45;
		s = Math.abs(s);
		
		translate((float) len, (float) dst, (float) alt);
		
		// X and Z map the source width onto s; the Y expression reduces to -s / this.width, the
		// same magnitude as X but negated. With s 0.707 and width 500 each factor is about
		// 0.001414 per unit.
		setSize((float) (s / this.width), (float) (-s * (height * 90 / quarterSize) / width / this.height), (float) (s / this.width));
		// Turns the item to face its quarter, plus any roty offset.
		rotate((float) rotx, (float) (rotation + roty), (float) rotz);
	}
	
	/**
	 * Same placement as the Xml overload but also stores side on the item; this source carries no
	 * rotation, so rotx, roty and rotz stay 0.
	 */
	private void init(DeviceItem device, double quarterSize) {
		name =  device.getName();
		double left =  device.getLeft();
		int side = device.getSide();
		if ((this.side = side) > 3)
			left += 3072;
		double top = device.getTop();
		double width = device.getWidth();
		double height = device.getHeight();
		double rotx   = 0;
		double roty   = 0;
		double rotz   = 0;

		if (width == 0)
			width = 1.0;
		if (height == 0)
			height = 1.0;
		
		this.width = width;
		this.height = height;
		this.baseAngle = left;
		
		this.quarterSize = quarterSize;
		this.rotation = calcRotation(left * 90 / quarterSize);
		this.angle =  calcAngle((left + width / 2) * 90 / quarterSize);
		double angle = calcAngle(left * 90 / quarterSize);
		double top0 = -calcAngle(top  * 90 / quarterSize);
		width = width * 90 / quarterSize;
		double len  = Math.sin(angle * Math.PI / 180);
		double alt  = - Math.cos(angle * Math.PI / 180);
		double dst  = Math.tan(top0 * Math.PI / 180) * Math.cos((rotation + angle) * Math.PI / 180);
		double s    = Math.cos((angle + rotation) * Math.PI / 180) * width / 45;
		s = Math.abs(s);
		
		translate((float) len, (float) dst, (float) alt);
		
		setSize((float) (s / this.width), (float) (-s * (height * 90 / quarterSize) / width / this.height), (float) (s / this.width));
		rotate((float) rotx, (float) (rotation + roty), (float) rotz);
	}
	
	/**
	 * Same steps as the DeviceItem overload, reading a VirtualDevice.
	 */
	private void init(VirtualDevice device, double quarterSize) {
		name =  device.getName();
		double left =  device.getLeft();
		int side = device.getSide();
		if ((this.side = side) > 3)
			left += 3072;
		double top = device.getTop();
		double width = device.getWidth();
		double height = device.getHeight();
		double rotx   = 0;
		double roty   = 0;
		double rotz   = 0;

		if (width == 0)
			width = 1.0;
		if (height == 0)
			height = 1.0;
		
		this.width = width;
		this.height = height;
		this.baseAngle = left;
		
		this.quarterSize = quarterSize;
		this.rotation = calcRotation(left * 90 / quarterSize);
		this.angle =  calcAngle((left + width / 2) * 90 / quarterSize);
		double angle = calcAngle(left * 90 / quarterSize);
		double top0 = -calcAngle(top  * 90 / quarterSize);
		width = width * 90 / quarterSize;
		double len  = Math.sin(angle * Math.PI / 180);
		double alt  = - Math.cos(angle * Math.PI / 180);
		double dst  = Math.tan(top0 * Math.PI / 180) * Math.cos((rotation + angle) * Math.PI / 180);
		double s    = Math.cos((angle + rotation) * Math.PI / 180) * width / 45;
		s = Math.abs(s);
		
		translate((float) len, (float) dst, (float) alt);
		
		setSize((float) (s / this.width), (float) (-s * (height * 90 / quarterSize) / width / this.height), (float) (s / this.width));
		rotate((float) rotx, (float) (rotation + roty), (float) rotz);
	}
	
	/**
	 * Same steps as the DeviceItem overload, reading a SpaceItem.
	 */
	private void init(SpaceItem device, double quarterSize) {
		name =  device.getName();
		double left =  device.getLeft();
		int side = device.getSide();
		if ((this.side = side) > 3)
			left += 3072;
		double top = device.getTop();
		double width = device.getWidth();
		double height = device.getHeight();
		double rotx   = 0;
		double roty   = 0;
		double rotz   = 0;

		if (width == 0)
			width = 1.0;
		if (height == 0)
			height = 1.0;
		
		this.width = width;
		this.height = height;
		this.baseAngle = left;
		
		this.quarterSize = quarterSize;
		this.rotation = calcRotation(left * 90 / quarterSize);
		this.angle =  calcAngle((left + width / 2) * 90 / quarterSize);
		double angle = calcAngle(left * 90 / quarterSize);
		double top0 = -calcAngle(top  * 90 / quarterSize);
		width = width * 90 / quarterSize;
		double len  = Math.sin(angle * Math.PI / 180);
		double alt  = - Math.cos(angle * Math.PI / 180);
		double dst  = Math.tan(top0 * Math.PI / 180) * Math.cos((rotation + angle) * Math.PI / 180);
		double s    = Math.cos((angle + rotation) * Math.PI / 180) * width / 45;
		s = Math.abs(s);
		
		translate((float) len, (float) dst, (float) alt);
		
		setSize((float) (s / this.width), (float) (-s * (height * 90 / quarterSize) / width / this.height), (float) (s / this.width));
		rotate((float) rotx, (float) (rotation + roty), (float) rotz);
	}
	
    /**
     * Negatives are raised by 360, whole 90-degree quarters go to n, and the remainder r in [0,
     * 90) becomes atan(r / 45 - 1), so each quarter spans n - 45 up to n + 45. Example: 100 gives
     * n 90, r 10, atan(-0.78), about -37.9, result about 52.1.
     */
    private double calcAngle(double angle) {
    	double n = 0;
    	while (angle < 0)
    		angle += 360;
    	while (angle >= 90) {
    		angle -= 90;
    		n += 90;
    	}
    	return n + Math.atan(angle / 45 - 1) * 180 / Math.PI;
    }
    
    /**
     * Counts whole quarters as -90 each and wraps the total to at least -180: 0..89 gives 0,
     * 90..179 gives -90, 180..269 gives -180, 270..359 gives -270 + 360 = 90.
     */
    private double calcRotation(double angle) {
    	double n = 0;
    	while (angle < 0)
    		angle += 360;
    	while (angle >= 90) {
    		angle -= 90;
    		n -= 90;
    	}
    	while (n < -180) {
    		n += 360;
    	}
    	return n;
    }
    
    /**
     * Wraps into -180..180 with both ends kept, so 180 stays 180 and 540 becomes 180.
     */
    private double normalizeDegree(double degree) {
    	while (degree > 180)
    		degree -= 360;
    	while (degree < -180)
    		degree += 360;
    	return degree;
    }
}
