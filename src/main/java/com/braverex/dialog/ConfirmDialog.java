/*
 * Shows a confirmation popup as an Activity, with its texts and its accept action chosen by an
 * integer code passed in the launching Intent. onCreate inflates the layout, init binds and labels
 * the views, and setAction attaches both button listeners. Only after that does processRequest
 * read the code, store it in type, and fill in the texts and any per-code fields such as
 * playlistName, scheduleId or positionFunction. On a click, the listeners branch on that same
 * stored type to call a manager, post to a static handler in ApplicationService, or set a result
 * for the caller, and then finish. Both switch blocks must therefore agree on the codes and on the
 * extras each code needs.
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

import com.braverex.context.ContextDetailFragment;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.network.RequestManager;
import com.braverex.schedules.SchedulesMainFragment;
import com.braverex.setting.DataManagerFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.util.Calendar;
import java.util.Locale;

/**
 * Runs as a dialog-styled Activity. A code that processRequest has no case for keeps the labels
 * from init and whatever confirm text the layout defines, and pressing accept for it only closes
 * the dialog.
 */
public class ConfirmDialog extends Activity {

    private Button okButton;
    private Button denyButton;
    private TextView title;
    private TextView confirm;
    /**
     * Filled from the PLAYLIST_NAME extra for codes 530 and 533 and read later by the accept
     * listener as an argument for the request manager.
     */
    private String playlistName;
    /**
     * Read from SCHEDULE_NAME for code 539 only to build the prompt. The accept action uses
     * scheduleId instead.
     */
    private String scheduleName;
    private String scheduleId;
    private String songName;
    /**
     * Copy of the MESSAGE_POPUP extra. Both click listeners branch on it, which works because
     * processRequest sets it inside onCreate, before any click can happen.
     */
    private int type;
    /**
     * Taken from the POSITION extra for codes 11, 12, 554, 565 and 566. It is passed to
     * activateFunction for 554 and 565, and sent as Message.obj for 11 and 12.
     */
    private int positionFunction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swaps the window background for a transparent drawable, so only the layout's own shape
        // is drawn over the previous screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.confirm_dialog);

        // Touches outside the window do not close it, so a button press is the way through which
        // the per-code actions and results are reached.
        this.setFinishOnTouchOutside(false);

        // Views must be bound before processRequest writes to them. The listeners can be attached
        // before type is known because they read it only when clicked.
        init();
        setAction();

        // getExtras returns null when the Intent carries no extras, so every launcher must supply
        // at least MESSAGE_POPUP. A missing key makes getInt return 0, which matches no case.
        Bundle bundle = getIntent().getExtras();
        int messageId = bundle.getInt("MESSAGE_POPUP");
        processRequest(bundle, messageId);
    }

    /**
     * Binds the four views and gives them default localized labels and typefaces. processRequest
     * may later replace the title, button texts or colors per code, so these defaults only remain
     * for codes that leave them alone.
     */
    private void init() {
        title = findViewById(R.id.title);
        confirm = findViewById(R.id.confirm);
        okButton = findViewById(R.id.okButton);
        denyButton = findViewById(R.id.denyButton);

        // Text comes from the shared languageManager lookups, so the dialog follows the app's
        // selected language for every label set here.
        okButton.setText(ApplicationService.languageManager.getValue("accept"));
        title.setText(ApplicationService.languageManager.getValue("notification"));
        denyButton.setText(ApplicationService.languageManager.getValue("cancel"));

        // set font
        title.setTypeface(FontManager.textBoldFont);
        confirm.setTypeface(FontManager.textRegularFont);
        okButton.setTypeface(FontManager.textSemiboldFont);
        denyButton.setTypeface(FontManager.textRegularFont);
    }

    private void setAction() {

        // Dispatches on the stored code. Whatever branch runs, or none, control reaches finish(),
        // so codes without a branch here, such as 1, 3, 553 or 997, simply close the popup.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 530) {
                    // playlistName here is the value captured from the bundle in processRequest;
                    // the second argument is passed as the literal 0.
                    RequestManager.getRequestManager().deleteFolder(playlistName, 0);
                } else if (type == 533) {
                    // Both the song and its playlist come from the extras read for code 533. The
                    // full song name is sent, not the display form with ".mp3" removed.
                    RequestManager.getRequestManager().deleteSong(songName, playlistName, 0);
                } else if (type == 539) {
                    // Sends scheduleId from the SCHEDULE_ID extra; scheduleName was used only for
                    // the prompt text.
                    RequestManager.getRequestManager().deleteSchedule(scheduleId);
                } else if (type == 554) {
                    // Codes 554 and 565 run the same vibration and activateFunction call on the
                    // active room; they differ only in the prompt text built in processRequest.
                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.homeService.activateFunction(ApplicationService.activeRoom,
                            positionFunction, -2, "");
                } else if (type == 565) {
                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.homeService.activateFunction(ApplicationService.activeRoom,
                            positionFunction, -2, "");
                } else if (type == 566) {
                    ApplicationService.vibrateSoundService.vibrate();
                    // Code 566 sends the shared importantContextItem rather than anything read
                    // from this dialog's extras.
                    ApplicationService.contextService.sendCommand(ApplicationService.importantContextItem);
                } else if (type == 555) {
                    // For 555, 556, 564 and 113 this dialog only reports the choice. The caller
                    // that started it for a result receives RESULT_OK here, and the deny listener
                    // reports RESULT_CANCELED.
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_OK, returnIntent);
                } else if (type == 556) {
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_OK, returnIntent);
                } else if (type == 2) {
                    // only cancel an upload when a folder is being uploaded
                    if (!ApplicationService.FOLDER.equals("")) {
                        Message cancelMsg = new Message();
                        ApplicationService.cancelUploadHandler.sendMessage(cancelMsg);
                    }
                    // The hide message and message 543 are posted whether or not a cancel message
                    // was sent just above.
                    Message hideMsg = new Message();
                    ApplicationService.hideUploadIconHandler.sendMessage(hideMsg);

                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.appHandler.sendEmptyMessage(543);
                } else if (type == 564) {
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_OK, returnIntent);
                } else if (type == 568) {
                    // The folder chosen in the data manager screen is stored and committed before
                    // message 6 is sent, so the settings handler runs after the value is written.
                    ApplicationService.homeEditor.putString("folderSelected", DataManagerFragment.folderSelected);
                    ApplicationService.homeEditor.commit();
                    ApplicationService.settingActivityHandler.sendEmptyMessage(6);
                } else if (type == 569) {
                    // Code 569 only posts message 1. The deletion itself is left to whatever
                    // addDataHandler does with it.
                    ApplicationService.addDataHandler.sendEmptyMessage(1);
                } else if (type == 573) {
                    // Code 573 posts message 62 to the context screen's handler; the context name
                    // was read from ContextDetailFragment only to build the prompt.
                    ApplicationService.contextFragmentHandler.sendEmptyMessage(62);
                } else if (type == 705) {
                    ApplicationService.securityService.turnOffSiren();
                } else if (type == 11) {
                    Message msg = new Message();
                    msg.what = 1;
                    // The int is autoboxed to an Integer, so the receiving handler has to cast
                    // msg.obj to Integer.
                    msg.obj = positionFunction;
                    ApplicationService.scheduleListFragmentHandler.sendMessage(msg);
                } else if (type == 12) {
                    Message msg = new Message();
                    // Code 12 mirrors 11 but goes to the main schedules handler with its
                    // DELETE_SCHEDULE constant as what.
                    msg.what = SchedulesMainFragment.DELETE_SCHEDULE;
                    msg.obj = positionFunction;
                    ApplicationService.mainSchedulesHandler.sendMessage(msg);
                } else if (type == 113) {
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_OK, returnIntent);
                } else if (type == 574){
                    // This branch and the next two skip the send when their handler field is null.
                    // The other branches dereference their handlers directly and so need them set
                    // beforehand.
                    if (ApplicationService.ruleHandler != null){
                        ApplicationService.ruleHandler.sendEmptyMessage(1);
                    }
                } else if (type == 575){
                    if (ApplicationService.appHandler != null){
                        ApplicationService.appHandler.sendEmptyMessage(575);
                    }
                } else if (type == 576){
                    if (ApplicationService.appHandler != null){
                        ApplicationService.appHandler.sendEmptyMessage(576);
                    }
                } else if (type == 582) {
                    // Code 582 vibrates and then asks the security manager for its temporary
                    // disable. The wording shown for it was chosen by isAutoTurnOnWarning.
                    ApplicationService.vibrateSoundService.vibrate();
                    ApplicationService.securityManager.disableTemporary();
                } else if (type == 998) {
                    ApplicationService.deleteHandler.sendEmptyMessage(1);
                }
                // Runs after every branch, including codes with no match, so the popup always
                // closes once accept is pressed.
                finish();
            }
        });

        // Only 555, 564 and 556 set RESULT_CANCELED explicitly. For other codes nothing is set,
        // and an Activity's result stays canceled by default, so 113 also reports cancel.
        denyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 555) {
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_CANCELED, returnIntent);
                } else if (type == 564) {
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_CANCELED, returnIntent);
                } else if (type == 556) {
                    Intent returnIntent = new Intent();
                    ConfirmDialog.this.setResult(Activity.RESULT_CANCELED, returnIntent);
                }
                // Every deny press closes the popup; no code has any action beyond the result set
                // above.
                finish();
            }
        });
    }

    private void restartApp() {
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            public void run() {
                Intent mStartActivity = new Intent(getApplicationContext(),
                        SplashScreen.class);
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(getApplicationContext(),
                        mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) getApplicationContext().getSystemService(
                        Context.ALARM_SERVICE);
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }
        }, 200);
    }

    /**
     * Stores the code in type first, so even codes without a case still reach the accept listener.
     * Each case then adjusts visibility, labels and colors, and reads the extras it needs from the
     * bundle into fields that the listeners use later.
     */
    private void processRequest(Bundle bundle, int messageId) {
        type = messageId;
        switch (messageId) {
            case 1: {
                // Single-button prompts hide the deny button with GONE, so the layout collapses to
                // the accept button only.
                denyButton.setVisibility(View.GONE);
                // This text is a fixed literal and is not looked up through languageManager like
                // most other prompts.
                confirm.setText("Bạn cần chờ quá trình upload hiện tại hoàn tất");
            }
            break;
            case 2: {
                confirm.setText("Bạn có chắc chắn muốn dừng upload không?");
            }
            break;
            case 3: {
                denyButton.setVisibility(View.GONE);
                confirm.setText(ApplicationService.languageManager.getValue("warning_notice"));
            }
            break;
            case 11: {
                // Cases 11 and 12 build identical screens; they differ only in which handler the
                // accept listener notifies.
                positionFunction = bundle.getInt("POSITION");
                denyButton.setVisibility(View.VISIBLE);
                title.setText(ApplicationService.languageManager.getValue("notification"));
                confirm.setText(ApplicationService.languageManager.getValue("schedule_confirm_delete"));
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                // The accept button is relabeled to the localized delete text and colored red for
                // this deletion prompt.
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
            }
            break;
            case 12: {
                positionFunction = bundle.getInt("POSITION");
                denyButton.setVisibility(View.VISIBLE);
                title.setText(ApplicationService.languageManager.getValue("notification"));
                confirm.setText(ApplicationService.languageManager.getValue("schedule_confirm_delete"));
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
            }
            break;
            case 530: {
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                denyButton.setVisibility(View.VISIBLE);
                playlistName = bundle.getString("PLAYLIST_NAME");
                // The count defaults to 0 when the extra is absent, which selects the
                // no_song_deleted text instead of the count message.
                int countSong = bundle.getInt("COUNT_SONG_IN_PLAYLIST", 0);
                // The name is wrapped in double quotes and placed into the template's %s. For a
                // playlist named Chill the argument becomes "Chill"; a null name prints as "null".
                String formatPlaylist = String.format(Locale.US, "\"%s\"",
                        playlistName);
                title.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_playlist_confirm"),
                        formatPlaylist));
                if (countSong == 0) {
                    confirm.setText(ApplicationService.languageManager.getValue("no_song_deleted"));
                } else {
                    // The count is prefixed with no separator, so for countSong 3 the text starts
                    // with "3" followed directly by the localized string.
                    confirm.setText(countSong
                            + ApplicationService.languageManager.getValue("confirm_delete_playlist"));
                }
            }
            break;
            case 533: {
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                denyButton.setVisibility(View.VISIBLE);
                playlistName = bundle.getString("PLAYLIST_NAME");
                songName = bundle.getString("SONG_NAME");
                // SONG_NAME must be present, since replace is called on it. Every ".mp3" is
                // removed for display, so "track.mp3" shows as "track".
                String displaySong = songName.replace(".mp3", "");
                String formatSong = String.format(Locale.US, "\"%s\"",
                        displaySong);
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_song_confirm"),
                        formatSong));
            }
            break;
            case 539: {
                denyButton.setVisibility(View.VISIBLE);
                scheduleName = bundle.getString("SCHEDULE_NAME");
                scheduleId = bundle.getString("SCHEDULE_ID");
                // A missing SCHEDULE_NAME extra shows as the quoted word null in the prompt.
                String formatSchedule = String.format(Locale.US, "\"%s\"",
                        scheduleName);
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_schedule_confirm"),
                        formatSchedule));
            }
            break;
            case 553: {
                denyButton.setVisibility(View.GONE);
                // The localized upload_music label is quoted and inserted into the disable_upload
                // template.
                String uploadString = String.format(Locale.US, "\"%s\"",
                        ApplicationService.languageManager.getValue("upload_music"));
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("disable_upload"),
                        uploadString));
            }
            break;
            case 554: {
                positionFunction = bundle.getInt("POSITION");
                // Code 554 quotes a fixed literal, while 565 and 566 quote the FUNCTION_NAME
                // extra; all three use the get_out_home template.
                String data = "Ra khỏi nhà";
                String formatSchedule = String.format(Locale.US, "\"%s\"",
                        data);
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("get_out_home"),
                        formatSchedule));
            }
            break;
            case 565: {
                positionFunction = bundle.getInt("POSITION");
                // A missing FUNCTION_NAME gives null, which the format call prints as the text
                // null inside the quotes.
                String functionName = bundle.getString("FUNCTION_NAME");
                String data = functionName;
                String formatSchedule = String.format(Locale.US, "\"%s\"",
                        data);
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("get_out_home"),
                        formatSchedule));
            }
            break;
            case 566: {
                positionFunction = bundle.getInt("POSITION");
                String functionName = bundle.getString("FUNCTION_NAME");
                String data = functionName;
                String formatSchedule = String.format(Locale.US, "\"%s\"",
                        data);
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("get_out_home"),
                        formatSchedule));
            }
            break;
            case 562: {
                denyButton.setVisibility(View.GONE);
                // The zone name comes from the shared ApplicationService.zoneNameString and is
                // quoted before being inserted into the template.
                String zoneName = String.format(Locale.US, "\"%s\"",
                        ApplicationService.zoneNameString);
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue(
                                "security_no_camera_dialog"),
                        zoneName));
            }
            break;
            case 563: {
                denyButton.setVisibility(View.GONE);
                confirm.setText(
                        ApplicationService.languageManager.getValue("security_log_no_log") + ".");
            }
            break;
            case 564: {
                // Code 564 keeps both buttons, and the caller learns the answer only through the
                // result set by the listeners.
                confirm.setText("Bạn có muốn thoát khỏi ứng dụng không?");
            }
            break;
            case 555: {
                // Codes 555 and 556 share the confirm_enable_notify template and differ only in
                // the quoted subject they insert.
                String metroCityString = String.format(Locale.US, "\"%s\"",
                        ApplicationService.languageManager.getValue("notify_widget"));
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("confirm_enable_notify"),
                        metroCityString));
            }
            break;
            case 556: {
                String runningModeString = String.format(Locale.US, "\"%s\"",
                        ApplicationService.languageManager.getValue("underground_running_mode"));
                confirm.setText(String.format(Locale.US,
                        ApplicationService.languageManager.getValue("confirm_enable_notify"),
                        runningModeString));
            }
            break;
            case 705: {
                // The accept button gets the turn-off label and red color, and the title is
                // replaced for the siren prompt.
                okButton.setText(ApplicationService.languageManager.getValue("turn_off_button"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                title.setText(ApplicationService.languageManager.getValue("turn_off_siren"));
                confirm.setText(
                        ApplicationService.languageManager.getValue("confirm_turn_off_siren"));
            }
            break;
            case 113: {
                // Both buttons are relabeled for the update prompt. Deny leaves the default
                // canceled result, while accept returns RESULT_OK.
                denyButton.setVisibility(View.VISIBLE);
                title.setText(
                        ApplicationService.languageManager.getValue("software_update"));
                confirm.setText(
                        ApplicationService.languageManager.getValue("software_update_confirm"));
                okButton.setText(ApplicationService.languageManager.getValue("software_update_now"));
                denyButton.setText(
                        ApplicationService.languageManager.getValue("software_update_later"));
            }
            break;
            case 568: {
                okButton.setText(
                        ApplicationService.languageManager.getValue("choose_data_confirm_ok_button"));
                // The same quoted folder name is inserted into both the title and the content
                // templates.
                String zoneString = String.format(Locale.US, "\"%s\"",
                        DataManagerFragment.folderSelected);
                String titleString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("choose_data_confirm_title"),
                        zoneString);
                title.setText(titleString);
                String contentString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("choose_data_confirm_content"),
                        zoneString);
                confirm.setText(contentString);
            }
            break;
            case 571: {
                denyButton.setVisibility(View.GONE);
                // Single-button fixed literal shown while a download is still in progress.
                confirm.setText("Bạn cần chờ quá trình tải dữ liệu hoàn tất để chọn dữ liệu sử dụng");
            }
            break;
            case 570: {
                // The title is replaced with the loading_select_server text while the body is a
                // fixed literal.
                title.setText(
                        ApplicationService.languageManager.getValue("loading_select_server"));
                denyButton.setVisibility(View.GONE);
                confirm.setText(
                        "Dữ liệu công trình này đang được sử dụng");
            }
            break;
            case 569: {
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                // Uses the same static folderSelected as code 568, but with the delete templates
                // and a red accept button.
                String zoneString = String.format(Locale.US, "\"%s\"",
                        DataManagerFragment.folderSelected);
                String titleString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_data_confirm_title"),
                        zoneString);
                title.setText(titleString);
                String contentString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_data_confirm_content"),
                        zoneString);
                confirm.setText(contentString);
            }
            break;
            case 573: {
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                // The name comes from the static ContextDetailFragment.contextName, so it must be
                // set before this code is shown.
                String contextName = String.format(Locale.US, "\"%s\"",
                        ContextDetailFragment.contextName);
                String titleString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_context_confirm_title"),
                        contextName);
                title.setText(titleString);
                String contentString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue(
                                "delete_context_confirm_content"),
                        contextName);
                confirm.setText(contentString);
            }
            break;
            case 574: {
                // Both the title and the rule text change for this code. Accept posts to
                // ruleHandler only if that handler exists.
                title.setText("Điều khoản & Điều kiện");
                confirm.setText(ApplicationService.languageManager.getValue("read_rule"));
            }
            break;
            case 575: {
                confirm.setText("Bạn phải cấp quyền thay đổi hệ thống của thiết bị android.");
            }
            break;
            case 576: {
                confirm.setText("Khi thay đổi âm lượng thông báo sẽ thay đổi âm lượng thông báo của điện thoại này.");
            }
            break;
            case 997: {
                denyButton.setVisibility(View.GONE);
                confirm.setText(ApplicationService.languageManager.getValue("password_change_failed"));
            }
            break;
            case 580: {
                title.setText(ApplicationService.languageManager.getValue("notification"));
                denyButton.setVisibility(View.GONE);
                // The template is formatted with an empty argument, so any %s in it disappears,
                // and a template without a placeholder is shown unchanged.
                String contentString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("server_password_change_successfully"),
                        "");
                confirm.setText(contentString);
            }
            break;
            case 579: {
                title.setText(ApplicationService.languageManager.getValue("notification"));
                denyButton.setVisibility(View.GONE);
                String contentString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("server_password_change_failed"),
                        "");
                confirm.setText(contentString);
            }
            break;
            case 581: {
                title.setText(ApplicationService.languageManager.getValue("notification"));
                denyButton.setVisibility(View.VISIBLE);
                // The expiry value is concatenated as it is, so its format is whatever
                // ApplicationService.expiredTime holds.
                confirm.setText("Công trình của bạn sẽ hết hạn vào ngày " + ApplicationService.expiredTime);
                okButton.setText(ApplicationService.languageManager.getValue("accept"));
                denyButton.setVisibility(View.GONE);
            }
            break;
            case 582: {
                okButton.setText(ApplicationService.languageManager.getValue("turn_off_button"));
                denyButton.setText(ApplicationService.languageManager.getValue("cancel"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                title.setText(ApplicationService.languageManager.getValue("security_turn_off_warning") + "?");
                // The body text depends on whether the security schedule will re-enable the
                // warning. In that case the freeze duration, converted to a string, is passed
                // together with the auto-turn-on template.
                boolean isAutoTurnOnWarning = isAutoTurnOnWarning();
                if (isAutoTurnOnWarning) {
                    confirm.setText(
                            ApplicationService.initStringFormatWithoutQuotationMarks(ApplicationService.securityManager.getFreezeDuration() + "", ApplicationService.languageManager.getValue("security_confirm_turn_off_warning_with_auto_turn_on")));
                } else {
                    confirm.setText(ApplicationService.languageManager.getValue("security_confirm_turn_off_warning_without_auto_turn_on"));
                }
            }
            break;
            case 999: {
                denyButton.setVisibility(View.GONE);
                confirm.setText(ApplicationService.languageManager.getValue("Password_delete_failed"));
            }
            break;
            case 998: {
                okButton.setText(ApplicationService.languageManager.getValue("delete"));
                okButton.setTextColor(FileManager.getContext().getResources().getColor(R.color.red));
                // Reuses the delete_data_confirm_title template with the localized
                // temporary_password label as the argument, without the quotes that code 569 adds.
                String data = ApplicationService.languageManager.getValue("temporary_password");
                String titleString = String.format(Locale.US,
                        ApplicationService.languageManager.getValue("delete_data_confirm_title"),
                        data);
                title.setText(titleString);
                String contentSt = ApplicationService.languageManager.getValue("temporary_password_deleted");
                confirm.setText(contentSt);
            }
            break;
        }
    }

    /**
     * Returns false when the security schedule is disabled. Otherwise it converts the start, stop
     * and current local time to minutes since midnight, and returns false only when now falls
     * within stop..start inclusive. Example: with start 22:00 (1320) and stop 06:00 (360), 14:30
     * (870) lies between them and gives false, while 23:15 (1395) gives true.
     */
    private boolean isAutoTurnOnWarning() {
        boolean isSchedule = (ApplicationService.securityManager.getScheduleEnabled() != 0);
        if (!isSchedule)
            return false;

        // Schedule times must be "hours:minutes" strings. A value without a colon throws
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException, either of
        // which escapes onCreate.
        int hourStart = Integer.parseInt(ApplicationService.securityManager.getScheduleStartTime().split(":")[0]);
        int minStart = Integer.parseInt(ApplicationService.securityManager.getScheduleStartTime().split(":")[1]);
        int startTime = hourStart * 60 + minStart;

        int hourEnd = Integer.parseInt(ApplicationService.securityManager.getScheduleStopTime().split(":")[0]);
        int minEnd = Integer.parseInt(ApplicationService.securityManager.getScheduleStopTime().split(":")[1]);
        int endTime = hourEnd * 60 + minEnd;

        // Calendar.getInstance uses the device's default time zone, so the comparison is against
        // local wall-clock time.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int min = calendar.get(Calendar.MINUTE);
        int currentTime = hour * 60 + min;

        // Both bounds are inclusive, so at exactly 22:00 or 06:00 in the example above the result
        // is false.
        return !(currentTime <= startTime && currentTime >= endTime);
    }

}
