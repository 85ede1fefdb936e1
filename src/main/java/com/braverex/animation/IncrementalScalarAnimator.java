package com.braverex.animation;

import com.braverex.glui.GLContext;

/**
 * Manage the animation for (x^2)-value interface
 */
public class IncrementalScalarAnimator {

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
	 * time elapsed from the first time [animate] is called
	 */
	private double elapsed;

	/**
	 * the animation is still alive if [alive] is true
	 */
	private boolean alive;

	/**
	 * speed accelerator. (which is constructed to ensure
	 * (acceleration) * (duration)^2 / 2 = 1)
	 */
	private double accelerator;

	/**
	 * construct an new instance of x^2 scalar animator
	 * 
	 * @param iniVal
	 *            value at times < [delay]
	 * @param desVal
	 *            value at times > [delay] + [duration]
	 * @param time
	 *            time duration of the full animation
	 * @param delay
	 *            time delay measured from the first time [animate] is called
	 */
	public IncrementalScalarAnimator(double iniVal, double desVal, double time,
			double delay) {
		this.initValue = iniVal;
		this.destValue = desVal;
		this.duration = time;
		this.delay = delay;

		elapsed = 0;
		alive = true;

		// Chosen so that accelerator * time^2 / 2 = 1, which makes dist reach 1 at the end. For
		// example, time 2 gives accelerator 0.5, dist(1) = 0.25 and dist(2) = 1.
		accelerator = 2.0 / (time * time);
	}

	/**
	 * Effectively animate the animator
	 * @param context
	 * @return the animate value
	 */
	public double animate(GLContext context) {
		if (!alive) {
			return destValue;
		}

		double timePasses = elapsed + context.elapsed;
		elapsed = timePasses;
		if (timePasses < delay) {
			return initValue;
		}
		if (timePasses < (delay + duration)) {
			// Only the local copy is shifted by the delay; elapsed keeps time measured from the
			// first call.
			timePasses -= delay;

			double dist = 0.5 * accelerator * timePasses * timePasses;
			return initValue + ((destValue - initValue) * dist);
		}

		// finally
		alive = false;
		return destValue;
	}

	public boolean isAlive() {
		return alive;
	}

	public double getSpeed() {
		// Rate of change of the value. It is 0 at the delay and grows linearly to
		// 2*(destValue-initValue)/duration at the end.
		return (destValue - initValue) * (elapsed - delay) * accelerator;
	}
}
