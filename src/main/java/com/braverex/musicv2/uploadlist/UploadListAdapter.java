/*
 * Binds UploadListItem entries to rows that show the song name and its upload state, and hides the
 * divider under the last row. The isDone code picks which state texts are shown. isClick then
 * picks the status icon image, so the image chosen in the isDone branches is always replaced on
 * each bind.
 */
package com.braverex.musicv2.uploadlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.glui.FontManager;
import com.smarthome.main.R;

import java.util.ArrayList;

public class UploadListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Holds only the most recently bound holder; onBindViewHolder reassigns it every time.
     */
    private ViewHolder viewHolder;
    private ArrayList<UploadListItem> uploadListItems;

    public UploadListAdapter(Context context, ArrayList<UploadListItem> uploadListItems) {
        this.context = context;
        this.uploadListItems = uploadListItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.upload_list_item_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        viewHolder = (ViewHolder) holder;
        UploadListItem item = uploadListItems.get(position);
        viewHolder.musicNameTextView.setText(item.getSongName());
        // The divider is hidden only for the final position; with 3 items that is position 2.
        // Other rows set it back to visible because holders are recycled.
        if (position == uploadListItems.size() - 1) {
            viewHolder.line.setVisibility(View.GONE);
        } else {
            viewHolder.line.setVisibility(View.VISIBLE);
        }
        // Reset to visible first because the finished branch hides it and a recycled row may carry
        // that state. Codes other than 0, 1 and 2 leave the texts and icon visibility as the
        // recycled view had them.
        viewHolder.errorStateTextView.setVisibility(View.VISIBLE);
        if (item.getIsDone() == 2){
            viewHolder.doneStickImageView.setVisibility(View.GONE);
            viewHolder.errorStateTextView.setText("Đang upload...");
            viewHolder.doneStateTextView.setText("");
        }else if (item.getIsDone() == 1) {
            viewHolder.doneStickImageView.setVisibility(View.GONE);
            viewHolder.errorStateTextView.setVisibility(View.GONE);
            viewHolder.doneStateTextView.setText("Đã upload xong");
        } else if (item.getIsDone() == 0){
            viewHolder.doneStickImageView.setVisibility(View.VISIBLE);
            viewHolder.doneStickImageView.setImageResource(R.drawable.error_stick);
            viewHolder.errorStateTextView.setText("Upload lỗi");
            viewHolder.doneStateTextView.setText("");
        }
        // A ticked row (isClick 1) shows the tick image and any other value the error image. Icon
        // visibility is not changed here, so rows in states 1 and 2 keep it hidden.
        if (item.isClick() == 1) {
            viewHolder.doneStickImageView.setImageResource(R.drawable.tick);
        } else {
            viewHolder.doneStickImageView.setImageResource(R.drawable.error_stick);
        }
    }

    @Override
    public int getItemCount() {
        return uploadListItems.size();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainLayout;
        private TextView musicNameTextView;
        private TextView errorStateTextView;
        private TextView doneStateTextView;
        private ImageView doneStickImageView;
        private ImageView line;

        public ViewHolder(View itemView) {
            super(itemView);

            mainLayout = itemView.findViewById(R.id.mainLayout);
            musicNameTextView = itemView.findViewById(R.id.musicNameTextView);
            errorStateTextView = itemView.findViewById(R.id.errorStateTextView);
            doneStateTextView = itemView.findViewById(R.id.doneStateTextView);
            doneStickImageView = itemView.findViewById(R.id.doneStickImageView);
            line = itemView.findViewById(R.id.line);

            // Typefaces are applied once per holder, not on each bind.
            musicNameTextView.setTypeface(FontManager.textRegularFont);
            errorStateTextView.setTypeface(FontManager.textRegularFont);
        }
    }
}
