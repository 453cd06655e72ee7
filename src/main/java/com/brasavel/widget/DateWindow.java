package com.brasavel.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.PopupWindow;

import com.brasavel.capsule.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** A date picker at the bottom of the screen; OK hands the date as "yyyy-MM-dd" to the listener. */
public class DateWindow extends PopupWindow {

    /** The only mode: year, month and day. */
    public static final int BIRTHDAY_YEAR_VALUE = 1;

    public interface DataListener {
        void setData(String date);
    }

    private final Activity activity;
    private final DatePicker picker;
    private DataListener listener;

    public DateWindow(Activity activity, int mode) {
        super(LayoutInflater.from(activity).inflate(R.layout.window_date, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.activity = activity;
        picker = getContentView().findViewById(R.id.date_picker);
        getContentView().findViewById(R.id.choose_cancel).setOnClickListener(v -> dismiss());
        getContentView().findViewById(R.id.choose_ok).setOnClickListener(v -> {
            dismiss();
            listener.setData(String.format(Locale.US, "%04d-%02d-%02d",
                    picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
        });
    }

    public void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    /** Text that is not a "yyyy-MM-dd" date leaves the picker where it is. */
    public void setDate(String date) {
        if (date == null) {
            return;
        }
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        } catch (ParseException e) {
            // keep the picker's date
        }
    }

    public void show(String date) {
        setDate(date);
        showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }
}
