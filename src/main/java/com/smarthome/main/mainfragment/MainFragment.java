/*
 * Drives the home screen: it shows the clock and part of day, the active room's title and
 * available functions, recent notifications, weather and indoor readings, and a room picker. Data
 * comes from ApplicationService's static services and is pulled on demand rather than pushed.
 * onCreate prepares the function lists, onCreateView builds views (init, then setAction, then
 * loadRoomItemView), and onResume or becoming visible runs the update* methods to refresh them.
 * The selected room is held in currentRoomId and compared against ApplicationService.activeRoom to
 * decide when room-dependent parts must be rebuilt. A tap on the room title swaps between the
 * function bar and the room bar.
 */
package com.smarthome.main.mainfragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.device.DeviceActivity;
import com.braverex.glui.FontManager;
import com.braverex.notify.NotifyActivity;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.home.Area;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.sync.interfaces.notify.NotifyMessage;
import com.braverex.util.DatetimeConvert;
import com.smarthome.main.ContentFragment;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class MainFragment extends ContentFragment {
    private TextView timeText, partOfDay, day, phoneSupport, phoneNumber, roomTilte;
    private ImageView logo;
    private RelativeLayout weatherLayout;
    private RelativeLayout contextLayout;
    private RecyclerView contextRecyclerView;
    private View view;
    private RecyclerView notifiesList;
    private NotifiesAdapter notifiesAdapter;
    private ArrayList<NotifyMessage> notifyMessages;
    private FunctionAdapter functionAdapter;
    private ArrayList<Function> functions;
    /**
     * Index of each shown function within area.getFunctions(), kept position-aligned with
     * functions.
     */
    private ArrayList<Integer> functionIndex;
    private WeatherView weatherView;
    private Animation animationUp, animationDown, animationFadeIn, animationFadeOut;
    /**
     * Area whose functions are shown; reloaded only when its id no longer matches currentRoomId.
     */
    private Area area;
    /**
     * Room currently reflected in the UI; updateActiveRoom compares it with
     * ApplicationService.activeRoom to skip redundant rebuilds.
     */
    private int currentRoomId;
    /**
     * Static, so it survives fragment recreation within the process but starts false whenever the
     * class is freshly loaded.
     */
    private static boolean isInit = false;
    private LinearLayout roomLayout;
    private HorizontalScrollView roomHorizontalScrollView;
    /**
     * Every room cell built by loadRoomItemView across all floors, used to move the active
     * highlight and to reapply text size.
     */
    private ArrayList<RoomItemView> roomItemViews;


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Flag read back in onCreate to tell a restored instance from a new one.
        outState.putBoolean("stateSave", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            boolean stateSave = savedInstanceState.getBoolean("stateSave", false);
            // A restored bundle with the flag set while isInit is still false means no instance
            // has initialised since the class was loaded, so the screen restarts from SplashScreen
            // instead of building from state that was never loaded.
            if (stateSave && !isInit) {
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                getActivity().finish();
                // Returning here leaves functions and functionIndex unset, so the rest of onCreate
                // must not be reached on this path.
                return;
            }
        }

        isInit = true;

        // Created here because init passes these same lists to FunctionAdapter, and updateFunction
        // later refills them in place.
        functions = new ArrayList<>();
        functionIndex = new ArrayList<>();

        currentRoomId = ApplicationService.activeRoom;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.main_fragment, container, false);
        init();
        setAction();
        loadRoomItemView();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before updateFunction so the room id is current; updateActiveRoom itself also calls
        // updateFunction when the room has changed.
        updateActiveRoom();
        updateFunction();
        updateNotification();
        updateIndoorEnvironment();
        updateOutdoorEnvironment();
        updateLanguage();
        updateTime();
        updateTextSize();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (!menuVisible) return;

        // This can run before onCreateView has assigned the views, when the null fields raise
        // NullPointerException; it is caught and printed so the visibility change still completes.
        try {
            updateActiveRoom();
            updateFunction();
            updateNotification();
            updateIndoorEnvironment();
            updateOutdoorEnvironment();
            updateLanguage();
            updateTime();
            updateTextSize();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateContext() {

    }

    @Override
    public void updateActiveRoom() {
        // No work when the UI already shows the active room, which keeps onResume and
        // setMenuVisibility cheap.
        if (currentRoomId == ApplicationService.activeRoom) {
            return;
        }

        weatherView.updateRoom();

        // Highlights the matching cell and clears the rest; currentRoomId advances only if some
        // cell matches, so with no match every cell is cleared and the next call tries again.
        for (RoomItemView roomItemView : roomItemViews) {
            if (roomItemView.getRoomItem().getId() == ApplicationService.activeRoom) {
                roomItemView.enableActive();
                currentRoomId = ApplicationService.activeRoom;
            } else {
                roomItemView.disableActive();
            }
        }

        // Looked up from currentRoomId, so if no cell matched the title still names the previously
        // shown room, or is blank when the id is unknown.
        if (ApplicationService.homeDataService.getRoomFromID(currentRoomId) == null) {
            roomTilte.setText("");
        } else {
            roomTilte.setText(ApplicationService.homeDataService.getRoomFromID(currentRoomId).getName());
        }

        updateFunction();
    }

    @Override
    public void updateFunction() {
        // Area ids are strings, so currentRoomId is converted before comparing; a null or
        // mismatched area is fetched again and may itself come back null.
        if (area == null || !area.getId().equals(String.valueOf(currentRoomId))) {
            area = ApplicationService.homeService.getArea(currentRoomId);
        }

        functions.clear();
        functionIndex.clear();

        if (area != null) {
            ArrayList<Function> functionsFromArea = area.getFunctions();

            for (int i = 0; i < functionsFromArea.size(); i ++) {
                Function function = functionsFromArea.get(i);
                // Functions with availability 0 are skipped, but functionIndex keeps their
                // original positions: for availabilities [1, 0, 1] the lists become [f0, f2] and
                // [0, 2].
                if (function.getAvailable() == 0) {
                    continue;
                }
                functions.add(function);
                functionIndex.add(i);
            }
        }

        // Called even when area is null, so the adapter is told the lists are now empty.
        functionAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateIndoorEnvironment() {
        if (weatherView != null)
            weatherView.updateIndoorEnvironment();
    }

    @Override
    public void updateOutdoorEnvironment() {
        if (weatherView != null)
            weatherView.updateOutdoorEnvironment();
    }

    @Override
    public void updateNotification() {
        // When this check fails the list is left untouched, so the previously shown messages stay
        // on screen.
        if (!ApplicationService.notifyService.isData(1)) {
            return;
        }

        // notifyMessages is the same list held by NotifiesAdapter, so it is cleared and refilled
        // rather than replaced.
        notifyMessages.clear();

        ArrayList<NotifyMessage> notifyMessagesAll = ApplicationService.notifyService.getAllNotify().getFirstDate();

        int siza = 0;

        for (NotifyMessage notifyMessage : notifyMessagesAll) {
            notifyMessages.add(notifyMessage);
            siza++;

            // The check comes after adding, so at most 31 messages are kept: the 31st makes siza
            // 31 and ends the loop.
            if (siza > 30) {
                break;
            }
        }

        notifiesAdapter.notifyDataSetChanged();
        
        // Scrolls to the first row; skipped on an empty list, where there is no position 0.
        if (notifyMessages.size() != 0) {
            notifiesList.smoothScrollToPosition(0);
        }
    }

    @Override
    public void updateTime() {
        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);

        Date date = new Date();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("hh:mm");
        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("HH:mm");

        // Buckets by 24-hour clock: 3–9 morning, 10–12 noon, 13–18 afternoon, 19–21 evening, 22–2
        // night; at 14:00 the text is the "afternoon" entry.
        if (currentHour >= 3 && currentHour < 10) {
            partOfDay.setText(ApplicationService.languageManager.getValue("morning"));
        } else if (currentHour >= 10 && currentHour < 13) {
            partOfDay.setText(ApplicationService.languageManager.getValue("noon"));
        } else if (currentHour >= 13 && currentHour < 19) {
            partOfDay.setText(ApplicationService.languageManager.getValue("afternoon"));
        } else if (currentHour >= 19 && currentHour < 22) {
            partOfDay.setText(ApplicationService.languageManager.getValue("evening"));
        } else if (currentHour >= 22 || currentHour < 3) {
            partOfDay.setText(ApplicationService.languageManager.getValue("night"));
        }

        // The 12-hour pattern has no AM/PM marker: at 15:05 it shows "03:05", against "15:05" in
        // 24-hour mode.
        if (ApplicationService.is24h()) {
            timeText.setText(simpleDateFormat1.format(date));
        } else {
            timeText.setText(simpleDateFormat.format(date));
        }

        // The pattern comes from the language table, so the date layout follows the current
        // language.
        day.setText(DatetimeConvert.getDatetime(calendar,
                ApplicationService.languageManager.getValue("day_format_no_year"), ""));
    }

    /**
     * Unlike showContextLayout, this always animates, even when the room bar is already hidden.
     */
    public void hideRoomBar () {
        roomHorizontalScrollView.startAnimation(animationDown);
        roomHorizontalScrollView.setVisibility(View.GONE);

        contextLayout.startAnimation(animationFadeIn);
        contextLayout.setVisibility(View.VISIBLE);
    }

    public void showContextLayout() {
        // Only animates from the hidden state, so repeated calls do not replay the fade-in.
        if (contextLayout.getVisibility() == View.GONE) {
            roomHorizontalScrollView.startAnimation(animationDown);
            roomHorizontalScrollView.setVisibility(View.GONE);

            contextLayout.startAnimation(animationFadeIn);
            contextLayout.setVisibility(View.VISIBLE);
        }
    }

    private void init() {
        timeText = view.findViewById(R.id.time);
        partOfDay = view.findViewById(R.id.partOffDay);
        day = view.findViewById(R.id.day);
        logo = view.findViewById(R.id.logo);
        phoneSupport = view.findViewById(R.id.phoneSupport);
        phoneNumber = view.findViewById(R.id.phoneNumber);
        roomTilte = view.findViewById(R.id.roomTilte);

        notifiesList = view.findViewById(R.id.notifiesList);

        weatherLayout = view.findViewById(R.id.weatherLayout);
        contextLayout = view.findViewById(R.id.contextLayout);
        contextRecyclerView = view.findViewById(R.id.contextRecyclerView);
        roomHorizontalScrollView = view.findViewById(R.id.roomHorizontalScrollView);
        roomLayout = view.findViewById(R.id.roomLayout);

        timeText.setTypeface(FontManager.textRegularFont);
        partOfDay.setTypeface(FontManager.textRegularFont);
        // Hidden from the start; updateTime still sets its text on each refresh.
        partOfDay.setVisibility(View.GONE);

        roomTilte.setTypeface(FontManager.textMediumFont);

        day.setTypeface(FontManager.textLightFont);

        phoneSupport.setTypeface(FontManager.textLightFont);
        phoneNumber.setTypeface(FontManager.textLightFont);

        contextRecyclerView.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        // Needs the lists created in onCreate, so init must run after onCreate has completed
        // normally.
        functionAdapter = new FunctionAdapter(getActivity(), functions, functionIndex);
        contextRecyclerView.setAdapter(functionAdapter);

        //load animations
        animationUp = AnimationUtils.loadAnimation(getContext(), R.anim.animation_translate_up);
        animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.animation_translate_down);
        animationFadeOut = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_out);
        animationFadeIn = AnimationUtils.loadAnimation(getContext(), R.anim.animation_fade_in);

        // The weather view is built in code and placed into weatherLayout, then pointed at the
        // current room.
        weatherView = new WeatherView(getContext());
        weatherLayout.addView(weatherView.getView());
        weatherView.updateRoom();

        if (ApplicationService.homeDataService.getRoomFromID(currentRoomId) == null) {
            roomTilte.setText("");
        } else {
            roomTilte.setText(ApplicationService.homeDataService.getRoomFromID(currentRoomId).getName());
        }

        notifyMessages = new ArrayList<>();

        notifiesAdapter = new NotifiesAdapter(getActivity(), notifyMessages);
        notifiesList.setLayoutManager(
                new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        notifiesList.setAdapter(notifiesAdapter);

        // The screen opens with the function bar shown and the room bar hidden; the title tap and
        // hideRoomBar swap them.
        roomHorizontalScrollView.setVisibility(View.GONE);
        contextLayout.setVisibility(View.VISIBLE);
    }

    private void setAction() {
        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Device screen opens from the logo only when homeDataService.isHome() is true;
                // otherwise the tap does nothing.
                if (!ApplicationService.homeDataService.isHome()) {
                    return;
                }

                Intent intent = new Intent(getActivity(), DeviceActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing DeviceActivity in the task instead
                // of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        notifiesList.addOnItemTouchListener(new RecyclerClickListener(getContext(),
                notifiesList, new RecyclerClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

            // Any tap on the notification list opens the full NotifyActivity.
            @Override
            public void onClick() {
                Intent intent = new Intent(getActivity(), NotifyActivity.class);
                startActivity(intent);
            }
        }));

        roomTilte.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles: if functions are showing they fade out and the room bar slides up,
                // otherwise the reverse.
                if (contextLayout.getVisibility() == View.VISIBLE) {
                    contextLayout.startAnimation(animationFadeOut);
                    contextLayout.setVisibility(View.GONE);

                    roomHorizontalScrollView.startAnimation(animationUp);
                    roomHorizontalScrollView.setVisibility(View.VISIBLE);
                } else {
                    roomHorizontalScrollView.startAnimation(animationDown);
                    roomHorizontalScrollView.setVisibility(View.GONE);

                    contextLayout.startAnimation(animationFadeIn);
                    contextLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void loadRoomItemView() {
        // Created before the empty check so later loops over roomItemViews see an empty list
        // rather than null.
        roomItemViews = new ArrayList<>();

        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();

        if (floorItems.size() == 0) {
            return;
        }

        View viewHMeasured = View.inflate(getContext(), R.layout.main_room_view, null);
        // Measuring with 0,0 uses unspecified size specs, giving the room cell's natural width.
        viewHMeasured.measure(0,0);
        int wRoomItemView = viewHMeasured.getMeasuredWidth();
        int totalRoom = 0;

        for (int i = 0; i < floorItems.size(); i ++) {
            ArrayList<RoomItem> roomItems = floorItems.get(i).getRoomItems();

            totalRoom += roomItems.size();
        }

        // When all rooms fit on screen each cell is widened to fill it: 4 rooms of 150 px on a
        // 1080 px screen need 600 px, so each becomes 270 px; 10 such rooms need 1500 px and keep
        // 150 px, relying on the horizontal scroll.
        if (totalRoom > 0 && totalRoom * wRoomItemView < ApplicationService.screenWidth) {
            wRoomItemView = ApplicationService.screenWidth / totalRoom;
        }

        //hien thi room theo floor
        for (int i = 0; i < floorItems.size(); i ++) {
            FloorItem floorItem = floorItems.get(i);
            ArrayList<RoomItemView> roomItems = new ArrayList<>();

            //chuyen ve RoomItemView
            for (RoomItem roomItem : floorItem.getRoomItems()) {
                RoomItemView roomItemView = new RoomItemView(getContext(), roomItem, wRoomItemView);
                roomItems.add(roomItemView);
                roomItemViews.add(roomItemView);

                // With a single floor, cells go straight into roomLayout with no floor grouping.
                if (floorItems.size() == 1) {
                    roomLayout.addView(roomItemView.getView());
                }

                // Marks the initially active room so the picker matches currentRoomId from the
                // start.
                if (roomItem.getId() == ApplicationService.activeRoom) {
                    roomItemView.enableActive();
                }
            }

            // With several floors each floor's cells are wrapped in a FloorView; only the first
            // floor gets true as its last argument.
            if (floorItems.size() > 1) {
                //tao layout chua cac phong
                if (i == 0) {
                    FloorView floorView = new FloorView(getActivity(), floorItem.getName(), roomItems, true);
                    roomLayout.addView(floorView.getView());
                } else {
                    FloorView floorView = new FloorView(getActivity(), floorItem.getName(), roomItems, false);
                    roomLayout.addView(floorView.getView());
                }
            }
        }
    }

    private void loadRoomItemView1() {
        roomItemViews = new ArrayList<>();

        if (ApplicationService.homeDataService.getFloorItems().size() == 1) { //chi co 1 floor
            ArrayList<RoomItem> roomItems =
                    ApplicationService.homeDataService.getFloorItems().get(0).getRoomItems();

            int wRoomItemView = 0;

            if (roomItems.size() > 0) {
                RoomItemView roomItemViewmeasured = new RoomItemView(getContext(), roomItems.get(0));
                roomItemViewmeasured.getView().measure(0,0);
                wRoomItemView = roomItemViewmeasured.getView().getMeasuredWidth();
            }

            if (wRoomItemView * roomItems.size() < ApplicationService.screenWidth) {
                int wLayout = ApplicationService.screenWidth / roomItems.size();

                for (RoomItem roomItem : roomItems) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem, wLayout);
                    roomItemViews.add(roomItemView);
                    roomLayout.addView(roomItemView.getView());

                    if (roomItem.getId() == ApplicationService.activeRoom) {
                        roomItemView.enableActive();
                    }
                }
            } else {
                for (RoomItem roomItem : roomItems) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem);
                    roomItemViews.add(roomItemView);
                    roomLayout.addView(roomItemView.getView());
                    
                    if (roomItem.getId() == ApplicationService.activeRoom) {
                        roomItemView.enableActive();
                    }
                }
            }


        } else { //khong phai 1 floor
            ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();

            if (floorItems.size() == 0) {
                return;
            }

            int totalWidth = 0;

            for (int i = 0; i < floorItems.size(); i ++) {
                ArrayList<RoomItem> roomItems = floorItems.get(i).getRoomItems();

                for (RoomItem roomItem : roomItems) {
                    RoomItemView roomItemView = new RoomItemView(getContext(), roomItem);
                    roomItemView.getView().measure(0,0);
                    totalWidth += roomItemView.getView().getMeasuredWidth();
                    roomItemViews.add(roomItemView);
                }
            }

            if (totalWidth < ApplicationService.screenWidth) {
                int wRoomItemView = ApplicationService.screenWidth / roomItemViews.size();
                roomItemViews.clear();

                //hien thi room theo floor
                for (int i = 0; i < floorItems.size(); i ++) {
                    FloorItem floorItem = floorItems.get(i);
                    ArrayList<RoomItemView> roomItems = new ArrayList<>();

                    //chuyen ve RoomItemView
                    for (RoomItem roomItem : floorItem.getRoomItems()) {
                        RoomItemView roomItemView = new RoomItemView(getContext(), roomItem, wRoomItemView);
                        roomItems.add(roomItemView);
                        roomItemViews.add(roomItemView);
                        if (roomItem.getId() == ApplicationService.activeRoom) {
                            roomItemView.enableActive();
                        }
                    }

                    //tao layout chua cac phong
                    if (i == 0) {
                        FloorView floorView = new FloorView(getActivity(), floorItem.getName(), roomItems, true);
                        roomLayout.addView(floorView.getView());
                    } else {
                        FloorView floorView = new FloorView(getActivity(), floorItem.getName(), roomItems, false);
                        roomLayout.addView(floorView.getView());
                    }
                }

            } else {
                //hien thi room theo floor
                for (int i = 0; i < floorItems.size(); i ++) {
                    FloorItem floorItem = floorItems.get(i);
                    ArrayList<RoomItemView> roomItems = new ArrayList<>();

                    //chuyen ve RoomItemView
                    for (RoomItem roomItem : floorItem.getRoomItems()) {
                        RoomItemView roomItemView = new RoomItemView(getContext(), roomItem);
                        roomItems.add(roomItemView);
                        roomItemViews.add(roomItemView);
                        if (roomItem.getId() == ApplicationService.activeRoom) {
                            roomItemView.enableActive();
                        }
                    }

                    //tao layout chua cac phong
                    if (i == 0) {
                        FloorView floorView = new FloorView(getActivity(), floorItem.getName(), roomItems, true);
                        roomLayout.addView(floorView.getView());
                    } else {
                        FloorView floorView = new FloorView(getActivity(), floorItem.getName(), roomItems, false);
                        roomLayout.addView(floorView.getView());
                    }
                }
            }


        }
    }

    private void updateLanguage() {
        // Labels are re-read from the language table on each refresh so a language change shows up
        // on resume.
        phoneSupport.setText(ApplicationService.languageManager.getValue("support_phone"));
        phoneNumber.setText(ApplicationService.languageManager.getValue("number_phone"));
    }

    private void updateTextSize() {
        // Applied in sp units so the user's font scale also applies.
        float size = ApplicationService.TEXT_SIZE;

        roomTilte.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        phoneSupport.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        phoneNumber.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        day.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);

        weatherView.setTextSize();
        // Both adapters are refreshed because their rows take the text size when bound.
        notifiesAdapter.notifyDataSetChanged();
        functionAdapter.notifyDataSetChanged();

        // Covers cells on every floor, since roomItemViews collects them all.
        for (int i = 0; i < roomItemViews.size(); i ++) {
            roomItemViews.get(i).setTextSize();
        }
    }

}
