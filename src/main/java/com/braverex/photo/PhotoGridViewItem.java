/*
 * GridView that, when its layout height is wrap_content, measures with an AT_MOST spec of a very
 * large size so it takes the full height of all its rows instead of scrolling, which lets it sit
 * inside a ListView row as PhotoAdapter uses it.
 */
package com.braverex.photo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PhotoGridViewItem extends GridView {

    public PhotoGridViewItem(Context context) {
        super(context);
    }

    public PhotoGridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhotoGridViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MAX_VALUE >> 2 is the largest size that fits in a MeasureSpec, whose top two bits hold
        // the mode; any other height spec is passed through unchanged.
        super.onMeasure(widthMeasureSpec, getLayoutParams().height == LayoutParams.WRAP_CONTENT ? MeasureSpec
                .makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST) : heightMeasureSpec);
    }
}
