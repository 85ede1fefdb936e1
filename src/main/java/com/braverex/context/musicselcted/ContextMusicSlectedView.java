/*
 * Shows a context's chosen music and playback devices, and prepares the shared music state that
 * the related screens read. onCreate rebuilds serverItems from
 * ApplicationService.musicDataService, fills ApplicationService.roomItems the first time, drops
 * floor entries and, when no room is chosen yet, picks a default room and server. onCreateView
 * then writes the music server address into Constant through selectMusicServer, binds the views in
 * init and wires taps in setAction. init publishes serverItems to ApplicationService.serverItems
 * and installs ApplicationService.musicContextHandler, through which other screens hand over a
 * song result or ask for a redraw, while taps here go out through
 * ApplicationService.contextFragmentHandler.
 */
package com.braverex.context.musicselcted;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ContextMusicSlectedView extends Fragment {

    private RelativeLayout musicSourceRelativeLayout , musicDevicePlayRelativeLayout;
    private TextView nameMusicTextView, musicSourceTextView, musicDevicePlayTextView, noteMusicSelected,
            delectDevicePlayTextView, noteMusicDevicePlay, clientContextTitle, cancel, save;
    private ContextItem contextItem;
    /**
     * Holds the last string received with Constant.GET_ALL_SONG_CONTEXT and is forwarded as the
     * message object when the music source row is tapped; it is null until such a message arrives.
     */
    private String resultSong;
    private String resultPlaylist;
    /**
     * Code that musicContextHandler answers by redrawing the song name and the device count from
     * contextItem.
     */
    public static final int RE_LOAD_VIEW = 99;
    /**
     * Static, so it is shared by all instances; onCreate adds one for each non-floor entry while
     * building ApplicationService.roomItems, and this class never resets it.
     */
    public static int countZone;
    private ArrayList<ServerItem> serverItems;
    private PlayingZoneAdapterNew playingZoneAdapter;

    /**
     * Both values are held in fields. The serverItems passed here is replaced in onCreate. The
     * Bundle keeps the context's room and id, from which onCreate finds the context again when
     * the system re-creates the fragment.
     */
    public static ContextMusicSlectedView newInstance(ArrayList<ServerItem> serverItems , ContextItem contextItem) {
        Bundle args = new Bundle();
        args.putInt("roomID", contextItem.getRoomID());
        args.putLong("id", contextItem.getId());
        ContextMusicSlectedView contextFragment = new ContextMusicSlectedView();
        contextFragment.serverItems = serverItems;
        contextFragment.contextItem = contextItem;
        contextFragment.setArguments(args);
        return contextFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Re-created by the system: the context is found again by its room and id
        if (contextItem == null) {
            contextItem = ApplicationService.contextService.getContextItem(getArguments().getInt("roomID"),
                    getArguments().getLong("id"));
        }
        // If musicDataService is missing, the fragment goes on with this empty list: room setup
        // and default selection are skipped, and init still publishes the empty list.
        serverItems = new ArrayList<>();
        if (ApplicationService.musicDataService == null) {
            return;
        }

        serverItems.addAll(ApplicationService.musicDataService.getServerItems());

        // One more entry built from an empty string is appended after the service's entries and
        // goes through the same type checks as the others.
        serverItems.add(new ServerItem(""));
        // roomItems is built once and then reused while it stays non-null. It is filled before
        // floor entries are removed, so it keeps type 2 entries, named by their floor, next to the
        // others, named by server name.
        if (ApplicationService.roomItems == null) {
            ApplicationService.roomItems = new ArrayList<>();
            for (ServerItem serverItem : serverItems) {

                if (serverItem.getType() == 2) {
                    ApplicationService.roomItems.add(new RoomItem(serverItem.getFloor(), serverItem.getServerIp(), serverItem.getPort(), serverItem.getMAC(), serverItem.getID(), serverItem.getType()));

                } else {
                    countZone += 1;
                    ApplicationService.roomItems.add(new RoomItem(serverItem.getServerName(), serverItem.getServerIp(), serverItem.getPort(), serverItem.getMAC(), serverItem.getID(), serverItem.getType()));
                }
            }
        }

        // remove ServerItem floor
        for (int j = serverItems.size() - 1; j >= 0; j--) {
            // Walking from the end means each removal only shifts entries that were already
            // checked.
            if (serverItems.get(j).getType() == 2) {
                serverItems.remove(serverItems.get(j));
            }
        }
        // reset roomItems and serverItems that define selected
        if (ApplicationService.roomItem == null) {
            // Every room and server flag is cleared first, so afterwards only the defaults chosen
            // below are marked.
            for (RoomItem roomItem : ApplicationService.roomItems) {
                roomItem.setClick(0);
                roomItem.setIsChoose(0);
            }

            for (ServerItem serverItem : serverItems) {
                serverItem.setSelected(false);
            }

            // Takes the second room, not the first. With one room or none, no room is chosen.
            if (ApplicationService.roomItems.size() > 1) {
                ApplicationService.roomItem = ApplicationService.roomItems.get(1);
                ApplicationService.roomItem.setClick(1);
                ApplicationService.roomItem.setIsChoose(1);
            }

            // The first remaining entry becomes the selected server only when none is stored yet;
            // an existing ApplicationService.serverItemSelected is kept.
            if (serverItems.size() > 0 && ApplicationService.serverItemSelected == null) {
                serverItems.get(0).setSelected(true);
                ApplicationService.serverItemSelected = serverItems.get(0);
            }
        }
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.music_selected_view, container, false);
        // selectMusicServer touches only Constant and preferences, not views; init has to run
        // before setAction because the listeners go on views that init looks up.
        selectMusicServer();
        init(view);
        setAction();
        return view;
    }

    private void init(View view) {
       musicSourceRelativeLayout = view.findViewById(R.id.musicSourceRelativeLayout);
       musicDevicePlayRelativeLayout = view.findViewById(R.id.musicDevicePlayRelativeLayout);
       musicSourceTextView = view.findViewById(R.id.musicSourceTextView);
       noteMusicSelected = view.findViewById(R.id.noteMusicSelected);
       nameMusicTextView = view.findViewById(R.id.nameMusicTextView);
       musicDevicePlayTextView = view.findViewById(R.id.musicDevicePlayTextView);
       delectDevicePlayTextView = view.findViewById(R.id.delectDevicePlayTextView);
       noteMusicDevicePlay = view.findViewById(R.id.noteMusicDevicePlay);
       clientContextTitle = view.findViewById(R.id.clientContextTitle);
       save = view.findViewById(R.id.save);
       cancel = view.findViewById(R.id.cancel);
       playingZoneAdapter = new PlayingZoneAdapterNew(getContext(),serverItems,contextItem);

        // Publishes this same list object; PlayMusicDeviceFragment reads
        // ApplicationService.serverItems to build its device grid.
        ApplicationService.serverItems = serverItems;

        if (serverItems != null) {
            // With exactly one entry left, it is added to the context's devices without the user
            // choosing it.
            if (serverItems.size() == 1) {
                contextItem.getServerItems().add(serverItems.get(0));

            }
        }

        Log.e("AAAAAAAA", "ContextMusicSlectedView" + " resultSong: " + contextItem.getSongSelected().getFodel() + "/" + contextItem.getSongSelected().getSong());
        // A "Song" selection shows folder and song, e.g. folder Pop and song Rain.mp3 give
        // "Pop/Rain.mp3"; any other type shows the folder alone, and a null type leaves the text
        // untouched.
        if (contextItem.getSongSelected().getType() != null) {
            if (contextItem.getSongSelected().getType().equals("Song")) {
                nameMusicTextView.setText(contextItem.getSongSelected().getFodel() + "/" + contextItem.getSongSelected().getSong());
            } else {
                nameMusicTextView.setText(contextItem.getSongSelected().getFodel());
            }
        }

        if (contextItem.getServerItems() != null) {
            // The count of chosen devices is shown as plain text, e.g. two devices show "2".
            delectDevicePlayTextView.setText(contextItem.getServerItems().size()+"");
        }

        // Replaces any earlier handler, so only the most recently created view gets these
        // messages; it is created on the thread running onCreateView and handles messages there.
        ApplicationService.musicContextHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);

                if (msg.what == Constant.GET_ALL_SONG_CONTEXT) {
                    // The result is only stored here; it leaves this fragment when the music
                    // source row is tapped.
                    resultSong = (String) msg.obj;
                    Log.e("AAAAAAAA", "musicContextHandler" + " resultSong: ");
                }

                if (msg.what == RE_LOAD_VIEW) {
                    // Repeats the binding from init so that changes made on other screens show up.
                    if (contextItem.getSongSelected().getType() != null) {
                        if (contextItem.getSongSelected().getType().equals("Song")) {
                            nameMusicTextView.setText(contextItem.getSongSelected().getFodel() + "/" + contextItem.getSongSelected().getSong());
                        } else {
                            nameMusicTextView.setText(contextItem.getSongSelected().getFodel());
                        }
                    }

                    if (contextItem.getServerItems() != null) {
                        delectDevicePlayTextView.setText(contextItem.getServerItems().size()+"");
                    }
                }


            }
        };
    }

    private void setAction() {

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hide();
                }
            });

            musicSourceRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Log.e("resultSong", "onClick: ");

                    // Sends code 120 with the last song result, which may be null, to
                    // contextFragmentHandler.
                    Message message = new Message();
                    message.what = 120;
                    message.obj = resultSong;
                    ApplicationService.contextFragmentHandler.sendMessage(message);
                }
            });

        musicDevicePlayRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Code 121 is sent with no payload.
                ApplicationService.contextFragmentHandler.sendEmptyMessage(121);
            }
        });

    }


    private void hide() {
        // Hides rather than removes, so the fragment and its fields stay in the manager; it needs
        // an attached activity, or getActivity returns null.
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
        fragmentTransaction.hide(this);
        fragmentTransaction.commit();

    }

    /**
     * select music server address and port
     */
    private void selectMusicServer() {
        // Without a sync session, Constant keeps whatever address it held.
        if (ApplicationService.syncSession == null) {
            Log.e("MusicV2Activity", "ApplicationService.syncSession NULL");
            return;
        }

        if (ApplicationService.syncSession.isLanConnect()) {
            // On LAN the IP saved under serverIPV2 is read, with the current Constant IP as the
            // default; each LAN branch that finds a server sets port 9080.
            String serverIP = ApplicationService.preferences.getString("serverIPV2", Constant.SERVER_MUSIC_IP);
            if (serverIP.equals("") && ApplicationService.musicDataService.getServerItems().size() > 1) {
                // With no saved IP, the second entry of musicDataService's list is used; with
                // fewer entries there is no server and Constant is left unchanged.
                ServerItem item = ApplicationService.musicDataService.getServerItems().get(1);
                Constant.SERVER_MUSIC_IP = item.getServerIp();
                Constant.HOST_SERVER_IP_MUSIC = item.getHostServer();
                Constant.PORT_SERVER_MUSIC = "9080";
            } else {
                Log.e("Music isLanConnect", "TesterX ServerIP: " + serverIP);
                // Otherwise the first type 1 entry whose IP equals the saved IP supplies address
                // and host; with no match Constant stays unchanged.
                if (ApplicationService.musicDataService.getServerItems().size() > 0) {
                    for (ServerItem item : ApplicationService.musicDataService.getServerItems()) {
                        if (item.getType() == 1 && item.getServerIp().equals(serverIP)) {
                            Constant.SERVER_MUSIC_IP = item.getServerIp();
                            Constant.HOST_SERVER_IP_MUSIC = item.getHostServer();
                            Constant.PORT_SERVER_MUSIC = "9080";
                            break;
                        }
                    }

                }
            }
        } else {
            Constant.SERVER_MUSIC_IP = ApplicationService.syncSession.getIpConnected();
            Constant.HOST_SERVER_IP_MUSIC = "http://" + Constant.SERVER_MUSIC_IP;
            String serverPort = ApplicationService.preferences.getString("serverPortV2", Constant.PORT_SERVER_MUSIC);
            // The Constant port is also the default, so an unsaved port compares equal: then the
            // first type 1 entry's port is taken and saved, or the old port is saved again if no
            // type 1 entry exists, and with an empty list nothing is saved. A saved port that
            // differs is used as is.
            if (Constant.PORT_SERVER_MUSIC.equals(serverPort)) {
                if (ApplicationService.musicDataService.getServerItems().size() > 0) {
                    for (ServerItem item : ApplicationService.musicDataService.getServerItems()) {
                        if (item.getType() == 1) {
                            Constant.PORT_SERVER_MUSIC = item.getPort();
                            break;
                        }
                    }
                    ApplicationService.editor.putString("serverPortV2", Constant.PORT_SERVER_MUSIC);
                    ApplicationService.editor.apply();
                }
            } else {
                Constant.PORT_SERVER_MUSIC = serverPort;
            }
        }
    }
}
