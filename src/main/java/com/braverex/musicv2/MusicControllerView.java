/*
 * Builds the player control bar from the music_control_view layout and keeps it in step with the
 * now-playing state reported by the server. updateNowPlaying takes the first object of a JSON
 * array into one NowPlayingItem kept across calls, repaints play state, seek bar, volume, shuffle,
 * mute and repeat from it, and posts UPDATE_NOW_PLAYING, UPDATE_DATA_MUSIC or UPDATE_DATA_SCHEDULE
 * to the application handler when the song or the server's change counters move. The button and
 * seek-bar listeners send commands through the RequestManager singleton and change their icons at
 * once; the next updateNowPlaying call repaints them from the server's state. The inflated layout
 * is exposed through getView, and this View subclass does not attach it to itself.
 */
package com.braverex.musicv2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.nowplaying.NowPlayingItem;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicControllerView extends View {

    private View view;
    private TextView songName;
    private TextView duration;
    private TextView totalTime;
    private TextView scheduleCount;
    private ImageView scheduleIcon;
    private ImageView serverIcon;
    private ImageView shuffle;
    private ImageView previous;
    private ImageView playPause;
    private ImageView next;
    private ImageView repeat;
    private ImageView speaker;
    private SeekBar durationSeekBar;
    private SeekBar volume;
    private LinearLayout durationLayout;
    private RelativeLayout mainControlLayout;
    private RelativeLayout songNameLayout;
    private boolean isShuffleOn;
    private boolean isPlay;
    private boolean isMute;
    private boolean isVolumeSetZero;
    /**
     * Repeat mode as last known: set from the server on each update and advanced locally by the
     * repeat button, so repeated taps keep cycling without waiting for a poll.
     */
    private int repeatType;
    private int volumeValue;
    private int durationValue;
    private NowPlayingItem nowPlayingItem;
    public static int volumeCurrent = 50;
    public static int shuffleCurrent;
    public static int repeatCurrent;
    /**
     * -1 means no counter has been seen yet, so the first poll only records the server's value and
     * does not trigger a reload.
     */
    private int updateData = -1;
    private int updateSchedule = -1;
    private String folderName = "";

    /**
     * init must run before setAction, because the listeners created there use the widget fields
     * that init assigns.
     */
    public MusicControllerView(Context context) {
        super(context);
        view = View.inflate(context, R.layout.music_control_view, null);
        init(view);
        setAction();
        // The server-search icon is hidden only when exactly one type-1 server is known; with none
        // or with two or more it stays visible.
        if (getDeviceItem() == 1) {
            serverIcon.setVisibility(GONE);
        }
    }

    /**
     * Expects the text of a JSON array whose first element is the now-playing object; an empty
     * array or unparsable text throws on the first line, is logged, and leaves every widget as it
     * was. After the first call the same NowPlayingItem instance is updated in place, so the
     * object returned by getNowPlayingItem keeps reflecting later polls.
     */
    public void updateNowPlaying(String result) {
        try {
            JSONObject object = new JSONArray(result).getJSONObject(0);
            if (nowPlayingItem == null) {
                nowPlayingItem = new NowPlayingItem(object);
            } else {
                nowPlayingItem.update(object);
            }
            // When stopped, the position bar is hidden and the main controls are forced visible
            // again, even if the user collapsed them by tapping the song name; the play/pause icon
            // is left as it was.
            if (nowPlayingItem.getPlay() == NowPlayingItem.STOP_STATE) {
                durationLayout.setVisibility(GONE);
                if (mainControlLayout.getVisibility() == GONE) {
                    mainControlLayout.setVisibility(VISIBLE);
                }
                isPlay = false;
            } else {
                durationLayout.setVisibility(VISIBLE);
                if (nowPlayingItem.getPlay() == NowPlayingItem.PLAY_STATE) {
                    playPause.setImageResource(R.drawable.pause);
                    isPlay = true;
                } else {
                    playPause.setImageResource(R.drawable.play);
                    isPlay = false;
                }
            }
            // Runs before songName is updated further down, so it compares against the name still
            // on screen; placed after that update, the names would already match and the message
            // would never be sent. Both the name and folderName must differ for the message to go
            // out.
            if (!songName.getText().equals(nowPlayingItem.getSongNameText()) && !folderName.equals(nowPlayingItem.getFolderName())) {
                Message message = new Message();
                message.what = Constant.UPDATE_NOW_PLAYING;
                message.obj = nowPlayingItem;
                ApplicationService.appHandler.sendMessage(message);
            }
            try {
                // Both times arrive as numeric strings; a non-numeric or null value throws
                // NumberFormatException, which is caught so the rest of the repaint still runs,
                // and the bar then keeps its old max or position. For example, total "240" and
                // position "30" give a max of 240 and a progress of 30, and the max is reset only
                // when the total actually changes.
                if (nowPlayingItem.getTotalTimeValue() != null && durationSeekBar.getMax() != Integer.valueOf(nowPlayingItem.getTotalTimeValue())) {
                    durationSeekBar.setMax(Integer.valueOf(nowPlayingItem.getTotalTimeValue()));
                }
                durationSeekBar.setProgress(Integer.valueOf(nowPlayingItem.getDurationValue()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // The volume bar's max is fixed at 100 in init, so the server's volume is used
            // directly as the bar position.
            volume.setProgress(nowPlayingItem.getVolume());
            duration.setText(nowPlayingItem.getDuration());
            totalTime.setText(nowPlayingItem.getTotalTime());
            // The text is set only when it differs, so the scrolling song name enabled in init is
            // not restarted on every poll.
            if (!songName.getText().equals(nowPlayingItem.getSongNameText())) {
                songName.setText(nowPlayingItem.getSongNameText());
            }
            if (nowPlayingItem.getShuffle() == NowPlayingItem.SHUFFLE_ON) {
                isShuffleOn = true;
                shuffle.setImageResource(R.drawable.shuffle_on);
            } else {
                shuffle.setImageResource(R.drawable.shuffle_off);
                isShuffleOn = false;
            }
            if (nowPlayingItem.getMute() == NowPlayingItem.MUTE_ON) {
                isMute = true;
                speaker.setImageResource(R.drawable.mute);
            } else {
                speaker.setImageResource(R.drawable.volume);
                isMute = false;
            }
            // Any repeat value other than REPEAT_OFF or REPEAT_ONE falls through to the repeat-all
            // icon.
            repeatType = nowPlayingItem.getRepeat();
            if (repeatType == NowPlayingItem.REPEAT_OFF) {
                repeat.setImageResource(R.drawable.repeat_off);
            } else if (repeatType == NowPlayingItem.REPEAT_ONE) {
                repeat.setImageResource(R.drawable.repeat_one);
            } else {
                repeat.setImageResource(R.drawable.repeat_on);
            }

            // Each counter triggers a reload only when it changes between polls. For example,
            // polls reporting 5, 5 and then 6 send nothing, nothing, and then one
            // UPDATE_DATA_MUSIC; the schedule counter below works the same way.
            if (updateData == -1) {
                updateData = nowPlayingItem.getUpdate();
            } else if (nowPlayingItem.getUpdate() != updateData) {
                updateData = nowPlayingItem.getUpdate();
                ApplicationService.appHandler.sendEmptyMessage(Constant.UPDATE_DATA_MUSIC);
            }

            if (updateSchedule == -1) {
                updateSchedule = nowPlayingItem.getUpdateSchedule();
            } else if (nowPlayingItem.getUpdateSchedule() != updateSchedule) {
                updateSchedule = nowPlayingItem.getUpdateSchedule();
                ApplicationService.appHandler.sendEmptyMessage(Constant.UPDATE_DATA_SCHEDULE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the isPlay field, which is true only in PLAY_STATE, this returns true for any state
     * except STOP_STATE, so paused counts as playing here; before the first update it returns
     * false.
     */
    public boolean isPlay() {
        if (nowPlayingItem == null) {
            return false;
        }
        return nowPlayingItem.getPlay() != NowPlayingItem.STOP_STATE;
    }

    public NowPlayingItem getNowPlayingItem() {
        return nowPlayingItem;
    }

    public View getView() {
        return view;
    }

    /**
     * A count of 0 hides the badge; any other value, negative included, is shown as its decimal
     * text.
     */
    public void setScheduleCount(int count) {

        if (count == 0) {
            scheduleCount.setVisibility(GONE);
        } else {
            scheduleCount.setVisibility(VISIBLE);
            scheduleCount.setText(count + "");
        }
    }

    /**
     * Assigns every widget field and resets the local flags. setSelected(true) lets a TextView
     * with marquee ellipsizing scroll the long song names.
     */
    private void init(View view) {
        songName = view.findViewById(R.id.songName);
        duration = view.findViewById(R.id.duration);
        totalTime = view.findViewById(R.id.totalTime);
        scheduleCount = view.findViewById(R.id.scheduleCount);
        scheduleIcon = view.findViewById(R.id.scheduleIcon);
        serverIcon = view.findViewById(R.id.serverIcon);
        shuffle = view.findViewById(R.id.shuffle);
        repeat = view.findViewById(R.id.repeat);
        previous = view.findViewById(R.id.previous);
        playPause = view.findViewById(R.id.playPause);
        next = view.findViewById(R.id.next);
        speaker = view.findViewById(R.id.speaker);
        durationSeekBar = view.findViewById(R.id.durationSeekBar);
        volume = view.findViewById(R.id.volume);
        durationLayout = view.findViewById(R.id.durationLayout);
        mainControlLayout = view.findViewById(R.id.mainControlLayout);
        songNameLayout = view.findViewById(R.id.songNameLayout);
        isShuffleOn = false;
        isPlay = false;
        isMute = false;
        isVolumeSetZero = false;
        volume.setMax(100);
        songName.setSelected(true);
    }

    private void setAction() {
        volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Volume is sent only when the user lets go of the slider, so a drag produces one
                // request. Dropping to 0 also marks the speaker as muted, so the next speaker tap
                // sends setMute(0); raising the slider changes only the icon and leaves isMute as
                // it was.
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
        });

        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeking also sends one request, on release, with the position in the same units
                // the server reports in its duration value.
                durationValue = seekBar.getProgress();
                RequestManager.getRequestManager().setDuration(durationValue);
            }
        });

        previous.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MusicControllerView", "NowPlayingItem.songNumber: " + NowPlayingItem.songNumber);
                // Uses the static position shared through NowPlayingItem and wraps backwards: with
                // 12 songs and position 0, the new position is 11.
                if (NowPlayingItem.position == 0) {
                    NowPlayingItem.position = NowPlayingItem.songNumber - 1;
                } else {
                    NowPlayingItem.position--;
                }
                Log.e("MusicControllerView", "NowPlayingItem.position: " + NowPlayingItem.position);
                RequestManager.getRequestManager().setPreviousSong(NowPlayingItem.position);
            }
        });

        next.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("MusicControllerView", "NowPlayingItem.songNumber: " + NowPlayingItem.songNumber);
                // Wraps forwards: with 12 songs, position 11 or anything higher becomes 0, so a
                // stale out-of-range position is also pulled back to the start.
                if (NowPlayingItem.position >= (NowPlayingItem.songNumber - 1)) {
                    NowPlayingItem.position = 0;
                } else {
                    NowPlayingItem.position++;
                }
                Log.e("MusicControllerView", "NowPlayingItem.position: " + NowPlayingItem.position);
                RequestManager.getRequestManager().setNextSong(NowPlayingItem.position);
            }
        });

        playPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and resume go through separate RequestManager calls; the icon and flag
                // flip at once, and the next poll corrects them if the server disagrees.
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
        // Returning true consumes the long press, so the ordinary click handler above does not
        // also toggle playback.
        playPause.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Message message = new Message();
                message.what = 1;
                ApplicationService.roomListHandler.sendMessage(message);

                Log.e("MusicControllerView", "DevUser Đã gửi");
                return true;
            }
        });
        speaker.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles according to the local flag, which updateNowPlaying refreshes from the
                // server's mute state on every poll.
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

        shuffle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The server protocol uses 1 for on and 2 for off; the icon is then chosen by
                // comparing the value sent with NowPlayingItem.SHUFFLE_ON.
                isShuffleOn = !isShuffleOn;
                int value = 1;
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
        repeat.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the mode 0 to 1 to 2 and back to 0; any other stored value also restarts
                // at 0. The icon is chosen by comparing the value sent with the NowPlayingItem
                // repeat constants, and repeatType is updated so the next tap moves on from this
                // value.
                int value = 1;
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
                repeatType =  value;
            }
        });

        scheduleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gives haptic feedback first, then asks the application handler to open the
                // schedule screen.
                ApplicationService.vibrateSoundService.vibrate();
                Message message = new Message();
                message.what = Constant.SHOW_SCHEDULE;
                ApplicationService.appHandler.sendMessage(message);
            }
        });

        serverIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.appHandler.sendEmptyMessage(Constant.SHOW_SEARCH_SERVER);
            }
        });

        songNameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses or expands the main controls; a later stopped state forces them
                // visible again.
                if (mainControlLayout.getVisibility() == VISIBLE) {
                    mainControlLayout.setVisibility(GONE);
                } else {
                    mainControlLayout.setVisibility(VISIBLE);
                }
            }
        });

        // Replaces the shared static handler, so the most recently constructed controller is the
        // one that receives reload messages. The no-argument Handler binds to the constructing
        // thread's Looper and throws if there is none, so this view must be created on a thread
        // that has a Looper, such as the main thread.
        ApplicationService.reloadMusicDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A reload hides the position bar until the next poll shows it again.
                if (msg.what == Constant.RELOAD_DATA && durationLayout.getVisibility() == VISIBLE) {
                    durationLayout.setVisibility(GONE);
                }
            }
        };

    }

    /**
     * Counts the known servers whose type is 1; for example, two such servers return 2, and the
     * constructor then leaves the server icon visible.
     */
    private int getDeviceItem() {
        int count = 0;
        for (ServerItem serverItem : ApplicationService.musicDataService.getServerItems()) {
            if (serverItem.getType() == 1) {
                count++;
            }
        }
        return count;
    }

}
