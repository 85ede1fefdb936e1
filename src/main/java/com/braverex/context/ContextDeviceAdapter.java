/*
 * Renders each ContextDevice of a list as a row showing its name and an icon decoded from the
 * app's assets. getView picks the asset path from the device's icon name, active flag and on/off
 * value, and then setIcon draws that image into the row being bound. Inactive devices are drawn at
 * 30% opacity and active ones fully opaque. Rows are recycled through a ViewHolder kept in each
 * view's tag. The adapter-wide viewHolder field passes the row from getView to setIcon, so it must
 * be set before any setIcon call.
 */
package com.braverex.context;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.sync.interfaces.context.ContextDevice;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ContextDeviceAdapter extends ArrayAdapter<ContextDevice> {

    /**
     * Same list object handed to ArrayAdapter; getView reads devices from it by position.
     */
    private ArrayList<ContextDevice> contextDevices;
    /**
     * Holder of the row being bound; overwritten on every getView call and read by setIcon.
     */
    private ViewHolder viewHolder;

    public ContextDeviceAdapter(Context context, ArrayList<ContextDevice> contextDevices) {
        super(context, 0, contextDevices);
        this.contextDevices = contextDevices;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its ViewHolder stores itself in the tag; a recycled row
        // already carries one.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.context_device_item, null);
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ContextDevice contextDevice = contextDevices.get(position);

        viewHolder.nameDevice.setText(contextDevice.getName());
        // Default image, also kept for inactive curtains and for active curtains whose value is
        // below zero, since no branch of the ladder matches a negative value.
        String nameFile = "ui/schedule/curtain/curtain_0.png";
        if(contextDevice.getIcon().equals("curtain")){
            if(contextDevice.isActive()){
                int onOffValue = contextDevice.getOnOffValue();
                // Values are bucketed down to tens: 73 fails the checks for 100, 90 and 80,
                // matches >= 70 and shows curtain_70.png. Any value above 100 lands in the 90
                // bucket.
                if (onOffValue == 100) {
                    nameFile = "ui/schedule/curtain/curtain_100.png";
                } else if (contextDevice.getOnOffValue() >= 90) {
                    nameFile = "ui/schedule/curtain/curtain_90.png";
                } else if (contextDevice.getOnOffValue() >= 80) {
                    nameFile = "ui/schedule/curtain/curtain_80.png";
                } else if (contextDevice.getOnOffValue() >= 70) {
                    nameFile = "ui/schedule/curtain/curtain_70.png";
                } else if (contextDevice.getOnOffValue() >= 60) {
                    nameFile = "ui/schedule/curtain/curtain_60.png";
                } else if (contextDevice.getOnOffValue() >= 50) {
                    nameFile = "ui/schedule/curtain/curtain_50.png";
                } else if (contextDevice.getOnOffValue() >= 40) {
                    nameFile = "ui/schedule/curtain/curtain_40.png";
                } else if (contextDevice.getOnOffValue() >= 30) {
                    nameFile = "ui/schedule/curtain/curtain_30.png";
                } else if (contextDevice.getOnOffValue() >= 20) {
                    nameFile = "ui/schedule/curtain/curtain_20.png";
                } else if (contextDevice.getOnOffValue() >= 10) {
                    nameFile = "ui/schedule/curtain/curtain_10.png";
                } else if (contextDevice.getOnOffValue() >= 0) {
                    nameFile = "ui/schedule/curtain/curtain_0.png";
                }

                try {
                    setIcon(nameFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Reset to full opacity because a recycled row may have been dimmed for an
                // inactive device.
                viewHolder.nameDevice.setAlpha(1.0f);
                viewHolder.iconDevice.setAlpha(1.0f);
            }else {
                viewHolder.nameDevice.setAlpha(0.3f);
                viewHolder.iconDevice.setAlpha(0.3f);
                try {
                    setIcon(nameFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }


        }else{
            // Non-curtain icons map straight to an asset name: icon "fan" gives
            // ui/schedule/fan.png, and only an active device with value 0 switches to
            // ui/schedule/fan_off.png.
            nameFile = String.format("ui/schedule/%s.png", contextDevice.getIcon());
            if (contextDevice.isActive()) {
                if (contextDevice.getOnOffValue() == 0) {
                    nameFile = String.format("ui/schedule/%s_off.png", contextDevice.getIcon());
                    viewHolder.nameDevice.setAlpha(1.0f);
                    viewHolder.iconDevice.setAlpha(1.0f);
                } else {
                    viewHolder.nameDevice.setAlpha(1.0f);
                    viewHolder.iconDevice.setAlpha(1.0f);
                }
            } else {
                viewHolder.nameDevice.setAlpha(0.3f);
                viewHolder.iconDevice.setAlpha(0.3f);
            }
            // A missing asset throws IOException, which is only printed, so the row still shows
            // the name set above.
            try {
                setIcon(nameFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        return convertView;

    }

    /**
     * Decodes an asset image into the current viewHolder's icon. The stream is closed in finally
     * even when decoding throws, and an asset that cannot be opened throws to the caller.
     */
    private void setIcon(String nameFile) throws IOException {
        InputStream inputStream = getContext().getAssets().open(nameFile);
        try {
            viewHolder.iconDevice.setImageBitmap(BitmapFactory.decodeStream(inputStream));
        } finally {
            inputStream.close();
        }
    }

    /**
     * Caches the row's name and icon views so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView nameDevice;
        private ImageView iconDevice;

        public ViewHolder(View view) {
            this.nameDevice = view.findViewById(R.id.nameDevice);
            this.iconDevice = view.findViewById(R.id.iconDevice);
            // The typeface is loaded from assets once per inflated row, not once per bind.
            nameDevice.setTypeface(Typeface.createFromAsset(view.getContext().getAssets(), "fonts/HelveticaWorld-Regular.ttf"));
            view.setTag(this);
        }

    }
}
