/*
 * Lists the server data folders found under ApplicationService.homeFolderServer and lets the user
 * pick one or delete one. The list lives in the shared ApplicationService.serverUDPItems.
 * getFolderServer refills it, a ServerUDPListAdapter shows it on a swipe list, and
 * updateCoverLayoutSize sizes the cover behind it. Taps and swipes store the chosen name in the
 * static folderSelected and open a ConfirmDialog. The real work happens later, when messages reach
 * the addDataHandler installed in init: 0 rescans, 1 deletes folderSelected and may restart the
 * app, and 2 stores a name as the active folder.
 */
package com.braverex.setting;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.braverex.dialog.ConfirmDialog;
import com.braverex.glui.FontManager;
import com.braverex.swipemenulistview.SwipeMenu;
import com.braverex.swipemenulistview.SwipeMenuCreator;
import com.braverex.swipemenulistview.SwipeMenuItem;
import com.braverex.swipemenulistview.SwipeMenuListView;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;
import com.smarthome.main.SplashScreen;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;

public class DataManagerFragment extends Fragment {
    /**
     * ClearDataDialog shows this name and addDataHandler message 1 deletes it. It starts empty and
     * holds the folder last tapped or swiped here.
     */
    public static String folderSelected = "";

    private RelativeLayout dataListLayout;
    private LinearLayout dataViewLayout;
    private RelativeLayout coverLayout;
    private RelativeLayout addDataLayout;
    private SwipeMenuListView dataListView;
    private ImageView addDataImageView;
    private TextView title;
    private TextView selectDataTitle;
    private TextView selectDataNote;
    private TextView addDataTitle;
    private TextView dataListTitle;
    private TextView noneServerTextView;
    private int positionDelete = 0;
    private ServerUDPListAdapter serverUDPListAdapter;


    public static DataManagerFragment newInstance() {
        return new DataManagerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_manager_fragment, container, false);
        init(view);
        setAction();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void init(View view) {
        ApplicationService.isDisplayAnnimationSetting = false;
        ApplicationService.isAdvanceAnnimationSetting = false;
        ApplicationService.isEffectAnnimationSetting = false;

        title = (TextView) view.findViewById(R.id.title);
        addDataLayout = (RelativeLayout) view.findViewById(R.id.addDataLayout);
        addDataTitle = (TextView) view.findViewById(R.id.addDataTitle);
        dataListTitle = (TextView) view.findViewById(R.id.dataListTitle);
        dataListLayout = (RelativeLayout) view.findViewById(R.id.dataListLayout);
        dataListView = (SwipeMenuListView) view.findViewById(R.id.scheduleListView);
        coverLayout = (RelativeLayout) view.findViewById(R.id.coverLayout);
        noneServerTextView = (TextView) view.findViewById(R.id.noneServerTextView);
        addDataImageView = (ImageView) view.findViewById(R.id.addDataImageView);
        dataViewLayout = (LinearLayout) view.findViewById(R.id.dataViewLayout);
        selectDataTitle = (TextView) view.findViewById(R.id.selectDataTitle);
        selectDataNote = (TextView) view.findViewById(R.id.selectDataNote);

        title.setText(ApplicationService.languageManager.getValue("data_manager"));
        selectDataTitle.setText(ApplicationService.languageManager.getValue("select_one_data_to_use"));
        selectDataNote.setText(ApplicationService.languageManager.getValue("swipe_data_to_delete"));

        title.setTypeface(FontManager.textMediumFont);
        dataListTitle.setTypeface(FontManager.textRegularFont);
        addDataTitle.setTypeface(FontManager.textRegularFont);

        // The list must exist before getFolderServer runs, because getFolderServer starts by
        // clearing it.
        if(ApplicationService.serverUDPItems == null) {
            ApplicationService.serverUDPItems = new ArrayList<>();
        }

        getFolderServer();

        serverUDPListAdapter = new ServerUDPListAdapter(getActivity(), ApplicationService.serverUDPItems);

        updateCoverLayoutSize();
        dataListView.setAdapter(serverUDPListAdapter);

        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 0 get a menu, and that menu holds one Delete item that is
                // size_70 wide.
                if (menu.getViewType() == 0) {
                    SwipeMenuItem openItem = new SwipeMenuItem(getActivity().getApplicationContext());
                    openItem.setWidth(getResources().getDimensionPixelOffset(R.dimen.size_70));
                    openItem.setTitleSize(14);
                    openItem.setTitleColor(Color.WHITE);
                    openItem.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.red)));
                    openItem.setTitle(ApplicationService.languageManager.getValue("delete"));
                    menu.addMenuItem(openItem);
                }
            }
        };

        dataListView.setMenuCreator(creator);


        // Replaces any earlier addDataHandler, so messages sent to it act on this instance's views
        // and adapter.
        ApplicationService.addDataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 0:
                        // Case 0 rebuilds the list from disk rather than adding one item, so any
                        // folder that now holds a device subdirectory appears.
                        getFolderServer();
                        serverUDPListAdapter.notifyDataSetChanged();
                        updateCoverLayoutSize();
                        ApplicationService.appHandler.sendEmptyMessage(1001);
                        break;
                    case 1:
                        Log.e("DataManagerFragment", "addDataHandler elseeee");
                        ApplicationService.settingActivityHandler.sendEmptyMessage(7);
                        // The folder name is appended directly to homeFolderServer. A failed
                        // recursive delete is only printed, and the preferences file and the list
                        // entry are still removed.
                        File file = new File(ApplicationService.homeFolderServer + folderSelected);
                        try {
                            FileUtils.deleteDirectory(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Each folder has a matching preferences file HomeStation_<name>.xml under
                        // homePreferencesPath. The result of this delete is ignored, so a missing
                        // file is not an error.
                        File fileName = new File(ApplicationService.homePreferencesPath + "HomeStation_" + folderSelected + ".xml");
                        fileName.delete();

                        // The list entry is removed before the active-folder check, so the size
                        // and first item checked below already exclude the deleted folder.
                        // Example: with list A, B and A active, removing A makes B the active
                        // folder and the app restarts. With only A in the list, the selection is
                        // cleared and homeExtracted is set to false.
                        deleteFolder(folderSelected);
                        if (folderSelected.equals(ApplicationService.homePreferences.getString("folderSelected", ""))) {
                            if(ApplicationService.serverUDPItems.size() == 0) {
                                ApplicationService.homeEditor.putString("folderSelected", "");
                                ApplicationService.homeEditor.putBoolean("homeExtracted", false);
                            } else {
                                Log.e("DataManagerFragment", "add Folder Selected; " + ApplicationService.serverUDPItems.get(0).getFolderNam() + " : " + ApplicationService.serverUDPItems.size());
                                ApplicationService.homeEditor.putString("folderSelected", ApplicationService.serverUDPItems.get(0).getFolderNam());
                            }
                            // commit writes synchronously, which matters here because restartApp
                            // ends the process right after, so the write must finish first.
                            ApplicationService.homeEditor.commit();
                            restartApp();
                        }

                        // Deleting a folder that is not the active one skips the restart and only
                        // posts 1001.
                        ApplicationService.appHandler.sendEmptyMessage(1001);
                        break;
                    case 2:
                        // obj must be a String or null, or the cast throws. The case falls through
                        // to default, which only breaks.
                        String name = (String) msg.obj;
                        ApplicationService.homeEditor.putString("folderSelected", name);
                        ApplicationService.homeEditor.commit();
                    default:
                        break;
                }
            }
        };
    }

    private void setAction() {
        addDataImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.settingActivityHandler.sendEmptyMessage(2);
            }
        });

        addDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationService.settingActivityHandler.sendEmptyMessage(2);
            }
        });

        dataListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // positionDelete records the swiped row, and folderSelected records its name for
                // the delete confirmation, which opens as popup 568's sibling code 569.
                positionDelete = position;
                folderSelected = ApplicationService.serverUDPItems.get(position).getFolderNam();
                Intent intent = new Intent(getContext(), ConfirmDialog.class);
                intent.putExtra("MESSAGE_POPUP", 569);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

                return false;
            }
        });

        dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                folderSelected = ApplicationService.serverUDPItems.get(position).getFolderNam();
                // Tapping the folder that is already active does nothing. Any other folder opens
                // popup 568, with folderSelected already set to the tapped name.
                if (!folderSelected.equals(ApplicationService.homePreferences.getString("folderSelected", ""))) {
                    Intent intent = new Intent(getContext(), ConfirmDialog.class);
                    intent.putExtra("MESSAGE_POPUP", 568);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        });
    }

    private void restartApp() {
        // The RTC alarm fires SplashScreen 100 ms ahead of the current wall-clock time.
        // System.exit ends the process at once, so the alarm is what brings the app back.
        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code before
        // this one is made.
        Intent i = new Intent(getActivity(), SplashScreen.class);
        PendingIntent pi = PendingIntent.getActivity(getActivity(), 123456, i, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alm = (AlarmManager) getActivity().getSystemService(getContext().ALARM_SERVICE);
        alm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pi);
        System.exit(0);
    }

    private void getFolderServer() {
        // The list is emptied first, so a missing or unreadable homeFolderServer (listFiles
        // returns null) leaves it empty and shows the no-server text. Only direct children that
        // pass isAvailableDataFolder are added, in listFiles order, which is not sorted.
        ApplicationService.serverUDPItems.clear();
        File dir = new File(ApplicationService.homeFolderServer);
        File[] files = dir.listFiles();
        if (files == null) {
            noneServerTextView.setVisibility(View.VISIBLE);
            dataViewLayout.setVisibility(View.GONE);
            return;
        }
        for (File file : files) {
            if (isAvailableDataFolder(file.getPath())) {
                ServerUDPItem serverUDPItem = new ServerUDPItem(file.getName());
                ApplicationService.serverUDPItems.add(serverUDPItem);
            }
        }

        if (ApplicationService.serverUDPItems.size() > 0) {
            noneServerTextView.setVisibility(View.GONE);
            dataViewLayout.setVisibility(View.VISIBLE);
        } else {
            noneServerTextView.setVisibility(View.VISIBLE);
            dataViewLayout.setVisibility(View.GONE);
        }

    }

    /**
     * A path counts only if it lists as a directory holding a subdirectory named exactly device. A
     * plain file named device, or a path that is not a directory, gives false.
     */
    private static boolean isAvailableDataFolder(String path) {
        boolean check = false;
        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files == null) {
            return check;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (file.getName().equals("device")) {
                    check = true;
                    break;
                }
            }
        }
        return check;
    }

    /**
     * Removes only the first item with a matching name. The break is required, because removing
     * from the list inside a for-each and then continuing would throw
     * ConcurrentModificationException. A name that is not in the list leaves the list and the
     * views untouched.
     */
    private void deleteFolder(String folderSelected) {
        for (ServerUDPItem serverUDPItem : ApplicationService.serverUDPItems) {
            if (serverUDPItem.getFolderNam().equals(folderSelected)) {
                ApplicationService.serverUDPItems.remove(serverUDPItem);
                serverUDPListAdapter.notifyDataSetChanged();
                updateCoverLayoutSize();
                break;
            }
        }
    }

    private void updateCoverLayoutSize() {
        // The cast requires coverLayout to sit inside a FrameLayout; any other parent type would
        // throw ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) coverLayout.getLayoutParams();
        // There is one size_44 row per entry: three folders make a cover three times size_44
        // pixels high, and an empty list gives height 0. The view's resources, as addDataHandler 0
        // may come after this screen was left for the download screen.
        layoutParams.height = coverLayout.getResources().getDimensionPixelSize(R.dimen.size_44) * ApplicationService.serverUDPItems.size();
        coverLayout.setLayoutParams(layoutParams);
    }
}
