/*
 * Draws a cube of six textured unit squares, one per face, each backed by its own DynamicTexture
 * of side boxSize. Face paths and size come either from XML attributes or from a BoxItem, and both
 * constructors build the same geometry. Images are not loaded at construction: loadTextures must
 * run before render shows them, and releaseTextures frees them again.
 */
package com.braverex.app;

import android.opengl.GLES20;

import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLImage;
import com.braverex.sync.interfaces.data.BoxItem;
import com.braverex.util.Xml;

public class Box extends GLContainer {
	private GLImage front, back, left, right, up, down;
	private DynamicTexture frontTexture;
	private DynamicTexture backTexture;
	private DynamicTexture leftTexture;
	private DynamicTexture rightTexture;
	private DynamicTexture upTexture;
	private DynamicTexture downTexture;

	private int boxSize;

	public Box(Xml xml) {

		// Integer.parseInt throws NumberFormatException when the size attribute is not a decimal
		// integer, so no Box is built in that case.
		boxSize = Integer.parseInt(xml.getAttrib("size"));
		String filePath = xml.getAttrib("front");
		frontTexture = new DynamicTexture(filePath, boxSize, boxSize);
		filePath = xml.getAttrib("back");
		backTexture = new DynamicTexture(filePath, boxSize, boxSize);
		filePath = xml.getAttrib("left");
		leftTexture = new DynamicTexture(filePath, boxSize, boxSize);
		filePath = xml.getAttrib("right");
		rightTexture = new DynamicTexture(filePath, boxSize, boxSize);
		filePath = xml.getAttrib("up");
		upTexture = new DynamicTexture(filePath, boxSize, boxSize);
		filePath = xml.getAttrib("down");
		downTexture = new DynamicTexture(filePath, boxSize, boxSize);

		front = new GLImage(frontTexture);
		// All six faces share this size and origin; only the rotation differs, so each face is the
		// same square turned toward a different side.
		front.setSize(1, 1);
		front.setOrigin(-0.5f, -0.5f, -0.5f);
		front.rotate(0, 0, 0);
		// A y scale of -1 mirrors the image vertically, and every face gets the same flip.
		front.scale(1, -1, 1);

		back = new GLImage(backTexture);
		back.setSize(1, 1);
		back.setOrigin(-0.5f, -0.5f, -0.5f);
		// Side faces turn about y in 90 degree steps (front 0, left 90, back 180, right 270); up
		// and down turn about x by 90 and 270 degrees.
		back.rotate(0, 180, 0);
		back.scale(1, -1, 1);

		left = new GLImage(leftTexture);
		left.setSize(1, 1);
		left.setOrigin(-0.5f, -0.5f, -0.5f);
		left.rotate(0, 90, 0);
		left.scale(1, -1, 1);

		right = new GLImage(rightTexture);
		right.setSize(1, 1);
		right.setOrigin(-0.5f, -0.5f, -0.5f);
		right.rotate(0, 270, 0);
		right.scale(1, -1, 1);

		up = new GLImage(upTexture);
		up.setSize(1, 1);
		up.setOrigin(-0.5f, -0.5f, -0.5f);
		up.rotate(90, 0, 0);
		up.scale(1, -1, 1);

		down = new GLImage(downTexture);
		down.setSize(1, 1);
		down.setOrigin(-0.5f, -0.5f, -0.5f);
		down.rotate(270, 0, 0);
		down.scale(1, -1, 1);

	}

	/**
	 * Builds the same six faces as the XML constructor, taking size and face paths from the
	 * BoxItem getters.
	 */
	public Box(BoxItem boxItem) {
		boxSize = boxItem.getSize();
		frontTexture = new DynamicTexture(boxItem.getFront(), boxSize, boxSize);
		backTexture = new DynamicTexture(boxItem.getBack(), boxSize, boxSize);
		leftTexture = new DynamicTexture(boxItem.getLeft(), boxSize, boxSize);
		rightTexture = new DynamicTexture(boxItem.getRight(), boxSize, boxSize);
		upTexture = new DynamicTexture(boxItem.getUp(), boxSize, boxSize);
		downTexture = new DynamicTexture(boxItem.getDown(), boxSize, boxSize);

		front = new GLImage(frontTexture);
		front.setSize(1, 1);
		front.setOrigin(-0.5f, -0.5f, -0.5f);
		front.rotate(0, 0, 0);
		front.scale(1, -1, 1);

		back = new GLImage(backTexture);
		back.setSize(1, 1);
		back.setOrigin(-0.5f, -0.5f, -0.5f);
		back.rotate(0, 180, 0);
		back.scale(1, -1, 1);

		left = new GLImage(leftTexture);
		left.setSize(1, 1);
		left.setOrigin(-0.5f, -0.5f, -0.5f);
		left.rotate(0, 90, 0);
		left.scale(1, -1, 1);

		right = new GLImage(rightTexture);
		right.setSize(1, 1);
		right.setOrigin(-0.5f, -0.5f, -0.5f);
		right.rotate(0, 270, 0);
		right.scale(1, -1, 1);

		up = new GLImage(upTexture);
		up.setSize(1, 1);
		up.setOrigin(-0.5f, -0.5f, -0.5f);
		up.rotate(90, 0, 0);
		up.scale(1, -1, 1);

		down = new GLImage(downTexture);
		down.setSize(1, 1);
		down.setOrigin(-0.5f, -0.5f, -0.5f);
		down.rotate(270, 0, 0);
		down.scale(1, -1, 1);
	}

	@Override
	public void render(GLContext context) {
		// Blending is off while the faces are drawn so they render opaque, and it is switched back
		// on afterwards for whatever draws next.
		GLES20.glDisable(GLES20.GL_BLEND);
		front.present(context);
		right.present(context);
		back.present(context);
		left.present(context);
		up.present(context);
		down.present(context);
		GLES20.glEnable(GLES20.GL_BLEND);
	}

	public void releaseTextures() {
		// Each DynamicTexture skips the release when it is not loaded, so a second call, or one
		// made before loadTextures, releases nothing.
		frontTexture.releaseTexture();
		backTexture.releaseTexture();
		leftTexture.releaseTexture();
		rightTexture.releaseTexture();
		upTexture.releaseTexture();
		downTexture.releaseTexture();
	}

	public void loadTextures() {
		// The GLImage faces hold these same DynamicTexture objects, so they draw the newly loaded
		// images without being rebuilt.
		frontTexture.loadTexture();
		backTexture.loadTexture();
		leftTexture.loadTexture();
		rightTexture.loadTexture();
		upTexture.loadTexture();
		downTexture.loadTexture();
	}

	public int getBoxSize() {
		return boxSize;
	}

}
