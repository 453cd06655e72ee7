/*
 * Wraps a service answer as a code, a message and a typed payload, all read-only here;
 * App.startMain casts the payload to a list of HolderBean.
 */
package com.brasavel.capsule.bean;

/** A service answer; Gson fills it. */
public class ReturnBean<T> {
    private String code;
    private String message;
    private T object;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getObject() {
        return object;
    }
}
