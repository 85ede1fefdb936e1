/*
 * Renders the flattened list of floors and rooms as a vertical list, with one row layout for
 * floors and another for rooms, and highlights the room that matches the static active room. Floor
 * names are shown only when the floors carry more than one distinct name; otherwise floor rows
 * stay in the list with their name hidden. Binding the active room's row also writes that room's
 * name into ApplicationService.getNameRoom.
 */
package com.smarthome.main.contextfragment;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.FloorItem;
import com.braverex.sync.interfaces.data.RoomItem;
import com.braverex.sync.interfaces.data.Zone;
import com.smarthome.main.R;

import java.util.ArrayList;

public class RoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType; onCreateViewHolder uses them to pick the layout
     * and holder class.
     */
    private final int FLOOR_TYPE = 1, ROOM_TYPE = 2;
    private final String TAG = "RoomAdapter";
    private Context context;
    private ArrayList<Zone> items;
    /**
     * Computed once in the constructor from the initial list and never recomputed, even if items
     * later changes.
     */
    private boolean checkFloor = false;

    public RoomAdapter(Context context, ArrayList<Zone> items) {
        this.context = context;
        this.items = items;
        this.checkFloor = checkFloor();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof FloorItem) {
            return FLOOR_TYPE;
        } else {
            return ROOM_TYPE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (viewType == FLOOR_TYPE) {
            View v = li.inflate(R.layout.main_context_floor_item, parent, false);
            return new FloorHolder(v);
        } else {
            View v = li.inflate(R.layout.main_context_room_item, parent, false);
            return new RoomHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // When checkFloor is false, floor rows keep their place but their name view is set to
        // GONE.
        if (getItemViewType(position) == FLOOR_TYPE) {
            if (checkFloor) {
                FloorHolder floorHolder = (FloorHolder) holder;
                floorHolder.floorName.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApplicationService.TEXT_SIZE);
                floorHolder.floorName.setText(items.get(position).getName());
            } else {
                FloorHolder floorHolder = (FloorHolder) holder;
                floorHolder.floorName.setVisibility(View.GONE);
            }
        } else {
            RoomHolder roomHolder = (RoomHolder) holder;
            RoomItem roomItem = (RoomItem) items.get(position);
            roomHolder.roomName.setTextSize(TypedValue.COMPLEX_UNIT_SP,ApplicationService.TEXT_SIZE);
            roomHolder.roomName.setText(roomItem.getName());
            // Both branches set the selected state explicitly, because a recycled holder keeps the
            // selected state of the row it last showed.
            if (ApplicationService.activeRoom == roomItem.getId()) {
                ApplicationService.getNameRoom = items.get(position).getName();
                roomHolder.roomIcon.setSelected(true);
                roomHolder.roomName.setSelected(true);
            } else {
                roomHolder.roomIcon.setSelected(false);
                roomHolder.roomName.setSelected(false);
            }
        }
    }

    // true when the list holds floors with more than one distinct name
    private boolean checkFloor(){
        // Holds the last floor name seen, starting empty. For example, floors "F1", "F1" return
        // false, while "F1", "F2" return true as soon as the second floor is reached.
        String Name = "";
        for (int i = 0; i < items.size(); i++) {
            if (getItemViewType(i) == FLOOR_TYPE) {
                if (!items.get(i).getName().equals(Name))
                    if (!Name.equals(""))
                        return true;
                Name = items.get(i).getName();
            }
        }
        return false;
    }

    private class RoomHolder extends RecyclerView.ViewHolder {

        private ImageView roomIcon;
        private TextView roomName;

        public RoomHolder(View itemView) {
            super(itemView);
            roomName = itemView.findViewById(R.id.roomName);
            roomIcon = itemView.findViewById(R.id.roomIcon);
            roomName.setTypeface(FontManager.textLightFont);
        }
    }

    private class FloorHolder extends RecyclerView.ViewHolder {

        private TextView floorName;
        private LinearLayout mainLayout;

        public FloorHolder(View itemView) {
            super(itemView);
            floorName = itemView.findViewById(R.id.floorName);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            floorName.setTypeface(FontManager.textMediumFont);
            // Runs only when the floors have distinct names. The row height is set to 80 raw
            // pixels, not dp, on every floor holder.
            if (checkFloor == true){
                ViewGroup.LayoutParams params = mainLayout.getLayoutParams();
                params.height = 80;
                mainLayout.setLayoutParams(params);
            }
        }
    }
}
