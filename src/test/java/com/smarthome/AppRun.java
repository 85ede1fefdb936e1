package com.smarthome;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.braverex.acs.camera.AcsCameraActivity;
import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.otp.OTPActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.loading.LoadingActivity;
import com.smarthome.main.CallHotlineDialog;
import com.smarthome.main.R;
import com.smarthome.main.SmartHomeActivity;
import com.smarthome.main.appfragment.AppFragment;
import com.smarthome.main.appfragment.AppItem;

import org.apache.commons.io.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import standin.AiBoxServer;
import standin.CameraServer;
import standin.CloudServer;
import standin.DoorStationServer;
import standin.HomeServer;
import standin.MusicServer;

/**
 * Runs the app in a Robolectric test as Android does: the stand-in servers on 127.0.0.1 (fresh
 * for each run), the launcher activity, every activity the app starts built and brought to the
 * front, results handed back, the main looper idled in real time. Use one per test, close() after.
 */
public class AppRun implements AutoCloseable {
    public static final String PIN = "1234";
    /**
     * The home unpacked by the first run of this JVM and the preferences it left, for the quick
     * restart of the later runs.
     */
    private static File savedData;
    private static Map<String, Map<String, ?>> savedPrefs;

    public HomeServer home;
    private final List<AutoCloseable> servers = new ArrayList<>();
    /**
     * The activities open, the front one last.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Every activity that was opened, in order.
     */
    public final List<Activity> opened = new ArrayList<>();

    public AppRun() {
        // As on a phone: the provider that follows the app to the background and back runs, and
        // the player knows the app's sounds (else MediaPlayer.create returns null)
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Another run on this machine may hold the ports for a while
        for (long end = System.currentTimeMillis() + 180000; ; ) {
            try {
                home = new HomeServer();
                servers.add(home::stop);
                home.start();
                AiBoxServer aiBox = new AiBoxServer();
                CameraServer camera = new CameraServer();
                DoorStationServer door = new DoorStationServer();
                MusicServer music = new MusicServer();
                CloudServer cloud = new CloudServer();
                servers.addAll(Arrays.asList(aiBox::stop, camera::stop, door::stop, music::stop, cloud::stop));
                aiBox.start();
                camera.start();
                door.start();
                music.start();
                cloud.start();
                return;
            } catch (Exception e) {
                close();
                servers.clear();
                if (!(e instanceof BindException) || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("stand-ins: " + e, e);
                }
                LockSupport.parkNanos(500_000_000L);
            }
        }
    }

    /**
     * Starts the launcher activity with the launcher intent; returns the front activity after it.
     */
    public Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
        return top();
    }

    /**
     * The main screen as a returning user reaches it, past the installation notice (dismissed),
     * once the live link has brought the home's state.
     * The first run of the JVM finds the home server, enters the PIN, downloads the home and gives
     * the phone name; later runs start with that home unpacked.
     */
    public SmartHomeActivity mainScreen() {
        ApplicationService.rulesEditor.putBoolean("RuleStation", true).commit();
        if (savedData != null) {
            restore();
        }
        launch();
        if (savedData == null) {
            LoadingActivity loading = waitForActivity(LoadingActivity.class, 5000);
            waitFor(() -> loading.findViewById(R.id.passwordFragment).findViewById(R.id.oneButton) != null, 15000);
            keys(loading.findViewById(R.id.passwordFragment), PIN);
            AddPhoneNameDialog name = waitForActivity(AddPhoneNameDialog.class, 15000);
            ((EditText) name.findViewById(R.id.scheduleNameEdit)).setText("Test phone");
            name.findViewById(R.id.okButton).performClick();
        }
        waitFor(() -> opened(CallHotlineDialog.class) != null && opened(SmartHomeActivity.class) != null, 20000);
        if (!opened(CallHotlineDialog.class).isFinishing()) {
            opened(CallHotlineDialog.class).findViewById(R.id.denyButton).performClick();
        }
        SmartHomeActivity main = waitForActivity(SmartHomeActivity.class, 5000);
        // The home's state over the live link: the full update (alarms are applied last)
        waitFor(() -> ApplicationService.alarmService.isLoaded(), 10000);
        if (savedData == null) {
            save();
        }
        return main;
    }

    /**
     * Taps these digits on the keypad (zeroButton...nineButton) inside view.
     */
    public void keys(View view, String digits) {
        int[] keys = {R.id.zeroButton, R.id.oneButton, R.id.twoButton, R.id.threeButton, R.id.fourButton,
                R.id.fiveButton, R.id.sixButton, R.id.sevenButton, R.id.eightButton, R.id.nineButton};
        for (char digit : digits.toCharArray()) {
            view.findViewById(keys[digit - '0']).performClick();
            idle();
        }
    }

    /**
     * Taps the main screen's tile of this type (AppFragment.CAMERA_SCREEN...); returns the activity
     * it opened.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T openTile(int type) {
        Activity main = top();
        GridView grid = tiles();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AppItem) grid.getAdapter().getItem(i)).getType() == type) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                waitFor(() -> top() != main, 5000);
                return (T) top();
            }
        }
        throw new AssertionError("no tile " + type);
    }

    /**
     * The grid of tiles (AppFragment) of the main screen in front.
     */
    public GridView tiles() {
        for (Fragment fragment : ((FragmentActivity) top()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AppFragment) {
                return fragment.getView().findViewById(R.id.functionGrid);
            }
        }
        throw new AssertionError("no tiles in " + top());
    }

    /**
     * Presses Back on the front activity; returns the front activity after it.
     */
    public Activity back() {
        top().onBackPressed();
        idle();
        return top();
    }

    /**
     * The last activity of this type that was opened, or null.
     */
    public <T extends Activity> T opened(Class<T> type) {
        for (int i = opened.size() - 1; i >= 0; i--) {
            if (type.isInstance(opened.get(i))) {
                return type.cast(opened.get(i));
            }
        }
        return null;
    }

    /**
     * Taps view, then idles.
     */
    public void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Taps the view showing text under root, or its nearest ancestor that takes taps; then idles.
     */
    public void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        click(view);
    }

    /**
     * A finger's tap on the row at adapter position (for lists that listen to touches).
     */
    public static void tap(RecyclerView list, int position) {
        View row = row(list, position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * The shown row of the list at adapter position.
     */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        if (holder == null) {
            throw new AssertionError("no row " + position + " shown");
        }
        return holder.itemView;
    }

    /**
     * The first TextView under root showing exactly text, or null.
     */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return (TextView) root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The shown text of the language's key.
     */
    public static String lang(String key) {
        return ApplicationService.languageManager.getValue(key);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Idles the main looper until type is in front, following the activities started meanwhile.
     */
    public <T extends Activity> T waitForActivity(Class<T> type, long timeoutMs) {
        waitFor(() -> type.isInstance(top()), timeoutMs);
        return type.cast(top());
    }

    /**
     * Idles the main looper (its clock going with the real one) until condition holds; activities
     * started meanwhile are built, finished ones closed.
     */
    public void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; in front: " + top());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            idle();
        }
    }

    /**
     * Runs what is due on the main looper, builds the activities started, closes the finished
     * ones (handing their result to the one below, which comes to the front again).
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            start(intent);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            Activity activity = controller.get();
            if (activity.isFinishing()) {
                stack.remove(i);
                ShadowActivity finished = shadowOf(activity);
                if (i == stack.size() && i > 0) {
                    try {
                        shadowOf(stack.get(i - 1).get()).receiveResult(activity.getIntent(),
                                finished.getResultCode(), finished.getResultIntent());
                    } catch (RuntimeException notForResult) {
                        // started without a request code
                    }
                }
                if (stage(activity) == Stage.RESUMED) {
                    controller.pause();
                }
                controller.stop().destroy();
            }
        }
        task();
        if (top() != null && stage(top()) == Stage.PAUSED) {
            stack.get(stack.size() - 1).resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void start(Intent intent) {
        if (intent.getComponent() == null) {
            return; // for another app (dial, browser...)
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        if (top() != null && stage(top()) == Stage.RESUMED) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        opened.add(controller.get());
        task();
        controller.setup();
    }

    /**
     * The app's task as ActivityManager reports it: the open activities.
     */
    private void task() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.numActivities = stack.size();
        if (!stack.isEmpty()) {
            task.baseActivity = stack.get(0).get().getComponentName();
            task.topActivity = top().getComponentName();
        }
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    private static Stage stage(Activity activity) {
        return ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity);
    }

    private static File dataDir() {
        return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir);
    }

    private static void save() {
        try {
            savedData = Files.createTempDirectory("apprun").toFile();
            savedData.deleteOnExit();
            FileUtils.copyDirectory(new File(dataDir(), "files"), savedData);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        savedPrefs = new HashMap<>();
        for (String name : new File(dataDir(), "shared_prefs").list()) {
            name = name.replace(".xml", "");
            savedPrefs.put(name, RuntimeEnvironment.getApplication().getSharedPreferences(name, 0).getAll());
        }
    }

    @SuppressWarnings("unchecked")
    private static void restore() {
        try {
            FileUtils.copyDirectory(savedData, new File(dataDir(), "files"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        for (Map.Entry<String, Map<String, ?>> prefs : savedPrefs.entrySet()) {
            SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences(prefs.getKey(), 0).edit();
            for (Map.Entry<String, ?> value : prefs.getValue().entrySet()) {
                Object v = value.getValue();
                if (v instanceof Boolean) {
                    editor.putBoolean(value.getKey(), (Boolean) v);
                } else if (v instanceof Integer) {
                    editor.putInt(value.getKey(), (Integer) v);
                } else if (v instanceof Long) {
                    editor.putLong(value.getKey(), (Long) v);
                } else if (v instanceof Float) {
                    editor.putFloat(value.getKey(), (Float) v);
                } else if (v instanceof Set) {
                    editor.putStringSet(value.getKey(), (Set<String>) v);
                } else {
                    editor.putString(value.getKey(), (String) v);
                }
            }
            editor.commit();
        }
    }

    /**
     * Closes the activities, stops the threads the app started and the stand-ins, and resets the
     * app's static state that the next run reads.
     */
    @Override
    public void close() {
        // The installation check asked on the first resume answers on a thread of its own: its
        // answer is awaited, else it lands in the next run's state
        waitFor(() -> !ApplicationService.constructionStatus || ApplicationService.constructionStatus1
                || ApplicationService.constructionStatus2, 10000);
        Thread[] threads = {ApplicationService.syncSession, ApplicationService.getIPThread,
                ApplicationService.photoThread, ApplicationService.xmlPhotoThread, ApplicationService.acsCameraThread};
        for (int n = 0; n < 20 && !stack.isEmpty(); n++) {
            try {
                top().finish();
                idle();
            } catch (RuntimeException e) {
                stack.remove(stack.size() - 1);
            }
        }
        // The app goes to the background (ProcessLifecycleOwner tells it 700 ms after the last
        // activity), so the next run's app starts from there
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } catch (RuntimeException e) {
            // the run is over anyway
        }
        ApplicationService.stopService();
        for (Thread thread : threads) {
            try {
                if (thread != null) {
                    thread.join(3000);
                }
            } catch (InterruptedException e) {
                // go on
            }
        }
        ApplicationService.getIPThread = null;
        ApplicationService.homeService = null;
        ApplicationService.isVoiceOn = ApplicationService.constructionStatus = ApplicationService.constructionStatus1
                = ApplicationService.constructionStatus2 = ApplicationService.isLookScreen = ApplicationService.isExitApp
                = ApplicationService.isCallResultActivity = ApplicationService.checkActive_2 = false;
        ApplicationService.editTextPhone = "";
        OTPActivity.countRequestMessage = 0;
        AcsCameraActivity.isShowAcsCamera = false;
        for (AutoCloseable server : servers) {
            try {
                server.close();
            } catch (Exception e) {
                // stopped anyway
            }
        }
    }
}
