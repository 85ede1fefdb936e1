/*
 * Bridges the Android GL surface to the device view. Surface creation builds the GL effect and the
 * DeviceContainer. Size changes store logical dimensions scaled by the inverse of the given
 * scaling. Each frame measures elapsed time, advances a pointer state machine from the latest
 * touch, presents the container and applies the slider. Zoom and visibility calls are forwarded to
 * the container, so they need onSurfaceCreated to have run. A screenshot request sets a flag that
 * the next frame consumes after drawing.
 */
package com.braverex.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.braverex.app.Slider;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLEffect;
import com.braverex.glui.GLPointerState;
import com.braverex.glui.GLTexture;
import com.braverex.glui.TextureManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.Blur;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MainRenderer implements GLSurfaceView.Renderer {
	private Context context;

	// \brief OpenGL effect abstraction
	private GLEffect effect = null;

	// \brief OpenGL rendering context
	private GLContext glContext = null;
	private DeviceContainer deviceContainer = null;

	// \brief Scaling factor
	private float scale;
	private int width, height;

	private float pointerX, pointerY;
	private boolean pointerState;
	private long lastTime;
	/**
	 * Latched press flag: set by any press in setPointerState and refreshed from pointerState
	 * after each frame, so a press released before the next frame still counts for one frame.
	 */
	private boolean pressed;

	private boolean screenShoot = false;

	public MainRenderer(Context context, float scaling) {
		this.context = context;
		// A scaling of 2 gives scale 0.5, so a 1080-pixel-high surface is treated as 540 logical
		// units.
		this.scale = 1.0f / scaling;

		effect = new GLEffect();
		glContext = new GLContext();
		glContext.effect = effect;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig cfg) {
		effect.create();

		// Set last time
		lastTime = System.nanoTime();

		// Initialize objects of 3D scene
		deviceContainer = new DeviceContainer(context);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int cx, int cy) {
		// Setup display dimensions
		GLES20.glViewport(0, 0, cx, cy);
		width = (int) (cx * scale);
		height = (int) (cy * scale);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long elapsed;
		long now = System.nanoTime();
		elapsed = now - lastTime;
		// Nanoseconds converted to milliseconds and capped at 20, so after a 500 ms stall
		// animations advance by only 20.
		double elaps = elapsed / 1000000.0;
		if (elaps > 20)
			elaps = 20;
		lastTime = now;

		generateFrame(elaps);
		pressed = pointerState;

		// The capture runs after drawing, so the read pixels hold the finished frame.
		if (screenShoot) {
			screenShoot = false;
			ApplicationService.currentTextureScreen = takeScreen(gl);
		}
	}

	public void takeScreen() {
		screenShoot = true;
	}

	public void setPointerState(float x, float y, boolean state) {
		pointerX = x * scale;
		// Touch y is scaled and flipped against the logical height: with scale 0.5 and height 540,
		// a touch at y 100 becomes 490.
		pointerY = height - (y * scale);
		pointerState = state;

		if (state)
			pressed = state;
	}

	public double getFovScale() {
		return deviceContainer.getFovScale();
	}

	public void setFovScale(double scale) {
		deviceContainer.setFovScale(scale);
	}

	public double getMinFovScale() {
		return deviceContainer.getMinFovScale();
	}

	public double getMaxFovScale() {
		return deviceContainer.getMaxFovScale();
	}

	public void resetFov(boolean isDoubleClick) {
		deviceContainer.resetFov(isDoubleClick);
	}

	public void resetFovZoomMaxMin(double minFovScale, double maxFovScale,
			boolean isDoubleClick) {
		deviceContainer.resetFovZoomMaxMin(minFovScale, maxFovScale,
				isDoubleClick);
	}

	public void setFovScaleActiveRoom(double fovScale) {
		deviceContainer.setFovScaleActiveRoom(fovScale);
	}

	public void showDeviceContainer() {
		if (deviceContainer != null) {
			deviceContainer.show();
		}
	}

	public boolean isItemVisible() {
		return deviceContainer.isItemVisible();
	}

	private void generateFrame(double elapsed) {
		glContext.elapsed = elapsed;
		glContext.width = width;
		glContext.height = height;

		glContext.moved = glContext.pointerX != pointerX
				|| glContext.pointerY != pointerY;
		glContext.pointerX = pointerX;
		glContext.pointerY = pointerY;

		// Each pointer state lasts at least one frame, so even a quick tap passes through Detect,
		// Down and Up, and the slider always receives a matching touchBegan and touchEnd.
		if (glContext.pointerState == GLPointerState.PointerNone) {
			if (pressed) {
				glContext.owner = null;
				glContext.pointerState = GLPointerState.PointerDetect;
			}
		} else if (glContext.pointerState == GLPointerState.PointerDetect) {
			glContext.pointerState = GLPointerState.PointerDown;
			Slider.touchBegan(glContext);
		} else if (glContext.pointerState == GLPointerState.PointerDown) {
			if (pressed) {
				glContext.pointerState = GLPointerState.PointerHold;
			} else
				glContext.pointerState = GLPointerState.PointerUp;
		} else if (glContext.pointerState == GLPointerState.PointerHold) {
			if (!pressed) {
				glContext.pointerState = GLPointerState.PointerUp;
			}
		} else if (glContext.pointerState == GLPointerState.PointerUp) {
			Slider.touchEnd();
			glContext.pointerState = GLPointerState.PointerNone;
			glContext.owner = null;
		}
		// Update button states
		glContext.pressed = pressed;

		deviceContainer.present(glContext);
		Slider.slide(glContext);
		// The container receives the slider's Y position after the slide step, one frame behind
		// what present() used.
		deviceContainer.setPositionY(Slider.positionY);
    }

	private GLTexture takeScreen(GL10 gl) {
		// Dividing by scale recovers the physical surface size in pixels for glReadPixels.
		int capWidth = (int) (width / scale);
		int capHeight = (int) (height / scale);
		int size = capWidth * capHeight;

		ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(size * 4);
		pixelBuffer.order(ByteOrder.nativeOrder());
		gl.glReadPixels(0, 0, capWidth, capHeight, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
		int[] pixels = new int[size];
		// RGBA bytes read as native-order ints do not match the ARGB layout Bitmap.setPixels
		// expects, which is why red and blue are swapped below.
		pixelBuffer.asIntBuffer().get(pixels);

		Bitmap img = Bitmap.createBitmap(capWidth, capHeight,
				Bitmap.Config.RGB_565);
		// Start at the last row with a negative stride to flip vertically
		img.setPixels(pixels, size - capWidth, -capWidth, 0, 0, capWidth,
				capHeight);
		short[] buffer = new short[size];
		ShortBuffer sBuffer = ShortBuffer.wrap(buffer);
		img.copyPixelsToBuffer(sBuffer);

		// Swap red and blue channels of each 5-6-5 pixel
		for (int i = 0; i < size; ++i) {
			short v = buffer[i];
			int temp = v & 0x7E0;
			temp |= (v & 0x1F) << 11;
			temp |= (v & 0xF800) >> 11;
			buffer[i] = (short) temp;
		}

		sBuffer.rewind();
		img.copyPixelsFromBuffer(sBuffer);

		// The corrected, blurred capture becomes a texture that onDrawFrame stores in
		// ApplicationService.currentTextureScreen.
		return TextureManager.convertBitmapToTexture(Blur.fastblur(img, 30));
	}
}
