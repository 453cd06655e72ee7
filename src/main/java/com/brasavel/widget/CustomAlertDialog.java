/*
 * Builds a plain dialog in code: a title above a right-aligned row of two buttons. The title and
 * left-button setters return the dialog so calls can be chained. Subclasses override
 * onRightBtnClick to act on the right button.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.utils.CommonUtils;

/** A title with a left button that dismisses and a right button that calls onRightBtnClick. */
public class CustomAlertDialog extends Dialog {

    private final TextView mTitle;
    private final Button mLeftBtn;
    private final Button mRightBtn;

    public CustomAlertDialog(Context context) {
        super(context);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = CommonUtils.dip2px(context, 16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        mTitle = new TextView(context);
        mTitle.setTextSize(18);
        mTitle.setPadding(0, 0, 0, pad);
        root.addView(mTitle);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        mLeftBtn = new Button(context);
        mRightBtn = new Button(context);
        buttons.addView(mLeftBtn);
        buttons.addView(mRightBtn);
        root.addView(buttons);
        setContentView(root);
        mLeftBtn.setOnClickListener(v -> dismiss());
        mRightBtn.setOnClickListener(v -> onRightBtnClick());
    }

    /**
     * Runs on each right-button click; an override that should still close the dialog has to call
     * dismiss() or super.
     */
    public void onRightBtnClick() {
        dismiss();
    }

    public CustomAlertDialog setCusTitle(int resId) {
        mTitle.setText(resId);
        return this;
    }

    public CustomAlertDialog setLeftBtnText(int resId) {
        mLeftBtn.setText(resId);
        return this;
    }

    /**
     * Returns nothing, so it has to come last in a chain of setters.
     */
    public void setRightBtnText(int resId) {
        mRightBtn.setText(resId);
    }
}
