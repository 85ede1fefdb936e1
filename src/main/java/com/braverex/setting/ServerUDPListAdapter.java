package com.braverex.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * The data folders in the data manager list; the folder in use shows the check mark. Every row
 * has view type 0, so every row can be swiped to delete.
 */
public class ServerUDPListAdapter extends ArrayAdapter<ServerUDPItem> {

    public ServerUDPListAdapter(Context context, ArrayList<ServerUDPItem> serverUDPItems) {
        super(context, 0, serverUDPItems);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.data_folder_item, parent, false);
            ((TextView) convertView.findViewById(R.id.name)).setTypeface(FontManager.textRegularFont);
        }
        String folder = getItem(position).getFolderNam();
        ((TextView) convertView.findViewById(R.id.name)).setText(folder);
        convertView.findViewById(R.id.enableSwitch).setVisibility(
                folder.equals(ApplicationService.homePreferences.getString("folderSelected", "")) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.lineView).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
