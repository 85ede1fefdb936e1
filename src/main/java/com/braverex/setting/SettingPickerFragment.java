/*
 * Shows a single-choice list for one of three settings (room, language or text size) and applies
 * each tap at once. newInstance stores the names, the type and the selected position both in the
 * fields and in the argument bundle. onCreate reads them back from the bundle, so a fragment
 * rebuilt by the framework keeps them. onCreateView picks the title by type, builds the adapter
 * with the current position, and wires the list and the back button. A tap on a new row moves the
 * adapter's highlight. For language or text size, the tap also writes the choice through
 * ApplicationService.editor and updates shared ApplicationService state.
 */
package com.braverex.setting;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.language.Language;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SettingPickerFragment extends Fragment {
    private ListView listPicker;

    private TextView settingTitle;
    private RelativeLayout backButton;

    /**
     * Position selected now, moved by each tap; active keeps the position the screen opened with,
     * so finish can tell whether anything changed.
     */
    private int currentActive;
    private int type;
    private ArrayList<String> names;
    private int active;

    public static final int ROOM = 1;
    public static final int LANGUAGE = 2;
    public static final int TEXT_SIZE = 3;

    public static final int LARGE_TEXT_SIZE = 15;
    public static final int STANDARD_TEXT_SIZE = 12;

    public static final int STANDARD_TEXT_SIZE_POSITION = 0;

    private SettingPickerAdapter settingPickerAdapter;

    /**
     * The fields are set directly so they hold before onCreate runs; the arguments are what a
     * recreated fragment reads back.
     */
    public static SettingPickerFragment newInstance(ArrayList<String> names, int type, int currentActive) {
        Bundle args = new Bundle();
        SettingPickerFragment fragment = new SettingPickerFragment();
        args.putStringArrayList("names", names);
        args.putInt("type", type);
        args.putInt("currentActive", currentActive);
        fragment.setArguments(args);
        fragment.names = names;
        fragment.type = type;
        fragment.currentActive = currentActive;
        fragment.active = currentActive;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            names = args.getStringArrayList("names");
            type = args.getInt("type");
            currentActive = args.getInt("currentActive");
            active = currentActive;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_picker_fragment, container, false);

        init(view);
        setAction();

        // Each title is looked up by key through the language manager, so it follows the active
        // language; a type other than the three constants gets no title and goes to finish
        // instead.
        if (type == ROOM) {
            settingTitle.setText(ApplicationService.languageManager.getValue("setting_room"));
        } else if (type == LANGUAGE) {
            settingTitle.setText(ApplicationService.languageManager.getValue("setting_default_language"));
        } else if (type == TEXT_SIZE) {
            settingTitle.setText(ApplicationService.languageManager.getValue("text_size"));
        } else {
            finish();
        }

        settingPickerAdapter = new SettingPickerAdapter(getContext(), names, currentActive);
        listPicker.setAdapter(settingPickerAdapter);

        return view;
    }

    private void init(View view) {
        ApplicationService.isDisplayAnnimationSetting = true;
        listPicker = view.findViewById(R.id.listPicker);

        settingTitle = view.findViewById(R.id.settingTitle);
        backButton = view.findViewById(R.id.backButton);

        settingTitle.setTypeface(FontManager.textMediumFont);
        setTextSize();
    }

    private void setAction() {
        listPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the row already selected returns at once, so no write or language
                // reload is repeated.
                if (currentActive == position) return;
                currentActive = position;
                settingPickerAdapter.setActive(currentActive);
                settingPickerAdapter.notifyDataSetChanged();
                // For language, the title is read again after changeLanguage so it shows in the
                // language just picked, and changeLanguageHandler then gets message 0. A room tap
                // only moves the highlight.
                if (type == LANGUAGE) {
                    changeLanguage(currentActive);
                    settingTitle.setText(ApplicationService.languageManager.getValue("setting_default_language"));
                    ApplicationService.changeLanguageHandler.sendEmptyMessage(0);
                } else if (type == TEXT_SIZE) {
                    changeTextSize(currentActive);
                }
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);
                // Back replaces the picker container with a new DisplayFragment sliding in from
                // the left; choices already applied by taps stay applied.
                transaction.replace(R.id.pickerFragment, DisplayFragment.newInstance(), "FONT_PICKER");
                transaction.commit();
            }
        });
    }

    private void setTextSize() {
    }

    private void finish() {
        // If the position still equals the one the screen opened with, only message 68 is sent;
        // otherwise the message code is chosen by type, and for rooms arg1 carries the chosen
        // position.
        if (active == currentActive) {
            ApplicationService.appHandler.sendEmptyMessage(68);
        } else {
            Message message = new Message();
            if (type == ROOM) {
                message.what = 65;
                message.arg1 = currentActive;
            } else if (type == LANGUAGE) {
                message.what = 66;
            } else if (type == TEXT_SIZE) {
                message.what = 67;
                changeTextSize(currentActive);
            }
            ApplicationService.appHandler.sendMessage(message);
        }
    }

    private void changeLanguage(int language) {
        // The list position is stored under this key as is and also passed to getLanguage as the
        // language index, so the row number and the manager's index are the same number.
        ApplicationService.editor.putInt("defaultLanguge", language);
        ApplicationService.editor.apply();

        Language languageCurrent = ApplicationService.languageManager.getLanguage(language);
        ApplicationService.languageManager.changeLanguage(languageCurrent);
    }

    private void changeTextSize(int sizeText) {
        // Position 0 picks the standard dimension and every other position picks the large one;
        // e.g. tapping row 1 sets TEXT_SIZE from text_size_Large and stores 1 under
        // defaultTextSize.
        if (sizeText == 0) {
            ApplicationService.TEXT_SIZE = this.getResources().getDimension(R.dimen.text_size_standard);
        } else {
            ApplicationService.TEXT_SIZE = this.getResources().getDimension(R.dimen.text_size_Large);
        }
        ApplicationService.editor.putInt("defaultTextSize", sizeText);
        ApplicationService.editor.apply();
    }
}
