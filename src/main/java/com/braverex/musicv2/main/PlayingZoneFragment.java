/*
 * Builds the zone grid and, the first time, the app-wide room list and default selection. onCreate
 * copies the servers, appends an extra ServerItem, fills ApplicationService.roomItems once, then
 * drops type-2 entries so the grid shows only the rest, and seeds roomItem and serverItemSelected
 * when no room has been chosen. onCreateView hands the filtered list to PlayingZoneAdapter, and
 * setAction publishes a handler that redraws the grid and notifies the music controller when a
 * zone is tapped.
 */
package com.braverex.musicv2.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class PlayingZoneFragment extends Fragment {
    private GridView zoneGridView;
    private TextView titleTextView;
    private PlayingZoneAdapter playingZoneAdapter;
    private ArrayList<ServerItem> serverItems;
    private Handler changeIconHandler;
    /**
     * Static count of non-type-2 entries seen while roomItems is first built; the shown code only
     * ever increments it.
     */
    public static int countZone=0;

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serverItems = new ArrayList<>();
        // With no musicDataService the list stays empty and no room data is built.
        if (ApplicationService.musicDataService==null) return;
        serverItems.addAll(ApplicationService.musicDataService.getServerItems());
        serverItems.add(new ServerItem(""));

        // Runs only while the global is null, so roomItems is built once for the app; type-2
        // entries take their floor as name, others their server name, and the remaining fields are
        // copied from the ServerItem.
        if (ApplicationService.roomItems == null) {
            ApplicationService.roomItems = new ArrayList<>();
            for (ServerItem item : serverItems) {
                if (item.getType() == 2) {
                    ApplicationService.roomItems.add(new RoomItem(item.getFloor(), item.getServerIp(), item.getPort(), item.getMAC(), item.getID(), item.getType()));
                }
                else {
                    countZone++;
                    ApplicationService.roomItems.add(new RoomItem(item.getServerName(), item.getServerIp(), item.getPort(), item.getMAC(), item.getID(), item.getType()));
                }
            }
        }
        // Walks backwards so removing an entry does not shift the ones still to be checked.
        for (int i = serverItems.size()-1; i >= 0; i--) {
            if (serverItems.get(i).getType() == 2) {
                serverItems.remove(serverItems.get(i));
            }
        }

        // First-time defaults: clear every room's flags, then make the room at index 1 the chosen
        // one. The chosen room is set only when roomItems has at least two entries.
        if (ApplicationService.roomItem == null) {
            for (RoomItem item : ApplicationService.roomItems) {
                item.setClick(0);
                item.setIsChoose(0);
            }
            for (ServerItem item : serverItems) {
                item.setSelected(false);
            }
            if (ApplicationService.roomItems.size() > 1) {
                ApplicationService.roomItem = ApplicationService.roomItems.get(1);
                ApplicationService.roomItem.setClick(1);
                ApplicationService.roomItem.setIsChoose(1);
            }
            // Only when nothing is selected yet does the first remaining entry become the selected
            // zone, both on the item and globally.
            if (serverItems.size() > 0 && ApplicationService.serverItemSelected == null) {
                serverItems.get(0).setSelected(true);
                ApplicationService.serverItemSelected = serverItems.get(0);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.playing_zone_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    private void init(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        zoneGridView = view.findViewById(R.id.zoneGridView);
        titleTextView = view.findViewById(R.id.titleTextView);
        // The adapter shares serverItems, so selection flags set in onCreate show on first draw.
        playingZoneAdapter = new PlayingZoneAdapter(getContext(), serverItems);
        zoneGridView.setAdapter(playingZoneAdapter);

        titleTextView.setText(ApplicationService.languageManager.getValue("zone_title"));
        titleTextView.setTypeface(FontManager.textMediumFont);
    }

    private void setAction() {
        // Assigned to both fields so onDestroyView can tell whether the global is still this
        // handler; message 1 comes from a zone tap, redraws the grid so icons follow the new
        // selection, and sends 0 to musicControllerHandler, which must be set.
        ApplicationService.changeIconSelectZoneHandler = changeIconHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    playingZoneAdapter.notifyDataSetChanged();
                    ApplicationService.musicControllerHandler.sendEmptyMessage(0);
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        // Pending messages are removed and the global cleared only when it still holds this
        // handler.
        if (changeIconHandler != null && ApplicationService.changeIconSelectZoneHandler == changeIconHandler) {
            changeIconHandler.removeCallbacksAndMessages(null);
            ApplicationService.changeIconSelectZoneHandler = null;
        }
        changeIconHandler = null;
        super.onDestroyView();
    }
}
