/*
 * Finds home servers, lists them in a grid and drives their download and unpacking, with all
 * shared state held in static fields of ApplicationService. init installs LoadingHandler as
 * ApplicationService.loadingHandler before starting ServerFinder, so the finder's messages and
 * each download's progress come back to this fragment. The user selects a server either by
 * clicking a grid entry or through a message on chooseServerAddDataHandler. A SEND_PASS message
 * then starts that server's download, and DOWNLOAD_COMPLETED saves its connection settings and
 * extracts its home.zip. Cancel and next both refuse to leave while any entry still has
 * getIsDownload value 1.
 */
package com.braverex.setting;

import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.findserver.ServerFinder;
import com.braverex.findserver.ServerInformation;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.loading.AddServerDataAdapter;
import com.smarthome.main.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AddDataLoadingFragment extends Fragment {
    /**
     * Values of msg.what that LoadingHandler switches on. ServerFinder and the downloads post
     * them, and unzip posts UNZIP_COMPLETED or UNZIP_ERROR to loadingHandler itself.
     */
    public static final int NOT_FOUND_SERVER = 1;
    public static final int CONNECTED_SERVER_FAIL = 2;
    public static final int SHOW_HOME_DEFAULT = 3;
    public static final int FIND_SUCCESS_SERVER = 4;
    public static final int DOWNLOADING = 5;
    public static final int DOWNLOAD_COMPLETED = 6;
    public static final int UNZIP_COMPLETED = 7;
    public static final int UNZIP_ERROR = 8;
    public static final int AUTHENTICATION_ERROR = 9;
    public static final int FILE_NOT_FOUND = 10;
    public static final int NOT_CONNECT_TO_SERVER = 11;
    public static final int SEND_PASS = 12;
    public static final int START_DOWNLOAD = 13;
    private TextView stateText, dataListTitle, dataListNote;
    private ImageView loading, homeIcon, loadingCheckPass;
    private LinearLayout findServerLayout;
    private RelativeLayout loadingBackground, coverLayout;
    private TextView title;
    private GridView serverData;
    private AddServerDataAdapter addServerDataAdapter;
    private int count;
    private TextView cancelText, nextText;
    /**
     * Set to true in START_DOWNLOAD when the started server's folder is saved as folderSelected.
     */
    private boolean isSelectServer;
    private String data = "";
    private ScrollView scrollView;
    /**
     * Created only on a fresh search, so it stays null when the fragment is reopened with
     * isBackFromSelectFragment set, and the cancel listener checks for null.
     */
    private ServerFinder serverFinder;

    /**
     * Static one-shot flag: init reads it to skip the search, then clears it, so the next creation
     * searches again.
     */
    public static boolean isBackFromSelectFragment;

    public static AddDataLoadingFragment newInstance() {
        return new AddDataLoadingFragment();
    }

    /**
     * Index into ApplicationService.serverInformations. Item clicks and chooseServerAddDataHandler
     * set it, SEND_PASS downloads that entry, and START_DOWNLOAD compares against it.
     */
    public static int currentServerData;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.add_data_loading_fragment, container, false);
        // init must run before setAction, because the listeners are attached to views that init
        // looks up.
        init(rootView);
        setAction();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init(View rootView) {
        stateText = (TextView) rootView.findViewById(R.id.stateText);
        loading = (ImageView) rootView.findViewById(R.id.loading);
        homeIcon = (ImageView) rootView.findViewById(R.id.homeIcon);
        findServerLayout = rootView.findViewById(R.id.findServerLayout);
        title = (TextView) rootView.findViewById(androidx.media.R.id.title);
        cancelText = (TextView) rootView.findViewById(R.id.cancelTextView);
        nextText = (TextView) rootView.findViewById(R.id.nextTextView);
        coverLayout = (RelativeLayout) rootView.findViewById(R.id.coverLayout);
        dataListTitle = (TextView) rootView.findViewById(R.id.dataListTitle);
        dataListNote = (TextView) rootView.findViewById(R.id.dataListNote);
        scrollView = (ScrollView) rootView.findViewById(R.id.mainScrollView);

        ((AnimationDrawable) loading.getDrawable()).start();

        serverData = rootView.findViewById(R.id.serverData);

        // With nested scrolling off, the outer ScrollView does the scrolling, and
        // updateCoverLayoutSize gives coverLayout the height of the full grid.
        serverData.setNestedScrollingEnabled(false);

        // Stays hidden until FIND_SUCCESS_SERVER arrives, unless the fragment is reopened after
        // selection.
        scrollView.setVisibility(View.GONE);

        // Replacing the static handler here sends any later finder or download messages to this
        // instance's views.
        ApplicationService.loadingHandler = new LoadingHandler();

        if (!isBackFromSelectFragment) {
            serverFinder = new ServerFinder(ApplicationService.loadingHandler);
            serverFinder.start();
            title.setText(ApplicationService.languageManager.getValue("search_data"));
        } else {
            // When reopened, the already-found list is shown directly and no search is run.
            scrollView.setVisibility(View.VISIBLE);
            findServerLayout.setVisibility(View.GONE);
            isBackFromSelectFragment = false;
            title.setText(ApplicationService.languageManager.getValue("download_data"));
        }

        // The note shows the size of serverUDPItems over the size of serverInformations, for
        // example "2/5", formatted with the "data_downloaded" text.
        dataListNote.setText(ApplicationService.initStringFormat(ApplicationService.serverUDPItems.size() + "/" + ApplicationService.serverInformations.size(), ApplicationService.languageManager.getValue("data_downloaded")));
        dataListTitle.setText(ApplicationService.languageManager.getValue("select_data_to_download"));
        cancelText.setText(ApplicationService.languageManager.getValue("cancel"));
        nextText.setText(ApplicationService.languageManager.getValue("next"));

        // The adapter gets the same list object that FIND_SUCCESS_SERVER sorts in place, so
        // notifyDataSetChanged is enough to show the new order.
        addServerDataAdapter = new AddServerDataAdapter(getContext(), ApplicationService.serverInformations);
        serverData.setAdapter(addServerDataAdapter);

        updateCoverLayoutSize();

        Typeface robotoRegular = FontManager.textRegularFont;
        stateText.setTypeface(robotoRegular);
        Typeface robotoBold = FontManager.textMediumFont;
        title.setTypeface(robotoBold);

        stateText.setText(ApplicationService.languageManager.getValue("loading_finding"));
        cancelText.setTextColor(Color.parseColor("#0878f6"));
        nextText.setTextColor(Color.parseColor("#0878f6"));

        initNextButton();
    }

    private void setAction() {
        // Expects msg.obj to be a boxed Integer; any other type throws ClassCastException here.
        ApplicationService.chooseServerAddDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                currentServerData = (int) msg.obj;
            }
        };

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the search before leaving so the finder does not keep posting to
                // loadingHandler.
                if (serverFinder != null && !serverFinder.isInterrupted())
                    serverFinder.interrupt();

                // If any entry has value 1, ConfirmDialog opens with popup code 571 and the method
                // returns before the activity message is sent. FLAG_ACTIVITY_NEW_TASK is set
                // because the dialog is an activity started from here.
                for (ServerInformation information : ApplicationService.serverInformations) {
                    if (information.getIsDownload() == 1) {
                        Intent intent = new Intent(getContext(), ConfirmDialog.class);
                        intent.putExtra("MESSAGE_POPUP", 571);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                }

                // Sent only when no entry has value 1; the next button sends 4 instead.
                ApplicationService.settingActivityHandler.sendEmptyMessage(3);
            }
        });

        nextText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (ServerInformation information : ApplicationService.serverInformations) {
                    if (information.getIsDownload() == 1) {
                        Intent intent = new Intent(getContext(), ConfirmDialog.class);
                        intent.putExtra("MESSAGE_POPUP", 571);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        return;
                    }
                }

                ApplicationService.settingActivityHandler.sendEmptyMessage(4);
            }
        });

        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                ServerInformation information = ApplicationService.serverInformations.get(position);
                // Only entries with value 0 react to a click. The click records the position and
                // folder, then posts 310 to appHandler.
                if (information.getIsDownload() == 0) {
                    currentServerData = position;
                    ApplicationService.folderDataSelected = information.getFolder();
                    ApplicationService.appHandler.sendEmptyMessage(310);
                }
            }
        });
    }

    private void updateCoverLayoutSize() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)
                coverLayout.getLayoutParams();

        // Height is rows times the size_95 dimension, for example 9 servers → 3 rows → 3 ×
        // size_95. An empty list gives height 0.
        layoutParams.height = getGridViewRow() * getContext().getResources()
                .getDimensionPixelSize(R.dimen.size_95);

        coverLayout.setLayoutParams(layoutParams);
    }

    private int getGridViewRow() {
        int size = ApplicationService.serverInformations.size();

        // Integer ceiling of size/4 for a four-column grid: 8 → 2 rows, 9 → 3 rows.
        if ((size % 4) > 0)
            return (size / 4) + 1;
        else
            return size / 4;
    }

    private void initNextButton() {
        // Next is enabled as soon as one entry has value 2; otherwise it is disabled and dimmed to
        // alpha 0.4.
        for (ServerInformation information : ApplicationService.serverInformations) {
            if (information.getIsDownload() == 2) {
                nextText.setEnabled(true);
                nextText.setAlpha(1.0f);
                return;
            }
        }

        nextText.setEnabled(false);
        nextText.setAlpha(0.4f);
    }

    private void checkShowWhenDownloading() {
        for (ServerInformation information : ApplicationService.serverInformations) {
            if (information.getIsDownload() == 1) {
                return;
            }
        }
    }

    private class LoadingHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FIND_SUCCESS_SERVER:
                    // Sorting happens before the adapter is refreshed, so grid positions match
                    // list indices. Positions taken before the sort, such as currentServerData,
                    // refer to the old order.
                    Collections.sort(ApplicationService.serverInformations, new ServerInformation.Comparator());

                    updateCoverLayoutSize();

                    initNextButton();

                    title.setText(ApplicationService.languageManager.getValue("download_data"));
                    dataListNote.setText(ApplicationService.initStringFormat(ApplicationService.serverUDPItems.size() + "/" + ApplicationService.serverInformations.size(), ApplicationService.languageManager.getValue("data_downloaded")));
                    scrollView.setVisibility(View.VISIBLE);
                    findServerLayout.setVisibility(View.GONE);
                    addServerDataAdapter.notifyDataSetChanged();
                    break;

                case SEND_PASS:
                    // msg.obj carries the entered password. The download runs on the
                    // currentServerData entry and reports back through loadingHandler.
                    String enterPass = (String) msg.obj;
                    ApplicationService.serverInformations.get(currentServerData).startDownload(
                            currentServerData, enterPass, ApplicationService.loadingHandler);
                    break;

                case DOWNLOADING:
                    initNextButton();
                    addServerDataAdapter.notifyDataSetChanged();
                    break;

                case DOWNLOAD_COMPLETED:
                    // msg.obj is the finished server's index in serverInformations.
                    int index = (int) msg.obj;
                    // Settings are saved before unzip, because unzip can return early on an
                    // IOException.
                    saveValidation(index);
                    unzip(index);
                    checkShowWhenDownloading();
                    initNextButton();
                    break;

                case START_DOWNLOAD:
                    // Posts 8 to the settings activity with a 300 ms delay, only if that handler
                    // exists.
                    if (ApplicationService.settingActivityHandler != null)
                        ApplicationService.settingActivityHandler.sendEmptyMessageDelayed(8, 300);
                    initNextButton();

                    int currentServer = (int) msg.obj;

                    // downloadDataHandler gets 111 only when the server that started is the one
                    // currently selected.
                    if (ApplicationService.downloadDataHandler != null
                            && currentServer == currentServerData) {
                        ApplicationService.downloadDataHandler.sendEmptyMessage(111);
                    }

                    // The first server to start downloading while no folderSelected is stored
                    // becomes the stored folder; commit writes it synchronously.
                    if ("".equals(ApplicationService.homePreferences.getString("folderSelected", ""))) {
                        ApplicationService.homeEditor.putString("folderSelected",
                                ApplicationService.serverInformations.get(currentServer).getFolder());
                        ApplicationService.homeEditor.commit();
                        isSelectServer = true;
                    }
                    break;

                case AUTHENTICATION_ERROR:
                    // The same code is forwarded, which assumes downloadDataHandler has been set.
                    ApplicationService.downloadDataHandler.sendEmptyMessage(AUTHENTICATION_ERROR);
                    break;

                case NOT_FOUND_SERVER:
                    // Stops the spinner and shows the not-found text; the grid stays hidden.
                    loading.setVisibility(View.GONE);
                    stateText.setText(ApplicationService.languageManager.getValue("loading_add_server_not_found"));
                    break;
            }
        }
    }

    private void unzip(int index) {
        String folderTemp = ApplicationService.homeFolderDefault;
        String folder = ApplicationService.serverInformations.get(index).getFolder();
        // Every "/home/" in the default path becomes the server's folder, for example ".../home/"
        // with folder "abc" → ".../abc/". A folder named "home" leaves the path unchanged. Entry
        // names are appended directly, so the path must end with a separator.
        folderTemp = folderTemp.replace("/home/", "/" + folder + "/");

        String zipFile = folderTemp + "home.zip";
        try (FileInputStream fis = new FileInputStream(zipFile);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {

            ZipEntry zipEntry;
            byte[] buffer = new byte[1024];
            while ((zipEntry = zis.getNextEntry()) != null) {
                String temp = zipEntry.getName();
                // Skip entries that would land outside the target folder
                File target = new File(folderTemp + temp);
                // Appending File.separator keeps a sibling whose name starts with the same text,
                // such as ".../abc2", from passing the prefix test.
                if (!target.getCanonicalPath().startsWith(new File(folderTemp).getCanonicalPath() + File.separator)) {
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    new File(folderTemp + temp).mkdirs();
                } else {
                    // Parent folders are created here because an archive can list a file before,
                    // or without, its directory entry.
                    target.getParentFile().mkdirs();
                    try (FileOutputStream fos = new FileOutputStream(folderTemp + temp)) {
                        int len = 0;
                        while ((len = zis.read(buffer)) != -1)
                            fos.write(buffer, 0, len);
                    }
                    // Closes the entry so getNextEntry moves on to the next one.
                    zis.closeEntry();
                }
            }
            // addDataHandler is notified once every entry is written, before the preferences below
            // are updated.
            ApplicationService.addDataHandler.sendEmptyMessage(0);
        } catch (IOException ex) {
            // On failure the method returns here, so homeExtracted, homeFolder and the zip file
            // are left as they were.
            ApplicationService.loadingHandler.sendEmptyMessage(UNZIP_ERROR);
            return;
        }

        // homeExtracted and homeFolder are saved before UNZIP_COMPLETED is posted, and the archive
        // is deleted last.
        ApplicationService.homeEditor.putBoolean("homeExtracted", true);
        ApplicationService.homeEditor.commit();
        ApplicationService.editor.putString("homeFolder", folderTemp);
        ApplicationService.editor.commit();
        ApplicationService.loadingHandler.sendEmptyMessage(UNZIP_COMPLETED);
        new File(folderTemp + "home.zip").delete();
    }

    private void saveValidation(int index) {
        String folder = ApplicationService.serverInformations.get(index).getFolder();

        SharedPreferences.Editor editor;
        // The "home" folder uses the base preference file; any other folder gets a file named
        // "HomeStation_" plus the folder name.
        if (folder.equals("home")) {
            editor = getActivity().getSharedPreferences(
                    "HomeStation",
                    Context.MODE_PRIVATE).edit();
        } else {
            editor = getActivity().getSharedPreferences(
                    "HomeStation_" + folder,
                    Context.MODE_PRIVATE).edit();
        }

        ServerInformation information = ApplicationService.serverInformations.get(index);

        // The client MAC, server IP and HTTP port are stored for the server that just finished
        // downloading.
        editor.putString("saveClientMac", getMacWifiAddress());
        editor.putString("serverIP", information.getServerIP());
        editor.putInt("serverHttpPort", information.getPort());
        editor.commit();
    }

    private String getMacWifiAddress() {
        // This default is returned unless the device runs Android N or later and the admin
        // component below is active.
        String macAddress = "02:00:00:00:00:00";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DeviceAdminReceiver deviceAdminReceiver = new DeviceAdminReceiver();
            DevicePolicyManager manager = deviceAdminReceiver.getManager(getContext());
            ComponentName componentName = deviceAdminReceiver.getWho(getContext());
            // getWifiMacAddress is called only when isAdminActive reports this component active;
            // otherwise the default string stays.
            if (manager.isAdminActive(componentName)) {
                macAddress = manager.getWifiMacAddress(componentName);
            }
        }

        return macAddress;
    }
}
