/*
 * Exercises the phones screen under Robolectric against a home server reached over a local socket.
 * A helper registers a second phone by sending an encrypted, length-framed register message. The
 * tests then read the allowed and blocked grids, tap a phone and type a PIN on the passcode
 * overlay. The grid helpers collect ClientContentFragment instances in fragment-manager order, so
 * page 0 is the allowed list and page 1 the blocked list. The clients field is set by openTile and
 * must be read again after the activity is reopened or recreated, because every helper goes
 * through it.
 */
package com.braverex.clients;

import static com.smarthome.AppRun.lang;
import static com.smarthome.AppRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.client.ClientItem;
import com.braverex.sync.network.EncryptService;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.appfragment.AppFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import standin.HomeServer;

/**
 * Job 13, the phones of the home (ClientActivity, from its tile).
 */
@RunWith(RobolectricTestRunner.class)
public class ClientActivityTest {
    /**
     * One app harness per test instance; tearDown closes it after each test.
     */
    private final AppRun app = new AppRun();
    private ClientActivity clients;

    @After
    public void tearDown() {
        app.close();
    }

    /**
     * Another phone registers with the home server on its own link, framed and encrypted as the
     * app's SyncSession does it; returns once the server has answered.
     */
    private Socket otherPhone(String name) throws Exception {
        // The key is loaded from the asset home folder, so the static folder is switched to that
        // path only while loadKey runs and then restored; other readers of homeFolder see the old
        // value once this line set finishes.
        String folder = ApplicationService.homeFolder;
        ApplicationService.homeFolder = new File("src/main/assets/home").getAbsolutePath() + "/";
        EncryptService encrypt = new EncryptService();
        encrypt.loadKey();
        ApplicationService.homeFolder = folder;
        // The %1$s placeholder fills both the name and key attributes with the same Base64 text of
        // the given name.
        String xml = String.format("<client method=\"register\" name=\"%1$s\" phone=\"0987654321\" key=\"%1$s\" os=\"0\" project=\"3\" time=\"0\"/>",
                Base64.getEncoder().encodeToString(name.getBytes(StandardCharsets.UTF_8)));
        // The fixed prefix goes ahead of the XML and is part of the plaintext that gets padded,
        // hashed and encrypted.
        byte[] text = ("2024-01-01 00:00:00-00000" + xml).getBytes(StandardCharsets.UTF_8);
        // Zero-pads the body so that body plus the 20-byte SHA-1 digest is a multiple of 16. For a
        // 100-byte body, (16 - 120 % 16) % 16 = 8, giving 108 bytes and 128 in all. The outer % 16
        // keeps an already aligned length from gaining a needless 16 bytes.
        byte[] content = Arrays.copyOf(text, text.length + (16 - (text.length + 20) % 16) % 16);
        // The digest of the padded body fills the first 20 bytes; copyOf extends with zeros that
        // the arraycopy below overwrites with the body.
        byte[] plain = Arrays.copyOf(MessageDigest.getInstance("SHA1").digest(content), 20 + content.length);
        System.arraycopy(content, 0, plain, 20, content.length);
        byte[] data = encrypt.encrypt(plain);
        Socket socket = new Socket(HomeServer.HOST, 27328);
        OutputStream output = socket.getOutputStream();
        // The frame is the ciphertext length in ASCII decimal, a colon, then the ciphertext bytes.
        output.write((data.length + ":").getBytes(StandardCharsets.US_ASCII));
        output.write(data);
        // Blocks until the first reply byte arrives, so the registration has been handled before
        // the caller opens the screen.
        socket.getInputStream().read();
        // what the server sends on goes unread
        new Thread(() -> {
            try {
                // Reads and discards everything until the socket closes; the IOException raised by
                // closing simply ends the thread.
                socket.getInputStream().transferTo(OutputStream.nullOutputStream());
            } catch (IOException e) {
                // closed
            }
        }).start();
        // The caller owns the socket; closing it also ends the drain thread.
        return socket;
    }

    /**
     * The names shown on the page of allowed (0) or blocked (1) phones.
     */
    private List<String> names(int page) {
        List<String> names = new ArrayList<>();
        GridView grid = grid(page);
        // Reads items through the adapter rather than child views, so items not laid out on screen
        // are still counted.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((ClientItem) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    private GridView grid(int page) {
        List<Fragment> pages = new ArrayList<>();
        // Only ClientContentFragment instances count as pages; their order in the manager decides
        // the page index.
        for (Fragment fragment : clients.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ClientContentFragment) {
                pages.add(fragment);
            }
        }
        // Throws if there are fewer pages than the index or the page has no view yet.
        return pages.get(page).getView().findViewById(R.id.listClient);
    }

    /**
     * Taps the first phone of the page and enters the PIN on the passcode shown over the pages.
     */
    private void change(int page, String pin) {
        // Needs at least one laid-out child, otherwise getChildAt(0) returns null.
        grid(page).performItemClick(grid(page).getChildAt(0), 0, 0);
        app.idle();
        // The passcode overlay must be visible before the PIN is typed into the client fragment
        // container.
        assertTrue(clients.findViewById(R.id.fragmentBackground).isShown());
        app.keys(clients.findViewById(R.id.clientFragment), pin);
    }

    /**
     * The list of the home's phones (without this one), asked for when the page opens; a phone is
     * blocked with the home's PIN (a wrong PIN is refused) and allowed again; this phone's name is
     * changed in the settings; with "Block new phones automatically" on, a new phone is blocked.
     */
    @Test
    public void phones() throws Exception {
        app.mainScreen();
        // Try-with-resources keeps the other phone connected through the allow and block steps and
        // closes its socket afterwards.
        try (Socket other = otherPhone("Anna's phone")) {
            clients = app.openTile(AppFragment.CLIENT_SCREEN);
            // The list arrives after the screen opens, so the test polls up to 5 seconds for the
            // registered phone on the allowed page and an empty blocked page.
            app.waitFor(() -> names(0).equals(List.of("Anna's phone")) && names(1).isEmpty(), 5000);

            // A PIN other than the home's must show the validation message while the overlay stays
            // up for another try.
            change(0, "9999");
            View error = clients.findViewById(R.id.errorPassword);
            app.waitFor(() -> error.isShown() && text(clients.findViewById(R.id.clientFragment), R.id.errorPassword)
                    .equals(lang("validation_fail")), 5000);
            // The right PIN moves the phone to the blocked page and hides the overlay.
            app.keys(clients.findViewById(R.id.clientFragment), AppRun.PIN);
            app.waitFor(() -> names(1).equals(List.of("Anna's phone")) && names(0).isEmpty()
                    && !clients.findViewById(R.id.fragmentBackground).isShown(), 5000);

            // Shows the blocked tab so the tap lands on page 1's grid.
            clients.findViewById(R.id.blacklistTab).performClick();
            app.idle();
            change(1, AppRun.PIN);
            app.waitFor(() -> names(0).equals(List.of("Anna's phone")) && names(1).isEmpty(), 5000);
        }

        clients.findViewById(R.id.settingTab).performClick();
        app.idle();
        View settings = clients.findViewById(R.id.clientFragment);
        assertEquals("Test phone", text(settings, R.id.deviceNameValue));
        settings.findViewById(R.id.deviceNameLayout).performClick();
        // Renaming runs in a separate dialog activity; the test waits for it, then for
        // ClientActivity to be back on top.
        AddPhoneNameDialog dialog = app.waitForActivity(AddPhoneNameDialog.class, 5000);
        ((EditText) dialog.findViewById(R.id.scheduleNameEdit)).setText("Kitchen tablet");
        dialog.findViewById(R.id.okButton).performClick();
        app.waitForActivity(ClientActivity.class, 5000);
        assertEquals("Kitchen tablet", text(settings, R.id.deviceNameValue));
        // The new name is also persisted in the home preferences under phoneName.
        assertEquals("Kitchen tablet", ApplicationService.homePreferences.getString("phoneName", ""));
        settings.findViewById(R.id.autoBlacklistSwitch).performClick();
        // One click on the switch; the test waits until the security manager reports 0.
        app.waitFor(() -> ApplicationService.securityManager.getAutoBlackList() == 0, 5000);
        settings.findViewById(R.id.doneTextView).performClick();
        app.idle();
        assertFalse(clients.findViewById(R.id.fragmentBackground).isShown());
        // A phone that registers after the setting changes is closed at once; reopening the tile
        // fetches the list again, and it must appear on the blocked page.
        otherPhone("Bob's phone").close();
        app.click(clients.findViewById(R.id.homeIcon));
        clients = app.openTile(AppFragment.CLIENT_SCREEN);
        app.waitFor(() -> names(1).equals(List.of("Bob's phone")), 5000);
    }

    /**
     * The screen turned while the passcode is shown: the PIN then blocks the tapped phone.
     */
    @Test
    public void passcodeAfterTurningTheScreen() throws Exception {
        app.mainScreen();
        try (Socket other = otherPhone("Anna's phone")) {
            clients = app.openTile(AppFragment.CLIENT_SCREEN);
            app.waitFor(() -> names(0).equals(List.of("Anna's phone")), 5000);
            grid(0).performItemClick(grid(0).getChildAt(0), 0, 0);
            app.idle();
            // Recreates the topmost activity, as a rotation does, while the passcode is showing;
            // the old instance is stale, so clients is read again from app.top().
            app.stack.get(app.stack.size() - 1).recreate();
            app.idle();
            clients = (ClientActivity) app.top();
            app.keys(clients.findViewById(R.id.clientFragment), AppRun.PIN);
            // The PIN typed after recreation must still block the tapped phone: one blocked client
            // and no fragment left in the passcode container.
            app.waitFor(() -> ApplicationService.clientService.getBlackListClients().size() == 1
                    && clients.getSupportFragmentManager().findFragmentById(R.id.clientFragment) == null, 5000);
            assertEquals("Anna's phone", ApplicationService.clientService.getBlackListClients().get(0).getName());
        }
    }
}
