/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: the
 * checked-change annotation that ViewUtils.inject reads. Written from this app's callers alone.
 */
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Calls the annotated method(CompoundButton, boolean) when one of these buttons changes. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface OnCompoundButtonCheckedChange {
    int[] value();
}
