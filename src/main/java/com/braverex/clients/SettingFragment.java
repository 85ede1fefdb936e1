/*
 * Shows the client settings screen: the phone name row, a done button and an auto blacklist switch
 * with its note. Text comes from ApplicationService.languageManager, and the stored values come
 * from preferences and the security manager. The fragment also publishes a Handler through
 * ApplicationService.aboutFragmentHandler, so other code can refresh the name or show, hide and
 * resync the blacklist row by sending the message codes declared below. Switch changes are written
 * back through securityService, and the matching note text is updated each time.
 */
package com.braverex.clients;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

public class SettingFragment extends Fragment {
    /**
     * Message codes for the handler published in ApplicationService.aboutFragmentHandler; each
     * value selects one case of handleMessage below.
     */
    public static final int CHANGE_PHONE_NAME = 0;
    public static final int SUPPORT_AUTO_BLACKLIST = 1;
    public static final int UPDATE_AUTO_BLACKLIST_STATE = 2;
    public static final int DISABLE_ACCESS = 3;

    private TextView title;

    private RelativeLayout autoBlacklistLayout;
    private TextView autoBlacklistTitle;
    private SwitchButton autoBlacklistSwitch;
    private TextView autoBlacklistNote;
    /**
     * Kept in a field so the UPDATE_AUTO_BLACKLIST_STATE case can detach it while setting the
     * switch from code and then attach it again.
     */
    private CompoundButton.OnCheckedChangeListener autoBlacklistChangeListener;

    private RelativeLayout autoBlacklistNoteLayout;
    private ImageView topLine;
    private ImageView bottomLine;

    private RelativeLayout deviceNameLayout;
    private TextView deviceNameTitle;
    private TextView deviceNameValue;

    private TextView deviceNameNote;

    private TextView doneTextView;

    /**
     * Created in initView on the thread that runs onCreateView, shared through
     * ApplicationService.aboutFragmentHandler, and cleared in onDestroyView.
     */
    private Handler fragmentHandler;

    /**
     * Builds the fragment with an empty arguments bundle; nothing here reads arguments back.
     */
    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.client_setting_fragment, container, false);
        initView(view);
        // setAction must run after initView, because initView may check the switch from stored
        // state. If the change listener were already attached, that initial check would be written
        // straight back through securityService.
        setAction();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Drops queued messages so none reach the destroyed views. The shared static reference is
        // cleared only if it still points at this fragment's handler, which leaves a newer
        // instance's handler in place.
        if (fragmentHandler != null) {
            fragmentHandler.removeCallbacksAndMessages(null);
            if (ApplicationService.aboutFragmentHandler == fragmentHandler) {
                ApplicationService.aboutFragmentHandler = null;
            }
            fragmentHandler = null;
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        title = view.findViewById(androidx.media.R.id.title);

        autoBlacklistLayout = view.findViewById(R.id.autoBlacklistLayout);
        autoBlacklistTitle = view.findViewById(R.id.autoBlacklistTitle);
        autoBlacklistSwitch = view.findViewById(R.id.autoBlacklistSwitch);
        autoBlacklistNote = view.findViewById(R.id.autoBlacklistNote);

        autoBlacklistNoteLayout = view.findViewById(R.id.autoBlacklistNoteLayout);
        topLine = view.findViewById(R.id.topLine);
        bottomLine = view.findViewById(R.id.bottomLine);

        deviceNameLayout = view.findViewById(R.id.deviceNameLayout);
        deviceNameTitle = view.findViewById(R.id.deviceNameTitle);
        deviceNameValue = view.findViewById(R.id.deviceNameValue);

        deviceNameNote = view.findViewById(R.id.deviceNameNote);

        this.doneTextView = view.findViewById(R.id.doneTextView);

        title.setTypeface(FontManager.textMediumFont);
        title.setText(ApplicationService.languageManager.getValue("client_setting_title"));
        deviceNameTitle.setText(ApplicationService.languageManager.getValue("device_name"));
        doneTextView.setText(ApplicationService.languageManager.getValue("complete"));
        deviceNameNote.setText(ApplicationService.languageManager.getValue("note_device_name"));
        autoBlacklistTitle.setText(ApplicationService.languageManager.getValue("auto_blacklist_title"));

        // The stored phone name falls back to ApplicationService.clientName when no phoneName
        // preference exists, and the same value is formatted into the note text.
        deviceNameValue.setText(ApplicationService.homePreferences.getString("phoneName", ApplicationService.clientName));
        deviceNameNote.setText(ApplicationService.getStringNonStatic(ApplicationService.languageManager.getValue("note_device_name"),
                ApplicationService.homePreferences.getString("phoneName", ApplicationService.clientName)));
        updateAutoPermissonNote(false);

        // The auto blacklist row and its two separator lines start hidden unless support was
        // recorded in preferences. The SUPPORT_AUTO_BLACKLIST and DISABLE_ACCESS messages later
        // show or hide these same four views.
        if (!ApplicationService.preferences.getBoolean("isSupportAutoBlacklist", false)) {
            topLine.setVisibility(View.GONE);
            bottomLine.setVisibility(View.GONE);
            autoBlacklistNoteLayout.setVisibility(View.GONE);
            autoBlacklistLayout.setVisibility(View.GONE);
        } else {
            // 0 means auto blacklist is enabled
            if (ApplicationService.securityManager.getAutoBlackList() == 0) {
                autoBlacklistSwitch.setChecked(true);
                updateAutoPermissonNote(true);
            }
        }

        // A Handler built without a Looper binds to the current thread's looper, so messages
        // posted from other threads run here on that thread, where the views may be touched.
        ApplicationService.aboutFragmentHandler = fragmentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case CHANGE_PHONE_NAME:
                        deviceNameValue.setText(ApplicationService.homePreferences.getString("phoneName", ApplicationService.clientName));
                        deviceNameNote.setText(ApplicationService.getStringNonStatic(ApplicationService.languageManager.getValue("note_device_name"),
                                ApplicationService.homePreferences.getString("phoneName", ApplicationService.clientName)));
                        break;
                    case SUPPORT_AUTO_BLACKLIST:
                        topLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                        autoBlacklistNoteLayout.setVisibility(View.VISIBLE);
                        autoBlacklistLayout.setVisibility(View.VISIBLE);
                        break;
                    case UPDATE_AUTO_BLACKLIST_STATE:
                        // The listener is removed while the switch is set from the security
                        // manager's value, so this refresh does not call setAutoBlacklist and
                        // store the same value again.
                        autoBlacklistSwitch.setOnCheckedChangeListener(null);
                        if (ApplicationService.securityManager.getAutoBlackList() == 0) {
                            autoBlacklistSwitch.setChecked(true);
                            updateAutoPermissonNote(true);
                        } else {
                            autoBlacklistSwitch.setChecked(false);
                            updateAutoPermissonNote(false);
                        }
                        autoBlacklistSwitch.setOnCheckedChangeListener(autoBlacklistChangeListener);
                        break;
                    case DISABLE_ACCESS:
                        topLine.setVisibility(View.GONE);
                        bottomLine.setVisibility(View.GONE);
                        autoBlacklistNoteLayout.setVisibility(View.GONE);
                        autoBlacklistLayout.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    private void setAction() {
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing is left to the client activity, which gets message 0 on its handler.
                ApplicationService.clientActivityHandler.sendEmptyMessage(0);
            }
        });

        deviceNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent phoneNameDialog = new Intent(getActivity(), AddPhoneNameDialog.class);
                startActivity(phoneNameDialog);
            }
        });

        autoBlacklistChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The stored flag is inverted relative to the switch: checked stores 0, meaning
                // enabled, and unchecked stores 1.
                int autoBlacklist = isChecked ? 0 : 1;
                ApplicationService.securityService.setAutoBlacklist(autoBlacklist);
                updateAutoPermissonNote(isChecked);
            }
        };
        autoBlacklistSwitch.setOnCheckedChangeListener(autoBlacklistChangeListener);
    }

    /**
     * Only the note text changes here; callers are responsible for the switch position and the
     * stored flag.
     */
    private void updateAutoPermissonNote(boolean isAllow) {
        if (isAllow) {
            autoBlacklistNote.setText(ApplicationService.languageManager.getValue("enable_auto_blacklist_note"));
        } else {
            autoBlacklistNote.setText(ApplicationService.languageManager.getValue("disable_auto_blacklist_note"));
        }
    }
}
