package com.braverex.equalizericon;

/**
 * Dynamics is to create a dynamic reactance on the OpenGL.
 * When you set the target position and step.
 * Method Update () will update the current position with each step
 * And will automatically stop when the current position matches the targettion position.
 *
 */
public class Dynamics {
	/**
	 * The object is at rest when isToTarget is true.
	 */
	private float position;
	private boolean isToTarget;

	private int step;
	private float targetPosition;
	private static final float TOLERANCE = (float) 0.01;

	public Dynamics(int maxSize, float startPosition) {
		step = maxSize;
		position = startPosition;
		isToTarget = false;
	}

	public void setTargetPosition(float newTarget) {
		targetPosition = newTarget;
		isToTarget = false;
	}

	/**
	 * Jumping to a position stops motion until the next target is set.
	 */
	public void setPosition(float newPosition) {
		position = newPosition;
		isToTarget = true;
	}

	/**
	 * Moves one step toward the target and clamps on overshoot. For example, position 0, target 5
	 * and step 2 give 2, then 4, then 5 and rest.
	 */
	public void update() {
		if(isToTarget) return;

		if(targetPosition > position) {
			position += step;
			if(position >= targetPosition) {
				position = targetPosition;
				isToTarget = true;
			}
		} else {
			// Equal positions land here too: one step past the target, then clamped back to rest.
			position -= step;
			if(position <= targetPosition) {
				position = targetPosition;
				isToTarget = true;
			}
		}
	}

	public boolean isAtRest() {
		return isToTarget;
	}

	public void setAtRest(boolean b) {
		isToTarget = b;
	}

	public float getPosition() {
		return position;
	}

	public float getTargetPosition() {
		return targetPosition;
	}
}
