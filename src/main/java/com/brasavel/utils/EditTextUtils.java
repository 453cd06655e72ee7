/*
 * Caps an EditText at max characters; setFilters replaces any filters it already had.
 */
package com.brasavel.utils;

import android.text.InputFilter;
import android.widget.EditText;

public class EditTextUtils {

    public static void limitInput(EditText editText, int max) {
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
