/*
 * setUp binds one watch to the logged-in account on the test watch service, stores it locally as
 * admin and seeds an upload token. It then resets AmrManager's shared MAX_CHATMESSAGEID and
 * installs a listener that counts onFinish calls in finished. rows reads the chat table for this
 * member and watch ordered by _id, and state reads one row's state column, or -1 if the row is
 * absent; the states checked are 3 for a downloaded voice, 5 for a sent message and 6 for a failed
 * send. touch dispatches single events straight to a view, and recorded puts known bytes into the
 * one file a recording created.
 */
package com.brasavel.capsule.ui.chat;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.watchservice.WatchService;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The main screen's voice chat, and the rules AmrManager rests on. */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {

    private WatchService service;
    private WatchService.Account account;
    private WatchService.Watch watch;
    private String userId;
    private String holderId;
    private int finished;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        account = service.addAccount("ann@example.com", "pw", "5551234");
        watch = service.addWatch("860000000000001", "Mia", "18");
        service.bind(watch, account, true);
        userId = String.valueOf(TestSupport.login(service, account).getId());
        holderId = String.valueOf(watch.holderId);
        DBAdapter.saveHolders(App.appContext, Collections.singletonList(new Gson().fromJson(
                "{\"holderId\":" + holderId + ",\"holderName\":\"Mia\",\"devicetype\":\"18\",\"isAdmin\":1}",
                HolderBean.class)));
        Hawk.put("uptoken", service.uploadToken());
        // MAX_CHATMESSAGEID is static and shared across tests, so it is zeroed here and in
        // tearDown; a leftover higher value would make a fetch start past this test's messages.
        AmrManager.MAX_CHATMESSAGEID = 0;
        // The manager is a singleton, so this listener replaces any set by an earlier test;
        // finished counts completed fetches for waitFor.
        AmrManager.getManager().setOnLoadMessageListener(new OnLoadMessageListener() {
            @Override
            public void onLoading() {
            }

            @Override
            public void onFinish() {
                finished++;
            }
        });
    }

    @After
    public void tearDown() {
        AmrManager.MAX_CHATMESSAGEID = 0;
        service.stop();
    }

    private List<ContentValues> rows() {
        List<ContentValues> rows = new ArrayList<>();
        // Ordering by _id keeps rows in insert order, so index 0 is the first stored message.
        try (Cursor c = ChatDbFactory.createDbWrapper(App.appContext, userId, holderId).query(null, null, null, "_id", null)) {
            while (c.moveToNext()) {
                ContentValues row = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(c, row);
                rows.add(row);
            }
        }
        return rows;
    }

    private int state(int row) {
        List<ContentValues> rows = rows();
        // -1 means the row does not exist yet, so a wait on a state keeps polling instead of
        // throwing.
        return rows.size() > row ? rows.get(row).getAsInteger("state") : -1;
    }

    private static void touch(View view, int action, int y) {
        // One event at x 10 and the given y, with zero times and meta state; callers vary y to
        // model a slide, for example pressing at 500 and releasing at 400.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, y, 0));
    }

    /** The only recording file in the watch's voice folder, filled as MediaRecorder would. */
    private File recorded() throws Exception {
        File[] files = new File(ChatDbFactory.generateFilePath(userId, holderId)).listFiles();
        // Exactly one file must exist, so the voice folder has to start empty.
        assertEquals(1, files.length);
        Files.write(files[0].toPath(), new byte[]{7, 8, 9});
        return files[0];
    }

    private ChatMsgBean text() {
        ChatMsgBean m = new ChatMsgBean();
        m.setFrom(userId);
        m.setTo(holderId);
        m.setMsgType(ChatAdapter.TYPE_TEXT);
        m.setMsg("hello");
        return m;
    }

    private ChatMsgBean voice(File file) {
        ChatMsgBean m = new ChatMsgBean();
        m.setFrom(userId);
        m.setTo(holderId);
        m.setMsgType(1);
        m.setPath(file.getAbsolutePath());
        m.setMsgTime(System.currentTimeMillis());
        return m;
    }

    @Test
    public void watchVoiceIsFetchedShownAndPlayedAndARecordingIsSent() throws Exception {
        // The voice file is on the service before the screen opens, so the first fetch downloads
        // it.
        service.watchSends(watch, account, 1, "hi.amr", new byte[]{1, 2, 3});
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.refresh_view);
        // State 3 marks the voice row as downloaded, and the view-holder check waits until the
        // list has bound it.
        waitFor("the downloaded voice row", () -> state(0) == 3 && list.findViewHolderForAdapterPosition(0) != null);
        String path = rows().get(0).getAsString("path");
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(path).toPath()));
        TextView voice = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chat_item_text);
        // The shown length is expected to be formatted with 0 for this file.
        assertEquals(activity.getString(R.string.chat_voice_length, 0), voice.getText().toString());

        // ShadowMediaPlayer needs media info for a data source before it can play it; here the
        // info registers a duration of 1000 ms for the downloaded path.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        // Captures the shadow of the player that the app creates on click.
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        voice.performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        assertEquals(DataSource.toDataSource(path), player[0].getDataSource());

        View record = activity.findViewById(R.id.ivRecord);
        // Pressing record is expected to release playback, leaving the player in END.
        touch(record, MotionEvent.ACTION_DOWN, 500);
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        File file = recorded();
        // Two seconds of looper time makes the recording long enough; the 500 ms press in
        // tooShortAndCancelledRecordingsAreNotSent is rejected as too short.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(record, MotionEvent.ACTION_UP, 500);
        // State 5 on the second row marks it sent, and the adapter must show both rows.
        waitFor("the sent voice row", () -> state(1) == 5 && list.getAdapter().getItemCount() == 2);
        // Index 0 is the watch's own message and index 1 the sent voice, with direction 1; its msg
        // value keys the uploaded bytes 7, 8, 9.
        JsonObject sent = service.messages.get(1);
        assertEquals(1, sent.get("direction").getAsInt());
        assertArrayEquals(new byte[]{7, 8, 9}, service.files.get(sent.get("msg").getAsString()));
        assertEquals(file.getAbsolutePath(), rows().get(1).getAsString("path"));
        // The row keeps the local recording path and takes the service's msgId.
        assertEquals(sent.get("msgId").getAsString(), rows().get(1).getAsString("msg_id"));
    }

    @Test
    public void theListOpensOnTheNewestMessageAndAPullLoadsOlderOnes() {
        // Twelve messages are on the service, but the first screen is expected to show only the
        // newest 10.
        for (int i = 0; i < 12; i++) {
            service.watchSends(watch, account, ChatAdapter.TYPE_TEXT, "m" + i, null);
        }
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.refresh_view);
        // Position 9, the last of 10, must be bound, so the list opened at the newest message.
        waitFor("the newest row on screen", () -> list.findViewHolderForAdapterPosition(9) != null);
        assertEquals(10, list.getAdapter().getItemCount());

        list.scrollToPosition(0);
        waitFor("the oldest shown row", () -> !list.canScrollVertically(-1));
        // At the top of the list, a drag goes down from y 100 to 500 in steps of 100, with a draw
        // after each step; after release, the two older messages are expected to load, so the
        // count grows from 10 to 12.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        for (int y = 100; y <= 500; y += 100) {
            touch(list, y == 100 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, y);
            list.draw(canvas);
        }
        touch(list, MotionEvent.ACTION_UP, 500);
        list.draw(canvas);
        waitFor("the older rows", () -> list.getAdapter().getItemCount() == 12);
    }

    @Test
    public void aChatWithoutAWatchOpensAndPauses() {
        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class).setup();
        // Replaces the content with a chat for a null holder; the photo button is expected to be
        // hidden, and pausing must not throw.
        controller.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_tab_content,
                ChatFragment.newInstance(null, App.getUser(App.appContext))).commitNow();
        assertEquals(View.GONE, controller.get().findViewById(R.id.send_local_photo).getVisibility());
        controller.pause();
    }

    @Test
    public void everyPendingKeyboardListenerRunsOnce() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        activity.findViewById(R.id.ivEmoji).performClick();
        View list = activity.findViewById(R.id.refresh_view);
        // Each click on the list while the emoji panel is open is expected to leave a pending
        // listener; the next global layout must run them all and hide the panel.
        for (int i = 0; i < 3; i++) {
            list.performClick();
        }
        View root = list.getRootView();
        root.layout(0, 0, root.getWidth(), root.getHeight() + 300); // the keyboard opens
        // Global layout listeners fire only on this explicit dispatch; the idle then runs anything
        // they posted.
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.emojiFrame).getVisibility());
    }

    @Test
    public void tooShortAndCancelledRecordingsAreNotSent() {
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        View record = activity.findViewById(R.id.ivRecord);
        File dir = new File(ChatDbFactory.generateFilePath(userId, holderId));

        touch(record, MotionEvent.ACTION_DOWN, 500);
        // A 500 ms press is below the minimum, so the short-recording toast shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        touch(record, MotionEvent.ACTION_UP, 500);
        assertEquals(activity.getString(R.string.record_time_short), ShadowToast.getTextOfLatestToast());

        touch(record, MotionEvent.ACTION_DOWN, 500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Sliding up from 500 to 400 before release cancels the recording and shows the cancel
        // toast.
        touch(record, MotionEvent.ACTION_MOVE, 400);
        touch(record, MotionEvent.ACTION_UP, 400);
        assertEquals(activity.getString(R.string.record_cacle_send), ShadowToast.getTextOfLatestToast());

        // Neither attempt may leave a file, or, once the looper idles, a chat row.
        assertEquals(0, dir.listFiles().length);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows().size());
    }

    @Test
    public void fetchStartsAfterTheNewerOfStoredAndSeenIds() {
        // watchSends returns the message JSON. first is stored locally while MAX_CHATMESSAGEID is
        // still 0, so the fetch starts after first and adds only two, giving 2 rows.
        long first = service.watchSends(watch, account, 2, "one", null).get("msgId").getAsLong();
        long second = service.watchSends(watch, account, 2, "two", null).get("msgId").getAsLong();
        ContentValues stored = new ContentValues();
        stored.put("msg_id", String.valueOf(first));
        stored.put("time", 1L);
        ChatDbFactory.createDbWrapper(App.appContext, userId, holderId).insert(stored);

        AmrManager.getManager().getChatMsgList(App.appContext, holderId, true);
        waitFor("the fetch", () -> finished == 1);
        assertEquals(2, rows().size());
        assertEquals("two", rows().get(1).getAsString("msg"));
        // The fetch raises MAX_CHATMESSAGEID to the newest id it saw.
        assertEquals(second, AmrManager.MAX_CHATMESSAGEID);

        WatchService.Watch other = service.addWatch("860000000000002", "Leo", "18");
        service.bind(other, account, true);
        // Another watch's message is sent between second and third, so its id lies below third.
        service.watchSends(other, account, 2, "before three", null);
        long third = service.watchSends(watch, account, 2, "three", null).get("msgId").getAsLong();
        // The seen id is now newer than the stored one, so the fetch starts after third and adds
        // nothing; 2 rows remain.
        AmrManager.MAX_CHATMESSAGEID = third;
        AmrManager.getManager().getChatMsgList(App.appContext, holderId, true);
        waitFor("the second fetch", () -> finished == 2);
        assertEquals(2, rows().size());

        String otherId = String.valueOf(other.holderId);
        // The other watch's only message has an id below third, yet it is expected to be fetched,
        // so a higher id seen for one watch does not skip another watch's messages.
        AmrManager.getManager().getChatMsgList(App.appContext, otherId, true);
        waitFor("the other watch's fetch", () -> finished == 3);
        assertEquals(1, ChatDbFactory.createDbWrapper(App.appContext, userId, otherId).query(null, null, null, null, null).getCount());
    }

    @Test
    public void aSentTextKeepsTheServersIdAndLateEventsSkipAClearedListener() {
        // A text send: its row must reach state 5 and store the service's msgId.
        AmrManager.getManager().sendMessage(App.appContext, text(), false, "5551234");
        waitFor("the sent text", () -> state(0) == 5);
        assertEquals(service.messages.get(0).get("msgId").getAsString(), rows().get(0).getAsString("msg_id"));

        // onFinish is called directly and the listener then cleared; idling runs any events still
        // posted, which must skip the null listener without throwing.
        AmrManager.getManager().onFinish();
        AmrManager.getManager().setOnLoadMessageListener(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void failedSendsEndInState6() throws Exception {
        // With the service stopped, both the text send and the voice send fail: each row ends at
        // state 6, and the timeout toast shows.
        service.stop();
        AmrManager.getManager().sendMessage(App.appContext, text(), false, "5551234");
        File file = new File(App.getAppSDDir(), "v.amr");
        Files.write(file.toPath(), new byte[]{4, 5});
        AmrManager.getManager().sendMessage(App.appContext, voice(file), true, "5551234");
        waitFor("both sends to fail", () -> state(0) == 6 && state(1) == 6);
        assertEquals(App.appContext.getString(R.string.timeout), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedUploadTokenIsRenewedAndTheVoiceSent() throws Exception {
        File file = new File(App.getAppSDDir(), "v.amr");
        Files.write(file.toPath(), new byte[]{4, 5});
        // The service is made to replace its upload token, so the token stored in setUp is
        // refused; the voice must still be sent, and Hawk must hold the new token afterwards.
        service.renewUploadToken();
        AmrManager.getManager().sendMessage(App.appContext, voice(file), false, "5551234");
        waitFor("the voice sent after a new token", () -> state(0) == 5);
        assertEquals(service.uploadToken(), Hawk.get("uptoken", ""));
    }
}
