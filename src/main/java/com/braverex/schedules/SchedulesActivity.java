/*
 * Hosts the schedules screen: onCreate hides the system bars, sets the layout, places
 * SchedulesMainFragment in its container, collects air-conditioner devices and measures item
 * layouts into static fields for other classes to read. While resumed, its ScheduleHandle is the
 * shared ApplicationService.appHandler, so other views post message codes that show or hide the
 * add-schedule overlay, open the weekly detail in the fragment, or show a dimmed popup backdrop.
 * That backdrop comes from drawBitmap, which shades the whole window and cuts a rounded hole
 * around a given view so it stays unshaded.
 */
package com.braverex.schedules;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.schedules.device.AirDeviceAlarm;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SchedulesActivity extends BaseActivity {
    public static final int SET_END_TIME_AIR = 1005;
    public static final int SET_END_TIME_RELAY = 1006;

    /**
     * Message codes handled by ScheduleHandle; SHOW_POPUP must carry the View to spotlight in
     * msg.obj.
     */
    public static final int SHOW_SCHEDULE_BACKGROUND = 1;
    public static final int HIDE_SCHEDULE_BACKGROUND = 2;
    public static final int SHOW_POPUP = 3;
    public static final int HIDE_POPUP = 4;

    /**
     * Takes begin, end, an int enable, recurrent, areaid, an int sensor and a body string;
     * SCHEDULE_ENABLE takes the same fields minus the body. Example: SCHEDULE_ENABLE with "08:00",
     * "09:00", 1, "weekly", "5", 0 gives <item begin="08:00" end="09:00" enable="1"
     * recurrent="weekly" areaid="5" sensor="0"></item>.
     */
    public static final String SCHEDULE_INFO = "<item begin=\"%s\" end=\"%s\"" +
            " enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\">%s</item>";
    public static final String SCHEDULE_ENABLE = "<item begin=\"%s\" end=\"%s\"" +
            " enable=\"%d\" recurrent=\"%s\" areaid=\"%s\" sensor=\"%d\"></item>";
    public static final String REGISTER_VALUE = "<value register=\"%d\" value=\"%d\" power=\"%d\"/>";

    /**
     * Zero-padded formats, for example 7 and 5 give "07:05"; DATE_TIME always ends in seconds
     * ":00".
     */
    public static final String TIME = "%02d:%02d";
    public static final String DATE_TIME = "%04d-%02d-%02d %02d:%02d:00";

    /**
     * Rebuilt by loadAirDevice on every onCreate; being static, it is shared with any class that
     * reads it.
     */
    public static ArrayList<AirDeviceAlarm> airDeviceAlarms;

    /**
     * Natural heights of the item layouts, measured once in onCreate.
     */
    public static int gridViewHeight;
    public static int listViewHeight;

    public static int scheduleItemHeight;

    public static boolean isEditDevice;

    private RelativeLayout addScheduleBackground;
    private RelativeLayout popupBackground;
    private ImageView homeIcon;

    private SchedulesMainFragment schedulesMainFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        // Hide both the navigation bar and the status bar.
        int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);

        setContentView(R.layout.schedules_screen);
        initView();
        setAction();
        loadAirDevice();

        // measure(0, 0) passes an UNSPECIFIED spec, so the measured height is the layout's own
        // preferred height, not one limited by a parent.
        View view = View.inflate(getApplicationContext(), R.layout.schedule_device_item, null);
        view.measure(0, 0);
        gridViewHeight = view.getMeasuredHeight();

        view = View.inflate(getApplicationContext(), R.layout.room_item_schedule, null);
        view.measure(0, 0);
        listViewHeight = view.getMeasuredHeight();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set on every resume so messages from the shared handler reach this activity's overlays
        // and fragment; a Handler made with no arguments uses the current thread's looper.
        ApplicationService.appHandler = new ScheduleHandle();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    private void initView() {
        addScheduleBackground = (RelativeLayout) findViewById(R.id.addScheduleBackground);
        popupBackground = (RelativeLayout) findViewById(R.id.popupBackground);

        homeIcon = findViewById(R.id.homeIcon);

        View view = View.inflate(getApplicationContext(), R.layout.schedules_device_item, null);
        view.measure(0, 0);
        scheduleItemHeight = view.getMeasuredHeight();

        // The fragment is kept in a field because the handler calls showWeekLyDetail on it when
        // message 538 arrives.
        schedulesMainFragment = SchedulesMainFragment.newInstance(null);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Replace the contents of the container with the new fragment
        transaction.replace(R.id.scheduleMain, schedulesMainFragment);
        transaction.commit();
    }

    private void setAction() {
        homeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                finish();
            }
        });
    }

    private class ScheduleHandle extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_SCHEDULE_BACKGROUND:
                    addScheduleBackground.setVisibility(View.VISIBLE);
                    break;
                case HIDE_SCHEDULE_BACKGROUND:
                    addScheduleBackground.setVisibility(View.GONE);
                    break;
                case SHOW_POPUP:
                    // A non-View object in msg.obj would throw ClassCastException here.
                    View view = (View) msg.obj;

                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    Bitmap bitmap = drawBitmap(view);
                    // The backdrop image is drawn fresh for each SHOW_POPUP, so it matches the
                    // view's current position.
                    popupBackground.setBackground(new BitmapDrawable(bitmap));

                    popupBackground.setVisibility(View.VISIBLE);
                    break;
                case HIDE_POPUP:
                    popupBackground.setVisibility(View.GONE);
                    break;
                case 538:
                    // sent when weekly recurrence is chosen
                    schedulesMainFragment.showWeekLyDetail();
                    break;
            }
            super.handleMessage(msg);
        }

    }

    /**
     * Copies src into a new ARGB_8888 bitmap and sets every pixel in rect to 0, which is fully
     * transparent. Example: for a 100-wide bitmap and rect (10, 5, 20, 15), rows 5 to 14 and
     * columns 10 to 19 are cleared at index row * 100 + column; rect must lie inside the bitmap or
     * the index runs past the array.
     */
    public static Bitmap makeTransparent(Bitmap src, Rect rect) {
        Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        int width = dest.getHeight() * dest.getWidth();
        int[] pixels = new int[width];
        src.getPixels(pixels, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());

        for (int i = rect.top; i < rect.top + rect.height(); i++) {
            for (int j = rect.left; j < rect.left + rect.width(); j++) {
                pixels[i * dest.getWidth() + j] = Color.alpha(0);
            }
        }

        dest.setPixels(pixels, 0, dest.getWidth(), 0, 0, dest.getWidth(), dest.getHeight());

        return dest;
    }

    /**
     * Returns a window-sized image shaded black at alpha 102 (40% of 255), with a rounded hole of
     * radius 20 around the given view.
     */
    private Bitmap drawBitmap(View view) {
        View rootView = getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF rectF = new RectF(0, 0, rootView.getWidth(), rootView.getHeight());

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(getResources().getColor(android.R.color.black));
        paint.setAlpha(102);

        canvas.drawRect(rectF, paint);

        paint.setColor(Color.TRANSPARENT);
        // CLEAR mode ignores the paint color and makes the drawn shape fully transparent, which
        // cuts the hole out of the shade.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        int[] location = new int[2];
        view.getLocationInWindow(location);
        // Window coordinates line up with the bitmap because the bitmap covers the decor view
        // starting at 0, 0.
        RectF rect = new RectF(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

        canvas.drawRoundRect(rect, 20, 20, paint);

        return bitmap;
    }

    private void loadAirDevice() {
        // The list is replaced before the early return, so with no floors it is left empty rather
        // than holding the previous screen's devices.
        airDeviceAlarms = new ArrayList<>();

        ArrayList<FloorItem> items = ApplicationService.homeDataService.getFloorItems();
        if (items.size() == 0) return;

        for (int i = 0; i < items.size(); i++) {
            FloorItem floorItem = items.get(i);

            for (RoomItem roomItem : floorItem.getRoomItems()) {
                for (DeviceItem deviceItem : roomItem.getDeviceItems()) {
                    // Exact, case-sensitive type match; each matching device gets its own
                    // AirDeviceAlarm in room order.
                    if (deviceItem.getType().equals("air conditioner")) {
                        AirDeviceAlarm airDeviceAlarm = new AirDeviceAlarm(deviceItem.getDevice(), deviceItem);
                        airDeviceAlarms.add(airDeviceAlarm);
                    }
                }
            }
        }
    }
}
