/*
 * Intercepts touches in dispatchTouchEvent before the list sees them and uses mMode to decide, per
 * gesture, whether the list handles it, the touched row slides, an open menu is tapped, or the
 * gesture is swallowed. Rows slide by translationX, and dispatchDraw paints the menu's buttons
 * into the uncovered strip, so the menu has no views of its own. mRow, mPosition and mMenu are set
 * on a down while no row is open.
 */
package com.brasavel.widget.swipemenulistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows slide left under the finger to show the menu the creator builds. A row
 * stays open when dragged past half its menu's width; a tap on a menu button calls the listener
 * (the row closes unless it returns true); any other touch closes an open row.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, boolean filterGroup, SwipeMenu menu, SwipeMenuItem item);
    }

    /**
     * NONE lets the list handle events, SWIPE drags mRow, MENU follows a down on an open menu's
     * button, and SWALLOW consumes a gesture that began elsewhere while a row was open.
     */
    private static final int NONE = 0, SWIPE = 1, MENU = 2, SWALLOW = 3;

    private SwipeMenuCreator mCreator;
    private OnMenuItemClickListener mListener;
    private final int mTouchSlop;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** The row under the last touch (open when translated), its position and its menu. */
    private View mRow;
    private int mPosition;
    private SwipeMenu mMenu;
    private float mDownX, mDownY;
    private int mMode;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        mCreator = creator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float x = ev.getX();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            mDownY = ev.getY();
            // While a row is open the list never sees this gesture, so a tap away from the menu
            // only closes the row.
            if (offset() > 0) {
                mMode = menuItemAt(x, mDownY) != null ? MENU : SWALLOW;
                if (mMode == SWALLOW) {
                    close();
                }
                return true;
            }
            mMode = NONE;
            int position = mCreator == null ? INVALID_POSITION : pointToPosition((int) x, (int) mDownY);
            mRow = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            if (mRow != null) {
                mPosition = position;
                mMenu = new SwipeMenu();
                mCreator.create(mMenu);
            }
        } else if (mMode == NONE && action == MotionEvent.ACTION_MOVE && mRow != null
                && Math.abs(x - mDownX) > mTouchSlop && Math.abs(x - mDownX) > Math.abs(ev.getY() - mDownY)) {
            // A move becomes a swipe only after it passes the slop and is more horizontal than
            // vertical; the cancel makes the list drop its own press or scroll for this gesture.
            mMode = SWIPE;
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        switch (mMode) {
            case NONE:
                return super.dispatchTouchEvent(ev);
            case SWIPE:
                int width = mMenu.getWidth();
                // While dragging, the offset is the leftward distance from the down point; on
                // release it opens fully if past half the menu width. For a 200 px menu, a release
                // at 120 opens to 200 and one at 80 closes to 0.
                setOffset(!end ? mDownX - x : offset() > width / 2f ? width : 0);
                break;
            case MENU:
                SwipeMenuItem item = action == MotionEvent.ACTION_UP ? menuItemAt(x, ev.getY()) : null;
                // Only an up on a button fires; a listener that returns true keeps the row open,
                // and an up away from the buttons also leaves it open.
                if (item != null && (mListener == null || !mListener.onMenuItemClick(mPosition, false, mMenu, item))) {
                    close();
                }
                break;
        }
        if (end) {
            mMode = NONE;
        }
        return true;
    }

    private float offset() {
        return mRow == null ? 0 : -mRow.getTranslationX();
    }

    private void setOffset(float offset) {
        mRow.setTranslationX(-Math.max(0, Math.min(mMenu.getWidth(), offset)));
        invalidate();
    }

    private void close() {
        if (mRow != null) {
            mRow.setTranslationX(0);
            mRow = null;
            invalidate();
        }
    }

    private SwipeMenuItem menuItemAt(float x, float y) {
        if (offset() <= 0 || y < mRow.getTop() || y >= mRow.getBottom()) {
            return null;
        }
        // Buttons run left to right from the uncovered edge. With the row's right edge at 1080, an
        // offset of 200 and two 100 px buttons, they span 880 to 980 and 980 to 1080.
        float left = mRow.getRight() - offset();
        for (SwipeMenuItem item : mMenu.items) {
            if (x >= left && x < left + item.width) {
                return item;
            }
            left += item.width;
        }
        return null;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (offset() <= 0) {
            return;
        }
        int top = mRow.getTop(), bottom = mRow.getBottom();
        float left = mRow.getRight() - offset();
        canvas.save();
        // The menu is drawn after the children and clipped to the uncovered strip, so a half-open
        // menu is cut off at the row's right edge.
        canvas.clipRect(left, top, mRow.getRight(), bottom);
        for (SwipeMenuItem item : mMenu.items) {
            if (item.background != null) {
                item.background.setBounds((int) left, top, (int) left + item.width, bottom);
                item.background.draw(canvas);
            }
            if (item.title != null) {
                mPaint.setTextSize(item.titleSize);
                mPaint.setColor(item.titleColor);
                // Centred alignment at the button's middle centres the title horizontally, and
                // subtracting descent and ascent centres it vertically: top 0, bottom 100, ascent
                // -30 and descent 8 give a baseline of 61.
                canvas.drawText(item.title, left + item.width / 2f,
                        (top + bottom - mPaint.descent() - mPaint.ascent()) / 2, mPaint);
            }
            left += item.width;
        }
        canvas.restore();
    }
}
