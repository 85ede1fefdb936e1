package com.braverex.animation;

import com.braverex.glui.GLContext;

/**
 * Linear animation from [initValue] to [destValue]
 */
public class LinearScalarAnimator {
	
	/**
	 * value at times < delay
	 */
	private double initValue;
	
	/**
	 * value at times > delay + duration
	 */
	private double destValue;
	
	/**
	 * time duration of the full animation
	 */
	private double duration;
	
	/**
	 * time delay at the beginning
	 */
	private double delay;
	
	/**
	 * elapsed time
	 */
	private double elapsed;
	
	/**
	 * the animation is still alive 
	 * if and only if [alive] is true
	 */
	private boolean alive;
	
	
	
	/**
	 * Construct a new instance of LinearScalarAnimator
	 * @param initValue
	 * 		value at times < delay
	 * @param destValue
	 * 		value at times > delay + duration
	 * @param duration
	 * 		time duration of the full animation
	 * @param delay
	 * 		time delay at the beginning
	 */
	public LinearScalarAnimator(double initValue, double destValue, double duration, double delay){
		this.initValue = initValue;
		this.destValue = destValue;
		this.duration = duration;
		this.delay = delay;
		this.elapsed = 0;
		this.alive = true;
	}
	
	/**
	 * Effectively generate new animated value
	 * @param context
	 * 		context for animation
	 * @return value of the animation
	 */
	public double animate (GLContext context){
		// Once finished, elapsed stops advancing and destValue is returned.
		if (!alive)
			return destValue;
		
		double timePasses = elapsed + context.elapsed;
		elapsed = timePasses;
		if (timePasses < delay)
			return initValue;
		// With zero duration this branch is never taken, so the division below never sees 0.
		if (timePasses < delay + duration){
			// The fraction done lies in [0, 1). For example, with delay 1 and duration 4, time 2
			// gives a quarter of the way.
			return initValue + (destValue-initValue)*( (timePasses - delay )/ duration);
		}
		
		//finally
		alive = false;
		return destValue;
	}

	
	public boolean isAlive() {
		return alive;
	}
	
	public double getSpeed(){
		// Constant rate that does not depend on elapsed; it is returned before the delay and after
		// the end too.
		return (destValue - initValue)/duration;
	}
}
