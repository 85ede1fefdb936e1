/*
 * Fills a RecyclerView from one flat list in which room headings and devices are mixed.
 * getItemViewType returns TITLE for each ContextRoom and DEVICE for everything else,
 * onCreateViewHolder inflates the matching row, and onBindViewHolder fills it in. A device row is
 * drawn as off when getOnOffValue is zero and as on for any other value. The on and off states
 * each choose their own icon asset, text color and localized status text, which is built from the
 * device's type string.
 */
package com.braverex.context;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextDevice;
import com.braverex.sync.interfaces.context.ContextRoom;
import com.braverex.sync.interfaces.context.Item;
import com.braverex.sync.interfaces.context.Register;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

public class ListDeviceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * This is the caller's list itself, kept by reference and not copied, so changes to it show
     * only once the adapter is notified.
     */
    private ArrayList<Item> items;

    private final int TITLE = 1;
    private final int DEVICE = 2;

    public ListDeviceAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any view type other than TITLE gets a device row, so the two view-type codes must stay
        // distinct.
        if (viewType != TITLE) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.client_context_info_item, parent, false);
            viewHolder = new DeviceHolder(rowView);
        } else {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.client_context_title_item, parent, false);
            viewHolder = new TitleHolder(rowView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Item item = items.get(position);

        if (getItemViewType(position) != TITLE) {
            // Precondition: every item that is not a ContextRoom must be a ContextDevice, or this
            // cast throws ClassCastException.
            ContextDevice device = (ContextDevice) item;
            DeviceHolder holder = (DeviceHolder) viewHolder;
            // Zero is the only value treated as off; negative values also take the on branch.
            if (device.getOnOffValue() == 0) {
                setImageOff(holder.icon, device.getIcon());
                holder.status.setTextColor(context.getResources().getColor(R.color.text_color));
                holder.status.setText(getNameOff(device));
                holder.name.setText(device.getName());
            } else {
                setImageOn(holder.icon, device.getIcon());
                holder.status.setTextColor(context.getResources().getColor(R.color.blue_highlight));
                holder.status.setText(getNameOn(device));
                holder.name.setText(device.getName());
            }
        } else {
            TitleHolder titleHolder = (TitleHolder) viewHolder;
            titleHolder.name.setText(item.getName());
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof ContextRoom) {
            return TITLE;
        }
        return DEVICE;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private String getNameOff(ContextDevice device) {
        int type = -1;
        // The type string is mapped to an index first; an unrecognized type keeps -1 and falls
        // through to the default text, while a null type throws NullPointerException in the string
        // switch.
        switch (device.getType()) {
            case "triac":
                type = 0;
                break;
            case "curtain":
                type = 1;
                break;
            case "tv":
                type = 2;
                break;
            case "kts":
                type = 3;
                break;
            case "air conditioner":
                type = 4;
                break;
            case "relay":
                type = 5;
                break;
        }
        // The tv and kts types share one off text, and the air conditioner, relay and unknown
        // types all share the generic off text.
        switch (type) {
            case 0:
                return ApplicationService.languageManager.getValue("context_off_light");
            case 1:
                return ApplicationService.languageManager.getValue("context_off_curtain");
            case 2:
            case 3:
                return ApplicationService.languageManager.getValue("context_off_tv");
            case 4:
            case 5:
            default:
                return ApplicationService.languageManager.getValue("context_off_text");

        }

    }

    private String getNameOn(ContextDevice device) {
        int type = -1;
        switch (device.getType()) {
            case "triac":
                type = 0;
                break;
            case "curtain":
                type = 1;
                break;
            case "tv":
                type = 2;
                break;
            case "kts":
                type = 3;
                break;
            case "air conditioner":
                type = 4;
                break;
            case "relay":
                type = 5;
                break;
        }
        switch (type) {
            case 0:
                // The on/off value becomes the only format argument, and Locale.US keeps the
                // formatted digits ASCII whatever locale the device is set to.
                return String.format(Locale.US,ApplicationService.languageManager.getValue("context_brightness"), device.getOnOffValue());
            case 1:
                return String.format(Locale.US,ApplicationService.languageManager.getValue("context_open_curtain"), device.getOnOffValue());
            case 2:
            case 3:
                return String.format(Locale.US,ApplicationService.languageManager.getValue("context_number_tv"), device.getOnOffValue());
            case 4:
                // The air conditioner shows the value of its second register (index 1) instead of
                // the on/off value, so such a device needs at least two registers, or get throws
                // IndexOutOfBoundsException.
                Register tempReg = device.getRegisters().get(1);
                return String.format(Locale.US,ApplicationService.languageManager.getValue("context_on_air"), tempReg.getValue());
            case 5:
            default:
                return ApplicationService.languageManager.getValue("context_on_text");

        }
    }

    private void setImageOn(ImageView imageView, String iconName) {
        InputStream imagePath;
        try {
            // An icon name of "lamp" gives the asset path ui/context/device/lamp_on.png; if that
            // asset is missing, open throws and the light_on drawable is shown instead.
            String icon = String.format("ui/context/device/%s_on.png", iconName);
            imagePath = context.getAssets().open(icon);
            Bitmap bitmap = BitmapFactory.decodeStream(imagePath);
            imagePath.close();
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            imageView.setImageResource(R.drawable.light_on);
            e.printStackTrace();
        }
    }

    private void setImageOff(ImageView imageView, String iconName) {
        InputStream imagePath;
        try {
            // Works the same way as setImageOn but with the _off suffix, falling back to
            // light_off.
            String icon = String.format("ui/context/device/%s_off.png", iconName);
            imagePath = context.getAssets().open(icon);
            Bitmap bitmap = BitmapFactory.decodeStream(imagePath);
            imagePath.close();
            imageView.setImageBitmap(bitmap);
        } catch (IOException e) {
            imageView.setImageResource(R.drawable.light_off);
            e.printStackTrace();
        }
    }

    private class DeviceHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView status;

        public DeviceHolder(View view) {
            super(view);
            // The icon's id comes from androidx.media.R, so the inflated row must contain a view
            // with that id.
            icon = view.findViewById(androidx.media.R.id.icon);
            name = view.findViewById(R.id.name);
            status = view.findViewById(R.id.status);
            name.setTypeface(FontManager.textRegularFont);
            // The holder is also stored as the row's tag.
            view.setTag(this);
        }
    }

    private class TitleHolder extends RecyclerView.ViewHolder {
        private TextView name;

        public TitleHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            name.setTypeface(FontManager.textRegularFont);
            view.setTag(this);
        }
    }

}
