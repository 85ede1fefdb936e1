/*
 * Checks that RequestManager hands each reply to the handler kept in ApplicationService for it, as
 * a Message tagged with a code: 501 for the folders and 516 for now playing on appHandler, and 572
 * for the now-playing list on nowplayingListHandler. The music server runs on a free local port
 * written into Constant; restore puts the address back afterwards and clears the handlers and the
 * room item. Once the server is stopped, two failed polls both reach contextFragmentHandler, while
 * appHandler gets a single 551.
 */
package com.braverex.musicv2.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.sync.interfaces.ApplicationService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.MusicServer;

/**
 * Replies reach the handlers by the code of their request; a music server that does not answer
 * the now-playing poll is reported once.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {
    private final List<Message> app = new ArrayList<>(), nowPlayingList = new ArrayList<>(), failures = new ArrayList<>();
    /**
     * Saved when the test object is built, because the test overwrites these static fields.
     */
    private final String host = Constant.HOST_SERVER_IP_MUSIC, port = Constant.PORT_SERVER_MUSIC;

    private Handler recorder(List<Message> messages) {
        return new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied, because the looper recycles a message once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void restore() {
        Constant.HOST_SERVER_IP_MUSIC = host;
        Constant.PORT_SERVER_MUSIC = port;
        ApplicationService.appHandler = ApplicationService.nowplayingListHandler = ApplicationService.contextFragmentHandler = null;
        ApplicationService.roomItem = null;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round runs up to 20 ms of the main looper, where the handlers receive their
        // messages, and sleeps 20 ms of real time for the request threads; the test fails after 5
        // s.
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static List<Integer> whats(List<Message> messages) {
        List<Integer> whats = new ArrayList<>();
        messages.forEach(message -> whats.add(message.what));
        return whats;
    }

    @Test
    public void repliesByCodeAndOneDisconnectNotice() throws Exception {
        ApplicationService.appHandler = recorder(app);
        ApplicationService.nowplayingListHandler = recorder(nowPlayingList);
        ApplicationService.contextFragmentHandler = recorder(failures);
        ApplicationService.roomItem = new RoomItem("Hall", "127.0.0.1", "9080", "", "1", 1);
        int free;
        // Port 0 asks the system for a free port; the socket is closed again so the server can
        // bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            free = socket.getLocalPort();
        }
        Constant.HOST_SERVER_IP_MUSIC = "http://127.0.0.1";
        Constant.PORT_SERVER_MUSIC = String.valueOf(free);
        MusicServer server = new MusicServer(free).start();
        RequestManager requests = new RequestManager();
        try {
            requests.getFolder();
            waitFor(() -> app.size() == 1);
            requests.getNowplayingList();
            waitFor(() -> nowPlayingList.size() == 1);
            requests.getNowPlaying();
            waitFor(() -> app.size() == 2);
        } finally {
            server.stop();
        }
        assertEquals(List.of(501, 516), whats(app));
        // The folders reply carries the server's JSON text, with Chill first.
        assertTrue(app.get(0).obj.toString().startsWith("[{\"folderName\":\"Chill\""));
        assertEquals(572, nowPlayingList.get(0).what);

        requests.getNowPlaying();
        requests.getNowPlaying();
        // With the server stopped, both polls fail and each reaches the failure handler, yet
        // appHandler gets 551 only once.
        waitFor(() -> failures.size() == 2);
        assertEquals(List.of(501, 516, 551), whats(app));
    }
}
