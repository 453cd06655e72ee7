package com.brasavel.capsule.base;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Loads its data (fetchData) only once its view exists and it is shown, and again each time it
 * is shown; onInvisible runs when it is hidden.
 */
public abstract class BaseFragment extends Fragment {

    protected boolean isViewInitiated;
    protected boolean isVisibleToUser;

    protected abstract void fetchData();

    protected void onInvisible() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewInitiated = true;
        isVisibleToUser = !isHidden();
        if (isVisibleToUser) {
            fetchData();
        }
    }

    @Override
    public void onDestroyView() {
        isViewInitiated = false;
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isVisibleToUser = !hidden;
        if (hidden) {
            onInvisible();
        } else if (isViewInitiated) {
            fetchData();
        }
    }
}
