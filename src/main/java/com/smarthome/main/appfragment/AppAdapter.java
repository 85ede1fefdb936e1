/*
 * Binds each AppItem to a main_function_item tile showing its translated name and an icon read
 * from assets. The security tile also gets a badge counting its disabled features. Tiles reuse
 * views through a ViewHolder kept in each view's tag, and getView fills the holder on every bind.
 */
package com.smarthome.main.appfragment;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AppAdapter extends ArrayAdapter<AppItem> {
    private ArrayList<AppItem> appItems;

    public AppAdapter(Context context, ArrayList<AppItem> appItems) {
        // Resource id 0 is passed because getView inflates its own layout.
        super(context, 0, appItems);
        this.appItems = appItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppItem appItem = appItems.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.main_function_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            // Recycled tiles reapply ApplicationService.TEXT_SIZE, so a size changed since the
            // tile was created takes effect on the next bind.
            viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
        }
        viewHolder.name.setText(appItem.getName());

        if (appItem.getType() == AppFragment.SECURITY_SCREEN) {
            getNotifySecurity(viewHolder.notifyCount);
        } else {
            viewHolder.notifyCount.setVisibility(View.GONE);
        }
        try {
            AssetManager assetManager = getContext().getAssets();
            // The icon is decoded from assets on every bind. A missing asset is only logged, and
            // the ImageView keeps whatever drawable it already had.
            InputStream stream = assetManager.open(appItem.getIcon());
            try {
                Drawable drawable = Drawable.createFromStream(stream, null);
                viewHolder.icon.setImageDrawable(drawable);
            } finally {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the three child views so findViewById runs once per inflated tile.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView notifyCount;
        private TextView name;

        public ViewHolder(View convertView) {
            this.icon = convertView.findViewById(R.id.icon);
            this.notifyCount = convertView.findViewById(R.id.notifyCount);
            this.name = convertView.findViewById(R.id.name);

            this.notifyCount.setTypeface(FontManager.textLightFont);
            this.name.setTypeface(FontManager.textLightFont);
            this.name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
            // Storing the holder as the tag is what lets getView recover it from a recycled
            // convertView.
            convertView.setTag(this);
        }
    }

    /**
     * Counts how many of the schedule and security switches read 0, so both at 0 shows "2". A
     * count of 0 hides the badge.
     */
    private void getNotifySecurity(TextView notifyCount) {
        int notifyCountInt = 0;
        if (ApplicationService.securityManager.getScheduleEnabled() == 0)
            notifyCountInt++;
        if (ApplicationService.securityManager.getSecurityEnabled()== 0)
            notifyCountInt++;
        if(notifyCountInt == 0)
            notifyCount.setVisibility(View.GONE);
        else
            notifyCount.setVisibility(View.VISIBLE);
        notifyCount.setText(String.valueOf(notifyCountInt));
    }
}
