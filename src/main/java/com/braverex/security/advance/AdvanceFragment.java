/*
 * Shows a settings menu that leads to monitor settings, security settings and, when at least one
 * AI box is known, to camera AI and AI event screens. onCreateView inflates the layout, binds the
 * views, applies translated labels, wires the click handlers and then sets a warning badge from
 * the security manager's schedule and zone state. The two menu rows replace the content of the
 * securityAdvanceFrame container with a slide animation, while the two AI rows replace the
 * cameraAIScreen container with a fade. Before opening an AI screen the code points the shared
 * VolleyManager.SERVER_HOST at the first AI box, so network calls made by those screens go to that
 * box.
 */
package com.braverex.security.advance;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.events.EventsFragment;
import com.braverex.security.aiview.main.CameraAIMainFragment;
import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.aisecurity.AIBox;
import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.smarthome.main.R;

public class AdvanceFragment extends Fragment {
    public static final int IDLE_DURATION = 8;
    public static final int WAITING_DURATION_LEVEL_1 = 2;
    public static final int FREEZE_DURATION = 6;
    public static final int WARNING_DURATION = 1;
    public static final int WAITING_DURATION_LEVEL_2 = 3;
    private RelativeLayout monitorSettingLayout;
    private RelativeLayout securitySettingLayout;
    private TextView monitorSetting;
    private TextView securitySetting;
    private TextView title;
    private TextView doneTextView;
    private TextView securityWarnning;
    private RelativeLayout cameraAILayout;
    private RelativeLayout aiEventLayout;

    /**
     * Creates the fragment with an empty arguments Bundle; nothing is read back from it.
     */
    public static AdvanceFragment newInstance() {
        Bundle args = new Bundle();
        AdvanceFragment fragment = new AdvanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must bind the fields before the labels, listeners and badge below use them.
        View view = inflater.inflate(R.layout.advance_setting, container, false);
        initView(view);
        // Labels are set only when a language manager exists; otherwise the texts from the layout
        // stay.
        if (ApplicationService.languageManager != null) {
            title.setText(ApplicationService.languageManager.getValue("device_setting_title"));
            monitorSetting.setText(ApplicationService.languageManager.getValue("security_monitor_setting"));
            securitySetting.setText(ApplicationService.languageManager.getValue("security_setting"));
            doneTextView.setText(ApplicationService.languageManager.getValue("complete"));
        }
        setAction();
        updateUI();
        return view;
    }

    private void initView(View view) {
        title = view.findViewById(R.id.title);
        monitorSetting = view.findViewById(R.id.monitorSetting);
        securitySetting = view.findViewById(R.id.securitySetting);
        doneTextView = view.findViewById(R.id.doneTextView);
        monitorSettingLayout = view.findViewById(R.id.monitorSettingLayout);
        securitySettingLayout = view.findViewById(R.id.securitySettingLayout);
        securityWarnning = view.findViewById(R.id.securityWarnning);
        cameraAILayout = view.findViewById(R.id.cameraAILayout);
        aiEventLayout = view.findViewById(R.id.aiEventLayout);
        // With no AI boxes, the camera AI and AI event rows are set to GONE and take no space.
        // Their click handlers read the box list again on each click.
        if(ApplicationService.aiSecurityService.getAiBoxes().size() == 0) {
            cameraAILayout.setVisibility(View.GONE);
            aiEventLayout.setVisibility(View.GONE);
        }

        monitorSetting.setTypeface(FontManager.textRegularFont);
        securitySetting.setTypeface(FontManager.textRegularFont);
        doneTextView.setTypeface(FontManager.textRegularFont);
        title.setTypeface(FontManager.textMediumFont);

    }

    private void setAction() {
        doneTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The done text only posts message 9 to the shared app handler, and nothing is
                // sent while that handler is not set.
                if (ApplicationService.appHandler != null)
                    ApplicationService.appHandler.sendEmptyMessage(9);
            }
        });
        monitorSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // replace removes whatever securityAdvanceFrame holds, this menu included; no back
                // stack entry is added.
                fragmentTransaction.replace(R.id.securityAdvanceFrame, MonitorSettingFragment.newInstance());
                fragmentTransaction.commit();
            }
        });
        securitySettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                fragmentTransaction.replace(R.id.securityAdvanceFrame, SecurityMainFragment.newInstance());
                fragmentTransaction.commit();
            }
        });
        cameraAILayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first AI box is used, even when several are known.
                if(ApplicationService.aiSecurityService.getAiBoxes().size() > 0) {
                    AIBox aiBox = ApplicationService.aiSecurityService.getAiBoxes().get(0);
                    VolleyManager.SERVER_HOST = "http://" + aiBox.getIp() + ":" + aiBox.getPort();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    fragmentTransaction.replace(R.id.cameraAIScreen, CameraAIMainFragment.newInstance(aiBox));
                    fragmentTransaction.commit();
                }
            }
        });
        aiEventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ApplicationService.aiSecurityService.getAiBoxes().size() > 0) {
                    AIBox aiBox = ApplicationService.aiSecurityService.getAiBoxes().get(0);
                    VolleyManager.SERVER_HOST = "http://" + aiBox.getIp() + ":" + aiBox.getPort();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setCustomAnimations(R.anim.fadein, R.anim.fadeout);
                    // EventsFragment gets no box, only the SERVER_HOST set just above.
                    fragmentTransaction.replace(R.id.cameraAIScreen, EventsFragment.newInstance());
                    fragmentTransaction.commit();
                }
            }
        });
    }

    /**
     * Counts two possible problems, the schedule being off and at least one zone being disabled,
     * and shows that count on the warning badge, or hides the badge when the count is zero.
     */
    private void updateUI() {
        boolean isScheduleEnable = ApplicationService.securityManager.getScheduleEnabled() != 0;
        boolean isZoneDisable = false;
        // One disabled zone is enough; an empty zone list leaves isZoneDisable false.
        for (SecurityZoneItem zoneItem : ApplicationService.securityManager.getIsSecurityZones()) {
            if (!zoneItem.isEnable()) {
                isZoneDisable = true;
            }
        }
        // Both problems: schedule off and a zone disabled, so the badge shows 2.
        if (!isScheduleEnable && isZoneDisable) {
            securityWarnning.setVisibility(View.VISIBLE);
            securityWarnning.setText("2");
        } else if (isScheduleEnable && !isZoneDisable) {
            // Neither problem, with the schedule on and every zone enabled, so the badge is
            // hidden.
            if (isScheduleEnable && !isZoneDisable) {
                securityWarnning.setVisibility(View.GONE);
            }
        } else {
            // Exactly one problem is left here, e.g. schedule on with a zone disabled, or schedule
            // off with all zones enabled, so the badge shows 1.
            securityWarnning.setVisibility(View.VISIBLE);
            securityWarnning.setText("1");
        }
    }
}
