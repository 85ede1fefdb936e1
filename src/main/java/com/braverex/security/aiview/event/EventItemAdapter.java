/*
 * Binds the event list to grid cells, each showing the event time and a thumbnail loaded from the
 * server by event id. A tap sends message 11 carrying the position to the handler given at
 * construction. Binding the last row calls the bottom-reached listener so the owner can load more.
 */
package com.braverex.security.aiview.event;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.braverex.security.aiview.network.VolleyManager;
import com.smarthome.main.R;

import java.util.List;

public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ViewHolder> {
	public static final Integer VIDEO = 2;

	/**
	 * The caller's own list instance, so the caller can append to it and then call
	 * notifyDataSetChanged.
	 */
	private List<EventObject> eventObjects;
	private LayoutInflater inflater;
	private Context context;
	private OnBottomReachedListener onBottomReachedListener;
	private Handler handler;
	private Handler eventHandler;

	public EventItemAdapter(Context context, List<EventObject> eventObjects, Handler eventHandler) {
		this.context = context;
		this.eventObjects = eventObjects;
		this.inflater = LayoutInflater.from(context);
		this.eventHandler = eventHandler;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.event_item_adapter, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// Fires whenever the last row is bound, including when it is bound again after scrolling
		// away and back. The listener must therefore be set before the adapter is attached.
		if (position == eventObjects.size() - 1) {
			onBottomReachedListener.onBottomReached(position);
		}
		EventObject eventObject = eventObjects.get(position);
		holder.timeTextView.setText(eventObject.getEvent_time());
		holder.mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message message = new Message();
				// Ask the event screen to show the detail of this item
				message.what = 11;
				// The position sent is the one captured when the row was bound.
				message.obj = position;
				eventHandler.sendMessage(message);
			}
		});
		// The thumbnail URL is built from the event id. For example, id 57 gives SERVER_HOST
		// followed by /events/image/thumbnail?event_id=57.
		VolleyManager.loadImageFromURL(context, VolleyManager.SERVER_HOST + "/events/image/thumbnail?event_id=" + eventObject.getId(), holder.imageView, holder.loadingIcon);
	}

	@Override
	public int getItemCount() {
		return eventObjects.size();
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		public ImageView imageView, loadingIcon;
		public LinearLayout mainLayout;
		public TextView timeTextView;

		public ViewHolder(View itemView) {
			super(itemView);
			imageView = itemView.findViewById(R.id.imageView);
			loadingIcon = itemView.findViewById(R.id.loadingIcon);
			mainLayout = itemView.findViewById(R.id.mainLayout);
			timeTextView = itemView.findViewById(R.id.timeTextView);
		}
	}

	public interface OnBottomReachedListener {
		void onBottomReached(int position);
	}

	public void setOnBottomReachedListener(OnBottomReachedListener onBottomReachedListener) {
		this.onBottomReachedListener = onBottomReachedListener;
	}
}
