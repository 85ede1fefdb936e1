/*
 * Shows the devices that can play a context's music in a grid, with a ScheduleMusicViewNew view
 * for the same context added into musicContainer. The grid lists the server list that
 * ContextMusicSlectedView publishes in ApplicationService.serverItems, so that view's init has to
 * have run before this fragment's view is created; with no list, the size log in init throws.
 */
package com.braverex.context.musicselcted;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.GridView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class PlayMusicDeviceFragment extends Fragment {
    private RelativeLayout musicContainer;

    private Animation enterRight, exitRight, enterLeft, exitLeft;
    private SelectedMusicSourceAdapter selectedMusicSourceAdapter;
    private ContextItem contextItem;
    private ScheduleMusicViewNew scheduleMusicView;
    private ArrayList<ServerItem> serverItems;
    private GridView zoneGridView;
    /**
     * The context is handed over only through the field; the Bundle stays empty.
     */
    public static PlayMusicDeviceFragment newInstance(ContextItem contextItem) {
        Bundle args = new Bundle();
        PlayMusicDeviceFragment playingRoomsFragment = new PlayMusicDeviceFragment();
        playingRoomsFragment.contextItem = contextItem;
        playingRoomsFragment.setArguments(args);
        return playingRoomsFragment;
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.room_list_fragment_new,container,false);
        init(view);
        setAction();
        return view;
    }

    private void init(View view) {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        // Built with the same contextItem as the grid adapter, so both work on one object.
        scheduleMusicView = new ScheduleMusicViewNew(getContext(),contextItem);
        // Refers to the shared list object itself, not a copy.
        serverItems = ApplicationService.serverItems;

        Log.e("AAAAAAAAA", "PlayMusicDeviceFragment" + " serverItem: " + ApplicationService.serverItems.size());

        zoneGridView = view.findViewById(R.id.zoneGridView);
        musicContainer = view.findViewById(R.id.musicContainer);
        // The schedule view's root is attached here, so it must not already have a parent.
        musicContainer.addView(scheduleMusicView.getView());
        enterRight = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_right);
        exitRight = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_right);
        enterLeft = AnimationUtils.loadAnimation(getContext(), R.anim.enter_from_left);
        exitLeft = AnimationUtils.loadAnimation(getContext(), R.anim.exit_to_left);
        // The grid's cells come from SelectedMusicSourceAdapter over the shared list and this
        // context.
        selectedMusicSourceAdapter = new SelectedMusicSourceAdapter(getContext(),serverItems,contextItem);
        zoneGridView.setAdapter(selectedMusicSourceAdapter);
    }

    private void setAction() {
    }

    private void hide() {
        ApplicationService.contextFragmentHandler.sendEmptyMessage(61);
        if (ApplicationService.musicContextHandler!= null){
            ApplicationService.musicContextHandler.sendEmptyMessage(ContextMusicSlectedView.RE_LOAD_VIEW);
        }

    }
}
