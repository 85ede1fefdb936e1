/*
 * Shows a list of camera source objects as picker rows, using the same row layout and holder
 * pattern as the type picker. Each row shows the camera name, shows a check image when that object
 * reports itself selected, and shows a divider unless it is the last row. Selection is read from
 * each object at bind time, so changing an object's flag and redrawing the list moves its check.
 */
package com.braverex.security.aiview.events;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.security.aiview.main.AISourceObject;
import com.smarthome.main.R;

import java.util.ArrayList;

public class CameraItemAdapter extends ArrayAdapter<AISourceObject> {

    private ArrayList<AISourceObject> typeArrayList;
    private String active;
    private Context context;


    public CameraItemAdapter(Context context, ArrayList<AISourceObject> arrayList, String active) {
        super(context, 0, arrayList);
        this.typeArrayList = arrayList;
        this.active = active;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CameraItemAdapter.ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.setting_picker_item, parent, false);
            // The ViewHolder constructor tags the new view with itself, which is what lets the
            // recycle branch cast getTag back to a holder.
            holder = new CameraItemAdapter.ViewHolder(convertView);
        } else {
            holder = (CameraItemAdapter.ViewHolder) convertView.getTag();
        }

        AISourceObject camera = typeArrayList.get(position);
        holder.name.setText(camera.getName());

        // Each object carries its own flag, so several rows can be checked at once when several
        // cameras are selected.
        if (camera.isSelected()) {
            holder.enableSwitch.setVisibility(View.VISIBLE);
        } else {
            holder.enableSwitch.setVisibility(View.GONE);
        }

        // With a single camera, position 0 is also the last row, so no divider shows.
        if (position == typeArrayList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    public void setActive(String active) {
        this.active = active;
    }

    private class ViewHolder {
        private TextView name;
        private ImageView enableSwitch;
        private View lineView;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.name);
            // The typeface is applied once per inflated row, not on every bind.
            name.setTypeface(FontManager.textRegularFont);

            enableSwitch = view.findViewById(R.id.enableSwitch);
            lineView = view.findViewById(R.id.lineView);

            view.setTag(this);
        }
    }
}
