/*
 * Parses JSON with one shared Gson, either into a given class or into an untyped Map.
 */
package com.brasavel.utils;

import com.google.gson.Gson;

import java.util.Map;

public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T toBean(String json, Class<T> cls) {
        return GSON.fromJson(json, cls);
    }

    public static Map json2Object(String json) {
        return GSON.fromJson(json, Map.class);
    }
}
