/*
 * Stand-in for the xUtils 2 library (com.lidroid.xutils), which no registry serves: the view
 * annotation that ViewUtils.inject reads. Written from this app's callers alone.
 */
package com.lidroid.xutils.view.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Binds the annotated field to the view with this id. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
    int value();
}
