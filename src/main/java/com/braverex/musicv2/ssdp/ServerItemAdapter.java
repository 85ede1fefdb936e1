/*
 * Adapts a mixed list of ServerItem rows for RecyclerView. Type 2 items become floor headers, and
 * every other type becomes a device row with a name, a divider and a selected mark. The list is
 * held by reference, so owners change selection flags on it and call notifyDataSetChanged to
 * redraw. The constructor computes isRoomAlone, which decides whether named headers keep their
 * text at 50dp or collapse to a 30dp spacer, and converts both heights to pixels once.
 */
package com.braverex.musicv2.ssdp;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ServerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself; getItemViewType and binding index into it directly.
     */
    private ArrayList<ServerItem> serverItems;
    private Context context;
    /**
     * Read only when binding headers; while false, every header collapses to a spacer.
     */
    private boolean isRoomAlone;

    private LinearLayout.LayoutParams layoutParams, nonTextlayoutParams;

    public ServerItemAdapter(Context context, ArrayList<ServerItem> roomItems) {
        this.context = context;
        this.serverItems = roomItems;
        setRoomAlone();
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(50));
        nonTextlayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, convertDpToPixel(30));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Matches getItemViewType, which maps every non-2 type to 1.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.server_item, parent, false);
            return new DeviceHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.server_header, parent, false);
            return new FloorHolder(view);
        } else {
            throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }

    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A header with an empty floor always collapses; a named header shows its text only when
        // isRoomAlone is true. Example: [H"1", D, H"2", D] sets isRoomAlone, so both headers show
        // at 50dp, while [H"1", D] leaves it false and the header becomes a 30dp gap.
        if (getItemViewType(position) == 2) {
            FloorHolder floorHolder = (FloorHolder) holder;
            ServerItem serverItem = serverItems.get(position);
            if (serverItem.getFloor().equals("")) {
                floorHolder.floorName.setVisibility(View.VISIBLE);
                floorHolder.floorName.setText(serverItem.getFloor());
                floorHolder.floorName.setVisibility(View.GONE);
                floorHolder.mainLayout.setLayoutParams(nonTextlayoutParams);

            } else {
                floorHolder.mainLayout.setLayoutParams(layoutParams);
                floorHolder.floorName.setVisibility(View.VISIBLE);
                floorHolder.floorName.setText(serverItem.getFloor());
                if (!isRoomAlone) {
                    floorHolder.floorName.setVisibility(View.GONE);
                    floorHolder.mainLayout.setLayoutParams(nonTextlayoutParams);
                }
            }

        } else {
            DeviceHolder deviceHolder = (DeviceHolder) holder;
            ServerItem serverItem = serverItems.get(position);
            deviceHolder.musicName.setText(serverItem.getServerName());
            // The divider is hidden under the last row only.
            if (position == serverItems.size() - 1) {
                deviceHolder.line.setVisibility(View.GONE);
            } else deviceHolder.line.setVisibility(View.VISIBLE);
            // The mark follows the item's flag, so it changes only after the owner updates flags
            // and notifies.
            if (serverItem.isSelected()) {
                deviceHolder.enableSwitch.setVisibility(View.VISIBLE);
            } else deviceHolder.enableSwitch.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        if (serverItems != null) {
            return serverItems.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 2 is drawn as a device row.
        if (serverItems.get(position).getType() == 2) {
            return 2;
        }
        return 1;
    }

    private class DeviceHolder extends RecyclerView.ViewHolder {
        private TextView musicName;
        private ImageView enableSwitch, line;

        public DeviceHolder(View itemView) {
            super(itemView);
            musicName = itemView.findViewById(R.id.musicName);
            enableSwitch = itemView.findViewById(R.id.enableSwitch);
            line = itemView.findViewById(R.id.line);
            musicName.setTypeface(FontManager.textRegularFont);
        }
    }

    private class FloorHolder extends RecyclerView.ViewHolder {
        private TextView floorName;
        private LinearLayout mainLayout;

        public FloorHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            floorName = itemView.findViewById(R.id.floorName);
            floorName.setTypeface(FontManager.textRegularFont);
        }
    }

    /**
     * isRoomAlone becomes true when a header appears after a header with a non-empty floor name.
     * Every index is scanned. Example: [H"1", D, H"2", D] sets it when index 2 is reached.
     */
    private void setRoomAlone() {
        String currentFloor = "";
        for (int i = 0; i < serverItems.size(); i++) {
            ServerItem serverItem = serverItems.get(i);
            if (serverItem.getType() == 2) {
                if (!currentFloor.equals("")) {
                    isRoomAlone = true;
                    break;
                }
                currentFloor = serverItem.getFloor();
            }
        }

    }

    /**
     * Scales by densityDpi / 160 from the system display metrics. Example: 50dp at 480 dpi gives
     * 50 * 3 = 150 px.
     */
    private int convertDpToPixel(int dp) {
        float density = Resources.getSystem().getDisplayMetrics().densityDpi;
        return Math.round((float) dp * (density / DisplayMetrics.DENSITY_DEFAULT));
    }
}
