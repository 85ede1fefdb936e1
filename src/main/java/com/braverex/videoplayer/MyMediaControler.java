/*
 * Builds a bottom control bar for a video screen from separate views: backdrop, play button,
 * elapsed and total time, seek bar and shrink button. It also builds a large play button centred
 * on the screen, and loads all their images from assets. The owner adds the views from the getters
 * to its layout, feeds progress and times in, and calls show, hide and updatePausePlay. The
 * controls' own clicks are not handled here but posted to the video screen as numbered messages.
 * All positions come from the fixed pixel sizes in initSize and from the shared screen size.
 */
package com.braverex.videoplayer;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MyMediaControler {
	private ImageView background = null;
	private ImageView playButton = null;
	private ImageView playButtonBig = null;
	private TextView startTime = null;
	private TextView finishTime = null;
	private ImageView shrink = null;
	private SeekBar seekBar = null;
	private VideoScreen videoScreen = null;
	private boolean isShow = false;
	private Drawable playButtonDrawable = null;
	private Drawable pauseButtonDrawable = null;
	private Drawable playBigButtonDrawable = null;
	private Drawable pauseBigButtonDrawable = null;
	private int backgroundWidth;
	private int backgroundHeight;
	private int seekBarWidth;
	private int seekBarHeight;
	private int timeWidth;
	private int timeHeight;
	private int playWidth;
	private int playHeight;
	private int shrinkWidth;
	private int shrinkHeight;
	private int playBigWidth;
	private int playBigHeight;

	public MyMediaControler(VideoScreen videoView) {
		super();
		// initSize must run before the setFullScreen call at the end of the constructor, which
		// reads these size fields to place each view.
		initSize();
		this.videoScreen = videoView;

		Context context = videoView.getContext();
		background = new ImageView(context);
		// Each asset load catches its own IOException and carries on, so a missing file leaves
		// that view without an image rather than failing construction.
		try {
			InputStream is = context.getAssets().open(
					"ui/camera/videoplayer/background_media.png");
			background.setImageDrawable(Drawable.createFromStream(is, null));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		background.setVisibility(View.GONE);
		background.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				resetTimeout();
			}
		});

		playButton = new ImageView(context);
		// The four button images load in one try, so a failure on one skips the rest. Those
		// drawables stay null, and the buttons, including playButtonBig below, show no image.
		try {
			InputStream is = context.getAssets().open("ui/camera/videoplayer/play.png");
			playButtonDrawable = Drawable.createFromStream(is, null);
			is.close();
			is = context.getAssets().open("ui/camera/videoplayer/playbig.png");
			playBigButtonDrawable = Drawable.createFromStream(is, null);
			is.close();
			is = context.getAssets().open("ui/camera/videoplayer/pause.png");
			pauseButtonDrawable = Drawable.createFromStream(is, null);
			is.close();
			is = context.getAssets().open("ui/camera/videoplayer/pausebig.png");
			pauseBigButtonDrawable = Drawable.createFromStream(is, null);
			is.close();
			playButton.setImageDrawable(playButtonDrawable);
		} catch (IOException e) {
			e.printStackTrace();
		}
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPausePlay();
			}
		});
		playButton.setVisibility(View.GONE);

		startTime = new TextView(context);
		startTime.setTextSize(12);
		startTime.setText("00:00:00");
		startTime.setVisibility(View.GONE);

		seekBar = new SeekBar(context);
		seekBar.setProgressDrawable(context.getResources().getDrawable(
				R.drawable.mediacontrol));
		try {
			InputStream is = context.getAssets()
					.open("ui/camera/videoplayer/thumb_media.png");
			seekBar.setThumb(Drawable.createFromStream(is, null));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The seek bar runs from 0 to 1000, so callers of setProgress and setSecondaryProgress
		// must scale positions to that range. For example, 30 s into a 120 s clip is 250.
		seekBar.setMax(1000);
		seekBar.setVisibility(View.GONE);

		finishTime = new TextView(context);
		finishTime.setTextSize(12);
		finishTime.setText("00:00:00");
		finishTime.setVisibility(View.GONE);

		shrink = new ImageView(context);
		try {
			InputStream is = context.getAssets()
					.open("ui/camera/videoplayer/shrink.png");
			shrink.setImageDrawable(Drawable.createFromStream(is, null));
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		shrink.setVisibility(View.GONE);
		shrink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doFullOrNormalScreen();
				Log.e("wwwwwwwwwwwwww", "vaoe fdd");
			}
		});

		playButtonBig = new ImageView(context);
		playButtonBig.setImageDrawable(playBigButtonDrawable);
		playButtonBig.setVisibility(View.GONE);
		playButtonBig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doPausePlay();
			}
		});
		// Runs last because it positions every view created above and reads the video screen's
		// size.
		setFullScreen(false);
	}

	public void setProgress(int progress) {
		seekBar.setProgress(progress);
	}

	public void setSecondaryProgress(int secondaryProgress) {
		seekBar.setSecondaryProgress(secondaryProgress);
	}

	public void setDuration(int duration) {
		finishTime.setText(formatTime(duration));
	}

	public void setCurrentTime(int time) {
		startTime.setText(formatTime(time));
	}

	/**
	 * Splits a millisecond count into hours, minutes and seconds by subtracting each larger unit
	 * first. For example, 3723500 ms gives 1 h, leaving 123500 ms, which gives 2 min, leaving 3500
	 * ms, which gives 3 s: "01:02:03". Hours are not wrapped, so 100 h or more widens the first
	 * field.
	 */
	public String formatTime(int time) {
		String timeFormat = "%02d:%02d:%02d";
		long timeHour = TimeUnit.MILLISECONDS.toHours(time);
		long timeMinute = TimeUnit.MILLISECONDS.toMinutes(time
				- TimeUnit.HOURS.toMillis(timeHour));
		long timeSecond = TimeUnit.MILLISECONDS.toSeconds(time
				- TimeUnit.HOURS.toMillis(timeHour)
				- TimeUnit.MINUTES.toMillis(timeMinute));
		return String.format(Locale.getDefault(), timeFormat, timeHour,
				timeMinute, timeSecond);
	}

	public void show() {
		// Repeated calls do nothing while the controls are shown. hide clears the flag without
		// such a check, so it can be called at any time.
		if (isShow) {
			return;
		}

		isShow = true;

		background.setVisibility(View.VISIBLE);
		startTime.setVisibility(View.VISIBLE);
		finishTime.setVisibility(View.VISIBLE);
		seekBar.setVisibility(View.VISIBLE);
		playButton.setVisibility(View.VISIBLE);
		shrink.setVisibility(View.VISIBLE);
		playButtonBig.setVisibility(View.VISIBLE);
	}

	public void hide() {
		startTime.setVisibility(View.GONE);
		finishTime.setVisibility(View.GONE);
		seekBar.setVisibility(View.GONE);
		playButton.setVisibility(View.GONE);
		background.setVisibility(View.GONE);
		shrink.setVisibility(View.GONE);
		playButtonBig.setVisibility(View.GONE);
		isShow = false;
	}

	public void setFullScreen(boolean isFull) {
		// The bar's top sits 154 px above the screen bottom, or 77 px in full-screen mode. With a
		// 720 px screen that is 566 or 643, and the row of controls goes 25 px lower.
		int top = ApplicationService.screenHeight - 77 - 77;
		if (isFull) {
			top += 77;
		}

		int x = 0;
		int y = 0;

		background.setX(x);
		background.setY(top);

		y = top + 25;

		// Views are laid out left to right with 20 px gaps, each x advanced by the previous view's
		// fixed width. Play sits at 20, start time at 75, the seek bar at 262 (the extra 67 widens
		// the gap after the time text), finish time at 1052 and shrink at 1172.
		x = 20;
		playButton.setX(x);
		playButton.setY(y);

		x += this.playWidth + 20;
		startTime.setX(x);
		startTime.setY(y);

		x += this.timeWidth + 67 + 20;
		seekBar.setX(x);
		seekBar.setY(y + 2);

		x += this.seekBarWidth + 20;
		finishTime.setX(x);
		finishTime.setY(y);

		x += this.timeWidth + 20;
		shrink.setX(x);
		shrink.setY(y);

		// The big button is centred on the video screen's current size, not on the bar.
		playButtonBig.setX((videoScreen.getWidth() - this.playBigWidth) / 2);
		playButtonBig.setY((videoScreen.getHeight() - this.playBigHeight) / 2);
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
		if (seekBar != null) {
			seekBar.setOnSeekBarChangeListener(listener);
		}
	}

	/**
	 * Shows the pause images while the screen reports playback and the play images otherwise, so
	 * it should be called after each play or pause change.
	 */
	public void updatePausePlay() {
		if (videoScreen.isPlaying()) {
			playButton.setImageDrawable(pauseButtonDrawable);
			playButtonBig.setImageDrawable(pauseBigButtonDrawable);
		} else {
			playButton.setImageDrawable(playButtonDrawable);
			playButtonBig.setImageDrawable(playBigButtonDrawable);
		}
	}

	public TextView getStartTime() {
		return startTime;
	}

	public TextView getFinishTime() {
		return finishTime;
	}

	public SeekBar getSeekBar() {
		return seekBar;
	}

	public ImageView getPlayButton() {
		return playButton;
	}

	public ImageView getPlayButtonBig() {
		return playButtonBig;
	}

	public ImageView getBackground() {
		return background;
	}

	public ImageView getShrink() {
		return shrink;
	}

	public boolean isShow() {
		return isShow;
	}

	public int getBackgroundHeight() {
		return backgroundHeight;
	}

	public int getBackgroundWidth() {
		return backgroundWidth;
	}

	public int getSeekBarWidth() {
		return seekBarWidth;
	}

	public int getSeekBarHeight() {
		return seekBarHeight;
	}

	public int getTimeWidth() {
		return timeWidth;
	}

	public int getTimeHeight() {
		return timeHeight;
	}

	public int getPlayWidth() {
		return playWidth;
	}

	public int getPlayHeight() {
		return playHeight;
	}

	public int getShrinkWidth() {
		return shrinkWidth;
	}

	public int getShrinkHeight() {
		return shrinkHeight;
	}

	public int getPlayBigWidth() {
		return playBigWidth;
	}

	public int getPlayBigHeight() {
		return playBigHeight;
	}

	// press click background thi se khong di
	private void resetTimeout() {
		// Each click handler builds a fresh Message and hands it to the video screen. The what
		// code (9 here, 12 and 14 below) is the message's only content, and the screen decides
		// what it means.
		Message msg = new Message();
		msg.what = 9;
		videoScreen.sendMessage(msg);
	}

	private void doPausePlay() {
		Message msg = new Message();
		msg.what = 12;
		videoScreen.sendMessage(msg);
	}

	// doi mode tu full sang normal
	private void doFullOrNormalScreen() {
		Message msg = new Message();
		msg.what = 14;
		videoScreen.sendMessage(msg);
	}

	/**
	 * Fixed pixel sizes that setFullScreen uses to space the controls; only the background width
	 * follows the screen width.
	 */
	private void initSize() {
		backgroundWidth = ApplicationService.screenWidth;
		backgroundHeight = 74;
		seekBarWidth = 770;
		seekBarHeight = 31;
		timeWidth = 100;
		timeHeight = 24;
		playWidth = 35;
		playHeight = 35;
		playBigWidth = 118;
		playBigHeight = 119;
		shrinkWidth = 27;
		shrinkHeight = 27;
	}
}
