package com.brasavel.capsule.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.brasavel.capsule.R;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;

/**
 * Screens with the app's title bar: a back button (act_abs_btn_left), the title and a right
 * button (act_abs_btn_right, text or image) above the screen's own layout. Service answers arrive
 * in onApiResult.
 */
public class BaseActivity extends FragmentActivity implements BaseApi.Callback {

    /** The title bar's right button; hidden unless a right text or image is set. */
    protected View mRightView;
    private TextView mTitleView;

    public void setContentView(int layoutResId, int titleResId, boolean showBack) {
        super.setContentView(R.layout.act_base);
        LayoutInflater.from(this).inflate(layoutResId, (ViewGroup) findViewById(R.id.act_abs_content));
        mTitleView = findViewById(R.id.act_abs_tv_title);
        mRightView = findViewById(R.id.act_abs_btn_right);
        mRightView.setVisibility(View.INVISIBLE);
        View back = findViewById(R.id.act_abs_btn_left);
        back.setVisibility(showBack ? View.VISIBLE : View.INVISIBLE);
        back.setOnClickListener(v -> onBackPressed());
        // 0 means no title, rather than the app's label.
        setTitle(titleResId == 0 ? "" : getString(titleResId));
    }

    public void setContentViewWithRightText(int layoutResId, int titleResId, int rightTextResId,
                                            View.OnClickListener l, boolean showBack) {
        setContentView(layoutResId, titleResId, showBack);
        setTitleRightMode(3, rightTextResId, l);
    }

    public void setContentViewWithRightImg(int layoutResId, int titleResId, int rightDrawableResId,
                                           View.OnClickListener l, boolean showBack) {
        setContentView(layoutResId, titleResId, showBack);
        mRightView.setBackgroundResource(rightDrawableResId);
        mRightView.setOnClickListener(l);
        mRightView.setVisibility(View.VISIBLE);
    }

    /** Mode 0 hides the right button; mode 3 shows it as the text resId calling l. */
    public void setTitleRightMode(int mode, int resId, View.OnClickListener l) {
        if (mode == 0) {
            mRightView.setVisibility(View.INVISIBLE);
            return;
        }
        setRightBtnText(resId);
        mRightView.setOnClickListener(l);
        mRightView.setVisibility(View.VISIBLE);
    }

    public void setRightBtnText(int resId) {
        ((TextView) mRightView).setText(resId);
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (mTitleView != null) {
            mTitleView.setText(title);
        }
    }

    @Override
    public void onSuccess(Object result, ApiEnum api, Object param) {
    }

    @Override
    public void onFailure(Exception e, ApiEnum api, Object param) {
    }
}
