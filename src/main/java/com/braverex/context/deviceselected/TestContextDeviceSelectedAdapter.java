/*
 * Binds each ContextDevice of the caller's list to a fixed-width cell showing its name and an
 * asset icon, chosen from the device's icon name and its on/off value. The adapter keeps the list
 * it was given, not a copy, along with the ContextItem it passes to the popups. A tap sets
 * ApplicationService.isClickFromDeviceSelectedView and opens one of
 * ContextDeviceSelectedFragment's static quick action popups for the device's type. It then
 * records that popup in the fragment's currentPopupWindows.
 */
package com.braverex.context.deviceselected;

import android.content.Context;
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
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The devices already in a scene, one cell each with the icon for its value. Tapping a cell opens
 * its quick action popup, which can change the value or take the device out of the scene.
 */
public class TestContextDeviceSelectedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ContextItem contextItem;
    private ArrayList<ContextDevice> contextDevices;

    public TestContextDeviceSelectedAdapter(Context context, ContextItem contextItem, ArrayList<ContextDevice> contextDevices) {
        this.context = context;
        this.contextItem = contextItem;
        this.contextDevices = contextDevices;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_device_selected_item, parent, false);
        // Replaces the layout's width with the fragment's computed cell width before the holder is
        // created.
        view.getLayoutParams().width = ContextDeviceSelectedFragment.deviceSelectedItemWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        final ContextDevice contextDevice = contextDevices.get(position);
        viewHolder.nameDevice.setText(contextDevice.getName());
        String iconName;
        // Curtains show their opening in steps of ten; other devices their _off icon at value 0.
        if (contextDevice.getIcon().equals("curtain")) {
            // The value is clamped to 0..100 and then rounded down to a multiple of ten: 73 gives
            // curtain_70.png, 120 gives curtain_100.png and -5 gives curtain_0.png.
            iconName = String.format(Locale.US, "ui/schedule/curtain/curtain_%d.png",
                    Math.max(0, Math.min(100, contextDevice.getOnOffValue())) / 10 * 10);
        } else if (contextDevice.getOnOffValue() == 0) {
            // For example, icon fan at value 0 loads ui/schedule/fan_off.png, while any nonzero
            // value, including a negative one, loads ui/schedule/fan.png.
            iconName = String.format("ui/schedule/%s_off.png", contextDevice.getIcon());
        } else {
            iconName = String.format("ui/schedule/%s.png", contextDevice.getIcon());
        }
        // The try-with-resources closes the asset stream. If the asset is absent, the stack trace
        // is printed and the cell keeps whatever image it already showed.
        try (InputStream iconStream = context.getAssets().open(iconName)) {
            viewHolder.iconDevice.setImageBitmap(BitmapFactory.decodeStream(iconStream));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The listener is replaced on every bind, so a recycled cell opens the device currently
        // bound to it.
        viewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popups then also tell ContextDeviceSelectedFragment to refresh this list.
                ApplicationService.isClickFromDeviceSelectedView = true;
                // Curtain and triac share the triac popup, and kts and tv share the tv popup.
                // Types not listed here open nothing and leave currentPopupWindows unchanged.
                switch (contextDevice.getType()) {
                    case "fan":
                        ContextDeviceSelectedFragment.fanQuickAction.show(v, contextItem, contextDevice);
                        ContextDeviceSelectedFragment.currentPopupWindows = ContextDeviceSelectedFragment.fanQuickAction;
                        break;
                    case "relay":
                        ContextDeviceSelectedFragment.relayQuickAction.show(v, contextItem, contextDevice);
                        ContextDeviceSelectedFragment.currentPopupWindows = ContextDeviceSelectedFragment.relayQuickAction;
                        break;
                    case "curtain":
                    case "triac":
                        ContextDeviceSelectedFragment.triacQuickAction.show(v, contextItem, contextDevice);
                        ContextDeviceSelectedFragment.currentPopupWindows = ContextDeviceSelectedFragment.triacQuickAction;
                        break;
                    case "air conditioner":
                        ContextDeviceSelectedFragment.airQuickAction.show(v, contextItem, contextDevice);
                        ContextDeviceSelectedFragment.currentPopupWindows = ContextDeviceSelectedFragment.airQuickAction;
                        break;
                    case "kts":
                    case "tv":
                        ContextDeviceSelectedFragment.tvQuickAction.show(v, contextItem, contextDevice);
                        ContextDeviceSelectedFragment.currentPopupWindows = ContextDeviceSelectedFragment.tvQuickAction;
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Counts the live list, so whoever changes that list must notify the adapter before the
        // RecyclerView lays out again.
        return contextDevices.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private View mainLayout;
        private TextView nameDevice;
        private ImageView iconDevice;

        public ViewHolder(View itemView) {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            nameDevice = itemView.findViewById(R.id.nameDevice);
            iconDevice = itemView.findViewById(R.id.iconDevice);
            // The typeface is set once for each holder created, not on each bind.
            nameDevice.setTypeface(FontManager.textRegularFont);
        }
    }
}
