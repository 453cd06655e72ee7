/*
 * Stand-in for the pull-to-refresh RecyclerView library (com.recyclerloadandrefresh), which no
 * registry serves. A small working replacement written from this app's callers alone: pulling the
 * list down while its first row shows, past the refresh distance, runs the creator's refresh
 * listener until stopRefresh is called. The creator's view is drawn over the top of the list
 * while it is pulled. It has no load-more at the bottom, so isLoading stays false. As in the library,
 * whose pull-down header is row 0, positions given to scrollToPosition count that header.
 */
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class LoadRecyclerView extends RecyclerView {

    private RefreshViewCreator mCreator;
    private View mRefreshView;
    private final int mRefreshDistance;
    private float mDownY = -1;
    private int mPullDistance;
    private boolean mRefreshing;

    public LoadRecyclerView(Context context) {
        this(context, null);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
    }

    public void addRefreshViewCreator(RefreshViewCreator creator) {
        mCreator = creator;
        mRefreshView = creator.getRefreshView(getContext(), this);
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** No load-more here, so never loading. */
    public boolean isLoading() {
        return false;
    }

    public void stopRefresh(boolean success) {
        mRefreshing = false;
        setPull(0);
    }

    public void stopLoad(boolean success) {
    }

    /** The header row counts, so the adapter's row is one less (its last row for getItemCount()). */
    @Override
    public void scrollToPosition(int position) {
        super.scrollToPosition(mCreator == null ? position : Math.max(position - 1, 0));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mCreator == null || mRefreshing) {
            return super.onTouchEvent(e);
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = e.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY < 0) {
                    mDownY = e.getY();
                }
                int distance = (int) ((e.getY() - mDownY) / 2);
                if (distance > 0 && !canScrollVertically(-1)) {
                    setPull(distance);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDownY = -1;
                if (mPullDistance >= mRefreshDistance) {
                    mRefreshing = true;
                    setPull(mRefreshDistance);
                    mCreator.onRefresh();
                    return true;
                }
                setPull(0);
                break;
        }
        return super.onTouchEvent(e);
    }

    private void setPull(int distance) {
        mPullDistance = distance;
        if (mCreator != null) {
            mCreator.onPull(distance, mRefreshDistance, mRefreshing);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mRefreshView == null || mPullDistance <= 0) {
            return;
        }
        mRefreshView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mRefreshView.layout(0, 0, getWidth(), mRefreshView.getMeasuredHeight());
        canvas.save();
        canvas.translate(0, mPullDistance - mRefreshView.getMeasuredHeight());
        mRefreshView.draw(canvas);
        canvas.restore();
    }
}
