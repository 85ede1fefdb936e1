/*
 * Keeps a sticky foreground service running behind an ongoing notification. The notification's
 * custom RemoteViews show one floor's rooms in pages of four, plus up to four available functions
 * of the active room. Every button in it is a PendingIntent back into this service, so taps arrive
 * in onStartCommand, which moves the paging window, switches the active room, runs a function or
 * toggles between the room and function panels. Each rebuild creates a fresh RemoteViews from
 * indexFloor, indexFirst, indexLast, currentRoomId, isShowMore and functions, rebinds clicks with
 * setAction and re-posts under the same id. A handler published through ApplicationService lets a
 * message request a function-list rebuild.
 */
package com.braverex.widget;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.home.Area;
import com.braverex.sync.interfaces.home.Function;
import com.smarthome.main.ConnectionReceiver;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class LuxuryNotification extends Service {

    private final String CHANNEL_ID = "default";
    private final String TAG = "LuxuryNotification";
    private BroadcastReceiver broadcastReceiver;
    private final String PREVIOUS_ROOM = "PREVIOUS_ROOM";
    private final String NEXT_ROOM = "NEXT_ROOM";
    private final String ROOM_ACTIVE = "ROOM_ACTIVE";
    private final String CONTEXT_ACTIVE = "CONTEXT_ACTIVE";
    private final String SHOW_MORE = "SHOW_MORE";
    private final String START_APP = "START_APP";
    private final String SMARTHOME_3D = "SMARTHOME 3D";
    /**
     * Modes for reloadLayout: move the room window forward, move it back, or rebuild after the
     * function list changed.
     */
    private final int NEXT_ROOM_TYPE = 0;
    private final int PREVIOUS_ROOM_TYPE = 1;
    private final int FUNCTION_TYPE = 2;
    /**
     * Notification id used by every startForeground call, so each rebuild replaces the one shown
     * notification, and by the cancel in TURNOFF_SERVICE.
     */
    private final int UNIQUE_ID = 15;

    private NotificationManager notificationManager;
    /**
     * Id of the room whose functions are listed; compared with RoomItem ids to mark the selected
     * room and with ApplicationService.activeRoom to skip needless rebuilds; it is 0 until a room
     * is adopted.
     */
    private int currentRoomId;
    /**
     * True while the room panel is the one showing, so the next SHOW_MORE tap switches to the
     * function panel; changeLayout flips it and reloadLayout only reads it.
     */
    private boolean isShowMore;
    /**
     * Four slot containers for the current page of rooms; slot k shows roomItems[indexFirst + k]
     * and its click intent carries k.
     */
    private int[] listIDRooms = {R.id.room1, R.id.room2, R.id.room3, R.id.room4};
    /**
     * Four slot containers for functions; slot k shows functions[k] and its click intent carries
     * k.
     */
    private int[] listIDFunction = {R.id.context1, R.id.context2, R.id.context3, R.id.context4};
    private RemoteViews remoteViewParent;
    private ArrayList<Function> functions;
    /**
     * Parallel to functions: entry k is the position of functions[k] inside the area's full
     * function list, which is the index activateFunction receives.
     */
    private ArrayList<Integer> functionIndex;
    /**
     * Cached area of currentRoomId, refetched only when its id no longer matches.
     */
    private Area area;
    /**
     * Inclusive window into roomItems for the visible page, at most four rooms wide, e.g. 0..3,
     * then 4..7, then 8..9 on a floor of ten rooms.
     */
    private int indexFirst = 0;
    private int indexLast;
    /**
     * Index into floorItems of the floor whose rooms are listed.
     */
    private int indexFloor = 0;
    /**
     * Slot (0 to 3) last tapped on the room page, not an index into roomItems.
     */
    private int currentRoomIndex = 0;
    private ArrayList<FloorItem> floorItems;
    private ArrayList<RoomItem> roomItems;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is driven only by started intents; any bind attempt throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system restart the service with a null intent, so a null intent or
        // a null action does nothing here.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {

                    case NEXT_ROOM:
                        reloadLayout(NEXT_ROOM_TYPE);
                        break;

                    case PREVIOUS_ROOM:
                        reloadLayout(PREVIOUS_ROOM_TYPE);
                        break;

                    case ROOM_ACTIVE:
                        // The extra is the slot number set in setAction. A last page can hold
                        // fewer than four rooms: with ten rooms and window 8..9, slot 3 gives 11,
                        // past the list, so the tap is ignored, though currentRoomIndex still
                        // keeps the tapped slot.
                        currentRoomIndex = intent.getIntExtra(ROOM_ACTIVE, -1);
                        if (indexFirst + currentRoomIndex < roomItems.size()) {
                            ApplicationService.vibrateSoundService.vibrate();
                            updateActiveRoom();
                        }
                        break;

                    case CONTEXT_ACTIVE:
                        int index = intent.getIntExtra(CONTEXT_ACTIVE, -1);
                        // Slots beyond the functions found for the room have nothing behind them
                        // and are ignored; functionIndex maps the slot back to the function's
                        // position in the area.
                        if (index < functions.size()) {
                            ApplicationService.vibrateSoundService.vibrate();
                            ApplicationService.homeService.activateFunction(
                                    ApplicationService.activeRoom, functionIndex.get(index), -2, ""
                            );
                        }
                        break;

                    case SHOW_MORE:
                        changeLayout();
                        break;

                    case START_APP:
                        // Closing system dialogs collapses the notification shade so the started
                        // SplashScreen is not left behind it.
                        sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                        Intent intent1 = new Intent(getApplicationContext(), SplashScreen.class);
                        startActivity(intent1);
                        break;

                    // No button bound in setAction sends this action; it removes the notification
                    // by UNIQUE_ID and stops the service, after which onDestroy unregisters the
                    // receiver.
                    case "TURNOFF_SERVICE":
                        Log.e(TAG, "TURNOFF_SERVICE ");
                        NotificationManager notificationManager = (NotificationManager)
                                getSystemService(NOTIFICATION_SERVICE);
                        notificationManager.cancel(UNIQUE_ID);
                        stopSelf();

                        break;
                }
            }

        }

        return START_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // init must run first, because showNotify reaches updateFunction, which clears the lists
        // init creates.
        init();
        showNotify();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // ConnectionReceiver gets unlock and screen-off broadcasts for as long as the service
        // lives; onDestroy unregisters it.
        broadcastReceiver = new ConnectionReceiver();
        registerReceiver(broadcastReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(broadcastReceiver);
    }

    private void init() {
        functions = new ArrayList<>();
        functionIndex = new ArrayList<>();
        isShowMore = true;
        // Publishes the handler through the static ApplicationService field; created here on the
        // main thread, so its messages run on the main looper like onStartCommand.
        ApplicationService.serviceHandler = new ServiceHandler();
    }

    /**
     * Activates the room in the tapped slot and, only when ApplicationService.activeRoom then
     * differs from currentRoomId, adopts it and rebuilds the functions. Needs roomItems and
     * indexFirst set first, which loadRoomView does before showNotify calls this.
     */
    public void updateActiveRoom() {
        RoomItem room = roomItems.get(indexFirst + currentRoomIndex);
        if (room != null) {
            // Reading activeRoom after changeRoom decides whether anything changed; a tap on the
            // room already active returns without a rebuild.
            ApplicationService.changeRoom(room.getId());

            if (currentRoomId == ApplicationService.activeRoom) {
                return;
            }

            currentRoomId = ApplicationService.activeRoom;
            updateFunction();
        }
    }

    /**
     * Rebuilds functions and functionIndex for currentRoomId, then re-posts through
     * reloadLayout(FUNCTION_TYPE); reached on a room change and on handler message 35.
     */
    private void updateFunction() {

        // Area ids are strings, so the numeric room id is converted before comparing.
        if (area == null || !area.getId().equals(String.valueOf(currentRoomId))) {
            area = ApplicationService.homeService.getArea(currentRoomId);
        }

        functions.clear();
        functionIndex.clear();

        // With no area both lists stay empty and the layout shows the no-context text.
        if (area != null) {
            ArrayList<Function> functionArea = area.getFunctions();

            // at most 4 available functions are shown
            for (int i = 0; i < functionArea.size(); i++) {
                if (functions.size() < 4) {
                    Function function = functionArea.get(i);
                    // Only functions with a non-zero available flag count. Example: flags
                    // 0,1,1,0,1,1,1 give functions from positions 1, 2, 4 and 5, stored in
                    // functionIndex, and the loop breaks at position 6 once four are taken.
                    if (function.getAvailable() != 0) {
                        functions.add(function);
                        functionIndex.add(i);
                    }
                } else {
                    break;
                }

            }
        }
        reloadLayout(FUNCTION_TYPE);
    }

    /**
     * Lets other components reach this service through ApplicationService.serviceHandler; message
     * what 35 re-reads the current room's functions, other codes are ignored.
     */
    private class ServiceHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 35:
                    updateFunction();
                    break;
            }
        }
    }

    /**
     * First post of the notification: builds the room page, binds clicks, picks the active room
     * and goes foreground. It then calls changeLayout, which flips isShowMore from true to false
     * and re-posts with the function panel shown.
     */
    private void showNotify() {
        // Channels exist only from Android O; the channel gets low importance, no sound and no
        // vibration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.logo_widget);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher));
        remoteViewParent = new RemoteViews(getPackageName(), R.layout.widget_layout);
        // Order matters: loadRoomView fills roomItems and the window that updateActiveRoom indexes
        // into, and setAction binds clicks on remoteViewParent before the builder takes it.
        loadRoomView();
        setAction();
        // When the active room differs from currentRoomId this goes on to updateFunction and
        // reloadLayout, which replace remoteViewParent and post once already; the builder below
        // then takes that newer view.
        updateActiveRoom();
        builder.setContent(remoteViewParent);
        builder.setCustomBigContentView(remoteViewParent);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));

        // startForeground with the same id also updates the already-posted notification; every
        // later rebuild goes through it too.
        startForeground(UNIQUE_ID, builder.build());
        changeLayout();
    }

    /**
     * Binds each clickable view of the current remoteViewParent to a PendingIntent that restarts
     * this service with an action; it runs again on each new RemoteViews, since click handlers
     * belong to that instance.
     */
    private void setAction() {
        // chuyển phòng
        Intent intentNextRoom = new Intent(this, LuxuryNotification.class);
        intentNextRoom.setAction(NEXT_ROOM);
        // A random request code gives this PendingIntent its own identity instead of reusing one
        // created earlier.
        int reqCodeNext = new Random().nextInt();
        PendingIntent pendingIntentNext =
                PendingIntent.getService(this, reqCodeNext, intentNextRoom, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViewParent.setOnClickPendingIntent(R.id.nextRoom, pendingIntentNext);

        Intent intentPreviousRoom = new Intent(this, LuxuryNotification.class);
        intentPreviousRoom.setAction(PREVIOUS_ROOM);
        int reqCodePrevious = new Random().nextInt();
        PendingIntent pendingIntentPrevious =
                PendingIntent.getService(this, reqCodePrevious, intentPreviousRoom, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViewParent.setOnClickPendingIntent(R.id.previousRoom, pendingIntentPrevious);

        // PendingIntents that differ only in extras count as the same when request codes match,
        // and FLAG_UPDATE_CURRENT would then overwrite the extras so all four slots delivered the
        // last index; a random code per slot keeps them apart.
        for (int i = 0; i <= 3; i++) {
            Intent intentRoomActive = new Intent(this, LuxuryNotification.class);
            intentRoomActive.setAction(ROOM_ACTIVE);
            // The extra is the slot 0 to 3, resolved against indexFirst in onStartCommand.
            intentRoomActive.putExtra(ROOM_ACTIVE, i);
            int reqCodeRoomActive = new Random().nextInt();
            PendingIntent pendingIntentRoomActive =
                    PendingIntent.getService(this, reqCodeRoomActive, intentRoomActive, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViewParent.setOnClickPendingIntent(listIDRooms[i], pendingIntentRoomActive);
        }


        for (int i = 0; i <= 3; i++) {
            Intent intentContextActive = new Intent(this, LuxuryNotification.class);
            intentContextActive.setAction(CONTEXT_ACTIVE);
            // The slot number is resolved against functions and functionIndex in onStartCommand.
            intentContextActive.putExtra(CONTEXT_ACTIVE, i);
            int reqCodeContextActive = new Random().nextInt();
            PendingIntent intentPendingContextActive =
                    PendingIntent.getService(this, reqCodeContextActive, intentContextActive, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViewParent.setOnClickPendingIntent(listIDFunction[i], intentPendingContextActive);
        }

        Intent showMore = new Intent(this, LuxuryNotification.class);
        showMore.setAction(SHOW_MORE);
        int reqCodeShowMore = new Random().nextInt();
        PendingIntent pendingIntentShowMore =
                PendingIntent.getService(this, reqCodeShowMore, showMore, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViewParent.setOnClickPendingIntent(R.id.showMore, pendingIntentShowMore);


        Intent startApp = new Intent(this, LuxuryNotification.class);
        startApp.setAction(START_APP);
        int reqCodeStartApp = new Random().nextInt();
        PendingIntent pendingStartApp =
                PendingIntent.getService(this, reqCodeStartApp, startApp, PendingIntent.FLAG_UPDATE_CURRENT);
        // Tapping the logo area opens the app through START_APP.
        remoteViewParent.setOnClickPendingIntent(R.id.logoLayout, pendingStartApp);


    }

    /**
     * Initial room page for showNotify: reads the floors, takes floor indexFloor and fills the
     * room slots from indexFirst, which is still 0 here, so i doubles as the slot index.
     */
    private void loadRoomView() {
        floorItems = ApplicationService.homeDataService.getFloorItems();
        // Requires at least one floor, as get(indexFloor) throws on an empty list.
        FloorItem floorItem = floorItems.get(indexFloor);
        roomItems = floorItem.getRoomItems();
        remoteViewParent.setTextViewText(R.id.nameFloor, floorItem.getName());
        // With more than four rooms the first page is 0..3 and next leads further; otherwise the
        // page is the whole floor and next is shown only if other floors exist.
        if (roomItems.size() > 4) {
            indexLast = 3;
            remoteViewParent.setViewVisibility(R.id.nextRoom, View.VISIBLE);
        } else {
            indexLast = roomItems.size() - 1;
            if (floorItems.size() > 1) {
                remoteViewParent.setViewVisibility(R.id.nextRoom, View.VISIBLE);
            } else {
                remoteViewParent.setViewVisibility(R.id.nextRoom, View.GONE);
            }
        }

        // With one floor the view with id layout is hidden; if that floor also has a single room,
        // the room list and show-more button go and the function panel is shown instead.
        if (floorItems.size() == 1) {
            remoteViewParent.setViewVisibility(R.id.layout, View.GONE);
            if (roomItems.size() == 1) {
                remoteViewParent.setViewVisibility(R.id.roomLayout, View.GONE);
                remoteViewParent.setViewVisibility(R.id.backgroundFunction, View.VISIBLE);
                remoteViewParent.setViewVisibility(R.id.showMore, View.GONE);
            }

        }
        // The first page of the first floor has nothing before it.
        remoteViewParent.setViewVisibility(R.id.previousRoom, View.GONE);
        for (int i = indexFirst; i <= indexLast; i++) {
            RoomItem roomItem = roomItems.get(i);
            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    R.layout.widget_room_item);
            remoteViews.setTextViewText(R.id.nameRoom, roomItem.getName());
            setImage(remoteViews, R.id.iconState, false);
            // The selected room gets the highlighted icon.
            if (roomItem.getId() == currentRoomId) {
                setImage(remoteViews, R.id.iconState, true);
            } else {
                setImage(remoteViews, R.id.iconState, false);
            }
            remoteViewParent.addView(listIDRooms[i], remoteViews);
        }
        remoteViewParent.setTextViewText(R.id.titleNotify, SMARTHOME_3D);
    }

    /**
     * Toggles between the room panel and the function panel: builds a fresh RemoteViews, re-reads
     * rooms with reLoadRoomView, flips isShowMore, fills the function and room slots, rebinds
     * clicks and re-posts.
     */
    private void changeLayout() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.logo_widget);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher));
        remoteViewParent = new RemoteViews(getPackageName(), R.layout.widget_layout);
        reLoadRoomView();
        // isShowMore true means rooms are showing now, so this switch shows functions, labels the
        // button show_more and titles the notification with the active room; the else branch does
        // the reverse.
        if (isShowMore) {
            isShowMore = false;
            remoteViewParent.setViewVisibility(R.id.roomLayout, View.GONE);
            remoteViewParent.setViewVisibility(R.id.backgroundFunction, View.VISIBLE);
            remoteViewParent.setTextViewText(R.id.showMore, ApplicationService.languageManager.getValue("show_more"));
            remoteViewParent.setTextViewText(R.id.titleNotify, currentRoomTitle());
        } else {
            isShowMore = true;
            remoteViewParent.setViewVisibility(R.id.roomLayout, View.VISIBLE);
            remoteViewParent.setViewVisibility(R.id.backgroundFunction, View.GONE);
            remoteViewParent.setTextViewText(R.id.showMore, ApplicationService.languageManager.getValue("show_less"));
            remoteViewParent.setTextViewText(R.id.titleNotify, SMARTHOME_3D);
        }
        // The text is set on each rebuild because every new RemoteViews starts from the bare
        // layout.
        remoteViewParent.setTextViewText(R.id.noContext, ApplicationService.languageManager.getValue("no_context"));
        if (functions.size() > 0) {
            remoteViewParent.setViewVisibility(R.id.noContext, View.GONE);
            remoteViewParent.setViewVisibility(R.id.mainContext, View.VISIBLE);

            for (int i = 0; i < functions.size(); i++) {
                Function function = functions.get(i);

                RemoteViews remoteViews = new RemoteViews(getPackageName(),
                        R.layout.widget_context_item);
                remoteViews.setTextViewText(R.id.state, function.getName());
                setImageFunction(remoteViews, ApplicationService.getFunctionIconWithNameUIPath(function, false), R.id.iconState);
                // The enableMode marker is hidden only when getLastActivate is exactly "0"; any
                // other value, null included, shows it.
                remoteViews.setViewVisibility(R.id.enableMode, (("0".equals(function.getLastActivate()))? View.GONE : View.VISIBLE));
                remoteViewParent.addView(listIDFunction[i], remoteViews);
            }
        } else {
            remoteViewParent.setViewVisibility(R.id.noContext, View.VISIBLE);
            remoteViewParent.setViewVisibility(R.id.mainContext, View.GONE);
        }

        for (int i = indexFirst; i <= indexLast; i++) {
            RoomItem roomItem = roomItems.get(i);

            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    R.layout.widget_room_item);
            remoteViews.setTextViewText(R.id.nameRoom, roomItem.getName());

            if (roomItem.getId() == currentRoomId) {
                setImage(remoteViews, R.id.iconState, true);
            } else {
                setImage(remoteViews, R.id.iconState, false);
            }
            // The slot index is offset by indexFirst: on window 4..7, room 5 goes into slot 1.
            remoteViewParent.addView(listIDRooms[i - indexFirst], remoteViews);
        }

        setAction();

        builder.setContent(remoteViewParent);
        builder.setCustomBigContentView(remoteViewParent);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));

        startForeground(UNIQUE_ID, builder.build());

    }

    /**
     * Searches every floor, not just the listed one, for currentRoomId and returns its name in
     * upper case, or SMARTHOME_3D when no room matches.
     */
    private String currentRoomTitle() {
        for (FloorItem floorItem : floorItems) {
            for (RoomItem roomItem : floorItem.getRoomItems()) {
                if (roomItem.getId() == currentRoomId) {
                    return roomItem.getName().toUpperCase();
                }
            }
        }
        return SMARTHOME_3D;
    }

    // function này im lặng load lại data
    private void reLoadRoomView() {
        // Re-reads floors from homeDataService so the page reflects current data, then recomputes
        // indexLast and the next, previous and single-floor visibility for the window starting at
        // indexFirst.
        floorItems = ApplicationService.homeDataService.getFloorItems();
        FloorItem floorItem = floorItems.get(indexFloor);
        roomItems = floorItem.getRoomItems();
        remoteViewParent.setTextViewText(R.id.nameFloor, floorItem.getName());

        // More than four rooms from indexFirst on gives a full page, e.g. indexFirst 4 on ten
        // rooms gives 4..7; otherwise the page runs to the floor's last room, e.g. 8..9.
        if (roomItems.size() > indexFirst + 4) {
            indexLast = indexFirst + 3;
            remoteViewParent.setViewVisibility(R.id.nextRoom, View.VISIBLE);
        } else {
            indexLast = roomItems.size() - 1;

            // On the last page, next is hidden only on the last floor; on earlier floors it leads
            // on to the next floor.
            if (indexFloor == floorItems.size() - 1) {
                if (indexLast >= roomItems.size() - 1) {
                    remoteViewParent.setViewVisibility(R.id.nextRoom, View.GONE);
                } else {
                    remoteViewParent.setViewVisibility(R.id.nextRoom, View.VISIBLE);
                    if (indexFirst == 0) {
                        remoteViewParent.setViewVisibility(R.id.previousRoom, View.GONE);
                    }
                }
            } else {
                remoteViewParent.setViewVisibility(R.id.nextRoom, View.VISIBLE);
            }
            // Previous is shown when earlier rooms or an earlier floor exist to move back to.
            if (indexFirst != 0) {
                remoteViewParent.setViewVisibility(R.id.previousRoom, View.VISIBLE);
            }
            if (indexFloor > 0) {
                remoteViewParent.setViewVisibility(R.id.previousRoom, View.VISIBLE);
            }

        }

        // Same single-floor and single-room handling as loadRoomView.
        if (floorItems.size() == 1) {
            remoteViewParent.setViewVisibility(R.id.layout, View.GONE);
            if (roomItems.size() == 1) {
                remoteViewParent.setViewVisibility(R.id.roomLayout, View.GONE);
                remoteViewParent.setViewVisibility(R.id.backgroundFunction, View.VISIBLE);
                remoteViewParent.setViewVisibility(R.id.showMore, View.GONE);
            }

        }
    }


    /**
     * Rebuilds and re-posts after paging or a function change: moves the window per type, re-reads
     * rooms with reLoadRoomView, fills the function and room slots and rebinds clicks; isShowMore
     * is read but not flipped.
     */
    private void reloadLayout(int type) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Channel",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.enableVibration(false);
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(R.mipmap.logo_widget);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(),
                R.mipmap.ic_launcher));
        remoteViewParent = new RemoteViews(getPackageName(), R.layout.widget_layout);
        // the panel changeLayout showed last stays, with its button text
        remoteViewParent.setViewVisibility(R.id.roomLayout, isShowMore ? View.VISIBLE : View.GONE);
        remoteViewParent.setViewVisibility(R.id.backgroundFunction, isShowMore ? View.GONE : View.VISIBLE);
        remoteViewParent.setTextViewText(R.id.showMore, ApplicationService.languageManager.getValue(isShowMore ? "show_less" : "show_more"));
        // Empties the four room slots before new room views are added.
        refreshRoom();
        // load view 1
        if (type == NEXT_ROOM_TYPE) {
            remoteViewParent.setViewVisibility(R.id.previousRoom, View.VISIBLE);
            // At the floor's last room, next moves to the following floor's first page. Example on
            // ten rooms: 0..3 becomes 4..7 since 3 + 4 = 7 < 9; 4..7 becomes 8..9 since 11 is not
            // below 9; 8..9 moves to the next floor.
            if (indexLast == roomItems.size() - 1) {
                // Needs indexFloor + 1 to be a valid floor; next is hidden on the last page of the
                // last floor. indexLast 3 is clamped below when that floor has fewer rooms.
                roomItems = floorItems.get(++indexFloor).getRoomItems();
                indexFirst = 0;
                indexLast = 3;
                remoteViewParent.setTextViewText(R.id.nameFloor, floorItems.get(indexFloor).getName());
            } else if (indexLast + 4 < roomItems.size() - 1) {
                indexFirst += 4;
                indexLast += 4;
            } else {
                indexFirst = indexLast + 1;
                indexLast = roomItems.size() - 1;
            }
            // Clamps the window to the floor, and hides next once the final room of the final
            // floor is in view.
            if (indexLast >= roomItems.size() - 1) {
                indexLast = roomItems.size() - 1;
                if (indexFloor == floorItems.size() - 1) {
                    remoteViewParent.setViewVisibility(R.id.nextRoom, View.GONE);
                }
            }
        } else if (type == PREVIOUS_ROOM_TYPE) {
            remoteViewParent.setViewVisibility(R.id.nextRoom, View.VISIBLE);
            // At a floor's first page, previous moves to the prior floor's last page: ten rooms
            // give indexFirst (9 / 4) * 4 = 8 and window 8..9; three rooms give indexFirst 2 - 3 =
            // -1, clamped to 0 below.
            if (indexFirst == 0) {
                roomItems = floorItems.get(--indexFloor).getRoomItems();
                indexLast = roomItems.size() - 1;
                if (roomItems.size() > 4) {
                    // start of the last page of 4 rooms
                    indexFirst = ((roomItems.size() - 1) / 4) * 4;
                } else {
                    indexFirst = indexLast - 3;
                }
                remoteViewParent.setTextViewText(R.id.nameFloor, floorItems.get(indexFloor).getName());

            } else if (indexFirst - 4 < 0) {
                indexFirst = 0;
                indexLast = 3;
            } else {
                indexFirst -= 4;
                indexLast = indexFirst + 3;
            }

            // Hides previous on the first page of the first floor.
            if (indexFirst <= 0) {
                indexFirst = 0;
                if (indexFloor == 0) {
                    remoteViewParent.setViewVisibility(R.id.previousRoom, View.GONE);
                }

            }
        } else if (type == FUNCTION_TYPE) {
            // Function slots are emptied only for FUNCTION_TYPE; paging keeps the same functions
            // list.
            refreshFunction();
        }

        // load view 2
        reLoadRoomView();

        // load view 3
        if (functions.size() > 0) {
            remoteViewParent.setViewVisibility(R.id.noContext, View.GONE);
            remoteViewParent.setViewVisibility(R.id.mainContext, View.VISIBLE);

            for (int i = 0; i < functions.size(); i++) {
                Function function = functions.get(i);

                RemoteViews remoteViews = new RemoteViews(getPackageName(),
                        R.layout.widget_context_item);
                remoteViews.setTextViewText(R.id.state, function.getName());
                setImageFunction(remoteViews, ApplicationService.getFunctionIconWithNameUIPath(function, false), R.id.iconState);
                remoteViews.setViewVisibility(R.id.enableMode, (("0".equals(function.getLastActivate()))? View.GONE : View.VISIBLE));
                remoteViewParent.addView(listIDFunction[i], remoteViews);
            }
        } else {
            remoteViewParent.setViewVisibility(R.id.noContext, View.VISIBLE);
            remoteViewParent.setViewVisibility(R.id.mainContext, View.GONE);
        }

        // Room slots are filled relative to indexFirst; when the active room is on this page, its
        // upper-cased name becomes the title.
        for (int i = indexFirst; i <= indexLast; i++) {
            RoomItem roomItem = roomItems.get(i);

            RemoteViews remoteViews = new RemoteViews(getPackageName(),
                    R.layout.widget_room_item);
            remoteViews.setTextViewText(R.id.nameRoom, roomItem.getName());

            if (roomItem.getId() == currentRoomId) {
                setImage(remoteViews, R.id.iconState, true);
                remoteViewParent.setTextViewText(R.id.titleNotify, roomItem.getName().toUpperCase());
            } else {
                setImage(remoteViews, R.id.iconState, false);
            }
            remoteViewParent.addView(listIDRooms[i - indexFirst], remoteViews);
        }

        setAction();

        builder.setContent(remoteViewParent);
        builder.setCustomBigContentView(remoteViewParent);
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(""));

        startForeground(UNIQUE_ID, builder.build());
    }

    /**
     * Empties the four room slot containers on the current remoteViewParent.
     */
    private void refreshRoom() {
        for (int i = 0; i < 4; i++) {
            remoteViewParent.removeAllViews(listIDRooms[i]);
        }
    }

    /**
     * Empties the four function slot containers; called only for FUNCTION_TYPE.
     */
    private void refreshFunction() {
        for (int i = 0; i < 4; i++) {
            remoteViewParent.removeAllViews(listIDFunction[i]);
        }
    }

    /**
     * Loads one of two asset images, the highlighted one when selected, and sets it on the given
     * view; a missing or unreadable asset is logged and the image left unset.
     */
    private void setImage(RemoteViews remoteViews, int idImage, boolean isSelected) {
        try {
            String fileName;

            if (isSelected) {
                fileName = "ui/rooms/living_tap.png";
            } else {
                fileName = "ui/rooms/living.png";
            }

            InputStream ims = getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            remoteViews.setImageViewBitmap(idImage, bitmap);
            ims.close();
        } catch (IOException ignored) {
            Log.e(TAG, "" + ignored.getMessage());
        }
    }

    /**
     * Sets a function icon from the asset path ApplicationService builds; on IOException the same
     * open and decode is tried once more, and a second failure only prints the stack trace.
     */
    private void setImageFunction(RemoteViews remoteViews, String fileName, int idImage) {
        try {
            InputStream ims = getAssets().open(fileName);
            Bitmap bitmap = BitmapFactory.decodeStream(ims);
            remoteViews.setImageViewBitmap(idImage, bitmap);
            ims.close();
        } catch (IOException ignored) {
            try {
                InputStream ims = getAssets().open(fileName);
                Bitmap bitmap = BitmapFactory.decodeStream(ims);
                remoteViews.setImageViewBitmap(idImage, bitmap);
                ims.close();
            } catch (IOException ignored1) {
                ignored1.printStackTrace();
            }
        }
    }


}
