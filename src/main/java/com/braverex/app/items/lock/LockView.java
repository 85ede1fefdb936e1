/*
 * Builds the lock settings panel for one lock device. getView inflates the layout, reads the
 * visitor PIN register once to choose between a two-row password list and a change-password
 * layout, and wires clicks to messages for Lock's handler. It also installs
 * ApplicationService.deleteHandler, through which Lock's pollers and handlers re-enable controls
 * or ask for a rebuild after the register changes. The main card starts hidden and appears only
 * through showView. Because deleteHandler is a single static slot, the most recent getView call
 * owns it, and it acts on that instance's list and device.
 */
package com.braverex.app.items.lock;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.braverex.app.items.StateMonitor;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.swipemenulistview.SwipeMenu;
import com.braverex.swipemenulistview.SwipeMenuCreator;
import com.braverex.swipemenulistview.SwipeMenuItem;
import com.braverex.swipemenulistview.SwipeMenuListView;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.DeviceItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class LockView extends View {
    private TextView titleTextView;
    private TextView backText;
    private RelativeLayout backButton;
    private SwipeMenuListView listView;
    /**
     * Filled by loadAirDevice with every device whose type is exactly "lock", across all floors
     * and rooms.
     */
    private ArrayList<DeviceItem> airDeviceAlarms;
    private RelativeLayout changePasswordLockLayout;
    private DoorPasswordScheduleAdapter adapter;
    /**
     * Rows given to the adapter: two entries when the visitor value is 9999 or less, none
     * otherwise.
     */
    private ArrayList<ItemLock> deviceItems;
    /**
     * Set to 1 by the menu creator after its first use, so only the first type-0 menu it builds
     * gets a delete item.
     */
    private int index = 0;
    private TextView notifiText;

    /**
     * 313 is written to clear the visitor PIN and 314 is read back; 314 must match the register
     * Lock polls.
     */
    private static final int CLEAR_PIN_REGISTER = 313;
    private static final int VISITOR_PIN_REGISTER = 314;

    private CardView cameraMainLayout;
    private Context context;
    private View view;
    private ImageView addPasswordPin;
    private DeviceItem deviceItem;

    public LockView(Context context, DeviceItem deviceItem) {
        super(context);
        this.context = context;
        this.deviceItem = deviceItem;
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.lock_view, null);

        loadAirDevice();
        changePasswordLockLayout = (RelativeLayout) view.findViewById(R.id.changePasswordLockLayout);
        cameraMainLayout = (CardView) view.findViewById(R.id.lockMainLayout);
        // Stays hidden until Lock calls showView with VISIBLE.
        cameraMainLayout.setVisibility(View.GONE);

        titleTextView = (TextView) view.findViewById(R.id.settingTitle);
        listView = (SwipeMenuListView) view.findViewById(R.id.scheduleListView);
        backText = (TextView) view.findViewById(R.id.backText);
        backButton = (RelativeLayout) view.findViewById(R.id.backButton);
        notifiText = (TextView) view.findViewById(R.id.notifiText);
        titleTextView.setText(ApplicationService.languageManager.getValue("lock_setting"));
        backText.setText(ApplicationService.languageManager.getValue("complete"));
        notifiText.setText(ApplicationService.languageManager.getValue("swipe_delete"));

        // updated() is called before getValue so the value is refreshed first. Example: 4321 gives
        // a list whose first row shows 4321 and whose second row is the change entry with 0; 12345
        // hides the list and the hint and shows the change layout.
        StateMonitor pinLockStateMonitor = new StateMonitor(deviceItem.getDevice(), VISITOR_PIN_REGISTER);
        pinLockStateMonitor.updated();
        deviceItems = new ArrayList<>();
        if (pinLockStateMonitor.getValue() > 9999) {
            listView.setVisibility(View.GONE);
            notifiText.setVisibility(View.GONE);
        } else {
            changePasswordLockLayout.setVisibility(View.GONE);
            deviceItems.add(new ItemLock(ApplicationService.languageManager.getValue("temporary_password"),
                    pinLockStateMonitor.getValue()));
            deviceItems.add(new ItemLock(ApplicationService.languageManager.getValue("temporary_password_change"), 0));
        }

        adapter = new DoorPasswordScheduleAdapter(getContext(), deviceItems);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Example: the first call with view type 0 adds the delete item and sets index to
                // 1; later calls add nothing.
                if (menu.getViewType() == 0 && index == 0) {
                    index = 1;
                    SwipeMenuItem deleteItem = new SwipeMenuItem(getContext());
                    deleteItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.size_70));
                    deleteItem.setTitleSize(14);
                    deleteItem.setTitleColor(Color.WHITE);
                    deleteItem.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.red)));
                    deleteItem.setTitle(ApplicationService.languageManager.getValue("delete"));
                    menu.addMenuItem(deleteItem);
                }
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list stays disabled until Lock's temporary-password handling sends code 2 to
                // deleteHandler; row 0 leads nowhere, so it re-enables at once.
                listView.setEnabled(false);
                if (position == 0) {
                    listView.setEnabled(true);
                    return;
                }

                Message message = new Message();
                message.what = Lock.SHOW_CHANGE_PASSWORD;
                message.obj = deviceItem;
                ApplicationService.lockHandler.sendMessage(message);
            }
        });

        changePasswordLockLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until code 3 arrives on deleteHandler, so repeated taps do not stack
                // several change-password panels.
                changePasswordLockLayout.setEnabled(false);
                Message message = new Message();
                message.what = Lock.SHOW_CHANGE_PASSWORD;
                message.obj = deviceItem;
                ApplicationService.lockHandler.sendMessage(message);
            }
        });

        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // A swipe delete removes nothing here; it opens ConfirmDialog with code 998, and
                // the actual clearing runs later through deleteHandler code 1.
                Intent intent = new Intent(getContext(), ConfirmDialog.class);
                intent.putExtra("MESSAGE_POPUP", 998);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return false;
            }
        });

        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.setEnabled(false);
                // Fades the card out through Lock, and enableHandler receives code 2.
                ApplicationService.lockHandler.sendEmptyMessage(Lock.GONE_LOCK_VIEW);
                ApplicationService.enableHandler.sendEmptyMessage(2);
            }
        });

        // Replaces any earlier deleteHandler; it binds to the Looper of the thread calling
        // getView.
        ApplicationService.deleteHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Re-enable the password list
                    case 2:
                        listView.setEnabled(true);
                        break;
                    // Re-enable the change password layout
                    case 3:
                        changePasswordLockLayout.setEnabled(true);
                        break;
                    // Clear the visitor PIN and wait for the lock to confirm
                    case 1:
                        // WAIT_SCREEN is queued before TIME_OUT_DELETE_SCREEN, so the wait screen
                        // is added before Lock starts polling for the clear to take effect.
                        ApplicationService.deviceService.setDeviceRegister(CLEAR_PIN_REGISTER, 0x02, deviceItem.getDevice());
                        ApplicationService.lockHandler.sendEmptyMessage(Lock.WAIT_SCREEN);
                        Message message1 = new Message();
                        message1.what = Lock.TIME_OUT_DELETE_SCREEN;
                        message1.obj = deviceItem;
                        ApplicationService.lockHandler.sendMessage(message1);
                        break;

                    // Refresh the view from the current visitor PIN
                    case Lock.GONE_CHANGE_PASSWORD_PIN:
                        // Same decision as in getView, but it also sets visibility both ways,
                        // because the panel may be switching from one layout to the other.
                        StateMonitor pinLockStateMonitor1 = new StateMonitor(deviceItem.getDevice(), VISITOR_PIN_REGISTER);
                        pinLockStateMonitor1.updated();
                        if (pinLockStateMonitor1.getValue() > 9999) {
                            listView.setVisibility(View.GONE);
                            notifiText.setVisibility(View.GONE);
                            changePasswordLockLayout.setVisibility(View.VISIBLE);
                            adapter.notifyDataSetChanged();
                        } else {
                            // Clearing first keeps the list at exactly two rows instead of growing
                            // on each refresh.
                            if (deviceItems != null) deviceItems.clear();
                            changePasswordLockLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            notifiText.setVisibility(View.VISIBLE);
                            deviceItems.add(new ItemLock(ApplicationService.languageManager.getValue("temporary_password"),
                                    pinLockStateMonitor1.getValue()));
                            deviceItems.add(new ItemLock(ApplicationService.languageManager.getValue("temporary_password_change"), 0));
                            adapter.notifyDataSetChanged();
                        }
                        break;

                }
            }
        };
        return view;
    }

    public CardView getMainLayout() {
        return cameraMainLayout;
    }

    /**
     * getView must have run so cameraMainLayout exists; posting applies the change on the view's
     * thread even when the caller is a background thread.
     */
    public void showView(final int visibility, final Animation animation) {
        cameraMainLayout.post(new Runnable() {
            @Override
            public void run() {
                cameraMainLayout.setVisibility(visibility);
                cameraMainLayout.startAnimation(animation);
            }
        });
    }

    private void loadAirDevice() {
        airDeviceAlarms = new ArrayList<>();
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        // With no floors the method returns with airDeviceAlarms empty.
        if (floorItems.size() == 0) {
            return;
        }

        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);

            for (RoomItem roomItem : floorItem.getRoomItems()) {
                for (DeviceItem item : roomItem.getDeviceItems()) {
                    // Case-sensitive exact match on the device type string.
                    if (item.getType().equals("lock")) {
                        airDeviceAlarms.add(item);
                        Log.e("LockView", "loadAirDevice: " + item.getName());
                    }
                }
            }
        }
    }
}
