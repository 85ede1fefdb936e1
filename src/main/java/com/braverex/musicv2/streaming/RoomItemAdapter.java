/*
 * Binds a RoomItem list to a RecyclerView. Type 2 entries become floor headers inflated from
 * server_header, and all others become room rows with a name, a tick or upload icon and a divider.
 * The constructor first computes isRoomAlone by scanning the list. It then builds a 50dp and a 0dp
 * layout so headers can be shown or collapsed. A header is shown only when its name is non-empty
 * and isRoomAlone is true. Binding a room row whose IP is Constant.SERVER_MUSIC_IP also sets that
 * item's click flag on the shared model.
 */
package com.braverex.musicv2.streaming;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.Constant;
import com.smarthome.main.R;

import java.util.ArrayList;

public class RoomItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<RoomItem> roomItems;
    /**
     * Holds the most recently bound room holder and is overwritten on every room bind.
     */
    private RoomHolder roomHolder;
    /**
     * Full-width layouts for headers: 50dp tall when a header is shown, 0dp tall when it is
     * collapsed.
     */
    private LinearLayout.LayoutParams layoutParams, nonTextlayoutParams;
    /**
     * Computed only once, in the constructor, so later changes to the list do not update it.
     */
    private boolean isRoomAlone;

    public RoomItemAdapter(Context context, ArrayList<RoomItem> roomItems) {
        this.context = context;
        this.roomItems = roomItems;
        setRoomAlone();
        // For example, at a densityDpi of 480 the 50dp height becomes 50 * 480 / 160 = 150 px.
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPixel(50));
        nonTextlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, convertDpToPixel(0));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView;
        // Only view types 1 and 2 come from getItemViewType, so the exception needs an unexpected
        // viewType.
        switch (viewType) {
            case 1:
                itemView = LayoutInflater.from(context).inflate(R.layout.room_item_adapter, parent, false);
                return new RoomHolder(itemView);
            case 2:
                itemView = LayoutInflater.from(context).inflate(R.layout.server_header, parent, false);
                return new FloorHolder(itemView);
            default:
                throw new RuntimeException("There is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            FloorHolder floorHolder = (FloorHolder) holder;
            RoomItem roomItem = roomItems.get(position);
            // A named header is shown at 50dp only when the list has more than one floor.
            // Otherwise it is hidden and collapsed to 0 height.
            if (!roomItem.getRoomName().equals("")) {
                floorHolder.mainLayout.setLayoutParams(layoutParams);
                floorHolder.floorName.setVisibility(View.VISIBLE);
                floorHolder.floorName.setText(roomItem.getRoomName());
                if (!isRoomAlone) {
                    floorHolder.floorName.setVisibility(View.GONE);
                    floorHolder.mainLayout.setLayoutParams(nonTextlayoutParams);
                }
            } else {
                // An unnamed header is always hidden and collapsed, whatever isRoomAlone is.
                floorHolder.floorName.setVisibility(View.VISIBLE);
                floorHolder.floorName.setText(roomItem.getRoomName());
                floorHolder.floorName.setVisibility(View.GONE);
                floorHolder.mainLayout.setLayoutParams(nonTextlayoutParams);
            }
        } else {
            roomHolder = (RoomHolder) holder;
            RoomItem roomItem = roomItems.get(position);
            roomHolder.roomNameTextView.setText(roomItem.getRoomName());
            // Writes the flag into the shared RoomItem, so the fragment also sees this server as
            // selected. The fragment's tap handler ignores this IP, so the row stays ticked.
            if (roomItem.getServerIP().equals(Constant.SERVER_MUSIC_IP)) {
                roomItem.setClick(1);
            }
            if (roomItem.isClick() == 1) {
                roomHolder.tickImageView.setImageResource(R.drawable.tick);
            } else {
                roomHolder.tickImageView.setImageResource(R.drawable.upload1);
            }
            // Hides the divider only on the second-to-last item. With 6 items, position 4 has no
            // line.
            if (position == roomItems.size() - 2) {
                roomHolder.line.setVisibility(View.GONE);
            } else {
                roomHolder.line.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public int getItemCount() {
        return roomItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any type other than 2 maps to 1, so onCreateViewHolder's default branch is never reached
        // through this method.
        if (roomItems.get(position).getType() == 2) {
            return 2;
        }
        return 1;
    }

    private class RoomHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private TextView roomNameTextView;
        private ImageView tickImageView, line;

        public RoomHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            roomNameTextView = itemView.findViewById(R.id.roomNameTextView);
            tickImageView = itemView.findViewById(R.id.tickImageView);
            line = itemView.findViewById(R.id.line);
            roomNameTextView.setTypeface(FontManager.textRegularFont);
        }
    }

    private class FloorHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private TextView floorName;

        public FloorHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            floorName = itemView.findViewById(R.id.floorName);
            floorName.setTypeface(FontManager.textRegularFont);
        }
    }

    /**
     * Scans every entry except the last two. The first type 2 entry with a name becomes floor, and
     * the next type 2 entry sets isRoomAlone and stops the scan. With [header A, room, header B,
     * room, room, room] the loop runs for i < 4 and sets true at i = 2. If the first header's name
     * is empty, floor stays "" and the next header takes its place. A list of fewer than three
     * items leaves the flag false.
     */
    private void setRoomAlone() {
        isRoomAlone = false;
        String floor = "";
        for (int i = 0; i < roomItems.size() - 2; i++) {
            RoomItem roomItem = roomItems.get(i);
            if (roomItem.getType() == 2) {
                if (floor.equals("")) {
                    floor = roomItem.getRoomName();
                } else {
                    isRoomAlone = true;
                    break;
                }
            }
        }
    }

    private int convertDpToPixel(int dp) {
        // Uses the system display density rather than the context's. The result is dp * densityDpi
        // / 160, rounded to the nearest pixel.
        return Math.round(dp * ((float) Resources.getSystem().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT));
    }
}
