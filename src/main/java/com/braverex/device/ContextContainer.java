package com.braverex.device;

import com.braverex.app.FunctionIcon;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.glui.GLPointerState;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.home.Area;
import com.braverex.sync.interfaces.home.Function;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * The room's available functions as a row of icons at the top, ending at the given margin from the
 * right edge. A tap activates a function; holding it for a second saves the room's current state
 * into it.
 */
public class ContextContainer extends GLContainer {
	private static final double SAVE_HOLD_TIME = 1000;
	private static final int TOP_MARGIN = 10;

	private int areaID;
	private int iconDistance;
	private float maxSpace;
	private int rightMargin;
	private boolean arranged = false;

	private Object heldOwner;
	private double holdTime;
	private FunctionIcon context;

	/**
	 * @param iconDistance distance between icon centres
	 * @param maxSpace widest the row may be; the icons move closer to fit
	 * @param rightMargin space kept free at the right edge
	 */
	public ContextContainer(Area area, int areaID, int iconDistance, float maxSpace, int rightMargin) {
		this.areaID = areaID;
		this.iconDistance = iconDistance;
		this.maxSpace = maxSpace;
		this.rightMargin = rightMargin;
		if (area == null)
			return;

		ArrayList<Function> areaFunctions = area.getFunctions();
		for (int i = 0; i < areaFunctions.size(); i++) {
			Function function = areaFunctions.get(i);
			if (function.getAvailable() == 0)
				continue;
			FunctionIcon icon = new FunctionIcon(
					ApplicationService.getFunctionIconUIPath(function, false),
					function.getName(), String.valueOf(areaID), R.raw.function_default);
			// The index in the area's list is what the home server knows the function by.
			icon.functionIndex = i;
			add(icon);
		}
	}

	@Override
	public void present(GLContext context) {
		if (!arranged) {
			arranged = true;
			arrange(context);
		}
		super.present(context);
		processHold(context);
	}

	@Override
	public boolean processMessage(GLMessage message) {
		if (message.message.equals("ACTIVATE_FUNCTION")) {
			ApplicationService.vibrateSoundService.vibrate();
			ApplicationService.homeService.activateFunction(areaID,
					((FunctionIcon) message.sender).functionIndex, -2, "");
			return true;
		}
		return super.processMessage(message);
	}

	public int getTotalContext() {
		return getCount();
	}

	/**
	 * @return the icon of the function waiting to be saved, or null
	 */
	public Object getContext() {
		return context;
	}

	public void saveContext() {
		if (context == null)
			return;
		ApplicationService.homeService.saveMode(areaID, context.functionIndex);
		context = null;
	}

	private void arrange(GLContext glContext) {
		int count = getCount();
		float distance = count * iconDistance > maxSpace ? maxSpace / count : iconDistance;
		float x = glContext.width - rightMargin - distance * count + distance / 2;
		// A FunctionIcon hangs its icon above its location, 22 up.
		for (int i = 0; i < count; i++) {
			FunctionIcon icon = (FunctionIcon) getAt(i);
			icon.translate(x + i * distance, TOP_MARGIN + icon.getHeight() + 22, 0);
		}
	}

	/**
	 * An icon held for SAVE_HOLD_TIME becomes the context to save, and its click is cancelled.
	 */
	private void processHold(GLContext glContext) {
		if (glContext.pointerState == GLPointerState.PointerDown) {
			heldOwner = glContext.owner;
			holdTime = 0;
		} else if (glContext.pointerState == GLPointerState.PointerHold && heldOwner != null
				&& glContext.owner == heldOwner) {
			holdTime += glContext.elapsed;
			if (holdTime < SAVE_HOLD_TIME)
				return;
			for (int i = 0; i < getCount(); i++) {
				// A FunctionIcon's first child is its icon image, the part that takes the pointer.
				FunctionIcon icon = (FunctionIcon) getAt(i);
				if (icon.getAt(0) == heldOwner) {
					ApplicationService.vibrateSoundService.vibrate();
					context = icon;
					glContext.owner = null;
				}
			}
			heldOwner = null;
		}
	}
}
