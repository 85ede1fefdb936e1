/*
 * Shows a picker of discovered music servers grouped under floor headers, and applies the chosen
 * one as the active music server. init copies the server list from the music data service and
 * clears every selection flag. When there is at most one header it removes the first entry, then
 * marks the row matching the current server and hands the list to ServerItemAdapter. setAction
 * wires the touch handling: tapping a device row toggles the selection held in currentPosition.
 * Accept writes the pick into Constant's static fields and asks the app handler to reload. Tapping
 * the background closes the dialog without changes.
 */
package com.braverex.musicv2.ssdp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.context.RecyclerItemClickListener;
import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ListServerDialog extends Activity {
    private TextView selectDeviceText, accept, noDevice;
    private RecyclerView serverList;
    private ArrayList<ServerItem> serverItems;
    private ServerItemAdapter serverItemAdapter;
    /**
     * Index in serverItems of the selected device row, or -1 when none; set by checkIpSelected and
     * the row listener, and read by accept.
     */
    private int currentPosition;
    private RelativeLayout background;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(5894);
        setContentView(R.layout.list_server_dialog);
        init();
        setAction();
    }

    private void init() {
        selectDeviceText = findViewById(R.id.selectDeviceText);
        accept = findViewById(R.id.accept);
        noDevice = findViewById(R.id.noDevice);

        background = findViewById(R.id.background);

        serverList = findViewById(R.id.serverList);

        // Reset before checkIpSelected, so when no row matches the current IP, accept has nothing
        // to apply and only closes.
        currentPosition = -1;

        selectDeviceText.setText(ApplicationService.languageManager.getValue("select_device"));
        accept.setText(ApplicationService.languageManager.getValue("accept"));
        noDevice.setText(ApplicationService.languageManager.getValue("device_no_device"));

        selectDeviceText.setTypeface(FontManager.textMediumFont);
        accept.setTypeface(FontManager.textRegularFont);
        noDevice.setTypeface(FontManager.textRegularFont);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        serverList.setLayoutManager(linearLayoutManager);
        serverItems = new ArrayList<>();
        // addAll copies the item references into a new list, so removing the header below leaves
        // the service's list intact, while setSelected still changes the shared ServerItem
        // objects.
        serverItems.addAll(ApplicationService.musicDataService.getServerItems());

        for (int i = 0; i < serverItems.size(); i++) {
            ServerItem serverItem = serverItems.get(i);
            // Clears every flag so that checkIpSelected alone decides which row starts marked.
            serverItem.setSelected(false);
            Log.e("ListServerDialog", "DevX " + serverItem.getFloor() + " ... " + serverItem.getServerName());
        }

        // A single floor header is not shown
        if (getNumberHeader() <= 1 && !serverItems.isEmpty()) {
            // Example: [H, D1, D2] has one header and becomes [D1, D2]. This runs before
            // checkIpSelected and the adapter, so currentPosition indexes the shortened list.
            serverItems.remove(0);
        }


        checkIpSelected();

        serverItemAdapter = new ServerItemAdapter(this, serverItems);
        serverList.setAdapter(serverItemAdapter);

        // With an empty list only the no-device text shows, and accept is hidden so it cannot be
        // pressed.
        if (serverItems.size() > 0) {
            accept.setVisibility(View.VISIBLE);
            selectDeviceText.setVisibility(View.VISIBLE);
            noDevice.setVisibility(View.GONE);
        } else {
            accept.setVisibility(View.GONE);
            selectDeviceText.setVisibility(View.GONE);
            noDevice.setVisibility(View.VISIBLE);
        }
    }

    private void setAction() {
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no selection, accept just closes the dialog.
                if (currentPosition >= 0) {
                    ServerItem serverItem = serverItems.get(currentPosition);

                    // On LAN the item's own IP and host URL are used, and they are stored under
                    // "serverIPV2" only when the IP differs from the current one. Otherwise the
                    // session's connected IP is used with the item's port, and nothing is
                    // persisted.
                    if (ApplicationService.syncSession.isLanConnect()) {

                        if (!Constant.SERVER_MUSIC_IP.equals(serverItem.getServerIp())) {
                            Constant.SERVER_MUSIC_IP = serverItem.getServerIp();
                            Constant.HOST_SERVER_IP_MUSIC = serverItem.getHostServer();
                            ApplicationService.editor.putString("serverIPV2", Constant.SERVER_MUSIC_IP);
                            ApplicationService.editor.apply();
                        }

                    } else {
                        Constant.SERVER_MUSIC_IP = ApplicationService.syncSession.getIpConnected();
                        Constant.HOST_SERVER_IP_MUSIC = "http://" + Constant.SERVER_MUSIC_IP;
                        Constant.PORT_SERVER_MUSIC = serverItem.getPort();
                    }

                    // Sent in both branches, even when the LAN server is unchanged, so the app
                    // reloads its music data.
                    ApplicationService.appHandler.sendEmptyMessage(Constant.RELOAD_DATA);

                }

                finish();
            }
        });


        serverList.addOnItemTouchListener(new RecyclerItemClickListener(ListServerDialog.this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only device rows (type 1) are selectable; headers and any other type are
                // ignored.
                if (serverItems.get(position).getType() != 1)
                    return;
                // There are three cases. A different row moves the mark. The same row clears it
                // and dims accept to 0.5 alpha, unclickable. With no prior mark, the row is
                // selected and accept is restored. Example: currentPosition 2, tap 4 gives row 4
                // selected, row 2 cleared and currentPosition 4.
                if (currentPosition >= 0) {
                    if (position != currentPosition) {
                        serverItems.get(position).setSelected(true);
                        serverItems.get(currentPosition).setSelected(false);
                        currentPosition = position;
                    } else {
                        serverItems.get(position).setSelected(false);
                        accept.setAlpha(0.5f);
                        accept.setFocusable(false);
                        accept.setClickable(false);
                        currentPosition = -1;
                    }
                } else {
                    serverItems.get(position).setSelected(true);
                    accept.setAlpha(1f);
                    accept.setFocusable(true);
                    accept.setClickable(true);
                    currentPosition = position;
                }
                // A full refresh redraws both the old and the new row's check mark.
                serverItemAdapter.notifyDataSetChanged();
            }
        }));
    }

    /**
     * Marks the first device row whose IP equals Constant.SERVER_MUSIC_IP and records its index;
     * if none matches, currentPosition stays -1.
     */
    private void checkIpSelected() {
        for (int i = 0; i < serverItems.size(); i++) {
            ServerItem serverItem = serverItems.get(i);
            if (serverItem.getType() != 1)
                continue;
            if (serverItem.getServerIp().equals(Constant.SERVER_MUSIC_IP)) {
                serverItem.setSelected(true);
                currentPosition = i;
                break;
            }
        }
    }

    /**
     * Counts type 2 rows, which ServerItemAdapter draws as floor headers.
     */
    private int getNumberHeader() {
        int count = 0;
        for (ServerItem serverItem : serverItems) {
            if (serverItem.getType() == 2)
                count += 1;
        }
        return count;
    }

}
