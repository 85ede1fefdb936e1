/*
 * Shows a bottom action sheet for one song inside a playlist folder, opened with SONG_NAME and
 * PLAYLIST_NAME extras. Add schedule, move and copy each join the folder and song into one string.
 * Each returns that string as a RESULT_OK activity result with its own code and posts it to
 * ApplicationService.appHandler. Delete passes the two names separately to ConfirmDialog, and
 * rename passes them in a Bundle to RenameSongDialog. Every button, and a tap on the backdrop,
 * closes the sheet with the slide-down animation.
 */
package com.braverex.musicv2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.song.RenameSongDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class ActionSheetSong extends Activity{
	private LinearLayout background;
	private Button move,copy,addSchedule,rename, cancel, delete;
	private String songName, folderName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
		setContentView(R.layout.action_sheet_song);
		// The song's folder comes from the PLAYLIST_NAME extra, so folderName is the playlist the
		// song belongs to. Either field is null if the caller did not supply it.
		Intent intent = getIntent();
		songName = intent.getStringExtra("SONG_NAME");
		folderName = intent.getStringExtra("PLAYLIST_NAME");
		init();
		setAction();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				background.setBackgroundColor(getResources().getColor(R.color.popup_background));	
			}
		}, 280);
	}
	/**
	 * All six buttons get their labels from the language manager. Cancel uses the medium font and
	 * the other buttons the regular one.
	 */
	private void init() {
		background = (LinearLayout) findViewById(R.id.background);
		move = (Button)findViewById(R.id.move);
		copy = (Button)findViewById(R.id.copy);
		addSchedule = (Button)findViewById(R.id.addSchedule);
		rename = (Button)findViewById(R.id.rename);
		cancel = (Button)findViewById(R.id.cancel);
		delete = (Button)findViewById(R.id.delete);
		delete.setText(ApplicationService.languageManager.getValue("delete"));
		move.setText(ApplicationService.languageManager.getValue("move"));
		copy.setText(ApplicationService.languageManager.getValue("copy"));
		addSchedule.setText(ApplicationService.languageManager.getValue("add_schedule"));
		rename.setText(ApplicationService.languageManager.getValue("rename"));
		cancel.setText(ApplicationService.languageManager.getValue("cancel"));
		cancel.setTypeface(FontManager.textMediumFont);
		delete.setTypeface(FontManager.textRegularFont);
		move.setTypeface(FontManager.textRegularFont);
		copy.setTypeface(FontManager.textRegularFont);
		addSchedule.setTypeface(FontManager.textRegularFont);
		rename.setTypeface(FontManager.textRegularFont);
	}
	private void setAction() {
		background.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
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
		addSchedule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// For scheduling, the folder and song are joined with a slash. For example, folder
				// "Jazz" and song "a.mp3" give "Jazz/a.mp3". A missing extra is concatenated as
				// the text "null", as in "null/a.mp3".
				String inputName = folderName+"/"+ songName;
				Intent result = new Intent();
				result.putExtra("MORE_SONG", 541);
				result.putExtra("SONG_NAME", inputName);
				setResult(RESULT_OK, result);
				// If appHandler is null, the message is skipped and only the activity result set
				// above is delivered.
				if (ApplicationService.appHandler != null) {
					Message message = new Message();
					message.what = Constant.ADD_SCHEDULE;
					message.obj = inputName;
					ApplicationService.appHandler.sendMessage(message);
				}
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The song and folder are sent as separate extras, not as a joined string.
				// MESSAGE_POPUP selects the song-delete confirmation, and the sheet closes at once
				// while the dialog carries out the delete.
				Intent intent = new Intent(ActionSheetSong.this, ConfirmDialog.class);
				intent.putExtra("MESSAGE_POPUP", Constant.DELETE_SONG);
				intent.putExtra("SONG_NAME", songName);
				intent.putExtra("PLAYLIST_NAME", folderName);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);	
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		rename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// RenameSongDialog receives both names inside a Bundle stored under the "songName"
				// extra. Inside that Bundle they sit under the keys "songName" and "folderName".
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				Intent intent = new Intent(ActionSheetSong.this, RenameSongDialog.class);
				Bundle bundle = new Bundle();
				bundle.putString("songName", songName);
				bundle.putString("folderName", folderName);
				intent.putExtra("songName", bundle);
				startActivity(intent);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		move.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Move joins the names with "&@" instead of the slash used for scheduling. For
				// example, "Jazz" and "a.mp3" give "Jazz&@a.mp3". The result code is 544 and the
				// message is MOVE_MUSIC.
				String inputName = folderName+"&@"+ songName;
				Intent result = new Intent();
				result.putExtra("MORE_SONG", 544);
				result.putExtra("SONG_NAME", inputName);
				setResult(RESULT_OK, result);
				if (ApplicationService.appHandler != null) {
					Message message = new Message();
					message.what = Constant.MOVE_MUSIC;
					message.obj = inputName;
					ApplicationService.appHandler.sendMessage(message);
				}
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		copy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Copy builds the same "&@" string as move, so the two differ only in result code
				// 542 and message COPY_MUSIC.
				String inputName = folderName + "&@" + songName;
				Intent result = new Intent();
				result.putExtra("MORE_SONG", 542);
				result.putExtra("SONG_NAME", inputName);
				setResult(RESULT_OK, result);
				if (ApplicationService.appHandler != null) {
					Message message = new Message();
					message.what = Constant.COPY_MUSIC;
					message.obj = inputName;
					ApplicationService.appHandler.sendMessage(message);
				}
				finish();
				overridePendingTransition(R.anim.enter_from_top,
						R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
	}
}
