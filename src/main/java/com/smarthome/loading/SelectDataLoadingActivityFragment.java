/*
 * Lists the local home data folders in a grid whose covering layout is sized for four items per
 * row, and lets the user pick one. Creating the view asks for a phone name when none is stored,
 * reloads ApplicationService.serverUDPItems from FileManager.getListFileHome and sizes coverLayout
 * from the row count. Tapping an item stores its folder name in DataManagerFragment.folderSelected
 * and opens ConfirmSelectDataDialog; the back button removes this fragment and posts message 2222
 * to the loading handler.
 */
package com.smarthome.loading;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.braverex.dialog.AddPhoneNameDialog;
import com.braverex.dialog.ConfirmSelectDataDialog;
import com.braverex.glui.FontManager;
import com.braverex.setting.DataManagerFragment;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.util.FileManager;
import com.smarthome.main.R;

import java.util.List;

public class SelectDataLoadingActivityFragment extends Fragment {

    private RelativeLayout backButton, coverLayout;
    private TextView doneButton, title, dataListNote, dataListTitle;
    private GridView serverData;
    private SelectServerDataAdapter serverDataAdapter;

    public SelectDataLoadingActivityFragment() {
    }

    public static SelectDataLoadingActivityFragment newInstance() {
        return new SelectDataLoadingActivityFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view =  inflater.inflate(R.layout.select_data_loading_fragment, container, false);
        // An empty stored phoneName opens the phone-name dialog with request code 16 before the
        // grid is built.
        if (ApplicationService.homePreferences.getString("phoneName", "").equals("")) {
            startActivityForResult(new Intent(getActivity(), AddPhoneNameDialog.class), 16);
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
        title = view.findViewById(R.id.title);
        serverData = (GridView) view.findViewById(R.id.serverData);
        backButton = (RelativeLayout) view.findViewById(R.id.backButton);
        doneButton = (TextView) view.findViewById(R.id.doneButton);
        dataListNote = (TextView) view.findViewById(R.id.dataListNote);
        dataListTitle = (TextView) view.findViewById(R.id.dataListTitle);
        coverLayout = (RelativeLayout) view.findViewById(R.id.coverLayout);

        title.setTypeface(FontManager.textMediumFont);

        doneButton.setVisibility(View.GONE);
        dataListNote.setText("");

        title.setText(ApplicationService.languageManager.getValue("loading_select_server"));
        dataListTitle.setText(ApplicationService.languageManager.getValue("select_one_data_to_use"));

        // The global list is replaced each time the view is created; the adapter and the item
        // click handler both read this same list, so a position maps to the same item in both.
        ApplicationService.serverUDPItems = FileManager.getListFileHome();
        serverDataAdapter = new SelectServerDataAdapter(getContext(), ApplicationService.serverUDPItems);
        serverData.setAdapter(serverDataAdapter);

        updateCoverLayoutSize();
    }

    private void setAction() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backFragment();
                ApplicationService.loadingHandler.sendEmptyMessage(2222);
            }
        });
        serverData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DataManagerFragment.folderSelected = ApplicationService.serverUDPItems.get(position).getFolderNam();

                Intent newIntent = new Intent(getContext(), ConfirmSelectDataDialog.class);
                newIntent.putExtra("MESSAGE_POPUP", 568);
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(newIntent);

            }
        });
    }

    /**
     * Height is the size_95 dimension times the row count, e.g. 9 folders give 3 rows, so 3 ×
     * size_95.
     */
    private void updateCoverLayoutSize() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) coverLayout.getLayoutParams();
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.size_95) * getGridViewRow();
        coverLayout.setLayoutParams(params);
    }

    /**
     * Rounds the item count up to whole rows of four: 8 gives 2, 9 gives 3, 0 gives 0.
     */
    private int getGridViewRow() {
        int row = ApplicationService.serverUDPItems.size();
        if (row % 4 > 0) {
            row = (row / 4) + 1;
        } else {
            row = row / 4;
        }
        return row;
    }

    /**
     * Removes every instance of this fragment class from the activity's fragment manager in one
     * transaction with the slide-right animation.
     */
    private void backFragment() {
        List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

        for (Fragment fragment : fragments) {
            if (fragment instanceof SelectDataLoadingActivityFragment) {
                transaction.remove(fragment);
            }
        }
        transaction.commit();
    }
}
