/*
 * Every 5 seconds asks acsCameraManager to check camera signals, skipping the check while the ACS
 * camera screen is shown. The loop ends when the thread is interrupted, including during sleep.
 */
package com.braverex.acs.camera;

import com.braverex.sync.interfaces.ApplicationService;

public class AcsCameraThread extends Thread {

    @Override
    public void run() {
        try {
            while (!Thread.interrupted()) {
                if (!AcsCameraActivity.isShowAcsCamera) {
                    ApplicationService.acsCameraManager.checkSignalCamera();
                }
                Thread.sleep(5000);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
