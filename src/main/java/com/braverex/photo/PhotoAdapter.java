/*
 * Feeds a ListView with two row types: type 0 rows show a date title and type 1 rows hold a
 * PhotoGridViewItem filled by a new PhotoGridViewAdapter for that entry's photos. The grid column
 * count is computed once from the screen width in the constructor. A tap on a grid cell starts
 * PhotoDetailActivity, passing the cell index and a value derived from the list row position as
 * intent extras.
 */
package com.braverex.photo;

import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braverex.sync.interfaces.photo.PhotoItemListview;
import com.smarthome.main.R;

import java.util.ArrayList;

public class PhotoAdapter extends ArrayAdapter<PhotoItemListview> {
    private LayoutInflater inflater;
    private ArrayList<PhotoItemListview> photoItems;
    private int column;
    private Context context;

    private class ViewHolder {
        private TextView title;
        private PhotoGridViewItem gridView;
    }

    public PhotoAdapter(Context context, ArrayList<PhotoItemListview> photoItems) {
        super(context, 0, photoItems);
        this.photoItems = photoItems;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        DisplayMetrics outMetrics = getContext().getResources().getDisplayMetrics();
        // Screen width in dp divided by 110, rounded down: 1080 px at density 3.0 is 360 dp, and
        // 360 / 110 gives 3 columns; a screen narrower than 110 dp would give 0.
        column = (int) (outMetrics.widthPixels / outMetrics.density) / 110;
    }

    @Override
    public int getItemViewType(int dataPosition) {
        // The item's type picks the layout; getView only handles 0 and 1, matching the count
        // returned by getViewTypeCount.
        return photoItems.get(dataPosition).getType();
    }

    @Override
    public int getCount() {
        return photoItems.size();
    }

    @Override
    public PhotoItemListview getItem(int position) {
        return photoItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the ListView recycle title rows and grid rows separately, so a reused
        // rowView already has the holder fields its type needs.
        return 2;
    }

    @Override
    public View getView(final int dataPosition, View rowView, ViewGroup parent) {
        int itemType = getItemViewType(dataPosition);
        ViewHolder holder;
        if (rowView == null) {
            holder = new ViewHolder();
            if (itemType == 0) {
                rowView = inflater.inflate(R.layout.title_layout, null);
                holder.title = (TextView) rowView.findViewById(R.id.nameRoom);
                rowView.setTag(holder);
            } else if (itemType == 1) {
                rowView = inflater.inflate(R.layout.photo_gridview, null, false);
                holder.gridView = (PhotoGridViewItem) rowView
                        .findViewById(R.id.photoInDates);
                // Set only on inflation; a recycled grid row keeps this column count.
                holder.gridView.setNumColumns(column);
                rowView.setTag(holder);
            }
        } else {
            holder = (ViewHolder) rowView.getTag();
        }
        if (itemType == 0) {
            holder.title.setText(photoItems.get(dataPosition).getDate());

        } else if (itemType == 1) {
            // A fresh adapter on every bind, so a recycled grid row shows the photos of the entry
            // now at this position.
            PhotoGridViewAdapter adapter = new PhotoGridViewAdapter(getContext(), photoItems.get(dataPosition)
                    .getPhotoItems());
            holder.gridView.setAdapter(adapter);
            holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(context, PhotoDetailActivity.class);
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Index of the tapped cell within this entry's photo list.
                    intent.putExtra(PhotoScreen.POSITION_PHOTO, position);
                    // The list position of the row just before this grid row, e.g. a grid at row 3
                    // passes 2; PhotoDetailActivity hands this value to
                    // photoService.getPhotoItems.
                    intent.putExtra(PhotoScreen.POSITION_DATE_PHOTO, dataPosition - 1);
                    context.startActivity(intent);
                }
            });

        }
        return rowView;
    }
}
