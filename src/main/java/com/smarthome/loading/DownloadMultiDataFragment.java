/*
 * Shows the servers held in ApplicationService.serverInformations in a grid and drives the
 * download of each server's data through message codes handled by LoadingHandler. Tapping an entry
 * that is not yet downloaded records its position and folder and opens the password screen. A
 * SEND_PASS message then starts that server's download, and the download thread reports back with
 * START_DOWNLOAD, DOWNLOADING and DOWNLOAD_COMPLETED. On completion, connection settings are
 * written to a per-folder SharedPreferences file and home.zip is extracted. START_DATA,
 * SHOW_HOME_DEFAULT and FILE_NOT_FOUND start the service and open SmartHomeActivity after a delay,
 * and most state is shared through static fields of ApplicationService.
 */
package com.smarthome.loading;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.findserver.ServerInformation;
import com.braverex.setting.PasswordDownloadDataFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadMultiDataFragment extends Fragment {
    /**
     * Message codes for Message.what. LoadHomeThread sends DOWNLOAD_COMPLETED, START_DOWNLOAD,
     * DOWNLOADING, AUTHENTICATION_ERROR, FILE_NOT_FOUND, NOT_CONNECT_TO_SERVER and
     * CONNECTED_SERVER_FAIL, so the values must stay distinct from each other and from the literal
     * 2222 used in the handler.
     */
    public static final int FIND_SUCCESS_SERVER = 4;
    public static final int NOT_FOUND_SERVER = 1;
    public static final int CONNECTED_SERVER_FAIL = 2;
    public static final int DOWNLOADING = 5;
    public static final int DOWNLOAD_COMPLETED = 6;
    public static final int UNZIP_ERROR = 8;
    public static final int UNZIP_COMPLETED = 7;
    public static final int SEND_PASS = 12;
    public static final int AUTHENTICATION_ERROR = 9;
    public static final int FILE_NOT_FOUND = 10;
    public static final int NOT_CONNECT_TO_SERVER = 11;
    public static final int START_DOWNLOAD = 13;
    public static final int START_DATA = 14;
    public static final int SHOW_HOME_DEFAULT = 3;
    private GridView serverData;
    /**
     * Index into ApplicationService.serverInformations of the last tapped row. SEND_PASS starts
     * the download for it, START_DOWNLOAD compares against it, and saveValidation falls back to
     * its entry.
     */
    private int currentServerData;
    private AddServerDataAdapter addServerDataAdapter;
    private TextView cancelTextView;
    private TextView nextTextView;
    private TextView title;
    /**
     * Thread of the most recently started download, kept so that START_DATA can interrupt it.
     */
    private LoadHomeThread loadHomeThread;

    public static DownloadMultiDataFragment newInstance() {
        return new DownloadMultiDataFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.download_multi_data_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        serverData = view.findViewById(R.id.serverData);
        cancelTextView = view.findViewById(R.id.cancelTextView);
        nextTextView = view.findViewById(R.id.nextTextView);

        // The adapter below is built over serverInformations, not over the list loaded here. Grid
        // positions are therefore indexes into serverInformations, and every handler case relies
        // on that.
        ApplicationService.serverUDPItems = FileManager.getListFileHome();
        addServerDataAdapter = new AddServerDataAdapter(getContext(), ApplicationService.serverInformations);
        serverData.setAdapter(addServerDataAdapter);
    }

    private void setAction() {
        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ServerInformation sv = ApplicationService.serverInformations.get(position);
                // Only rows in the NOT_DOWNLOAD state react. A row that is downloading or done
                // ignores taps, so the grid cannot start a second download for the same server.
                if (sv.getIsDownload() == LoadHomeThread.NOT_DOWNLOAD) {
                    currentServerData = position;
                    // The chosen folder is stored in the shared static field before the password
                    // screen replaces the frame.
                    ApplicationService.folderDataSelected = sv.getFolder();
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                    transaction.replace(R.id.changePasswordFrame, PasswordDownloadDataFragment.newInstance());
                    transaction.commit();
                }
            }
        });
    }

    /**
     * Enables Next at full opacity as soon as one server has DONE_DOWNLOAD; otherwise it is
     * disabled and dimmed to 0.4. With an empty list, Next is disabled.
     */
    private void initNextButton() {
        for (ServerInformation sv : ApplicationService.serverInformations) {
            if (sv.getIsDownload() == LoadHomeThread.DONE_DOWNLOAD) {
                nextTextView.setEnabled(true);
                nextTextView.setAlpha(1f);
                return;
            }
        }
        nextTextView.setEnabled(false);
        nextTextView.setAlpha(0.4f);
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the runnable runs no sooner than timer
     * ms and only after the current message handling returns. It initialises constants, then
     * preferences, then starts the service before launching SmartHomeActivity with CLEAR_TOP.
     * getContext() is read when the runnable runs, not when it is posted.
     */
    private void onStartService(int timer) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationService.initConstant();
                ApplicationService.initializePreferences();
                ApplicationService.startService();
                Intent iLauncher = new Intent(getContext(), SmartHomeActivity.class);
                iLauncher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iLauncher);
            }
        }, timer);
    }

    /**
     * Reacts to the codes listed above. msg.obj carries an Integer server position for
     * DOWNLOAD_COMPLETED and START_DOWNLOAD, and a password String for SEND_PASS.
     */
    private class LoadingHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FILE_NOT_FOUND:
                    onStartService(1000);
                    break;
                // Shows the server list
                case 2222:
                    serverData.setVisibility(View.VISIBLE);
                    cancelTextView.setVisibility(View.VISIBLE);
                    nextTextView.setVisibility(View.VISIBLE);
                    initNextButton();
                    break;
                case DOWNLOAD_COMPLETED:
                    int current = (int) msg.obj;
                    String currentFolder = ApplicationService.serverInformations.get(current).getFolder();
                    // saveValidation must run before unzip. It replaces ApplicationService.editor
                    // with the editor for this folder's preferences file, and unzip writes
                    // homeFolder through that editor.
                    saveValidation(currentFolder);
                    int count = ApplicationService.serverInformations.size();
                    unzip(current);
                    initNextButton();
                    break;

                case AUTHENTICATION_ERROR:
                    // Forwards authentication failures to the download screen's handler.
                    ApplicationService.downloadDataHandler.sendEmptyMessage(AUTHENTICATION_ERROR);
                    break;

                case NOT_CONNECT_TO_SERVER:
                    break;

                case SEND_PASS:
                    String pass = (String) msg.obj;
                    // Starts the download for the row tapped last, passing
                    // ApplicationService.loadingHandler as the target for the thread's progress
                    // messages.
                    ApplicationService.serverInformations.get(currentServerData).startDownload(currentServerData, pass, ApplicationService.loadingHandler);
                    loadHomeThread = ApplicationService.serverInformations.get(currentServerData).getLoadHomeThread();
                    break;

                case START_DOWNLOAD:
                    initNextButton();
                    if (cancelTextView.getVisibility() == View.VISIBLE) {
                        cancelTextView.setVisibility(View.GONE);
                    }
                    cancelTextView.setVisibility(View.GONE);

                    // s is the position of the server whose download just began. Code 111 is sent
                    // only when it is the server the user picked last.
                    int s = (int) msg.obj;
                    if (ApplicationService.downloadDataHandler != null && s == currentServerData) {

                        ApplicationService.downloadDataHandler.sendEmptyMessage(111);
                    }
                    // folderSelected is written only while it is still empty, so the first
                    // download to start wins. For example, if folder "a" starts and then "b", the
                    // value stays "a".
                    String t = ApplicationService.homePreferences.getString("folderSelected", "");
                    if ("".equals(t)) {
                        ApplicationService.homeEditor.putString("folderSelected", ApplicationService.serverInformations.get(s).getFolder());
                        ApplicationService.homeEditor.commit();
                    }
                    break;

                case START_DATA:
                    // Stops the running download, flags the service to reload notifications, and
                    // starts the service with no delay.
                    if (loadHomeThread != null)
                        loadHomeThread.interrupt();
                    ApplicationService.editor.putBoolean("reloadServiceNotify", true);
                    ApplicationService.editor.apply();
                    onStartService(0);
                    break;

                case SHOW_HOME_DEFAULT:
                    onStartService(100);
                    // Clearing homeFolder after posting still takes effect before the posted
                    // runnable, because that runnable cannot run until this handleMessage returns.
                    ApplicationService.homeFolder = "";
                    break;

                case DOWNLOADING:
                    // Redraws the grid so that the progress of each server is shown.
                    addServerDataAdapter.notifyDataSetChanged();
                    initNextButton();
                    if (cancelTextView.getVisibility() == View.VISIBLE) {
                        cancelTextView.setVisibility(View.GONE);
                    }

                case UNZIP_ERROR:
                    break;

                case UNZIP_COMPLETED:
                    break;
                default:
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * Derives the extraction folder by replacing "/home/" in homeFolderDefault with the server's
     * folder. For example, "/x/home/" with folder "b" gives "/x/b/", and the archive read is
     * "/x/b/home.zip". Paths are joined by plain concatenation, so they rely on that trailing
     * separator.
     */
    private void unzip(int s) {
        String currentHomeFolder = ApplicationService.homeFolderDefault.replace("/home/", "/" + ApplicationService.serverInformations.get(s).getFolder() + "/");
        try (InputStream inputStream = new FileInputStream(currentHomeFolder + "home.zip");
             ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(inputStream))) {
            ZipEntry zipEntry;

            final int buffer = 1024;
            byte[] by = new byte[buffer];
            int count;
            File homeDir = new File(currentHomeFolder);
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                String fileName = zipEntry.getName();
                File target = new File(currentHomeFolder + fileName);
                // Entries whose canonical path leaves the target folder, such as "../f", are
                // skipped instead of written.
                if (!isInsideFolder(homeDir, target)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Creates the parent folders for files whose directory entry is absent or comes
                // later in the archive.
                target.getParentFile().mkdirs();
                try (FileOutputStream fileOutputStream = new FileOutputStream(target)) {
                    // Copies in 1024-byte chunks. read returns -1 at the end of the current entry,
                    // not at the end of the archive.
                    while ((count = zipInputStream.read(by)) != -1) {
                        fileOutputStream.write(by, 0, count);
                    }
                }
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            inputStream.close();
        } catch (IOException e) {
            // Any I/O error, including one from isInsideFolder, ends the method before the flags
            // below are written. homeExtracted is therefore set only after every entry has been
            // handled.
            return;
        }
        // homeExtracted goes to the shared home preferences. homeFolder goes to the per-folder
        // file selected by saveValidation.
        ApplicationService.homeEditor.putBoolean("homeExtracted", true);
        ApplicationService.homeEditor.commit();
        ApplicationService.editor.putString("homeFolder", currentHomeFolder);
        ApplicationService.editor.commit();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. The separator is
     * appended so that "/x/b2/f" does not count as inside "/x/b", while "/x/b/f" and "/x/b" itself
     * do.
     */
    private static boolean isInsideFolder(File folder, File target) throws IOException {
        String base = folder.getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    private void saveValidation(String currentFolder) {
        // Uses the server whose folder matches currentFolder, and falls back to the last tapped
        // row when none matches. The lookup uses the original value, before "" is mapped to
        // "home".
        ServerInformation serverInformation = ApplicationService.serverInformations.get(currentServerData);
        for (ServerInformation sv : ApplicationService.serverInformations) {
            if (currentFolder.equals(sv.getFolder())) {
                serverInformation = sv;
                break;
            }
        }
        if (currentFolder.equals("")) {
            currentFolder = "home";
        }
        // An empty or "home" folder uses the file "HomeStation"; any other folder uses
        // "HomeStation_<folder>", opened in mode 0 (private). The static preferences and editor
        // are replaced, so later writes anywhere go to this file.
        if (currentFolder.equals("home")) {
            ApplicationService.preferences = getContext().getSharedPreferences("HomeStation",
                    0);
        } else {
            ApplicationService.preferences = getContext().getSharedPreferences("HomeStation" + "_" + currentFolder,
                    0);
        }
        ApplicationService.editor = ApplicationService.preferences.edit();
        // Stores the client MAC, server IP and HTTP port, then commits them synchronously.
        ApplicationService.clientMac = getMacWifiAddress();
        ApplicationService.editor.putString("saveClientMac", ApplicationService.clientMac);
        ApplicationService.serverIP = serverInformation.getServerIP();
        ApplicationService.editor.putString("serverIP", ApplicationService.serverIP);
        ApplicationService.serverHttpPort = serverInformation.getPort();
        ApplicationService.editor.putInt("serverHttpPort", ApplicationService.serverHttpPort);
        ApplicationService.editor.commit();
    }

    private String getMacWifiAddress() {
        int currentVersion = Build.VERSION.SDK_INT;
        // From API 24, the Wi-Fi MAC is read from DevicePolicyManager only while the admin
        // component is active. In every other case the fixed default string is returned.
        if (currentVersion >= Build.VERSION_CODES.N) {
            DeviceAdminReceiver deviceAdminReceiver = new DeviceAdminReceiver();
            DevicePolicyManager deviceManger = deviceAdminReceiver.getManager(getContext());
            ComponentName mDeviceAdmin = deviceAdminReceiver.getWho(getContext());
            return deviceManger.isAdminActive(mDeviceAdmin) ? deviceManger.getWifiMacAddress(mDeviceAdmin) : "02:00:00:00:00:00";
        }
        return "02:00:00:00:00:00";
    }

    /**
     * Removes every DownloadMultiDataFragment in the activity in one transaction, animated from
     * left to right.
     */
    private void backFragment() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        for (Fragment fragment : fragments) {
            if (fragment instanceof DownloadMultiDataFragment) {
                fragmentTransaction.remove(fragment);
            }
        }
        fragmentTransaction.commit();
    }
}
