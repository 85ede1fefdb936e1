/*
 * Shows each ServerUDPItem in the grid as its folder name, with a tick on the item whose folder
 * name equals the stored "folderSelected" preference. Row views are reused through a ViewHolder
 * kept in each view's tag.
 */
package com.smarthome.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.setting.ServerUDPItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

public class SelectServerDataAdapter extends ArrayAdapter<ServerUDPItem> {

    /**
     * The same list handed to the superclass, so get(position) here matches the adapter's own
     * count and positions.
     */
    private ArrayList<ServerUDPItem> serverUDPItems;

    public SelectServerDataAdapter(Context context, ArrayList<ServerUDPItem> serverUDPItems) {
        super(context, 0, serverUDPItems);
        this.serverUDPItems = serverUDPItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new view is inflated with no parent, and its ViewHolder stores itself as the tag; a
        // reused view gets its holder back from that tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this
                    .getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate( R.layout.server_data_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ServerUDPItem serverUDPItem = serverUDPItems.get(position);
        // The tick is set in both branches because a reused view keeps the visibility left by the
        // item it showed before.
        if (ApplicationService.homePreferences.getString("folderSelected", "")
                .equals(serverUDPItem.getFolderNam())) {
            viewHolder.tickIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tickIcon.setVisibility(View.GONE);
        }

        viewHolder.name.setText(serverUDPItem.getFolderNam());

        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    private class ViewHolder {
        private TextView name, percentDownloading;
        private LinearLayout mainLayout;
        private ImageView icon, tickIcon;

        /**
         * The holder stores itself as the view's tag; getView depends on this to cast the tag back
         * when a view is reused.
         */
        public ViewHolder(View mView) {
            name = (TextView) mView.findViewById(R.id.name);
            icon = (ImageView) mView.findViewById(R.id.icon);
            tickIcon = (ImageView) mView.findViewById(R.id.tickIcon);
            mainLayout = (LinearLayout) mView.findViewById(R.id.mainLayout);
            percentDownloading = (TextView) mView.findViewById(R.id.percentDownloading);
            mView.setTag(this);
        }
    }
}
