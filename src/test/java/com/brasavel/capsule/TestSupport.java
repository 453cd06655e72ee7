package com.brasavel.capsule;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.watchservice.WatchService;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;

import cn.jpush.android.api.JPushInterface;
import java.util.function.BooleanSupplier;

/** Starts the watch-service stand-in for a test and runs the main looper until work is done. */
public final class TestSupport {

    private TestSupport() {
    }

    /** A new stand-in with the app's service address pointed at it. */
    public static WatchService startService() throws IOException {
        WatchService service = WatchService.start();
        BaseApi.setServerUrl(service.url());
        return service;
    }

    /** The account as the app stores it after logging in. */
    public static User login(WatchService service, WatchService.Account account) {
        App.Authorization = service.tokenFor(account);
        Hawk.put("access_token", App.Authorization);
        User user = new User();
        user.setId((int) account.memberId);
        user.setMobile(account.username);
        user.setPassword(account.password);
        user.setTel(account.tel);
        App.setUser(App.appContext, user);
        return user;
    }

    /** The push service delivers a custom message with these extra fields (JSON) to the app. */
    public static void push(String extraJson) {
        App.appContext.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_EXTRA, extraJson));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
