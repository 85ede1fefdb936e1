/*
 * Shows the photos of the profiles one camera recognises in FaceDetectSettingFragment's grid. Each
 * tile loads the first image path of its profile through VolleyManager. setProfileObjects lets the
 * owner keep one adapter and swap in the list from each new reply.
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

import java.util.List;

public class UserProfileBeingRecognitionAdapter extends RecyclerView.Adapter<UserProfileBeingRecognitionAdapter.ViewHolder> {

    private Context context;
    private List<ProfileObject> profileObjects;
    private LayoutInflater inflater;

    /**
     * Stored only; no click handling is bound here, so the tiles only display.
     */
    private Handler faceSettingHandler;

    public UserProfileBeingRecognitionAdapter(Context context, List<ProfileObject> profileObjects, Handler faceSettingHandler) {
        this.context = context;
        this.profileObjects = profileObjects;
        this.inflater = LayoutInflater.from(context);
        this.faceSettingHandler = faceSettingHandler;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.user_profile_being_recognition_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Loads SERVER_HOST plus the first semicolon-separated entry of profile_url. "a.jpg;b.jpg"
        // gives SERVER_HOST + "a.jpg".
        VolleyManager.loadImageFromURL(
                context,
                VolleyManager.SERVER_HOST + profileObjects.get(position).getProfile_url().split(";")[0],
                holder.imageView,
                holder.loadingIcon);
    }

    @Override
    public int getItemCount() {
        return profileObjects.size();
    }

    /**
     * Swaps only the reference. The caller must call notifyDataSetChanged afterwards, as
     * FaceDetectSettingFragment does, or the grid keeps its old count and images.
     */
    public void setProfileObjects(List<ProfileObject> profileObjects) {
        this.profileObjects = profileObjects;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView loadingIcon;
        LinearLayout mainLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            loadingIcon = itemView.findViewById(R.id.loadingIcon);
            mainLayout = itemView.findViewById(R.id.mainLayout);
        }
    }
}
