/*
 * Writes a two-floor music.xml into a temporary home folder, points ApplicationService.homeFolder
 * at it and checks that MusicDataService reports v2 and lists its zones. After the file is
 * deleted, a newly built service reports no v2. The original homeFolder is captured when the test
 * instance is created and restored after the test, because the path is shared static state.
 */
package com.braverex.musicv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The home's music/music.xml decides v2 (its zones) or v1 (the home server's media).
 */
@RunWith(RobolectricTestRunner.class)
public class MusicDataServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final String homeFolder = ApplicationService.homeFolder;

    @After
    public void restore() {
        ApplicationService.homeFolder = homeFolder;
    }

    @Test
    public void homesMusicFileChoosesV2() throws Exception {
        File home = folder.newFolder("home");
        File music = new File(home, "music/music.xml");
        music.getParentFile().mkdirs();
        Files.write(music.toPath(), ("<root><floor name=\"Ground\"><item name=\"Hall\" ip=\"10.0.0.5\" port=\"9081\" mac=\"m1\" id=\"7\"/>"
                + "<item name=\"Kitchen\" ip=\"10.0.0.6\" port=\"9082\" mac=\"m2\" id=\"8\"/></floor>"
                + "<floor name=\"First\"><item name=\"Bedroom\" ip=\"10.0.0.7\" port=\"9083\" mac=\"m3\" id=\"9\"/></floor></root>").getBytes());
        // Set before the service is constructed; after the deletion the test builds a new instance
        // rather than asking this one again.
        ApplicationService.homeFolder = home.getPath() + "/";
        MusicDataService service = new MusicDataService();
        assertTrue(service.isMusicV2isExists());
        // one flat list: each floor's header (type 2), then its zones (type 1)
        List<String> rows = new ArrayList<>();
        for (ServerItem item : service.getServerItems()) {
            rows.add(item.getType() == 2 ? item.getFloor() : item.getServerName() + " " + item.getServerIp() + ":" + item.getPort() + " " + item.getMAC() + " " + item.getID());
        }
        assertEquals(List.of("Ground", "Hall 10.0.0.5:9081 m1 7", "Kitchen 10.0.0.6:9082 m2 8", "First", "Bedroom 10.0.0.7:9083 m3 9"), rows);

        // Asserting that the delete succeeded makes the test fail outright if the file remains,
        // instead of letting the last check run against a file that is still there.
        assertTrue(music.delete());
        assertFalse(new MusicDataService().isMusicV2isExists());
    }
}
