/*
 * Shows one room as an icon and name that switch between an off look and an on look through
 * setActivated. Both constructors inflate room_item, load the room's off and on icons from
 * ui/schedule with gray fallbacks, and start in the off state with hint-coloured text. The width
 * constructor also fixes the room box to that width by the size_60 dimension and attaches a click
 * listener that only logs. Callers add getView's inflated layout, while activation is set on this
 * object.
 */
package com.braverex.schedule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

@SuppressLint("ViewConstructor")
public class RoomItemView extends View {
    private RoomItem roomItem;
    private View view;
    private TextView name;
    private ImageView icon;
    private Drawable inactive,active;
    private RelativeLayout layoutRoomView;

    public RoomItemView(Context context, RoomItem roomItem) {
        super(context);
        this.roomItem = roomItem;
        view = View.inflate(context, R.layout.room_item, null);
        name = (TextView) view.findViewById(R.id.name);
        icon = (ImageView) view.findViewById(androidx.media.R.id.icon);
        layoutRoomView = view.findViewById(R.id.layoutRoomView);
        name.setText(roomItem.getName());

        // Paths are formatted with Locale.US. For example, icon bed reads ui/schedule/bed_off.png
        // and bed_on.png. Each icon catches its own missing file, so one can fall back to a gray
        // drawable while the other still loads.
        try (InputStream in = getContext().getAssets().open(String.format(Locale.US, "ui/schedule/%s_off.png", roomItem.getIcon()))) {
            inactive =
                    Drawable.createFromStream(in, null);
        } catch (IOException e) {
            inactive = getResources().getDrawable(R.drawable.room_gray);
            e.printStackTrace();
        }
        try (InputStream in = getContext().getAssets().open(String.format(Locale.US, "ui/schedule/%s_on.png", roomItem.getIcon()))) {
            active =
                    Drawable.createFromStream(in, null);
        } catch (IOException e) {
            active = getResources().getDrawable(R.drawable.room_gray_tap);
            e.printStackTrace();
        }
        // The view starts off, and only setActivated switches it to the on icon and text colour.
        icon.setImageDrawable(inactive);
        name.setTextColor(getResources().getColor(R.color.text_color_hint));
        Typeface type = Typeface.createFromAsset(getContext().getAssets(),"fonts/HelveticaWorld-Regular.ttf");
        name.setTypeface(type);
    }

    public RoomItemView(Context context, RoomItem roomItem,int width) {
        super(context);
        this.roomItem = roomItem;
        view = View.inflate(context, R.layout.room_item, null);
        name = (TextView) view.findViewById(R.id.name);
        icon = (ImageView) view.findViewById(androidx.media.R.id.icon);
        layoutRoomView = view.findViewById(R.id.layoutRoomView);
        name.setText(roomItem.getName());

        try (InputStream in = getContext().getAssets().open(String.format(Locale.US, "ui/schedule/%s_off.png", roomItem.getIcon()))) {
            inactive =
                    Drawable.createFromStream(in, null);
        } catch (IOException e) {
            inactive = getResources().getDrawable(R.drawable.room_gray);
            e.printStackTrace();
        }
        try (InputStream in = getContext().getAssets().open(String.format(Locale.US, "ui/schedule/%s_on.png", roomItem.getIcon()))) {
            active =
                    Drawable.createFromStream(in, null);
        } catch (IOException e) {
            active = getResources().getDrawable(R.drawable.room_gray_tap);
            e.printStackTrace();
        }
        icon.setImageDrawable(inactive);
        name.setTextColor(getResources().getColor(R.color.text_color_hint));
        name.setTypeface(FontManager.textRegularFont);

        // getDimensionPixelSize rounds the dimension to whole pixels. The new RelativeLayout
        // params replace whatever the layout file gave layoutRoomView, including any rules or
        // margins.
        int height = getContext().getResources().getDimensionPixelSize(R.dimen.size_60);
        layoutRoomView.setLayoutParams(new RelativeLayout.LayoutParams(width,height));

        layoutRoomView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("ScheduleMainFragment", "setEventRoom: " + name);

            }
        });
    }
    public RoomItem getRoomItem() {
        return roomItem;
    }

    public View getView() {
        return view;
    }

    /**
     * The super call keeps this View's activated state. The override then swaps icon and text
     * colour on the inflated children, which this object's own state does not reach.
     */
    @Override
    public void setActivated(boolean activated) {
        super.setActivated(activated);
        this.icon.setImageDrawable(activated ? active : inactive);
        this.name.setTextColor(getResources().getColor(activated ? R.color.text_color : R.color.text_color_hint));
    }
}
