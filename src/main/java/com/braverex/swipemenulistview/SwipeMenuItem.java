package com.braverex.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One action shown behind a swiped row. The title size is in sp and the width in pixels.
 */
public class SwipeMenuItem {
    private String title;
    private Drawable background;
    private int titleColor;
    private int titleSize;
    private int width;

    /**
     * The context is not needed to build the item's view, which the list makes with its own.
     */
    public SwipeMenuItem(Context context) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
