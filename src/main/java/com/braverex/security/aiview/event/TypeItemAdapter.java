/*
 * Shows a list of Type entries as picker rows. Each row shows the entry's name, shows a check
 * image when the entry's value equals the active string, and shows a divider line unless it is the
 * last row. A row view is inflated only when no recycled view is offered, and its subviews are
 * kept in a ViewHolder stored as the view's tag, so later binds only set text and visibility.
 */
package com.braverex.security.aiview.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

import java.util.ArrayList;

public class TypeItemAdapter extends ArrayAdapter<Type> {

    private ArrayList<Type> typeArrayList;
    private String active;
    private Context context;


    public TypeItemAdapter(Context context, ArrayList<Type> arrayList, String active) {
        super(context, 0, arrayList);
        this.typeArrayList = arrayList;
        this.active = active;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.setting_picker_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Type type = typeArrayList.get(position);
        holder.name.setText(type.getName());

        // The entry's value is compared, not its name. A null active string matches no row, so no
        // check is shown.
        if (type.getValue().equals(this.active)) {
            holder.enableSwitch.setVisibility(View.VISIBLE);
        } else {
            holder.enableSwitch.setVisibility(View.GONE);
        }

        // Only the final row hides its divider. With 3 entries, rows 0 and 1 show it and row 2
        // does not.
        if (position == typeArrayList.size() - 1) {
            holder.lineView.setVisibility(View.GONE);
        } else {
            holder.lineView.setVisibility(View.VISIBLE);
        }


        return convertView;
    }

    /**
     * Only the stored string changes. Rows that are already drawn keep their old check until the
     * list asks getView again, for example after notifyDataSetChanged.
     */
    public void setActive(String active) {
        this.active = active;
    }

    private class ViewHolder {
        private TextView name;
        private ImageView enableSwitch;
        private View lineView;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.name);
            name.setTypeface(FontManager.textRegularFont);

            enableSwitch = view.findViewById(R.id.enableSwitch);
            lineView = view.findViewById(R.id.lineView);

            view.setTag(this);
        }
    }
}
