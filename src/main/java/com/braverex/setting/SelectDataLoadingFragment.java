/*
 * Lets the user pick which stored home data folder to use, from a grid built by
 * FileManager.getListFileHome. The list is kept in the shared ApplicationService.serverUDPItems,
 * which both the adapter and the item click handler read by position. The folder in use is the
 * folderSelected entry of ApplicationService.homePreferences. Clicking an item records its folder
 * in DataManagerFragment.folderSelected and opens ConfirmDialog. Done and Back report to the
 * settings activity through ApplicationService.settingActivityHandler.
 */
package com.braverex.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.loading.SelectServerDataAdapter;
import com.smarthome.main.R;

public class SelectDataLoadingFragment extends Fragment {
    private RelativeLayout backButton;
    private TextView doneButton;
    private TextView title;
    private TextView dataListTitle;
    private TextView dataListNote;
    private GridView serverData;
    private RelativeLayout coverLayout;
    private SelectServerDataAdapter serverDataAdapter;


    public static SelectDataLoadingFragment newInstance() {
        return new SelectDataLoadingFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.select_data_loading_fragment, container, false);
        SharedPreferences preferences = ApplicationService.homePreferences;
        String name = preferences.getString("phoneName", "");
        // With no phone name saved, the name dialog opens first; the screen below it is still
        // built.
        if (name.equals("")) {
            Intent dialog = new Intent(getActivity(), AddPhoneNameDialog.class);
            startActivityForResult(dialog, 16);
        }

        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        AddDataLoadingFragment.isBackFromSelectFragment = true;

        serverData = view.findViewById(R.id.serverData);
        backButton = view.findViewById(R.id.backButton);
        doneButton = view.findViewById(R.id.doneButton);
        title = view.findViewById(R.id.title);
        coverLayout = view.findViewById(R.id.coverLayout);
        doneButton.setTypeface(FontManager.textRegularFont);
        dataListNote = view.findViewById(R.id.dataListNote);
        dataListTitle = view.findViewById(R.id.dataListTitle);
        title.setTypeface(FontManager.textMediumFont);
        doneButton.setText(ApplicationService.languageManager.getValue("complete"));
        title.setText(ApplicationService.languageManager.getValue("loading_select_server"));
        dataListTitle.setText(ApplicationService.languageManager.getValue("select_one_data_to_use"));
        // Rebuilds the shared list each time the view is created. Item clicks index into this same
        // list, so it must not be replaced while the grid is shown.
        ApplicationService.serverUDPItems = FileManager.getListFileHome();
        serverDataAdapter = new SelectServerDataAdapter(getContext(), ApplicationService.serverUDPItems);
        serverData.setAdapter(serverDataAdapter);
        // Must follow the list assignment above, because the height comes from its size.
        updateCoverLayoutSize();
        SharedPreferences preferences = ApplicationService.homePreferences;
        String folder = preferences.getString("folderSelected", "");
        // An empty stored name means no folder is in use; otherwise the folder name is filled into
        // the localized in-use text.
        if (folder.equals("")) {
            dataListNote.setText(ApplicationService.languageManager.getValue("no_data_used"));
        } else {
            dataListNote.setText(ApplicationService.initStringFormat(ApplicationService.homePreferences.getString("folderSelected", ""), ApplicationService.languageManager.getValue("data_is_in_use")));
        }
    }


    private void setAction() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences preferences = ApplicationService.homePreferences;
                String folder = preferences.getString("folderSelected", "");
                // Done does nothing until some folder is stored as selected; after that it sends
                // code 3 to the settings activity's handler.
                if (folder.equals("")) {
                    return;
                }
                ApplicationService.settingActivityHandler.sendEmptyMessage(3);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.settingActivityHandler.sendEmptyMessage(5);
            }
        });

        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The static is set before the dialog opens, so code that acts on the confirmation
                // finds the clicked folder there. The dialog gets message 570 when the clicked
                // folder is already the one in use, and 568 otherwise.
                DataManagerFragment.folderSelected = ApplicationService.serverUDPItems.get(position).getFolderNam();
                SharedPreferences preferences = ApplicationService.homePreferences;
                String folder = preferences.getString("folderSelected", "");
                if (DataManagerFragment.folderSelected.equals(folder)) {
                    Intent dialog = new Intent(getContext(), ConfirmDialog.class);
                    dialog.putExtra("MESSAGE_POPUP", 570);
                    dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialog);
                } else {
                    Intent dialog = new Intent(getContext(), ConfirmDialog.class);
                    dialog.putExtra("MESSAGE_POPUP", 568);
                    dialog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(dialog);
                }
            }
        });

    }


    /**
     * Gives the cover layout one size_95 height per grid row; for example, 6 items make 2 rows and
     * twice that height. The cast assumes coverLayout sits in a LinearLayout and fails otherwise.
     */
    private void updateCoverLayoutSize() {
        ViewGroup.LayoutParams params = coverLayout.getLayoutParams();
        ((LinearLayout.LayoutParams) params).height = getContext().getResources().getDimensionPixelSize(R.dimen.size_95) * getGridViewRow();
        coverLayout.setLayoutParams(params);
    }

    /**
     * Rounds the item count up to whole rows of four: 9 gives 3, 8 gives 2, and an empty list
     * gives 0, which makes the cover zero high.
     */
    private int getGridViewRow() {
        int row = 0;
        int numDataFile = ApplicationService.serverUDPItems.size();
        if (numDataFile % 4 > 0) {
            row = (numDataFile / 4) + 1;
        } else {
            row = numDataFile / 4;
        }
        return row;
    }


}
