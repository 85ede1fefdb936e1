/*
 * Drives the loading flow from launch through server discovery, PIN entry, phone naming and data
 * selection until the main screen opens, using a new AppRun for each test. Discovery is steered by
 * the smarthome.discovery system property and the offered folders by standin.folders; tearDown
 * restores the first and clears the second so each test starts from the same settings. The helpers
 * find the live fragment of a type inside LoadingActivity, wait for the PIN pad, press its digit
 * buttons and name the phone. Each test then asserts on ApplicationService's static state.
 */
package com.smarthome.loading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.dialog.ConfirmSelectDataDialog;
import com.braverex.findserver.ServerInformation;
import com.braverex.setting.PasswordDownloadDataFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.smarthome.AppRun;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Jobs 2-5: find the home servers, download a home with its PIN, add a server by QR code, the demo
 * home; from the launcher to the main screen, with the home server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final String discovery = System.getProperty("smarthome.discovery", "127.0.0.1");
    private AppRun app;

    @After
    public void tearDown() {
        System.setProperty("smarthome.discovery", discovery);
        System.clearProperty("standin.folders");
        // app stays null when a test fails before launch, and then there is nothing to close.
        if (app != null) {
            app.close();
        }
    }

    /**
     * Call once per test: each call replaces app, and tearDown closes only the AppRun held last.
     */
    private LoadingActivity launch() {
        app = new AppRun();
        // Homes downloaded by an earlier test of this JVM
        ApplicationService.serverUDPItems.clear();
        // commit writes synchronously, so launch already sees RuleStation as true.
        ApplicationService.rulesEditor.putBoolean("RuleStation", true).commit();
        app.launch();
        // Five seconds only covers the hand-over to LoadingActivity; callers wait separately for
        // discovery to finish.
        return app.waitForActivity(LoadingActivity.class, 5000);
    }

    /**
     * No server answers: the search screen (search again, QR code, demo) after ServerFinder's rounds.
     */
    private View searchScreen() {
        // Discovery is pointed away from the default address, so the search ends with no server
        // found.
        System.setProperty("smarthome.discovery", "127.0.0.2");
        LoadingActivity loading = launch();
        // The 15-second bound covers every search round failing before the search screen's
        // sampleData view exists.
        app.waitFor(() -> loading.findViewById(R.id.sampleData) != null, 15000);
        assertEquals(0, ApplicationService.serverInformations.size());
        return loading.findViewById(R.id.dataFragment);
    }

    private PasswordDownloadDataFragment pinPad() {
        // Both checks are needed, because the fragment can be attached before its view exists and
        // callers use getView straight away.
        app.waitFor(() -> fragment(PasswordDownloadDataFragment.class) != null
                && fragment(PasswordDownloadDataFragment.class).getView() != null, 15000);
        return fragment(PasswordDownloadDataFragment.class);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        // Searches the LoadingActivity returned by app.opened, which is not necessarily the top
        // activity, and skips a fragment that is being removed so an outgoing pad is never
        // returned.
        for (Fragment fragment : ((LoadingActivity) app.opened(LoadingActivity.class)).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        // Returning null lets waitFor conditions keep polling until the fragment appears.
        return null;
    }

    private void enter(PasswordDownloadDataFragment pad, String pin) {
        // Indexed by digit value: for '7', '7' - '0' = 7 picks sevenButton. Any non-digit
        // character gives an index outside 0..9 and throws.
        int[] digits = {R.id.zeroButton, R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton,
                R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.eightButton, R.id.nineButton};
        for (char digit : pin.toCharArray()) {
            pad.getView().findViewById(digits[digit - '0']).performClick();
        }
        // One idle after the last digit lets the pad act on the complete PIN.
        app.idle();
    }

    private void namePhone(String name) {
        AddPhoneNameDialog dialog = app.waitForActivity(AddPhoneNameDialog.class, 15000);
        ((EditText) dialog.findViewById(R.id.scheduleNameEdit)).setText(name);
        dialog.findViewById(R.id.okButton).performClick();
        app.idle();
    }

    /**
     * The main screen opened (the installation notice may be in front of it).
     */
    private void mainScreen(long timeoutMs) {
        app.waitFor(() -> app.opened(SmartHomeActivity.class) != null, timeoutMs);
    }

    /**
     * Jobs 2 and 3: the one server found asks for its PIN; a wrong PIN is refused, the right one
     * downloads and unpacks the home, the phone gets a name, the main screen opens on that home.
     */
    @Test
    public void downloadsTheHomeWithItsPin() {
        launch();
        PasswordDownloadDataFragment pad = pinPad();
        ServerInformation server = ApplicationService.serverInformations.get(0);
        // Server IP, port and folder are compared as one string, so a mismatch shows all three at
        // once; the port must be app.home's HTTP port.
        assertEquals("127.0.0.1:" + app.home.getHttpPort() + " home", server.getServerIP() + ":" + server.getPort() + " " + server.getFolder());

        enter(pad, "9999");
        TextView error = pad.getView().findViewById(R.id.errorPassword);
        // Compared with the language entry validation_fail, so the check follows whatever language
        // is loaded.
        app.waitFor(() -> error.getText().toString().equals(ApplicationService.languageManager.getValue("validation_fail")), 10000);
        // The refused PIN leaves the download state at 0, while a finished download reads 2 in the
        // other tests.
        assertEquals(0, server.getIsDownload());

        enter(pad, AppRun.PIN);
        namePhone("Kitchen phone");
        mainScreen(15000);
        assertEquals("Kitchen phone", ApplicationService.homePreferences.getString("phoneName", ""));
        assertTrue(ApplicationService.homePreferences.getBoolean("homeExtracted", false));
        // homeFolder is the server folder root followed by the server's folder name "home" and a
        // slash.
        assertEquals(ApplicationService.homeFolderServer + "home/", ApplicationService.homeFolder);
        assertTrue(new File(ApplicationService.homeFolder, "device/home.xml").isFile());
        assertEquals("127.0.0.1", ApplicationService.preferences.getString("serverIP", ""));
        // Room 1's name comes from the unpacked home data, which shows that the main screen loaded
        // this home.
        assertEquals("Living room", ApplicationService.homeDataService.getRoomFromID(1).getName());
    }

    /**
     * Job 3 with several servers: the list, one home downloaded, then picked as the data to use.
     */
    @Test
    public void picksOneOfSeveralHomes() {
        // With these two folders listed, the test expects "office" at index 1 of
        // serverInformations.
        System.setProperty("standin.folders", "office,home");
        LoadingActivity loading = launch();
        GridView grid = loading.findViewById(R.id.serverData);
        // Waits both for two grid entries and for the server list background to be shown, since
        // the grid alone does not mean that screen is up.
        app.waitFor(() -> grid.getAdapter().getCount() == 2 && loading.findViewById(R.id.findServerBackGround).isShown(), 15000);
        assertEquals("office", ApplicationService.serverInformations.get(1).getFolder());
        View next = loading.findViewById(R.id.nextTextView);
        // Next starts disabled and is expected to enable only once the picked home has downloaded.
        assertFalse(next.isEnabled());

        // Clicks position 1, the office entry, using a row built through getView so the click has
        // a view to report.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        enter(pinPad(), AppRun.PIN);
        app.waitFor(() -> next.isEnabled(), 15000);
        // 2 for the downloaded office entry and 0 for home, which was never picked.
        assertEquals(2, ApplicationService.serverInformations.get(1).getIsDownload());
        assertEquals(0, ApplicationService.serverInformations.get(0).getIsDownload());

        next.performClick();
        namePhone("Office phone");
        // After a download made from the list, naming the phone leads to the data selection
        // fragment rather than straight to the main screen.
        app.waitFor(() -> fragment(SelectDataLoadingActivityFragment.class) != null, 5000);
        GridView data = fragment(SelectDataLoadingActivityFragment.class).getView().findViewById(R.id.serverData);
        // Only one of the two servers was downloaded, and only that one is offered for selection.
        assertEquals(1, data.getAdapter().getCount());
        data.performItemClick(data.getAdapter().getView(0, null, data), 0, 0);
        app.waitForActivity(ConfirmSelectDataDialog.class, 5000).findViewById(R.id.okButton).performClick();
        mainScreen(15000);
        assertEquals("office", ApplicationService.homePreferences.getString("folderSelected", ""));
        assertEquals(ApplicationService.homeFolderServer + "office/", ApplicationService.homeFolder);
        assertEquals(app.home.getHttpPort(), ApplicationService.preferences.getInt("serverHttpPort", 0));
    }

    /**
     * Job 2 without an answer: the search screen; searching again finds the server.
     */
    @Test
    public void searchesAgainWhenNoneFound() {
        View search = searchScreen();
        // The default address is restored before reload is pressed, so the second search can reach
        // the server.
        System.setProperty("smarthome.discovery", discovery);
        search.findViewById(R.id.reload).performClick();
        pinPad();
        // Exactly one server after searching again, because the failed first search added none.
        assertEquals(1, ApplicationService.serverInformations.size());
    }

    /**
     * Job 4: a QR code of the server, encrypted as QRCodeScaner reads it, adds the server.
     */
    @Test
    public void addsServerFromQrCode() throws Exception {
        searchScreen().findViewById(R.id.QRCode).performClick();
        QRCodeScaner scanner = app.waitForActivity(QRCodeScaner.class, 5000);
        String json = String.format("{\"servers\":[{\"domain\":\"home.example\",\"ip\":\"127.0.0.1\",\"port\":%d,"
                + "\"folder\":\"\",\"device\":\"smh\",\"protocol\":\"http\"}]}", app.home.getHttpPort());
        // AES/CBC/NoPadding needs whole 16-byte blocks, so trailing spaces pad the ASCII JSON; for
        // example, a length of 150 grows to 160.
        while (json.length() % 16 != 0) {
            json += " ";
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The key and IV are read from the scanner's own private fields, so the code is encrypted
        // exactly as the scanner decrypts it.
        cipher.init(Cipher.ENCRYPT_MODE,
                new SecretKeySpec(((String) ReflectionHelpers.getField(scanner, "key")).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(((String) ReflectionHelpers.getField(scanner, "initVector")).getBytes(StandardCharsets.UTF_8)));
        String code = Base64.getEncoder().encodeToString(cipher.doFinal(json.getBytes(StandardCharsets.UTF_8)));

        // handleResult is called directly with a QR_CODE Result and no camera; the scanner is
        // expected to finish once it has read the code.
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.QR_CODE));
        app.idle();
        assertTrue(scanner.isFinishing());
        enter(pinPad(), AppRun.PIN);
        app.waitForActivity(AddPhoneNameDialog.class, 15000);
        // The code carried an empty folder, yet the added server's folder reads "home".
        assertEquals("home", ApplicationService.serverInformations.get(0).getFolder());
        assertEquals(2, ApplicationService.serverInformations.get(0).getIsDownload());
    }

    /**
     * Job 5: the demo home from the app's own data.
     */
    @Test
    public void opensTheDemoHome() {
        searchScreen().findViewById(R.id.sampleData).performClick();
        mainScreen(10000);
        // The demo home uses no downloaded folder, so homeFolder is empty and homeExtracted stays
        // false.
        assertEquals("", ApplicationService.homeFolder);
        assertFalse(ApplicationService.homePreferences.getBoolean("homeExtracted", false));
        assertEquals("Living room", ApplicationService.homeDataService.getRoomFromID(1).getName());
        // no home folder with music/music.xml: music v1
        assertFalse(ApplicationService.musicDataService.isMusicV2isExists());
    }
}
