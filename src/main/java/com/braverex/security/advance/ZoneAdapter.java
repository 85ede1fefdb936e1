/*
 * Renders each security zone as a row with its name, a check icon that shows only when the zone is
 * enabled, and a divider line. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.braverex.security.advance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ZoneAdapter extends ArrayAdapter<SecurityZoneItem> {
    /**
     * Reassigned on every getView call; it holds only the holder of the row being bound.
     */
    private ViewHolder viewHolder;
    private Context context;
    private int layoutId;
    private ArrayList<SecurityZoneItem> securityZoneItems;

    public ZoneAdapter(@NonNull Context context, int layoutId, @NonNull ArrayList<SecurityZoneItem> securityZoneItems) {
        super(context, layoutId, securityZoneItems);
        this.context = context;
        this.layoutId = layoutId;
        this.securityZoneItems = securityZoneItems;
    }

    @NonNull
    @Override
    public View getView (int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the parent with attach set to false keeps the row layout's own
            // layout params.
            convertView = inflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(convertView);
        } else {
            // A reused row carries the holder that the ViewHolder constructor stored as its tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        SecurityZoneItem securityZoneItem = securityZoneItems.get(position);
        viewHolder.zoneName.setText(securityZoneItem.getZoneName());
        if (securityZoneItem.isEnable()) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so zone names stay aligned
            // whether or not a zone is enabled.
            viewHolder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // No divider below the last row
        if (position == securityZoneItems.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            // Set on every bind, because a recycled row that was last could otherwise keep its
            // divider hidden in a middle position.
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView zoneName;
        private ImageView selectIcon;
        private ImageView line;

        public ViewHolder(View v) {
            zoneName = (TextView) v.findViewById(R.id.zoneName);
            selectIcon = (ImageView) v.findViewById(R.id.selectIcon);
            line = (ImageView) v.findViewById(R.id.line);
            v.setTag(this);
        }
    }
}
