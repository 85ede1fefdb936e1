/*
 * Shows a list of strings as picker rows and marks one row by making its switch view visible. The
 * marked index is set at construction and changed with setActive, after which the caller must call
 * notifyDataSetChanged for the rows to redraw.
 */
package com.braverex.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

import java.util.ArrayList;

/**
 * Picker rows of names; the row at the active index shows the check mark.
 */
public class SettingPickerAdapter extends ArrayAdapter<String> {
    /**
     * Index of the marked row; -1 or any value outside the list marks no row.
     */
    private int active;

    public SettingPickerAdapter(Context context, ArrayList<String> names, int active) {
        super(context, 0, names);
        this.active = active;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its typeface, so the font is set only when a row is first inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_picker_item, parent, false);
            ((TextView) convertView.findViewById(R.id.name)).setTypeface(FontManager.textRegularFont);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(getItem(position));
        // Set on every call because a recycled view may have been the marked row before.
        convertView.findViewById(R.id.enableSwitch).setVisibility(position == active ? View.VISIBLE : View.GONE);
        // The last row has no divider below it.
        convertView.findViewById(R.id.lineView).setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void setActive(int active) {
        this.active = active;
    }
}
