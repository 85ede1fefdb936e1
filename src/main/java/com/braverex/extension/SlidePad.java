/*
 * Turns pointer drags into a scroll position with momentum. The pad captures a pointer it detects,
 * follows it while held, and on release either coasts with exponentially decaying speed or eases
 * toward a page boundary or a limit. render runs checkPointer first, which calls startDrag on
 * press and startSlide on release, and then advances the position from the shared elapsed counter.
 * Vertical coordinates are flipped by the context height so that y grows upward.
 */
package com.braverex.extension;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;

public class SlidePad extends GLObject {
	/**
	 * The owner seen during detection; checkPointer hands it back, so whatever lies under the pad
	 * keeps the pointer.
	 */
	private Object previousOwner = null;

	// Limits
	private double left, top, right, bottom;

	// Constants
	private static final double DRAW_TIME = 300;
	/**
	 * Fraction of a page. If a coast would end within 0.2 page of the page it started from, the
	 * pad eases back there instead.
	 */
	private static final double DRAW_DIST = 0.2;
	private static final double MINIMUM_SPEED = 0.0001;
	private static final double DEFAULT_EXPONENT = 0.004;
	/**
	 * Distance the pointer may move from the press point before the pad takes the pointer from its
	 * owner.
	 */
	private static final double DRAG_MOVEMENT = 5;

	private boolean capture = false;
	private double exponent = DEFAULT_EXPONENT;

	// Controller
	private boolean dragging = false;
	/**
	 * Time since the press while dragging, used for average speed; time since release while
	 * sliding or easing.
	 */
	private double elapsed = 0;

	// ---------- Horizontal movement
	// Start to drag
	private double positionX = 0;
	private double startX = 0, speedX = 0;
	// Slide to stop
	private double slideX = 0;
	private double slideSpeedX = 0;
	private double exponentX = DEFAULT_EXPONENT;
	private boolean slidingX = false;
	// Forced movement (paging, limits)
	private boolean drawX = false;
	private double drawPosX = 0;
	private double drawDurationX = DRAW_TIME;
	// Calculating to find the nearest page
	private double pageX = 0;

	// ---------- Vertical movement
	// Start to drag
	private double positionY = 0;
	private double startY = 0, speedY = 0;
	// Slide to stop
	private double slideY = 0;
	private double slideSpeedY = 0;
	private double exponentY = DEFAULT_EXPONENT;
	private boolean slidingY = false;
	// Forced movement (paging, limits)
	private boolean drawY = false;
	private double drawPosY = 0;
	private double drawDurationY = DRAW_TIME;
	// Calculating to find the nearest page
	private double pageY = 0;

	private boolean limitEnabled = false;
	private boolean pagingEnabled = false;

	public SlidePad() {
		enableDetect(true);
	}

	public void setLimits(double left, double top, double right, double bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		limitEnabled = true;
	}

	public void setNoLimits() {
		limitEnabled = false;
	}

	public void setPage(double pageX, double pageY) {
		this.pageX = pageX;
		this.pageY = pageY;
		pagingEnabled = true;
	}

	public void setNoPage() {
		pagingEnabled = false;
	}

	public void setExponent(double exponent) {
		this.exponent = exponent;
	}

	public void setDefaultExponent() {
		this.exponent = DEFAULT_EXPONENT;
	}

	public double getPositionX() {
		return positionX;
	}

	public double getPositionY() {
		return positionY;
	}

	public double getPageX() {
		// Page nearest the position at the last release, not the current position. With slideX 250
		// and pageX 100, round(2.5) gives 300.
		return Math.round(slideX / pageX) * pageX;
	}

	public double getPageY() {
		return Math.round(slideY / pageY) * pageY;
	}

	@Override
	public void present(GLContext context) {
		// Save previous object owner
		if (context.pointerState == GLPointerState.PointerDetect)
			previousOwner = context.owner;
		else
			previousOwner = null;

		super.present(context);
	}

	@Override
	public void render(GLContext context) {
		checkPointer(context);

		if (dragging) {
			elapsed += context.elapsed;

			// Calc speed
			speedX = (context.pointerX - startX) / elapsed;
			speedY = (context.height - context.pointerY - startY) / elapsed;

			if (context.pointerState == GLPointerState.PointerHold && capture
					&& context.moved) {
				// Current position
				positionX += speedX * context.elapsed;
				positionY += speedY * context.elapsed;
			}
		} else {
			elapsed += context.elapsed;

			// Paging + Limit
			if (drawX) {
				// Eases from the release point to drawPosX using drawFunc, then lands exactly on
				// the target once the duration passes.
				if (elapsed > drawDurationX) {
					positionX = drawPosX;
					drawX = false;
				} else
					positionX = slideX
							+ (drawPosX - slideX)
							* drawFunc(elapsed, drawDurationX);
			} else if (slidingX) {
				// Speed decays as v0·e^(-k·t). The position is its integral, x0 + (v0 - v)/k,
				// which approaches x0 + v0/k, the tmpX value computed in startSlide.
				speedX = slideSpeedX * Math.exp(-exponentX * elapsed);
				positionX = slideX + (slideSpeedX - speedX) / exponentX;

				if (Math.abs(speedX) < MINIMUM_SPEED)
					slidingX = false;
			}

			if (drawY) {
				if (elapsed > drawDurationY) {
					positionY = drawPosY;
					drawY = false;
				} else
					positionY = slideY
							+ (drawPosY - slideY)
							* drawFunc(elapsed, drawDurationY);
			} else if (slidingY) {
				speedY = slideSpeedY * Math.exp(-exponentY * elapsed);
				positionY = slideY + (slideSpeedY - speedY) / exponentY;

				if (Math.abs(speedY) < MINIMUM_SPEED)
					slidingY = false;
			}
		}
	}

	/**
	 * Only sets the position. A coast or eased move still in progress overwrites it on the next
	 * render.
	 */
	public void resetPosition(double x, double y) {
		positionX = x;
		positionY = y;
	}

	/**
	 * Multiplies page indices by the page size: (2, 0) with pageX 100 gives x 200.
	 */
	public void resetPage(int x, int y) {
		resetPosition(x * pageX, y * pageY);
	}

	public boolean isDragging() {
		return dragging;
	}

	/**
	 * True only during an eased move, not during a momentum coast.
	 */
	public boolean isSlidingX() {
		return drawX;
	}

	public boolean isSlidingY() {
		return drawY;
	}

	private void checkPointer(GLContext context) {
		if (context.pointerState == GLPointerState.PointerDetect
				&& context.owner == this) {
			// The pad records the capture but leaves the pointer with the underlying object.
			context.owner = previousOwner;
			capture = true;
		} else if (context.pointerState == GLPointerState.PointerDown
				&& capture) {
			startDrag(context);
		} else if (context.pointerState == GLPointerState.PointerHold
				&& capture) {
			// Once the pointer moves more than 5 from the press point on either axis, clearing the
			// owner keeps the object underneath from receiving the press as its own.
			if (Math.abs(context.pointerX - startX) > DRAG_MOVEMENT
					|| Math.abs(context.height - context.pointerY - startY) > DRAG_MOVEMENT)
				context.owner = null;
		} else if (context.pointerState == GLPointerState.PointerUp && capture) {
			startSlide();
			capture = false;
		}
	}

	/**
	 * Ease-out parabola 2t/d - t²/d². It is 0 at t = 0 and reaches 1 with zero slope at t = d.
	 * With d 300 and t 150 it gives 1 - 0.25 = 0.75.
	 */
	private static double drawFunc(double elapsed, double duration) {
		return -1 / (duration * duration) * elapsed * elapsed + 2 / duration
				* elapsed;
	}

	private void startDrag(GLContext context) {
		// Set start position
		startX = context.pointerX;
		startY = context.height - context.pointerY;

		// No slide speed
		elapsed = 0;

		dragging = true;
	}

	private void startSlide() {
		// Get current position
		slideX = positionX;
		slideSpeedX = speedX;
		slideY = positionY;
		slideSpeedY = speedY;

		elapsed = 0;
		dragging = false;

		// Get exponent
		exponentX = exponentY = exponent;

		// Resting point of an unconstrained coast. With v0 0.2 and k 0.004 it lies 50 past the
		// release point.
		double tmpX = slideX + slideSpeedX / exponentX;
		double tmpY = slideY + slideSpeedY / exponentY;

		slidingX = true;
		slidingY = true;

		if (pagingEnabled) {
			// Auto scroll to page
			double targetPageX = Math.round(tmpX / pageX) * pageX;
			double posPageX;
			// When moving in the negative direction, a target that rounds above the release point
			// drops one page, and the fallback page is the ceiling instead of the floor.
			if (speedX < 0) {
				if (targetPageX > slideX)
					targetPageX -= pageX;
				posPageX = Math.ceil(slideX / pageX) * pageX;
			} else {
				if (targetPageX < slideX)
					targetPageX = Math.ceil(tmpX / pageX) * pageX;
				posPageX = Math.floor(slideX / pageX) * pageX;
			}
			double distPageX = Math.abs(tmpX - posPageX) / pageX;
			if (distPageX < DRAW_DIST) {
				slidingX = false;
				drawX = true;
				drawPosX = posPageX;
				drawDurationX = DRAW_TIME;
			} else {
				slidingX = false;
				drawX = true;
				drawPosX = targetPageX;
				drawDurationX = distPageX < 1 ? DRAW_TIME : DRAW_TIME
						* distPageX;
			}

			// The vertical axis follows the same scheme; for negative speed, a target above slideY
			// is replaced by the floor of the projected page.
			double targetPageY = Math.round(tmpY / pageY) * pageY;
			double posPageY;
			if (speedY < 0) {
				if (targetPageY > slideY)
					targetPageY = Math.floor(tmpY / pageY) * pageY;
				posPageY = Math.ceil(slideY / pageY) * pageY;
			} else {
				if (targetPageY < slideY)
					targetPageY = Math.ceil(tmpY / pageY) * pageY;
				posPageY = Math.floor(slideY / pageY) * pageY;
			}
			double distPageY = Math.abs(tmpY - posPageY) / pageY;
			if (distPageY < DRAW_DIST) {
				slidingY = false;
				drawY = true;
				drawPosY = posPageY;
				drawDurationY = DRAW_TIME;
			} else {
				slidingY = false;
				drawY = true;
				drawPosY = targetPageY;
				drawDurationY = distPageY < 1 ? DRAW_TIME : DRAW_TIME
						* distPageY;
			}
		}

		if (limitEnabled) {
			// Auto drag to limits
			if (slideX < left) {
				drawX = true;
				drawPosX = left;
				slidingX = false;
			} else if (slideX > right) {
				drawX = true;
				drawPosX = right;
				slidingX = false;
			} else if (pagingEnabled) {
				if (drawPosX < left) {
					drawPosX = left;
				} else if (drawPosX > right)
					drawPosX = right;
			} else if (tmpX < left) {
				// Raises the decay so the coast ends exactly on the limit. For slideX 50, right
				// 100 and v0 0.4, k becomes 0.4 / 50 = 0.008, and 50 + 0.4/0.008 = 100.
				exponentX = Math.abs(slideSpeedX / (left - slideX));
			} else if (tmpX > right)
				exponentX = Math.abs(slideSpeedX / (right - slideX));

			if (slideY < top) {
				drawY = true;
				drawPosY = top;
				slidingY = false;
			} else if (slideY > bottom) {
				drawY = true;
				drawPosY = bottom;
				slidingY = false;
			} else if (pagingEnabled) {
				if (drawPosY < top) {
					drawPosY = top;
				} else if (drawPosY > bottom)
					drawPosY = bottom;
			} else if (tmpY < top) {
				exponentY = Math.abs(slideSpeedY / (top - slideY));
			} else if (tmpY > bottom)
				exponentY = Math.abs(slideSpeedY / (bottom - slideY));
		}
	}
}
