/*
 * Hosts the OpenGL ES 2.0 scene drawn by MainRenderer and turns touch input into renderer calls.
 * Raw touches feed a ScaleGestureDetector and update the renderer's pointer position. A pinch
 * changes the renderer's field-of-view scale, a double tap resets it, and swipes enable the shared
 * Slider unless the renderer reports an item visible. The isFinishZoom flag links these paths:
 * ending a pinch sets it so the next swipe callback is dropped, and lifting the finger clears it
 * along with ApplicationService.isZoom.
 */
package com.braverex.device;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.braverex.app.Slider;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.DetectGestureListener;

public class MainSurfaceView extends GLSurfaceView implements DetectGestureListener.OnDetectGestureListener {
	private MainRenderer mainRenderer;
	private ScaleGestureDetector scaleGestureDetector;
	private DetectGestureListener detectGestureListener;
	private boolean isFinishZoom = false;

	public MainSurfaceView(Context context, float speed) {
		super(context);
		// The GLES version has to be set before setRenderer, which starts the render thread.
		setEGLContextClientVersion(2);

		mainRenderer = new MainRenderer(context, speed);
		setRenderer(mainRenderer);
		scaleGestureDetector = new ScaleGestureDetector(context,
				new ScaleDetectorListener());
		detectGestureListener = new DetectGestureListener(context, this, this);
	}

	public void takeScreen() {
		mainRenderer.takeScreen();
	}

	@Override
	public void onResume() {
		super.onResume();
		mainRenderer.showDeviceContainer();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to the pinch detector before the pointer switch, and returning true
		// below keeps the view receiving the rest of the gesture.
		scaleGestureDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mainRenderer.setPointerState(event.getX(), event.getY(), true);
			break;
		case MotionEvent.ACTION_UP:
			ApplicationService.isZoom = false;
			isFinishZoom = false;
			mainRenderer.setPointerState(event.getX(), event.getY(), false);
			break;
		case MotionEvent.ACTION_DOWN:
			mainRenderer.setPointerState(event.getX(), event.getY(), true);
			break;
		}
		return true;
	}

	@Override
	public void onSwipeRight() {
		swipeLeftRight();
	}

	@Override
	public void onSwipeLeft() {
		swipeLeftRight();
	}

	@Override
	public void onSwipeTop() {
		swipeDownUp();
	}

	@Override
	public void onSwipeBottom() {
		swipeDownUp();
	}

	@Override
	public boolean onDoubleTap(MotionEvent event) {
		mainRenderer.resetFov(true);
		return true;
	}

	private void swipeDownUp() {
		if (isFinishZoom) {
			isFinishZoom = false;
			return;
		}
		Slider.isSwipeX = false;
		if (!mainRenderer.isItemVisible()) {
			Slider.setEnableSilde(true);
		}
	}

	private void swipeLeftRight() {
		if (isFinishZoom) {
			isFinishZoom = false;
			return;
		}
		// isSwipeX records the axis for Slider: true for left or right here, false in swipeDownUp.
		Slider.isSwipeX = true;
		if (!mainRenderer.isItemVisible()) {
			Slider.setEnableSilde(true);
		}
	}

	private class ScaleDetectorListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		private double fovScale = 1;
		private double distance = 0;
		private float saveFov;

		public boolean onScale(ScaleGestureDetector detector) {
			if (mainRenderer.isItemVisible()) {
				return false;
			}
			// Mirrors the scale factor around the baseline taken at gesture start, since both
			// branches give 2*saveFov - factor; with saveFov 1.0 a factor of 1.1 yields 0.9, so
			// spreading the fingers shrinks fovScale.
			double x = Math.abs(detector.getScaleFactor() - this.saveFov);
			if (detector.getScaleFactor() > this.saveFov) {
				distance = this.saveFov - x;
			} else {
				distance = this.saveFov + x;
			}
			// A step outside the renderer's limits widened by 0.3 on each side is skipped but
			// still reported as handled.
			if (distance <= (mainRenderer.getMinFovScale() - 0.3f)
					|| distance >= (mainRenderer.getMaxFovScale() + 0.3f)) {
				return true;
			}
			fovScale *= distance;
			fovScale = Math.max(
					mainRenderer.getMinFovScale() - 0.3f,
					Math.min(fovScale, mainRenderer.getMaxFovScale() + 0.3f));
			mainRenderer.setFovScale(fovScale);
			return true;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) {
			Slider.setEnableSilde(false);
			this.fovScale = mainRenderer.getFovScale();
			this.saveFov = detector.getScaleFactor();
			return super.onScaleBegin(detector);
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			// isFinishZoom makes the next swipe callback a no-op, and a scale left in the 0.3
			// overshoot beyond either limit goes to resetFovZoomMaxMin together with that limit.
			isFinishZoom = true;
			if (mainRenderer.getFovScale() < mainRenderer.getMinFovScale()) {
				mainRenderer.resetFovZoomMaxMin(mainRenderer.getFovScale(),
						mainRenderer.getMinFovScale(), true);
			} else if (mainRenderer.getFovScale() > mainRenderer
					.getMaxFovScale()) {
				mainRenderer.resetFovZoomMaxMin(mainRenderer.getFovScale(),
						mainRenderer.getMaxFovScale(), true);
			}
			mainRenderer.setFovScaleActiveRoom(mainRenderer.getFovScale());
			super.onScaleEnd(detector);
		}
	}
}
