package com.smarthome.loading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.findserver.ServerInformation;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * Adapter for the server picker grid. Each cell shows the server's folder name.
 */
public class ServerDataAdapter extends ArrayAdapter<ServerInformation> {

    private ArrayList<ServerInformation> serverInformations;

    public ServerDataAdapter(Context context, ArrayList<ServerInformation> serverInformations) {
        // Resource id 0 is passed because getView inflates its own layout, so ArrayAdapter's
        // default TextView binding is never used.
        super(context, 0, serverInformations);
        this.serverInformations = serverInformations;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Gets the data item for this position
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.server_data_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            // Recycled views always carry a ViewHolder, since the ViewHolder constructor stores
            // itself as the tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Every bind hides the progress text and the tick, so state from another row never shows
        // in a recycled cell.
        ServerInformation serverInformation = serverInformations.get(position);

        // Update data
        viewHolder.percentDownloading.setVisibility(View.GONE);
        viewHolder.tickIcon.setVisibility(View.GONE);
        viewHolder.name.setText(serverInformations.get(position).getFolder());

        // An empty folder name is shown as "home".
        if (serverInformations.get(position).getFolder().equals("")){
            viewHolder.name.setText("home");
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private ImageView icon, tickIcon;
        private LinearLayout mainLayout;
        private TextView percentDownloading;

        public ViewHolder(View convertView){
            name = (TextView) convertView.findViewById(R.id.name);
            icon = (ImageView) convertView.findViewById(R.id.icon);
            tickIcon = (ImageView) convertView.findViewById(R.id.tickIcon);
            mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            percentDownloading = (TextView) convertView.findViewById(R.id.percentDownloading);

            // Storing the holder as the tag lets getView skip the findViewById lookups on recycled
            // views.
            convertView.setTag(this);
        }

    }
}
