/*
 * Binds each ProfileObject to a grid tile that shows its decoded full name and its first photo. A
 * tap on a tile posts code 11 with the tile's position to the owner's handler, and the owner opens
 * that profile's detail from its own list. The tiles therefore stay in step only while the owner's
 * list is the one given to this adapter.
 */
package com.braverex.security.aiview.profile;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.braverex.security.aiview.network.VolleyManager;
import com.smarthome.main.R;

import java.util.List;

public class FaceUserProfileAdapter extends RecyclerView.Adapter<FaceUserProfileAdapter.ViewHolder> {

    private Context context;
    private List<ProfileObject> profileObjects;
    private LayoutInflater inflater;

    /**
     * The owning screen's handler. Taps are reported to it rather than handled here.
     */
    private Handler faceUserProfileHandler;

    public FaceUserProfileAdapter(Context context, List<ProfileObject> profileObjects, Handler faceUserProfileHandler) {
        this.context = context;
        this.profileObjects = profileObjects;
        this.inflater = LayoutInflater.from(context);
        this.faceUserProfileHandler = faceUserProfileHandler;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.face_user_profile_adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.fullNameTextView.setText(profileObjects.get(position).getFull_name());
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ask the owner to show the detail screen of this profile
                Message message = new Message();
                message.what = 11;
                // Holds the position captured at bind time as a boxed Integer. The owner's case 11
                // unboxes it to index its own profileObjects.
                message.obj = position;
                faceUserProfileHandler.sendMessage(message);
            }
        });

        // Only the first entry of the semicolon-separated profile_url is loaded, appended to
        // SERVER_HOST. "a.jpg;b.jpg" loads SERVER_HOST + "a.jpg", and a value with no ';' is used
        // whole.
        VolleyManager.loadImageFromURL(
                context,
                VolleyManager.SERVER_HOST + profileObjects.get(position).getProfile_url().split(";")[0],
                holder.imageView,
                holder.loadingIcon);
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor. There is no setter, so new data
        // needs a new adapter, which is what FaceUserProfileFragment builds on each reply.
        return profileObjects.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView loadingIcon;
        LinearLayout mainLayout;
        TextView fullNameTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            loadingIcon = itemView.findViewById(R.id.loadingIcon);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            fullNameTextView = itemView.findViewById(R.id.fullNameTextView);
        }
    }
}
