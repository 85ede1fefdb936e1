/*
 * Shows the songs of one playlist folder from the selected source server inside
 * songInFolderLayout. The folder name arrives through newInstance and the arguments Bundle. 400 ms
 * after the view is built, RequestManager is asked for the folder's songs, and the reply comes
 * back through ApplicationService.selectMusicSourceHandler, which this fragment takes over in
 * setAction. The list or an empty-state text is then shown. The back button swaps MusicFragment
 * back in, and onDestroyView releases the shared handler if it still belongs to this fragment.
 */
package com.braverex.musicv2.musicsource;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.util.Attributes;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SongInFolderFragment extends Fragment {
    public static String sourceName = "";
    private View view;
    private RelativeLayout backButton;
    private RecyclerView musicRecyclerView;
    private ScrollView scrollView;
    private SongSourceItemAdapter songSourceItemAdapter;
    private ArrayList<SongItem> songItems;
    private TextView playlistTextView;
    /**
     * Set both by newInstance and from the arguments in onCreateView; the arguments win when they
     * exist.
     */
    private String playlist;
    private TextView nonData;
    private static final String ARG_PLAYLIST = "playlist";
    private Handler songHandler;

    public SongInFolderFragment() {
    }

    public static SongInFolderFragment newInstance(String playlist) {
        SongInFolderFragment fragment = new SongInFolderFragment();
        // playlist is also kept in the arguments Bundle, so an instance recreated through the
        // empty constructor gets it back in onCreateView.
        fragment.playlist = playlist;
        Bundle args = new Bundle();
        args.putString(ARG_PLAYLIST, playlist);
        fragment.setArguments(args);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Read before init, since init puts playlist into the title and the delayed request.
            playlist = getArguments().getString(ARG_PLAYLIST);
        }
        view = inflater.inflate(R.layout.song_in_folder_fragment, container, false);
        init(view);
        setAction();
        return view;
    }
    private void init(View view){
        nonData = view.findViewById(R.id.nonData);
        backButton = view.findViewById(R.id.backButton);
        playlistTextView = view.findViewById(R.id.playlistTextView);
        musicRecyclerView = view.findViewById(R.id.musicRecyclerView);
        musicRecyclerView.setNestedScrollingEnabled(false);
        scrollView = view.findViewById(R.id.scrollView);
        // The list stays hidden until the song reply arrives and proves non-empty.
        scrollView.setVisibility(View.GONE);

        playlistTextView.setText(playlist);
        playlistTextView.setTypeface(FontManager.textMediumFont);
        songItems = new ArrayList<>();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The request uses the server ip and port held in
                // ApplicationService.sourceServerItemSelected when the 400 ms delay ends, not when
                // the view was created.
                RequestManager.getRequestManager().getSongInFolderMusicSource(ApplicationService.sourceServerItemSelected.getServerIp(),
                        ApplicationService.sourceServerItemSelected.getPort(), playlist);
            }
        }, 400);

        // The adapter holds songItems, which the handler fills in place before notifying.
        songSourceItemAdapter = new SongSourceItemAdapter(getContext(), songItems);
        songSourceItemAdapter.setMode(Attributes.Mode.Single);
        musicRecyclerView.setAdapter(songSourceItemAdapter);
        musicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction =
                        getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                // Same swap as the what 1 case in MusicSourceV2Fragment: MusicFragment built with
                // true, tagged FONT_PICKER, sliding in from the left.
                fragmentTransaction.replace(R.id.songInFolderLayout, MusicFragment.newInstance(true), "FONT_PICKER");
                fragmentTransaction.commit();
            }
        });

        // what 559: song list of the folder arrived in obj
        ApplicationService.selectMusicSourceHandler = songHandler = new Handler() {
            // Also kept in songHandler, so onDestroyView can tell whether the shared field still
            // points to this fragment's handler.
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case Constant.GET_ALL_SONG_SOURCE_CODE:
                        String folder = (String) msg.obj;
                        SongManager.getSongManager().loadSong(folder, songItems);
                        // An empty result shows nonData and hides the list; one song or more does
                        // the opposite. The adapter is notified either way.
                        if (songItems.size() < 1) {
                            nonData.setVisibility(View.VISIBLE);
                            scrollView.setVisibility(View.GONE);
                        } else {
                            nonData.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                        songSourceItemAdapter.notifyDataSetChanged();
                        break;

                    default:
                        break;
                }
            }
        };

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pending messages for this handler are dropped. The shared field gets a blank Handler
        // only if it still holds songHandler, so a handler registered later by another view is
        // left in place.
        if (songHandler != null) {
            songHandler.removeCallbacksAndMessages(null);
            if (ApplicationService.selectMusicSourceHandler == songHandler) {
                ApplicationService.selectMusicSourceHandler = new Handler();
            }
        }
        songHandler = null;
    }


}
