/*
 * Full-screen viewer showing one photo large above a strip of thumbnails from the same list.
 * onCreate reads the photo index and date value from intent extras, fetches the list from
 * photoService and builds one PhotoViewItem per photo into the strip. onResume installs
 * HandlerPhoto as the shared appHandler, so the message 221 that a thumbnail posts on tap reaches
 * this activity and switches the large image. currentPosition records which thumbnail is
 * highlighted so the previous border can be turned off.
 */
package com.braverex.photo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.photo.PhotoItem;
import com.smarthome.main.R;

import java.io.File;
import java.util.ArrayList;

public class PhotoDetailActivity extends Activity {

    private ArrayList<PhotoItem> photoItems;
    private PhotoTouchImage imageView;
    private LinearLayout scrollPhotoView;
    private int positionPhoto;
    private ArrayList<PhotoViewItem> listPhotoViewItem;
    /**
     * -1 means no thumbnail is highlighted yet; setHighLightPhoto skips the deactivate step in
     * that case.
     */
    private int currentPosition = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars; a swipe reveals them briefly
        // and they hide again.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.photo_item_screen);
        imageView = (PhotoTouchImage) findViewById(R.id.image);
        scrollPhotoView = (LinearLayout) findViewById(R.id.listCameraLayout);
        positionPhoto = getIntent().getExtras().getInt(PhotoScreen.POSITION_PHOTO);
        int datePhotoPostion = getIntent().getExtras().getInt(PhotoScreen.POSITION_DATE_PHOTO);
        photoItems = ApplicationService.photoService.getPhotoItems(datePhotoPostion);
        // Guards loadData and the list lookups in onResume against a null list or a photo index
        // past the end.
        if (photoItems == null || positionPhoto >= photoItems.size()) {
            finish();
            return;
        }
        loadData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Replaced on every resume, so thumbnail messages are routed to this activity while it is
        // in front.
        ApplicationService.appHandler = new HandlerPhoto();
        setImage(photoItems.get(positionPhoto).getPathPhoto());
        setHighLightPhoto(positionPhoto);
    }

    private void setImage(String path) {
        File imgFile = new File(path);
        // When the file does not exist the previous image stays in place.
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            imageView.setImageBitmap(myBitmap);
        }
    }

    private void loadData() {
        listPhotoViewItem = new ArrayList<>();
        // Each item is given its index i, which it sends back on tap, so the same index addresses
        // photoItems and listPhotoViewItem.
        for (int i = 0; i < photoItems.size(); i++) {
            PhotoViewItem photoViewItem = new PhotoViewItem(getApplicationContext(), photoItems.get(i).getPathPhoto(),
                    i);
            listPhotoViewItem.add(photoViewItem);
            scrollPhotoView.addView(photoViewItem.getView());
        }
    }

    /**
     * Moving from 2 to 5 turns item 2 gray and gives item 5 the blue border.
     */
    private void setHighLightPhoto(int position) {
        if (currentPosition != -1) {
            listPhotoViewItem.get(currentPosition).setActive(false);
        }
        currentPosition = position;
        listPhotoViewItem.get(position).setActive(true);
    }

    private class HandlerPhoto extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 221 is the code PhotoViewItem posts; obj carries the tapped thumbnail's index.
            if (msg.what == 221) {
                int position = (int) msg.obj;
                // Item 0 is turned off whenever another thumbnail is tapped, independent of
                // currentPosition.
                if (position != 0) {
                    listPhotoViewItem.get(0).setActive(false);
                }
                // Tapping the photo already shown changes nothing further.
                if (currentPosition == position)
                    return;
                setImage(photoItems.get(position).getPathPhoto());
                setHighLightPhoto(position);
                positionPhoto = position;
            }

        }

    }
}
