/*
 * Binds a list of PhotoItem to grid cells, each inflated from photo_item, loading the image
 * through Glide as a 100x100 center-cropped thumbnail or showing the no_support drawable for a
 * null path. getView stores the current cell's holder in the shared holder field and setImage
 * reads it, so setImage must run right after getView sets that field.
 */
package com.braverex.photo;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.braverex.sync.interfaces.photo.PhotoItem;
import com.bumptech.glide.Glide;
import com.smarthome.main.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoGridViewAdapter extends ArrayAdapter<PhotoItem> {
    private LayoutInflater inflater;
    /**
     * Holder of the cell being bound now; shared with setImage instead of being passed as an
     * argument.
     */
    private ViewHolder holder = null;
    private ArrayList<PhotoItem> photoDateItems;
    private Context context;

    public PhotoGridViewAdapter(Context context, ArrayList<PhotoItem> photoDateItems) {
        super(context, 0, photoDateItems);
        this.context = context;
        this.photoDateItems = photoDateItems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;
        if (convertView == null) {
            // create a new view
            rowView = inflater.inflate(R.layout.photo_item, null);
            // configure view holder
            holder = new ViewHolder(rowView);
            rowView.setTag(holder);
        } else {
            // recycle existing view
            rowView = convertView;
            // get view holder back
            holder = (ViewHolder) rowView.getTag();
        }
        // Runs for new and recycled cells, so a reused cell is reloaded with the photo at this
        // position.
        setImage(photoDateItems.get(position).getPathPhoto());
        return rowView;
    }

    private void setImage(String pathPhoto) {
        Log.e("PhotoGridViewAdapter", "get image: " + pathPhoto);
        if (pathPhoto != null) {
            File imgFile = new File(pathPhoto);
            // Using the application context ties the load to the application's lifecycle rather
            // than an activity's.
            Glide.with(context.getApplicationContext())
                    .load(Uri.fromFile(imgFile))
                    .centerCrop()
                    .override(100, 100)
                    .into(holder.image);
        } else {
            // A null path skips Glide and shows the placeholder drawable.
            holder.image.setImageResource(R.drawable.no_support);
        }
    }

    /**
     * Caches the ImageView lookup so a recycled cell needs no findViewById.
     */
    private class ViewHolder {

        private ImageView image;

        public ViewHolder(View view) {
            image = (ImageView) view.findViewById(R.id.iconRoom);
        }
    }
}
