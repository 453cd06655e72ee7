/*
 * Shows a titled dialog with start and end wheels over one item array. show(String, listener)
 * preselects both wheels from a "start-end" text and stores the listener. OK dismisses the dialog
 * and reports each wheel's index and item.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.widget.wheel.ArrayWheelAdapter;
import com.brasavel.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.List;

/** Two wheels over the same items; OK reports the chosen start and end. */
public class TimeRangeDialog extends Dialog {

    public interface OnTimeRangeChooseListener {
        void onTimeRangeChoose(int startPosition, String startTime, int endPosition, String endTime);
    }

    private final String[] mItems;
    private final WheelView mStart;
    private final WheelView mEnd;
    private OnTimeRangeChooseListener mListener;

    public TimeRangeDialog(Context context, int titleResId, String[] items) {
        super(context, R.style.dw_dialog);
        setContentView(R.layout.dialog_time_range);
        // Kept so that show() and the OK handler can convert between items and wheel indexes.
        mItems = items;
        ((TextView) findViewById(R.id.time_range_tv_title)).setText(titleResId);
        mStart = findViewById(R.id.time_range_wheel_start);
        mEnd = findViewById(R.id.time_range_wheel_end);
        mStart.setAdapter(new ArrayWheelAdapter<>(items));
        mEnd.setAdapter(new ArrayWheelAdapter<>(items));
        findViewById(R.id.time_range_btn_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.time_range_btn_ok).setOnClickListener(v -> {
            dismiss();
            int start = mStart.getCurrentItem();
            int end = mEnd.getCurrentItem();
            // mListener is set only by show(String, ...), so the dialog must be opened through
            // that method.
            mListener.onTimeRangeChoose(start, mItems[start], end, mItems[end]);
        });
    }

    /** currentRange "start-end" puts the wheels on those items (the first item when not found). */
    public void show(String currentRange, OnTimeRangeChooseListener listener) {
        mListener = listener;
        List<String> items = Arrays.asList(mItems);
        // The text is split at every "-" and only the first two parts are used; a text without "-"
        // puts the end wheel on item 0, and null input throws here.
        String[] range = currentRange.split("-");
        mStart.setCurrentItem(Math.max(0, items.indexOf(range[0])));
        mEnd.setCurrentItem(range.length > 1 ? Math.max(0, items.indexOf(range[1])) : 0);
        show();
    }
}
