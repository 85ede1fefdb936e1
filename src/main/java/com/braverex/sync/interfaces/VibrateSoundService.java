/*
 * Plays touch feedback and alert sounds: a short vibration with a click, a beep with vibration,
 * and a doorbell. The vibration and the click sound follow two preference flags, read in the
 * constructor and again by update.
 */
package com.braverex.sync.interfaces;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.smarthome.main.R;

public class VibrateSoundService {
	private final String KEY_IS_VIBRATE = "isVibrate";
	private final String KEY_IS_SOUND = "isSound";

	private Context context;
	private Vibrator vibrator;
	private MediaPlayer mediaPlayer;

	private boolean isVibrate;
	private boolean isSound;

	private MediaPlayer doorBell;

	private MediaPlayer cc6Bell;

	public VibrateSoundService(Context context) {
		this.context = context;
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		mediaPlayer = MediaPlayer.create(this.context, R.raw.click);
		// Without preferences both flags stay false, so vibrate() does nothing; a missing key
		// defaults to true.
		if (ApplicationService.preferences != null) {
			isVibrate = ApplicationService.preferences.getBoolean(KEY_IS_VIBRATE, true);
			isSound = ApplicationService.preferences.getBoolean(KEY_IS_SOUND, true);
		}

		doorBell = MediaPlayer.create(this.context, R.raw.doorbell);
		
		cc6Bell = MediaPlayer.create(this.context, R.raw.cc6beep);
	}

	public void vibrate() {
		if (isVibrate) {
			vibrator.vibrate(50);
		}

		// The click is skipped if it failed to load or is still playing, rather than being
		// restarted.
		if (mediaPlayer == null || mediaPlayer.isPlaying() || !isSound)
			return;
		mediaPlayer.start();
	}

	public void cc6Beep() {
		// Ignores both preference flags; a repeated call while the beep is playing does not
		// vibrate again.
		if (!cc6Bell.isPlaying()) {
			vibrator.vibrate(100);
			cc6Bell.start();
		}
	}

	public void doorBell() {
		if (!doorBell.isPlaying()) {
			doorBell.start();
		}
	}

	// Đọc lại cài đặt rung và âm thanh từ preferences
	public void update() {
		if (ApplicationService.preferences != null) {
			isVibrate = ApplicationService.preferences.getBoolean(KEY_IS_VIBRATE, true);
			isSound = ApplicationService.preferences.getBoolean(KEY_IS_SOUND, true);
		}
	}
}
