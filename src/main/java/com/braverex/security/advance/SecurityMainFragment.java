/*
 * Shows the security landing screen, with rows that open the zone picker, the schedule settings
 * and the notification sound screen, and warnings about the current state. onCreateView binds the
 * views in initView and sets the localised labels. It then wires clicks in setAction and fills the
 * warnings from updateUI and updateNotificationSoundNote. setAction also publishes a Handler
 * through ApplicationService.securityMainFragmentHandler, so other code can post UPDATE_UI to
 * redraw the warnings, and onDestroyView withdraws it. Every navigation here replaces the fragment
 * in a container without adding to the back stack, so the back button rebuilds AdvanceFragment
 * itself.
 */
package com.braverex.security.advance;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Locale;

public class SecurityMainFragment extends Fragment {
    /**
     * Message code the shared handler reacts to; any other what value is ignored.
     */
    public static final int UPDATE_UI = 1;
    private TextView title;
    private TextView zoneText;
    private TextView settingText;
    private ImageView backButton;
    private RelativeLayout zoneLayout;
    private RelativeLayout settingLayout;
    private RelativeLayout soundNotificationLayout;
    private TextView notificationSoundNote;
    private RelativeLayout descriptionLayout;
    private TextView descriptionText;
    private TextView soundNotificationText;
    private TextView zoneWarnning;
    private TextView settingWarnning;
    private TextView zoneNoteTextView;
    private TextView settingNoteTextView;
    /**
     * Looked up lazily on the first volume check and reused after that.
     */
    private AudioManager mobilemode;
    /**
     * Bound to the looper of the thread that runs setAction, and shared through ApplicationService
     * while this view exists.
     */
    private Handler updateHandler;

    /**
     * The arguments bundle is empty; all state is read from ApplicationService when the view is
     * built.
     */
    public static SecurityMainFragment newInstance() {
        Bundle args = new Bundle();
        SecurityMainFragment fragment = new SecurityMainFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.security_main_fragment, container, false);
        // initView must run first, because every later call here dereferences the fields it
        // assigns.
        initView(view);
        title.setText(ApplicationService.languageManager.getValue("security"));
        zoneText.setText(ApplicationService.languageManager.getValue("security_select_zone"));
        settingText.setText(ApplicationService.languageManager.getValue("setting"));

        // Wires the listeners and registers the refresh handler, then renders the schedule and
        // zone warnings and the volume note once from current state.
        setAction();
        updateUI();
        updateNotificationSoundNote();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check makes a second call harmless, since the field is cleared below.
        if (updateHandler != null) {
            // Drops queued UPDATE_UI messages so that updateUI cannot run against the views of a
            // destroyed layout.
            updateHandler.removeCallbacksAndMessages(null);
            // Clears the global slot only if it still holds this instance's handler, so a newer
            // SecurityMainFragment that already registered its own handler is not unhooked.
            if (ApplicationService.securityMainFragmentHandler == updateHandler) {
                ApplicationService.securityMainFragmentHandler = null;
            }
            updateHandler = null;
        }
    }

    private void initView(View view) {
        // The title is found by the androidx.media title id, so the layout must declare a view
        // with that id.
        title = (TextView) view.findViewById(androidx.media.R.id.title);
        zoneText = (TextView) view.findViewById(R.id.zoneText);
        settingText = (TextView) view.findViewById(R.id.settingText);
        backButton = (ImageView) view.findViewById(R.id.backButton);
        zoneLayout = (RelativeLayout) view.findViewById(R.id.zoneLayout);
        settingLayout = (RelativeLayout) view.findViewById(R.id.settingLayout);
        descriptionLayout = (RelativeLayout) view.findViewById(R.id.descriptionLayout);
        descriptionText = (TextView) view.findViewById(R.id.descriptionText);
        zoneWarnning = (TextView) view.findViewById(R.id.zoneWarnning);
        settingWarnning = (TextView) view.findViewById(R.id.settingWarnning);
        zoneNoteTextView = (TextView) view.findViewById(R.id.zoneNoteTextView);
        settingNoteTextView = (TextView) view.findViewById(R.id.settingNoteTextView);
        notificationSoundNote = (TextView) view.findViewById(R.id.notificationSoundNote);
        soundNotificationLayout = (RelativeLayout) view.findViewById(R.id.soundNotificationLayout);
        soundNotificationText = (TextView) view.findViewById(R.id.soundNotificationText);

        // The sound note text is set once here; later only its visibility changes.
        descriptionText.setText(ApplicationService.languageManager.getValue("security_description"));
        soundNotificationText.setText(ApplicationService.languageManager.getValue("notification_sound"));
        notificationSoundNote.setText(ApplicationService.languageManager.getValue("notification_sound_0_volume"));
        zoneText.setTypeface(FontManager.textRegularFont);
        title.setTypeface(FontManager.textMediumFont);
    }

    /**
     * Reads the current and maximum ringer-stream volume from AudioManager and turns them into a
     * percentage to decide whether the note shows.
     */
    private void updateNotificationSoundNote() {
        if (mobilemode == null) {
            mobilemode = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        }
        // Held as a double so that the division below is floating point; with int operands, 1 / 7
        // would truncate to 0.
        double level = mobilemode.getStreamVolume(AudioManager.STREAM_RING);
        int alarmMax = mobilemode.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Example: level 1 of max 7 gives 14.3, so the note shows; level 2 gives 28.6, so it
        // hides.
        double voLv = level / alarmMax * 100;
        Log.e("SecurityMain", "Level: " + level);
        // Warn when the ring volume is below 20% of its maximum
        if (voLv < 20) {
            notificationSoundNote.setVisibility(View.VISIBLE);
        } else {
            notificationSoundNote.setVisibility(View.GONE);
        }
    }

    /**
     * Redraws the schedule warning and the zone summary from securityManager. It runs on creation
     * and whenever the shared handler gets UPDATE_UI.
     */
    private void updateUI() {
        // Any non-zero schedule flag counts as enabled, which hides the schedule warning and its
        // note.
        boolean state = ApplicationService.securityManager.getScheduleEnabled() != 0;
        if (state) {
            settingWarnning.setVisibility(View.GONE);
            settingNoteTextView.setVisibility(View.GONE);
        } else {
            settingWarnning.setVisibility(View.VISIBLE);
            settingNoteTextView.setVisibility(View.VISIBLE);
            settingNoteTextView.setText(ApplicationService.languageManager.getValue("security_disable_auto_security"));
        }
        ArrayList<SecurityZoneItem> isSecurityZones = ApplicationService.securityManager.getIsSecurityZones();
        // Both flags start true and each zone clears one of them: a disabled zone rules out
        // all-enabled, and an enabled zone rules out all-disabled. With an empty list both stay
        // true, but the size check below hides the note before either is used.
        boolean isUnSelectAll = true;
        boolean isSelectAll = true;
        for (SecurityZoneItem item : isSecurityZones) {
            if (!item.isEnable()) {
                isSelectAll = false;
            } else {
                isUnSelectAll = false;
            }
        }
        if (isSecurityZones.size() == 0) {
            zoneNoteTextView.setVisibility(View.GONE);
            zoneWarnning.setVisibility(View.GONE);
        } else {
            zoneNoteTextView.setVisibility(View.VISIBLE);
            zoneWarnning.setVisibility(View.VISIBLE);
            StringBuilder builder = new StringBuilder();
            // All zones disabled: the note is red and upper case, and the warning icon shows.
            if (isUnSelectAll) {
                builder.append(String.format(Locale.US, "%s %s.", ApplicationService.languageManager.getValue("security_all_area"), ApplicationService.languageManager.getValue("security_disable_security")));
                zoneNoteTextView.setTextColor(getResources().getColor(R.color.red));
                zoneNoteTextView.setAllCaps(true);
                zoneWarnning.setVisibility(View.VISIBLE);
            } else {
                // All zones enabled: the note is grey in normal case, and the warning icon is
                // hidden.
                if (isSelectAll) {
                    builder.append(String.format(Locale.US, "%s %s.", ApplicationService.languageManager.getValue("security_no_disable_area"), ApplicationService.languageManager.getValue("security_disable_security")));
                    zoneNoteTextView.setTextColor(getResources().getColor(R.color.text_gray_color));
                    zoneNoteTextView.setAllCaps(false);
                    zoneWarnning.setVisibility(View.GONE);
                } else {
                    // Mixed case: each disabled zone is named in quotes. For example, with B and C
                    // disabled the text is the area label, then "B", "C", then the
                    // disable-security label and a final period.
                    builder.append(ApplicationService.languageManager.getValue("area"));
                    for (SecurityZoneItem item : isSecurityZones) {
                        if (!item.isEnable()) {
                            builder.append(String.format(Locale.US, " \"%s\",", item.getZoneName()));
                        }
                    }

                    // Drop the trailing comma after the last zone name
                    builder.deleteCharAt(builder.length() - 1);
                    builder.append(String.format(Locale.US, " %s.", ApplicationService.languageManager.getValue("security_disable_security")));
                    zoneNoteTextView.setTextColor(getResources().getColor(R.color.red));
                    zoneNoteTextView.setAllCaps(false);
                    zoneWarnning.setVisibility(View.VISIBLE);
                }
            }
            zoneNoteTextView.setText(builder.toString());
        }
    }

    private CompoundButton.OnCheckedChangeListener notifyListener;
    private CompoundButton.OnCheckedChangeListener messageListener;

    /**
     * Maps each row click to a fragment swap, and publishes the refresh handler at the end.
     */
    private void setAction() {
        soundNotificationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Slides the sound screen in from the right, in place of this fragment in
                // securityAdvanceFrame.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.securityAdvanceFrame, NotificationSoundFragment.newInstance());
                transaction.commit();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                // Back is a forward replace with AdvanceFragment and a left-to-right animation,
                // not a back-stack pop.
                transaction.replace(R.id.securityAdvanceFrame, AdvanceFragment.newInstance());
                transaction.commit();
            }
        });

        // Maps checked to 1 and unchecked to 0 for enableSMSMonitor.
        messageListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ApplicationService.securityManager.enableSMSMonitor(1);
                } else {
                    ApplicationService.securityManager.enableSMSMonitor(0);
                }
            }
        };

        zoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                transaction.replace(R.id.securityAdvanceFrame, ZoneFragment.newInstance());
                transaction.commit();
            }
        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts message code 47 to the shared app handler before the settings screen
                // opens.
                ApplicationService.appHandler.sendEmptyMessage(47);
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
                // The settings screen goes into the settingFragment container, not
                // securityAdvanceFrame, so this fragment stays in place underneath it.
                transaction.replace(R.id.settingFragment, SecuritySettingFragment.newInstance());
                transaction.commit();
            }
        });

        descriptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only posts code 400 to the app handler; no fragment change happens here.
                ApplicationService.appHandler.sendEmptyMessage(400);
            }
        });

        // Runs updateUI for UPDATE_UI messages on the looper of the thread that created the
        // handler.
        updateHandler = new Handler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                if (message.what == UPDATE_UI) {
                    updateUI();
                }
            }
        };
        // Publishing the handler lets code outside this fragment trigger a redraw; onDestroyView
        // removes it again.
        ApplicationService.securityMainFragmentHandler = updateHandler;

    }
}
