/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: the click
 * annotation that ViewUtils.inject reads. Written from this app's callers alone.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Calls the annotated method(View) when one of the views with these ids is clicked. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnClick {
    int[] value();
}
