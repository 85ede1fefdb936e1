/*
 * One thumbnail in PhotoDetailActivity's strip: it inflates photo_item, loads its image through
 * Glide as a 100x100 center crop or shows the no_support drawable for a null path. A tap posts
 * message 221 carrying this item's index to the shared appHandler, and the activity calls
 * setActive to switch between a blue border and a gray background.
 */
package com.braverex.photo;

import android.content.Context;
import android.net.Uri;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.braverex.sync.interfaces.ApplicationService;
import com.bumptech.glide.Glide;
import com.smarthome.main.R;

import java.io.File;

public class PhotoViewItem extends View {

    private View view;
    private ImageView photoIcon;
    private String pathPhoto;
    private int position;
    private Context context;
    private Glide glide;

    public PhotoViewItem(Context context, String pathPhoto, int position) {
        super(context);
        this.pathPhoto = pathPhoto;
        this.position = position;
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout, not this View subclass, is what the activity adds to its strip
        // through getView.
        view = inflater.inflate(R.layout.photo_item, null);
        photoIcon = (ImageView) view.findViewById(R.id.iconRoom);
        setImage(pathPhoto);
        photoIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.what = 221;
                msg.obj = PhotoViewItem.this.position;
                // Clears every pending callback and message on the handler first, so taps within
                // 100 ms collapse into the last one; it also drops any other message queued there.
                ApplicationService.appHandler.removeCallbacksAndMessages(null);
                ApplicationService.appHandler.sendMessageDelayed(msg, 100);
            }
        });
    }

    public View getView() {
        return view;
    }

    /**
     * true sets the border_blue drawable as background, false replaces it with the gray color.
     */
    public void setActive(boolean state) {
        if (state) {
            photoIcon.setBackgroundResource(R.drawable.border_blue);
        } else {
            photoIcon.setBackgroundColor(getResources().getColor(R.color.gray));
        }
    }

    /**
     * The same Glide settings as the grid cells, with the placeholder used when the path is null.
     */
    private void setImage(String pathPhoto) {
        if (pathPhoto != null) {
            File imgFile = new File(pathPhoto);
            Glide.with(context.getApplicationContext())
                    .load(Uri.fromFile(imgFile))
                    .centerCrop()
                    .override(100, 100)
                    .into(photoIcon);
        } else {
            photoIcon.setImageResource(R.drawable.no_support);
        }
    }

}
