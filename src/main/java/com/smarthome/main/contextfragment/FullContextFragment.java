/*
 * Shows a list of floors and rooms beside two grids for the active room, its functions and its
 * contexts, and refreshes them from static ApplicationService state whenever the fragment resumes
 * or becomes visible. init builds the three adapters over lists this fragment owns. The function
 * lists are then cleared and refilled in place rather than reassigned, so FunctionAdapter keeps
 * seeing them. Tapping a room changes the shared active room; updateActiveRoom detects this by
 * comparing against currentRoom, reloads the area and empties the function lists so updateFunction
 * rebuilds them. onCreate sends the app back to the splash screen when saved state arrives before
 * the static init flag is set.
 */
package com.smarthome.main.contextfragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.command.HomeServiceSync;
import com.braverex.command.SMCService;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.braverex.sync.interfaces.home.Area;
import com.braverex.sync.interfaces.home.Function;
import com.braverex.util.RecyclerItemClickListener;
import com.smarthome.main.ContentFragment;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.util.ArrayList;

public class FullContextFragment extends ContentFragment {

    /**
     * Static, so it survives fragment recreation within one process but starts false again after
     * the class is loaded anew. onCreate uses that difference to tell the two cases apart.
     */
    private static boolean isInit = false;

    private Area area;
    /**
     * The room whose data is on screen. It is compared with ApplicationService.activeRoom to
     * notice a room change made elsewhere.
     */
    private int currentRoom;
    private ScrollView scrollViewContext;
    private RecyclerView roomList, functionGrid, contextGird;
    private TextView noContext, clientTitle, systemTitle, yourScenarioNote;
    private ArrayList<Zone> items;
    private RoomAdapter roomAdapter;
    private FunctionAdapter functionAdapter;
    private ContextAdapter contextAdapter;
    private ArrayList<ContextItem> contextItems;
    private ArrayList<Function> functions;
    /**
     * Parallel to functions: functionIndex.get(i) is the position in area.getFunctions() of
     * functions.get(i). FunctionAdapter sends this index instead of the grid position.
     */
    private ArrayList<Integer> functionIndex;

    public static FullContextFragment newInstance() {
        Bundle args = new Bundle();
        FullContextFragment fragment = new FullContextFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Marks the bundle so onCreate can tell a restored instance from a fresh one.
        outState.putBoolean("stateSave", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored bundle while isInit is still false means this process has not initialised the
        // fragment yet. In that case the app restarts at the splash screen and the current
        // activity is finished.
        if (savedInstanceState != null && savedInstanceState.getBoolean("stateSave", false) && !isInit) {
            Intent mStartActivity = new Intent(getActivity(), SplashScreen.class);
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mStartActivity);
            getActivity().finish();
        } else {
            isInit = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.full_context_fragment, container, false);
        functions = new ArrayList<Function>();
        functionIndex = new ArrayList<Integer>();
        // Because currentRoom already matches here, the first updateActiveRoom sees no change and
        // leaves area null. updateFunction then loads area on its first call.
        currentRoom = ApplicationService.activeRoom;
        // init must run before setAction, because setAction attaches to roomList and reads items,
        // and init sets both.
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateActiveRoom();
        updateContext();
        updateLanguage();
        updateTextSize();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        // The refresh runs only when the page becomes visible. The catch covers calls that arrive
        // before onCreateView, when the adapters are still null and notifyDataSetChanged would
        // throw.
        super.setMenuVisibility(menuVisible);
        if (!menuVisible){
            return;
        }
        try {
            updateActiveRoom();
            updateContext();
            updateLanguage();
            updateTextSize();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateActiveRoom() {
        // On a room change the room list is redrawn so its selection follows, and area is
        // reloaded. Both function lists are emptied so that the size check in updateFunction
        // forces a rebuild.
        if (ApplicationService.activeRoom != currentRoom) {
            currentRoom = ApplicationService.activeRoom;
            roomAdapter.notifyDataSetChanged();
            area = ApplicationService.homeService.getArea(currentRoom);
            functions.clear();
            functionIndex.clear();
        }
        updateFunction();
        updateContext();
    }

    @Override
    public void updateIndoorEnvironment() {
    }

    @Override
    public void updateOutdoorEnvironment() {
    }

    @Override
    public void updateNotification() {
    }

    @Override
    public void updateTime() {
    }

    @Override
    public void updateFunction() {
        // Functions are rebuilt only when area was never loaded or the function list is empty. An
        // area with no functions passing the filter leaves the list empty, so it is rescanned on
        // every call.
        if (area == null) {
            area = ApplicationService.homeService.getArea(currentRoom);
            getFunction();
        } else {
            if (functions.size() == 0) {
                getFunction();
            }
        }
        functionAdapter.notifyDataSetChanged();
        HomeServiceSync homeService = SMCService.homeServiceSync;
        // Whenever either list is empty the system title is hidden; it shows only when the room
        // has at least one context and at least one function. noContext is hidden in all three
        // branches.
        if (contextItems.size() == 0 && functions.size() == 0) {
            systemTitle.setVisibility(View.GONE);
            noContext.setVisibility(View.GONE);
        } else if (contextItems.size() == 0 || functions.size() == 0) {
            systemTitle.setVisibility(View.GONE);
            noContext.setVisibility(View.GONE);
        } else {
            systemTitle.setVisibility(View.VISIBLE);
            noContext.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateContext() {
        // The field is replaced by the service's list, while the adapter copies that list's
        // contents into the list it was built with.
        contextItems = ApplicationService.contextService.getContextItems(currentRoom);
        contextAdapter.update(contextItems);
        // Same visibility rules as in updateFunction, applied again because the context list may
        // have changed its size.
        if (contextItems.size() == 0 && functions.size() == 0) {
            systemTitle.setVisibility(View.GONE);
            noContext.setVisibility(View.GONE);
        } else if (contextItems.size() == 0 || functions.size() == 0) {
            systemTitle.setVisibility(View.GONE);
            noContext.setVisibility(View.GONE);
        } else {
            systemTitle.setVisibility(View.VISIBLE);
            noContext.setVisibility(View.GONE);
        }
        // The note is hidden when exactly one context is listed and shown otherwise, including
        // when there are none.
        if (contextItems.size() == 1) {
            yourScenarioNote.setVisibility(View.GONE);
        } else {
            yourScenarioNote.setVisibility(View.VISIBLE);
        }
    }

    public void scrollToTop() {
        scrollViewContext.scrollTo(0, 0);
    }

    private void init(View view) {
        scrollViewContext = (ScrollView) view.findViewById(R.id.scrollViewContext);
        roomList = (RecyclerView) view.findViewById(R.id.roomList);
        roomList.setLayoutManager(new LinearLayoutManager(getActivity()));
        noContext = (TextView) view.findViewById(R.id.noContext);
        clientTitle = (TextView) view.findViewById(R.id.clientTitle);
        systemTitle = (TextView) view.findViewById(R.id.systemTitle);
        yourScenarioNote = (TextView) view.findViewById(R.id.yourScenarioNote);
        functionGrid = (RecyclerView) view.findViewById(R.id.functionGrid);
        functionGrid.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
        // With nested scrolling off, the grid moves with the enclosing ScrollView instead of
        // scrolling on its own.
        functionGrid.setNestedScrollingEnabled(false);
        contextGird = (RecyclerView) view.findViewById(R.id.contextGird);
        contextGird.setLayoutManager(new GridLayoutManager(getActivity(), getSpanCount()));
        contextGird.setNestedScrollingEnabled(false);

        // The font is read from the app's assets; Typeface.createFromAsset throws a
        // RuntimeException when the file cannot be found.
        Typeface fontLight = Typeface.createFromAsset(getActivity().getAssets(), "fonts/HelveticaWorld-Regular.ttf");
        noContext.setTypeface(fontLight);
        clientTitle.setTypeface(fontLight);
        systemTitle.setTypeface(fontLight);
        yourScenarioNote.setTypeface(fontLight);

        // items must be filled before RoomAdapter is built, because its constructor scans the list
        // for floor names.
        loadRoomData();
        roomAdapter = new RoomAdapter(getContext(), items);
        roomList.setAdapter(roomAdapter);

        functionAdapter = new FunctionAdapter(getContext(), functions, functionIndex);
        functionGrid.setAdapter(functionAdapter);

        // Starts empty; updateContext fills it from onResume.
        contextItems = new ArrayList<>();
        contextAdapter = new ContextAdapter(getContext(), contextItems);
        contextGird.setAdapter(contextAdapter);
    }

    /**
     * Both grids use this count: 5 columns when the static screenWidth is 1920 or more, and 4
     * otherwise.
     */
    private int getSpanCount() {
        if (ApplicationService.screenWidth >= 1920) {
            return 5;
        } else {
            return 4;
        }
    }

    private void setAction() {
        roomList.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), roomList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // items mixes floors and rooms. Only a room tap changes the active room and posts
                // message 49, but the stored room name is also overwritten when a floor is tapped.
                Zone zone = items.get(position);
                if (zone instanceof RoomItem) {
                    RoomItem roomItem = (RoomItem) zone;
                    ApplicationService.changeRoom(roomItem.getId());
                    ApplicationService.appHandler.sendEmptyMessage(49);
                }
                ApplicationService.getNameRoom = items.get(position).getName();
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    /**
     * Flattens the floors into one list, with each floor followed by its rooms. For example,
     * floors A{r1, r2} and B{r3} give [A, r1, r2, B, r3].
     */
    private void loadRoomData() {
        items = new ArrayList<Zone>();
        for (FloorItem floor : ApplicationService.homeDataService.getFloorItems()) {
            items.add(floor);
            items.addAll(floor.getRoomItems());
        }
    }

    /**
     * Keeps only functions whose getFull() is nonzero and records each one's original index. For
     * example, flags [0, 1, 1] on [f0, f1, f2] give functions [f1, f2] and functionIndex [1, 2]. A
     * null area leaves both lists empty.
     */
    private void getFunction() {
        functions.clear();
        functionIndex.clear();
        if (area == null)
            return;
        ArrayList<Function> tmps = area.getFunctions();
        Function tmp;
        for (int j = 0; j < tmps.size(); ++j) {
            tmp = tmps.get(j);
            if (tmp.getFull() != 0) {
                functions.add(tmp);
                functionIndex.add(j);
            }
        }
    }

    /**
     * Labels are looked up by key and reapplied on every refresh, so a language switch shows
     * without rebuilding the view.
     */
    private void updateLanguage() {
        noContext.setText(ApplicationService.languageManager.getValue("context_no_context"));
        clientTitle.setText(ApplicationService.languageManager.getValue("context_user"));
        systemTitle.setText(ApplicationService.languageManager.getValue("context_system"));
        yourScenarioNote.setText(ApplicationService.languageManager.getValue("context_user_note"));
    }

    /**
     * Redraws all three lists so their bind methods reapply the current static TEXT_SIZE.
     */
    private void updateTextSize() {
        roomAdapter.notifyDataSetChanged();
        functionAdapter.notifyDataSetChanged();
        contextAdapter.notifyDataSetChanged();
    }
}
