package com.braverex.findserver;

import android.os.Handler;
import android.util.Log;

import com.braverex.sync.interfaces.ApplicationService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * ServerFinder. Tao BroadCast message den GW.
 * Voi moi BroadCast tao 5 packet gui den GW.
 */
public class ServerFinder extends Thread {
    // Request message.
    public static final String REQUEST_TEMPLATE = "{get:devices,filter:[{device:smh}]}";
    // So luong packet gui den GW.
    public static final int MAX_COUNT = 5;
    // Port kiem tra GW.
    private int port;
    // Socket send data
    private DatagramSocket socket = null;
    // Dia chi broadcast.
    private InetAddress broadcast;
    private ReceiveThread receiveThread;
    private Handler loadingHandler;


    /**
     * Each run sends the request 5 times, 1 s apart, to broadcast port 25252. It then stops
     * listening and posts 4 to the handler if any gateway was found, or 1 if none.
     */
    public ServerFinder(Handler loadHomeHandler) {
        // Daemon, so this thread never keeps the process alive.
        this.setDaemon(true);// de thoat ra khi ung dung dung bat dong bo.
        this.loadingHandler = loadHomeHandler;

        // Resets the shared result list for every new finder; ReceiveThread appends to it.
        ApplicationService.serverInformations = new ArrayList<>();

        port = 25252;
        Log.e("serverFinder", "ServerFinder: " + ApplicationService.serverInformations.size());
    }

    @Override
    public void run() {
        try {
            getBroadcastAddress();

            int i;
            // One packet is built up front and reused for every send.
            DatagramPacket packet = new DatagramPacket(REQUEST_TEMPLATE.getBytes(), REQUEST_TEMPLATE.getBytes().length, broadcast, port);

            while (true) {

                // While the lock screen is enabled and showing, polls every 100 ms without
                // sending. The 5 rounds start only after unlock.
                if (ApplicationService.preferences.getBoolean("ENABLE_LOCK_SCREEN", false)
                        && ApplicationService.isLookScreen) {
                    Thread.sleep(100);
                    continue;
                }
                for (i = 0; i < MAX_COUNT; i++) {
                    // Neu khong co thread nao thi tao 1 socket va khoi tao 1 socket lang nghe.
                    try {
                        if (socket == null) {
                            socket = new DatagramSocket();
                            socket.setBroadcast(true);
                            socket.setReuseAddress(true);
                            // The 100 ms timeout lets ReceiveThread return from receive and notice
                            // an interrupt.
                            socket.setSoTimeout(100);
                            // Any earlier receiver is interrupted before a new one is bound to the
                            // new socket.
                            if (receiveThread != null) {
                                receiveThread.interrupt();
                            }
                            receiveThread = new ReceiveThread(socket);
                            receiveThread.start();
                            Log.e("serverFinder", "receiveThread.start: ");

                        }
                        socket.send(packet);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    Thread.sleep(1000);
                }
                // Replies arriving after the 5 rounds (about 5 s) are not collected.
                close();
                if (ApplicationService.serverInformations.size() > 0) {
                    loadingHandler.sendEmptyMessage(4);
                } else {
                    loadingHandler.sendEmptyMessage(1);
                }
                return;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ham dung socket.
     */
    private void close() {
        if (socket != null && !socket.isClosed()) {
            // Closing makes a blocked receive fail at once; the interrupt below then ends the
            // receive loop.
            socket.close();
        }
        if (receiveThread != null) {
            receiveThread.interrupt();
        }
        socket = null;
    }


    /**
     * Ham lay dia chi broadCast.
     */
    private void getBroadcastAddress() {
        try {
            // Limited broadcast, so the request reaches only the local network segment. The system
            // property smarthome.discovery sends it elsewhere (e.g. 127.0.0.1 for the stand-in).
            broadcast = InetAddress.getByName(System.getProperty("smarthome.discovery", "255.255.255.255"));
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
    }

}
