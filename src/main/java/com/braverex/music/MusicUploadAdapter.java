/*
 * Turns each upload candidate into a list row that shows its name and, when the item is flagged
 * selected, a check mark. Rows are recycled through a holder kept in each view's tag. The adapter
 * reads from the same list it gives to ArrayAdapter, so callers change that list and then call
 * notifyDataSetChanged.
 */
package com.braverex.music;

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

public class MusicUploadAdapter extends ArrayAdapter<MusicItemUpload> {

    private ArrayList<MusicItemUpload> musicItemUploads;
    private Context context;

    public MusicUploadAdapter(Context context, ArrayList<MusicItemUpload> musicItemUploads) {
        super(context, 0, musicItemUploads);
        this.context = context;
        this.musicItemUploads = musicItemUploads;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.music_item_upload, parent, false);
            // The holder constructor stores itself as the view's tag, and the else branch reads it
            // back for recycled rows.
            viewHolder = new ViewHolder(convertView);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //Bind data for components
        MusicItemUpload musicItemUpload = musicItemUploads.get(position);
        viewHolder.musicName.setText(musicItemUpload.getMusicName());
        if (musicItemUpload.isSelected()) {
            viewHolder.selectCheckBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so names stay aligned whether or
            // not a row is selected.
            viewHolder.selectCheckBox.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * Caches the two child views so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        private TextView musicName;
        private ImageView selectCheckBox;

        public ViewHolder(View view) {
            musicName = view.findViewById(R.id.musicName);
            selectCheckBox = view.findViewById(R.id.selectCheckBox);

            musicName.setTypeface(FontManager.textRegularFont);

            view.setTag(this);
        }
    }
}
