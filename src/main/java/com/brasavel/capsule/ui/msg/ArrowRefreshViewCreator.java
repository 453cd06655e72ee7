/*
 * Supplies the pull-to-refresh header as one centred text view with 12 dp padding, whose text
 * follows the pull. getRefreshView must run before onPull, since onPull writes to the view it
 * creates.
 */
package com.brasavel.capsule.ui.msg;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.utils.CommonUtils;
import com.recyclerloadandrefresh.library.RefreshViewCreator;

/** The pull-down header: an arrow and "pull" or "release" text, then "loading" while refreshing. */
public class ArrowRefreshViewCreator extends RefreshViewCreator {
    private TextView mView;

    @Override
    public View getRefreshView(Context context, ViewGroup parent) {
        mView = new TextView(context);
        mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mView.setGravity(Gravity.CENTER);
        int pad = CommonUtils.dip2px(context, 12);
        mView.setPadding(pad, pad, pad, pad);
        return mView;
    }

    @Override
    public void onPull(int distance, int refreshDistance, boolean refreshing) {
        // Refreshing takes priority over distance. Otherwise, with refreshDistance 120, a pull of
        // 130 asks the user to release and a pull of 100 asks them to keep pulling.
        mView.setText(refreshing ? R.string.loading
                : distance >= refreshDistance ? R.string.chat_release_older : R.string.chat_pull_older);
    }
}
