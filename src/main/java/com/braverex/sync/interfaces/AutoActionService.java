/*
 * Holds the automatic actions received under the autoactions tag, one per key attribute, and
 * passes outgoing action text to the shared sync session.
 */
package com.braverex.sync.interfaces;

import android.util.Log;

import com.braverex.sync.base.Sync;
import com.braverex.sync.base.SyncBase;
import com.braverex.sync.base.SyncMap;

public class AutoActionService extends SyncBase{
	public AutoActionMap autoActionMap;

	public AutoActionService() {
		this.autoActionMap = new AutoActionMap();
		add(this.autoActionMap, "autoactions");
	}

	public void sendParams(String action) {
		Log.e("wwwwwwwwwwww", action);
		ApplicationService.syncSession.writeText(action);
	}

	public class AutoActionMap extends SyncMap {
		@Override
		public Sync createElement() {
			// SyncMap calls this for each key it has not seen, so every entry becomes an
			// AutoAction.
			return new AutoAction();
		}
	}
}
