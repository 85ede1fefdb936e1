package com.braverex.findserver;

import android.util.Log;

import com.braverex.data.Data;
import com.braverex.data.DataParser;
import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Thread nhan thong tin tu GW
 *
 */
public class ReceiveThread extends Thread {
    // DatagramSocket nhan thong tin tu GW.
    private DatagramSocket socket;
    // Bo dem nhan du lieu tu GW.
    private byte[] data;
    // DatagramPacket nhan du lieu.
    private DatagramPacket recivePackage;
    // Danh sach thong tin cac GW.
    private ArrayList<ServerInformation> serverInformations;

    /**
     * Appends into the same list object as ApplicationService.serverInformations, so readers of
     * that list see new gateways as they arrive.
     */
    public ReceiveThread(DatagramSocket socket) {
        this.socket = socket;
        this.serverInformations = ApplicationService.serverInformations;
        // Replies longer than 128 bytes are cut to the buffer size by receive.
        data = new byte[128];
        recivePackage = new DatagramPacket(data, data.length);
    }

    @Override
    public void run() {
        try {
            // interrupted() clears the flag. The socket's 100 ms timeout makes receive return, so
            // an interrupt is seen within roughly one timeout.
            while (!Thread.interrupted()) {
                if (socket != null) {
                    // The whole buffer is decoded later, so leftover bytes from an earlier longer
                    // reply must be cleared first.
                    Arrays.fill(data, (byte) 0);
                    try {
                        // Nhan du lieu tu GW.
                        socket.receive(recivePackage);
                        // Xu ly du lieu nhan duoc tu GW.
                        processData(recivePackage);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    Thread.sleep(10);
                } else {
                    Thread.sleep(100);
                }


            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * ham nay se xu ly data tu GW gui ve
     * @param recivePackage packet nhan ve tu GW.
     */
    private void processData(DatagramPacket recivePackage) {

        // Chuyen du lieu nhan duoc sang Data
        Data dataObject;
        // Decodes all 128 bytes with the default charset, trailing zero bytes included.
        dataObject = DataParser.parse(new String(recivePackage.getData()));
        // lay thong tin server tu du lieu nhan duoc
        ServerInformation serverInformation = null;
        try {
            serverInformation = new ServerInformation(dataObject);
        } catch (NullPointerException | NumberFormatException e) {
            e.printStackTrace();
            return;
        }
        if (!checkServerInformation(serverInformation))
            return;

        Log.e("ServerFinder", String.format("Server information: %s %s", serverInformation.getServerIP(), serverInformation.getFolder()));
        // kiem tra xem gateway do da download hay chua.
        if (ApplicationService.serverUDPItems != null) {
            for (ServerUDPItem serverUDPItem : ApplicationService.serverUDPItems) {
                // Exact, case-sensitive folder match against saved items marks the gateway as
                // download state 2.
                if (serverUDPItem.getFolderNam().equals(serverInformation.getFolder()))
                    serverInformation.setIsDownload(2);
            }
        }
        serverInformations.add(serverInformation);
    }

    /**
     * kiem tra xem GW co hop le khong.
     * @param serverInformation GW can kiem tra.
     * @return true neu GW hop le.
     */
    private boolean checkServerInformation(ServerInformation serverInformation) {
        // Only device "smh" (any case) is accepted. A duplicate is the same folder ignoring case,
        // the same IP and the same port.
        if (!("smh".equalsIgnoreCase(serverInformation.getDevice())))
            return false;
        for (ServerInformation item : serverInformations) {
            if (serverInformation.getFolder().equalsIgnoreCase(item.getFolder()) &&
                    serverInformation.getServerIP().equals(item.getServerIP()) &&
                    serverInformation.getPort() == item.getPort()) {
                return false;
            }
        }

        return true;
    }
}
