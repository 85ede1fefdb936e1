/*
 * Music playback controller bar built on an inflated layout: the previous, next and play/pause
 * buttons send requests through RequestManager, and now-playing state arrives as JSON.
 * updateNowPlaying parses the first array element into a NowPlayingItem and forwards it to the
 * list and song handlers when they are registered. It then updates the buttons and labels, and
 * posts refresh messages to the app handler when the update or schedule counters change. The
 * multi-server badge is recomputed from preferences at init and whenever
 * ApplicationService.musicControllerHandler receives a message. The track buttons move the static
 * NowPlayingItem.position with wrap-around before requesting that song.
 */
package com.braverex.musicv2.main;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.ActionSheetMusicSource;
import com.braverex.musicv2.Constant;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.musicv2.nowplaying.NowPlayingItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicControllerScreen extends View {

	private View view;
	private ImageView previousButton;
	private ImageView playPauseButton;
	private ImageView nextButton;
	private TextView scheduleCount;
	private TextView multiServerCount;
	/**
	 * Static, so it is shared by every instance; it holds the number of dash-separated source
	 * entries minus one.
	 */
	public static int multiServerCountInt;
	private TextView artistName;
	private LinearLayout mainLayout;
	private RelativeLayout mainControlLayout;
	private RelativeLayout multiServerLayout;
	private RelativeLayout scheduleLayout;
	private TextView songNamePlaying;
	private Context context;
	private NowPlayingItem nowPlayingItem;
	private String folderName = "";
	/**
	 * -1 means no counter has been seen yet, so the first value is only recorded and posts no
	 * refresh.
	 */
	private int updateData = -1;
	private int updateSchedule = -1;
	/**
	 * Local play/pause flag, set by the button and reset by each now-playing update; unlike
	 * isPlay(), a paused state makes it false.
	 */
	private boolean isPlay;
	
	public MusicControllerScreen(Context context)
	{
		super(context);
		view = inflate(context,R.layout.music_control_screen,null);
		this.context = context;
	    // init must run before setAction, because the listeners attach to the views that init
	    // looks up.
	    init(view);
	    setAction();
	}

	/**
	 * Only element 0 of the array is read. An empty array or malformed JSON throws JSONException,
	 * which is printed, and the rest of the update is skipped.
	 */
	public void updateNowPlaying(String nowPlayingMessages) {

		try {
			JSONArray jsonArray = new JSONArray(nowPlayingMessages);
			JSONObject jo = jsonArray.getJSONObject(0);
			// The item is created on the first call and updated on later calls, so
			// getNowPlayingItem returns the same object across updates.
			if (nowPlayingItem == null) {
				nowPlayingItem = new NowPlayingItem(jo);
			} else {
				nowPlayingItem.update(jo);
			}
			if (ApplicationService.nowplayingListHandler != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = nowPlayingItem;
				ApplicationService.nowplayingListHandler.sendMessage(message);
			}
			if (ApplicationService.nowplayingSongHandler != null) {
				Message message = new Message();
				message.what = 1;
				message.obj = nowPlayingMessages;
				ApplicationService.nowplayingSongHandler.sendMessage(message);
			}
			// Stop hides the artist line but leaves the button image unchanged; any state other
			// than stop or play shows the play icon as paused.
			if (nowPlayingItem.getPlay() == NowPlayingItem.STOP_STATE) {
				isPlay = false;
				artistName.setVisibility(View.GONE);
			} else if (nowPlayingItem.getPlay() == NowPlayingItem.PLAY_STATE) {
				playPauseButton.setImageResource(R.drawable.pause);
				isPlay = true;
			} else {
				playPauseButton.setImageResource(R.drawable.play);
				isPlay = false;
			}

			// The "No song play" placeholder maps to the localized empty-list text, so the
			// comparisons below test what the label actually shows.
			String shownSongName = nowPlayingItem.getSongNameText().equals("No song play")
					? ApplicationService.languageManager.getValue("now_playing_list_empty")
					: nowPlayingItem.getSongNameText();
			// UPDATE_NOW_PLAYING is posted only when the shown text differs and the item's folder
			// name also differs from folderName.
			if (!songNamePlaying.getText().equals(shownSongName) && !folderName.equals(nowPlayingItem.getFolderName())) {
				Message message = new Message();
				message.what = Constant.UPDATE_NOW_PLAYING;
				message.obj = nowPlayingItem;
				ApplicationService.appHandler.sendMessage(message);
			}

			// Title and artist are rewritten only when the shown title changes, so an artist
			// change under the same title leaves the old artist shown.
			if (!songNamePlaying.getText().equals(shownSongName)) {
				songNamePlaying.setText(nowPlayingItem.getSongNameText());
				if (nowPlayingItem.getSongNameText().equals("No song play")) {
					songNamePlaying.setText(ApplicationService.languageManager.getValue("now_playing_list_empty"));
				}
				artistName.setText(nowPlayingItem.getArtistName());
				if (nowPlayingItem.getArtistName().equals("")|| nowPlayingItem.getArtistName().equals("No artist")) {
					artistName.setVisibility(View.GONE);
				} else {
					artistName.setVisibility(View.VISIBLE);
				}
			}
			// Example: update counters 5, 5, 6 across three calls record 5, then do nothing, then
			// store 6 and post UPDATE_DATA_MUSIC.
			if (updateData == -1) {
				updateData = nowPlayingItem.getUpdate();
			} else if (nowPlayingItem.getUpdate() != updateData) {
				updateData = nowPlayingItem.getUpdate();
				ApplicationService.appHandler
						.sendEmptyMessage(Constant.UPDATE_DATA_MUSIC);
			}
			// Same first-seen rule as above, applied to the schedule counter, which posts
			// UPDATE_DATA_SCHEDULE on change.
			if (updateSchedule == -1) {
				updateSchedule = nowPlayingItem.getUpdateSchedule();
			} else if (nowPlayingItem.getUpdateSchedule() != updateSchedule) {
				updateSchedule = nowPlayingItem.getUpdateSchedule();
				ApplicationService.appHandler
						.sendEmptyMessage(Constant.UPDATE_DATA_SCHEDULE);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any state other than stop counts as playing, so a paused item returns true; with no item yet
	 * it returns false.
	 */
	public boolean isPlay() {
		if(nowPlayingItem == null) {
			return false;
		} else {
			return nowPlayingItem.getPlay() != NowPlayingItem.STOP_STATE;
		}
	}
	
	/**
	 * Zero hides the badge; any other value, negative included, is shown as text.
	 */
	public void setScheduleCount(int count) {
		if (0 == count) {
			scheduleCount.setVisibility(View.GONE);
		} else {
			scheduleCount.setVisibility(View.VISIBLE);
			scheduleCount.setText("" + count);
		}
	}
	
	public NowPlayingItem getNowPlayingItem() {
		return nowPlayingItem;
	}
	
	public View getView() {
		return view;
	}
	
	private void init(View view) {
		previousButton = (ImageView)view.findViewById(R.id.previousButton);
		playPauseButton = (ImageView)view.findViewById(R.id.playPauseButton);
		nextButton = (ImageView)view.findViewById(R.id.nextButton);
		scheduleCount = (TextView)view.findViewById(R.id.scheduleCount);
		mainLayout = (LinearLayout)view.findViewById(R.id.mainLayout);

		multiServerCount = (TextView)view.findViewById(R.id.multiServerCount);
		setMultiServerCount();

		songNamePlaying = (TextView)view.findViewById(R.id.songNamePlaying);
		songNamePlaying.setSelected(true);
		artistName = (TextView)view.findViewById(R.id.artistName);

		mainControlLayout = (RelativeLayout)view.findViewById(R.id.mainControlLayout);
		scheduleLayout = (RelativeLayout)view.findViewById(R.id.scheduleLayout);
		multiServerLayout = (RelativeLayout)view.findViewById(R.id.multiServerLayout);

		songNamePlaying.setTypeface(FontManager.textLightFont);
		artistName.setTypeface(FontManager.textLightFont);

		// The zone count is read once here; nothing else in this class changes this layout's
		// visibility afterwards.
		if (PlayingZoneFragment.countZone <= 1) {
			multiServerLayout.setVisibility(GONE);
		} else {
			multiServerLayout.setVisibility(VISIBLE);
		}

		// Installing this handler replaces any earlier one in ApplicationService, so only the most
		// recently built controller gets badge refreshes. Any message, whatever its what value,
		// triggers a recount.
		ApplicationService.musicControllerHandler = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				setMultiServerCount();
			}
		};
	}

	/**
	 * Example: a stored value "a-b-c" splits into three parts, giving a count of 2. With nothing
	 * stored, the default is the server IP, usually one part, giving 0, and an empty string also
	 * gives 0. ApplicationService.serverItemSelected must be non-null.
	 */
	private void setMultiServerCount() {
		String keyData = "musicSourcSelectedOf" + ApplicationService.serverItemSelected.getServerIp();
		String musicSourcSelected = ApplicationService.preferences.getString(keyData, ApplicationService.serverItemSelected.getServerIp());

		String[] numberOfMusicSource = null;
		if (!musicSourcSelected.equals("")) {
			numberOfMusicSource = musicSourcSelected.split("-");
		}

		if(numberOfMusicSource == null) {
			multiServerCountInt = 0;
		} else {
			multiServerCountInt = numberOfMusicSource.length - 1;
		}

		if(multiServerCountInt > 0) {
			multiServerCount.setText("" + multiServerCountInt);
			multiServerCount.setVisibility(VISIBLE);
		} else {
			multiServerCount.setVisibility(GONE);
		}

	}

	private void setAction() {
		multiServerLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ActionSheetMusicSource.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		});

		scheduleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationService.vibrateSoundService.vibrate();
				Message message = new Message();
				message.what = Constant.SHOW_SCHEDULE;
				ApplicationService.appHandler.sendMessage(message);
			}
		});

		mainControlLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ApplicationService.musicSourceHandler.sendEmptyMessage(3);
			}
		});

		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.e("MusicControllerView",
						"NowPlayingItem.songNumber: " + NowPlayingItem.songNumber);
				// Moving back from 0 wraps to the last index: with songNumber 4, position 0
				// becomes 3.
				if (NowPlayingItem.position == 0) {
					NowPlayingItem.position = NowPlayingItem.songNumber - 1;
				} else {
					NowPlayingItem.position -= 1;
				}
				Log.e("MusicControllerView", "NowPlayingItem.position: "
						+ NowPlayingItem.position);
				RequestManager.getRequestManager().setPreviousSong(
						NowPlayingItem.position);
			}
		});

		nextButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.e("MusicControllerView",
						"NowPlayingItem.songNumber: " + NowPlayingItem.songNumber);
				// Using >= also resets an out-of-range position to 0: with songNumber 4, position
				// 3 becomes 0.
				if (NowPlayingItem.position >= NowPlayingItem.songNumber - 1) {
					NowPlayingItem.position = 0;
				} else {
					NowPlayingItem.position += 1;
				}
				Log.e("MusicControllerView", "NowPlayingItem.position: "
						+ NowPlayingItem.position);
				RequestManager.getRequestManager().setNextSong(
						NowPlayingItem.position);
			}
		});

		playPauseButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag and icon flip right away, without waiting for the server; the next
				// now-playing update sets them again from the reported state.
				if (isPlay) {
					RequestManager.getRequestManager().setPlayPauseStopSong(
							"pause-song");
					playPauseButton.setImageResource(R.drawable.play);
					isPlay = false;
				} else {
					RequestManager.getRequestManager().setResumeSong(
							"resume-song");
					playPauseButton.setImageResource(R.drawable.pause);
					isPlay = true;
				}
			}
		});
	}
}
