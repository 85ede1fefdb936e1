/*
 * Shows a grid of photos from an array of image paths, one tile for each element. Each tile loads
 * SERVER_HOST plus its path through VolleyManager, and loadingIcon is passed along to that call.
 * Tiles have no click handling, so this adapter only displays images.
 */
package com.braverex.security.aiview.profile;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.security.aiview.network.VolleyManager;
import com.smarthome.main.R;

public class FaceUserProfileDetailAdapter extends RecyclerView.Adapter<FaceUserProfileDetailAdapter.ViewHolder> {

    private Context context;
    /**
     * Each element is a path appended to SERVER_HOST. The array length sets the item count, so an
     * empty array shows no tiles.
     */
    private String[] avatars;
    private LayoutInflater inflater;

    private Handler faceUserProfileHandler;

    public FaceUserProfileDetailAdapter(Context context, String[] avatars, Handler faceUserProfileHandler) {
        this.context = context;
        this.avatars = avatars;
        this.inflater = LayoutInflater.from(context);
        this.faceUserProfileHandler = faceUserProfileHandler;
    }

    @NonNull
    @Override
    public FaceUserProfileDetailAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.face_user_profile_detail_adapter, parent, false);
        return new FaceUserProfileDetailAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FaceUserProfileDetailAdapter.ViewHolder holder, int position) {
        // Each bind asks VolleyManager again for this position's image.
        VolleyManager.loadImageFromURL(
                context,
                VolleyManager.SERVER_HOST + avatars[position],
                holder.imageView,
                holder.loadingIcon);
    }

    @Override
    public int getItemCount() {
        return avatars.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the same view that the base ViewHolder constructor receives.
         */
        View itemView;
        ImageView imageView;
        ImageView loadingIcon;
        LinearLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            imageView = itemView.findViewById(R.id.imageView);
            loadingIcon = itemView.findViewById(R.id.loadingIcon);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }
}
