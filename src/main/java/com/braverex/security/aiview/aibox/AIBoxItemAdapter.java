/*
 * Builds one list row per AI box for AIBoxFragment, showing the box name and a separator line that
 * is hidden on the last row. Rows come from the aibox_item_adapter layout. A recycled row reuses
 * the ViewHolder kept in its tag instead of looking up its children again.
 */
package com.braverex.security.aiview.aibox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.aisecurity.AIBox;
import com.smarthome.main.R;

import java.util.ArrayList;

public class AIBoxItemAdapter extends ArrayAdapter<AIBox> {
    private ArrayList<AIBox> aiBoxes;
    private Context context;

    public AIBoxItemAdapter(Context context, ArrayList<AIBox> aiBoxes) {
        // Resource id 0 goes to the superclass because the overridden getView inflates its own
        // layout, so the superclass never inflates a resource.
        super(context, 0, aiBoxes);
        this.aiBoxes = aiBoxes;
        this.context = context;
    }


    private class ViewHolder {
        private TextView name;
        private ImageView enableSwitch;
        private View lineView;

        public ViewHolder(View view) {
            name = view.findViewById(R.id.name);
            // The font is set once per inflated row, since a holder is built only for new rows and
            // recycled rows keep it.
            name.setTypeface(FontManager.textRegularFont);
            enableSwitch = view.findViewById(R.id.enableSwitch);
            lineView = view.findViewById(R.id.lineView);
            view.setTag(this);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View vi = convertView;
        if (null == vi) {
            LayoutInflater layoutInflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = layoutInflater.inflate(R.layout.aibox_item_adapter, parent, false);
            viewHolder = new ViewHolder(vi);
        } else {
            viewHolder = (ViewHolder) vi.getTag();
        }

        AIBox aiBox = aiBoxes.get(position);
        viewHolder.name.setText(aiBox.getName());

        // Example: with 3 boxes only position 2 hides its line; recycled rows get the line made
        // visible again on the other positions.
        if (position == aiBoxes.size() - 1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }

        return vi;
    }
}
