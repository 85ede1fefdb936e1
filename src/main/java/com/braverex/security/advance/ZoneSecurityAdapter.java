/*
 * Renders security zones as list rows that show the zone name, a select icon that is visible only
 * for selected zones, and a separator line. getView inflates the row layout passed to the
 * constructor only when it gets no recycled view. Otherwise it reuses the ViewHolder stored in the
 * view's tag. Selection lives in each SecurityZoneItem, so callers flip isSelected on the item and
 * then call notifyDataSetChanged to repaint.
 */
package com.braverex.security.advance;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.security.SecurityZoneItem;
import com.smarthome.main.R;

import java.util.ArrayList;

public class ZoneSecurityAdapter extends ArrayAdapter<SecurityZoneItem> {
    private Context context;
    private int layoutId;
    private ArrayList<SecurityZoneItem> securityZoneItems;
    /**
     * Holds the row being bound at the moment; every getView call overwrites it, so it carries no
     * state from one row to the next.
     */
    private ViewHolder viewHolder;

    public ZoneSecurityAdapter(Context context, int resource, ArrayList<SecurityZoneItem> securityZoneItems) {
        super(context, resource, securityZoneItems);
        this.context = context;
        this.layoutId = resource;
        this.securityZoneItems = securityZoneItems;
    }


    /**
     * Caches the three child views of a row and stores itself as the row's tag, which the recycle
     * branch of getView reads back.
     */
    private class ViewHolder {
        private TextView zoneName;
        private ImageView selectIcon;
        private ImageView line;

        public ViewHolder(View view) {
            zoneName = view.findViewById(R.id.zoneName);
            selectIcon = view.findViewById(R.id.selectIcon);
            line = view.findViewById(R.id.line);
            view.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (null == vi) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = layoutInflater.inflate(layoutId, parent, false);
            viewHolder = new ViewHolder(vi);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }
        SecurityZoneItem item = securityZoneItems.get(position);

        viewHolder.zoneName.setText(item.getZoneName());
        if (item.isSelected()) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, unlike GONE, so zone names stay aligned whether or
            // not a row is selected.
            viewHolder.selectIcon.setVisibility(View.INVISIBLE);

        }

        // The last row has no separator line
        if (position == securityZoneItems.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        return vi;
    }
}
