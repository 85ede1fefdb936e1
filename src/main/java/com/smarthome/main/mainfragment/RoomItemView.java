/*
 * Builds one room entry from an inflated main_room_view layout rather than drawing itself. The
 * constructors store the RoomItem, fill the name and icon, then attach a click handler to the
 * icon. The visible content is the layout returned by getView(), not this View itself. The icon is
 * a StateListDrawable whose tap image shows while pressed, focused or selected, so enableActive
 * and disableActive mark the current room by toggling selection. Tapping the icon vibrates,
 * switches ApplicationService to this room's id and posts message 49 to the app handler.
 */
package com.smarthome.main.mainfragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.data.RoomItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * View hiển thị một phòng (icon và tên), nhấn icon để chuyển sang phòng đó
 */
public class RoomItemView extends View {
	/**
	 * Root of the inflated main_room_view layout, which holds the name and icon children.
	 */
	private View view;
	/**
	 * Stays 0 when the two-argument constructor is used, since only init(int) applies a width.
	 */
	private int width;
	private RoomItem roomItem;
	
	public int getLayoutWidth(){
		return width;
	}

	private RelativeLayout layoutRoomItem;
	private TextView name;
	private ImageView icon;
	
	public RoomItemView(Context context, RoomItem roomItem, int width) {
		super(context);
		this.roomItem = roomItem;
		this.width = width;
		// init must run before setAction, because setAction attaches its listener to the icon that
		// init looks up.
		init(width);
		setAction();
		
	}

	public RoomItemView(Context context, RoomItem roomItem) {
		super(context);
		this.roomItem = roomItem;
		init();
		setAction();	
	}
	
	/**
	 * Clearing selection returns the icon's state list to the normal image unless it is pressed or
	 * focused.
	 */
	public void disableActive() {
		icon.setSelected(false);
		name.setSelected(false);
	}
	
	/**
	 * Selection alone is enough for the state list to show the tap image, with no touch needed.
	 */
	public void enableActive(){
		icon.setSelected(true);
		name.setSelected(true);
	}
	
	public RoomItem getRoomItem(){
		return roomItem;
	}
	
	public View getView() {
		return view;
	}
	
	public void setTextSize() {
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE); 
	}
	
	private void init(int width){
		view = View.inflate(getContext(), R.layout.main_room_view, null);

		layoutRoomItem = (RelativeLayout) view.findViewById(R.id.layoutRoomItem);
		name = (TextView) view.findViewById(R.id.name);
		icon = (ImageView) view.findViewById(R.id.icon);
		
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE); 
		name.setTypeface(FontManager.textLightFont);
		name.setText(roomItem.getName());
		// measure(0, 0) passes unspecified size specs, so the name's measured width and height
		// cover its full text.
		name.measure(0, 0);
		
		// Height comes from the size_90 dimension in pixels, and width is the caller's pixel
		// value.
		int height = getContext().getResources().getDimensionPixelSize(R.dimen.size_90);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		layoutRoomItem.setLayoutParams(params);

		icon.setImageDrawable(getDrawableIcon());
	}
	
	/**
	 * Same as init(int), but it leaves the layout's own size untouched.
	 */
	private void init(){
		
		view = View.inflate(getContext(), R.layout.main_room_view, null);

		layoutRoomItem = (RelativeLayout) view.findViewById(R.id.layoutRoomItem);
		name = (TextView) view.findViewById(R.id.name);
		icon = (ImageView) view.findViewById(R.id.icon);
		
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE); 
		name.setTypeface(FontManager.textLightFont);
		name.setText(roomItem.getName());
		name.measure(0, 0);

		icon.setImageDrawable(getDrawableIcon());
	}

	private void setAction(){
		icon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationService.vibrateSoundService.vibrate();
				ApplicationService.changeRoom(roomItem.getId());
				ApplicationService.appHandler.sendEmptyMessage(49);
			}
		});
	}
	
	/**
	 * Loads ui/rooms/<icon>.png and ui/rooms/<icon>_tap.png from assets, so icon "kitchen" gives
	 * ui/rooms/kitchen.png and ui/rooms/kitchen_tap.png. Each file falls back on its own to
	 * room_default or room_default_tap when it cannot be opened.
	 */
	private StateListDrawable getDrawableIcon() {
		Drawable drawableNormal;
		try {
			InputStream inputStream = getContext().getAssets().open(String.format(Locale.getDefault(), 
					"ui/rooms/%s.png", roomItem.getIcon()));
			drawableNormal = Drawable.createFromStream(inputStream, null);				
			inputStream.close();
		} catch (IOException e) {
			drawableNormal = getResources().getDrawable(R.drawable.room_default);
			e.printStackTrace(); 
		}
		
		Drawable drawableTap;
		try {
			InputStream inputStream = getContext().getAssets().open(
					String.format(Locale.getDefault(), "ui/rooms/%s_tap.png",
							roomItem.getIcon()));
			drawableTap = Drawable.createFromStream(inputStream, null);
			inputStream.close();
		} catch (IOException e) {
			drawableTap = getResources().getDrawable(R.drawable.room_default_tap);
			e.printStackTrace(); 
		}
		
		// StateListDrawable uses the first state set that matches, so the empty catch-all set must
		// be added last or it would hide the tap image.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed, android.R.attr.state_enabled }, drawableTap);
		drawable.addState(new int[] { android.R.attr.state_focused, android.R.attr.state_enabled }, drawableTap);
		// Selected needs no enabled state, so an active room shows its tap image even while the
		// icon is disabled.
		drawable.addState(new int[] { android.R.attr.state_selected }, drawableTap);
		drawable.addState(new int[] {}, drawableNormal);
		
		return drawable;
	}
}
