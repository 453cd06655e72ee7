/*
 * Turns each broadcast from the JPush SDK into a flat String map for PushMsgUtils.handleChatMsg.
 * The extra arrives as JSON text. Each top-level value becomes a string, and nested objects or
 * arrays become their JSON text. Intents whose extra does not parse are dropped without a call.
 */
package com.brasavel.capsule.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brasavel.utils.PushMsgUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

/**
 * Receives the push service's custom messages and hands their extra fields (a JSON object) to
 * PushMsgUtils as a map.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> map = new HashMap<>();
        try {
            // String.valueOf turns a missing extra into "null", which JSONObject rejects with
            // JSONException, so such intents are ignored.
            JSONObject extra = new JSONObject(String.valueOf(intent.getStringExtra(JPushInterface.EXTRA_EXTRA)));
            for (Iterator<String> it = extra.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString gives numbers and booleans as their text, e.g. 5 becomes "5".
                map.put(key, extra.optString(key));
            }
        } catch (JSONException e) {
            return;
        }
        PushMsgUtils.handleChatMsg(context, map);
    }
}
