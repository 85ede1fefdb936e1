/*
 * Detects whether this object would take pointer ownership during a detect pass. It runs the base
 * present only then, records whether it became the owner, and restores the previous owner.
 */
package com.braverex.app;

import com.braverex.glui.GLContext;
import com.braverex.glui.GLObject;
import com.braverex.glui.GLPointerState;

public class TouchDetector extends GLObject
{
    public boolean detected;
	
	public TouchDetector()
    {
        super();
		enableDetect(true);
	}
	
	@Override
	public void present(GLContext context)
	{
		if (context.pointerState == GLPointerState.PointerDetect)
		{
		    Object owner = context.owner;
            super.present(context);
            detected = context.owner == this;
            context.owner = owner;
		}		
	}	
}
