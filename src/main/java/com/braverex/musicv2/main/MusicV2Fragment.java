/*
 * Shows a playlist list for the chosen zone and keeps it in sync through global handlers on
 * ApplicationService. onCreateView inflates the layout, then init builds the list and installs
 * MusicHandler as the app-wide appHandler before asking RequestManager for the folder, and
 * setAction registers zoneHandler as selectZoneHandler. Messages to MusicHandler refill the shared
 * playlistItems list from PlaylistManager and refresh the adapter, and zone picks reach
 * zoneHandler, which updates the zone title. onDestroyView drops the zone handler registration
 * only if it is still this fragment's.
 */
package com.braverex.musicv2.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistItemAdapter;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.util.Attributes;
import com.smarthome.main.R;

import java.util.ArrayList;

public class MusicV2Fragment extends Fragment {
    
    private RecyclerView playlistMenu;
    private RecyclerView allSongMenu;
    private ArrayList<PlaylistItem> playlistItems;
    private PlaylistItemAdapter playlistItemAdapter;
    private TextView zoneNameTextView;
    private ImageView cancelImageView;
    private Handler zoneHandler;
    /**
     * Static, and set to the application context by MusicV2MainScreen.onCreate; showToast depends
     * on it being set first.
     */
    public static Context context;
    
    /**
     * Static so handlers can call it without a fragment instance; builds a long toast from the
     * toast_custom layout, putting message into its text view.
     */
    public static void showToast(String message) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(com.smarthome.main.R.layout.toast_custom, null);
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }
    
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_v2_fragment, container, false);
        // init must run before setAction, which wires a listener onto a view found in init.
        init(view);
        setAction();
        return view;
    }
    
    private void init(View view) {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        
        zoneNameTextView = view.findViewById(R.id.zoneNameTextView);
        cancelImageView = view.findViewById(R.id.cancelImageView);
        
        playlistMenu = view.findViewById(R.id.playlistMenu);
        playlistMenu.setLayoutManager(linearLayoutManager);
        playlistMenu.setNestedScrollingEnabled(false);
        playlistItems = new ArrayList<>();
        playlistItemAdapter = new PlaylistItemAdapter(getContext(), playlistItems);
        // Single mode of the swipe library lets only one row be swiped open at a time.
        playlistItemAdapter.setMode(Attributes.Mode.Single);
        playlistMenu.setAdapter(playlistItemAdapter);
        
        // Installed before getFolder so MusicHandler is already the global appHandler when the
        // request goes out; it replaces whatever handler was registered there.
        ApplicationService.appHandler = new MusicHandler();
        RequestManager.getRequestManager().getFolder();
    }
    
    private void setAction() {
        cancelImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Message 2 to the main screen's source handler moves its pager to page 0 and
                // shows the home icon again.
                ApplicationService.musicSourceHandler.sendEmptyMessage(2);
            }
        });
        
        zoneHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // Message 1 comes from a zone tap in PlayingZoneAdapter and carries the chosen
                // ServerItem in obj.
                if (msg.what == 1) {
                    Log.e("MusicV2Fragment", "Đã nhận!!!!!!");
                    ServerItem serverItem = (ServerItem) msg.obj;
                    zoneNameTextView.setText(serverItem.getServerName());
                }
            }
        };
        ApplicationService.selectZoneHandler = zoneHandler;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared only if no newer view has replaced the global handler, so a later instance keeps
        // its registration.
        if (ApplicationService.selectZoneHandler == zoneHandler) {
            ApplicationService.selectZoneHandler = null;
        }
        zoneHandler = null;
    }
    
    private class MusicHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.GET_ALL_PLAYLIST_CODE:
                    // playlistItems is the same list the adapter was built with, so it is cleared
                    // and refilled in place and then notifyDataSetChanged redraws it.
                    playlistItems.clear();
                    String folderPath = (String) msg.obj;
                    // obj carries the folder path as a String; PlaylistManager loads it, then
                    // getFolderItems supplies the new rows.
                    PlaylistManager.getPlaylistManager().loadFolder(folderPath);
                    playlistItems.addAll(PlaylistManager.getPlaylistManager().getFolderItems());
                    playlistItemAdapter.notifyDataSetChanged();
                    break;
                case Constant.ERROR_CONNECT_SERVER:
                    // The text comes from languageManager under the key disconnect_server.
                    showToast(ApplicationService.languageManager.getValue("disconnect_server"));
                    break;
            }
        }
    }
}
