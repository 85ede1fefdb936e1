/*
 * Binds a list of UploadItem to rows of the upload_item layout, showing song name, artist and
 * size. Already uploaded items are dimmed, and selected items show the switch icon in place of the
 * size. The last row hides its divider. The adapter keeps the caller's list reference, so the
 * caller changes that list and then calls notifyDataSetChanged.
 */
package com.braverex.musicv2.upload;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

import java.util.ArrayList;

public class UploadItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used only to resolve text colors in onBindViewHolder.
     */
    private Context                 context;
    /**
     * The same list object the caller passed in; the adapter never adds or removes items itself.
     */
    private ArrayList<UploadItem>   uploadItems;

    public UploadItemAdapter(Context context, ArrayList<UploadItem> uploadItems) {
        this.context = context;
        this.uploadItems = uploadItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.upload_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder  viewHolder  = (ViewHolder) holder;
        UploadItem  uploadItem  = uploadItems.get(position);

        viewHolder.musicName.setText(uploadItem.getSongName());
        viewHolder.artistName.setText(uploadItem.getArtist());
        // The size value is shown as is with a " Mb" suffix; no unit conversion happens here.
        viewHolder.sizeFile.setText(uploadItem.getSizeFile() + " Mb");

        // Rows are recycled, so both branches must set visibility; otherwise a divider hidden for
        // an old last row would stay hidden after rebinding.
        if (position == (uploadItems.size() - 1)) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }

        // Uploaded items get a half-transparent icon and hint-colored name; the else branch
        // restores full alpha and gray for recycled views.
        if (uploadItem.isUpload()) {
            viewHolder.songIcon.setAlpha(0.5f);
            viewHolder.musicName.setTextColor(context.getResources().getColor(R.color.text_color_hint));
        } else {
            viewHolder.songIcon.setAlpha(1.0f);
            viewHolder.musicName.setTextColor(context.getResources().getColor(R.color.gray));
        }

        // The switch uses INVISIBLE rather than GONE when unselected, so it keeps its space and
        // the row layout does not shift; the size text takes its place.
        if (uploadItem.isSelected()) {
            viewHolder.enableSwitch.setVisibility(View.VISIBLE);
            viewHolder.sizeFile.setVisibility(View.GONE);
        } else {
            viewHolder.enableSwitch.setVisibility(View.INVISIBLE);
            viewHolder.sizeFile.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return uploadItems.size();
    }

    /**
     * Looks up the row views once per inflated row and applies the regular font, which carries
     * over when the row is rebound.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView    musicName;
        private TextView    artistName;
        private TextView    sizeFile;
        private ImageView   enableSwitch;
        private ImageView   line;
        private ImageView   songIcon;

        public ViewHolder(View view) {
            super(view);

            musicName       = view.findViewById(R.id.musicName);
            artistName      = view.findViewById(R.id.artistName);
            sizeFile        = view.findViewById(R.id.sizeFile);
            enableSwitch    = view.findViewById(R.id.enableSwitch);
            line            = view.findViewById(R.id.line);
            songIcon        = view.findViewById(R.id.songIcon);

            Typeface textRegularFont = FontManager.textRegularFont;
            musicName.setTypeface(textRegularFont);
            artistName.setTypeface(textRegularFont);
            sizeFile.setTypeface(textRegularFont);
        }
    }


}
