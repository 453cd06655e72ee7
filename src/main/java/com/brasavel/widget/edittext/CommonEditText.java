/*
 * An EditText with no added behaviour; its nested interface is OnKeyListener under another name
 * and adds no methods.
 */
package com.brasavel.widget.edittext;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

/** The login form's text field. */
public class CommonEditText extends EditText {

    public interface OnCommonEditTextKeyListener extends View.OnKeyListener {
    }

    public CommonEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
