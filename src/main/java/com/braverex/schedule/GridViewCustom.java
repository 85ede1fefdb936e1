/*
 * A GridView that, when its height is wrap_content, measures itself tall enough for all of its
 * rows, so it can sit inside a scrolling parent. Any other height uses the normal measure.
 */
package com.braverex.schedule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

public class GridViewCustom extends GridView {
    public GridViewCustom(Context context) {
        super(context);
    }

    public GridViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewCustom(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    // With wrap_content the grid measures all of its rows instead of scrolling.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by 2 because MeasureSpec keeps the mode in the top two bits,
        // which leaves 30 bits for the size.
        int heightMeasureSpec_custom = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        if(getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT){
            super.onMeasure(widthMeasureSpec,heightMeasureSpec_custom);
        }else{
            super.onMeasure(widthMeasureSpec,heightMeasureSpec);
        }

    }
}
