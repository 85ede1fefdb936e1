/*
 * Counts a duration down by each frame's elapsed time from the GL context and returns the time
 * left. Once the total passes the duration, it returns 0 and stays stopped until reset.
 */
package com.braverex.extension;

import com.braverex.glui.GLContext;

public class CountdownTimer {
	private double duration;
	private double elapsed;
	private boolean alive;

	public CountdownTimer(double duration) {
		this.duration = duration;

		elapsed = 0.0;
		alive = true;
	}

	public double count(GLContext context) {
		if (!alive)
			return 0.0;

		elapsed += context.elapsed;
		// Only a strictly greater total stops the timer. With duration 100, a total of exactly 100
		// returns 0 but stays alive.
		if (elapsed > duration) {
			alive = false;
			return 0.0;
		}

		return duration - elapsed;
	}

	public boolean isAlive() {
		return alive;
	}

	public void reset() {
		elapsed = 0.0;
		alive = true;
	}

	public void setDuration(double duration) {
		this.duration = duration;
	}
}
