/*
 * Moves a vector in a straight line from a start to an end value. It runs three
 * LinearScalarAnimator instances, one per axis, all with the same duration and delay, so they
 * finish together; each animate call advances all three by the frame's elapsed time.
 */
package com.braverex.animation;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLVector;

public class LinearVectorAnimator extends VectorAnimator {
	private LinearScalarAnimator xAnimator;
	private LinearScalarAnimator yAnimator;
	private LinearScalarAnimator zAnimator;

	public LinearVectorAnimator(GLVector iniVec, GLVector desVec,
			double duration, double delay) {
		xAnimator = new LinearScalarAnimator(iniVec.x, desVec.x, duration,
				delay);
		yAnimator = new LinearScalarAnimator(iniVec.y, desVec.y, duration,
				delay);
		zAnimator = new LinearScalarAnimator(iniVec.z, desVec.z, duration,
				delay);
	}

	@Override
	public void animate( GLContext context,  GLVector dest) {
		// Each component is computed in double and narrowed to float when it is stored in the
		// caller's vector.
		dest.x = (float) xAnimator.animate(context);
		dest.y = (float) yAnimator.animate(context);
		dest.z = (float) zAnimator.animate(context);
	}
	
	public boolean iAlive(){
		return xAnimator.isAlive() || yAnimator.isAlive() || zAnimator.isAlive();
	}

	@Override
	public boolean isAlive(){
		return iAlive();
	}

}
