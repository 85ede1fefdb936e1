package com.braverex.animation;

import com.braverex.glui.GLContext;

/**
 * Manage the animation for quadratic (x^2)-value,
 * <br>
 * the animation begins fast, and gets slower
 */
public class DecrementalScalarAnimator {

	/**
	 * value at times < [delay]
	 */
	private double initValue;

	/**
	 * value at times > [delay] + [duration]
	 */
	private double destValue;

	/**
	 * time duration of the full animation
	 */
	private double duration;

	/**
	 * time delay measured from the first time [animate] is called
	 */
	private double delay;

	/**
	 * the animation is still alive if [alive] is true
	 */
	private boolean alive;

	/**
	 * time elapsed from the first time [animate] is called
	 */
	private double elapsed;

	/**
	 * decrementing (speed) value, constructed so that the speed reaches 0
	 * at the end of [duration]
	 */
	private double decelerator;

	/**
	 * speed at time = 0
	 */
	private double speed;

	/**
	 * Construct a new instance of DecrementalScalarAnimator
	 * @param initValue
	 *            value at times < [delay]
	 * @param destValue
	 *            value at times > [delay] + [duration]
	 * @param duration
	 *            time duration of the full animation
	 * @param delay
	 *            time delay measured from the first time [animate] is called
	 */
	public DecrementalScalarAnimator(double initValue, double destValue,
			double duration, double delay) {
		this.initValue = initValue;
		this.destValue = destValue;
		this.duration = duration;
		this.delay = delay;
		alive = true;
		elapsed = 0;

		// With dist(t) = speed*t + decelerator*t^2/2, dist(duration) = 2 - 1 = 1, so the value
		// lands on destValue and the speed is 0 there. For example, duration 2 gives speed 1,
		// decelerator -0.5 and dist(1) = 0.75.
		decelerator = -2.0 / (duration * duration);
		speed = 2.0 / duration;

	}

	/**
	 * Effectively animate the animator
	 * @param context
	 * @return the animated value
	 */
	public double animate(GLContext context) {
		// Once finished, elapsed stops advancing and every call returns destValue.
		if (!alive) {
			return destValue;
		}

		// context.elapsed is added on every call, so calling twice in one frame advances the
		// animation twice.
		double timePasses = elapsed + context.elapsed;
		elapsed = timePasses;
		if (timePasses < delay) {
			return initValue;
		}
		if (timePasses < (delay + duration)) {
			double was = timePasses - delay;
			double dist = 0.5 * decelerator * was * was + speed * was;
			return initValue + ((destValue - initValue) * dist);
		}

		alive = false;
		return destValue;
	}

	public boolean isAlive() {
		return alive;
	}

	/**
	 * Rate of change of the value at [elapsed], falling linearly from
	 * 2*(destValue-initValue)/duration to 0.
	 */
	public double getSpeed() {
		return (destValue - initValue)
				* (speed + decelerator * (elapsed - delay));
	}
}
