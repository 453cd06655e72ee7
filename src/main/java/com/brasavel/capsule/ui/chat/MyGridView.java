/*
 * A plain GridView subclass that has only the Context constructor.
 */
package com.brasavel.capsule.ui.chat;

import android.content.Context;
import android.widget.GridView;

public class MyGridView extends GridView {
    public MyGridView(Context context) {
        super(context);
    }
}
