package com.brasavel.widget.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/** One button of a row's swipe menu: a background, a width in pixels and a title. */
public class SwipeMenuItem {

    private final Context mContext;
    Drawable background;
    int width;
    String title;
    float titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(int resId) {
        title = mContext.getString(resId);
    }

    /** size in sp. */
    public void setTitleSize(int size) {
        titleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                mContext.getResources().getDisplayMetrics());
    }

    public void setTitleColor(int color) {
        titleColor = color;
    }
}
