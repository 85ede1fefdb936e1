/*
 * Runs the first-start flow: it finds home servers on the network, lets the user pick data to
 * download, and takes a password through a fragment. It then downloads and unzips each chosen
 * archive into a per-server folder, stores the connection settings, and restarts into
 * SmartHomeActivity. Background work (ServerFinder, each server's download thread, fragments)
 * reports back only by posting codes to LoadingHandler, which is published as
 * ApplicationService.loadingHandler and drives every screen change. Exactly one server found takes
 * a direct password-and-download path, while several servers show a selectable grid. State is
 * shared through ApplicationService statics (serverInformations, preferences, editor, homeFolder)
 * plus currentServerData and loadHomeThread, and each path ends in onStartService.
 */
package com.smarthome.loading;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.findserver.ServerFinder;
import com.braverex.findserver.ServerInformation;
import com.braverex.glui.FontManager;
import com.braverex.setting.PasswordDownloadDataFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;
import com.smarthome.main.StatusBarView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Hosts the handler, PIN pad and server grid described above; the handler is created in initView
 * and must exist before ServerFinder starts posting.
 */
public class LoadingActivity extends AppCompatActivity {
    /**
     * Message codes 1 to 11 are results reported by the finder, download and unzip steps; all are
     * handled in LoadingHandler except DOWNLOADING, which is handled only inside the
     * AUTHENTICATION_ERROR relay.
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

    /**
     * Codes 12 to 17 drive the flow itself; ADD_PHONE_NAME (16) is also used as the request code
     * for the phone-name dialog, which is why onActivityResult tests for 16.
     */
    public static final int SEND_PASS = 12;
    public static final int START_DOWNLOAD = 13;
    public static final int START_DATA = 14;
    public static final int HIDE_PASSWORD_FRAGMENT = 15;
    public static final int ADD_PHONE_NAME = 16;
    public static final int RELOAD = 17;

    private AddServerDataAdapter addServerDataAdapter;
    /**
     * Joined onto the per-server folder in unzip to locate the downloaded archive, for example
     * folder path plus "home.zip".
     */
    public static final String FILE_NAME = "home.zip";
    /**
     * Index into ApplicationService.serverInformations of the server being handled. It is set to 0
     * on a single find, to the tapped grid position, or to the POSITION extra, and read by
     * SEND_PASS, START_DOWNLOAD and the fallback in saveValidation, so the list must not be
     * reordered after it is set.
     */
    private int currentServerData;

    private FrameLayout changePasswordLayout;
    private ImageView loading;
    private RelativeLayout loadingBackground;
    private ImageView loadingCheckPass;
    private LinearLayout stateLayout;
    private TextView stateText;
    private TextView cancel;
    private RelativeLayout coverLayout;

    private StatusBarView barView;
    private View pinLayout;
    private TextView clientTitle;
    private ImageView numberPin1;
    private ImageView numberPin2;
    private ImageView numberPin3;
    private ImageView numberPin4;
    private TextView errorPassword;

    private Button number0;
    private Button number1;
    private Button number2;
    private Button number3;
    private Button number4;
    private Button number5;
    private Button number6;
    private Button number7;
    private Button number8;
    private Button number9;
    private RelativeLayout clearButton;

    /**
     * Number of PIN digits entered; content always holds exactly count digit characters, because a
     * digit adds one character and clear removes one.
     */
    private int count;
    private String content = "";

    @SuppressLint("HandlerLeak")
    private class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Connection failure: shows the message and gives up on setup, restarting into the
                // main app after 3000 ms.
                case CONNECTED_SERVER_FAIL:
                    stateText.setText(ApplicationService.languageManager.getValue("loading_connect_fail"));
                    stateLayout.setVisibility(View.VISIBLE);
                    onStartService(3000);
                    break;
                // Download failure: the spinner is hidden and the main app starts after 1000 ms.
                case FILE_NOT_FOUND:
                    stateText.setText(ApplicationService.languageManager.getValue("loading_download_fail"));
                    loading.setVisibility(View.INVISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    onStartService(1000);
                    break;
                // Falls back to the built-in sample home. homeFolder is cleared here
                // synchronously, before the 400 ms delayed restart runs, so the service
                // reinitializes with an empty home folder.
                case SHOW_HOME_DEFAULT:
                    findServerBackGround.setVisibility(View.GONE);
                    dataRelativelayout.setVisibility(View.GONE);
                    stateText.setText(ApplicationService.languageManager.getValue("loading_sample"));
                    loading.setVisibility(View.INVISIBLE);
                    stateLayout.setVisibility(View.VISIBLE);
                    onStartService(400);
                    ApplicationService.homeFolder = "";
                    break;
                // Unzip failure keeps the current screen and restarts after 2000 ms.
                case UNZIP_ERROR:
                    stateText.setText(ApplicationService.languageManager.getValue("loading_unzip_fail"));
                    onStartService(2000);
                    break;
                case DOWNLOAD_COMPLETED:
                    // msg.obj carries the server position as an Integer; a missing obj would fail
                    // on unboxing.
                    int positionServer = (Integer) msg.obj;
                    // Must run before unzip: it repoints ApplicationService.editor at the chosen
                    // folder's preferences, and unzip then writes homeFolder through that same
                    // editor.
                    saveValidation(ApplicationService.serverInformations.get(positionServer).getFolder());
                    // Only the single-server screen shows install progress; in the grid view the
                    // list stays visible.
                    if (ApplicationService.serverInformations.size() == 1) {
                        stateText.setText(ApplicationService.languageManager.getValue("loading_installing"));
                        stateLayout.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.VISIBLE);
                    }
                    // Extraction runs synchronously here on the UI thread, then unzip posts
                    // UNZIP_COMPLETED or UNZIP_ERROR back to this handler.
                    unzip(positionServer);
                    // Item download states may have changed, so the Next button is re-evaluated.
                    initNextButton();
                    break;
                case UNZIP_COMPLETED:
                    // For a single server, asks for a phone name only when none is stored;
                    // otherwise it posts ADD_PHONE_NAME at once, which starts the restart
                    // countdown.
                    if (ApplicationService.serverInformations.size() == 1) {
                        Log.e("LoadingActivity", "UNZIP_COMPLETED");
                        if (ApplicationService.homePreferences.getString("phoneName", "").equals("")) {
                            Intent addPhoneNameIntent = new Intent(getApplicationContext(), AddPhoneNameDialog.class);
                            // The result comes back to onActivityResult with request code 16,
                            // which posts ADD_PHONE_NAME.
                            startActivityForResult(addPhoneNameIntent, ADD_PHONE_NAME);
                        } else {
                            loadingHandler.sendEmptyMessage(ADD_PHONE_NAME);
                        }
                    }
                    // Re-reads the list of already extracted homes so the "downloaded/found" note
                    // counts the new one.
                    ApplicationService.serverUDPItems = FileManager.getListFileHome();
                    updatDataListNote();
                    break;
                case DOWNLOADING:
                    // Single server: hides the PIN pad and its checking overlay, shows the spinner
                    // and prints a percentage.
                    if (ApplicationService.serverInformations.size() == 1) {
                        if (loadingBackground.getVisibility() == View.VISIBLE) {
                            loadingBackground.setVisibility(View.GONE);
                        }
                        if (pinLayout.getVisibility() == View.VISIBLE) {
                            pinLayout.setVisibility(View.GONE);
                        }
                        if (loading.getVisibility() == View.GONE) {
                            loading.setVisibility(View.VISIBLE);
                        }
                        // Both byte counts are cast to float first to avoid integer division; for
                        // example, 512 of 2048 bytes gives 0.25 × 100 = 25.
                        int progress = (int) (((float) loadHomeThread.getByteRead() / (float) loadHomeThread.getByteTotal()) * 100f);
                        // A negative result, which happens when exactly one of the byte counts is
                        // negative, is shown as 100.
                        if (progress < 0) {
                            progress = 100;
                        }
                        stateText.setText(String.format(Locale.US, ApplicationService.languageManager.getValue("loading_downloading"), progress));
                        stateLayout.setVisibility(View.VISIBLE);
                        stateText.setText(String.format(Locale.US, ApplicationService.languageManager.getValue("loading_downloading"), progress));
                    } else {
                        // Several servers: the grid is redrawn from the shared list and Next is
                        // re-checked. The cancel action is hidden because a download is under way.
                        addServerDataAdapter.notifyDataSetChanged();
                        initNextButton();
                        if (cancelTextView.getVisibility() == View.VISIBLE) {
                            cancelTextView.setVisibility(View.GONE);
                        }
                    }
                    break;
                case AUTHENTICATION_ERROR:
                    // Authentication failures are only relayed to the download-data handler, which
                    // decides what to show.
                    ApplicationService.downloadDataHandler.sendEmptyMessage(AUTHENTICATION_ERROR);
                    break;
                case FIND_SUCCESS_SERVER:
                    // At least one server answered: the status text, spinner and search area are
                    // cleared before a path is chosen.
                    stateLayout.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    dataRelativelayout.setVisibility(View.GONE);
                    Log.e("findSuccess", "" +
                            "size: " + ApplicationService.serverInformations.size());
                    // With exactly one server the grid is skipped and the password fragment opens
                    // directly for index 0.
                    if (ApplicationService.serverInformations.size() == 1) {
                        currentServerData = 0;
                        ApplicationService.folderDataSelected = ApplicationService.serverInformations.get(0).getFolder();
                        passwordBackground.setVisibility(View.VISIBLE);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                        fragmentTransaction.replace(R.id.passwordFragment, PasswordDownloadDataFragment.newInstance());
                        // commitAllowingStateLoss lets this commit go through even if the message
                        // arrives after the activity state has been saved, where commit would
                        // throw.
                        fragmentTransaction.commitAllowingStateLoss();
                    } else {
                        // The list is sorted before the adapter is built, so grid positions match
                        // list indices used by item clicks and currentServerData.
                        Collections.sort(ApplicationService.serverInformations, new ServerInformation.Comparator());
                        findServerBackGround.setVisibility(View.VISIBLE);
                        addServerDataAdapter = new AddServerDataAdapter(getApplicationContext(), ApplicationService.serverInformations);
                        serverData.setAdapter(addServerDataAdapter);
                        addServerDataAdapter.notifyDataSetChanged();
                        // Resizes the cover to the grid's row count before refreshing the
                        // downloaded count.
                        updateCoverLayoutSize();
                        ApplicationService.serverUDPItems = FileManager.getListFileHome();
                        updatDataListNote();
                    }
                    break;
                case NOT_FOUND_SERVER:
                    // No server found: the search fragment is shown in the data area instead.
                    Log.e("aaaaaa", "NOT_FOUND_SERVER: ");
                    stateLayout.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    dataRelativelayout.setVisibility(View.VISIBLE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                    fragmentTransaction.replace(R.id.dataFragment, DataSearchActivity.newInstance());
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                case SEND_PASS:
                    // msg.obj is the password string. The download starts for currentServerData
                    // and reports to the shared handler, and its thread is kept for progress reads
                    // and for interruption.
                    String tempPass = (String) msg.obj;
                    Log.e("AddData", tempPass + "");
                    ApplicationService.serverInformations.get(currentServerData).startDownload(currentServerData, tempPass, ApplicationService.loadingHandler);
                    loadHomeThread = ApplicationService.serverInformations.get(currentServerData).getLoadHomeThread();

                    break;
                case START_DOWNLOAD:
                    // A download has started, so cancel is hidden and Next re-checked.
                    initNextButton();
                    if (cancelTextView.getVisibility() == View.VISIBLE) {
                        cancelTextView.setVisibility(View.GONE);
                    }
                    int currentServerItemPower = (Integer) msg.obj;
                    // The download-data handler is told (code 111) only when the started download
                    // is the one currently selected, not one running for another grid item.
                    if (ApplicationService.downloadDataHandler != null && currentServerItemPower == currentServerData) {
                        ApplicationService.downloadDataHandler.sendEmptyMessage(111);
                    }
                    // Only the first started download records folderSelected; later ones leave the
                    // stored choice unchanged.
                    if ("".equals(ApplicationService.homePreferences.getString("folderSelected", ""))) {
                        ApplicationService.homeEditor.putString("folderSelected", ApplicationService.serverInformations.get(currentServerItemPower).getFolder());
                        ApplicationService.homeEditor.commit();
                    }
                    break;
                case START_DATA:
                    // Starts the restart countdown from 3; values come from integer division, so
                    // 2600 ms left shows 2.
                    findServerBackGround.setVisibility(View.GONE);
                    if (loading.getVisibility() == View.GONE) {
                        loading.setVisibility(View.VISIBLE);
                    }
                    stateLayout.setVisibility(View.VISIBLE);
                    stateText.setText(String.format(ApplicationService.languageManager.getValue("loading_restart"), 3));
                    // Interrupt download thread before restart application
                    if (loadHomeThread != null) {
                        loadHomeThread.interrupt();
                    }
                    // notify app need reload service NOtification Thread
                    ApplicationService.editor.putBoolean("reloadServiceNotify", true);
                    ApplicationService.editor.apply();
                    // Ticks each second to update the text, and onFinish restarts with no further
                    // delay.
                    new CountDownTimer(3000, 1000) {
                        public void onTick(long millisUntilFinished) {
                            stateText.setText(String.format(ApplicationService.languageManager.getValue("loading_restart"), millisUntilFinished / 1000));
                        }

                        public void onFinish() {
                            onStartService(0);
                        }
                    }.start();
                    break;
                case HIDE_PASSWORD_FRAGMENT:
                    passwordBackground.setVisibility(View.GONE);
                    break;
                case ADD_PHONE_NAME:
                    // Same countdown as START_DATA, but only on the single-server path; with
                    // several servers this message does nothing.
                    if (ApplicationService.serverInformations.size() == 1) {
                        stateText.setText(String.format(ApplicationService.languageManager.getValue("loading_restart"), 3));
                        // Interrupt download thread before restart application
                        if (loadHomeThread != null) {
                            loadHomeThread.interrupt();
                        }
                        // notify app need reload service NOtification Thread
                        ApplicationService.editor.putBoolean("reloadServiceNotify", true);
                        ApplicationService.editor.apply();
                        new CountDownTimer(3000, 1000) {
                            public void onTick(long millisUntilFinished) {
                                stateText.setText(String.format(ApplicationService.languageManager.getValue("loading_restart"), millisUntilFinished / 1000));
                            }

                            public void onFinish() {
                                onStartService(0);
                            }
                        }.start();
                    }
                    break;
                case RELOAD:
                    // Returns to the searching look: status and spinner visible, search area
                    // hidden.
                    stateLayout.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.VISIBLE);
                    dataRelativelayout.setVisibility(View.GONE);
                    break;
                case 2222:
                    // Code 2222 brings back the grid, title and Next views that the Next click
                    // hid, after a 200 ms delay, and re-checks Next.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainScrollView.setVisibility(View.VISIBLE);
                            nextTextView.setVisibility(View.VISIBLE);
                            titleTextView.setVisibility(View.VISIBLE);
                            initNextButton();
                        }
                    }, 200);
                    break;
            }
            // Every code, including unknown ones, also reaches the base Handler.
            super.handleMessage(msg);
        }
    }

    /**
     * Also stored in ApplicationService.loadingHandler; onDestroy clears that only while it still
     * points here.
     */
    private LoadingHandler loadingHandler;
    private ScrollView mainScrollView;
    // New UI Data
    private TextView dataListNote;
    private TextView dataListTitle;
    private GridView serverData;
    private TextView titleTextView;
    private TextView cancelTextView;
    private TextView nextTextView;

    private RelativeLayout findServerBackGround;
    private RelativeLayout dataRelativelayout;
    private RelativeLayout passwordBackground;
    private ServerFinder serverFinder;
    /**
     * Null until SEND_PASS starts a download; read for progress and interrupted on restart and
     * destroy.
     */
    private LoadHomeThread loadHomeThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Sets immersive full screen, keeps the screen on and shows over the lock screen, then
        // inflates the layout. initView must run before setAction, because setAction uses views
        // and the adapter found there.
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        this.setContentView(R.layout.loading_activity);

        initView();
        setAction();
    }

    @Override
    protected void onDestroy() {
        // Stops the finder and download threads. The shared handler is cleared only if it is still
        // this instance, so a newer LoadingActivity's handler is not erased.
        super.onDestroy();
        if (serverFinder != null) {
            serverFinder.interrupt();
        }
        if (loadHomeThread != null) {
            loadHomeThread.interrupt();
        }
        if (ApplicationService.loadingHandler == loadingHandler) {
            ApplicationService.loadingHandler = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100: success shows the validating text, while cancel falls back to the sample
        // home. The CONTENT_VALICATION extra is read but not used.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                data.getStringExtra("CONTENT_VALICATION");
                stateText.setText(ApplicationService.languageManager.getValue("loading_validating"));
                stateLayout.setVisibility(View.VISIBLE);
            } else if (resultCode == RESULT_CANCELED) {
                loadingHandler.sendEmptyMessage(SHOW_HOME_DEFAULT);
            }
        } else if (requestCode == 101) {
            // Request 101: success stores the chosen POSITION (default 0) and opens the PIN pad.
            if (resultCode == RESULT_OK) {
                currentServerData = data.getIntExtra("POSITION", 0);
                pinLayout.setVisibility(View.VISIBLE);
            } else if (resultCode == RESULT_CANCELED) {
                loadingHandler.sendEmptyMessage(SHOW_HOME_DEFAULT);
            }
        } else if (requestCode == 16) {
            if (resultCode == RESULT_OK) {
                loadingHandler.sendEmptyMessage(ADD_PHONE_NAME);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        // PIN widgets are looked up inside pinLayout, the rest in the activity layout.
        RelativeLayout statusBar = (RelativeLayout) findViewById(R.id.statusBar);
        loading = (ImageView) findViewById(R.id.loading);
        stateLayout = (LinearLayout) findViewById(R.id.stateLayout);
        stateText = (TextView) findViewById(R.id.stateText);
        pinLayout = findViewById(R.id.pinLayout);

        findServerBackGround = (RelativeLayout) findViewById(R.id.findServerBackGround);
        coverLayout = (RelativeLayout) findViewById(R.id.coverLayout);

        dataRelativelayout = (RelativeLayout) findViewById(R.id.dataRelativelayout);


        clientTitle = (TextView) pinLayout.findViewById(R.id.clientTitle);
        cancel = (TextView) pinLayout.findViewById(R.id.cancel);
        numberPin1 = (ImageView) pinLayout.findViewById(R.id.numberPin1);
        numberPin2 = (ImageView) pinLayout.findViewById(R.id.numberPin2);
        numberPin3 = (ImageView) pinLayout.findViewById(R.id.numberPin3);
        numberPin4 = (ImageView) pinLayout.findViewById(R.id.numberPin4);
        errorPassword = (TextView) pinLayout.findViewById(R.id.errorPassword);

        number0 = (Button) pinLayout.findViewById(R.id.number0);
        number1 = (Button) pinLayout.findViewById(R.id.number1);
        number2 = (Button) pinLayout.findViewById(R.id.number2);
        number3 = (Button) pinLayout.findViewById(R.id.number3);
        number4 = (Button) pinLayout.findViewById(R.id.number4);
        number5 = (Button) pinLayout.findViewById(R.id.number5);
        number6 = (Button) pinLayout.findViewById(R.id.number6);
        number7 = (Button) pinLayout.findViewById(R.id.number7);
        number8 = (Button) pinLayout.findViewById(R.id.number8);
        number9 = (Button) pinLayout.findViewById(R.id.number9);

        clearButton = (RelativeLayout) pinLayout.findViewById(R.id.clearButton);
        loadingBackground = (RelativeLayout) findViewById(R.id.loadingBackground);
        loadingCheckPass = (ImageView) findViewById(R.id.loadingCheckPass);

        clientTitle.setTypeface(FontManager.textMediumFont);

        stateText.setTypeface(FontManager.textRegularFont);
        cancel.setTypeface(FontManager.textRegularFont);

        number0.setTypeface(FontManager.textRegularFont);
        number1.setTypeface(FontManager.textRegularFont);
        number2.setTypeface(FontManager.textRegularFont);
        number3.setTypeface(FontManager.textRegularFont);
        number4.setTypeface(FontManager.textRegularFont);
        number5.setTypeface(FontManager.textRegularFont);
        number6.setTypeface(FontManager.textRegularFont);
        number7.setTypeface(FontManager.textRegularFont);
        number8.setTypeface(FontManager.textRegularFont);
        number9.setTypeface(FontManager.textRegularFont);

        // Maps keys to processClick codes: digits 0 to 9 as themselves, clear as -1 and cancel as
        // 10, outside the digit range.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.number0:
                        processClick(0);
                        break;
                    case R.id.number1:
                        processClick(1);
                        break;
                    case R.id.number2:
                        processClick(2);
                        break;
                    case R.id.number3:
                        processClick(3);
                        break;
                    case R.id.number4:
                        processClick(4);
                        break;
                    case R.id.number5:
                        processClick(5);
                        break;
                    case R.id.number6:
                        processClick(6);
                        break;
                    case R.id.number7:
                        processClick(7);
                        break;
                    case R.id.number8:
                        processClick(8);
                        break;
                    case R.id.number9:
                        processClick(9);
                        break;
                    case R.id.clearButton:
                        processClick(-1);
                        break;
                    case R.id.cancel:
                        processClick(10);
                        break;
                }
            }
        };

        number0.setOnClickListener(clickListener);
        number1.setOnClickListener(clickListener);
        number2.setOnClickListener(clickListener);
        number3.setOnClickListener(clickListener);
        number4.setOnClickListener(clickListener);
        number5.setOnClickListener(clickListener);
        number6.setOnClickListener(clickListener);
        number7.setOnClickListener(clickListener);
        number8.setOnClickListener(clickListener);
        number9.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        cancel.setOnClickListener(clickListener);

        // The PIN pad, its error text and the checking overlay start hidden.
        loadingBackground.setVisibility(View.GONE);
        errorPassword.setVisibility(View.GONE);
        pinLayout.setVisibility(View.GONE);

        // The loading image must be an AnimationDrawable or this cast fails.
        AnimationDrawable animationDrawable = (AnimationDrawable) loading.getDrawable();
        animationDrawable.start();

        barView = new StatusBarView(getApplicationContext());
        barView.show();
        statusBar.addView(barView.getView());

        // The handler is created before the finder starts so that finder results always have a
        // target.
        ApplicationService.loadingHandler = loadingHandler = new LoadingHandler();

        // Results from the finder cannot be handled before initView returns, because both run on
        // the main thread and messages wait in its queue; the later fields are therefore set in
        // time.
        serverFinder = new ServerFinder(loadingHandler);
        serverFinder.start();

        serverData = (GridView) findViewById(R.id.serverData);
        mainScrollView = (ScrollView) findViewById(R.id.mainScrollView);
        dataListNote = (TextView) findViewById(R.id.dataListNote);
        dataListTitle = (TextView) findViewById(R.id.dataListTitle);
        dataListTitle.setText(ApplicationService.languageManager.getValue("select_data_to_download"));


        // The adapter is bound to the shared list itself, so notifyDataSetChanged reflects changes
        // made by other threads.
        addServerDataAdapter = new AddServerDataAdapter(getApplicationContext(), ApplicationService.serverInformations);
        serverData.setAdapter(addServerDataAdapter);
        changePasswordLayout = (FrameLayout) findViewById(R.id.changePasswordFrame);
        passwordBackground = (RelativeLayout) findViewById(R.id.passwordBackground);

        // Ensures the storage folders exist before any download or extraction writes into them.
        createFolder();

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        cancelTextView = (TextView) findViewById(R.id.cancelTextView);
        nextTextView = (TextView) findViewById(R.id.nextTextView);
        // Starts Next disabled unless some item already has state 2.
        initNextButton();
        cancelTextView.setTextColor(Color.parseColor("#0878f6"));
        nextTextView.setTextColor(Color.parseColor("#0878f6"));
        cancelTextView.setText(ApplicationService.languageManager.getValue("cancel"));
        titleTextView.setText(ApplicationService.languageManager.getValue("select_data"));
        clientTitle.setText(ApplicationService.languageManager.getValue("validation_message"));
        cancel.setText(ApplicationService.languageManager.getValue("cancel"));
        stateText.setText(ApplicationService.languageManager.getValue("loading_finding"));
    }

    private void setAction() {

        // Next shows a confirmation popup while any item has download state 1. Otherwise it swaps
        // in the selection fragment and hides the grid views, which code 2222 later restores.
        nextTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isDownloading = false;
                for (ServerInformation serverInformations : ApplicationService.serverInformations) {
                    if (serverInformations.getIsDownload() == 1) {
                        isDownloading = true;
                        break;
                    }
                }
                if (isDownloading) {
                    Intent downloadingIntent = new Intent(getApplicationContext(), ConfirmDialog.class);
                    // 571 is passed through as the popup's message code.
                    downloadingIntent.putExtra("MESSAGE_POPUP", 571);
                    downloadingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(downloadingIntent);
                } else {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                    transaction.replace(R.id.findServerFragment, SelectDataLoadingActivityFragment.newInstance());
                    transaction.commit();

                    //----- hide cancel text next text and scrollview in loading frame
                    mainScrollView.setVisibility(View.GONE);
                    cancelTextView.setVisibility(View.GONE);
                    nextTextView.setVisibility(View.GONE);
                    titleTextView.setVisibility(View.GONE);
                }

            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only when the cancel text equals that literal does it switch to the selected
                // folder; otherwise it falls back to the sample home.
                if (cancelTextView.getText().equals("Xong")) {
                    String folderServer = ApplicationService.homePreferences.getString("folderSelected", "");
                    // "home" or an empty value uses the HomeStation preferences; any other folder,
                    // say "abc", uses HomeStation_abc and homeFolder becomes homeFolderServer +
                    // "abc/".
                    if (folderServer.equals("home") || folderServer.equals("")) {
                        ApplicationService.preferences = getApplicationContext().getSharedPreferences("HomeStation", Activity.MODE_PRIVATE);
                    } else {
                        ApplicationService.preferences = getApplicationContext().getSharedPreferences("HomeStation_" + folderServer, Activity.MODE_PRIVATE);
                    }
                    ApplicationService.editor = ApplicationService.preferences.edit();
                    if (folderServer.equals("home") || folderServer.equals("")) {
                        ApplicationService.homeFolder = ApplicationService.homeFolderServer + "home/";
                    } else {
                        ApplicationService.homeFolder = ApplicationService.homeFolderServer + ApplicationService.homePreferences.getString("folderSelected", "") + "/";
                    }
                    loadingHandler.sendEmptyMessage(START_DATA);
                } else {
                    loadingHandler.sendEmptyMessage(SHOW_HOME_DEFAULT);
                }
                Log.e("LoadingActivity", "ApplicationService.homeFolder: " + ApplicationService.homeFolder);
            }
        });

        // Any message posted here, whatever its code, closes this activity; created on the main
        // thread, so finish runs there.
        ApplicationService.exitAppHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                LoadingActivity.this.finish();
            }
        };

        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the sorted shared list, the same order the adapter shows.
                ServerInformation item = ApplicationService.serverInformations.get(position);
                // only accept download item which is not downloaded
                if (item.getIsDownload() == 0) {
                    currentServerData = position;
                    ApplicationService.folderDataSelected = item.getFolder();
                    passwordBackground.setVisibility(View.VISIBLE);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                    fragmentTransaction.replace(R.id.passwordFragment, PasswordDownloadDataFragment.newInstance());
                    fragmentTransaction.commit();
                }
            }
        });


    }

    /**
     * Handles 10 as cancel (sample home), -1 as backspace and 0 to 9 as digits. For example, with
     * content "12" (count 2), pressing 7 gives "127" (count 3), and clear then returns to "12".
     */
    private void processClick(int number) {
        if (number == 10) {
            stateText.setText(ApplicationService.languageManager.getValue("loading_sample"));
            loading.setVisibility(View.INVISIBLE);
            stateLayout.setVisibility(View.VISIBLE);
            onStartService(100);
            pinLayout.setVisibility(View.GONE);
            ApplicationService.homeFolder = "";
        } else if (number == -1) {
            // Backspace on an empty entry does nothing, so count never goes below 0.
            if (count == 0) return;
            count--;
            content = content.substring(0, count);
            setNumberPin();
        } else {
            if (errorPassword.getVisibility() == View.VISIBLE) {
                errorPassword.setVisibility(View.GONE);
            }
            count++;
            // Appends the digit with US locale so it is always written as an ASCII numeral.
            content = String.format(Locale.US, "%s%d", content, number);

            setNumberPin();

            // On the fourth digit the stored serverIPV2 is removed, if an editor exists, and the
            // checking overlay and its animation start.
            if (count == 4) {
                if (ApplicationService.editor != null) {
                    ApplicationService.editor.remove("serverIPV2");
                    ApplicationService.editor.apply();
                }

                loadingBackground.setVisibility(View.VISIBLE);

                AnimationDrawable animationDrawable = (AnimationDrawable) loadingCheckPass.getDrawable();
                animationDrawable.start();

            }
        }
    }

    private void setNumberPin() {
        // Fills one asterisk per entered digit from the left; counts outside 0 to 4 leave the
        // images unchanged.
        switch (count) {
            case 0:
                numberPin1.setImageResource(R.drawable.passcode_line);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 1:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_line);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 2:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_line);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 3:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_asterisk);
                numberPin4.setImageResource(R.drawable.passcode_line);
                break;
            case 4:
                numberPin1.setImageResource(R.drawable.passcode_asterisk);
                numberPin2.setImageResource(R.drawable.passcode_asterisk);
                numberPin3.setImageResource(R.drawable.passcode_asterisk);
                numberPin4.setImageResource(R.drawable.passcode_asterisk);
                break;
        }
    }

    /**
     * Waits time milliseconds on the current thread's Looper, reinitializes ApplicationService,
     * then opens SmartHomeActivity with CLEAR_TOP and finishes this screen. A time of 0 still
     * posts the work instead of running it inline.
     */
    private void onStartService(int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApplicationService.initConstant();
                ApplicationService.initializePreferences();
                ApplicationService.startService();
                Intent splashIntent = new Intent(getApplicationContext(), SmartHomeActivity.class);
                splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(splashIntent);
                finish();
            }
        }, time);

    }

    private void unzip(int serverItemPosition) {
        // Derives the server's folder by replacing "/home/" in the default path with the server's
        // folder; for example, ".../home/" with folder "abc" becomes ".../abc/". Every occurrence
        // is replaced.
        String homeFolderServer = ApplicationService.homeFolderDefault.replace("/home/", "/" + ApplicationService.serverInformations.get(serverItemPosition).getFolder() + "/");
        try (FileInputStream fis = new FileInputStream(homeFolderServer + FILE_NAME);
             ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis))) {
            ZipEntry ze;
            int size;
            byte[] buffer = new byte[1024];
            // The trailing separator keeps the prefix check from accepting a sibling folder such
            // as ".../abcd/" for ".../abc/".
            String targetRoot = new File(homeFolderServer).getCanonicalPath() + File.separator;

            while ((ze = zis.getNextEntry()) != null) {

                String path = ze.getName();

                // skip entries that would be written outside the target folder
                if (!new File(homeFolderServer + path).getCanonicalPath().startsWith(targetRoot)) {
                    continue;
                }

                if (ze.isDirectory()) {
                    File unzipFile = new File(homeFolderServer + path);
                    unzipFile.mkdirs();

                } else {
                    // Parent folders are created because archives may list a file without its
                    // directory entry.
                    new File(homeFolderServer + path).getParentFile().mkdirs();
                    // false opens the file for overwrite, so re-extracting replaces old contents
                    // instead of appending.
                    try (FileOutputStream fout = new FileOutputStream(homeFolderServer + path, false)) {
                        while ((size = zis.read(buffer)) != -1) {
                            fout.write(buffer, 0, size);
                        }
                    }
                    zis.closeEntry();
                }
            }
            zis.close();
            fis.close();
        } catch (IOException e) {
            loadingHandler.sendEmptyMessage(UNZIP_ERROR);
            return;
        }
        // Success is recorded in the shared home preferences, and the folder path is written
        // through the editor that saveValidation pointed at this server's preferences.
        ApplicationService.homeEditor.putBoolean("homeExtracted", true);
        ApplicationService.homeEditor.commit();
        ApplicationService.editor.putString("homeFolder", homeFolderServer);
        ApplicationService.editor.commit();

        // The in-memory homeFolder is set only on the single-server path, using the same
        // "home"/empty rule as the cancel handler.
        if (ApplicationService.serverInformations.size() == 1) {
            String folderSelected = ApplicationService.homePreferences.getString("folderSelected", "");
            if (folderSelected.equals("home") || folderSelected.equals("")) {
                ApplicationService.homeFolder = ApplicationService.homeFolderServer + "home/";
            } else {
                ApplicationService.homeFolder = ApplicationService.homeFolderServer + ApplicationService.homePreferences.getString("folderSelected", "") + "/";
            }
        }
        // Posted to this handler, so completion is handled after the current DOWNLOAD_COMPLETED
        // message finishes.
        loadingHandler.sendEmptyMessage(UNZIP_COMPLETED);

    }

    private void saveValidation(String folder) {
        // An empty folder is treated as "home" throughout, both for choosing the preferences file
        // and for matching servers.
        if (folder.equals("")) {
            folder = "home";
        }
        if (folder.equals("home")) {
            ApplicationService.preferences = getApplicationContext().getSharedPreferences("HomeStation", Activity.MODE_PRIVATE);
        } else {
            ApplicationService.preferences = getApplicationContext().getSharedPreferences("HomeStation_" + folder, Activity.MODE_PRIVATE);
        }
        ApplicationService.editor = ApplicationService.preferences.edit();

        // Uses the first server whose folder (empty read as "home") matches, falling back to the
        // currentServerData entry when none does.
        ServerInformation serverInformation = ApplicationService.serverInformations.get(currentServerData);
        for (ServerInformation item : ApplicationService.serverInformations) {
            String itemFolder = item.getFolder().equals("") ? "home" : item.getFolder();
            if (itemFolder.equals(folder)) {
                serverInformation = item;
                break;
            }
        }
        // MAC, IP and port are stored with commit, so they are on disk before unzip and the
        // restart read them.
        ApplicationService.clientMac = getMacWifiAddress();
        ApplicationService.editor.putString("saveClientMac", ApplicationService.clientMac);
        ApplicationService.serverIP = serverInformation.getServerIP();
        ApplicationService.editor.putString("serverIP", ApplicationService.serverIP);
        ApplicationService.serverHttpPort = serverInformation.getPort();
        ApplicationService.editor.putInt("serverHttpPort", ApplicationService.serverHttpPort);
        ApplicationService.editor.commit();
    }

    private String getMacWifiAddress() {
        // On API 24 and above, and only while the device admin is active, the Wi-Fi MAC is read
        // from DevicePolicyManager; otherwise a fixed fallback string is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            DeviceAdminReceiver devAdminReceiver = new DeviceAdminReceiver();
            DevicePolicyManager mDevicePolicyManager = devAdminReceiver.getManager(getApplicationContext());
            ComponentName mAdminComponentName = devAdminReceiver.getWho(getApplicationContext());
            if (mDevicePolicyManager.isAdminActive(mAdminComponentName)) {
                return mDevicePolicyManager.getWifiMacAddress(mAdminComponentName);
            }

        }
        return "02:00:00:00:00:00";

    }

    private void createFolder() {
        // Creates the home-server, camera thumbnail and client context folders if missing; mkdirs
        // also creates any missing parents.
        File homeFolder = new File(ApplicationService.homeFolderServer);
        if (!homeFolder.exists()) {
            homeFolder.mkdirs();
        }

        File digitalFolder = new File(ApplicationService.cameraThumbnailFolder);
        if (!digitalFolder.exists()) {
            digitalFolder.mkdirs();
        }

        File nfcFolder = new File(ApplicationService.clientContextFolder);
        if (!nfcFolder.exists()) {
            nfcFolder.mkdirs();
        }
    }

    private void initNextButton() {
        // Next is enabled at full opacity when any item has download state 2, and otherwise
        // disabled and drawn at 40% opacity.
        boolean isHaveSelection = false;
        for (ServerInformation serverInformations : ApplicationService.serverInformations) {
            if (serverInformations.getIsDownload() == 2) {
                isHaveSelection = true;
                break;
            }
        }
        if (isHaveSelection) {
            nextTextView.setEnabled(true);
            nextTextView.setAlpha(1f);
        } else {
            nextTextView.setEnabled(false);
            nextTextView.setAlpha(0.4f);
        }
    }

    private void updateCoverLayoutSize() {
        // Sets the cover height to one size_95 dimension per grid row; 5 servers give 2 rows, so
        // twice size_95. The cast requires a LinearLayout parent.
        LinearLayout.LayoutParams coverLayoutParam = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        coverLayoutParam.height = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.size_95) * getGridViewRow();
        coverLayout.setLayoutParams(coverLayoutParam);
    }

    private int getGridViewRow() {
        // Rounds servers / 4 up to give grid rows at four per row: 8 gives 2, 9 gives 3 and 0
        // gives 0.
        int server = ApplicationService.serverInformations.size();
        int row;
        if (server % 4 > 0) {
            row = server / 4 + 1;
        } else {
            row = server / 4;
        }
        return row;
    }

    private void updatDataListNote() {
        // Builds the "extracted/found" count, for example "2/5", and passes it with the localized
        // label to initStringFormat.
        dataListNote.setText(ApplicationService.initStringFormat(ApplicationService.serverUDPItems.size() + "/" + ApplicationService.serverInformations.size(), ApplicationService.languageManager.getValue("data_downloaded")));
    }
}
