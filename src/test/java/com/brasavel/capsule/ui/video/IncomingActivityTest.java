/*
 * Tests the incoming call screen end to end with two Agora clients: the app's own, and a second
 * RTM client plus RTC engine that play the watch by logging in under the watch's IMEI. A call
 * starts with a push naming the channel, followed by the watch's RTM invitation; the app then
 * starts the call screen, which each test builds from the recorded intent and drives with its
 * answer and hang-up buttons. Watch-side listener callbacks are recorded by method name, so the
 * tests can wait for the invitation to be received, accepted or refused. The tests cover
 * answering, time limits, background notifications, cancellation and voice calls.
 */
package com.brasavel.capsule.ui.video;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.google.gson.Gson;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtm.LocalInvitation;
import io.agora.rtm.RtmCallEventListener;
import io.agora.rtm.RtmClient;
import io.agora.rtm.RtmClientListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The incoming video or voice call, with a second Agora client playing the watch. */
@RunWith(RobolectricTestRunner.class)
public class IncomingActivityTest {
    /**
     * The watch's IMEI, used both in the stored holder and as the watch's RTM user id.
     */
    private static final String IMEI = "860000000000001";
    /**
     * Default channel of a call; the push and the invitation must name the same one.
     */
    private static final String CHANNEL = "call-7";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Names of watch-side listener callbacks in the order they fired; copy-on-write lets contains
     * run while callbacks add from other threads without a ConcurrentModificationException.
     */
    private final List<String> watchHeard = new CopyOnWriteArrayList<>();
    private RtmClient watch;
    private LocalInvitation invitation;
    private RtcEngine watchMedia;

    @Before
    public void setUp() throws Exception {
        // Every media source is reported as 600000 ms long, so a ringtone the screen plays has a
        // duration under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        User user = new User();
        user.setMobile("ann@example.com");
        // The app user's id is the invitee named in the watch's invitations.
        App.setUser(app, user);
        // Stores holder 7 with the watch's IMEI and name, so the call screen can show "Mia" for
        // the caller.
        DBAdapter.saveHolders(app, Collections.singletonList(new Gson().fromJson(
                "{\"holderId\":7,\"holderName\":\"Mia\",\"imei\":\"" + IMEI + "\",\"devicetype\":\"18\"}",
                HolderBean.class)));
        // The watch's RTM client logs in under the IMEI with listeners that only record their
        // callbacks.
        watch = RtmClient.createInstance(app, "", heard(RtmClientListener.class));
        watch.getRtmCallManager().setEventListener(heard(RtmCallEventListener.class));
        watch.login(null, IMEI, null);
        // The watch's media engine; the tests use its join and leave to make the remote party
        // appear and hang up.
        watchMedia = RtcEngine.create(app, "", new IRtcEngineEventHandler() { });
    }

    @After
    public void tearDown() {
        // Both sides leave the channel and RTM, so the next test starts with no session left.
        watchMedia.leaveChannel();
        watch.logout(null);
        RtmManager.getInstance().logout();
    }

    private <T> T heard(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (proxy, method, args) -> {
                    watchHeard.add(method.getName());
                    return null;
                }));
    }

    private IncomingActivity call(int cmd) {
        return call(cmd, CHANNEL);
    }

    /** Push 50 (video) or 55 (voice), then the watch's invitation. */
    private IncomingActivity call(int cmd, String channel) {
        // The push comes first, so the app knows the channel before the invitation for it arrives.
        TestSupport.push("{\"cmd\":\"" + cmd + "\",\"holderId\":\"7\",\"channel\":\"" + channel + "\"}");
        invitation = watch.getRtmCallManager().createLocalInvitation("ann@example.com");
        invitation.setChannelId(channel);
        // Cleared just before sending, so the waits look only at callbacks of this invitation.
        watchHeard.clear();
        watch.getRtmCallManager().sendLocalInvitation(invitation, null);
        waitFor("the invitation", () -> watchHeard.contains("onLocalInvitationReceivedByPeer"));
        // Half a second of main-thread time is run, so work the app posts after the invitation can
        // happen before the wait for the started screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        waitFor("the call screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(IncomingActivity.class, intent).setup().get();
    }

    private static String shown(IncomingActivity activity) {
        return ((TextView) activity.findViewById(R.id.incoming_video_user_name)).getText().toString();
    }

    private static int childrenOf(IncomingActivity activity, int id) {
        return ((ViewGroup) activity.findViewById(id)).getChildCount();
    }

    @Test
    public void videoCallIsAnsweredShowsBothViewsCountsDownAndEndsWhenTheWatchHangsUp() {
        // Music volume 3 is set before the call and is expected unchanged after answering.
        app.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        IncomingActivity activity = call(50);
        assertEquals("Mia", shown(activity));
        // The phone vibrates while the call rings.
        assertTrue(shadowOf(activity.getSystemService(android.os.Vibrator.class)).isVibrating());

        watchMedia.enableVideo();
        // The watch joins the channel with video before the answer, so the answering side should
        // get one remote view.
        watchMedia.joinChannel(null, CHANNEL, "", 0);
        activity.findViewById(R.id.incoming_video_answer).performClick();
        waitFor("the remote view", () -> childrenOf(activity, R.id.incoming_remote_view) == 1);
        assertTrue(watchHeard.contains("onLocalInvitationAccepted"));
        assertTrue(App.isInVideoCalls());
        assertEquals(3, activity.getSystemService(AudioManager.class).getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(1, childrenOf(activity, R.id.incoming_local_view));
        // The caller's name field is expected to turn into a countdown, reading 02:59 one second
        // in.
        waitFor("the countdown", () -> "02:59".equals(shown(activity)));

        watchMedia.leaveChannel();
        // The watch leaving the channel ends the call on the app's side with the hang-up toast.
        waitFor("the screen to close", activity::isFinishing);
        assertEquals(app.getString(R.string.userHangUp), ShadowToast.getTextOfLatestToast());
        assertFalse(App.isInVideoCalls());
    }

    @Test
    public void unansweredCallEndsAfterAMinuteAndHangUpRefusesItNeitherTouchingTheNextCall() {
        // Marks the app as running in the background, so the call is also announced by a
        // notification.
        App.appRunBackGround = true;
        IncomingActivity unanswered = call(50, "call-8");
        // After 59 seconds unanswered the screen is still open; one more second, 60 in all, closes
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(unanswered.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(unanswered.isFinishing());

        // Set again before the next call rather than relying on the value set above.
        App.appRunBackGround = true;
        IncomingActivity refused = call(50);
        NotificationManager notices = app.getSystemService(NotificationManager.class);
        // Two notifications are expected, each carrying this call's channel in its full-screen
        // intent, so none is left for call-8, and both use a high-importance channel.
        waitFor("both notifications", () -> notices.getActiveNotifications().length == 2);
        for (StatusBarNotification shown : notices.getActiveNotifications()) {
            assertEquals(CHANNEL, shadowOf(shown.getNotification().fullScreenIntent).getSavedIntent().getStringExtra("channel"));
            assertEquals(NotificationManager.IMPORTANCE_HIGH, notices.getNotificationChannel(shown.getNotification().getChannelId()).getImportance());
        }
        // Hanging up before answering finishes the screen at once and refuses the watch's
        // invitation.
        refused.findViewById(R.id.incoming_video_hangup).performClick();
        assertTrue(refused.isFinishing());
        waitFor("the refusal", () -> watchHeard.contains("onLocalInvitationRefused"));

        IncomingActivity answered = call(50);
        answered.findViewById(R.id.incoming_video_answer).performClick();
        waitFor("the call", App::isInVideoCalls);
        // Sixty seconds after answering the call is still on, so the unanswered timeout from the
        // earlier calls does not end it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(App.isInVideoCalls());
        answered.findViewById(R.id.incoming_video_hangup).performClick();
    }

    @Test
    public void watchCancellingByPushOrSignalClosesOnlyItsOwnCall() {
        IncomingActivity byPush = call(50);
        // A cancel push, cmd 51, for another channel leaves this call open; the matching one
        // closes it without any waiting.
        TestSupport.push("{\"cmd\":\"51\",\"holderId\":\"7\",\"channel\":\"other\"}");
        assertFalse(byPush.isFinishing());
        TestSupport.push("{\"cmd\":\"51\",\"holderId\":\"7\",\"channel\":\"" + CHANNEL + "\"}");
        assertTrue(byPush.isFinishing());

        IncomingActivity bySignal = call(50);
        // The watch withdrawing its invitation over RTM also closes the screen.
        watch.getRtmCallManager().cancelLocalInvitation(invitation, null);
        waitFor("the screen to close", bySignal::isFinishing);
    }

    @Test
    public void voiceCallStartsAsVoiceAndShowsNoVideo() {
        IncomingActivity activity = call(55);
        // Push 55 starts the screen with TYPE 1.
        assertEquals(1, activity.getIntent().getIntExtra("TYPE", 0));

        watchMedia.enableVideo();
        watchMedia.joinChannel(null, CHANNEL, "", 0);
        activity.findViewById(R.id.incoming_video_answer).performClick();
        waitFor("the countdown", () -> "02:59".equals(shown(activity)));
        // Although the watch sends video, a voice call adds no remote view.
        assertEquals(0, childrenOf(activity, R.id.incoming_remote_view));

        activity.findViewById(R.id.incoming_video_hangup).performClick();
        assertTrue(activity.isFinishing());
    }
}
