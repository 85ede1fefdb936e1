/*
 * Shows a settings menu with two rows, monitor settings and security settings, each opening its
 * own screen in the securityAdvanceFrame container. onCreateView inflates the advance_setting
 * layout, binds the views, sets translated labels and then wires the two row listeners. It sets no
 * warning badge, shows no AI rows and gives the done text no click handler.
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
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

public class AdvanceFragmentOld extends Fragment {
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

    /**
     * Creates the fragment with an empty arguments Bundle; nothing is read back from it.
     */
    public static AdvanceFragmentOld newInstance() {
        Bundle args = new Bundle();
        AdvanceFragmentOld fragment = new AdvanceFragmentOld();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.advance_setting, container, false);
        initView(view);
        // ApplicationService.languageManager is used directly here, so it must be set before this
        // view is created.
        title.setText(ApplicationService.languageManager.getValue("device_setting_title"));
        monitorSetting.setText(ApplicationService.languageManager.getValue("security_monitor_setting"));
        securitySetting.setText(ApplicationService.languageManager.getValue("security_setting"));
        doneTextView.setText(ApplicationService.languageManager.getValue("complete"));
        setAction();
        return view;
    }

    /**
     * Binds the views and sets fonts; it has to run before setAction, which attaches listeners to
     * the row layouts bound here. The done text gets no font here.
     */
    private void initView(View view) {
        title = view.findViewById(R.id.title);
        doneTextView = view.findViewById(R.id.doneTextView);
        monitorSetting = view.findViewById(R.id.monitorSetting);
        securitySetting = view.findViewById(R.id.securitySetting);
        monitorSettingLayout = view.findViewById(R.id.monitorSettingLayout);
        securitySettingLayout = view.findViewById(R.id.securitySettingLayout);
        monitorSetting.setTypeface(FontManager.textRegularFont);
        securitySetting.setTypeface(FontManager.textRegularFont);
        title.setTypeface(FontManager.textMediumFont);

    }

    /**
     * Both handlers slide the new screen in from the right and add no back stack entry.
     */
    private void setAction() {
        monitorSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // Replacing the container removes this menu from it, and each click creates a
                // fresh MonitorSettingFragment.
                fragmentTransaction.replace(R.id.securityAdvanceFrame, MonitorSettingFragment.newInstance());
                fragmentTransaction.commit();
            }
        });
        securitySettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // A fresh SecurityMainFragment is created on each click and takes this menu's
                // place in the container.
                fragmentTransaction.replace(R.id.securityAdvanceFrame, SecurityMainFragment.newInstance());
                fragmentTransaction.commit();
            }
        });
    }

}
