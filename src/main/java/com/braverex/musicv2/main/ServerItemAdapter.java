/*
 * Lists servers grouped under floor headers in a RecyclerView: type-2 items are drawn as
 * FloorHolder headers and all others as DeviceHolder rows. Whether header text is shown depends on
 * isRoomAlone, worked out once in the constructor by setRoomAlone. Device rows show the name,
 * selection colours and fixed room and headset icons, and show the headset only for a matching
 * type-1 entry in ApplicationService.roomItems whose isSource is 1. Header heights come from two
 * LayoutParams built from dp values by convertDpToPixel.
 */
package com.braverex.musicv2.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.musicv2.streaming.RoomItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ServerItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * True once setRoomAlone finds a second type-2 item after one with a non-empty floor; it then
     * lets header rows show the floor name.
     */
    private boolean isRoomAlone;
    private class DeviceHolder extends RecyclerView.ViewHolder {
        private TextView musicName;
        private ImageView enableSwitch;
        private ImageView line;
        private LinearLayout mainLayout;
        private ImageView roomIcon;

        public DeviceHolder(View view) {
            super(view);
            musicName = view.findViewById(R.id.musicName);
            enableSwitch = view.findViewById(R.id.enableSwitch);
            line = view.findViewById(R.id.line);
            mainLayout = view.findViewById(R.id.mainLayout);
            roomIcon = view.findViewById(R.id.roomIcon);

            musicName.setTypeface(FontManager.textRegularFont);
        }
    }
    private class FloorHolder extends RecyclerView.ViewHolder {
        private TextView floorName;
        private LinearLayout mainLayout;

        public FloorHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.mainLayout);
            floorName = view.findViewById(R.id.floorName);
            floorName.setTypeface(FontManager.textRegularFont);
        }
    }
    private ArrayList<ServerItem> serverItems;
    private Context context;
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams nonTextlayoutParams;
    public ServerItemAdapter(Context context, ArrayList<ServerItem> serverItems) {
        this.context = context;
        this.serverItems = serverItems;
        // Computed once from the list as given; later changes to serverItems do not update it.
        setRoomAlone();
        // Headers with visible text use 50 dp; the 30 dp params are for headers whose text is
        // hidden.
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                convertDpToPixel(50)
        );
        nonTextlayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                convertDpToPixel(30)
        );
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, which yields only 1 or 2, so the exception below is
        // reached only for other types.
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.advance_server_item, parent, false);
            return new DeviceHolder(view);
        }
        else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.server_header, parent, false);
            return new FloorHolder(view);
        }
        throw new RuntimeException("There is no type that matches the type "
                + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            FloorHolder floorHolder = (FloorHolder) holder;
            ServerItem serverItem = serverItems.get(position);
            // An empty floor leaves the header as a 30 dp spacer with no text.
            if (serverItem.getFloor().equals("")) {
                floorHolder.floorName.setVisibility(View.VISIBLE);
                floorHolder.floorName.setText(serverItem.getFloor());
                floorHolder.floorName.setVisibility(View.GONE);
                floorHolder.mainLayout.setLayoutParams(nonTextlayoutParams);
            }
            else {
                floorHolder.mainLayout.setLayoutParams(layoutParams);
                floorHolder.floorName.setVisibility(View.VISIBLE);
                floorHolder.floorName.setText(serverItem.getFloor());

                // Even a named floor is hidden and shrunk to 30 dp unless isRoomAlone is true.
                if (!isRoomAlone) {
                    floorHolder.floorName.setVisibility(View.GONE);
                    floorHolder.mainLayout.setLayoutParams(nonTextlayoutParams);
                }
            }

        }
        else {
            DeviceHolder deviceHolder = (DeviceHolder) holder;
            ServerItem serverItem = serverItems.get(position);
            deviceHolder.musicName.setText(serverItem.getServerName());
            // The last position has no divider line below it.
            if (position == serverItems.size() - 1) {
                deviceHolder.line.setVisibility(View.GONE);
            }
            else {
                deviceHolder.line.setVisibility(View.VISIBLE);
            }

            if (serverItem.isSelected()) {
                deviceHolder.musicName.setTextColor(Color.WHITE);
                deviceHolder.mainLayout.setBackgroundColor(Color.BLUE);
            }
            else {
                deviceHolder.musicName.setTextColor(Color.BLACK);
                deviceHolder.mainLayout.setBackgroundColor(Color.WHITE);
            }

            // ApplicationService.roomItems must be non-null here. The headset's visibility is set
            // only by a type-1 room with the same IP; with several such rooms the last one
            // decides.
            for (RoomItem item : ApplicationService.roomItems) {
                if (item.getType() == 1) {
                    if (serverItem.getServerIp().equals(item.getServerIP())) {
                        if (item.getIsSource() == 1) {
                            deviceHolder.enableSwitch.setVisibility(View.VISIBLE);
                        }
                        else {
                            deviceHolder.enableSwitch.setVisibility(View.GONE);
                        }
                    }
                }
            }




            // Both icons are fixed assets opened and decoded on every bind; a failed open is
            // logged and that icon is left as it was.
            try {
                InputStream bitmap = context.getAssets().open("ui/rooms/living.png");
                Bitmap bitmapImage = BitmapFactory.decodeStream(bitmap);
                deviceHolder.roomIcon.setImageBitmap(bitmapImage);
                bitmap.close();
            } catch (IOException e) {
                Log.e("", e.getMessage() + "");
            }
            try {
                InputStream bitmap = context.getAssets().open("ui/device/media/headset.png");
                Bitmap bitmapImage = BitmapFactory.decodeStream(bitmap);
                deviceHolder.enableSwitch.setImageBitmap(bitmapImage);
                bitmap.close();
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return serverItems != null ? serverItems.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // set value to viewType
        if (serverItems.get(position).getType() == 2) {
            // Type 2 means a floor header; every other type, including unknown ones, is drawn as a
            // device row.
            return 2;
        }
        return 1;
    }

    private void setImage(RemoteViews remoteViews, int id, boolean tap) {
        try {
            String imageDir;
            if (tap) {
                imageDir = "ui/rooms/living_tap.png";
            }
            else {
                imageDir = "ui/rooms/living.png";
            }
            InputStream bitmap = context.getAssets().open(imageDir);
            Bitmap bitmapImage = BitmapFactory.decodeStream(bitmap);
            remoteViews.setImageViewBitmap(id, bitmapImage);
            bitmap.close();
        } catch (IOException e) {
            Log.e("", e.getMessage() + "");
        }
    }

    /**
     * Scans positions 0 to size minus 3, remembering the floor of the first type-2 item; a later
     * type-2 item then sets isRoomAlone if that remembered floor is non-empty, and if the first
     * header's floor is empty the next header's floor is remembered instead. Example: floor 1, A,
     * floor 2, B, C, D has size 6, scans positions 0 to 3, remembers 1 at 0 and returns true at 2.
     * With fewer than three items nothing is scanned and it stays false.
     */
    private void setRoomAlone() {
        String type = "";
        for (int i = 0; i < serverItems.size()-2; i++) {
            ServerItem serverItem = serverItems.get(i);
            if (serverItem.getType() == 2) {
                if (!type.equals("")) {
                    isRoomAlone = true;
                    return;
                }
                type = serverItem.getFloor();
            }
        }
    }

    /**
     * Scales by densityDpi over the 160 dpi baseline and rounds, using the system display metrics
     * rather than the context's. Example: 50 dp at 320 dpi is 50 × 2 = 100 px, and 30 dp gives 60
     * px.
     */
    private int convertDpToPixel(int dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        int px = Math.round(dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT));
        return px;
    }
}
