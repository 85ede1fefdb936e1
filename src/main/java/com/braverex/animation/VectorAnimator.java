package com.braverex.animation;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLVector;

/**
 * vector animation. <br>
 * <code>
 * VectorAnimator vec = new VectorAnimator(...); <br>
 * ... <br>
 * ...onRender(...): { <br>
 * ... <br>
 * vec.animate(context, v); <br>
 * }
 * </code>
 */
public class VectorAnimator {

	/**
	 * animate the vector generated to variable dest
	 * 
	 * @param context
	 *            for getting elapsed time
	 * @param dest
	 *            destination for saving the result
	 */
	public void animate(GLContext context, GLVector dest) {
	}

	/**
	 * The base animator never runs, so a caller polling it sees it finished at once.
	 */
	public boolean isAlive() {
		return false;
	}

}
