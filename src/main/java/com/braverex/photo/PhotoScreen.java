/*
 * Builds the photo list screen: each date group from photoService becomes two PhotoItemListview
 * entries, a date title followed by that group's photo list, which PhotoAdapter renders as a title
 * row and a grid row. updateUI rebuilds the entries when their count no longer matches the groups,
 * toggles the no-photos label and refreshes the adapter. The intent extra keys read by
 * PhotoAdapter and PhotoDetailActivity are defined here.
 */
package com.braverex.photo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.photo.PhotoDateItem;
import com.braverex.sync.interfaces.photo.PhotoItemListview;
import com.smarthome.main.R;

import java.util.ArrayList;

public class PhotoScreen extends View {
    public static final String POSITION_PHOTO = "photoPosition";
    public static final String POSITION_DATE_PHOTO = "datePhotoPosition";
    private View view;
    private ArrayList<PhotoItemListview> photoItems;
    private PhotoAdapter photoAdapter;
    private Context context;
    private ImageView homeIcon;
    private TextView noPhoto;

    public PhotoScreen(Context context) {
        super(context);
        this.context = context;
        view = View.inflate(context, R.layout.photo_screen, null);
        view.setBackground(getResources().getDrawable(R.drawable.background));
        ListView listPhotoItems = (ListView) view.findViewById(R.id.listView);
        noPhoto = (TextView) view.findViewById(R.id.noPhoto);
        homeIcon = (ImageView) view.findViewById(R.id.homeIcon);
        homeIcon.setClickable(true);
        homeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The home icon posts message 18 to the shared appHandler.
                ApplicationService.appHandler.sendEmptyMessage(18);
            }
        });
        noPhoto.setText(ApplicationService.languageManager.getValue("photo_not_found"));
        photoItems = new ArrayList<>();
        // Title before grid for each group, so every grid row sits at an odd position right after
        // its own title.
        for (PhotoDateItem item : ApplicationService.photoService.getPhotoDateItems()) {
            photoItems.add(new PhotoItemListview(item.getDate()));
            photoItems.add(new PhotoItemListview(item.getPhotoItems()));
        }
        photoAdapter = new PhotoAdapter(context, photoItems);
        listPhotoItems.setAdapter(photoAdapter);
    }

    public View getView() {
        return view;
    }

    public void updateUI() {
        // Expects two entries per group, e.g. 3 groups give 6; the list is rebuilt only when this
        // count differs, and refilled in place because the adapter holds this same list.
        if (photoItems.size() != ApplicationService.photoService.getPhotoDateItems().size() * 2) {
            photoItems.clear();
            for (PhotoDateItem item : ApplicationService.photoService.getPhotoDateItems()) {
                photoItems.add(new PhotoItemListview(item.getDate()));
                photoItems.add(new PhotoItemListview(item.getPhotoItems()));
            }
        }
        // Checked after any rebuild, so an empty service result shows the label.
        if (photoItems.size() == 0) {
            noPhoto.setVisibility(View.VISIBLE);
        } else {
            noPhoto.setVisibility(View.GONE);
        }
        // Called even without a rebuild, so visible grid rows are rebound with new grid adapters.
        photoAdapter.notifyDataSetChanged();
    }
}
