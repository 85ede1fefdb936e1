// Stand-in for the EsptouchTask of Espressif's ESP-Touch SDK, whose interfaces the app keeps in this
// package: the SDK's encoding of the network's name and password into broadcast packets is not
// reproduced. The stand-in only collects the answers of devices (a UDP datagram to port 18266: one
// byte, then the device's 6-byte BSSID) until the time runs out or the task is interrupted.
package com.smarthome.deviceudp;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class EsptouchTask implements IEsptouchTask {
    private static final int PORT = 18266;
    private static final int TIMEOUT = 60000;
    private volatile boolean cancelled;
    private volatile DatagramSocket socket;
    private IEsptouchListener listener;

    /** The network the devices are to join; the stand-in does not send it. */
    public EsptouchTask(String apSsid, String apBssid, String apPassword) {
    }

    @Override
    public void interrupt() {
        cancelled = true;
        if (socket != null) {
            socket.close();
        }
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    /** Waits for up to expectTaskResultCount devices; with none, the list holds one failed result. */
    @Override
    public List<IEsptouchResult> executeForResults(int expectTaskResultCount) {
        List<IEsptouchResult> results = new ArrayList<>();
        long end = System.currentTimeMillis() + TIMEOUT;
        try (DatagramSocket s = new DatagramSocket(PORT)) {
            socket = s;
            byte[] buf = new byte[64];
            while (!cancelled && results.size() < expectTaskResultCount && System.currentTimeMillis() < end) {
                s.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                s.receive(packet);
                if (packet.getLength() >= 7) {
                    StringBuilder bssid = new StringBuilder();
                    for (int i = 1; i < 7; i++) {
                        bssid.append(String.format("%02x", buf[i]));
                    }
                    IEsptouchResult result = new Result(true, bssid.toString(), packet.getAddress());
                    results.add(result);
                    if (listener != null) {
                        listener.onEsptouchResultAdded(result);
                    }
                }
            }
        } catch (IOException e) {
            // time out, or the socket was closed by interrupt()
        }
        if (results.isEmpty()) {
            results.add(new Result(false, null, null));
        }
        return results;
    }

    @Override
    public IEsptouchResult executeForResult() {
        return executeForResults(1).get(0);
    }

    @Override
    public void setEsptouchListener(IEsptouchListener esptouchListener) {
        listener = esptouchListener;
    }

    private class Result implements IEsptouchResult {
        private final boolean suc;
        private final String bssid;
        private final InetAddress address;

        Result(boolean suc, String bssid, InetAddress address) {
            this.suc = suc;
            this.bssid = bssid;
            this.address = address;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public boolean isSuc() {
            return suc;
        }

        @Override
        public String getBssid() {
            return bssid;
        }

        @Override
        public InetAddress getInetAddress() {
            return address;
        }
    }
}
