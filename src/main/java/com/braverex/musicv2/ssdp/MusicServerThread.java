/*
 * Runs SSDP discovery on a background thread. It joins the multicast group and sends one M-SEARCH
 * for MusicPlayer devices to port 1900. It then reads replies on local port 1989 until interrupted
 * or until a receive waits 5 seconds. Any IOException, including that timeout, ends the attempt.
 * The finally block closes the socket and clears the singleton, so the next getMusicServerThread
 * call builds a fresh thread. When a LoadingDialog is attached and the app handler exists, it also
 * posts COMPLETE_SEARCH_SERVER and finishes the dialog.
 */
package com.braverex.musicv2.ssdp;

import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class MusicServerThread extends Thread {
    private final String TAG = MusicServerThread.class.getSimpleName();
    /**
     * The standard SSDP multicast group; the query's HOST header names this same group and port
     * 1900.
     */
    private final String GROUP_IP = "239.255.255.250";
    private final int PORT_SERVER = 1900;
    private final int PORT_CLIENT = 1989;
    /**
     * Receive timeout in milliseconds. When it passes with no reply, receive throws and the search
     * ends.
     */
    private final int TIME_OUT = 5000;
    /**
     * The ST header limits replies to MusicPlayer devices, and MX 1 asks them to answer within one
     * second.
     */
    private final String query = "M-SEARCH * HTTP/1.1\r\n" +
            "HOST: 239.255.255.250:1900\r\n" +
            "ST: urn:schemas-upnp-org:device:MusicPlayer:1\r\n" +
            "MAN: \"ssdp:discover\"\r\n" +
            "MX: 1\r\n\r\n";

    private MulticastSocket multicastSocket;

    private LoadingDialog loadingDialog;

    private static MusicServerThread musicServerThread;

    public static MusicServerThread getMusicServerThread() {
        if (musicServerThread == null)
            musicServerThread = new MusicServerThread();
        return musicServerThread;
    }

    private MusicServerThread() {
    }

    @Override
    public void run() {
        super.run();
        // The finally block's stopThread interrupts this thread when it is still the stored
        // singleton, so the outer loop then exits after one pass.
        while (!Thread.interrupted()) {
            try {
                InetAddress inetAddress = InetAddress.getByName(GROUP_IP);
                multicastSocket = new MulticastSocket(PORT_CLIENT);
                multicastSocket.joinGroup(inetAddress);
                multicastSocket.setReuseAddress(true);
                multicastSocket.setSoTimeout(TIME_OUT);
                DatagramPacket sendDatagramPacket = new DatagramPacket(query.getBytes(), query.getBytes().length, inetAddress, PORT_SERVER);
                multicastSocket.send(sendDatagramPacket);

                // Read SSDP responses until interrupted or the receive times out
                while (!Thread.interrupted()) {
                    // A fresh 1000-byte buffer per reply; DatagramPacket discards any bytes beyond
                    // it.
                    byte b[] = new byte[1000];
                    DatagramPacket recvDatagramPacket = new DatagramPacket(b, b.length);

                    // Blocks up to TIME_OUT ms; the SocketTimeoutException thrown then is the
                    // usual way out of this loop.
                    multicastSocket.receive(recvDatagramPacket);

                    String hostName = recvDatagramPacket.getAddress().getHostAddress();
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (multicastSocket != null) {
                    multicastSocket.close();
                    multicastSocket = null;
                }

                stopThread();

                if (ApplicationService.appHandler != null) {
                    // COMPLETE_SEARCH_SERVER is posted only when a dialog was attached through
                    // setLoadingDialog.
                    if (loadingDialog != null) {
                        ApplicationService.appHandler.sendEmptyMessage(Constant.COMPLETE_SEARCH_SERVER);
                        loadingDialog.finish();
                    }
                }

            }
        }

    }


    /**
     * Interrupts and forgets the stored singleton. A Thread cannot be started twice, so afterwards
     * getMusicServerThread returns a new, unstarted instance.
     */
    public void stopThread() {
        if (musicServerThread != null) {
            musicServerThread.interrupt();
            musicServerThread = null;
        }
    }


    public void setLoadingDialog(LoadingDialog loadingDialog) {
        this.loadingDialog = loadingDialog;
    }
}
