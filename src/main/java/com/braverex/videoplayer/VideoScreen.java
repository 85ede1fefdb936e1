/*
 * Wraps a video view, a media control bar and a loading indicator into one player that plays a
 * path, shows or hides the controls and switches between two view sizes. Touches, seek bar events
 * and player callbacks post integer codes to one handler, and handlerMessage runs each code on
 * that handler's thread. The isPrepared flag blocks seeking, play/pause and progress updates until
 * the player reports it is ready. The dragging flag pauses the once-a-second progress refresh
 * while the user holds the seek bar. playVideo clears isPrepared, so the controls wait for the
 * next prepared callback.
 */
package com.braverex.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.braverex.sync.interfaces.ApplicationService;

public class VideoScreen implements SeekBar.OnSeekBarChangeListener {
	private MyVideoView videoView;
	private MyMediaControler mediaControl;
	private LoadingView loadingView;
	private int width, height;
	private Context context;
	private Handler videoHandler;

	private boolean isFullScreen = false;
	private boolean isPrepared = false;
	/**
	 * True between onStartTrackingTouch and onStopTrackingTouch; while set, setProgress returns 0
	 * and SHOW_PROCESS does not reschedule itself.
	 */
	private boolean dragging = false;

	/**
	 * Message codes handled by videoHandler. FULL_NORMAL is also sent to the application handler
	 * after each size toggle. DEFAULT_WAITING_TIME is passed to show as seconds, so the controls
	 * fade after 13 seconds.
	 */
	public static final int FADE_IN = 9;
	public static final int FADE_OUT = 10;
	public static final int SHOW_PROCESS = 11;
	public static final int PLAY_PAUSE = 12;
	public static final int DEFAULT_WAITING_TIME = 13;
	public static final int FULL_NORMAL = 14;
	public static final int MEDIA_ERROR = 15;

	public VideoScreen(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
		// A Handler created without a Looper argument binds to the calling thread's looper, so the
		// constructor must run on a thread that has one.
		videoHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				handlerMessage(msg);
			}

		};
		mediaControl = new MyMediaControler(this);
		mediaControl.setOnSeekBarChangeListener(this);
		loadingView = new LoadingView(context, 120, 120, this);
		videoView = new MyVideoView(context, this);
		videoView.setX(0);
		videoView.setY(0);
		videoView.setZOrderMediaOverlay(true);
		// Starts hidden; playVideo makes it visible.
		videoView.setVisibility(View.GONE);
		
		// If the controls are hidden and the video is prepared, a touch shows them; if they are
		// shown, a touch hides them and cancels the pending fade. Returning false passes the event
		// on to the view.
		videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (isPrepared && !mediaControl.isShow()) {
					videoHandler.sendEmptyMessage(FADE_IN);
					Log.e("TAG", "VAO");
				} else if (mediaControl.isShow()) {
					mediaControl.hide();
					videoHandler.removeMessages(FADE_OUT);
				}
				
				return false;
			}
		});

		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				prepared();
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				completed();
			}
		});
		
		mediaControl.setFullScreen(isFullScreen);
	}
	
	public boolean isFullScreen() {
		return isFullScreen;
	}

	/**
	 * Shows the loading view and clears isPrepared before starting, so touches and seeks do
	 * nothing until prepared() runs.
	 */
	public void playVideo(String path) {
		if (videoView.isShown() == false) {
			videoView.setVisibility(View.VISIBLE);
		}
		loadingView.showLoading();
		isPrepared = false;
		if (mediaControl.isShow()) {
			mediaControl.hide();
		}
		videoView.playVideo(path);
		
	}

	public void setVisible(int visible) {
		videoView.setVisibility(visible);
		mediaControl.hide();
		loadingView.hideLoading();
	}

	public void sendMessage(Message msg) {
		if (msg == null) {
			return;
		}
		videoHandler.sendMessage(msg);
	}

	public boolean isPrepared() {
		return isPrepared;
	}
	
	public Context getContext() {
		return context;
	}

	public boolean isPlaying() {
		if (isPrepared == false) {
			return false;
		}
		return (videoView.isPlaying());
	}

	public MyVideoView getVideoPlayerView() {
		return videoView;
	}

	public LoadingView getLoadingView() {
		return loadingView;
	}

	public MyMediaControler getMediaControl() {
		return mediaControl;
	}

	public boolean isShow() {
		return videoView.isShown();
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
		if (videoView == null)
			return;
		if (!fromuser) {
			// We're not interested in programmatically generated changes to
			// the progress bar's position.
			return;
		}
		videoHandler.sendEmptyMessage(FADE_IN);
		long duration = videoView.getDuration();
		long newposition = (duration * progress) / 1000L;
		if (isPrepared)
			videoView.seekTo((int) newposition);
		if (mediaControl != null)
			mediaControl.setCurrentTime((int) newposition);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		dragging = true;
		videoHandler.removeMessages(SHOW_PROCESS);
		videoHandler.removeMessages(FADE_OUT);
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		dragging = false;
		setProgress();
		mediaControl.updatePausePlay();
		videoHandler.sendEmptyMessage(SHOW_PROCESS);
	}

	/**
	 * Runs on the player's prepared callback: hides the loading view, passes the duration to the
	 * control bar and shows the controls.
	 */
	private void prepared() {
		isPrepared = true;
		loadingView.hideLoading();
		mediaControl.setDuration(videoView.getDuration());
		videoHandler.sendEmptyMessage(FADE_IN);
	}

	/**
	 * When playback ends in full screen, FULL_NORMAL toggles back to the normal size.
	 */
	private void completed() {
		if (isFullScreen) {
			videoHandler.sendEmptyMessage(FULL_NORMAL);
		}
	}

	/**
	 * timeout is in seconds, and 0 leaves the controls shown with no fade. Any earlier FADE_OUT is
	 * removed first, so only the newest timer counts.
	 */
	private void show(int timeout) {
		Log.e("TAG 2", "VAO 2");
		mediaControl.show();
		setProgress();
		mediaControl.updatePausePlay();
		videoHandler.sendEmptyMessage(SHOW_PROCESS);

		timeout = timeout * 1000;

		if (timeout != 0) {
			Message msg = videoHandler.obtainMessage(FADE_OUT);
			videoHandler.removeMessages(FADE_OUT);
			videoHandler.sendMessageDelayed(msg, timeout);
		}
	}

	/**
	 * Returns the position in ms, or 0 while dragging or unprepared. The bar is scaled to 0..1000:
	 * position 30000 of duration 120000 gives 250. If the duration is not positive, only the time
	 * label updates.
	 */
	private int setProgress() {
		if (videoView == null || dragging || !isPrepared) {
			return 0;
		}
		int position = videoView.getCurrentPosition();
		long duration = videoView.getDuration();
		if (mediaControl != null) {
			if (duration > 0) {
				// use long to avoid overflow
				long pos = 1000L * position / duration;
				mediaControl.setProgress((int) pos);
			}
			mediaControl.setCurrentTime(position);
		}
		return position;
	}

	/**
	 * Toggles between the full screen size and the same width made a fixed amount shorter. It then
	 * tells the control bar and, if set, the application handler.
	 */
	private void setFullScreen() {
		if (!isFullScreen) {
			ViewGroup.LayoutParams clp = videoView.getLayoutParams();
			clp.width = ApplicationService.screenWidth;
			clp.height = ApplicationService.screenHeight;
			videoView.setLayoutParams(clp);
			isFullScreen = true;
		} else {
			ViewGroup.LayoutParams clp = videoView.getLayoutParams();
			clp.width = ApplicationService.screenWidth;
			clp.height = ApplicationService.screenHeight - 77;
			videoView.setLayoutParams(clp);
			isFullScreen = false;
		}
		mediaControl.setFullScreen(isFullScreen);
		if (ApplicationService.appHandler != null)
			ApplicationService.appHandler.sendEmptyMessage(FULL_NORMAL); 
	}

	private void handlerMessage(Message msg) {
		int pos;
		switch (msg.what) {
		case FADE_IN:
			videoHandler.removeMessages(FADE_IN);
			show(DEFAULT_WAITING_TIME);
			break;
		case FADE_OUT:
			mediaControl.hide();
			videoHandler.removeMessages(SHOW_PROCESS);
			break;
		case SHOW_PROCESS:
			pos = setProgress();
			// Reschedules itself only while playing, timed to the next whole second: at 4300 ms
			// the delay is 700 ms.
			if (!dragging && isPrepared && videoView.isPlaying()) {
				msg = videoHandler.obtainMessage(SHOW_PROCESS);
				videoHandler.sendMessageDelayed(msg, 1000 - (pos % 1000));
			}
			break;
		case PLAY_PAUSE:
			// Toggles playback only when prepared, then shows the controls again so the fade timer
			// restarts.
			if (isPrepared) {
				if (videoView.isPlaying()) {
					videoView.pause();
				} else {
					videoView.start();
				}
			}
			msg = videoHandler.obtainMessage(FADE_IN);
			videoHandler.sendMessage(msg);
			break;
		case FULL_NORMAL:
			setFullScreen();
			break;
		// On a player error, hides the loading view and leaves full screen.
		case MEDIA_ERROR:
			loadingView.hideLoading();
			if (isFullScreen) {
				setFullScreen();
			}

			break;
		}
	}
}
