/*
 * Builds the picker's labels from the type and lets the caller preselect a row by index, number or
 * label. On OK it dismisses and hands the chosen label and its index to the subclass's onResult.
 * Any type other than 1, 2 and 4 gets the two sex labels.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.NumberPicker;

import com.brasavel.capsule.R;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** A one-column picker: type 1 height ("120 cm"), 2 weight ("30 kg"), 4 grade, 5 sex (0 boy, 1 girl). */
public abstract class ChooseDialog extends Dialog {

    private final String[] items;
    private final NumberPicker picker;
    private int min;

    public ChooseDialog(Context context, int type) {
        super(context, R.style.SW_Dialog);
        setContentView(R.layout.dialog_choose);
        if (type == 1 || type == 2) {
            min = type == 1 ? 50 : 10;
            int max = type == 1 ? 200 : 100;
            // Height runs from 50 to 200 cm (151 labels) and weight from 10 to 100 kg (91 labels);
            // min is the value at index 0, and it stays 0 for the other types.
            items = new String[max - min + 1];
            for (int i = 0; i < items.length; i++) {
                items[i] = (min + i) + (type == 1 ? " cm" : " kg");
            }
        } else if (type == 4) {
            items = context.getResources().getStringArray(R.array.add_capsule_grade);
        } else {
            items = new String[]{context.getString(R.string.add_capsule_m), context.getString(R.string.add_capsule_w)};
        }
        picker = findViewById(R.id.choose_picker);
        picker.setDisplayedValues(items);
        // With the maximum at length - 1 and the minimum left at 0, the picker's value is itself
        // the index into items, which the OK handler relies on.
        picker.setMaxValue(items.length - 1);
        picker.setWrapSelectorWheel(false);
        findViewById(R.id.choose_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.choose_ok).setOnClickListener(v -> {
            dismiss();
            onResult(type, items[picker.getValue()], picker.getValue());
        });
    }

    protected abstract void onResult(int type, String result, int index);

    /** An index out of range (-1: no sex) leaves the picker where it is. */
    public void setCurrent(int index) {
        if (index >= 0 && index < items.length) {
            picker.setValue(index);
        }
    }

    /** Height: the first number of the text, e.g. "120" or "120 cm". */
    public void setCurrent(String text) {
        Matcher m = Pattern.compile("\\d+").matcher(text);
        if (m.find()) {
            // For "120 cm" this selects index 120 - 50 = 70, whose label is "120 cm";
            // setCurrent(int) ignores numbers outside the range.
            setCurrent(Integer.parseInt(m.group()) - min);
        }
    }

    public void setWeightCurrent(String text) {
        setCurrent(text);
    }

    public void setGradeCurrent(String label) {
        setCurrent(Arrays.asList(items).indexOf(label));
    }
}
