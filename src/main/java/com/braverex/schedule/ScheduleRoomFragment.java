/*
 * Lists the home's floors on the schedule room screen, one FloorItemsView per floor, and owns two
 * static fields the schedule screens share. The first, roomItemViews, is filled and indexed by
 * ScheduleMainFragment; the second, roomItemSelected, is set here to the first room of the first
 * floor. A handler published as ApplicationService.roomScheduleHandler refreshes each floor view's
 * room adapter whenever it receives a message.
 */
package com.braverex.schedule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ScheduleRoomFragment extends Fragment {
    private TextView title;
    private LinearLayout floorListView;

    /**
     * Shared list that ScheduleMainFragment clears and refills, so its indexes hold only for the
     * most recently built room views.
     */
    public static ArrayList<RoomItemView> roomItemViews;
    private RoomItemAdapter roomItemAdapter;

    private int currentRoom = -1;

    private ArrayList<FloorItemsView> floorItemsViews;
    private Handler roomScheduleHandler;
    private ArrayList<Zone> roomItems;
    private TextView subBackgroundTop;
    public static RoomItem roomItemSelected;

    public static ScheduleRoomFragment newInstance() {
        Bundle args = new Bundle();
        ScheduleRoomFragment fragment = new ScheduleRoomFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.schedule_room_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Clears the global only if it still holds this fragment's handler, so one registered by a
        // newer instance stays.
        if (ApplicationService.roomScheduleHandler == roomScheduleHandler) {
            ApplicationService.roomScheduleHandler = null;
        }
        roomScheduleHandler = null;
        super.onDestroyView();
    }

    private void init(View view) {
        title = (TextView) view.findViewById(androidx.media.R.id.title);
        floorListView = view.findViewById(R.id.floorListView);
        subBackgroundTop = view.findViewById(R.id.subBackgroundTop);

        title.setText(ApplicationService.languageManager.getValue("schedule_title"));
        loadRoomItemView();
        // Focusable in touch mode with FOCUS_BEFORE_DESCENDANTS lets the ScrollView take focus
        // ahead of its children.
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        title.setTypeface(FontManager.textMediumFont);
        // Any message, whatever its what or obj, redraws every floor's room adapter; floor views
        // without an adapter are skipped.
        roomScheduleHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                for (FloorItemsView floorItemsView : floorItemsViews) {
                    if (floorItemsView.getRoomItemAdapter() != null) {
                        floorItemsView.getRoomItemAdapter().notifyDataSetChanged();
                    }
                }
            }
        };
        ApplicationService.roomScheduleHandler = roomScheduleHandler;
    }

    private void loadRoomItemView() {
        ArrayList<FloorItem> floorItems = ApplicationService.homeDataService.getFloorItems();
        // With no floors nothing is built: floorItemsViews stays null for a new instance and
        // roomItemSelected keeps its previous value.
        if (floorItems.size() == 0) {
            return;
        }
        // The top background is shown only when there is a single floor.
        if (floorItems.size() < 2) {
            subBackgroundTop.setVisibility(View.VISIBLE);
        } else {
            subBackgroundTop.setVisibility(View.GONE);
        }

        roomItems = new ArrayList<>();
        floorItemsViews = new ArrayList<>();
        // Null when the first floor holds no room.
        roomItemSelected = floorItems.get(0).getRoomItems().isEmpty() ? null : floorItems.get(0).getRoomItems().get(0);
        // One FloorItemsView per floor, added in the order homeDataService returns them.
        for (int i = 0; i < floorItems.size(); i++) {
            FloorItem floorItem = floorItems.get(i);
            FloorItemsView floorItemsView = new FloorItemsView(getContext(), floorItem);
            floorItemsViews.add(floorItemsView);
            floorListView.addView(floorItemsView.getView());
        }
    }

    private void setAction() {
    }
}
