/*
 * Shows and drives the now-playing controls of a remotely controlled player: onCreateView inflates
 * the layout, then init finds the views, setAction wires the listeners and setObjectAnimator
 * builds the cover-rotation animator. Clicks and seek-bar releases send commands through
 * RequestManager and update the local icons and flags at once. Incoming state arrives as messages
 * on the Handler that setAction stores in ApplicationService.nowplayingSongHandler, and each one
 * is handed to updateNowPlaying. updateNowPlaying overwrites the same flags and icons from the
 * reported state, so a tap's local change lasts only until the next update.
 */
package com.braverex.musicv2.nowplaying;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.song.CircleTransform;
import com.braverex.sync.interfaces.ApplicationService;
import com.bumptech.glide.Glide;
import com.smarthome.main.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NowPlayingSongFragment extends Fragment {
    private SeekBar durationSeekBar, volume;
    private TextView duration, totalTime;
    private ImageView shuffle, repeat, previous, playPause, next, speaker, nowplayingImageView;
    /**
     * These flags mirror the last known player state: the click handlers read them to decide which
     * command to send, and updateNowPlaying resets them on every update.
     */
    private boolean isShuffleOn, isPlay, isMute, isVolumeSetZero;
    private int repeatType, durationValue, volumeValue;
    /**
     * -1 means no update has arrived yet, so the first reported counters are only recorded and do
     * not trigger a refresh message.
     */
    private int updateData = -1, updateSchedule = -1;
    private ObjectAnimator objectAnimator;
    /**
     * isAvatarPlay is true while the cover animator is running. isAvatarPause marks a pause that
     * should be resumed from the current angle rather than restarted from 0 degrees.
     */
    private boolean isAvatarPlay = false, isAvatarPause = false;
    /**
     * songName holds the name whose cover art was last requested, so art is reloaded only when the
     * reported name changes.
     */
    private String folderName = "", songName = "";
    private int oldVolume = 0;
    /**
     * Created by the first update and then updated in place on later updates.
     */
    private NowPlayingItem nowPlayingItem;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.nowplaying_song_fragment, container, false);
        // init must run first because setAction and setObjectAnimator both use the views it finds.
        init(root);
        setAction();
        setObjectAnimator();
        return root;
    }

    /**
     * Expects a JSON array string and reads only element 0. A parse failure, including an empty
     * array where getJSONObject(0) throws, is caught below and leaves the UI as it was.
     */
    public void updateNowPlaying(String songItemsStr) {
        try {
            JSONObject nowplaying = (new JSONArray(songItemsStr)).getJSONObject(0);
            if (nowPlayingItem == null) {
                nowPlayingItem = new NowPlayingItem(nowplaying);
            } else {
                nowPlayingItem.update(nowplaying);
            }
            // STOP clears isAvatarPause, so a later PLAY calls start() and the cover spins from 0
            // degrees. Any other non-play state sets isAvatarPause, so a later PLAY resumes from
            // the current angle.
            if (nowPlayingItem.getPlay() == NowPlayingItem.STOP_STATE) {
                playPause.setImageResource(R.drawable.play);
                isPlay = false;
                isAvatarPause = false;
                if (isAvatarPlay) {
                    isAvatarPlay = false;
                    objectAnimator.pause();
                }
            } else if (nowPlayingItem.getPlay() == NowPlayingItem.PLAY_STATE) {
                playPause.setImageResource(R.drawable.pause);
                isPlay = true;
                // Guarded so that repeated PLAY updates do not restart an animation that is
                // already running.
                if (!isAvatarPlay) {
                    isAvatarPlay = true;
                    if (isAvatarPause) {
                        isAvatarPause = false;
                        objectAnimator.resume();
                    } else {
                        objectAnimator.start();
                    }
                }
            } else {
                playPause.setImageResource(R.drawable.play);
                isPlay = false;
                if (isAvatarPlay) {
                    isAvatarPlay = false;
                    isAvatarPause = true;
                    objectAnimator.pause();
                }
            }
            try {
                // Times arrive as numeric strings; for example, total "240" and position "30" give
                // max 240 and progress 30. The max is reset only when it changes. A
                // NumberFormatException skips just the seek bar, and the rest of the update still
                // runs.
                if (nowPlayingItem.getTotalTimeValue() != null && durationSeekBar.getMax() != Integer.valueOf(nowPlayingItem.getTotalTimeValue())) {
                    durationSeekBar.setMax(Integer.valueOf(nowPlayingItem.getTotalTimeValue()));
                }
                durationSeekBar.setProgress(Integer.valueOf(nowPlayingItem.getDurationValue()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            duration.setText(nowPlayingItem.getDuration());
            totalTime.setText(nowPlayingItem.getTotalTime());
            // Cover art is loaded only when the song name changes. Glide shows a placeholder while
            // loading and crops the image to a circle with CircleTransform.
            if (!songName.equals(nowPlayingItem.getSongName())) {
                songName = nowPlayingItem.getSongName();
                if (getContext() != null) {
                    Glide.with(getContext()).load(nowPlayingItem.getImageUrl())
                            .placeholder(R.drawable.now_playing_default)
                            .bitmapTransform(new CircleTransform(getContext())).into(nowplayingImageView);
                } else {
                    Log.e("NowPlayingSongFragment", "getContext() == null");
                }
            }
            if (nowPlayingItem.getShuffle() == NowPlayingItem.SHUFFLE_ON) {
                isShuffleOn = true;
                shuffle.setImageResource(R.drawable.shuffle_on);
            } else {
                shuffle.setImageResource(R.drawable.shuffle_off);
                isShuffleOn = false;
            }
            // While muted, the volume bar is drawn at 0 without sending anything. When unmuted, it
            // shows the reported volume again.
            if (nowPlayingItem.getMute() == NowPlayingItem.MUTE_ON) {
                isMute = true;
                speaker.setImageResource(R.drawable.mute);
                volume.setProgress(0);
            } else {
                speaker.setImageResource(R.drawable.volume);
                volume.setProgress(nowPlayingItem.getVolume());
                isMute = false;
            }
            repeatType = nowPlayingItem.getRepeat();
            if (repeatType == NowPlayingItem.REPEAT_OFF) {
                repeat.setImageResource(R.drawable.repeat_off);
            } else if (repeatType == NowPlayingItem.REPEAT_ONE) {
                repeat.setImageResource(R.drawable.repeat_one);
            } else {
                repeat.setImageResource(R.drawable.repeat_on);
            }
            // The first counter value is only stored. Afterwards any change, for example 3 then 4,
            // posts one UPDATE_DATA_MUSIC message to ApplicationService.appHandler, while 3 then 3
            // posts nothing.
            if (updateData == -1) {
                updateData = nowPlayingItem.getUpdate();
            } else {
                if (nowPlayingItem.getUpdate() != updateData) {
                    updateData = nowPlayingItem.getUpdate();
                    ApplicationService.appHandler.sendEmptyMessage(Constant.UPDATE_DATA_MUSIC);
                }
            }
            // Works the same way as the music counter above, but posts UPDATE_DATA_SCHEDULE.
            if (updateSchedule == -1) {
                updateSchedule = nowPlayingItem.getUpdateSchedule();
            } else {
                if (nowPlayingItem.getUpdateSchedule() != updateSchedule) {
                    updateSchedule = nowPlayingItem.getUpdateSchedule();
                    ApplicationService.appHandler.sendEmptyMessage(Constant.UPDATE_DATA_SCHEDULE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setObjectAnimator() {
        // One full turn every 30 seconds, repeated forever; the linear interpolator keeps the
        // speed constant across repeats.
        objectAnimator = ObjectAnimator.ofFloat(nowplayingImageView, "rotation", 0f, 360f);
        objectAnimator.setDuration(30000);
        objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        objectAnimator.setInterpolator(new LinearInterpolator());
    }

    private void init(View root) {
        nowplayingImageView = root.findViewById(R.id.nowplayingImageView);
        duration = root.findViewById(R.id.duration);
        totalTime = root.findViewById(R.id.totalTime);
        shuffle = root.findViewById(R.id.shuffle);
        repeat = root.findViewById(R.id.repeat);
        previous = root.findViewById(R.id.previous);
        playPause = root.findViewById(R.id.playPause);
        next = root.findViewById(R.id.next);
        speaker = root.findViewById(R.id.speaker);
        durationSeekBar = root.findViewById(R.id.durationSeekBar);
        volume = root.findViewById(R.id.volume);

        isShuffleOn = false;
        isPlay = false;
        isMute = false;
        isVolumeSetZero = false;
        // The volume bar runs from 0 to 100, and its progress is sent as is to setVolume.
        volume.setMax(100);
    }

    private void setAction() {
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar at 0 sends mute on instead of a volume. Otherwise it first
                // sends mute off if the last reported state was muted, then sends the new volume.
                if (seekBar.getProgress() == 0) {
                    RequestManager.getRequestManager().setMute(NowPlayingItem.MUTE_ON);
                } else {
                    if (nowPlayingItem != null && nowPlayingItem.getMute() == NowPlayingItem.MUTE_ON) {
                        RequestManager.getRequestManager().setMute(NowPlayingItem.MUTE_OFF);
                    }
                    RequestManager.getRequestManager().setVolume(seekBar.getProgress());
                    if (seekBar.getProgress() == 0) {
                        speaker.setImageResource(R.drawable.mute);
                        isMute = true;
                        isVolumeSetZero = true;
                    } else {
                        isVolumeSetZero = false;
                        speaker.setImageResource(R.drawable.volume);
                    }
                }
            }
        });
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek position is sent only on release, so a drag produces one request, in
                // the same units as the max taken from the total time.
                durationValue = seekBar.getProgress();
                RequestManager.getRequestManager().setDuration(durationValue);
            }
        });
        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MusicControllerView", "NowPlayingItem.songNumber: " + NowPlayingItem.songNumber);
                // The position index is static in NowPlayingItem and wraps backwards; for example,
                // with songNumber 5, position 0 becomes 4.
                if (NowPlayingItem.position == 0) {
                    NowPlayingItem.position = NowPlayingItem.songNumber - 1;
                } else {
                    NowPlayingItem.position--;
                }
                Log.e("MusicControllerView", "NowPlayingItem.position: " + NowPlayingItem.position);
                RequestManager.getRequestManager().setPreviousSong(NowPlayingItem.position);
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MusicControllerView", "NowPlayingItem.songNumber: " + NowPlayingItem.songNumber);
                // Wraps forwards; with songNumber 5, position 4 becomes 0. Using >= also sends any
                // position beyond the end back to 0.
                if (NowPlayingItem.position >= NowPlayingItem.songNumber - 1) {
                    NowPlayingItem.position = 0;
                } else {
                    NowPlayingItem.position++;
                }
                Log.e("MusicControllerView", "NowPlayingItem.position: " + NowPlayingItem.position);
                RequestManager.getRequestManager().setNextSong(NowPlayingItem.position);

            }
        });
        playPause.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Chooses pause or resume from the local isPlay and flips the icon straight away;
                // the next updateNowPlaying call overwrites both.
                if (isPlay) {
                    RequestManager.getRequestManager().setPlayPauseStopSong("pause-song");
                    playPause.setImageResource(R.drawable.play);
                    isPlay = false;
                } else {
                    RequestManager.getRequestManager().setResumeSong("resume-song");
                    playPause.setImageResource(R.drawable.pause);
                    isPlay = true;
                }
            }
        });

        playPause.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press posts what = 1 to ApplicationService.roomListHandler. Returning
                // true consumes the press, so the click listener does not also fire.
                Message message = new Message();
                message.what = 1;
                ApplicationService.roomListHandler.sendMessage(message);
                Log.e("MusicControllerView", "DevTester Đã gửi");
                return true;
            }
        });

        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends setMute(0) to unmute and setMute(1) to mute. Before muting it stores the
                // current bar position in volumeValue.
                if (isMute) {
                    speaker.setImageResource(R.drawable.volume);
                    RequestManager.getRequestManager().setMute(0);
                    isMute = false;
                } else {
                    volumeValue = volume.getProgress();
                    speaker.setImageResource(R.drawable.mute);
                    RequestManager.getRequestManager().setMute(1);
                    isMute = true;
                }
            }
        });

        shuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, then 1 is sent for on and 2 for off. The icon is
                // picked by comparing the sent value with SHUFFLE_ON.
                isShuffleOn = !isShuffleOn;
                int value = 0;
                if (isShuffleOn) {
                    value = 1;
                } else {
                    value = 2;
                }
                RequestManager.getRequestManager().setShuffle(value);
                if (value == NowPlayingItem.SHUFFLE_ON) {
                    shuffle.setImageResource(R.drawable.shuffle_on);
                } else {
                    shuffle.setImageResource(R.drawable.shuffle_off);
                }
            }
        });
        repeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycle the repeat mode: 0 -> 1 -> 2 -> 0
                int value = 0;
                if (repeatType == 0) {
                    value = 1;
                } else if (repeatType == 1) {
                    value = 2;
                } else {
                    value = 0;
                }
                RequestManager.getRequestManager().setRepeat(value);
                if (value == NowPlayingItem.REPEAT_ONE) {
                    repeat.setImageResource(R.drawable.repeat_one);
                } else if (value == NowPlayingItem.REPEAT_OFF) {
                    repeat.setImageResource(R.drawable.repeat_off);
                } else {
                    repeat.setImageResource(R.drawable.repeat_on);
                }
                // Stored locally so the next tap continues the cycle even before the server
                // reports the new mode.
                repeatType = value;
            }
        });
        // Handler() binds to the looper of the thread running onCreateView, the main thread, so
        // updateNowPlaying can touch views. Each new view replaces this global handler. Only what
        // == 1 is handled, and its obj must be the JSON array string.
        ApplicationService.nowplayingSongHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    updateNowPlaying((String) msg.obj);
                }
            }
        };
    }

}
