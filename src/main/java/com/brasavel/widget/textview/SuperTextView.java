/*
 * Lays out a stretching TextView and an optional CheckBox in one row, reading the text and the
 * check box's visibility from XML attributes. The check box starts unclickable; after
 * setRightCheckboxIsClickable(true), each user click reaches the listener.
 */
package com.brasavel.widget.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brasavel.capsule.R;

/**
 * A settings row: the left text (android:text) and, with app:showCheckBox, a check box at the
 * right whose clicks, once made clickable, reach the listener.
 */
public class SuperTextView extends LinearLayout {

    /**
     * A class rather than an interface, with a default method that does nothing.
     */
    public static class OnSuperTextViewClickListener {
        public void onRightChoeckBoxClick(SuperTextView superTextView) {
        }
    }

    private final CheckBox mCheckBox;
    private OnSuperTextViewClickListener mListener;

    public SuperTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SuperTextView);
        TextView text = new TextView(context);
        text.setTextSize(16);
        text.setText(a.getText(R.styleable.SuperTextView_android_text));
        addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mCheckBox = new CheckBox(context);
        mCheckBox.setVisibility(a.getBoolean(R.styleable.SuperTextView_showCheckBox, false) ? VISIBLE : GONE);
        // Both attributes are read before recycle, because the TypedArray must not be used
        // afterwards.
        a.recycle();
        mCheckBox.setOnClickListener(v -> {
            if (mListener != null) {
                // The box toggles itself before this runs, so getCbisChecked() here returns the
                // new state.
                mListener.onRightChoeckBoxClick(this);
            }
        });
        // Must come after setOnClickListener, which makes a view clickable again.
        mCheckBox.setClickable(false);
        addView(mCheckBox);
    }

    public void setOnSuperTextViewClickListener(OnSuperTextViewClickListener listener) {
        mListener = listener;
    }

    public void setRightCheckboxIsClickable(boolean clickable) {
        mCheckBox.setClickable(clickable);
    }

    public void setCbChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    public boolean getCbisChecked() {
        return mCheckBox.isChecked();
    }
}
