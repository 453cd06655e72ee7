/*
 * Shows an incoming video call on the lock screen and runs it from ringing, through answering, to
 * teardown. onCreate wakes the screen, rings and vibrates, and arms a 60-second unanswered
 * timeout. Answering accepts the invitation and joins the signalling channel; a successful join
 * then joins the media channel. The two callback methods run every SDK event on the UI thread and
 * filter each one against this call's channel. All exits, whether timeout, refusal, cancel
 * broadcast, peer hang-up, failed retries or the end of the three-minute countdown, go through
 * exitVideo.
 */
package com.brasavel.capsule.ui.video;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.utils.GlideUtil;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频通话功能ＵＩ界面
 */
public class IncomingActivity extends BaseActivity implements View.OnClickListener, MediaManager.MediaCallback,
        AgoraManager.AgoraCallBack {

    private String TAG = "IncomingActivity";

    /**
     * Shared engine taken from MediaManager in onCreate; it is used for encoder setup, local
     * preview and stopping preview on exit.
     */
    private RtcEngine rtcEngine;

    //answering or hunging up video button
    @ViewInject(R.id.incoming_video_answer)
    private ImageView answer;
    @ViewInject(R.id.incoming_video_hangup)
    private ImageView hangup;

    @ViewInject(R.id.incoming_video_user_name)
    private TextView babyName;

    /**
     * Identifier of the calling device; it is used for the holder lookup by IMEI and matched
     * against the "imei" extra of cancel broadcasts.
     */
    private String peer;
    private User user;
    private String channel;
    /**
     * Sent only with a refusal; accepting and leaving do not use it.
     */
    private int peerID;
    private int flag = 0;
    /**
     * Uid of the remote user whose first video frame arrived, or -1 before that.
     */
    private int peerUid = -1;
    // 视频模式下是否响铃
    private MediaPlayer player;
    // The media volume from before the ring raised it, or -1 when there is none to restore.
    private int oldMusicVolume = -1;
    // 视频模式下震动
    private Vibrator vibrator;

    /**
     * Call type from the launching intent, passed unchanged to MediaManager.enableVideo.
     */
    private int mType;

    //拨打视频通话的用户信息
    private HolderBean holder;
    private boolean isOnline;
    @ViewInject(R.id.watch_image)
    private ImageView mWatchImage;

    @ViewInject(R.id.incoming_remote_view)
    private FrameLayout videoView;


    //计时器
    private Timer mTimer;
    private TimerTask mTask;

    //设置视频通话的时间为3分钟
    private int videoTime = 180;

    //判断是否接通视频通话
    private boolean isAnswer = false;

    private PowerManager pm;

    private PowerManager.WakeLock wl;

    private KeyguardManager km;

    private KeyguardManager.KeyguardLock kl;

    /**
     * Target name and uptime of the last launch, kept so checkDoubleClick can drop a repeat within
     * 500 ms.
     */
    private String mActivityJumpTag;
    private long mClickTime;

    @ViewInject(R.id.incoming_local_view)
    private FrameLayout localLayout;

    /**
     * Cancel broadcasts end the call only when both the channel and imei extras match this call;
     * any other action exits unconditionally. The filter registered in onCreate lists only the two
     * cancel actions.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case Intent.ACTION_SHUTDOWN:
                case "cancel_video":
                case "cancel_voice":
                    if(intent.getExtras().getString("channel").equals(channel) && intent.getExtras().getString("imei").equals(peer)){
                        exitVideo();
                        Log.e(TAG, "onReceive 对方拒绝,退出视频邀请");

                    }
                break;
                default:
                    exitVideo();
                break;
            }

        }
    };

    /**
     * Both surfaces are created lazily and then reused, so repeated media events do not stack new
     * renderers.
     */
    private SurfaceView localView;
    private SurfaceView remoteView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_call_incoming);

        // These flags let the call screen appear over the keyguard and keep the display on;
        // exitVideo clears only the keep-screen-on flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        ViewUtils.inject(this);

        user = App.getUser(this);
        App.setIsVideoing(true);

        // The channel and peer come from the launching intent and are the keys every later event
        // is compared against.
        channel = getIntent().getStringExtra("channel");
        peer = getIntent().getStringExtra("invitee");
        peerID = getIntent().getIntExtra("inviteeID", 0);
        mType = getIntent().getIntExtra("TYPE", 0);

        // May return null for an unknown device; setData then shows an empty name.
        holder = DBAdapter.getHolderByIMEI(this, peer);
        setData();

        lightUpScreen();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Created here because setIncommingRing loads its data source into this field rather than
        // creating its own player.
        player = new MediaPlayer();
        if(audioManager !=null){
            int mode = audioManager.getRingerMode();
            // Every branch, including silent and unknown modes, vibrates. Only normal mode also
            // plays the ring.
            switch (mode) {
                case AudioManager.RINGER_MODE_SILENT:
                default:
                    flag = 1;
                    startVibrate();
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    flag = 1;
                    startVibrate();
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    flag = 1;
                    startVibrate();
                    setIncommingRing();
                    break;
            }
        }
        // Runs the timeout runnable after 60 s; if the call is still unanswered by then it hangs
        // up without sending a refusal.
        handler.postDelayed(runnable, 60000);//保存1分钟的连接邀请

        // Registering this activity for both signal and media callbacks before any channel work
        // means no early event is missed; exitVideo sets both listeners back to null.
        agoraManager = RtmManager.getInstance();
        agoraManager.setAgoraCallBackListener(this);

        MediaManager.getInstance().setMediaListener(this);
        rtcEngine =  MediaManager.getInstance().getRtcEngine();

        // Requests 240x240 at 24 fps in fixed portrait; a return of 0 means the engine accepted
        // it, and anything else is only logged.
        if (rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                VideoEncoderConfiguration.VD_240x240,
                VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_24,
                0,
                VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT)) == 0) {
            log("设置VideoProfile成功");
        } else {
            log("设置VideoProfile失败");
        }
        MediaManager.getInstance().enableVideo(mType);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cancel_video");
        filter.addAction("cancel_voice");
        registerReceiver(mReceiver, filter);
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void startActivityForResult(Intent intent, int requestCode, @Nullable Bundle options) {
        // A second launch of the same target within 500 ms is silently dropped.
        if (checkDoubleClick(intent)) {
            super.startActivityForResult(intent, requestCode, options);
        }
    }

    private void startVibrate() {
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        // Waits 1000 ms, vibrates 1400 ms, and with repeat index 0 loops the whole pattern until
        // stopViberate cancels it.
        long[] pattern = {1000, 1400};
        vibrator.vibrate(pattern, 0);
    }


    private void setData() {
        if(holder != null){
            babyName.setText(holder.getHolderName());
            int defaultId;
            if (holder != null) {
                // Avatar fallback order: the K7 device type gets its own default, then a neutral
                // default when sex is unknown, then the boy or girl image.
                if (App.isBabyK7(holder.getDevicetype())) {
                    defaultId = R.drawable.avatar_2_def;
                } else {
                    if (holder.getSex() == null) {
                        defaultId = R.drawable.avatar_1_def;
                    } else if (holder.isBoy()) {
                        defaultId = R.drawable.avatar_1_holder_boy;
                    } else {
                        defaultId = R.drawable.avatar_1_holder_girl;
                    }
                }
            } else {
                defaultId = R.drawable.avatar_def;
            }
            GlideUtil.showImage(this, holder.getFullAvatar(), mWatchImage, defaultId);
        }else {
            babyName.setText("");
        }
    }

    private void lightUpScreen() {
        pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at once. The lock is acquired with no timeout,
        // so it is held until exitVideo releases it.
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK
                | PowerManager.ACQUIRE_CAUSES_WAKEUP,"DemoApp:liveTAG");
        wl.acquire();


        km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard stays disabled until exitVideo calls reenableKeyguard on this same lock.
        kl = km.newKeyguardLock("unLock");
        kl.disableKeyguard();
    }

    private void playRingtone() {
        try {
            player = new MediaPlayer();
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
            player.setDataSource(IncomingActivity.this, uri);
            player.setAudioStreamType(AudioManager.STREAM_RING);
            player.setLooping(true);
            player.prepare();
            player.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Back does nothing, so the call can only end through the buttons, the timeout or a remote
     * event.
     */
    @Override
    public void onBackPressed() {
    }


    public void answer() {
        // Set first so the pending timeout no longer hangs up and the hang-up button now leaves
        // rather than refuses.
        isAnswer = true;
        answer.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);

        stopRingtone();
        stopViberate();
        App.setIsVideoing(false);
        // Accepts with uid 0 and then joins the signalling channel; the join result arrives as
        // signal event 2, which starts the media join.
        agoraManager.channelInviteAccept(channel, peer, 0, "");
        agoraManager.joinChannelAsInvitee(channel);
    }

    public void hangUp() {
        exitVideo();
    }

    private void refuse() {
        // Only a refusal tells the caller with peerID before teardown; hangUp just leaves.
        agoraManager.channelInviteRefuse(channel, peer, peerID, "");
        exitVideo();
    }

    @Override
    @OnClick({R.id.incoming_video_answer, R.id.incoming_video_hangup})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.incoming_video_answer:
                answer();
                break;

            case R.id.incoming_video_hangup:
                if(isAnswer){
                    hangUp();
                }else{
                    refuse();
                }
                break;
        }
    }

    @Override
    public void onMediaEvent(int event, final Object... data) {
        log("onMediaEvent：event = " + event + ", data = " + Arrays.toString(data));
        // Callbacks may come from SDK threads, so all view work is posted to the UI thread. The
        // data layout depends on the event code.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event){
                    // Media join result: data[0] is success and data[1] the channel. Audio goes to
                    // the speaker unless a wired headset is plugged in.
                    case 1:
                        String chn = (String) data[1];
                        if (isSameChannel(chn)) {
                            boolean success = (boolean) data[0];
                            if (success) {
                                // 修改外放
                                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                                if (audioManager.isWiredHeadsetOn()) {
                                    MediaManager.getInstance().getRtcEngine().setEnableSpeakerphone(false);
                                } else {
                                    MediaManager.getInstance().getRtcEngine().setEnableSpeakerphone(true);
                                }
                                App.inVideoCalls(true);
                            }
                        } else {
                            log("忽略状态");
                        }
                        break;

                    // First remote frame: data[0] is the remote uid. Both branches do the same
                    // work in a different order. From Android O the remote surface is added before
                    // the local preview; below O the local preview is set up first.
                    case 2:
                        videoView.removeView(localView);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            if(remoteView == null){
                                FrameLayout container = findViewById(R.id.incoming_remote_view);
                                SurfaceView surface = RtcEngine.CreateRendererView(IncomingActivity.this.getApplicationContext());
                                container.addView(surface, new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                ));
                                remoteView = surface;
                            }
                            showSelf();

                        } else {
                            showSelf();
                            if(remoteView == null){
                                FrameLayout container = findViewById(R.id.incoming_remote_view);
                                SurfaceView surface = RtcEngine.CreateRendererView(IncomingActivity.this.getApplicationContext());
                                container.addView(surface, new FrameLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                ));
                                remoteView = surface;
                            }
                        }

                        peerUid = (int) data[0];
                        // render mode 1, retried once shortly after if the first setup fails
                        if (MediaManager.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, 1, peerUid)) < 0) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    MediaManager.getInstance().getRtcEngine().setupRemoteVideo(new VideoCanvas(remoteView, 1, peerUid));
                                    remoteView.invalidate();
                                }
                            }, 10);
                        }

                        log("onFirstRemoteVideoDecoded " + Arrays.toString(data));
                        break;

                    // Starts the three-minute countdown.
                    case 4:
                        setupTime();
                        break;
                    case 5:
                        int uid = (int) data[0];
                        break;
                    // The remote user hung up, so a toast is shown before teardown.
                    case 6:
                        Toast.makeText(IncomingActivity.this, R.string.userHangUp, Toast.LENGTH_SHORT).show();
                        exitVideo();
                        break;
                }
            }
        });
    }

    @Override
    public void onSignalEvent(int event, Object... data) {
        log("onSignalEvent：event = " + event + ", data = " + Arrays.toString(data));
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (event){
                    // Login result: data[0] success, data[1] channel, data[2] peer. On success it
                    // accepts and joins with the values from the event.
                    case 1:
                        boolean success = (boolean) data[0];
                        String loginChannel = (String) data[1];
                        String loginPeer = (String) data[2];
                        if (success) {
                            log("登录声网成功，向手表发送视频通知");
                            RtmManager.getInstance().channelInviteAccept(loginChannel, loginPeer, 0, "");
                            RtmManager.getInstance().joinChannelAsInvitee(loginChannel);
                        } else {
                            log("登陆失败");
                            // loginCount starts at 1 and rises before each 3 s retry, so failures
                            // 1 to 4 retry. The fifth failure resets the count to 1 and exits
                            // after 2 s.
                            if (loginCount >= 5) {
                                loginCount = 1;
                                log("已尝试登录5次，均失败。");
                                log("已尝试登录5次，均失败。即将退出。");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        exitVideo();
                                    }
                                }, EXIT_DELAY);
                            } else {
                                loginCount++;
                                log("登录声网失败，尝试第" + loginCount + "次登录声网");
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        RtmManager.getInstance().login(user.getMobile(), loginChannel, loginPeer);
                                    }
                                }, 3000);
                            }
                        }
                        break;
                    // Signalling join result: data[0] success, data[1] channel. A success moves on
                    // to joining the media channel with the same id.
                    case 2:
                        String chn = (String) data[1];
                        if (isSameChannel(chn)) {
                            if ((boolean) data[0]) {
                                if (chn != null) {
                                    log("加入信令频道成功，开始加入媒体频道...");
                                    MediaManager.getInstance().joinChannel(chn);
                                } else {
                                    log("加入信令频道成功，但频道ID为空，即将退出");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitVideo();
                                        }
                                    }, EXIT_DELAY);
                                }
                            } else {
                                log("加入频道失败");
                                // The counter rises only inside the delayed retry and is never
                                // reset. Failures 1 to 4 retry after 1 s; the fifth exits after 2
                                // s.
                                if (joinSignalCount >= 5) {
                                    log("已尝试加入信令频道5次，均失败。即将退出。");
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitVideo();
                                        }
                                    }, EXIT_DELAY);
                                } else {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            joinSignalCount++;
                                            log("加入信令频道失败，尝试第" + joinSignalCount + "次加入信令频道");
                                            agoraManager.joinChannelAsInvitee(channel);
                                        }
                                    }, JOIN_DELAY);
                                }
                            }
                        } else {
                            log("忽略状态");
                        }
                        break;
                    // For refusal (4), cancel (11) and offline (7), data[0] is the channel, and
                    // only this call's channel ends the screen.
                    case 4:
                        String refusedChannel = (String) data[0];
                        if (isSameChannel(refusedChannel)) {
                            log(peer + " Refused");
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    case 11:{//取消邀请
                        String cancelledChannel = (String) data[0];
                        if (isSameChannel(cancelledChannel)) {
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                    }
                    // Unlike the channel-checked events, a peer-left event exits whatever channel
                    // it came from.
                    case 6:
                        log( peer + " Left");
                        exitVideo();
                        break;
                    case 7:
                        String offlineChannel = (String) data[0];
                        if (isSameChannel(offlineChannel)) {
                            log( peer + " Left");
                            exitVideo();
                        } else {
                            log("忽略状态");
                        }
                        break;
                }
            }
        });
    }



    private int loginCount = 1;
    private int joinSignalCount = 1;
    private AgoraManager agoraManager;

    /**
     * Milliseconds before retrying a signalling join, and before exiting once retries give up or a
     * join reports no channel.
     */
    private static final int JOIN_DELAY = 1000;
    private static final int EXIT_DELAY = 2000;


    private void setupTime(){
        // The timer thread only posts to the UI thread, where videoTime is read and changed.
        mTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoTime--;
                        // At 30 s a warning toast appears and the label switches to h:mm:ss, e.g.
                        // 30 shows "0:00:30". At 0 the call ends. Other ticks show mm:ss, e.g. 179
                        // gives "02:59". The count overwrites the caller's name label.
                        if(videoTime == 30){
                            Toast.makeText(IncomingActivity.this, R.string.Arrive_Max_callTime, Toast.LENGTH_SHORT).show();
                            babyName.setText(String.format(Locale.CHINA,"%d:%02d:%02d", videoTime / 3600, videoTime % 3600 / 60, videoTime % 60));
                        }else if(videoTime == 0){
                            exitVideo();
                        }else {
                            babyName.setText(String.format(Locale.CHINA,"%02d:%02d", videoTime % 3600 / 60, videoTime % 60));
                        }
                    }
                });
            }
        };
        mTimer = new Timer();
        // First tick after 1 s, then every second.
        mTimer.schedule(mTask, 1000, 1000);
    }


    /**
     * A null channel never matches, so events without a channel are ignored.
     */
    private boolean isSameChannel(String channel) {
        return channel != null && channel.equals(this.channel);
    }


    /**
     * Every exit path ends here. It releases the wake lock, re-enables the keyguard, stops ring,
     * vibration, timer and the unanswered-call timeout, leaves both channels and clears both
     * listeners so later events no longer reach this activity.
     */
    private void exitVideo() {
        // Cancels the 60 s timeout so it cannot fire after teardown.
        handler.removeCallbacks(runnable);
        if (pm != null) {
            pm = null;
        }
        if (wl != null) {
            wl.release();
            // Set to null so a second exitVideo call does not release the lock again.
            wl = null;
        }
        if (kl != null) {
            kl.reenableKeyguard();
        }

        stopRingtone();
        stopViberate();
        if (rtcEngine != null) {
            rtcEngine.stopAudioRecording();
            rtcEngine.stopPreview();
        }
        if (agoraManager != null) {
            // Signalling leave comes before the listener is cleared; the media channel is left
            // further down.
            agoraManager.leaveChannel(channel, peer);
            agoraManager.setAgoraCallBackListener(null);
        }

        if(mTimer != null){
            // mTask is non-null whenever mTimer is, because setupTime assigns both.
            mTask.cancel();
            mTask = null;
            mTimer.cancel();
            mTimer = null;
        }
        MediaManager.getInstance().leaveChannel();
        MediaManager.getInstance().setMediaListener(null);

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        App.setIsVideoing(false);
        App.inVideoCalls(false);
        // The isFinishing check keeps a repeated exit from calling finish again.
        if(!isFinishing()){
            finish();
        }
    }

    private void stopViberate() {
        if (vibrator != null) {
            vibrator.cancel();
            // Set to null so a later startVibrate fetches the service afresh.
            vibrator = null;
        }
    }

    /**
     * Stops the player if it is playing, releases it and puts back the media volume the ring
     * raised.
     */
    private void stopRingtone() {
        if (player != null) {
            if (player.isPlaying()) {
                player.stop();
            }
            player.reset();
            player.release();
            player = null;
        }
        // Restores only a volume saved by setIncommingRing, then sets it back to -1 so the restore
        // happens once. For example, a saved level of 5 raised to a maximum of 15 returns to 5.
        if (oldMusicVolume >= 0) {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(AudioManager.STREAM_MUSIC, oldMusicVolume, 0);
            oldMusicVolume = -1;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(mReceiver);
    }

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    /**
     * Stops preview before moving the local surface and restarts it once the surface is bound to
     * the engine.
     */
    private void showSelf() {
        // set up local video to render your local camera preview
        rtcEngine.stopPreview();

        // The channel profile is set only once, when the local surface is first created.
        if (localView == null) {
            rtcEngine.setChannelProfile(0);
            localView = RtcEngine.CreateRendererView(getApplicationContext());
        }

        // After answering, the local view goes in the small local layout; otherwise it fills the
        // remote area.
        if(isAnswer) {
            // Removing first keeps the same surface from being added twice to this layout.
            localLayout.removeView(localView);
            localLayout.addView(localView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }else {
            videoView.removeView(localView);
            videoView.addView(localView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        rtcEngine.setupLocalVideo(new VideoCanvas(localView));
        rtcEngine.startPreview();
    }

    /**
     * 设置来电铃声
     */
    public void setIncommingRing() {
        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The old music volume is saved so stopRingtone can put it back after the ring forced the
        // maximum.
        oldMusicVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, maxVol, 0);
        try {
            AssetFileDescriptor afd = getAssets().openFd("callalarm.wav");
            // Plays the bundled asset on the music stream, looping, through the player created in
            // onCreate. If loading fails the error is only printed, while the raised volume stays
            // until stopRingtone.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            player.setLooping(true);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击跳转页面正常则返回true,过快不跳转返回false
     *
     * @return 返回状态信息
     */
    protected boolean checkDoubleClick(Intent intent) {
        String name;
        // The target is named by its component class, else by its action. An intent with neither
        // is always allowed.
        if (intent.getComponent() != null) {
            name = intent.getComponent().getClassName();
        } else if (intent.getAction() != null) {
            name = intent.getAction();
        } else {
            return true;
        }
        boolean result = true;
        // The tag and time are updated even for a dropped launch. For example, launches of the
        // same target at 10000, 10300 and 10700 ms give allowed, dropped (10000 >= 9800) and
        // dropped (10300 >= 10200).
        if (name.equals(mActivityJumpTag) && mClickTime >= SystemClock.uptimeMillis() - 500) {
            result = false;
        }
        mActivityJumpTag = name;
        mClickTime = SystemClock.uptimeMillis();
        return result;
    }

    /**
     * Posted from onCreate as the 60 s unanswered-call timeout.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // After answering, the timeout does nothing.
            if(!isAnswer){//说明没有接通电话
                hangUp();
                handler.removeCallbacks(runnable);
            }
        }
    };
}
