/*
 * Shows and edits the two alarm delivery channels for motion monitoring, SMS and push
 * notification, and links to the zone selection screen. onCreateView inflates the layout, binds
 * views in initView, restores both switch states from securityManager in loadData, sets localized
 * labels, and then wires listeners in setAction. The isMessage and isNotify fields mirror the
 * switches and are the only input to updateNoteTextView, so every path that changes a switch sets
 * them before refreshing the note. Back and zone taps replace this fragment inside
 * securityAdvanceFrame, and no back-stack entry is added.
 */
package com.braverex.security.advance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.List;

public class MonitorSettingFragment extends Fragment {
    private TextView title;
    private TextView messageText;
    private TextView notifyText;
    private TextView zoneText;
    private SwitchButton messageSwitch;
    private SwitchButton notifySwitch;
    private RelativeLayout zoneLayout;
    private ImageView backButton;
    private TextView noteTextView;
    private TextView countZoneTextView;

    /**
     * Mirror the switch states. loadData seeds them from securityManager and each check listener
     * overwrites them, so updateNoteTextView never reads the widgets directly.
     */
    private boolean isMessage = false;
    private boolean isNotify = false;

    /**
     * Held in fields so loadData can detach and reattach the same listener instance around
     * setChecked.
     */
    private CompoundButton.OnCheckedChangeListener messageListener;
    private CompoundButton.OnCheckedChangeListener notifyListener;

    /**
     * The argument bundle is empty, so the fragment reads all its state from ApplicationService
     * when its view is created.
     */
    public static MonitorSettingFragment newInstance() {
        Bundle args = new Bundle();
        MonitorSettingFragment fragment = new MonitorSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.monitor_setting, container, false);
        initView(view);
        // loadData runs before setAction, so the first setChecked calls happen while no check
        // listener is attached yet and cannot write back to securityManager. Only later user
        // toggles reach the enable calls.
        loadData();
        title.setText(ApplicationService.languageManager.getValue("security_monitor_setting"));
        messageText.setText(ApplicationService.languageManager.getValue("security_sms"));
        notifyText.setText(ApplicationService.languageManager.getValue("security_notify"));
        zoneText.setText(ApplicationService.languageManager.getValue("monitor_select_zone"));
        setAction();
        return view;
    }

    private void initView(View view) {
        title = view.findViewById(R.id.title);
        messageText = view.findViewById(R.id.messageText);
        notifyText = view.findViewById(R.id.notifyText);
        zoneText = view.findViewById(R.id.zoneText);
        messageSwitch = view.findViewById(R.id.messageSwitch);
        notifySwitch = view.findViewById(R.id.notifySwitch);
        backButton = view.findViewById(R.id.backButton);
        zoneLayout = view.findViewById(R.id.zoneLayout);
        countZoneTextView = view.findViewById(R.id.countZoneTextView);
        noteTextView = view.findViewById(R.id.noteTextView);

        messageText.setTypeface(FontManager.textRegularFont);
        notifyText.setTypeface(FontManager.textRegularFont);
        zoneText.setTypeface(FontManager.textRegularFont);
        noteTextView.setTypeface(FontManager.textRegularFont);
        title.setTypeface(FontManager.textMediumFont);
        // countZone is evaluated only here, when the view is built. For example, 3 selected zones
        // gives "3" directly followed by the localized zone word, with no separator added.
        countZoneTextView.setText(countZone() + ApplicationService.languageManager.getValue("zone"));
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds a new AdvanceFragment to replace this one, using animations that run in
                // the opposite direction to the zone link's.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                transaction.replace(R.id.securityAdvanceFrame, AdvanceFragment.newInstance());
                transaction.commit();

            }
        });

        messageListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    // The flag is sent as 1 for on and 0 for off, which matches loadData treating
                    // any nonzero stored value as on.
                    ApplicationService.securityManager.enableSMSMonitor(1);
                } else {
                    ApplicationService.securityManager.enableSMSMonitor(0);
                }
                isMessage = b; // Update the isMessage status
                updateNoteTextView(); // Call updateNoteTextView each time there's a change
            }
        };
        messageSwitch.setOnCheckedChangeListener(messageListener);

        notifyListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ApplicationService.securityManager.enablePushNotifyMonitor(1);
                } else {
                    ApplicationService.securityManager.enablePushNotifyMonitor(0);
                }
                isNotify = b; // Update the isNotify status
                updateNoteTextView(); // Call updateNoteTextView each time there's a change
            }
        };
        notifySwitch.setOnCheckedChangeListener(notifyListener);

        zoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // Leaving for ZoneSettingFragment destroys this view, so countZone runs again only
                // when a new view of this fragment is created.
                transaction.replace(R.id.securityAdvanceFrame, ZoneSettingFragment.newInstance());
                transaction.commit();

            }
        });
    }

    /**
     * Walks the full zone list from securityManager and counts the items whose isSelected is true.
     * An empty list yields 0.
     */
    private int countZone() {
        int num = 0;
        List<SecurityZoneItem> zones = ApplicationService.securityManager.getSecurityZones();
        for (SecurityZoneItem item : zones) {
            if (item.isSelected()) {
                num++;
            }
        }
        return num;
    }

    /**
     * Each switch has its listener detached before setChecked, so restoring the stored state is
     * not handled as a user toggle that would call the enable methods. The stored listener is then
     * put back.
     */
    private void loadData() {
        // Get the current value of sms status
        isMessage = ApplicationService.securityManager.getSendSmsMonitor() != 0;
        messageSwitch.setOnCheckedChangeListener(null);
        messageSwitch.setChecked(isMessage);
        messageSwitch.setOnCheckedChangeListener(messageListener);

        // Get the current value of push notify status
        isNotify = ApplicationService.securityManager.getPushNotifyMonitor() != 0;
        notifySwitch.setOnCheckedChangeListener(null);
        notifySwitch.setChecked(isNotify);
        notifySwitch.setOnCheckedChangeListener(notifyListener);

        updateNoteTextView(); // Update noteTextView when data is loaded
    }

    /**
     * Maps the two flags to one of four fixed sentences: both on, notify only, SMS only, or both
     * off. The branches cover every combination, so the empty initial value is always replaced.
     * Unlike the other labels, the text is hardcoded and not fetched from languageManager.
     */
    private void updateNoteTextView() {
        String alertText = "";

        if (isMessage && isNotify) {
            alertText = "Hệ thống sẽ gửi tin nhắn và gửi thông báo khi phát hiện chuyển động tại các khu vực được chọn.";
        } else if (!isMessage && isNotify) {
            alertText = "Hệ thống sẽ gửi thông báo khi phát hiện chuyển động tại các khu vực được chọn.";
        } else if (isMessage && !isNotify) {
            alertText = "Hệ thống sẽ gửi tin nhắn khi phát hiện chuyển động tại các khu vực được chọn.";
        } else if (!isMessage && !isNotify) {
            alertText = "Hệ thống không gửi tin nhắn và không gửi thông báo khi phát hiện chuyển động.";
        }

        noteTextView.setText(alertText);
    }
}
