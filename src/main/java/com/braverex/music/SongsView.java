/*
 * Presents the media library as a single-choice song list and reports the chosen name. The
 * constructor inflates a separate layout, which callers display through getView, then builds an
 * adapter over the media service's item list. A tap stores that item's name, pushes it to the
 * adapter and redraws every row, which clears the earlier mark. getActiveSong reads the choice
 * back from the adapter.
 */
package com.braverex.music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaItem;
import com.braverex.util.RecyclerItemClickListener;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SongsView extends View {
    private RecyclerView songListView;
    private SongsAdapter songsAdapter;

    private ArrayList<MediaItem> mediaItems;

    private String activeSong;
    private View view;

    /**
     * The given song is stored but reaches the adapter only through updateUI, so until then
     * getActiveSong returns the adapter's initial value rather than this argument.
     */
    public SongsView(Context context, String activeSong) {
        super(context);
        this.activeSong = activeSong;

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; this View draws nothing itself, and the returned layout is what
        // callers show.
        view = layoutInflater.inflate(R.layout.music_songs_view, null);
        init();
        setAction();
    }

    public View getView() {
        return view;
    }

    public void updateUI() {
        songsAdapter.setActive(activeSong);
        // A full refresh is needed because both the previously marked row and the newly marked row
        // change.
        songsAdapter.notifyDataSetChanged();
    }

    /**
     * @return a song selected from song list
     */
    public String getActiveSong() {
        return songsAdapter.getSong();
    }

    /**
     * init components of the view
     */
    private void init() {
        songListView = view.findViewById(R.id.songListView);

        // The same list object backs the adapter and the click handler, so a position refers to
        // the same item in both.
        mediaItems = ApplicationService.mediaService.getMediaItems();
        songsAdapter = new SongsAdapter(mediaItems);

        songListView.setLayoutManager(new LinearLayoutManager(getContext()));
        songListView.addItemDecoration(new DividerItemDecoration(getContext(),
                DividerItemDecoration.VERTICAL));
        songListView.setAdapter(songsAdapter);
    }

    private void setAction() {
        songListView.addOnItemTouchListener(
                new RecyclerItemClickListener(getContext(), songListView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // The tapped position indexes mediaItems directly, and the name is kept in
                        // this view before being pushed to the adapter.
                        activeSong = mediaItems.get(position).getName();
                        updateUI();
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );
    }
}
