/*
 * Sends discovery replies over loopback UDP to a ReceiveThread and checks which of them end up in
 * the static ApplicationService.serverInformations list. The constructor resets that list before
 * the thread exists, and each test fills serverUDPItems before starting the thread. tearDown
 * interrupts the thread, closes the socket, waits up to 2 s for it and resets serverUDPItems, so
 * the next test starts from empty static state.
 */
package com.braverex.findserver;

import static org.junit.Assert.assertEquals;

import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.ApplicationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ReceiveThreadTest {
    /**
     * Field initialisers run before the constructor body, so the socket already exists when the
     * thread is built on it.
     */
    private final DatagramSocket socket = open();
    private final ReceiveThread thread;

    public ReceiveThreadTest() {
        ApplicationService.serverInformations = new ArrayList<>();
        thread = new ReceiveThread(socket);
    }

    private static DatagramSocket open() {
        try {
            DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
            // Bounds each blocking receive on this socket to 100 ms instead of letting it wait
            // forever.
            socket.setSoTimeout(100);
            return socket;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void tearDown() throws InterruptedException {
        thread.interrupt();
        socket.close();
        thread.join(2000);
        ApplicationService.serverUDPItems = new ArrayList<>();
    }

    @Test
    public void keepsEachHomeServerOnce() throws Exception {
        // "office" is listed as a home known from before, which is why the reply whose folder is
        // office is expected to come back with isDownload 2.
        ApplicationService.serverUDPItems = new ArrayList<>(Collections.singletonList(new ServerUDPItem("office")));
        thread.start();
        String[] replies = {
                "{device:smh,ip:10.0.0.2,port:8080,protocol:http,folder:home}",
                "{device:SMH,ip:10.0.0.2,port:8080,protocol:http,folder:HOME}",
                "{device:camera,ip:10.0.0.3,port:8080,protocol:http,folder:garden}",
                "{device:smh,ip:10.0.0.2,port:eighty,protocol:http,folder:attic}",
                "not a reply",
                "{device:smh,ip:10.0.0.2,port:8081,protocol:http,folder:home}",
                "{device:smh,ip:10.0.0.4,port:8080,protocol:http,folder:office}"};
        try (DatagramSocket sender = new DatagramSocket()) {
            for (String reply : replies) {
                // Using reply.length() as the byte count is correct here only because every reply
                // is ASCII.
                sender.send(new DatagramPacket(reply.getBytes(), reply.length(), socket.getLocalSocketAddress()));
            }
        }
        long end = System.currentTimeMillis() + 5000;
        // Polls every 20 ms, for at most 5 s, until three servers are present, then checks them in
        // the order they were added.
        while (ApplicationService.serverInformations.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Same folder (any case), address and port is one server; only "smh" devices count
        ArrayList<ServerInformation> servers = ApplicationService.serverInformations;
        assertEquals(3, servers.size());
        // The 8081 reply differs from the first only in its port, so it counts as a second server.
        // The upper-case repeat, the camera, the reply with a non-numeric port and the non-JSON
        // line add nothing, which leaves three entries.
        assertEquals(8081, servers.get(1).getPort());
        // A home downloaded before is marked so
        assertEquals(0, servers.get(0).getIsDownload());
        assertEquals("office", servers.get(2).getFolder());
        assertEquals(2, servers.get(2).getIsDownload());
    }
}
