/*
 * Shows a bottom action sheet on the music screen with three choices: open the music source panel,
 * open the multi-zone room list, or close. onCreate turns on immersive fullscreen flags, plays the
 * slide-in animation and inflates the layout. It then calls init, which fills labels, fonts and
 * the server badge from static shared state, and setAction, which wires the buttons. The source
 * and room choices post a message to a handler held in ApplicationService and then finish with the
 * slide-down animation. The sheet reads MusicControllerScreen.multiServerCountInt and
 * MusicV2Main.isMusicSourceShow, and sets the latter to true when the source option is chosen.
 */
package com.braverex.musicv2;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.main.MusicControllerScreen;
import com.braverex.musicv2.main.MusicV2Main;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class ActionSheetMusicSource extends Activity {
	private LinearLayout background;
	private Button chooseSource, chooseRoom, cancel;
	private TextView multiServerCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags hide the status and navigation bars and lay the content out under them, so
		// the sheet and its dimmed backdrop can cover the whole screen.
		getWindow().getDecorView()
				.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		overridePendingTransition(R.anim.enter_from_bottom,
				R.anim.exit_to_top);
		setContentView(R.layout.action_sheet_music_source);
		init();
		setAction();
		// The backdrop switches to the popup color 280 ms after creation, once the slide-in
		// transition is already running, rather than being dim from the first frame.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				background.setBackgroundColor(getResources().getColor(
						R.color.popup_background));
			}
		}, 280);
	}
	/**
	 * init must run after setContentView, because each findViewById here looks up a view in the
	 * inflated layout.
	 */
	private void init() {
		background = (LinearLayout) findViewById(R.id.background);
		chooseSource = (Button)findViewById(R.id.chooseSource);
		chooseRoom = (Button)findViewById(R.id.chooseRoom);
		cancel = (Button)findViewById(R.id.cancel);
		multiServerCount = (TextView) findViewById(R.id.multiServerCount);
		chooseSource.setText(ApplicationService.languageManager.getValue("music_source"));
		chooseRoom.setText(ApplicationService.languageManager.getValue("multi_zone"));
		cancel.setText(ApplicationService.languageManager.getValue("cancel"));
		cancel.setTypeface(FontManager.textMediumFont);
		chooseSource.setTypeface(FontManager.textRegularFont);
		chooseRoom.setTypeface(FontManager.textRegularFont);
		// The badge shows the static count as text. For example, 3 is shown as "3" and the badge
		// is visible, while 0 or a negative value hides it with GONE, which also frees its space
		// in the layout.
		multiServerCount.setText(""+ MusicControllerScreen.multiServerCountInt);
		if (MusicControllerScreen.multiServerCountInt > 0) {
			multiServerCount.setVisibility(View.VISIBLE);
		} else {
			multiServerCount.setVisibility(View.GONE);
		}
		// If the source panel is already marked as shown, the option is disabled and drawn at half
		// opacity so it cannot be chosen again. The flag is set by the chooseSource click below.
		if (MusicV2Main.isMusicSourceShow) {
			chooseSource.setEnabled(false);
			chooseSource.setAlpha(0.5f);
		}
	}
	
	private void setAction() {
		background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap on the backdrop closes the sheet the same way as cancel. finish only
				// schedules the close, so the transparent reset that follows still takes effect
				// during the exit animation.
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		chooseSource.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is set before the message is sent, so when the sheet is opened again
				// the source option is disabled by init.
				MusicV2Main.isMusicSourceShow = true;
				ApplicationService.appHandler.sendEmptyMessage(Constant.SHOW_MORE_MUSIC_SOURCE);
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		chooseRoom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The room list is requested with an empty Message whose what field is 1 and which
				// carries no payload. roomListHandler decides what to do with it.
				Message message = new Message();
				message.what = 1;
				ApplicationService.roomListHandler.sendMessage(message);
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
	}
}
