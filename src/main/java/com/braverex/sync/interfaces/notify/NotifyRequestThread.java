/*
 * Background task that asks the notify service for notifications once, unless they are already
 * loaded, then waits thirty seconds before the thread ends. When they are loaded it interrupts
 * itself, so the sleep throws at once and the thread ends without waiting.
 */
package com.braverex.sync.interfaces.notify;

import com.braverex.sync.interfaces.ApplicationService;

public class NotifyRequestThread extends Thread {

    @Override
    public void run() {
        try {
            if (!ApplicationService.notifyService.isLoaded()) {
                ApplicationService.notifyService.requestNotifies();
            } else {
                interrupt();
            }
            sleep(30 * 1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
