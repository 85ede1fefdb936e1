package com.braverex.animation;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLVector;

public class IncrementalVectorAnimator extends VectorAnimator {
	private IncrementalScalarAnimator xAnimator;
	private IncrementalScalarAnimator yAnimator;
	private IncrementalScalarAnimator zAnimator;

	/**
	 * construct new square-value vector animator, where the result values are
	 * constructed by square-value animators
	 * 
	 * @param iniVec
	 *            initial value
	 * @param desVec
	 *            destination vector
	 * @param duration
	 *            the time duration of the animation, <br>
	 *            the value reaches desVec after [duration]
	 * @param delay
	 *            time delay measured from the first time [animate] is called
	 */
	public IncrementalVectorAnimator( GLVector iniVec,
			GLVector desVec, double duration, double delay) {
		// All three axes share duration and delay, so the components start and finish together.
		xAnimator = new IncrementalScalarAnimator(iniVec.x, desVec.x, duration,
				delay);
		yAnimator = new IncrementalScalarAnimator(iniVec.y, desVec.y, duration,
				delay);
		zAnimator = new IncrementalScalarAnimator(iniVec.z, desVec.z, duration,
				delay);
	}

	@Override
	public boolean isAlive() {
		// True while any axis is still running.
		return xAnimator.isAlive() || yAnimator.isAlive() || zAnimator.isAlive();
	}

	@Override
	public void animate( GLContext context,  GLVector dest) {
		// Each axis animator adds context.elapsed itself, so all three advance by the same step.
		// Values are narrowed to float.
		dest.x = (float) xAnimator.animate(context);
		dest.y = (float) yAnimator.animate(context);
		dest.z = (float) zAnimator.animate(context);
	}
}
