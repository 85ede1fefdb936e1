/*
 * Binds a list of lock items to swipeable rows, each showing a name and a PIN string from
 * ApplicationService.initVisitorPIN. getView recycles rows through a ViewHolder stored in the
 * row's tag, and getViewAndReusable wraps that same row for the swipe list, flagging it reusable.
 */
package com.braverex.app.items.lock;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.swipemenulistview.BaseSwipeListAdapter;
import com.braverex.swipemenulistview.ContentViewWrapper;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class DoorPasswordScheduleAdapter extends BaseSwipeListAdapter {
    private Context context;
    private ArrayList<ItemLock> items;

    /**
     * The list is stored as given, not copied, so later changes to it appear once the list view is
     * refreshed.
     */
    public DoorPasswordScheduleAdapter(Context context, ArrayList<ItemLock> item) {
        this.context = context;
        this.items = item;
    }

    /**
     * Caches the row's child views so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        TextView text;
        TextView pass;
        RelativeLayout viewParent;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = convertView;
        // Only a new row is inflated and given a holder; a recycled row already carries one in its
        // tag.
        if (convertView == null) {

            rootView =  inflater.inflate(R.layout.door_password_schedule_item, null);
            holder = new ViewHolder();
            holder.text = (TextView) rootView.findViewById(R.id.text);
            holder.pass = (TextView) rootView.findViewById(R.id.pass);
            holder.viewParent = (RelativeLayout) rootView.findViewById(R.id.viewParent);
            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ItemLock item = items.get(position);
        Log.e("position", "getView: " + position);
        // Values above 10000 are shown as no password with the PIN cell empty; 10000 itself still
        // goes through initVisitorPIN.
        if (item.getValue() > 10000) {
            holder.text.setText(ApplicationService.languageManager.getValue("no_password"));
            holder.pass.setText("");
        } else {
            holder.text.setText(item.getName());
            holder.pass.setText(ApplicationService.initVisitorPIN(item.getValue()));
            Log.e("value", "getView: " + ApplicationService.initVisitorPIN(item.getValue()));
        }

        // The color is reset on every bind because rows are recycled; without it, a row reused
        // after position 1 would keep the accent color.
        holder.text.setTextColor(Color.parseColor("#000000"));
        // Row 1 always has its PIN blanked and its label drawn in the accent color, overriding
        // whatever the value branch set.
        if (position == 1) {
            holder.pass.setText("");
            holder.text.setTextColor(Color.parseColor("#0878f6"));
        }

        return rootView;
    }

    @Override
    public ContentViewWrapper getViewAndReusable(int position, View convertView, ViewGroup parent) {
        return new ContentViewWrapper(getView(position, convertView, parent), true);
    }
}
