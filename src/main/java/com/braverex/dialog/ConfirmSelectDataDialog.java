/*
 * Shows a shared confirm or notice dialog whose text and behavior are chosen by the integer
 * MESSAGE_POPUP extra. onCreate runs init for fonts and default labels, then setAction for the
 * button listeners, then processRequest. processRequest stores the code in type, reads any
 * code-specific extras into fields, and rewrites the title, body and buttons. The OK listener
 * reads type and those fields only when clicked, so it acts on what processRequest stored: a
 * RequestManager delete, handler messages, RESULT_OK, or a switch of the active data folder.
 * Cancel and the notice-only codes just close the dialog.
 */
package com.braverex.dialog;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.setting.DataManagerFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.util.Locale;

public class ConfirmSelectDataDialog extends Activity {

    private TextView title, confirm;
    private Button okButton, denyButton;
    /**
     * Popup code copied from MESSAGE_POPUP; it picks both the text in processRequest and the
     * action on OK.
     */
    private int type;
    /**
     * These fields are filled by processRequest only for the codes that use them: 530 and 533 for
     * playlist and song, 539 for schedule, 554 for position. For other codes they stay null or 0.
     */
    private String playlistName;
    private String songName;
    private int positionFunction;
    private String scheduleName;
    private String scheduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setContentView(R.layout.confirm_dialog);

        init();
        setAction();

        // getExtras returns null when the intent has no extras, and getInt would then throw, so
        // callers must send a bundle. A missing MESSAGE_POPUP reads as 0, which matches no case,
        // so the layout's default text stays and OK only closes.
        Bundle data = getIntent().getExtras();
        int messagePopUp = data.getInt("MESSAGE_POPUP");
        // Runs after init so that its texts and visibility changes override the defaults set
        // there.
        processRequest(data, messagePopUp);

    }

    private void init() {
        title = findViewById(R.id.title);
        confirm = findViewById(R.id.confirm);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        title.setText(ApplicationService.languageManager.getValue("notification"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        title.setTypeface(FontManager.textBoldFont);
        confirm.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);
    }

    private void setAction() {

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The confirm types act on OK as in ConfirmDialog; the one-button notices just
                // close the dialog.
                if (type == 530) {
                    RequestManager.getRequestManager().deleteFolder(playlistName, 0);
                } else if (type == 533) {
                    RequestManager.getRequestManager().deleteSong(songName, playlistName, 0);
                } else if (type == 539) {
                    RequestManager.getRequestManager().deleteSchedule(scheduleId);
                } else if (type == 554) {
                    // Vibrates, then sends the function activation for the stored POSITION in the
                    // active room.
                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.homeService.activateFunction(ApplicationService.activeRoom,
                            positionFunction, -2, "");
                } else if (type == 555 || type == 564) {
                    // The starting activity gets RESULT_OK and does the work.
                    setResult(Activity.RESULT_OK, new Intent());
                } else if (type == 569) {
                    // This dialog only signals the confirmation; whoever handles message 1 on
                    // addDataHandler does the delete.
                    ApplicationService.addDataHandler.sendEmptyMessage(1);
                } else if (type == 2) {
                    // only cancel an upload when a folder is being uploaded
                    if (!ApplicationService.FOLDER.equals("")) {
                        ApplicationService.cancelUploadHandler.sendMessage(new Message());
                    }
                    // The upload icon is hidden, and message 543 is sent to appHandler, even when
                    // no folder upload was running.
                    ApplicationService.hideUploadIconHandler.sendMessage(new Message());

                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.appHandler.sendEmptyMessage(543);
                } else if (type == 568) {
                    // Saves the chosen folder name and sends message 14 to loadingHandler before
                    // the preference file and homeFolder are switched.
                    ApplicationService.homeEditor.putString("folderSelected", DataManagerFragment.folderSelected);
                    ApplicationService.homeEditor.commit();
                    ApplicationService.loadingHandler.sendEmptyMessage(14);

                    String selectedData = DataManagerFragment.folderSelected;
                    // "home" and an empty name both map to the base file "HomeStation"; any other
                    // name gets its own file, so "site2" opens "HomeStation_site2".
                    if (selectedData.equals("home") == true || selectedData.equals("") == true) {
                        ApplicationService.preferences = getApplicationContext().getSharedPreferences("HomeStation", Context.MODE_PRIVATE);
                    } else {
                        String fileName = "HomeStation_" + selectedData;
                        ApplicationService.preferences = getApplicationContext().getSharedPreferences(fileName, Context.MODE_PRIVATE);
                    }

                    // Replaces the shared editor so that later writes through
                    // ApplicationService.editor go to the newly chosen file.
                    ApplicationService.editor = ApplicationService.preferences.edit();

                    if (selectedData.equals("home") == true || selectedData.equals("") == true) {
                        // Uses the same folder test as above: homeFolder becomes homeFolderServer
                        // plus "home/", or plus the stored name and a slash, such as "site2/".
                        ApplicationService.homeFolder = ApplicationService.homeFolderServer + "home/";
                    } else {
                        ApplicationService.homeFolder = ApplicationService.homeFolderServer + ApplicationService.homePreferences.getString("folderSelected", "") + "/";
                    }

                }

                // Every OK path ends here, so the dialog closes whether or not type matched a
                // branch. Codes 1, 3, 553, 562, 563 and 570 reach this point with no other work.
                finish();
            }
        });

        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing without setResult gives the caller RESULT_CANCELED, so codes 555 and 564
                // return RESULT_OK only through the OK button.
                finish();
            }
        });
    }

    private void restartApp() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mStartActivity = new Intent(getApplicationContext(), SplashScreen.class);
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
                Context context = getApplicationContext();
                FileManager.getContext();
                AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        }, 200);
    }

    private void processRequest(Bundle data, int messagePopUp) {
        // Stored before the switch so the OK listener sees the code even when no case below
        // matches it.
        type = messagePopUp;
        switch (messagePopUp) {
            case 1: // upload still in progress
                // Each one-button notice hides denyButton, which leaves OK as a plain close.
                title.setVisibility(View.GONE);
                denyButton.setVisibility(View.GONE);
                String message = "Bạn cần chờ quá trình upload hiện tại hoàn tất";
                confirm.setText(message);
                break;
            // Both buttons stay visible; OK cancels the upload.
            case 2: // confirm cancel upload

                title.setVisibility(View.GONE);
                confirm.setText("Bạn có chắc chắn muốn dừng upload không?");
                break;

            case 3: // warning
                title.setVisibility(View.GONE);
                denyButton.setVisibility(View.GONE);
                confirm.setText(ApplicationService.languageManager.getValue("warning_notice"));
                break;

            case 554: // go out home
                positionFunction = data.getInt("POSITION");
                title.setVisibility(View.GONE);
                String homeName = String.format(Locale.US, "\"%s\"", "Rời khỏi nhà");
                // The quoted fixed label fills the format specifier of the localized template;
                // Locale.US keeps the formatting independent of the device locale.
                String getOutHomeMsg = String.format(Locale.US, ApplicationService.languageManager.getValue("get_out_home"), homeName);
                confirm.setText(getOutHomeMsg);
                break;

            case 553: // upload music disabled
                title.setVisibility(View.GONE);
                denyButton.setVisibility(View.GONE);
                String uploadTitleName = String.format(Locale.US, "\"%s\"", ApplicationService.languageManager.getValue("upload_music"));
                String uploadConfirmMsg = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("disable_upload"), uploadTitleName);
                confirm.setText(uploadConfirmMsg);
                break;

            case 564: // exit app
                title.setVisibility(View.GONE);
                confirm.setText("Bạn có muốn thoát khỏi ứng dụng không?");
                break;

            case 570: // loading select server
                title.setText(ApplicationService.languageManager.getValue("loading_select_server"));
                denyButton.setVisibility(View.GONE);
                confirm.setText("Dữ liệu công trình này đang được sử dụng");
                break;

            case 569: // delete data
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                // OK is relabeled as delete and drawn in red; the same quoted folder name fills
                // both the title template and the body template.
                okButton.setTextColor(Color.parseColor("#ff372d"));
                String folderSelected = String.format(Locale.US, "\"%s\"", DataManagerFragment.folderSelected);
                String deleteDataString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_data_confirm_content"), folderSelected);
                String deleteDataTitle = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_data_confirm_title"), folderSelected);
                title.setText(deleteDataTitle);
                confirm.setText(deleteDataString);
                break;

            case 568: // change data
                okButton.setText(ApplicationService.languageManager.getValue("choose_data_confirm_ok_button"));
                // The quoted folder name fills both templates, so selecting "site2" shows "site2"
                // in quotes in both the title and the body.
                String folderSelected2 = String.format(Locale.US, "\"%s\"", DataManagerFragment.folderSelected);
                String changeWorkTitle = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("choose_data_confirm_title"), folderSelected2);
                title.setText(changeWorkTitle);
                String changeWorkString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("choose_data_confirm_content"), folderSelected2);
                confirm.setText(changeWorkString);
                break;

            case 562: // security_no_camera_dialog
                denyButton.setVisibility(View.GONE);
                // zoneNameString is read when the dialog opens, so the text names whichever zone
                // was set at that moment.
                String zoneName = String.format(Locale.US, "\"%s\"", ApplicationService.zoneNameString);
                String noCameraZone = String.format(Locale.US, ApplicationService.languageManager.getValue("security_no_camera_dialog"), zoneName);
                confirm.setText(noCameraZone);
                break;

            case 539: // delete schedule
                title.setVisibility(View.GONE);
                denyButton.setVisibility(View.VISIBLE);

                // The name is only shown, while the id is what the OK branch passes to
                // deleteSchedule. A missing extra gives null, which String.format prints as "null"
                // inside the quotes.
                scheduleName = data.getString("SCHEDULE_NAME");
                scheduleId = data.getString("SCHEDULE_ID");
                String stringName = String.format(Locale.US, "\"%s\"", scheduleName);
                String deleteSchedule = String.format(Locale.US, ApplicationService.languageManager.getValue("delete_schedule_confirm"), stringName);
                confirm.setText(deleteSchedule);
                break;

            case 533: // delete song
                title.setVisibility(View.GONE);
                denyButton.setVisibility(View.VISIBLE);
                // Both names are kept for deleteSong on OK; only the song name appears in the
                // message.
                playlistName = data.getString("PLAYLIST_NAME");
                songName = data.getString("SONG_NAME");

                String nameTitle = String.format(Locale.US, "\"%s\"", songName);
                String deleteSong = String.format(Locale.US, ApplicationService.languageManager.getValue("delete_song_confirm"), nameTitle);
                confirm.setText(deleteSong);
                break;

            case 530: // delete playlist
                title.setVisibility(View.GONE);
                denyButton.setVisibility(View.VISIBLE);
                // The playlist name serves both as the quoted text and as the folder that
                // deleteFolder removes on OK.
                playlistName = data.getString("PLAYLIST_NAME");

                String playlistTitle = String.format(Locale.US, "\"%s\"", playlistName);
                String deletePlaylist = String.format(Locale.US, ApplicationService.languageManager.getValue("delete_playlist_confirm"), playlistTitle);
                confirm.setText(deletePlaylist);
                break;

            case 563: // security log empty
                denyButton.setVisibility(View.GONE);
                // Adds a period to the localized text instead of formatting it.
                String camera_no_log = ApplicationService.languageManager.getValue("security_log_no_log") + ".";
                confirm.setText(camera_no_log);
                break;

            // This case only builds the question; on OK the caller receives RESULT_OK and acts on
            // it.
            case 555: // enable widget notification
                title.setVisibility(View.GONE);
                String notifyWidget = String.format(Locale.US, "\"%s\"",
                        ApplicationService.languageManager.getValue("notify_widget"));
                String confirmEnableNotify = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("confirm_enable_notify"), notifyWidget);
                confirm.setText(confirmEnableNotify);
                break;

        }
    }
}
