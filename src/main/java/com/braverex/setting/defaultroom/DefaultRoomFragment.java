/*
 * Lists the home's rooms in a picker and stores the tapped room as the default. The marked row is
 * found by matching each room id against the saved default, which falls back to the active room
 * when nothing is saved. A tap writes the preference, updates the voice command's current room and
 * moves the mark. The back button replaces this fragment with ActiveVoiceCommandFragment.
 */
package com.braverex.setting.defaultroom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.command.SMCService;
import com.braverex.glui.FontManager;
import com.braverex.setting.ActiveVoiceCommandFragment;
import com.braverex.setting.SettingPickerAdapter;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * Picks the room that voice commands act on when they name none. The choice is saved as the
 * room id in "defaultRoom" and becomes the voice command's current room.
 */
public class DefaultRoomFragment extends Fragment {

    public static Fragment newInstance() {
        return new DefaultRoomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_picker_fragment, container, false);
        TextView settingTitle = view.findViewById(R.id.settingTitle);
        ListView listPicker = view.findViewById(R.id.listPicker);
        settingTitle.setText(ApplicationService.languageManager.getValue("default_room"));
        settingTitle.setTypeface(FontManager.textMediumFont);

        ArrayList<RoomItem> roomItems = ApplicationService.homeDataService.getRoomItems();
        ArrayList<String> names = new ArrayList<>();
        int defaultRoom = ApplicationService.preferences.getInt("defaultRoom", ApplicationService.activeRoom);
        // Stays -1 when no room has the default id, so no row is marked; if ids repeat, the last
        // match wins.
        int active = -1;
        for (RoomItem roomItem : roomItems) {
            if (roomItem.getId() == defaultRoom) {
                // names.size() before the add is the index this room's name is about to take,
                // which keeps names and roomItems aligned by position.
                active = names.size();
            }
            names.add(roomItem.getName());
        }
        SettingPickerAdapter adapter = new SettingPickerAdapter(getContext(), names, active);
        listPicker.setAdapter(adapter);

        listPicker.setOnItemClickListener((parent, v, position, id) -> {
            // The list position indexes roomItems directly, which works because names was built
            // from roomItems in the same order.
            RoomItem roomItem = roomItems.get(position);
            ApplicationService.editor.putInt("defaultRoom", roomItem.getId());
            ApplicationService.editor.apply();
            SMCService.homeContext.setCurrentRoom(roomItem);
            adapter.setActive(position);
            // Redraws the rows so the check mark moves from the old row to the tapped one.
            adapter.notifyDataSetChanged();
        });

        view.findViewById(R.id.backButton).setOnClickListener(v -> {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
            transaction.replace(R.id.pickerFragment, ActiveVoiceCommandFragment.newInstance(), "FONT_PICKER");
            transaction.commit();
        });
        return view;
    }
}
