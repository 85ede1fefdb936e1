/*
 * A GLContainer that holds a child container of FunctionIcon objects, with helpers that lay those
 * icons out in one row centred on x = 0.
 */
package com.braverex.app;

import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;

public class ContextBar extends GLContainer {

	private GLContainer displayedIcons;

	public static final int MAX_DISPLAYED_ICON = 5;

	public static final int ICON_DISTANCE = 150;

	public static final int MAX_DISPLAY_SPACE = 570;

	public ContextBar() {
		displayedIcons = new GLContainer();
		add(displayedIcons);
	}

	@Override
	public void render(GLContext context) {
		super.render(context);

	}

	private void arrangeIcons() {
		sort();
		int iconCount = displayedIcons.getCount();

		double distance = ICON_DISTANCE;

		// Spacing is 150 unless the row would take more than 570; then 570 is shared out evenly.
		// For example, 5 icons need 750, which is over 570, so distance = 114. With no icons the
		// product is 0, so this division never runs.
		if (iconCount * distance > MAX_DISPLAY_SPACE) {
			distance = (double) MAX_DISPLAY_SPACE / iconCount;
		}

		// The row starts half its span left of zero. With 5 icons at 114 apart, the icons go to
		// -228, -114, 0, 114 and 228.
		double xPosition = (iconCount - 1) * (-distance) / 2.0;

		for (int i = 0; i < displayedIcons.getCount(); i++) {
			FunctionIcon icon = (FunctionIcon) displayedIcons.getAt(i);
			icon.translate((float) xPosition, 0.0f, 0.0f);
			xPosition += distance;
		}

	}

	private void sort() {
		if (displayedIcons.getCount() < 2) {
			return;
		}
		for (int i = 0; i < displayedIcons.getCount() - 1; i++) {
			for (int j = i + 1; j < displayedIcons.getCount(); j++) {
				FunctionIcon icon1 = (FunctionIcon) displayedIcons.getAt(i);
				FunctionIcon icon2 = (FunctionIcon) displayedIcons.getAt(j);
				int _i = icon1.functionIndex;
				int _j = icon2.functionIndex;
			}
		}
	}

}
