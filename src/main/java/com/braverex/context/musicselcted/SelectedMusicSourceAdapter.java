/*
 * Shows each music server as a row with its name, an icon loaded from the app's assets, and a tick
 * that marks whether the server is in the context item's server list. The list returned by
 * contextItem.getServerItems() is shared state: getView reads it to set the tick, and each row's
 * click handler adds the server to it or removes it from it directly. The tick's visibility and
 * that list are kept in step only by these click handlers.
 */
package com.braverex.context.musicselcted;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braverex.glui.FontManager;
import com.braverex.musicv2.song.SongItem;
import com.braverex.musicv2.ssdp.ServerItem;
import com.braverex.sync.interfaces.ApplicationService;
import com.braverex.sync.interfaces.context.ContextItem;
import com.smarthome.main.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SelectedMusicSourceAdapter extends ArrayAdapter<ServerItem> {
	private View view;
	private ArrayList<ServerItem> serverItems;
	private Context context;
	private ArrayList<SongItem> songItems;
	private ContextItem contextItem;
	
	public SelectedMusicSourceAdapter(Context context,
			ArrayList<ServerItem> serverItems,ContextItem contextItem) {
		super(context, 0, serverItems);
		this.serverItems = serverItems;
		this.context = context;
		this.contextItem = contextItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, so the ViewHolder built below always points at
		// the new row's views.
		this.view = convertView;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ServerItem appItem = serverItems.get(position);
		view = inflater.inflate(R.layout.playing_zone_item_new, null);
		final ViewHolder viewHolder = new ViewHolder(view);
		
		// The tick is shown when some entry in the context list has the same IP and MAC as this
		// row. This method never hides it, so a hidden tick depends on the layout's own state.
		for (ServerItem item : contextItem.getServerItems()) {
			if (appItem.getServerIp().equals(item.getServerIp()) && appItem.getMAC().equals(item.getMAC())) {
				viewHolder.tickImageView.setVisibility(View.VISIBLE);
			}
		}
		
		viewHolder.name.setText(appItem.getServerName());

		// If the asset cannot be opened, the IOException is printed and the row keeps whatever
		// icon the layout gives it.
		try {
			InputStream is = context.getAssets().open(getImageName(appItem));
			Drawable icon = Drawable.createFromStream(is, null);
			is.close();
			viewHolder.icon.setImageDrawable(icon);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		viewHolder.mainLayoutItem.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// With only one server in the list, taps are ignored, so that server's selection
				// cannot be changed from here.
				if (serverItems.size() == 1) {
					return;
				}
				// The tick's visibility is treated as the row's selected state: GONE means the
				// server is not yet chosen, so a tap adds it; otherwise a tap removes it.
				if (viewHolder.tickImageView.getVisibility() == View.GONE) {
					viewHolder.tickImageView.setVisibility(View.VISIBLE);
					addServerItem(appItem);
				} else {
					viewHolder.tickImageView.setVisibility(View.GONE);
					removeServerItem(appItem);
				}
				Log.e("mainLayoutItem", "size: " + contextItem.getServerItems().size());
			}
		});
		return view;
	}

	private void addServerItem(ServerItem item) {
		for (ServerItem serverItem : contextItem.getServerItems()) {
			Log.e("AAAAAAAA", "AA: " + serverItem.getServerIp() + " = " + item.getServerIp() + " : " + serverItem.getPort() + " = " + item.getPort());
			if (serverItem.getServerIp().equals(item.getServerIp()) && serverItem.getPort().equals(item.getPort())) {
				Log.e("AAAAAAAA", "Tồn tại rồi: ");
				return;
			}
		}
		Log.e("AAAAAAAA", "Thêm mới ");
		contextItem.getServerItems().add(item);
	}

	private void removeServerItem(ServerItem item) {
		// Walks from the end by index rather than with an iterator, so removing during the loop
		// does not throw ConcurrentModificationException. Every entry whose IP and port both match
		// is dropped, not just the first one.
		for (int i = contextItem.getServerItems().size() - 1; i >= 0; i--) {
			ServerItem serverItem = contextItem.getServerItems().get(i);
			Log.e("AAAAAAAA", "index: " + i);
			Log.e("AAAAAAAA", "AA: " + serverItem.getServerIp() + " = " + item.getServerIp() + " : " + serverItem.getPort() + " = " + item.getPort());

			if (serverItem.getServerIp().equals(item.getServerIp()) && serverItem.getPort().equals(item.getPort())) {
				contextItem.getServerItems().remove(serverItem);
				Log.e("AAAAAAAA", "Xoassssssssssss: ");
			}
		}
	}

	/**
	 * Returns the same asset path for every server.
	 */
	private String getImageName(ServerItem item) {
		String serverName = item.getServerName();

		return "ui/rooms/default.png";
	}

	/**
	 * Looks up a row's views, applies the light font and the app-wide text size to the name, and
	 * tags the row with itself.
	 */
	private class ViewHolder {
		private TextView name;
		private ImageView icon;
		private ImageView tickImageView;
		private LinearLayout mainLayoutItem;

		public ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			mainLayoutItem = (LinearLayout) view.findViewById(R.id.mainLayoutItem);
			tickImageView = (ImageView) view.findViewById(R.id.tickImageView);
			name.setTypeface(FontManager.textLightFont);
			name.setTextSize(TypedValue.COMPLEX_UNIT_SP, ApplicationService.TEXT_SIZE);
			view.setTag(this);
		}
	}

}
