/*
 * Holds process-wide state for the app and tracks its activities through lifecycle callbacks that
 * it registers on itself in onCreate. Each created activity is appended to a static list and
 * dropped when destroyed, and a started/stopped counter drives appRunBackGround. The signed-in
 * user is kept in Hawk under one key, so Hawk must be built in onCreate before getUser or setUser
 * is called. startMain fetches the holder list and saves it through DBAdapter. It then picks the
 * main tabs or the add-capsule screen from what the local store holds. Small helpers classify
 * device type codes and pick a storage directory.
 */
package com.brasavel.capsule.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.BaseApi;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.launch.WelcomeActivity;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class App extends Application implements Application.ActivityLifecycleCallbacks {

    /**
     * Hawk key under which getUser reads, setUser writes and exitToLogin deletes the signed-in
     * User.
     */
    private static final String USER = "user";

    /**
     * Set in onCreate from getApplicationContext; getAppSDDir reads it, so it is null until
     * onCreate has run.
     */
    public static Context appContext;
    /**
     * Written by setHttpData and cleared to null by exitToLogin.
     */
    public static String Authorization;
    public static String REAL_FILE_HOST;
    /** True while none of the app's activities is started. */
    public static boolean appRunBackGround = true;

    /**
     * Activities in creation order, newest last; getActivity relies on that order by scanning from
     * the end.
     */
    private static final List<Activity> sActivities = new ArrayList<>();
    /**
     * Count of started activities minus stopped ones; onActivityStopped turns it into
     * appRunBackGround.
     */
    private static int sStarted;
    private static boolean sVideoing;
    private static boolean sInVideoCalls;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        sActivities.clear();
        sStarted = 0;
        // Must come before any Hawk read, so getUser and setUser work only after this line has
        // run.
        Hawk.init(this).build();
        BaseApi.setServerUrl(getString(R.string.server_url));
        // Registers this instance for its own callbacks, which fill sActivities and keep sStarted.
        registerActivityLifecycleCallbacks(this);
    }

    public static User getUser(Context context) {
        // Returns null when no user has been saved or after exitToLogin; the context argument is
        // not used.
        return Hawk.get(USER, null);
    }

    public static void setUser(Context context, User user) {
        Hawk.put(USER, user);
    }

    public static void setHttpData(String version, String authorization, String lang, String timezone,
                                   String clientId) {
        Authorization = authorization;
        BaseApi.setHttpData(version, lang, timezone, clientId);
    }

    /** Forgets the user and shows the login form. */
    public static void exitToLogin(Activity activity) {
        Hawk.delete(USER);
        Authorization = null;
        Intent intent = new Intent(activity, WelcomeActivity.class);
        intent.putExtra("isLogout", true);
        // NEW_TASK together with CLEAR_TASK removes the whole existing task, so Back cannot return
        // to a screen of the logged-out user.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Loads the user's watches from the service into the local store, then opens the main screen,
     * or the add-a-watch screen when the user has none.
     */
    public static void startMain(final Activity activity, final boolean finish) {
        // The user id comes from getUser, so this must run only while a user is stored; otherwise
        // getId is called on null and throws a NullPointerException.
        SWHttpApi.getHolderList(new BaseApi.SampleCallback() {
            @SuppressWarnings("unchecked")
            @Override
            public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
                // On failure or a null payload the local store is left as it was, so the check
                // below falls back to the holders saved earlier.
                if (success && result.getObject() != null) {
                    DBAdapter.saveHolders(activity, (List<HolderBean>) result.getObject());
                }
                // The choice reads the local store rather than the answer, so a failed fetch with
                // cached holders still opens the main tabs.
                if (DBAdapter.getHolders(activity).isEmpty()) {
                    showAddCapsule(activity);
                } else {
                    // CLEAR_TOP with SINGLE_TOP reuses a running MainTabActivity and drops the
                    // screens above it instead of stacking a second copy.
                    activity.startActivity(new Intent(activity, MainTabActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                // Finishing happens inside the callback, after either screen is started, so the
                // caller stays on screen until the service answers.
                if (finish) {
                    activity.finish();
                }
            }
        }, getUser(activity).getId());
    }

    /** Back leaves the add-a-watch screen only when the user already has a watch. */
    public static void showAddCapsule(Activity activity) {
        Intent intent = new Intent(activity, AddCapsuleActivity.class);
        // Example: with no holders stored the extra is false; with one or more it is true.
        intent.putExtra(AddCapsuleActivity.EXTRA_CAN_GO_BACK, !DBAdapter.getHolders(activity).isEmpty());
        activity.startActivity(intent);
    }

    /** Type 11 (student card) has no chat. */
    public static boolean hasChat(String devicetype) {
        // Any other value, null included, returns true.
        return !"11".equals(devicetype);
    }

    public static boolean isAndroidDevice(String devicetype) {
        // A null code matches none of the three and returns false.
        return "21".equals(devicetype) || "35".equals(devicetype) || "46".equals(devicetype);
    }

    /** The K7 family: 18 (K7), 24 (K7C), 25 (K7S). */
    public static boolean isBabyK7(String devicetype) {
        return "18".equals(devicetype) || "24".equals(devicetype) || "25".equals(devicetype);
    }

    public static String getAppSDDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and then the
        // internal files directory is used instead.
        File dir = appContext.getExternalFilesDir(null);
        return (dir != null ? dir : appContext.getFilesDir()).getAbsolutePath();
    }

    /** The newest running instance of that activity class, or null. */
    public static Activity getActivity(Class<?> cls) {
        // Walking backwards returns the newest match first, because the list is kept in creation
        // order.
        for (int i = sActivities.size() - 1; i >= 0; i--) {
            Activity activity = sActivities.get(i);
            // The class must match exactly, so subclasses of cls are not found; activities that
            // are finishing are skipped.
            if (activity.getClass() == cls && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    public static boolean isVideoing() {
        return sVideoing;
    }

    public static void setIsVideoing(boolean videoing) {
        sVideoing = videoing;
    }

    public static boolean isInVideoCalls() {
        return sInVideoCalls;
    }

    public static void inVideoCalls(boolean inCall) {
        sInVideoCalls = inCall;
    }

    // Voice calls run through IncomingActivity too, which keeps them under the video flags.

    public static boolean isInVoice() {
        // Returns false in every case, so callers' voice checks are always false.
        return false;
    }

    public static boolean isInVoiceCalls() {
        return false;
    }

    public static boolean isVoiceing() {
        return false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Appended here and removed in onActivityDestroyed, so the list holds the activities that
        // have been created and not yet destroyed.
        sActivities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        sStarted++;
        appRunBackGround = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Example: with two started activities, one stops and the count becomes 1, giving false;
        // the second stops and the count becomes 0, giving true. The <= 0 test also treats a
        // negative count as background.
        appRunBackGround = --sStarted <= 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Drops the activity so the static list does not keep destroyed screens.
        sActivities.remove(activity);
    }
}
