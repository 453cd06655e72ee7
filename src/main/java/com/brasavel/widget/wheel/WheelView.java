/*
 * Draws its adapter's rows centred on currentItem and, as a finger drags, steps that item one row
 * at a time. The leftover distance is kept in offset so the rows follow the finger. On release the
 * offset is dropped at once, snapping to the current row. Scrolling listeners hear only when a
 * touch starts and ends, not each change of item.
 */
package com.brasavel.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker: shows visibleItems rows of its adapter around the current one, which a drag
 * moves row by row (wrapping around when cyclic).
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private boolean cyclic;
    private int itemPadding;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    private float lastY;
    /**
     * The leftover drag in pixels, positive when dragged down; after each move it is at most half
     * a row.
     */
    private float offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        // Defaults to 18 sp text and 8 dp padding, both converted to pixels.
        setTextSize((int) (18 * getResources().getDisplayMetrics().scaledDensity),
                (int) (8 * getResources().getDisplayMetrics().density));
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    /** textSize in pixels; itemPadding: the space above and below each row, in pixels. */
    public void setTextSize(int textSize, int itemPadding) {
        paint.setTextSize(textSize);
        this.itemPadding = itemPadding;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        setCurrentItem(index, false);
    }

    public void setCurrentItem(int index, boolean animated) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        if (count == 0) {
            return;
        }
        // Cyclic indexes wrap: with 10 items, -1 gives 9 and 10 gives 0; otherwise the index is
        // clamped to 0..9. An empty adapter leaves currentItem unchanged.
        currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(count - 1, index));
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemHeight() {
        // Font spacing plus the padding above and below, e.g. 50 + 2 × 8 = 66 px.
        return (int) (paint.getFontSpacing() + 2 * itemPadding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight() * visibleItems, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        int h = itemHeight();
        float centerY = getHeight() / 2f + offset;
        // One extra row beyond each edge is drawn so rows sliding in during a drag appear; with 5
        // visible items, i runs from -3 to 3.
        for (int i = -visibleItems / 2 - 1; i <= visibleItems / 2 + 1; i++) {
            int index = currentItem + i;
            if (cyclic && count > 0) {
                index = (index % count + count) % count;
            }
            // Without cyclic the index can fall below 0 or past the end, so the adapter must
            // return null there, as ArrayWheelAdapter does.
            String text = count == 0 ? null : adapter.getItem(index);
            if (text == null) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            float y = centerY + i * h - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(text, getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || !isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingStarted(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                int h = itemHeight();
                // Each half row of drag moves one item: with 66 px rows, an offset of +40 selects
                // the previous item and leaves -26. When the item is clamped at an end, the offset
                // is reset so the rows stop shifting there.
                while (Math.abs(offset) > h / 2f) {
                    int step = offset > 0 ? -1 : 1;
                    int before = currentItem;
                    setCurrentItem(currentItem + step);
                    offset += step * h;
                    if (before == currentItem) {
                        offset = 0;
                    }
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // There is no fling or animation; the wheel jumps straight back to the current
                // row.
                offset = 0;
                invalidate();
                for (OnWheelScrollListener l : scrollingListeners) {
                    l.onScrollingFinished(this);
                }
                break;
        }
        return true;
    }
}
