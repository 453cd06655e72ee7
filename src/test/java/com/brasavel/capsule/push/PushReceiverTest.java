/*
 * Each test starts a fresh test watch service with one account bound to one watch, logs in and
 * stores that watch locally. It then feeds JSON extras to the app through TestSupport.push, which
 * broadcasts the push action and idles the main looper. Results are read from side effects: shadow
 * notifications, the chat table for this member and watch, activities started on the application,
 * and SOS log lines under the xUtils tag. extra builds each payload with cmd and holderId as JSON
 * strings; the commands used are 2, 5, 12, 14, 19, 50 and 51.
 */
package com.brasavel.capsule.push;

import static com.brasavel.capsule.TestSupport.push;
import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;

import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.AppSetDB;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SOSDialogNoAddressActivity;
import com.brasavel.capsule.ui.chat.ChatDbFactory;
import com.brasavel.capsule.ui.friend.AddCapsuleActivity;
import com.brasavel.capsule.ui.video.RtmManager;
import com.brasavel.watchservice.WatchService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** Push messages, from the push receiver through PushMsgUtils. */
@RunWith(RobolectricTestRunner.class)
public class PushReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private WatchService service;
    private WatchService.Account account;
    private WatchService.Watch watch;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        account = service.addAccount("ann@example.com", "pw", "5551234");
        watch = service.addWatch("860000000000001", "Mia", "18");
        service.bind(watch, account, true);
        TestSupport.login(service, account);
        // Saved through the app's own bean and DBAdapter with the service's holderId and imei, so
        // handlers that look the watch up by holderId find it locally.
        DBAdapter.saveHolders(app, Collections.singletonList(new Gson().fromJson("{\"holderId\":" + watch.holderId
                + ",\"holderName\":\"Mia\",\"imei\":\"" + watch.imei + "\",\"devicetype\":\"18\"}", HolderBean.class)));
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * For cmd 2, holderId 5 and an empty more, this yields {"cmd":"2","holderId":"5"}; a non-empty
     * more must start with a comma.
     */
    private String extra(int cmd, String more) {
        return "{\"cmd\":\"" + cmd + "\",\"holderId\":\"" + watch.holderId + "\"" + more + "}";
    }

    private List<Notification> notifications() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private int chatRows() {
        // Opens the chat store for this member and watch and counts every row; try-with-resources
        // closes the cursor.
        try (Cursor c = ChatDbFactory.createDbWrapper(app, String.valueOf(account.memberId),
                String.valueOf(watch.holderId)).query(null, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void chatPushFetchesNotifiesAndMarksTheChatTabAndEachKindGetsItsOwnNotification() {
        // The message exists on the service before the push, so the push only triggers a fetch;
        // the notification field is itself a JSON string, hence the double escaping.
        service.watchSends(watch, account, 2, "hello", null);
        push(extra(2, ",\"notification\":\"{\\\"sound\\\":\\\"default\\\",\\\"body\\\":\\\"New message\\\","
                + "\\\"title\\\":\\\"Mia\\\"}\""));
        // The fetch completes outside this thread's direct control, so waitFor polls until the row
        // lands.
        waitFor("the fetched message", () -> chatRows() == 1);
        assertEquals(1, notifications().size());
        assertEquals("Mia", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New message", notifications().get(0).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(NotificationCenter.isTabNew(app, 2, watch.holderId));

        // cmd 12 must add a second notification rather than replace the first, and each content
        // intent must carry its own cmd extra.
        push(extra(12, ""));
        assertEquals(2, notifications().size());
        assertNotEquals(shadowOf(notifications().get(0).contentIntent).getSavedIntent().getIntExtra("cmd", -1),
                shadowOf(notifications().get(1).contentIntent).getSavedIntent().getIntExtra("cmd", -1));
    }

    @Test
    public void callPushesForAWatchNotStoredHereAreHandled() {
        // cmd 50 and then 51 for holder 99, which setUp never stores; the test only requires that
        // neither push throws.
        push("{\"cmd\":\"50\",\"holderId\":\"99\",\"channel\":\"call-9\"}");
        push("{\"cmd\":\"51\",\"holderId\":\"99\",\"channel\":\"call-9\"}");
        RtmManager.getInstance().logout();
    }

    @Test
    public void chatPushWhileThatChatIsShowingLeavesTheTabUnmarked() {
        // With the main screen showing, a chat push for the current watch is expected to leave tab
        // 2 unmarked.
        Robolectric.buildActivity(MainTabActivity.class).setup();
        push(extra(2, ""));
        assertFalse(NotificationCenter.isTabNew(app, 2, watch.holderId));
    }

    @Test
    public void sosPushOpensTheDialogAndRingsOutsideDoNotDisturb() {
        // Called for its side effect only, since the result is discarded, before sosRings writes
        // app_set with raw SQL.
        AppSetDB.isAppDisturb(app);
        // With h = 14: the window 14:00-14:59 covers now; 14:00-13:59 wraps past midnight and also
        // covers now; 08:00-08:00, with equal start and end, is expected to silence as well;
        // 15:00-15:59 lies ahead, so the SOS rings.
        int h = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertTrue(sosRings(null));
        assertFalse(sosRings(String.format("%02d:00-%02d:59", h, h)));
        assertFalse(sosRings(String.format("%02d:00-%02d:59", h, (h + 23) % 24)));
        assertFalse(sosRings("08:00-08:00"));
        assertTrue(sosRings(String.format("%02d:00-%02d:59", (h + 1) % 24, (h + 1) % 24)));

        // Turns fore_ring on; with music volume at zero, the SOS is then expected to ring and
        // raise the music stream to its maximum.
        app.openOrCreateDatabase("capsule.db", 0, null).execSQL("INSERT INTO app_set VALUES ('fore_ring', '1')");
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        assertTrue(sosRings(null));
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** Pushes an SOS with do-not-disturb off (null) or on for that window; true when it rings. */
    private boolean sosRings(String window) {
        // A null window stores disturb 0 with no window; any other value stores disturb 1 with
        // that window.
        app.openOrCreateDatabase("capsule.db", 0, null).execSQL(
                "INSERT OR REPLACE INTO app_set(name, value) VALUES ('disturb', ?), ('disturb_time', ?)",
                new Object[]{window == null ? "0" : "1", window == null ? "" : window});
        // Cleared so that only log lines from this push are searched.
        ShadowLog.clear();
        push(extra(14, ""));
        // The dialog activity is expected for every SOS, whether inside or outside the window;
        // only the ringing changes.
        Intent dialog = shadowOf(app).getNextStartedActivity();
        assertEquals(SOSDialogNoAddressActivity.class.getName(), dialog.getComponent().getClassName());
        assertEquals(watch.holderId, dialog.getLongExtra("holderId", 0));
        // Ringing is detected from any xUtils log line that mentions SOS, not from audio state.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("xUtils")) {
            if (item.msg.contains("SOS")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void followerAndDeviceListPushesReachTheMainScreen() {
        // The main screen must exist so that cmd 5 can show its alert dialog and cmd 19 can finish
        // the screen.
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        push(extra(5, ",\"notification\":\"{\\\"sound\\\":\\\"a\\\",\\\"body\\\":\\\"Bob follows Mia\\\","
                + "\\\"title\\\":\\\"New follower\\\"}\""));
        assertEquals(1, notifications().size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Removes the watch's members on the service, so after cmd 19 the main screen is expected
        // to finish and open AddCapsuleActivity.
        watch.members.clear();
        push(extra(19, ""));
        waitFor("the emptied watch list", main::isFinishing);
        assertEquals(AddCapsuleActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
