/*
 * Wraps a content view built by the caller in a dialog with the given theme.
 */
package com.brasavel.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class MessageDialog extends Dialog {

    public MessageDialog(Context context, int themeResId, View content) {
        super(context, themeResId);
        setContentView(content);
    }
}
