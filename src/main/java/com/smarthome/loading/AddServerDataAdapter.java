/*
 * Fills a grid of server entries, one inflated row per ServerInformation, showing its folder name,
 * a download state and a live percentage. getView picks the styling from the entry's download
 * flag. Then, if the entry has an uninterrupted load thread, it computes a percentage from that
 * thread's bytes read and byte total. Rows are recycled through a ViewHolder stored as the view
 * tag, so each branch has to set the visibility and alpha it touches, or a recycled row keeps
 * stale styling.
 */
package com.smarthome.loading;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.braverex.findserver.ServerInformation;
import com.smarthome.main.R;

import java.util.ArrayList;

public class AddServerDataAdapter extends ArrayAdapter<ServerInformation> {
    private ArrayList<ServerInformation> serverInformations;
    private int currentServerData;

    /**
     * Public status codes; none of them is read inside this adapter.
     */
    public static final int NOT_FOUND_SERVER = 1;
    public static final int CONNECTED_SERVER_FAIL = 2;
    public static final int SHOW_HOME_DEFAULT = 3;
    public static final int FIND_SUCCESS_SERVER = 4;
    public static final int DOWNLOADING = 5;

    public static final int DOWNLOAD_COMPLETED = 6;
    public static final int UNZIP_COMPLETED = 7;
    public static final int UNZIP_ERROR = 8;
    public static final int AUTHENTICATION_ERROR = 9;

    public static final int FILE_NOT_FOUND = 10;
    public static final int NOT_CONNECT_TO_SERVER = 11;
    public static final int SEND_PASS = 12;

    public AddServerDataAdapter(@NonNull Context context, ArrayList<ServerInformation> serverInformations) {
        super(context, 0, serverInformations);
        this.serverInformations = serverInformations;
        Log.e("AddServerDataAdapter", "size: " + serverInformations.size());
    }


    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A null convertView means no recycled row is available, so a new one is inflated and
            // gets its own holder. Otherwise, the holder saved in the view's tag is reused.
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.server_data_item, null);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        currentServerData = position;
        ServerInformation serverInformation = serverInformations.get(position);
        // 0 shows the entry fully opaque without a tick. 1 does the same and also shows the
        // percentage label. 2 shows the tick and dims the icon and name to half opacity. Any other
        // value leaves the recycled row's previous styling in place.
        switch (serverInformation.getIsDownload()) {
            case 0:
                holder.tickIcon.setVisibility(View.GONE);
                holder.icon.setAlpha(1f);
                holder.name.setAlpha(1f);
                break;
            case 1:
                holder.percentDownloading.setVisibility(View.VISIBLE);
                holder.tickIcon.setVisibility(View.GONE);
                holder.icon.setAlpha(1f);
                holder.name.setAlpha(1f);
                break;
            case 2:
                holder.tickIcon.setVisibility(View.VISIBLE);
                holder.icon.setAlpha(0.5f);
                holder.name.setAlpha(0.5f);
                break;
        }


        holder.percentDownloading.setVisibility(View.GONE);
        if (serverInformation.getLoadHomeThread() != null && !serverInformation.getLoadHomeThread().isInterrupted()) {
            // Float division keeps the fraction: 512 of 2048 bytes gives 0.25, times 100, which
            // casts to 25. A total of zero gives Infinity or NaN instead of an exception, and the
            // int cast turns NaN into 0.
            int percent = (int) ((serverInformation.getLoadHomeThread().getByteRead() / (float) serverInformation.getLoadHomeThread().getByteTotal()) * 100);
            if (percent >= 0) {
                if (holder.percentDownloading.getVisibility() == View.GONE) {
                    holder.percentDownloading.setVisibility(View.VISIBLE);
                }
                holder.percentDownloading.setText(percent + "%");
                // At 100 percent the label text is cleared, but the label itself stays visible.
                if (percent == 100) {
                    isEnabled(position);
                    holder.percentDownloading.setText("");
                }
            }
        }

        holder.name.setText(serverInformations.get(position).getFolder());
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private ImageView icon;
        private LinearLayout mainLayout;
        private TextView percentDownloading;
        private ImageView tickIcon;

        /**
         * Looks up the row's child views once and stores the holder as the row's tag, where
         * getView reads it back when the row is recycled.
         */
        public ViewHolder(View convertView) {
            name = (TextView) convertView.findViewById(R.id.name);
            icon = (ImageView) convertView.findViewById(androidx.media.R.id.icon);
            tickIcon = (ImageView) convertView.findViewById(R.id.tickIcon);
            mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            percentDownloading = (TextView) convertView.findViewById(R.id.percentDownloading);
            convertView.setTag(this);
        }
    }
}
