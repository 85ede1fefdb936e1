/*
 * Adapts an SSDP ServerItem to MusicDeviceCommon, exposing its name, ID, IP address and port so
 * the music server can be reached; each value is read from the wrapped item on each call.
 */
package com.braverex.command.sample;

import com.braverex.command.home.MusicDeviceCommon;
import com.braverex.musicv2.ssdp.ServerItem;

public class SampleMusicDeviceItem implements MusicDeviceCommon<ServerItem> {

    private ServerItem musicDeviceItem;

    public SampleMusicDeviceItem(ServerItem musicDeviceItem) {
        this.musicDeviceItem = musicDeviceItem;
    }

    @Override
    public String getDeviceName() {
        return this.musicDeviceItem.getServerName();
    }

    @Override
    public String getDeviceID() {
        return this.musicDeviceItem.getID();
    }

    @Override
    public String ip() {
        return this.musicDeviceItem.getServerIp();
    }

    @Override
    public int port() {
        // The item keeps the port as text, so parseInt converts it; for example "8080" becomes
        // 8080, and a null or non-numeric value throws NumberFormatException.
        return Integer.parseInt(this.musicDeviceItem.getPort());
    }

    @Override
    public ServerItem getDeviceObject() {
        return this.musicDeviceItem;
    }

    @Override
    public String toString() {
        return this.musicDeviceItem.toString();
    }
}
