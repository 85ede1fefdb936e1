/*
 * Renders each KeyItem as a row showing its name, a select icon that is visible only for selected
 * items, and a divider that is hidden on the last row. New rows are inflated only when no recycled
 * view is passed in. A ViewHolder stored as the view's tag caches the child views and sets the
 * regular font once per inflated row.
 */
package com.braverex.voicecommandservice.customui;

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

public class KeyItemAdapter extends ArrayAdapter<KeyItem> {
    private Context context;
    private int layoutId;
    /**
     * Reassigned on every getView call, so it holds only the holder of the most recently bound
     * row.
     */
    private ViewHolder viewHolder;
    private ArrayList<KeyItem> keyItems;

    public KeyItemAdapter(Context context, int layoutId, ArrayList<KeyItem> keyItems) {
        super(context, layoutId, keyItems);
        this.context = context;
        this.layoutId = layoutId;
        // This is the same list the ArrayAdapter was built with. Changes made to it are shown only
        // after notifyDataSetChanged.
        this.keyItems = keyItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater layoutInflater;
            layoutInflater = ( LayoutInflater ) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            convertView = layoutInflater.inflate( layoutId, parent, false );
            viewHolder = new ViewHolder( convertView );
        } else {
            // This relies on every recycled view having come from this adapter, whose holder
            // constructor stores itself as the tag.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        KeyItem item = keyItems.get(position);
        viewHolder.keyNameTextView.setText(item.getKeyName());

        if (item.isSelect()) {
            viewHolder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so the name does not shift when the selection
            // changes.
            viewHolder.selectIcon.setVisibility(View.INVISIBLE);
        }

        // For example, with 3 items, position 2 hides the divider while positions 0 and 1 show it.
        // A single item has no divider.
        if (position == keyItems.size() -1) {
            viewHolder.lineView.setVisibility(View.GONE);
        } else {
            viewHolder.lineView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView keyNameTextView;
        private ImageView selectIcon;
        private ImageView lineView;

        public ViewHolder(View convertView) {
            keyNameTextView = (TextView) convertView.findViewById(R.id.keyNameTextView);
            selectIcon = (ImageView) convertView.findViewById(R.id.selectIcon);
            lineView = (ImageView) convertView.findViewById(R.id.lineView);
            
            keyNameTextView.setTypeface(FontManager.textRegularFont);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups and
            // the font setup.
            convertView.setTag( this );
        }
    }
}
