/*
 * One pager page with an on/off switch for a security mode, either full or outside security,
 * chosen by type. The switch writes its mode to the security manager. updateEnableSecurity reads
 * the manager's current mode back to set the switch, label text and color, a cover and the
 * layout's alpha. Because every page reflects the same manager value, turning on full security
 * also covers and dims the outside page.
 */
package com.braverex.security;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.sync.interfaces.ApplicationService;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

/**
 * security control: on/off switch of security
 */
public class SecurityControlBarItem extends Fragment {
    /**
     * These values are also the mode codes passed to enableSecurity and compared with
     * getSecurityEnabled; 0 is sent when a switch is turned off.
     */
    public static final int SECURITY_ENABLE = 1;
    public static final int SECURITY_OUTSIDE = 2;

    private View cover;
    private String secutityOn;
    private String secutityOff;
    private int type;
    private SwitchButton onOffSwitch;
    private RelativeLayout layout;
    private TextView stateWarning;
    private Context context;
    /**
     * Stays -1 until the first updateEnableSecurity call, then holds the last mode read from the
     * manager.
     */
    private int securityEnabled = -1;
    private OnCheckedChangeListener onOffListener;

    /**
     * type and context are set directly on the fields, and the Bundle stays empty.
     */
    public static SecurityControlBarItem newInstance(int type, Context context) {
        Bundle bundle = new Bundle();
        SecurityControlBarItem fragment = new SecurityControlBarItem();
        fragment.setArguments(bundle);
        fragment.type = type;
        fragment.context = context;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.security_control_item, container, false);

        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEnableSecurity();
    }

    /**
     * The null checks let this run before onCreateView, when the views do not exist yet. Mode 1
     * checks both pages, but on the outside page it also shows the cover and halves the alpha.
     * Mode 2 checks only the outside page. Any other mode unchecks the switch and turns the label
     * red.
     */
    public void updateEnableSecurity() {
        securityEnabled = ApplicationService.securityManager.getSecurityEnabled();
        if (securityEnabled == SECURITY_ENABLE) {
            if (stateWarning != null)
                stateWarning.setTextColor(stateWarning.getResources().getColor(R.color.switch_green));
            setCheckedSwitchButton(true);
            if (cover != null)
                cover.setVisibility(type == SECURITY_OUTSIDE ? View.VISIBLE : View.GONE);
            if (layout != null)
                layout.setAlpha(type == SECURITY_OUTSIDE ? 0.5f : 1);
        } else if (securityEnabled == SECURITY_OUTSIDE) {
            if (stateWarning != null)
                stateWarning.setTextColor(stateWarning.getResources().getColor(R.color.switch_green));
            setCheckedSwitchButton(type == SECURITY_OUTSIDE);
            if (cover != null)
                cover.setVisibility(View.GONE);
            if (layout != null)
                layout.setAlpha(1);
        } else {
            setCheckedSwitchButton(false);
            if (stateWarning != null)
                stateWarning.setTextColor(stateWarning.getResources().getColor(R.color.red));
            if (cover != null)
                cover.setVisibility(View.GONE);
            if (layout != null)
                layout.setAlpha(1);
        }
    }

    private void init(View view) {
        layout = view.findViewById(R.id.layout);
        stateWarning = view.findViewById(R.id.stateWarning);
        onOffSwitch = view.findViewById(R.id.onOffSwitch);
        cover = view.findViewById(R.id.cover);

        // Without a context the label keeps the typeface from its layout.
        if (context != null) {
            AssetManager assetManager = context.getAssets();
            Typeface typeface = Typeface.createFromAsset(assetManager, "fonts/HelveticaWorld-Regular.ttf");
            stateWarning.setTypeface(typeface);
        }

        // Changes made through setCheckedSwitchButton do not reach this listener. For a type other
        // than the two constants it vibrates but sends nothing.
        onOffListener = new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ApplicationService.vibrateSoundService.vibrate();
                if (type == SECURITY_ENABLE) {
                    ApplicationService.securityManager.enableSecurity(isChecked ? SECURITY_ENABLE : 0);
                } else if (type == SECURITY_OUTSIDE) {
                    ApplicationService.securityManager.enableSecurity(isChecked ? SECURITY_OUTSIDE : 0);
                }
            }
        };
        onOffSwitch.setOnCheckedChangeListener(onOffListener);
        // Labels are fetched by key from the language manager, and any other type gets empty
        // labels.
        if (type == SECURITY_ENABLE) {
            secutityOn = ApplicationService.languageManager.getValue("security_is_on");
            secutityOff = ApplicationService.languageManager.getValue("security_is_off");
        } else if (type == SECURITY_OUTSIDE) {
            secutityOn = ApplicationService.languageManager.getValue("security_outside_security_on");
            secutityOff = ApplicationService.languageManager.getValue("security_outside_security_off");
        } else {
            secutityOn = "";
            secutityOff = "";
        }
    }

    private void setCheckedSwitchButton(boolean b) {
        // detach the listener so that setting the state does not trigger it
        if (onOffSwitch != null) {
            onOffSwitch.setOnCheckedChangeListener(null);
            onOffSwitch.setChecked(b);
            onOffSwitch.setOnCheckedChangeListener(onOffListener);
        }
        // The label follows the requested state, using the texts chosen in init.
        if (stateWarning != null)
            stateWarning.setText(b ? secutityOn : secutityOff);
    }
}
