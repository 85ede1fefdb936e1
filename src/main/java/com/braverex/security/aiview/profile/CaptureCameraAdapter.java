/*
 * Binds each Bitmap of a list to an image cell of a RecyclerView, in list order. It keeps the list
 * object it was given, so photos appended elsewhere appear once the owner calls
 * notifyDataSetChanged.
 */
package com.braverex.security.aiview.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.smarthome.main.R;

import java.util.ArrayList;

public class CaptureCameraAdapter extends RecyclerView.Adapter<CaptureCameraAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Bitmap> bitmaps;
    private LayoutInflater inflater;

    /**
     * The list reference is stored as it is, with no copy made. The context is used only to get
     * the inflater.
     */
    public CaptureCameraAdapter(Context context, ArrayList<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.capture_camera_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Adapter position maps one-to-one to the list index.
        holder.imageView.setImageBitmap(bitmaps.get(position));
    }

    @Override
    public int getItemCount() {
        // Follows the live list size, so an empty list shows no cells.
        return bitmaps.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        LinearLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }
}
