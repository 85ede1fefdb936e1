/*
 * Covers how FileManager finds home XML files. Relative paths read the demo home in the assets,
 * absolute paths read the disk, and loadXmlFromHome tries ApplicationService.homeFolder before
 * falling back to the demo home. Missing or broken files give null. getListFileHome then lists the
 * downloaded homes under homeFolderServer. The test changes static ApplicationService fields, so
 * reset empties homeFolder and calls initConstant after each test.
 */
package com.braverex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.ApplicationService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @After
    public void reset() {
        ApplicationService.homeFolder = "";
        ApplicationService.initConstant();
    }

    private File write(String path, String text) throws Exception {
        File file = new File(temp.getRoot(), path);
        // Parent folders are created first, so nested paths under the temporary root can be
        // written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void readsHomeFilesAndTheDemoHome() throws Exception {
        // Relative paths (an empty home folder) read the demo home of the assets
        assertEquals("home", FileManager.loadXml("device/home.xml").getName());
        // A missing file gives null rather than an exception, both as XML and as a raw asset.
        assertNull(FileManager.loadXml("device/none.xml"));
        assertNotNull(FileManager.loadFileFromAssets("home/sync/key.xml"));
        assertNull(FileManager.loadFileFromAssets("home/sync/none.xml"));

        File home = write("HomeStation/office/language/language.xml", "<languages><language value=\"Own\"/></languages>");
        // <room> is never closed, so the text is not well-formed XML and loadXml is expected to
        // return null.
        write("HomeStation/office/device/broken.xml", "<home><room></home>");
        ApplicationService.homeFolder = temp.getRoot() + "/HomeStation/office/";
        // The root is <languages>, so the value sits on its first child.
        assertEquals("Own", FileManager.loadXml(home.getPath()).getChild().getAttrib("value"));
        assertNull(FileManager.loadXml(ApplicationService.homeFolder + "device/broken.xml"));
        assertNull(FileManager.loadXmlFromPath(ApplicationService.homeFolder + "none.xml"));
        // The home folder first, else the demo home
        assertEquals("Own", FileManager.loadXmlFromHome("language/language.xml").getChild().getAttrib("value"));
        // The office folder has no device/home.xml, so the demo home's file is read instead.
        assertEquals("home", FileManager.loadXmlFromHome("device/home.xml").getName());

        // Downloaded homes are the folders that hold a device folder
        new File(temp.getRoot(), "HomeStation/half/language").mkdirs();
        // Neither "half", which has only a language folder, nor the plain file home.zip has a
        // device folder, so office, which got one from broken.xml, is the only home listed.
        write("HomeStation/home.zip", "zip");
        ApplicationService.homeFolderServer = temp.getRoot() + "/HomeStation/";
        ArrayList<ServerUDPItem> homes = FileManager.getListFileHome();
        assertEquals(1, homes.size());
        // getFolderNam gives the folder name alone, not its full path.
        assertEquals("office", homes.get(0).getFolderNam());
    }
}
