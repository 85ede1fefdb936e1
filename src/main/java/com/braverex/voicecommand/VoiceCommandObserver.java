/*
 * Callbacks through which VoiceCommand reports recognition states, using the codes below, and
 * matched commands.
 */
package com.braverex.voicecommand;

public interface VoiceCommandObserver {
	public static final int BEGINNING_OF_SPEECH = 0;
	public static final int UNRECOGNIZE = 1;
	public static final int RECOGNIZE = 2;
	public static final int ERROR = 3;
	public void update(int state);
	public void commandUpdate(String command, String function, boolean status);
	public void onlineError(String errorMessage);
}
