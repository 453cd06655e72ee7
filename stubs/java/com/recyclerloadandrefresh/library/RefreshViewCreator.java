/*
 * Stand-in for the pull-to-refresh RecyclerView library (com.recyclerloadandrefresh), which no
 * registry serves. Written from this app's callers alone: a creator supplies the view that
 * LoadRecyclerView shows above the list while it is pulled down, and holds the listener that a
 * finished pull runs.
 */
package com.recyclerloadandrefresh.library;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class RefreshViewCreator {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener mRefreshListener;

    public void setRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
    }

    void onRefresh() {
        if (mRefreshListener != null) {
            mRefreshListener.onRefresh();
        }
    }

    /** The view drawn above the list's first row while the list is pulled down. */
    public abstract View getRefreshView(Context context, ViewGroup parent);

    /**
     * Called as the pull changes: how far the list is pulled, how far it must be pulled to
     * refresh, and whether the refresh is running.
     */
    public abstract void onPull(int distance, int refreshDistance, boolean refreshing);
}
