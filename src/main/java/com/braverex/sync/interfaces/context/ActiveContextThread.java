/*
 * Runs a context on a daemon thread. It writes each ContextDevice's registers through
 * deviceService in list order, which ContextItem keeps sorted by duration, pausing 200 ms between
 * devices. It then asks every server in the context to play the selected song. Air conditioners
 * get their whole register list with 100 ms between writes, unless their on/off value is 0.
 * Interruption seen in the loop condition ends the device loop early and music still plays, but an
 * InterruptedException thrown from a sleep skips the music.
 */
package com.braverex.sync.interfaces.context;

import android.util.Log;

import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;

import java.util.ArrayList;

public class ActiveContextThread extends Thread {
    private ContextItem contextItem;

    public ActiveContextThread(ContextItem item) {
        // A daemon thread does not keep the process alive.
        setDaemon(true);
        contextItem = item;
    }

    @Override
    public void run() {
        try {
            ArrayList<ContextDevice> contextDevices = contextItem.getContextDevices();
            // With no devices the thread returns at once, so music alone is never played.
            if (contextDevices.size() == 0) return;
            int i = 0;
            while (!Thread.interrupted() && i < contextDevices.size()) {
                sendCommand(contextDevices.get(i));
                i++;
                sleep(200);
            }
            playMusic();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void sendCommand(ContextDevice contextDevice) throws InterruptedException {
        // The type is compared exactly and case-sensitively.
        if ("air conditioner".equals(contextDevice.getType())) {
            sendDeviceAir(contextDevice);
        } else {
            ApplicationService.deviceService.setDeviceRegister(contextDevice.getOnOffRegister(), contextDevice.getOnOffValue(),
                    contextDevice.getDevice());
        }
    }

    private void playMusic() {
        // Music is sent only when a song object exists and at least one server is set. Every
        // server gets the same folder and position.
        if (contextItem.getSongSelected() != null && contextItem.getServerItems() != null
                && contextItem.getServerItems().size() > 0) {
            for (ServerItem serverItem : contextItem.getServerItems()) {
                RequestManager.getRequestManager().playSongContextRequest(contextItem.getSongSelected(),
                        serverItem, contextItem.getSongSelected().getFodel(),
                        contextItem.getSongSelected().getPositionSong());
                Log.e("playMusic", "playMusic: " + contextItem.getSongSelected().getServerIP()
                        +" getFodel: "+ contextItem.getSongSelected().getFodel()
                        + "position: " +contextItem.getSongSelected().getPositionSong());
            }


        }

    }

    private void sendDeviceAir(ContextDevice contextDevice) throws InterruptedException {
        // A switch-off writes only register 0, the power register, and skips the temperature and
        // other settings.
        if (contextDevice.getOnOffValue() == 0) {
            ApplicationService.deviceService.setDeviceRegister(contextDevice.getOnOffRegister(),
                    contextDevice.getOnOffValue(), contextDevice.getDevice());
            return;
        }
        for (Register data : contextDevice.getRegisters()) {
            ApplicationService.deviceService.setDeviceRegister(data.getRegister(),
                    data.getValue(),
                    contextDevice.getDevice());
            sleep(100);
        }
    }
}
