/*
 * Lets the user pick which other servers' rooms join the current server's music. onCreateView
 * fixes roomItems before init runs. init calls initOtherServer, which loads each item's click flag
 * from the saved "musicSourcSelectedOf" preference, records the starting selection in ipSelects
 * and builds the adapter's list. setAction then wires up the controls. Taps toggle flags and
 * refresh the note and the Save button. Save persists the selected IPs, read from
 * ApplicationService.roomItems, as one dash-joined string. Cancel restores the flags from
 * ipSelects.
 */
package com.braverex.musicv2.streaming;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.context.RecyclerItemClickListener;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class RoomListFragment extends Fragment {
    private RecyclerView roomListRecyclerView;
    private TextView saveTextView, cancelTextView, titleTextView, noteTextView;
    private ArrayList<RoomItem> roomItems;
    private RoomItemAdapter roomItemAdapter;
    /**
     * The IPs selected when the screen was built. Cancel restores the flags from this list.
     */
    private ArrayList<String> ipSelects;
    /**
     * The adapter's list, which the tap handler also indexes by position. It shares RoomItem
     * objects with roomItems but omits the current server's room row.
     */
    private ArrayList<RoomItem> roomItemForViews;
    private String serverNames = "";

    public static RoomListFragment newInstance(ArrayList<RoomItem> roomItems) {
        Bundle args = new Bundle();
        RoomListFragment fragment = new RoomListFragment();
        fragment.setArguments(args);
        // The list is kept only in the field, not in the arguments Bundle. A fragment recreated by
        // the system loses it and falls back to the copy made in onCreateView.
        fragment.roomItems = roomItems;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_list_fragment, container, false);
        if (roomItems == null) {
            // This is a new list holding the same RoomItem objects, so flag changes here also show
            // in ApplicationService.roomItems, which Save reads.
            roomItems = new ArrayList<>(ApplicationService.roomItems);
        }
        init(view);
        setAction();
        return view;
    }

    public void initOtherServer() {
        ipSelects = new ArrayList<>();
        roomItemForViews = new ArrayList<>();
        // The key is per current server IP. With nothing saved, the default is the current
        // server's own IP, so only that server starts selected.
        String musicSourcSelectedOf = ApplicationService.preferences.getString("musicSourcSelectedOf" + ApplicationService.serverItemSelected.getServerIp(),
                ApplicationService.serverItemSelected.getServerIp());
        String[] musicSourcSelectedOfArr = null;
        // A stored "A-B" splits into {"A", "B"}. An empty stored value, which Save writes when
        // nothing is ticked, leaves the array null, and the flags then keep their prior values.
        if (!musicSourcSelectedOf.equals("")) {
            musicSourcSelectedOfArr = musicSourcSelectedOf.split("-");
        }
        for (RoomItem r : roomItems) {
            setMusicSourceSelected(musicSourcSelectedOfArr, r);
            // Add selected server to ipSelects list
            if (r.getType() == 1 && r.isClick() == 1) {
                ipSelects.add(r.getServerIP());
            }

            // Leave the current server out of the roomItemForViews list
            if (r.getType() == 1 && r.getServerIP().equals(ApplicationService.serverItemSelected.getServerIp())) {
                continue;
            }
            roomItemForViews.add(r);
        }
    }

    private void init(View view) {
        roomListRecyclerView = view.findViewById(R.id.roomListRecyclerView);
        saveTextView = view.findViewById(R.id.saveTextView);
        cancelTextView = view.findViewById(R.id.cancelTextView);
        titleTextView = view.findViewById(R.id.titleTextView);
        noteTextView = view.findViewById(R.id.noteTextView);
        // Save stays hidden until the user taps a room.
        saveTextView.setVisibility(View.GONE);
        cancelTextView.setText(ApplicationService.languageManager.getValue("cancel"));
        saveTextView.setText(ApplicationService.languageManager.getValue("save"));
        titleTextView.setText(ApplicationService.languageManager.getValue("music_select_room"));
        saveTextView.setTypeface(FontManager.textMediumFont);
        titleTextView.setTypeface(FontManager.textMediumFont);
        initOtherServer();
        updateNote();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext()
                , LinearLayoutManager.VERTICAL, false);
        roomItemAdapter = new RoomItemAdapter(getContext(), roomItemForViews);
        roomListRecyclerView.setLayoutManager(layoutManager);
        roomListRecyclerView.setAdapter(roomItemAdapter);
    }

    /**
     * Sets the flag to 1 and returns true for a type 1 item whose IP appears in the array. Every
     * other item, headers included, gets 0. A null array changes nothing.
     */
    private boolean setMusicSourceSelected(String[] musicSourcSelectedOfArr, RoomItem r) {
        if (musicSourcSelectedOfArr == null) {
            return false;
        }
        for (int i = 0; i < musicSourcSelectedOfArr.length; i++) {
            if (r.getType() == 1 && r.getServerIP().equals(musicSourcSelectedOfArr[i])) {
                r.setClick(1);
                return true;
            }
        }
        r.setClick(0);
        return false;
    }

    private void setAction() {
        /**
         * Save Button
         */
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ApplicationService.isTreamingPlay = true;
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
                String selectStream = "";
                // Reads the flags from ApplicationService.roomItems. Toggles reach it only when
                // both lists hold the same RoomItem objects.
                for (RoomItem r : ApplicationService.roomItems) {
                    if (r.getType() == 1 && r.isClick() == 1) {
                        Log.e("RoomListFragment", "Save IP: " + r.getServerIP());
                        selectStream += r.getServerIP() + "-";
                    }
                }
                // Drops the trailing dash, so "A-B-" becomes "A-B". With nothing selected, an
                // empty string is stored.
                if (selectStream.length() > 0) {
                    selectStream = selectStream.substring(0, selectStream.length() - 1);
                }
                ApplicationService.editor.putString("musicSourcSelectedOf" + ApplicationService.serverItemSelected.getServerIp(), selectStream);
                // commit writes synchronously, so the new selection is stored before
                // musicControllerHandler receives message 0.
                ApplicationService.editor.commit();
                ApplicationService.musicControllerHandler.sendEmptyMessage(0);
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every flag, then re-ticks each item, of any type, whose IP is in
                // ipSelects. This returns the list to its state when the screen was built.
                for (RoomItem r : roomItems) {
                    r.setClick(0);
                }

                for (String s : ipSelects) {
                    for (RoomItem r : roomItems) {
                        if (s.equals(r.getServerIP())) {
                            r.setClick(1);

                        }
                    }
                }
                roomItemAdapter.notifyDataSetChanged();
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
                for (RoomItem r : ApplicationService.roomItems) {
                    if (r.getType() == 1 && r.isClick() == 1) {
                        Log.e("RoomListFragment", "Cancel IP: " + r.getServerIP());
                    }
                }
            }
        });

        /**
         * Room List Recycler view
         */
        roomListRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position indexes roomItemForViews, the same list the adapter draws, so the
                // indexes line up.
                RoomItem roomItem = roomItemForViews.get(position);
                if (roomItem.getType() == 2) {
                    return;
                }
                // The SERVER_MUSIC_IP row cannot be unticked, because the adapter forces it to 1
                // on every bind.
                if (roomItem.getServerIP().equals(Constant.SERVER_MUSIC_IP)) {
                    return;
                }
                if (roomItem.isClick() == 0) {
                    roomItem.setClick(1);
                } else {
                    roomItem.setClick(0);
                }
                roomItemAdapter.notifyDataSetChanged();
                // Save ends up visible after any accepted tap, because the next line shows it
                // whatever this call decided.
                showReuploadTextView();
                saveTextView.setVisibility(View.VISIBLE);
                updateNote();

            }
        }));


        /**
         * Clears the click state of the room whose server IP
         * arrives in the message
         */
        ApplicationService.changeServerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String serverOldIp = (String) msg.obj;

                for (RoomItem r : roomItems) {
                    if (r.getType() == 1 && serverOldIp.equals(r.getServerIP())) {
                        r.setClick(0);
                        break;
                    }
                }
            }
        };
    }

    /**
     * Builds the note from the names of selected type 1 rooms other than the current server. In
     * the language template, each '1' character is replaced by those names and each '2' by the
     * current server's name. With Kitchen and Hall selected, a server named Living and the
     * template "1 joins 2", the note reads "Kitchen, Hall joins Living". Any literal 1 or 2 in the
     * template text is replaced the same way.
     */
    private void updateNote() {
        int loop = 0;
        serverNames = "";
        for (RoomItem r : roomItems) {
            if (r.getType() == 1 && r.isClick() == 1 && !r.getServerIP().equals(ApplicationService.serverItemSelected.getServerIp())) {
                serverNames += r.getRoomName() + ", "; // Room name
                loop++;
            }
        }
        if (loop == 0) {
            noteTextView.setText("");
        } else {
            // Removes the trailing ", " left by the loop.
            serverNames = serverNames.substring(0, serverNames.length() - 2);
            String template = ApplicationService.languageManager.getValue("note_select_multi_zone");
            StringBuilder note = new StringBuilder();
            for (char c : template.toCharArray()) {
                if (c == '1') {
                    note.append(serverNames);
                } else if (c == '2') {
                    note.append(ApplicationService.serverItemSelected.getServerName());
                } else {
                    note.append(c);
                }
            }
            noteTextView.setText(note.toString());
        }
    }

    /**
     * Counts ticked items of any type, the current server included. Save is shown once a second
     * one is found; otherwise it is hidden. With only the current server and one other room
     * ticked, Save is shown.
     */
    private void showReuploadTextView() {
        int loop = 0;
        for (RoomItem r : roomItems) {
            if (r.isClick() == 1) {
                if (loop != 0) {
                    saveTextView.setVisibility(View.VISIBLE);
                    return;
                }
                loop = 1;
            }
        }
        saveTextView.setVisibility(View.GONE);
    }

}
