/*
 * Shows a bottom action sheet for one playlist, opened with the playlist name and its song count
 * as intent extras. Upload and add schedule both return RESULT_OK with a code and the name, and
 * also post the request to ApplicationService.appHandler. Delete hands the name and count to
 * ConfirmDialog, and rename opens RenamePlaylistDialog. Every path closes the sheet with the
 * slide-down animation, and the backdrop and cancel only close it. As in the other sheets, the
 * window is immersive fullscreen and the backdrop is dimmed 280 ms after creation.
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
import com.braverex.musicv2.playlist.RenamePlaylistDialog;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class ActionSheetPlaylist extends Activity {
	private LinearLayout background;
	private Button upload, addSchedule, rename, delete, cancel;
	private String playlistName;
	private int countSong;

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
		setContentView(R.layout.action_sheet_playlist);
		Intent intent = getIntent();
		// The name is null if the caller left out the extra, and the count falls back to 0. Both
		// values are forwarded unchanged to the delete confirmation.
		playlistName = intent.getStringExtra("PLAYLIST_NAME");
		countSong = intent.getIntExtra("COUNT_SONG_IN_PLAYLIST", 0);
		init();
		setAction();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				background.setBackgroundColor(getResources().getColor(
						R.color.popup_background));
			}
		}, 280);
	}
	/**
	 * Labels come from the shared language manager by key. The cancel button gets the medium font
	 * and the option buttons the regular one. delete gets text but no typeface here, so it keeps
	 * the one set in the layout.
	 */
	private void init() {
		background = (LinearLayout) findViewById(R.id.background);
		upload = (Button)findViewById(R.id.upload);
		addSchedule = (Button)findViewById(R.id.addSchedule);
		rename = (Button)findViewById(R.id.rename);
		cancel = (Button)findViewById(R.id.cancel);
		delete = (Button)findViewById(R.id.delete);
		delete.setText(ApplicationService.languageManager.getValue("delete"));
		upload.setText(ApplicationService.languageManager.getValue("upload_music"));
		addSchedule.setText(ApplicationService.languageManager.getValue("add_schedule"));
		rename.setText(ApplicationService.languageManager.getValue("rename"));
		cancel.setText(ApplicationService.languageManager.getValue("cancel"));
		cancel.setTypeface(FontManager.textMediumFont);
		upload.setTypeface(FontManager.textRegularFont);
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
		delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent is built from the application context, and Android requires
				// FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-activity context.
				// MESSAGE_POPUP tells ConfirmDialog which confirmation to show. The sheet closes
				// straight away and leaves the deletion to the dialog.
				Intent intent = new Intent(getApplicationContext(), ConfirmDialog.class);
				intent.putExtra("MESSAGE_POPUP", Constant.DELETE_PLAYLIST);
				intent.putExtra("PLAYLIST_NAME", playlistName);
				intent.putExtra("COUNT_SONG_IN_PLAYLIST", countSong);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancel only closes the sheet with the downward animation and does not touch the
				// backdrop color.
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
			}
		});
		addSchedule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The same request goes out two ways. First it is returned as an activity result,
				// "MORE_PLAYLIST" 541 plus the name, for a caller that used
				// startActivityForResult. Then it is posted as ADD_PLAYLIST_SCHEDULE with the name
				// in obj. If appHandler is null, only the result is delivered.
				Intent result = new Intent();
				result.putExtra("MORE_PLAYLIST", 541);
				result.putExtra("PLAYLIST_NAME", playlistName);
				setResult(RESULT_OK, result);
				if (ApplicationService.appHandler != null) {
					Message message = new Message();
					message.what = Constant.ADD_PLAYLIST_SCHEDULE;
					message.obj = playlistName;
					ApplicationService.appHandler.sendMessage(message);
				}
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		rename.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The sheet finishes before RenamePlaylistDialog starts. The name is put in a
				// Bundle under "playlistName", and that Bundle is stored as an extra that is also
				// named "playlistName". The dialog therefore has to read the bundle extra first
				// and then the string inside it.
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				Intent intent = new Intent(ActionSheetPlaylist.this, RenamePlaylistDialog.class);
				Bundle bundle = new Bundle();
				bundle.putString("playlistName", playlistName);
				intent.putExtra("playlistName", bundle);
				startActivity(intent);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
		upload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Upload follows the add-schedule pattern with result code 545 and message
				// UPLOAD_MUSIC, again with the playlist name as the payload.
				Intent result = new Intent();
				result.putExtra("MORE_PLAYLIST", 545);
				result.putExtra("PLAYLIST_NAME", playlistName);
				setResult(RESULT_OK, result);
				if (ApplicationService.appHandler != null) {
					Message message = new Message();
					message.what = Constant.UPLOAD_MUSIC;
					message.obj = playlistName;
					ApplicationService.appHandler.sendMessage(message);
				}
				finish();
				overridePendingTransition(R.anim.enter_from_top, R.anim.exit_to_bottom);
				background.setBackgroundColor(getResources().getColor(
						R.color.transparent));
			}
		});
	}
}
