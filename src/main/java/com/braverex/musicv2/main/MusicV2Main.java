/*
 * Keeps one zone's music server in view: selectServer points the shared Constant connection fields
 * at it, and reloadData asks RequestManager for folders, all songs and schedules. The replies come
 * back as messages to MusicHandler, which fills playlistItems and songItems, records the playing
 * folder and refreshes any open overlay. Song pages are written at songsStart, so load-more and
 * repeated replies do not duplicate rows. Uploads keep two lists, the files to send and their
 * result rows, and uploadListHandler settles the rows until none is pending. Much of the state
 * lives in static fields of Constant, NowPlayingItem, ApplicationService and this class.
 */
package com.braverex.musicv2.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.musicv2.ActionSheetPlaylist;
import com.braverex.musicv2.ActionSheetSong;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.musicsource.MusicSourceV2Fragment;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.nowplaying.NowPlayingItem;
import com.braverex.musicv2.nowplaying.RequestNowPlayingThread;
import com.braverex.musicv2.playlist.NewPlaylistDialog;
import com.braverex.musicv2.playlist.PlaylistItem;
import com.braverex.musicv2.playlist.PlaylistItemAdapter;
import com.braverex.musicv2.playlist.PlaylistManager;
import com.braverex.musicv2.recycleview.HidingScrollListener;
import com.braverex.musicv2.schedule.NewScheduleV2Fragment;
import com.braverex.musicv2.schedule.ScheduleItem;
import com.braverex.musicv2.schedule.ScheduleManager;
import com.braverex.musicv2.schedule.TimeStopDialog;
import com.braverex.musicv2.song.EditMusicFragment;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.song.SongItemV3Adapter;
import com.braverex.musicv2.song.SongManager;
import com.braverex.musicv2.ssdp.ListServerDialog;
import com.braverex.musicv2.ssdp.LoadingDialog;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.musicv2.streaming.RoomListFragment;
import com.braverex.musicv2.upload.UploadAsyncTask;
import com.braverex.musicv2.upload.UploadItem;
import com.braverex.musicv2.upload.UploadManager;
import com.braverex.musicv2.upload.UploadMusicV3Fragment;
import com.braverex.musicv2.uploadlist.UploadListAdapter;
import com.braverex.musicv2.uploadlist.UploadListFragment;
import com.braverex.musicv2.uploadlist.UploadListItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.daimajia.swipe.util.Attributes;
import com.smarthome.main.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Page 1 of MusicV2MainScreen: the folders and songs of the chosen zone's music server with the
 * now-playing bar. It owns ApplicationService.appHandler for the module (the codes of
 * musicv2.Constant and the server replies of RequestManager), uploadListHandler, roomListHandler
 * and selectZoneHandler, opens the module's sheets, overlays and dialogs, and runs the
 * now-playing poll while it is resumed.
 */
public class MusicV2Main extends Fragment {
    /**
     * MusicV2MainScreen.onCreate sets this to the application context; showToast needs it.
     */
    public static Context context;
    /**
     * Cleared when the overlay in musicFragmentLayout closes through BACK_MAIN_MUSIC or
     * CANCEL_MUSIC_SOURCE_VIEW.
     */
    public static boolean isMusicSourceShow;
    /**
     * The song the server plays, highlighted in the song list.
     */
    public static String songName = "";

    private TextView zoneNameTextView;
    /**
     * Holds the now-playing bar; the song list's scroll listener hides it and shows it again.
     */
    private FrameLayout controllerLayout;
    /**
     * Null until the runnable posted in onCreateView finds a selected zone; several handlers skip
     * their work while it is null.
     */
    private MusicControllerScreen controller;
    /**
     * Folder rows, refilled from PlaylistManager on each folder reply, with at most one row marked
     * selected.
     */
    private ArrayList<PlaylistItem> playlistItems = new ArrayList<>();
    private PlaylistItemAdapter playlistItemAdapter;
    private ArrayList<SongItem> songItems = new ArrayList<>();
    /**
     * Where a reply of songs goes in songItems: 0 for a folder's first page, the list's size for
     * the next page. A reply replaces what an earlier reply to the same request put there.
     */
    private int songsStart;
    private SongItemV3Adapter songItemAdapter;
    private HidingScrollListener scrollListener;
    /**
     * The open folder's name; null means none is open, and loadSongs then requests nothing.
     */
    private String folderName;
    private NewScheduleV2Fragment scheduleFragment;
    private EditMusicFragment editMusicFragment;
    private UploadMusicV3Fragment uploadFragment;
    /**
     * Files of the current upload batch, kept so that failed ones can be sent again by name.
     */
    private ArrayList<UploadItem> uploadItems = new ArrayList<>();
    /**
     * One result row per file: state 2 while pending, 1 when done, 0 when failed.
     */
    private ArrayList<UploadListItem> uploadListItems = new ArrayList<>();
    private UploadListAdapter uploadListAdapter;
    /**
     * A single instance, reinstalled as ApplicationService.appHandler on every resume.
     */
    private final Handler musicHandler = new MusicHandler();

    public static MusicV2Main newInstance() {
        MusicV2Main fragment = new MusicV2Main();
        // The arguments bundle stays empty; the page reads its state from ApplicationService.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public static void showToast(String message) {
        // Inflated with a null parent because a toast's view has none.
        View layout = LayoutInflater.from(context).inflate(R.layout.toast_custom, null);
        ((TextView) layout.findViewById(R.id.text)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.music_v2_main, container, false);
        init(view);
        setAction(view);
        // The zone page sets the selected zone and the room list when it is created, which the
        // pager may do after this page: the bar and the first requests wait for it.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Without a selected zone or an attached activity the page stays without a bar,
                // and onResume then leaves the poll off.
                if (ApplicationService.serverItemSelected == null || getActivity() == null) return;
                controller = new MusicControllerScreen(getActivity());
                controllerLayout.addView(controller.getView());
                selectServer(ApplicationService.serverItemSelected);
                // onResume may already have run while controller was still null and skipped the
                // poll, so the poll is started here; when the page is not resumed, the next
                // onResume starts it.
                if (isResumed()) RequestNowPlayingThread.getNowPlayingThread().start();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ApplicationService.appHandler = musicHandler;
        // The poll is not started before the bar exists; the posted runnable starts it instead.
        if (controller != null) {
            RequestNowPlayingThread.getNowPlayingThread().start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling runs only between resume and pause, so it stops whenever the page leaves the
        // foreground.
        RequestNowPlayingThread.getNowPlayingThread().stopThread();
    }

    /**
     * Closes the song picker and uploads the songs into ApplicationService.FOLDER, one HTTP upload
     * each; the upload icon of that folder opens the progress list.
     */
    public void uploadMusic(ArrayList<UploadItem> items) {
        // Closes the song picker, which sits in musicFragmentLayout.
        removeFragment(R.id.musicFragmentLayout);
        // Copied so that the retry in uploadListHandler can match rows against this batch even if
        // the caller's list changes.
        uploadItems = new ArrayList<>(items);
        // Earlier results are dropped, so the result list then shows only this batch.
        uploadListItems.clear();
        for (UploadItem item : uploadItems) {
            // Each row starts pending (2) under the file's name without its directory, the same
            // name that messages 3 and 4 carry.
            uploadListItems.add(new UploadListItem(new File(item.getPath()).getName(), 2));
        }
        uploadListAdapter.notifyDataSetChanged();
        // Reset so that the completion steps in uploadListHandler run once for this batch.
        ApplicationService.isUploadDone = false;
        new UploadAsyncTask(uploadItems).execute();
        playlistItemAdapter.notifyDataSetChanged();
    }

    private void init(View view) {
        zoneNameTextView = view.findViewById(R.id.zoneNameTextView);
        controllerLayout = view.findViewById(R.id.controllerLayout);

        RecyclerView playlistMenu = view.findViewById(R.id.playlistMenu);
        playlistMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        playlistItemAdapter = new PlaylistItemAdapter(getContext(), playlistItems);
        // Single mode lets only one swipe row of the list be open at a time.
        playlistItemAdapter.setMode(Attributes.Mode.Single);
        playlistMenu.setAdapter(playlistItemAdapter);

        RecyclerView allSongMenu = view.findViewById(R.id.allSongMenu);
        allSongMenu.setLayoutManager(new LinearLayoutManager(getContext()));
        songItemAdapter = new SongItemV3Adapter(getContext(), songItems);
        songItemAdapter.setMode(Attributes.Mode.Single);
        allSongMenu.setAdapter(songItemAdapter);
        // Besides hiding the bar, the same listener keeps the last position and the load-more flag
        // that the song replies update.
        scrollListener = new HidingScrollListener() {
            @Override
            public void onHide() {
                controllerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onShow() {
                controllerLayout.setVisibility(View.VISIBLE);
            }
        };
        allSongMenu.addOnScrollListener(scrollListener);

        // Created here rather than in the result fragment, so the rows and their states outlive
        // that fragment being closed and reopened; case 5 hands this adapter to it.
        uploadListAdapter = new UploadListAdapter(getContext(), uploadListItems);
        ((TextView) view.findViewById(R.id.newPlaylist)).setText(ApplicationService.languageManager.getValue("add_new_playlist"));
    }

    private void setAction(View view) {
        view.findViewById(R.id.cancelImageView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This page only forwards the tap, as code 2, to musicSourceHandler.
                ApplicationService.musicSourceHandler.sendEmptyMessage(2);
            }
        });
        view.findViewById(R.id.newPlaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), NewPlaylistDialog.class));
            }
        });

        // Zone changes are ignored until the bar exists; the first selectServer comes from the
        // runnable posted in onCreateView.
        ApplicationService.selectZoneHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                if (msg.what == 1 && controller != null) {
                    selectServer((ServerItem) msg.obj);
                }
            }
        };
        // Any message opens the room list for the current ApplicationService.roomItems.
        ApplicationService.roomListHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                showFragment(R.id.musicFragmentLayout, RoomListFragment.newInstance(ApplicationService.roomItems));
            }
        };
        ApplicationService.hideUploadIconHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                // Clearing FOLDER and the results removes the batch the folder list was showing;
                // both lists are then redrawn.
                ApplicationService.FOLDER = "";
                uploadListItems.clear();
                uploadListAdapter.notifyDataSetChanged();
                playlistItemAdapter.notifyDataSetChanged();
            }
        };
        ApplicationService.uploadListHandler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case 1:
                        // Upload again the failed songs picked in the result list.
                        ArrayList<UploadItem> again = new ArrayList<>();
                        for (UploadListItem listItem : uploadListItems) {
                            for (UploadItem item : uploadItems) {
                                if (listItem.isClick() == 1 && new File(item.getPath()).getName().equals(listItem.getSongName())) {
                                    again.add(item);
                                }
                            }
                        }
                        // again is complete before uploadMusic clears uploadListItems, the list
                        // the loops above read.
                        uploadMusic(again);
                        break;
                    case 2:
                        // Clears the results but leaves uploadItems and isUploadDone as they are.
                        uploadListItems.clear();
                        uploadListAdapter.notifyDataSetChanged();
                        playlistItemAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                    case 4:
                        // 3 failed, 4 done; obj is the file name.
                        Object fileName = msg.obj;
                        boolean uploading = false;
                        for (UploadListItem listItem : uploadListItems) {
                            if (listItem.getIsDone() == 2 && listItem.getSongName().equals(fileName)) {
                                listItem.setIsDone(msg.what == 4 ? 1 : 0);
                                // Setting fileName to null stops later rows with the same name
                                // from matching, so one message settles one pending row.
                                fileName = null;
                            }
                            // Tested after the update, so the row just settled counts as finished.
                            // Example: with rows a and b pending, a 4 for a leaves b pending; a 3
                            // for b then finds none pending and completes the batch.
                            uploading |= listItem.getIsDone() == 2;
                        }
                        uploadListAdapter.notifyDataSetChanged();
                        // isUploadDone keeps the completion from running twice, for example when a
                        // late message matches no pending row.
                        if (!uploading && !ApplicationService.isUploadDone) {
                            ApplicationService.isUploadDone = true;
                            if (ApplicationService.upLoadDoneHandler != null) {
                                ApplicationService.upLoadDoneHandler.sendEmptyMessage(1);
                            }
                            // After a batch, the folder list and the open folder's first page are
                            // reloaded to take in the new songs.
                            RequestManager.getRequestManager().getFolder();
                            loadSongs();
                        }
                        break;
                    case 5:
                        // The fragment gets the shared adapter and rows, so messages 3 and 4 show
                        // in it while it is open.
                        showFragment(R.id.musicFragmentLayout, UploadListFragment.newInstance(uploadListAdapter, uploadListItems));
                        break;
                }
            }
        };
    }

    /**
     * Points the requests at the zone's music server (as ListServerDialog does), marks its room
     * and the rooms it streams to (the saved musicSourcSelectedOf choice) and reloads the data.
     */
    private void selectServer(ServerItem serverItem) {
        // On the LAN the server's own address and host are used with port 9080; otherwise requests
        // go through the session's connected address with the server's port.
        if (ApplicationService.syncSession.isLanConnect()) {
            Constant.SERVER_MUSIC_IP = serverItem.getServerIp();
            Constant.HOST_SERVER_IP_MUSIC = serverItem.getHostServer();
            Constant.PORT_SERVER_MUSIC = "9080";
        } else {
            Constant.SERVER_MUSIC_IP = ApplicationService.syncSession.getIpConnected();
            Constant.HOST_SERVER_IP_MUSIC = "http://" + Constant.SERVER_MUSIC_IP;
            Constant.PORT_SERVER_MUSIC = serverItem.getPort();
        }
        String ip = serverItem.getServerIp();
        // Dashes wrap every entry so that contains matches whole addresses: a saved A-B becomes
        // -A-B-, which contains -B- but not -B1-. With nothing saved, only the zone's own room is
        // marked.
        String streamTo = "-" + ApplicationService.preferences.getString("musicSourcSelectedOf" + ip, ip) + "-";
        for (RoomItem roomItem : ApplicationService.roomItems) {
            // Only rooms of type 1 are touched; the one at the zone's address also becomes
            // ApplicationService.roomItem.
            if (roomItem.getType() == 1) {
                roomItem.setClick(streamTo.contains("-" + roomItem.getServerIP() + "-") ? 1 : 0);
                if (ip.equals(roomItem.getServerIP())) {
                    ApplicationService.roomItem = roomItem;
                }
            }
        }
        zoneNameTextView.setText(serverItem.getServerName());
        // Forgets the previous zone's folder before the new zone's data is reloaded.
        folderName = null;
        reloadData();
    }

    private void reloadData() {
        // Songs are cleared at once; folders, all songs and schedules arrive later as handler
        // messages.
        songItems.clear();
        songItemAdapter.notifyDataSetChanged();
        RequestManager.getRequestManager().getFolder();
        RequestManager.getRequestManager().getAllSong(0, 0);
        RequestManager.getRequestManager().getSchedule();
    }

    /**
     * Shows the folder at position and loads its first page of songs.
     */
    private void selectFolder(int position) {
        for (PlaylistItem item : playlistItems) {
            item.setSelected(false);
        }
        playlistItems.get(position).setSelected(true);
        folderName = playlistItems.get(position).getPlaylistName();
        playlistItemAdapter.notifyDataSetChanged();
        loadSongs();
    }

    private void loadSongs() {
        songItems.clear();
        // songsStart goes back to 0, so the first page's reply replaces the list from its start.
        songsStart = 0;
        songItemAdapter.notifyDataSetChanged();
        // The scroll listener forgets its last position, since the list starts empty again.
        scrollListener.resetLastPosition();
        if (folderName != null) {
            RequestManager.getRequestManager().getSongInFolder(folderName, 0, Constant.MAX_LOAD);
        }
    }

    private void showFragment(int containerId, Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        // replace keeps one fragment per container and drops the one shown before.
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    private void removeFragment(int containerId) {
        Fragment fragment = getActivity().getSupportFragmentManager().findFragmentById(containerId);
        // Nothing happens when the container is empty.
        if (fragment != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_top, R.anim.exit_to_bottom);
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Opens the schedule list; with a song ("folder/song") or playlist name it goes straight to
     * adding a schedule for it.
     */
    private void showSchedule(String musicName) {
        // A new schedule fragment is built each time; the getSchedule reply reaches it through
        // GET_ALL_SCHEDULE_CODE, which calls its reloadData.
        scheduleFragment = NewScheduleV2Fragment.newInstance();
        scheduleFragment.setShowAddSchedule(musicName != null);
        scheduleFragment.setMusicName(musicName);
        showFragment(R.id.scheduleListLayout, scheduleFragment);
        RequestManager.getRequestManager().getSchedule();
    }

    private class MusicHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            RequestManager requestManager = RequestManager.getRequestManager();
            Intent intent;
            switch (msg.what) {
                // 111 closes the whole screen, not just this page.
                case 111:
                    getActivity().finish();
                    break;
                case Constant.GET_ALL_SONG_CODE:
                    // All songs go into SongManager's own list, not into songItems, which holds
                    // only the open folder.
                    SongManager.getSongManager().loadSong((String) msg.obj, SongManager.getSongManager().getSongItems());
                    break;
                case Constant.GET_ALL_PLAYLIST_CODE:
                    PlaylistManager playlistManager = PlaylistManager.getPlaylistManager();
                    playlistManager.loadFolder((String) msg.obj);
                    playlistItems.clear();
                    playlistItems.addAll(playlistManager.getFolderItems());
                    // The open folder keeps its mark across refreshes; if it is not found and rows
                    // exist, the first folder is selected and its songs are loaded.
                    int selected = playlistManager.getIndexFolderSelected(folderName);
                    if (selected >= 0) {
                        playlistItems.get(selected).setSelected(true);
                    } else if (!playlistItems.isEmpty()) {
                        selectFolder(0);
                    }
                    // next and previous wrap at the size of the folder that plays
                    if (playlistManager.getPositionPlay() >= 0) {
                        NowPlayingItem.songNumber = playlistItems.get(playlistManager.getPositionPlay()).getSongNumber();
                    }
                    playlistItemAdapter.notifyDataSetChanged();
                    // An open copy or move overlay rereads the folders it offers.
                    if (editMusicFragment != null && editMusicFragment.isShowEdit()) {
                        editMusicFragment.reloadData();
                    }
                    break;
                case Constant.GET_ALL_SONG_IN_PLAYLIST_CODE:
                    ArrayList<SongItem> page = new ArrayList<>();
                    SongManager.getSongManager().loadSong((String) msg.obj, page);
                    // Math.min keeps subList legal when the list has shrunk below songsStart.
                    // Example: with 20 rows, LOAD_MORE sets songsStart to 20 and a reply of 20
                    // songs gives 40 rows; a repeat of that reply first clears rows 20 to 39, so
                    // the list ends at 40 again.
                    songItems.subList(Math.min(songsStart, songItems.size()), songItems.size()).clear();
                    songItems.addAll(page);
                    songItemAdapter.notifyDataSetChanged();
                    // Lets the scroll listener ask for the next page, counting from the new size.
                    scrollListener.setLoadMore(false);
                    scrollListener.setLastPosition(songItems.size());
                    break;
                case Constant.PLAY_SONG_CODE:
                    // obj is a row index in songItems; the server gets that song's address, the
                    // open folder and the index.
                    SongItem songItem = songItems.get((Integer) msg.obj);
                    requestManager.playSong(songItem.getIp(), folderName, (Integer) msg.obj);
                    break;
                case Constant.CREATE_PLAYLIST_CODE:
                    requestManager.getFolder();
                    break;
                case Constant.PLAY_STOP_PLAYLIST_CODE:
                    // obj is a row index in playlistItems; the folder plays on the selected zone's
                    // server.
                    requestManager.playFolder(ApplicationService.serverItemSelected.getServerIp(),
                            playlistItems.get((Integer) msg.obj).getPlaylistName());
                    break;
                case Constant.GET_ALL_SCHEDULE_CODE:
                    ScheduleManager.getScheduleManager().loadSchedule((String) msg.obj);
                    // The sum of getActive over all schedules is shown as the bar's schedule
                    // count.
                    int active = 0;
                    for (ScheduleItem scheduleItem : ScheduleManager.getScheduleManager().getScheduleItems()) {
                        active += scheduleItem.getActive();
                    }
                    if (controller != null) {
                        controller.setScheduleCount(active);
                    }
                    if (scheduleFragment != null) {
                        scheduleFragment.reloadData();
                    }
                    break;
                case Constant.GET_NOW_PLAYING_CODE:
                    // A page re-created with the screen gets its bar only once its view is laid
                    // out; a reply that comes before is left, the next poll brings the state again.
                    if (controller == null) break;
                    controller.updateNowPlaying((String) msg.obj);
                    if (controller.getNowPlayingItem() != null) {
                        // Kept in NowPlayingItem's static field, next to songNumber.
                        NowPlayingItem.position = controller.getNowPlayingItem().getPositionPlay();
                    }
                    break;
                case Constant.UPDATE_DATA_MUSIC:
                    // Refreshes the folders and all songs, then reloads the open folder from its
                    // first page.
                    requestManager.getFolder();
                    requestManager.getAllSong(0, 0);
                    loadSongs();
                    break;
                case Constant.UPDATE_DATA_SCHEDULE:
                    requestManager.getSchedule();
                    break;
                case Constant.UPDATE_NOW_PLAYING:
                    // The static name moves the highlight in the song list, and the folders are
                    // requested again.
                    songName = ((NowPlayingItem) msg.obj).getSongName();
                    songItemAdapter.notifyDataSetChanged();
                    requestManager.getFolder();
                    break;
                case Constant.CLICK_FOLDER:
                    selectFolder((Integer) msg.obj);
                    break;
                case Constant.LOAD_MORE:
                    // Set before the request so that the reply lands after the rows already shown.
                    songsStart = songItems.size();
                    requestManager.getSongInFolder(folderName, songItems.size(), Constant.MAX_LOAD);
                    break;
                case Constant.SHOW_MORE_PLAYLIST:
                    // obj is a folder row index; the folder's name and song count go to the action
                    // sheet.
                    PlaylistItem playlistItem = playlistItems.get((Integer) msg.obj);
                    intent = new Intent(getActivity(), ActionSheetPlaylist.class);
                    intent.putExtra(Constant.PLAYLIST_NAME, playlistItem.getPlaylistName());
                    intent.putExtra(Constant.COUNT_SONG_IN_PLAYLIST, playlistItem.getSongNumber());
                    startActivity(intent);
                    break;
                case Constant.SHOW_MORE_SONG:
                    SongItem song = songItems.get((Integer) msg.obj);
                    intent = new Intent(getActivity(), ActionSheetSong.class);
                    intent.putExtra(Constant.SONG_NAME, song.getSongName());
                    intent.putExtra(Constant.PLAYLIST_NAME, song.getFolderName());
                    startActivity(intent);
                    break;
                case Constant.SHOW_SCHEDULE:
                    showSchedule(null);
                    break;
                case Constant.SHOW_STOP_TIME:
                    intent = new Intent(getActivity(), TimeStopDialog.class);
                    intent.putExtra(TimeStopDialog.VALUE, (Integer) msg.obj);
                    startActivity(intent);
                    break;
                case Constant.SHOW_WEEKLY_DETAIL:
                    // Needs the schedule list open: scheduleFragment is null before the first
                    // showSchedule and after HIDE_SCHEDULE.
                    scheduleFragment.showWeekLyDetail();
                    break;
                case Constant.SHOW_EDIT_SCHEDULE:
                    scheduleFragment.showEditSchedule(scheduleFragment.getScheduleItem((Integer) msg.obj));
                    break;
                case Constant.ADD_SCHEDULE:
                case Constant.ADD_PLAYLIST_SCHEDULE:
                    showSchedule((String) msg.obj);
                    break;
                case Constant.COPY_MUSIC:
                case Constant.MOVE_MUSIC:
                    // obj is "folder&@song"
                    String[] names = ((String) msg.obj).split("&@", 2);
                    editMusicFragment = EditMusicFragment.newInstance();
                    editMusicFragment.setPlaylistName(names[0]);
                    editMusicFragment.setSongName(names[1]);
                    // One fragment serves both actions; this flag tells a copy from a move.
                    editMusicFragment.setCopy(msg.what == Constant.COPY_MUSIC);
                    editMusicFragment.setShowEdit(true);
                    showFragment(R.id.musicFragmentLayout, editMusicFragment);
                    break;
                case Constant.BACK_MAIN_MUSIC:
                case Constant.CANCEL_MUSIC_SOURCE_VIEW:
                    isMusicSourceShow = false;
                    // Closing the overlay also refreshes the folder list.
                    removeFragment(R.id.musicFragmentLayout);
                    requestManager.getFolder();
                    break;
                case Constant.UPLOAD_MUSIC:
                    // FOLDER is the target folder that uploadMusic later sends into; the phone's
                    // list is reloaded before the picker opens.
                    ApplicationService.FOLDER = (String) msg.obj;
                    UploadManager.getUploadManager().reloadMusicList();
                    uploadFragment = UploadMusicV3Fragment.newInstance(MusicV2Main.this);
                    showFragment(R.id.musicFragmentLayout, uploadFragment);
                    break;
                case Constant.SHOW_SEARCH_SERVER:
                    startActivity(new Intent(getActivity(), LoadingDialog.class));
                    break;
                case Constant.COMPLETE_SEARCH_SERVER:
                    startActivity(new Intent(getActivity(), ListServerDialog.class));
                    break;
                case Constant.RELOAD_DATA:
                    // The same reload as a zone change, keeping the current server.
                    folderName = null;
                    reloadData();
                    break;
                case Constant.ERROR_CONNECT_SERVER:
                    showToast(ApplicationService.languageManager.getValue("disconnect_server"));
                    break;
                case Constant.GET_SONG_IN_PLAYLIST_UPLOAD_CODE:
                    // Songs already in the target folder go into SongManager's upload list, and an
                    // open picker is updated against it.
                    SongManager.getSongManager().loadSong((String) msg.obj, SongManager.getSongManager().getSongItemsUpload());
                    if (uploadFragment != null) {
                        uploadFragment.filterItemUploaded();
                    }
                    break;
                case Constant.HIDE_SCHEDULE:
                    removeFragment(R.id.scheduleListLayout);
                    // Set to null so that later schedule replies skip the removed fragment.
                    scheduleFragment = null;
                    break;
                case Constant.SHOW_MORE_MUSIC_SOURCE:
                    showFragment(R.id.musicFragmentLayout, MusicSourceV2Fragment.newInstance());
                    break;
                case Constant.SHOW_ADD_SCHEDULE:
                    // The add-schedule view is part of this page's own layout, so it is shown and
                    // hidden rather than replaced.
                    getView().findViewById(R.id.addScheduleFragment).setVisibility(View.VISIBLE);
                    break;
                case Constant.HIDE_ADD_SCHEDULE:
                    getView().findViewById(R.id.addScheduleFragment).setVisibility(View.GONE);
                    // Schedules are requested again once the add view closes, so a new entry shows
                    // up.
                    requestManager.getSchedule();
                    break;
            }
        }
    }
}
