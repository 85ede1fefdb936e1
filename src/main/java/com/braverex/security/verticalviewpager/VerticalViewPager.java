/*
 * Shows pages stacked vertically by turning a standard horizontal pager on its side. A page
 * transformer cancels each page's horizontal slide and moves it vertically instead. Each touch
 * event has its X and Y swapped before the base pager handles it, so vertical drags read as
 * horizontal swipes.
 */
package com.braverex.security.verticalviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context) {
		super(context);
		init();
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setPageTransformer(true, new VerticalPage());
		setOverScrollMode(OVER_SCROLL_ALWAYS);
	}

	private class VerticalPage implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View page, float position) {
			// Pages more than one page width off screen are hidden.
			if (position < -1) {
				page.setAlpha(0);
			} else if (position <= 1) {
				page.setAlpha(1);
				// Cancels the pager's own horizontal slide so the page stays in the column; the
				// next lines shift it vertically by the same fraction.
				page.setTranslationX(page.getWidth() * -position);
				float yPosition = position * page.getHeight();
				page.setTranslationY(yPosition);
			} else {
				page.setAlpha(0);
			}
		}
	}

	// Swaps the X and Y coordinates of the event, scaled to the view's size
	private MotionEvent getIntercambioXY(MotionEvent event) {
		float width = this.getWidth();
		float height = this.getHeight();
		// The axes are swapped and rescaled by the view's size, so on a 400x800 view a touch at
		// (100, 200) becomes (100, 400).
		event.setLocation(event.getY() / height *  width, event.getX() / width * height);
		return event;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean intercepted = super.onInterceptTouchEvent(getIntercambioXY(event));
		// Swapping a second time gives back the original coordinates, because the event object is
		// shared with the parent's dispatch.
		getIntercambioXY(event);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(getIntercambioXY(event));
	}
}
