/*
 * Builds the media screen from the state held in ApplicationService.mediaService and turns taps
 * into calls on that service. The song name, button icons and volume change only when updateUI
 * rereads the service, which happens on resume and on each message 53. onCreate must run init
 * before setAction, because the listeners are attached to views that init looks up. Resuming
 * installs a fresh MusicHandler as ApplicationService.appHandler, so service and upload messages
 * land here until another screen replaces it. Schedules and the upload picker are fragments placed
 * into their own frames, and they are refreshed or removed through the same handler.
 */
package com.braverex.music;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.media.MediaItem;
import com.braverex.sync.interfaces.media.MediaService;
import com.braverex.util.RecyclerItemClickListener;
import com.smarthome.main.BaseActivity;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * Music of the home server's media service (used when the home has no music/music.xml): the song
 * list with play, previous, next, shuffle, repeat and volume, the media schedules and the upload
 * of the phone's mp3 files. appHandler gets 53 (media changed), 54 (schedules changed), 55/56/57
 * (upload start, progress, done) and 304 (upload screen cancelled).
 */
public class MusicActivity extends BaseActivity {
    /**
     * Shared service object from ApplicationService; every button and the song list act through
     * it.
     */
    private MediaService mediaService;
    /**
     * Kept only as a reference; the item click listener and the play button index into it
     * directly.
     */
    private ArrayList<MediaItem> mediaItems;
    private MusicAdapter musicAdapter;
    private TextView songName;
    private ImageView playButton;
    private ImageView shuffleButton;
    private ImageView repeatButton;
    private SeekBar volumeSeekBar;
    /**
     * Shown by message 55 and hidden by 57; the bar and text inside follow message 56 between
     * them.
     */
    private View uploadProgressLayout;
    private TextView uploadProgressText;
    private ProgressBar uploadProgressBar;

    /**
     * Handler's no-argument constructor binds to the thread that creates it, here the UI thread in
     * onResume, so it may touch the views directly.
     */
    private class MusicHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 53:
                    updateUI();
                    break;
                case 54:
                    // Refreshes the schedule fragment only if one is showing in its frame;
                    // otherwise the message is dropped.
                    Fragment schedules = getSupportFragmentManager().findFragmentById(R.id.musicScheduleFrame);
                    if (schedules instanceof MusicScheduleFragment) {
                        ((MusicScheduleFragment) schedules).updateUI();
                    }
                    break;
                case 55:
                    uploadProgressLayout.setVisibility(View.VISIBLE);
                    uploadProgressBar.setProgress(0);
                    // Example: obj 4 shows 0/4 with an empty bar before the first file is sent.
                    uploadProgressText.setText("0/" + msg.obj);
                    break;
                case 56:
                    uploadProgressBar.setProgress(msg.arg1);
                    uploadProgressText.setText((String) msg.obj);
                    break;
                case 57:
                    uploadProgressLayout.setVisibility(View.GONE);
                    break;
                case 304:
                    // The upload screen asks to be closed through this code; with no fragment in
                    // the frame nothing happens.
                    Fragment upload = getSupportFragmentManager().findFragmentById(R.id.musicUploadFrame);
                    if (upload != null) {
                        getSupportFragmentManager().beginTransaction().remove(upload).commit();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_screen);
        mediaService = ApplicationService.mediaService;
        // init must come first: setAction attaches listeners to playButton, shuffleButton,
        // repeatButton and volumeSeekBar, which stay null until init finds them.
        init();
        setAction();
        // Asks the service for the list; a later 53 message redraws the screen once the service's
        // data changes.
        mediaService.requestMediaList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new handler on each resume takes the global slot from whatever screen held it;
        // messages sent while this screen was away went to that screen instead.
        ApplicationService.appHandler = new MusicHandler();
        // Rereads the service so that changes made while this screen was in the background are
        // shown.
        updateUI();
    }

    /**
     * Sends the songs to the home server, one after another.
     */
    public void uploadMusic(ArrayList<MusicItemUpload> musicItemUploads) {
        // The list is copied so that later changes to the caller's list do not alter the batch
        // being sent.
        new UploadAsyncTask(new ArrayList<>(musicItemUploads)).execute();
    }

    private void init() {
        songName = findViewById(R.id.songName);
        playButton = findViewById(R.id.playButton);
        shuffleButton = findViewById(R.id.shuffleButton);
        repeatButton = findViewById(R.id.repeatButton);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        uploadProgressLayout = findViewById(R.id.uploadProgressLayout);
        uploadProgressText = findViewById(R.id.uploadProgressText);
        uploadProgressBar = findViewById(R.id.uploadProgressBar);
        ((TextView) findViewById(R.id.titleTextView)).setText(ApplicationService.languageManager.getValue("music"));
        ((TextView) findViewById(R.id.scheduleButton)).setText(ApplicationService.languageManager.getValue("music_schedule"));
        ((TextView) findViewById(R.id.uploadButton)).setText(ApplicationService.languageManager.getValue("upload"));

        // getMediaItems refills this same list, so the adapter follows every update.
        mediaItems = mediaService.getMediaItems();
        musicAdapter = new MusicAdapter(this, mediaItems);
        RecyclerView musicList = findViewById(R.id.musicList);
        musicList.setLayoutManager(new LinearLayoutManager(this));
        musicList.setAdapter(musicAdapter);
        musicList.addOnItemTouchListener(new RecyclerItemClickListener(this, musicList, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // position 0 is the header
                if (position > 0) {
                    // Example: tapping the row at position 3 plays mediaItems.get(2).
                    mediaService.playFile(mediaItems.get(position - 1));
                }
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        }));
    }

    private void setAction() {
        findViewById(R.id.homeIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is playing there are fallbacks: resume the service's current song
                // by name, else start the first listed song, else do nothing when the list is
                // empty.
                if (mediaService.isPlaying()) {
                    mediaService.stopList();
                } else if (!mediaService.getCurrentSong().isEmpty()) {
                    mediaService.playFile(mediaService.getCurrentSong());
                } else if (!mediaItems.isEmpty()) {
                    mediaService.playFile(mediaItems.get(0));
                }
            }
        });
        findViewById(R.id.previousButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaService.previous();
            }
        });
        findViewById(R.id.nextButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaService.next();
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the service's current flag as 0 or 1; the icon changes
                // only when updateUI next reads the new flag.
                mediaService.setShuffle(mediaService.isShuffle() ? 0 : 1);
            }
        });
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mediaService.setRepeat(mediaService.isRepeat() ? 0 : 1);
            }
        });
        // onProgressChanged is empty, so updateUI's setProgress never echoes a value back to the
        // service, and a drag sends a single volume when the finger lifts.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mediaService.setVolume(seekBar.getProgress());
            }
        });
        findViewById(R.id.scheduleButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(R.id.musicScheduleFrame, MusicScheduleFragment.newInstance());
            }
        });
        findViewById(R.id.uploadButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(R.id.musicUploadFrame, MusicUploadFragment.newInstance(MusicActivity.this));
            }
        });
    }

    private void showFragment(int containerId, Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fade animations apply to both the entering and the leaving fragment of this replace,
        // which drops whatever the frame held before.
        transaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
        transaction.replace(containerId, fragment);
        transaction.commit();
    }

    /**
     * Shows the media service's current state.
     */
    private void updateUI() {
        // The return value is ignored because mediaItems already refers to the refilled list.
        mediaService.getMediaItems();
        musicAdapter.notifyDataSetChanged();
        MediaItem playing = null;
        // There is no break, so when two items share the current song's name the last one wins;
        // with no match the raw name from the service is shown instead of the display text.
        for (MediaItem item : mediaItems) {
            if (item.getName().equals(mediaService.getCurrentSong())) {
                playing = item;
            }
        }
        songName.setText(playing != null ? playing.getNameText() : mediaService.getCurrentSong());
        // The icons mirror the service's flags, which the buttons above only ask it to change.
        playButton.setImageResource(mediaService.isPlaying() ? R.drawable.pause : R.drawable.play);
        shuffleButton.setImageResource(mediaService.isShuffle() ? R.drawable.shuffle_on : R.drawable.shuffle_off);
        repeatButton.setImageResource(mediaService.isRepeat() ? R.drawable.repeat_on : R.drawable.repeat_off);
        volumeSeekBar.setProgress(mediaService.getVolume());
    }
}
