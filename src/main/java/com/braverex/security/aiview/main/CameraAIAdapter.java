/*
 * Binds each CameraAIObject in a list it shares with its owner to one grid cell of the
 * camera_ai_adapter layout. A cell shows the face, fence and smoke icons whose feature status is 1
 * and starts its loading animation. It then shows a thumbnail cached on disk, if one exists, and
 * asks VolleyManager.loadImageFromURL for a fresh one from the source's own host. Taps are not
 * acted on here: the cell position goes as message 5 to the handler passed in. The list is held by
 * reference, so rows the owner appends show up after notifyDataSetChanged.
 */
package com.braverex.security.aiview.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.security.aiview.network.VolleyManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.smarthome.main.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CameraAIAdapter extends RecyclerView.Adapter<CameraAIAdapter.ViewHolder> {

    private LayoutInflater inflater;
    private Context context;
    private Handler handler;
    private Handler itemHandler;
    private List<CameraAIObject> cameraAIObjects;
    public static final Integer VIDEO = 2;

    /**
     * context must not be null once cells are created, since the inflater is built only here and
     * onCreateViewHolder uses it without a check.
     */
    public CameraAIAdapter(Context context, List<CameraAIObject> cameraAIObjects, Handler handler) {
        this.handler = handler;
        this.cameraAIObjects = cameraAIObjects;
        if (context != null) {
            this.inflater = LayoutInflater.from(context);
        }
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.camera_ai_adapter, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Status 1 shows an icon and any other value hides it, so a recycled cell never keeps a
        // stale icon; every source must carry all three feature objects, as they are read without
        // null checks.
        holder.faceIcon.setVisibility(cameraAIObjects.get(position).getFaceRecognize().getStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.fenceIcon.setVisibility(cameraAIObjects.get(position).getPersonCount().getStatus() == 1 ? View.VISIBLE : View.GONE);
        holder.smokeIcon.setVisibility(cameraAIObjects.get(position).getFireDetect().getStatus() == 1 ? View.VISIBLE : View.GONE);
        
        ((AnimationDrawable) holder.loadingIcon.getDrawable()).start();

        // The listener captures the position at bind time; it goes into message.obj boxed as an
        // Integer, which the fragment unboxes with an int cast.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("AAAAAAA", "Position: " + position);
                Message message = new Message();
                // item click message code handled by the owning fragment
                message.what = 5;
                message.obj = position;
                handler.sendMessage(message);
            }
        });

        // The disk copy, e.g. aiCameraThumbnail + "7.png" for source 7, gives the cell a picture
        // before the network reply; when no bitmap comes back the view keeps what it showed
        // before, which for a recycled cell is another source's image.
        Bitmap bitmap = VolleyManager.getBitmapFromFile(ApplicationService.aiCameraThumbnail + cameraAIObjects.get(position).getAISourceID() + ".png");
        if (bitmap != null) holder.imageView.setImageBitmap(bitmap);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + VolleyManager.ACCESS_TOKEN);
        // Thumbnail URL for the source at the box it came from, for example its host +
        // "/monitor/image/thumbnail?ai_source_id=7". The static SERVER_HOST is moved from box to
        // box by the fragment, so it may point at another box by the time a row is bound.
        VolleyManager.loadImageFromURL(context, cameraAIObjects.get(position).getHost() +  "/monitor/image/thumbnail"+ "?ai_source_id=" + Integer.toString(cameraAIObjects.get(position).getAISourceID()), holder.imageView, holder.loadingIcon);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list's live size, so appended rows count once the adapter is notified.
        return cameraAIObjects.size();
    }

    /**
     * Finds each child view once per inflated cell, so later binds reuse these references instead
     * of searching the layout.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private ImageView imageView;
        private ImageView smokeIcon;
        private ImageView fenceIcon;
        private ImageView faceIcon;
        private ImageView loadingIcon;

        public ViewHolder(View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.itemLayout);
            imageView = itemView.findViewById(R.id.imageView);
            smokeIcon = itemView.findViewById(R.id.smokeIcon);
            fenceIcon = itemView.findViewById(R.id.fenceIcon);
            faceIcon = itemView.findViewById(R.id.faceIcon);
            loadingIcon = itemView.findViewById(R.id.loadingIcon);
        }
    }

    private void initAIIcon(ViewHolder holder, int position){
        holder.faceIcon.setVisibility(View.GONE);
        holder.fenceIcon.setVisibility(View.GONE);
        holder.smokeIcon.setVisibility(View.GONE);
    }

    private String getDataFromJson(String json, String key) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            return jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }
}
