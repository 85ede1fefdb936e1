/*
 * A ViewPager that answers false to every canScrollHorizontally and canScrollVertically query, so
 * views asking it are told it cannot scroll in any direction.
 */
package com.braverex.security;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class HorizontalViewPager extends ViewPager {
    public HorizontalViewPager(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public HorizontalViewPager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        return false;
    }
}
