package com.smarthome.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动选择器：上下拖动，松手后居中的一项被选中
 */
public class PickerView extends View {
	/** Rows visible in the view's height. */
	private static final int ROWS = 5;
	private List<String> dataList = new ArrayList<String>();
	private int selected;
	/** Drag distance since the last selection, in pixels; positive moves the items down. */
	private float offset;
	private float lastY;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private onSelectListener listener;

	public PickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * Shows the items with the middle one selected, e.g. the second of three.
	 */
	public void setData(List<String> dataList) {
		this.dataList = dataList;
		selected = dataList.size() / 2;
		invalidate();
	}

	public void setOnSelectListener(onSelectListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowHeight = getHeight() / (float) ROWS;
		for (int i = 0; i < dataList.size(); i++) {
			float y = getHeight() / 2f + (i - selected) * rowHeight + offset;
			// The selected item is drawn larger and in blue, the others smaller and grey
			paint.setTextSize(rowHeight * (i == selected ? 0.6f : 0.45f));
			paint.setColor(i == selected ? 0xFF1B95EA : 0xFF888888);
			canvas.drawText(dataList.get(i), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			offset += event.getY() - lastY;
			lastY = event.getY();
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			// The item nearest the centre becomes the selected one
			int index = selected - Math.round(offset * ROWS / Math.max(getHeight(), 1));
			selected = Math.max(0, Math.min(dataList.size() - 1, index));
			offset = 0;
			invalidate();
			if (listener != null && !dataList.isEmpty()) {
				listener.onSelect(dataList.get(selected));
			}
			break;
		}
		return true;
	}

	public interface onSelectListener {
		void onSelect(String text);
	}
}
