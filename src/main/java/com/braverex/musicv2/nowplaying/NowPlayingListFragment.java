/*
 * Shows the now-playing queue in a swipeable list and embeds a NowPlayingSongFragment above it.
 * setAction publishes a Handler through ApplicationService.nowplayingListHandler, and that handler
 * takes two kinds of message. One carries a NowPlayingItem for the current song and causes a
 * redraw only when the song or folder name changed. The other carries a JSON array string that
 * replaces the list contents and shows or hides the empty-list text. onDestroyView drops pending
 * messages and unpublishes the handler, so no queued message reaches a destroyed view.
 */
package com.braverex.musicv2.nowplaying;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.song.NowplayingSongItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.util.Attributes;
import com.smarthome.main.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingListFragment extends Fragment {
    private RecyclerView nowplayingListRecyclerView;
    /**
     * Owned by this fragment and shared by reference with the adapter, so loadSongFromJSON changes
     * the adapter's data directly and must be followed by notifyDataSetChanged.
     */
    private ArrayList<NowplayingSongItem> songItems;
    private NowplayingItemAdapter nowplayingItemAdapter;
    private TextView nonData;
    /**
     * Static, so the last seen song and folder outlive this fragment instance; both start empty,
     * so the first now-playing message with a non-empty name forces a redraw.
     */
    public static String songName = "";
    public static String folderName = "";
    /**
     * Size from the last list message.
     */
    private int countSongItems = 0;
    private Handler nowplayingListHandler;

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nowplaying_list_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (nowplayingListHandler != null) {
            nowplayingListHandler.removeCallbacksAndMessages(null);
            // Clears the global slot only while it still holds this fragment's handler, so a
            // handler installed by a newer instance is left in place.
            if (ApplicationService.nowplayingListHandler == nowplayingListHandler) {
                ApplicationService.nowplayingListHandler = null;
            }
            nowplayingListHandler = null;
        }
        super.onDestroyView();
    }

    private void init(View view) {
        nonData = (TextView) view.findViewById(R.id.nonData);
        nowplayingListRecyclerView = (RecyclerView) view.findViewById(R.id.nowplayingListRecyclerView);
        songItems = new ArrayList<>();
        nowplayingItemAdapter = new NowplayingItemAdapter(getContext(), songItems);

        // Single mode lets only one row be swiped open at a time.
        nowplayingItemAdapter.setMode(Attributes.Mode.Single);

        nowplayingListRecyclerView.setAdapter(nowplayingItemAdapter);
        nowplayingListRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));

        nonData.setText(ApplicationService.languageManager.getValue("now_playing_list_empty"));
        // Now playing song
        NowPlayingSongFragment nowPlayingSongFragment = new NowPlayingSongFragment();
        // The container R.id.pickerFragment is resolved through the activity's fragment manager,
        // and replace swaps out any fragment already there each time this view is created.
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pickerFragment, nowPlayingSongFragment, "FONT_PICKER");
        transaction.commit();
    }

    private void setAction() {
        // Created without a Looper argument, so it runs on the thread that calls onCreateView,
        // which is the main thread for fragment callbacks.
        nowplayingListHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        NowPlayingItem nowPlayingItem = (NowPlayingItem) msg.obj;
                        // Refresh when the playing song or its folder changed
                        if (!songName.equals(nowPlayingItem.getSongName()) || !folderName.equals(nowPlayingItem.getFolderName())) {
                            songName = nowPlayingItem.getSongName();
                            folderName = nowPlayingItem.getFolderName();
                            nowplayingItemAdapter.notifyDataSetChanged();
                        }

                        break;
                    case Constant.GET_NOW_PLAYING_LIST_CODE:
                        // This message carries the list as a JSON array string, which is parsed
                        // here on the handler's thread.
                        String jsonObject = (String) msg.obj;
                        loadSongFromJSON(jsonObject);
                        if (songItems.size() == 0) {
                            nonData.setVisibility(View.VISIBLE);
                        } else
                            nonData.setVisibility(View.GONE);
                        // Redraws on every new list, even one of the same length, while the
                        // visibility of nonData is always updated.
                        if (countSongItems != songItems.size()) {
                            countSongItems = songItems.size();
                        }
                        nowplayingItemAdapter.notifyDataSetChanged();
                        break;
                }
            }
        };
        // Replaces any handler that was previously stored there.
        ApplicationService.nowplayingListHandler = nowplayingListHandler;
    }

    public void loadSongFromJSON(String jsonString) {
        try {
            // The list is cleared before parsing, so text that is not a JSON array leaves it
            // empty, while one bad element is skipped and the rest are kept.
            songItems.clear();
            JSONArray jsonArray = new JSONArray(jsonString);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    NowplayingSongItem songItem = new NowplayingSongItem(jsonObject1);
                    songItems.add(songItem);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
