/*
 * A horizontally scrolling row whose first child holds a content panel, forced to the screen
 * width, and a bin panel after it. Releasing a touch snaps the scroll either right to show the bin
 * or back to zero. Measuring finds the two panels until the first changed layout, and scroll
 * changes reset their offsets.
 */
package com.smarthome.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.smarthome.util.DeviceUtil;

public class EquipmentView extends HorizontalScrollView {
	private int binWidth;
	private float downX;
	private float downY;
	private boolean isFirst;
	private boolean isOpen;
	private LinearLayout ll_bin;
	private LinearLayout ll_content;
	private int mWidth;
	private int mHeight;
	private int contentWidth;
	private float upX;
	private float upY;

	public EquipmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mWidth = DeviceUtil.getMetricsWidth(context);
		contentWidth = mWidth;
		mHeight = DeviceUtil.getMetricsHeight(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// isFirst stays false until a layout reports a change, so until then every measure looks
		// up both panels again and forces the content width.
		if (!isFirst) {
			LinearLayout llLayout = (LinearLayout) getChildAt(0);
			ll_content = (LinearLayout) llLayout.getChildAt(0);
			ll_bin = (LinearLayout) llLayout.getChildAt(1);
			ll_content.getLayoutParams().width = mWidth;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Half the bin's width from the last layout; before any layout getWidth returns 0, so
		// binWidth is 0.
		binWidth = ll_bin.getWidth() / 2;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			isFirst = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		// Down and up are handled here and never reach the superclass, so only other actions, such
		// as moves, scroll the view.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();

			break;
		case MotionEvent.ACTION_UP:
			int scrollX = getScrollX();
			upX = ev.getX();
			upY = ev.getY();
			// Snap open when scrolled past half the bin width, otherwise snap closed
			if (scrollX > 0) {
				// With a 200px bin, binWidth is 100: a release at scrollX 120 scrolls to
				// contentWidth, which HorizontalScrollView clamps to its maximum scroll, while a
				// release at 80 returns to 0.
				if (scrollX > binWidth) {
					isOpen = true;
					scrollTo(contentWidth, 0);
				} else {
					scrollTo(0, 0);
				}
			}
			break;
		default:
			result = super.onTouchEvent(ev);
			break;
		}
		return result;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// mWidth times scalX is about 1, so the bin moves by roughly one pixel whenever the scroll
		// is at most the screen width.
		float scalX = 1.0f / mWidth;
		if (l <= mWidth) {
			ViewHelper.setTranslationX(ll_content, 0);
			ViewHelper.setTranslationX(ll_bin, mWidth * scalX);
		}
	}

}
