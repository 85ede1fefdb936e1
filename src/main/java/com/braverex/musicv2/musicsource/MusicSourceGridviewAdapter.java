/*
 * Grid adapter over a list of music source servers, inflating the music_source_item layout for
 * each cell. Each cell shows the server name and always shows the ui/rooms/living.png icon. A tap
 * sends message 1 to ApplicationService.musicSourceHandler and a second message 1, carrying the
 * tapped server, to ApplicationService.selectZoneHandler.
 */
package com.braverex.musicv2.musicsource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MusicSourceGridviewAdapter extends ArrayAdapter<ServerItem> {
    private ArrayList<ServerItem> serverItems;
    public MusicSourceGridviewAdapter(Context context, ArrayList<ServerItem> serverItems) {
        // The 0 layout id is unused by ArrayAdapter here, because getView inflates its own layout.
        super(context, 0, serverItems);
        this.serverItems = serverItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ServerItem appItem = serverItems.get(position);
        // A new view is inflated on every call, so convertView is never reused and each cell gets
        // a fresh holder.
        View v = inflater.inflate(R.layout.music_source_item, null);

        ViewHolder viewHolder = new ViewHolder(v);

        viewHolder.name.setText(appItem.getServerName());

        try {
            // The stream is closed only after a successful decode. On an IOException the message
            // is logged and the icon stays empty.
            InputStream ims = getContext().getAssets().open("ui/rooms/living.png");
            Bitmap d = BitmapFactory.decodeStream(ims);
            viewHolder.icon.setImageBitmap(d);
            ims.close();
        } catch (IOException ex) {
            Log.e("", ex.getMessage() + "");
        }

        viewHolder.mainLayoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Two separate Message objects are needed because a Message can't be queued to two
                // handlers at once. Only the second carries the tapped server in obj.
                Message msg = new Message();
                msg.what = 1;
                ApplicationService.musicSourceHandler.sendMessage(msg);

                Message msg2 = new Message();
                msg2.what = 1;
                msg2.obj = appItem;
                ApplicationService.selectZoneHandler.sendMessage(msg2);

                Log.e("PlayingZoneAdapter", "Name: " + appItem.getServerName());
            }
        });
        return v;
    }

    private void getNotifySecurity(TextView timeLineTextView) {
        int count = 0;

        int scheduleEnabled = ApplicationService.securityManager.getScheduleEnabled();

        if (scheduleEnabled == 0) {
            count += 1;
        }

        int isEnable = ApplicationService.securityManager.getSecurityEnabled();

        if (isEnable == 0) {
            count += 1;
        }

        timeLineTextView.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        timeLineTextView.setText(String.valueOf(count));


    }

    /**
     * Looks up the cell's views, sets font and text size once, and tags the view with itself.
     */
    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private LinearLayout mainLayoutItem;

        public ViewHolder(View v) {
            icon = (ImageView) v.findViewById(R.id.icon);
            name = (TextView) v.findViewById(R.id.name);
            mainLayoutItem = (LinearLayout) v.findViewById(R.id.mainLayoutItem);

            name.setTypeface(FontManager.textLightFont);

            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);

            v.setTag(this);
        }
    }
}
