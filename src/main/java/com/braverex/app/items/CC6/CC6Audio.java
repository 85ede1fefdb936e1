/*
 * When the save mode monitor reports a change during present() and the new value is nonzero, this
 * logs and plays the CC6 beep; a change to zero stays silent.
 */
package com.braverex.app.items.CC6;

import android.util.Log;

import com.braverex.app.items.StateMonitor;
import com.braverex.glui.GLContainer;
import com.braverex.glui.GLContext;
import com.braverex.sync.interfaces.ApplicationService;

public class CC6Audio extends GLContainer {
	// define device register
	public static final int SAVE_MODE_REGISTER = 0x21;

	private StateMonitor saveModeMonitor;

	public CC6Audio(String dev) {
		saveModeMonitor = new StateMonitor(dev, SAVE_MODE_REGISTER);
	}

	public void present(GLContext gx) {
		super.present(gx);
		if (saveModeMonitor.updated()) {
			if (saveModeMonitor.getValue() != 0) {
				Log.e("VibrateSoundService", "cc6Bell.start()");
				ApplicationService.vibrateSoundService.cc6Beep();
			}
		}
	}
}
