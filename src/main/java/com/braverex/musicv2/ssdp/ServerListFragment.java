/*
 * Shows the server picker as a fragment inside the music screen. newInstance keeps the caller's
 * list by reference and pre-marks the current server, and onCreateView binds the list to a
 * ServerItemAdapter. Tapping a device row marks it alone and reveals save only when its IP differs
 * from the current server. Save applies the pick to Constant's static fields, persisting it on LAN
 * and first sending the old IP to changeServerHandler. It then requests a reload and a return to
 * the main music view, and makes the matching RoomItem the current room. Cancel restores the marks
 * to the current server without applying anything.
 */
package com.braverex.musicv2.ssdp;

import android.os.Bundle;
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
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ServerListFragment extends Fragment {
    private ServerItemAdapter roomItemAdapter;
    private RecyclerView roomListRecyclerView;
    private TextView saveTextView, cancelTextView, titleTextView;
    private ArrayList<ServerItem> serverItems;
    /**
     * The last tapped device row; while it is null, save applies nothing and only navigates back.
     */
    private ServerItem serverItemSelected;


    /**
     * Items are marked before any view exists, since setDefaultSelect reads only
     * Constant.SERVER_MUSIC_IP. The list is not put in the Bundle, so only this field holds it.
     */
    public static ServerListFragment newInstance(ArrayList<ServerItem> roomItems) {
        Bundle args = new Bundle();
        ServerListFragment fragment = new ServerListFragment();
        fragment.setArguments(args);
        fragment.serverItems = roomItems;
        fragment.setDefaultSelect();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.server_list_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    /**
     * Marks the first device row matching the current server IP and leaves the other flags as the
     * caller set them.
     */
    private void setDefaultSelect() {
        for (ServerItem serverItem : serverItems) {
            if (serverItem.getType() != 1)
                continue;

            if (serverItem.getServerIp().equals(Constant.SERVER_MUSIC_IP)) {
                serverItem.setSelected(true);
                break;
            }
        }
    }


    private void init(View view) {
        roomListRecyclerView = view.findViewById(R.id.roomListRecyclerView);
        saveTextView = view.findViewById(R.id.saveTextView);
        cancelTextView = view.findViewById(R.id.cancelTextView);
        titleTextView = view.findViewById(R.id.titleTextView);

        // Save starts hidden and appears only after a row with a different IP is tapped.
        saveTextView.setVisibility(View.GONE);
        cancelTextView.setText(ApplicationService.languageManager.getValue("cancel"));
        saveTextView.setText(ApplicationService.languageManager.getValue("save"));
        titleTextView.setText(ApplicationService.languageManager.getValue("music_select_room"));

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        roomItemAdapter = new ServerItemAdapter(getContext(), serverItems);
        roomListRecyclerView.setLayoutManager(linearLayoutManager);
        roomListRecyclerView.setAdapter(roomItemAdapter);
    }

    private void setAction() {
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("ServerListFragment", " Ip: " + ApplicationService.roomItem.getServerIP() + " IDDD: " + ApplicationService.roomItem.getID());

                if (serverItemSelected != null) {
                    if (ApplicationService.syncSession.isLanConnect()) {

                        // changeServerHandler gets the previous IP, since Constant still holds it
                        // at this point.
                        if (!Constant.SERVER_MUSIC_IP.equals(serverItemSelected.getServerIp())) {
                            if (ApplicationService.changeServerHandler != null) {
                                Message message = new Message();
                                message.obj = Constant.SERVER_MUSIC_IP;
                                ApplicationService.changeServerHandler.sendMessage(message);
                            }

                            Constant.SERVER_MUSIC_IP = serverItemSelected.getServerIp();
                            Constant.HOST_SERVER_IP_MUSIC = serverItemSelected.getHostServer();

                            ApplicationService.editor.putString("serverIPV2", Constant.SERVER_MUSIC_IP);
                            ApplicationService.editor.apply();
                        }

                    } else {
                        // Off LAN the session's connected IP is used with the item's port, and
                        // nothing is persisted.
                        Constant.SERVER_MUSIC_IP = ApplicationService.syncSession.getIpConnected();
                        Constant.HOST_SERVER_IP_MUSIC = "http://" + Constant.SERVER_MUSIC_IP;
                        Constant.PORT_SERVER_MUSIC = serverItemSelected.getPort();
                    }

                    ApplicationService.appHandler.sendEmptyMessage(Constant.RELOAD_DATA);
                }



                // Falls back to Constant.SERVER_MUSIC_IP when nothing is stored under
                // "serverIPV2".
                String serverIP = ApplicationService.preferences.getString("serverIPV2", Constant.SERVER_MUSIC_IP);
                Log.e("ServerListFragment", "DevX ServerIP: " + serverIP);
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);

                saveTextView.setVisibility(View.GONE);

                // Marks the first type 1 room whose server IP equals serverIP and makes it the
                // application's current room.
                for (RoomItem item : ApplicationService.roomItems) {
                    if (item.getType() != 1)
                        continue;

                    if (item.getServerIP().equals(serverIP)) {
                        item.setClick(1);
                        ApplicationService.roomItem = item;
                        break;
                    }
                }



            }
        });

        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplicationService.vibrateSoundService.vibrate();
                ApplicationService.appHandler.sendEmptyMessage(Constant.BACK_MAIN_MUSIC);
                // Resets the marks so only rows matching the unchanged current IP stay selected,
                // undoing any tap.
                for (ServerItem item : serverItems) {
                    if (item.getType() != 1)
                        continue;

                    if (item.getServerIp().equals(Constant.SERVER_MUSIC_IP)) {
                        item.setSelected(true);
                    } else {
                        item.setSelected(false);
                    }
                }
                roomItemAdapter.notifyDataSetChanged();
                saveTextView.setVisibility(View.GONE);
            }
        });

        roomListRecyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Headers are ignored; any other type is treated as a device.
                if (serverItems.get(position).getType() == 2)
                    return;
                serverItemSelected = serverItems.get(position);

                // Clearing every flag first keeps exactly one row marked.
                for (ServerItem serverItem : serverItems) {
                    serverItem.setSelected(false);
                }

                serverItemSelected.setSelected(true);
                roomItemAdapter.notifyDataSetChanged();

                if (serverItems.get(position).getServerIp().equals(Constant.SERVER_MUSIC_IP)) {
                    saveTextView.setVisibility(View.GONE);
                } else {
                    saveTextView.setVisibility(View.VISIBLE);
                }
            }
        }));
    }

    /**
     * Shows save only when two or more items are selected. Example: flags [true, false, true] make
     * it visible, while a single true hides it.
     */
    private void showReuploadTextView() {
        int count = 0;
        for (ServerItem serverItem : serverItems) {
            if (serverItem.isSelected()) {
                if (count == 0) {
                    count += 1;
                    continue;
                }
                saveTextView.setVisibility(View.VISIBLE);
                return;
            }
        }
        saveTextView.setVisibility(View.GONE);
    }

}
