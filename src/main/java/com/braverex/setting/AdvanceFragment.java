/*
 * Builds the advanced settings list from KEYS, translating each key into a row label, and marks
 * the widget row when the stored ENABLE_WIDGET flag is on. A tap is dispatched by row position:
 * lock screen and voice commands slide in from the right in place of this menu, and the phone
 * number, password and server password screens slide up from the bottom. Turning the widget off
 * happens at once. Turning it on needs a round trip through ConfirmDialog, whose answer arrives in
 * onActivityResult, and only then are the flag, the LuxuryNotification service and the check mark
 * changed.
 */
package com.braverex.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.otp.ChangePhoneNumberFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.widget.LuxuryNotification;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * The advanced settings menu: lock screen and voice commands open in the same pane, the notify
 * widget row turns the widget on (after ConfirmDialog 555) or off, and the phone number and
 * password rows open over the whole screen in R.id.changePasswordServer.
 */
public class AdvanceFragment extends Fragment {
    /**
     * Used both as the MESSAGE_POPUP extra, which picks the dialog's text, and as the request
     * code, so onActivityResult can tell this dialog's answer from others.
     */
    private static final int CONFIRM_ENABLE_WIDGET = 555;
    /**
     * Position of "notify_widget" in KEYS, and also the adapter's active index. The other switch
     * cases are fixed positions too, so reordering KEYS means changing the switch as well.
     */
    private static final int WIDGET = 2;
    /**
     * Row order follows this array, because each label is added in this order; the last entry, at
     * position 5, is handled by the switch's default branch.
     */
    private static final String[] KEYS = {"lock_screen", "voice_command", "notify_widget", "phone_number",
            "password_authentication", "set_server_password"};
    /**
     * Kept as a field so setWidgetChecked can move the check mark after the view is built.
     */
    private SettingPickerAdapter adapter;

    public static AdvanceFragment newInstance() {
        return new AdvanceFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_picker_fragment, container, false);
        TextView settingTitle = view.findViewById(R.id.settingTitle);
        settingTitle.setText(ApplicationService.languageManager.getValue("advanced_setting"));
        settingTitle.setTypeface(FontManager.textMediumFont);
        // this is the menu's first level
        view.findViewById(R.id.backButton).setVisibility(View.GONE);

        ArrayList<String> names = new ArrayList<>();
        for (String key : KEYS) {
            names.add(ApplicationService.languageManager.getValue(key));
        }
        // the check mark shows the widget's state
        adapter = new SettingPickerAdapter(getContext(), names,
                ApplicationService.preferences.getBoolean("ENABLE_WIDGET", false) ? WIDGET : -1);
        ListView listPicker = view.findViewById(R.id.listPicker);
        listPicker.setAdapter(adapter);
        // Position equals the index in KEYS, because the labels were added in that order.
        listPicker.setOnItemClickListener((parent, v, position, id) -> {
            switch (position) {
                case 0:
                    showPane(LockAppFragment.newInstance());
                    break;
                case 1:
                    showPane(ActiveVoiceCommandFragment.newInstance());
                    break;
                case WIDGET:
                    // The current state is read from preferences on each tap, not from the
                    // adapter, so the toggle always follows the stored flag.
                    if (ApplicationService.preferences.getBoolean("ENABLE_WIDGET", false)) {
                        // Turning off needs no confirmation: the flag is saved, the widget service
                        // is stopped and the check mark is cleared.
                        ApplicationService.editor.putBoolean("ENABLE_WIDGET", false);
                        ApplicationService.editor.apply();
                        getActivity().stopService(new Intent(getActivity(), LuxuryNotification.class));
                        setWidgetChecked(false);
                    } else {
                        // Nothing is saved here; the flag is written only if the dialog returns
                        // RESULT_OK.
                        Intent dialog = new Intent(getActivity(), ConfirmDialog.class);
                        dialog.putExtra("MESSAGE_POPUP", CONFIRM_ENABLE_WIDGET);
                        startActivityForResult(dialog, CONFIRM_ENABLE_WIDGET);
                    }
                    break;
                case 3:
                    showOverlay(ChangePhoneNumberFragment.newInstance());
                    break;
                case 4:
                    showOverlay(ChangePasswordFragment.newInstance());
                    break;
                // Position 5, "set_server_password", and any other position.
                default:
                    showOverlay(SystemAuthenticationFragment.newInstance());
                    break;
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or refused dialog changes nothing, so the flag stays false and the row stays
        // unchecked.
        if (requestCode == CONFIRM_ENABLE_WIDGET && resultCode == Activity.RESULT_OK) {
            SettingActivity.isCheckNotify = false;
            ApplicationService.editor.putBoolean("ENABLE_WIDGET", true);
            ApplicationService.editor.apply();
            getActivity().startService(new Intent(getActivity(), LuxuryNotification.class));
            setWidgetChecked(true);
        }
    }

    private void setWidgetChecked(boolean checked) {
        // -1 is not a list position, and is the same off value that onCreateView passes.
        adapter.setActive(checked ? WIDGET : -1);
        // Redraws the rows so the new active index shows.
        adapter.notifyDataSetChanged();
    }

    /**
     * Slides the new screen in from the right, in place of this menu in R.id.pickerFragment. It
     * uses the same "FONT_PICKER" tag as SettingActivity.replace, and the transaction is not added
     * to the back stack.
     */
    private void showPane(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
        transaction.replace(R.id.pickerFragment, fragment, "FONT_PICKER");
        transaction.commit();
    }

    /**
     * Slides the screen up from the bottom into the full-screen container, without a tag and
     * without adding to the back stack.
     */
    private void showOverlay(Fragment fragment) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_bottom, R.anim.exit_to_top);
        transaction.replace(R.id.changePasswordServer, fragment);
        transaction.commit();
    }
}
