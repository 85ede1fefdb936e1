/*
 * Builds the display settings screen from stored preferences and localized strings held in
 * ApplicationService, then wires three controls. onCreateView must run init first, because every
 * later step writes into the views it looks up. getFontText must fill textSizes before setTextSize
 * indexes into it. The language and text-size rows each open a SettingPickerFragment in the
 * pickerFragment container, passing an option list, a numeric code and the current index. The
 * stay-awake switch sets or clears the window's keep-screen-on flag, saves the choice and
 * refreshes the note below it.
 */
package com.braverex.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.language.Language;
import com.kyleduo.switchbutton.SwitchButton;
import com.smarthome.main.R;

import java.util.ArrayList;
import java.util.Collections;

public class DisplayFragment extends Fragment {
    /**
     * Localized text-size labels, in the order of the comma-separated text_size_array string; the
     * stored defaultTextSize is an index into this list.
     */
    private ArrayList<String> textSizes;
    private TextView title;

    private TextView textTitle;
    private TextView textDefault;
    private RelativeLayout textSizePicker;

    private TextView languageTitle;
    private TextView languageDefault;
    private RelativeLayout languagePicker;

    /**
     * Both indices are set once in onCreateView and passed to the pickers when a row is tapped.
     */
    private int activeLanguage;
    private int activeFontSize;

    private TextView noteTextView;

    private TextView stayAwakeTitle;
    private SwitchButton stayAwakeSwitch;

    public static DisplayFragment newInstance() {
        return new DisplayFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.display_fragment, container, false);
        // A fresh list on each view creation, so re-creating the view does not append the labels
        // to an existing list a second time.
        textSizes = new ArrayList<>();

        init(rootView);

        // Defaults to true, so the switch shows on when nothing is stored. Because this runs
        // before setAction attaches the listener, this initial setChecked neither writes
        // preferences nor touches the window flags.
        stayAwakeSwitch.setChecked(ApplicationService.preferences.getBoolean("stayAwake", true));
        getFontText();
        setTextSize();
        // Must follow init, since getActiveLanguage also writes the current language's name into
        // languageDefault.
        activeLanguage = getActiveLanguage();
        setAction();
        updateNote();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        // Clears the same three shared animation flags that EffectFragment's init clears.
        ApplicationService.isDisplayAnnimationSetting = false;
        ApplicationService.isAdvanceAnnimationSetting = false;
        ApplicationService.isEffectAnnimationSetting = false;

        title = view.findViewById(R.id.title);
        languageTitle = view.findViewById(R.id.languageTitle);
        languageDefault = view.findViewById(R.id.languageDefault);
        languagePicker = view.findViewById(R.id.languagePicker);
        noteTextView = view.findViewById(R.id.noteTextView);
        textSizePicker = view.findViewById(R.id.textSizePicker);
        textTitle = view.findViewById(R.id.textTitle);
        textDefault = view.findViewById(R.id.textDefault);
        stayAwakeSwitch = view.findViewById(R.id.stayAwakeSwitch);
        stayAwakeTitle = view.findViewById(R.id.stayAwakeTitle);

        title.setText(ApplicationService.languageManager.getValue("display_title"));
        languageTitle.setText(ApplicationService.languageManager.getValue("setting_default_language"));
        textTitle.setText(ApplicationService.languageManager.getValue("text_size"));
        stayAwakeTitle.setText(ApplicationService.languageManager.getValue("setting_stay_awake"));

        title.setTypeface(FontManager.textMediumFont);
        languageTitle.setTypeface(FontManager.textRegularFont);
        languageDefault.setTypeface(FontManager.textRegularFont);
        textTitle.setTypeface(FontManager.textRegularFont);
        stayAwakeTitle.setTypeface(FontManager.textRegularFont);
        textDefault.setTypeface(FontManager.textRegularFont);
        noteTextView.setTypeface(FontManager.textRegularFont);
    }

    private void setAction() {
        languagePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replace removes whatever fragment sits in pickerFragment, so only one picker is
                // shown there at a time; the tag names it in the fragment manager.
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // Sends the full language list with code 2 and the index found by
                // getActiveLanguage, so the picker can open on the current entry.
                transaction.replace(R.id.pickerFragment, SettingPickerFragment.newInstance(
                        ApplicationService.languageManager.getLanguageList(), 2
                        , activeLanguage), "LANGUAGE_PICKER");
                transaction.commit();
            }
        });

        textSizePicker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left);
                // Same as the language row, but with the text-size labels, code 3 and the stored
                // font index.
                transaction.replace(R.id.pickerFragment, SettingPickerFragment.newInstance(textSizes
                        , 3, activeFontSize), "FONT_PICKER");
                transaction.commit();
            }
        });

        stayAwakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isOn) {
                if (isOn) {
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                // updateNote reads the flag back from preferences rather than using isOn, so the
                // note reflects the stored value.
                ApplicationService.editor.putBoolean("stayAwake", isOn);
                ApplicationService.editor.apply();
                updateNote();
            }
        });
    }

    private void updateNote() {
        // Same default of true as the switch uses in onCreateView, so the note and the switch
        // agree when nothing is stored.
        if (ApplicationService.preferences.getBoolean("stayAwake", true)) {
            noteTextView.setText(ApplicationService.languageManager.getValue("setting_stay_awake_note"));
        } else {
            noteTextView.setText(ApplicationService.languageManager.getValue("setting_not_stay_awake_note"));
        }
    }

    private void setTextSize() {
        // Index 0, the first label, is the default. For example, with labels "Small,Medium,Large"
        // and a stored 2, "Large" is shown; a stored index at or past the list size makes get
        // throw IndexOutOfBoundsException.
        activeFontSize = ApplicationService.preferences.getInt("defaultTextSize", 0);
        textDefault.setText(textSizes.get(activeFontSize));
    }

    private void getFontText() {
        String data = ApplicationService.languageManager.getValue("text_size_array");
        // Splits on bare commas without trimming, so "Small, Large" yields " Large" with a leading
        // space; an empty string yields one empty label.
        String[] separated = data.split(",");
        Collections.addAll(textSizes, separated);
    }

    /**
     * Shows the current language's value in languageDefault, then returns the first position in
     * the manager's list whose value is equal to it by equals, not by identity. Returns 0 when
     * nothing matches, which is the same index as the first entry.
     */
    public int getActiveLanguage() {
        Language current = ApplicationService.languageManager.getCurrentLanguage();
        languageDefault.setText(current.getValue());
        for (int i = 0; i < ApplicationService.languageManager.getCount(); i++) {
            Language language = ApplicationService.languageManager.getLanguage(i);
            if (current.getValue().equals(language.getValue())) {
                return i;
            }
        }
        return 0;
    }
}
