/*
 * Threads call checkSleepMode in their loop to block while sleep mode is on, until awake clears it
 * and notifies them.
 */
package com.smarthome.main.processthread;

public abstract class ListenThread extends Thread {

	private boolean sleepMode = false;

	public synchronized void sleep() {
		sleepMode = true;
		notifyAll();
	}

	public synchronized void awake() {
		sleepMode = false;
		notifyAll();
	}

	public synchronized void checkSleepMode() {
		try {
			while (sleepMode) {
				wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
