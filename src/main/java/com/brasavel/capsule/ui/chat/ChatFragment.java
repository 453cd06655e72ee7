/*
 * Drives a chat screen between the current user and one holder. It reads stored messages from a
 * per-user, per-holder database into a RecyclerView, records press-and-hold voice clips, and sends
 * voice and picture messages through AmrManager. The holder's device type string sets the
 * recording limit, the emoji and sticker pages and which toolbar buttons show. onHolderChange
 * recomputes those flags and must run before initViewPager and initToolBar read them. A
 * SoftInputStateReceiver watches global layouts to detect the soft keyboard: it hides the host's
 * tab bar while the keyboard is open and calls the one-shot listeners that toggleSoftInput
 * registers.
 */
package com.brasavel.capsule.ui.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.recyclerloadandrefresh.library.LoadRecyclerView;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseFragment;
import com.brasavel.capsule.bean.ChatMsgBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.constants.Extras;
import com.brasavel.capsule.push.NotificationCenter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.SelectPictureActivity;
import com.brasavel.capsule.ui.TakePhotoActivity;
import com.brasavel.capsule.ui.msg.ArrowRefreshViewCreator;
import com.brasavel.utils.BitmapUtil;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.EmojiFilter;
import com.brasavel.utils.NavagationBarUtil;
import com.brasavel.utils.SilentRecord;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.utils.Utility;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The host must be a MainTabActivity, because getParentAct casts the attached context to that
 * type. The fragment is also the recorder's listener and the click target for every id listed on
 * onClick.
 */
public class ChatFragment extends BaseFragment implements MainTabActivity.UpdateAble, SilentRecord.RecordListener, View.OnClickListener {
    private static final String TAG = "ChatFragment";

    private User currentUser;
    /**
     * The text form of currentUser.getId(), set once in onCreate. It is used as the sender of
     * every built message and as the user part of the recording file path.
     */
    private String currentUserId;
    /**
     * Null means no holder is chosen. In that case getTitleRes returns the voice_chat title,
     * onHolderChange leaves mRecorder null, and the call button prompts to add one.
     */
    private HolderBean currentHolder;
    private InputMethodManager mInputMethodManager;
    //录音
    @ViewInject(R.id.frag_chat_layout_record)
    private View mRecordRootView;
    @ViewInject(R.id.AudioRecord_Cancel)
    private View mCancelImg;
    @ViewInject(R.id.AudioRecord_AudioLevel)
    private ImageView mLevelImg;

    @ViewInject(R.id.AudioRecord_Text)
    private TextView mRecordTv;

    @ViewInject(R.id.AudioRecord_Text_Bg)
    private View mTextBg;
    /**
     * Rebuilt by onHolderChange for every holder and null when there is none. While it is null the
     * record button's touch listener consumes nothing. onDestroyView releases it and nulls it.
     */
    private SilentRecord mRecorder;

    //列表
    @ViewInject(R.id.refresh_view)
    private LoadRecyclerView mRefreshRecyclerView;
    private ChatAdapter mAdapter;
    /**
     * Count of newest rows read from the database on each reload. onHolderChange resets it to 10,
     * and each pull-to-refresh adds perSize, so after two refreshes it reads 10 + 10 + 10 = 30
     * rows.
     */
    public int loadSize = 10;
    public int perSize = 10;


    @ViewInject(R.id.ivCall)
    private ImageView ivCall;
    @ViewInject(R.id.ivVoice)
    private ImageView ivVoice;
    @ViewInject(R.id.etContent)
    private EditText etContent;
    @ViewInject(R.id.ivText)
    private ImageView ivText;
    @ViewInject(R.id.ivRecord)
    private ImageView ivRecord;
    @ViewInject(R.id.ivEmoji)
    private ImageView ivEmoji;
    @ViewInject(R.id.emojiFrame)
    private LinearLayout emojiFrame;
    //表情
    @ViewInject(R.id.emojiViewPager)
    private ViewPager emojiViewPager;
    /**
     * False for device types "6" and "23" and when there is no holder. For non-Android holders it
     * decides whether the emoji button shows and which background the record button gets.
     */
    private boolean emojiFlag = true;//表情显示
    /**
     * Comes from App.isAndroidDevice for the holder's device type. It selects the longer recording
     * value, three pager dots instead of two, and the text/voice toggle in the toolbar.
     */
    private boolean androidDeviceFlag = false;//判断安卓设备

    /**
     * Set in fetchData and true only for device type "46". It decides whether the send-local-photo
     * button is visible.
     */
    private boolean s19DeviceFlag = false;//判断19设备
    @ViewInject(R.id.send_local_photo)
    private ImageView senLocalPhoto;
    @ViewInject(R.id.send_local_photo_liner)
    private LinearLayout sendLocalPhotoLiner;

    /**
     * Pages of the emoji ViewPager, filled by getGridViewList. MyPagerAdapter reads this list
     * directly, so the list must be filled before the adapter is attached.
     */
    private List<View> mGridViewList;

    private SoftInputStateReceiver softInputResultReceiver;
    @ViewInject(R.id.point_container)
    private LinearLayout pointContainer;

    /**
     * Passes holder and user as serializable arguments that onCreate reads back. The user must not
     * be null, because onCreate calls getId on it, while the holder may be null.
     */
    public static ChatFragment newInstance(HolderBean holderBean, User user) {

        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("current_holder", holderBean);
        bundle.putSerializable("current_user", user);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Activity parent;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept as an Activity and later cast to MainTabActivity by getParentAct. Every call that
        // needs the host goes through that cast.
        parent = (Activity) context;
    }

    private MainTabActivity getParentAct() {
        return ((MainTabActivity) parent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle argument = getArguments();
        // The holder argument may be null. onHolderChange and the later view setup all branch on
        // that.
        currentHolder = (HolderBean) argument.getSerializable("current_holder");
        currentUser = (User) argument.getSerializable("current_user");
        currentUserId = String.valueOf(currentUser.getId());

        // Runs before any view exists, so the flags and recorder are ready when onCreateView's
        // initView reaches initViewPager and initToolBar.
        onHolderChange();
    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_chat, container, false);
        // Fills the @ViewInject fields and binds the @OnClick handler on the inflated layout. It
        // must come before initView, which uses those fields at once.
        ViewUtils.inject(this, mRootView);
        initView();
        getParentAct().updateToolbar();
        mInputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        return mRootView;
    }

    @Override
    public int getTitleRes() {
        // Returns -1 while a holder is present and the voice_chat string resource otherwise.
        if (currentHolder != null) {
            return -1;
        } else {
            return R.string.voice_chat;
        }
    }

    @Override
    public void onUpdate(HolderBean holderBean) {
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.isRefreshing()) {
            mRefreshRecyclerView.stopRefresh(true);
        }
        if (mRefreshRecyclerView != null && mRefreshRecyclerView.isLoading()) {
            mRefreshRecyclerView.stopLoad(true);
        }

        if (mAdapter != null) {
            mAdapter.release();
        }

        currentHolder = holderBean;
        onHolderChange();

        // emojiFrame stays null until ViewUtils.inject runs in onCreateView. An update that
        // arrives before that only changes the holder state, and initView builds the pager later.
        if (this.emojiFrame != null) {
            initViewPager();
        }

        // Both flags are inherited from BaseFragment. When either is false, no data is loaded
        // here.
        if (isViewInitiated && isVisibleToUser) {
            fetchData();
        }

        // Applies the same emoji icon choice as initView, because a new holder can have a
        // different device type. The photo row is collapsed again too.
        if (currentHolder != null) {
            if ("46".equals(currentHolder.getDevicetype())) {
                ivEmoji.setImageResource(R.drawable.icon_chat_face_default_new_add);
                ivEmoji.setScaleType(ImageView.ScaleType.FIT_END);
            } else {
                ivEmoji.setImageResource(R.drawable.icon_chat_expression);
                ivEmoji.setScaleType(ImageView.ScaleType.FIT_START);
            }
            sendLocalPhotoLiner.setVisibility(View.GONE);
        }
    }

    private void onHolderChange() {
        if (currentHolder != null) {
            // Examples: device type "6" gives false, and "46" gives true. Both results assume a
            // holder is present; the else branch forces false.
            emojiFlag = !("6".equals(currentHolder.getDevicetype()) || "23".equals(currentHolder.getDevicetype()));
            androidDeviceFlag = App.isAndroidDevice(currentHolder.getDevicetype());
            if (androidDeviceFlag) {
                // Android holders get 60 * 1000 = 60000 here, and other devices get 15 * 1000 =
                // 15000. The file path comes from ChatDbFactory for this user and holder pair, and
                // this fragment is passed as the RecordListener.
                mRecorder = new SilentRecord(ChatDbFactory.generateFilePath(this.currentUserId, String.valueOf(currentHolder.getHolderId())), 60 * 1000, this);
            } else {
                mRecorder = new SilentRecord(ChatDbFactory.generateFilePath(this.currentUserId, String.valueOf(currentHolder.getHolderId())), 15 * 1000, this);
            }
        } else {
            emojiFlag = false;
            this.androidDeviceFlag = false;
            mRecorder = null;
        }
        // Each holder starts from the 10 newest messages, whatever the previous holder had been
        // grown to.
        loadSize = 10;
    }

    private void initView() {
        if (currentHolder != null) {
            if ("46".equals(currentHolder.getDevicetype())) {
                ivEmoji.setImageResource(R.drawable.icon_chat_face_default_new_add);
                ivEmoji.setScaleType(ImageView.ScaleType.FIT_END);
            } else {
                ivEmoji.setImageResource(R.drawable.icon_chat_expression);
                ivEmoji.setScaleType(ImageView.ScaleType.FIT_START);
            }
            sendLocalPhotoLiner.setVisibility(View.GONE);
        }
        // Created with no data. fetchData's initData and notifyDataSetChanged fill it later.
        mAdapter = new ChatAdapter(getParentAct(), null);
        // Keeps no off-screen row views cached, so each row that scrolls back in is bound again
        // through the adapter.
        mRefreshRecyclerView.setItemViewCacheSize(0);
        mRefreshRecyclerView.setLayoutManager(new LinearLayoutManager(getParentAct(), RecyclerView.VERTICAL, false));
        mRefreshRecyclerView.setAdapter(mAdapter);

        ArrowRefreshViewCreator creator = new ArrowRefreshViewCreator();
        // Pull-to-refresh loads older messages. If a load-more is already running, the refresh is
        // stopped instead. Otherwise loadSize grows by perSize (for example 10 to 20) and the list
        // reloads without jumping to the end.
        creator.setRefreshListener(() -> {
            if (mRefreshRecyclerView.isLoading()) {
                mRefreshRecyclerView.stopRefresh(false);
            } else {
                loadSize += perSize;
                notifyDataSetChanged(false);
            }
        });
        mRefreshRecyclerView.addRefreshViewCreator(creator);
        mRefreshRecyclerView.setOnClickListener(this);

        // AmrManager reports when sending starts and finishes. Both reload the current loadSize
        // rows and scroll to the newest one. The mAdapter check skips this after onDestroyView has
        // nulled the adapter.
        AmrManager.getManager().setOnLoadMessageListener(new OnLoadMessageListener() {

            @Override
            public void onLoading() {
                if (mAdapter != null) {
                    notifyDataSetChanged(true);
                }
            }

            @Override
            public void onFinish() {
                if (mAdapter != null) {
                    notifyDataSetChanged(true);
                }
            }
        });

        // Press-and-hold recording. Pressing stops playback and starts recording. Dragging more
        // than 40 px up switches the overlay to cancel mode. Releasing cancels in that mode and
        // otherwise stops the recorder; the clip is sent only when the recorder later reports
        // STATE_RECORD_END.
        ivRecord.setOnTouchListener(new View.OnTouchListener() {
            private int startX = 0;
            private int startY = 0;
            private boolean cancel = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the event unconsumed when no holder, and so no recorder,
                // exists.
                if (mRecorder == null)
                    return false;
                // ACTION_MASK strips the pointer index bits, so multi-touch variants still match
                // these cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        stopPlay();
                        mRecorder.startRecord();
                        startX = (int) event.getRawX();
                        startY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Raw screen coordinates are compared with the press point. For example, a
                        // press at y 800 moved to y 750 gives -50, which is below -40, so cancel
                        // mode turns on.
                        int y = (int) event.getRawY();
                        // sliding up while recording switches to cancel mode
                        if (y - startY < -40 && mRecorder.getState() == SilentRecord.RecorderState.STATE_RECORDING) {
                            mLevelImg.setVisibility(View.INVISIBLE);
                            mCancelImg.setVisibility(View.VISIBLE);
                            mRecordTv.setText(R.string.release_figure_to_canel_send);
                            mRecordTv.setTextColor(getResources().getColor(R.color.white));
                            mTextBg.setVisibility(View.VISIBLE);
                            cancel = true;

                        } else {
                            // Sliding back down, or moving less than 40 px, restores the normal
                            // recording overlay and clears cancel mode.
                            onRecordStateChanged(SilentRecord.RecorderState.STATE_RECORDING, SilentRecord.RecorderState.STATE_RECORDING);
                            cancel = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if(cancel) {
                            mRecorder.cancelRecord();
                        }else {
                            stopRecord();
                        }
                        break;
                }
                // Consuming every event keeps the MOVE and UP events of this gesture coming to
                // this listener.
                return true;
            }
        });
        // 隐藏当前Et的输入键盘
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The field never raises the keyboard on focus by itself. toggleSoftInput shows and
            // hides the keyboard explicitly, so the emoji frame and keyboard never fight.
            etContent.setShowSoftInputOnFocus(false);
        } else {
            try {
                // Older platforms are tried through reflection under both method names. A missing
                // method just leaves the default behaviour.
                Method setShowSoftInputOnFocus = EditText.class.getMethod("setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(etContent, false);
            } catch (Exception e) {
                //無相關方法則忽略異常
            }
            try {
                Method setSoftInputShownOnFocus = EditText.class.getMethod("setSoftInputShownOnFocus", boolean.class);
                setSoftInputShownOnFocus.setAccessible(true);
                setSoftInputShownOnFocus.invoke(etContent, false);
            } catch (Exception e) {
                //無相關方法則忽略異常
            }
        }
        // The receiver registers itself on etContent's view tree in its constructor. onDestroyView
        // removes it again.
        softInputResultReceiver = new SoftInputStateReceiver(etContent, new Handler());
        // This permanent listener hides the host's tab bar while the keyboard is open and shows it
        // again when it closes. It never removes itself, unlike the one-shot listeners.
        softInputResultReceiver.addSoftKeyboardStateListener(resultCode -> {
            if (resultCode == InputToggleResult.INPUT_OPENED) {
                getParentAct().setTabVisibility(View.GONE);
                LogUtils.d("\u8f6f\u952e\u76d8\u5f39\u51fa\uff0c\u9690\u85cf\u6807\u7b7e\u680f");
            } else {
                getParentAct().setTabVisibility(View.VISIBLE);
                LogUtils.d("\u8f6f\u952e\u76d8\u6536\u8d77\uff0c\u663e\u793a\u6807\u7b7e\u680f");
            }
        });
        initViewPager();
    }

    private void initViewPager() {
        // Starts with the emoji frame closed. It builds three dots for Android holders and two
        // otherwise, then fills the pages and resets the toolbar buttons.
        emojiFrame.setVisibility(View.GONE);
        MyPagerAdapter adapter = null;
        if (androidDeviceFlag) {
            adapter = new MyPagerAdapter(3);
        } else {
            adapter = new MyPagerAdapter(2);
        }

        // Must run before setAdapter, because getCount reads mGridViewList.
        getGridViewList();

        emojiViewPager.setAdapter(adapter);
        // Registering the adapter as page listener keeps the dots in step with the visible page.
        emojiViewPager.setOnPageChangeListener(adapter);

        initToolBar();
    }

    private void getGridViewList() {

        // With no holder, the list keeps its earlier pages, or stays null so that getCount reports
        // 0.
        if (currentHolder == null) {
            return;
        }

        if (null == mGridViewList) {
            mGridViewList = new ArrayList<View>();
        }
        mGridViewList.clear();

        // Device types "21", "35" and "46" get a text-emoji grid followed by two sticker grids.
        // All other types get two sticker grids. The sticker adapters differ only in their last
        // two constructor arguments.
        if (!"21".equals(currentHolder.getDevicetype()) && !"35".equals(currentHolder.getDevicetype()) && !"46".equals(currentHolder.getDevicetype())) {
            MyGridView gridViewEmoji = new MyGridView(getParentAct());
            gridViewEmoji.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter = new StickerGridAdapter(getParentAct(), currentUser, currentHolder, 0, 8);
            gridViewEmoji.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridViewEmoji.setAdapter(stickerGridAdapter);
            gridViewEmoji.setOnItemClickListener(stickerGridAdapter);
            mGridViewList.add(gridViewEmoji);

            MyGridView gridViewEmoji2 = new MyGridView(getParentAct());
            gridViewEmoji2.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter2 = new StickerGridAdapter(getParentAct(), currentUser, currentHolder, 1, 8);
            gridViewEmoji2.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridViewEmoji2.setAdapter(stickerGridAdapter2);
            gridViewEmoji2.setOnItemClickListener(stickerGridAdapter2);
            mGridViewList.add(gridViewEmoji2);

        } else {

            // Seven columns, with item 19 two columns wide. In the third row, items 14 to 18 fill
            // five columns and item 19 fills the last two, so item 20 starts a new row.
            GridLayoutManager layoutManager = new GridLayoutManager(getParentAct(), 7);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 19) {
                        return 2;
                    }
                    return 1;
                }
            });

            RecyclerView recyclerView1 = new RecyclerView(getParentAct());
            recyclerView1.setLayoutManager(layoutManager);
            EmojiGridAdapter adapter = new EmojiGridAdapter(getParentAct(), currentUser, currentHolder, etContent);
            recyclerView1.setAdapter(adapter);
            // The emoji adapter also handles editor actions from etContent, so the keyboard's
            // action key in text mode goes through it.
            etContent.setOnEditorActionListener(adapter);
            mGridViewList.add(recyclerView1);

            MyGridView gridViewEmoji2 = new MyGridView(getParentAct());
            gridViewEmoji2.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter2 = new StickerGridAdapter(getParentAct(), currentUser, currentHolder, 0, 8);
            gridViewEmoji2.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridViewEmoji2.setAdapter(stickerGridAdapter2);
            gridViewEmoji2.setOnItemClickListener(stickerGridAdapter2);
            mGridViewList.add(gridViewEmoji2);

            MyGridView gridViewEmoji3 = new MyGridView(getParentAct());
            gridViewEmoji3.setNumColumns(4);
            StickerGridAdapter stickerGridAdapter3 = new StickerGridAdapter(getParentAct(), currentUser, currentHolder, 1, 4);
            gridViewEmoji3.setSelector(new ColorDrawable(Color.TRANSPARENT));
            gridViewEmoji3.setAdapter(stickerGridAdapter3);
            gridViewEmoji3.setOnItemClickListener(stickerGridAdapter3);
            mGridViewList.add(gridViewEmoji3);

        }
    }

    private void initToolBar() {
        // Android holders get the text toggle, record and emoji buttons, with no call button.
        // Other holders get call and record, and the emoji button only when emojiFlag is set. Both
        // cases clear the text field and show the record button.
        if (androidDeviceFlag) {
            ivCall.setVisibility(View.GONE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.VISIBLE);
            ivRecord.setVisibility(View.VISIBLE);
            ivEmoji.setVisibility(View.VISIBLE);
            etContent.setText("");
            ivRecord.setBackgroundResource(R.color.login_btn_default);
        } else {
            ivCall.setVisibility(View.VISIBLE);
            ivVoice.setVisibility(View.GONE);
            etContent.setVisibility(View.GONE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.VISIBLE);
            etContent.setText("");
            if (emojiFlag) {
                ivEmoji.setVisibility(View.VISIBLE);
                ivRecord.setBackgroundResource(R.color.login_btn_default);
            } else {
                ivEmoji.setVisibility(View.GONE);
                // Without the emoji button the record button takes the rounded record background.
                ivRecord.setBackgroundResource(R.drawable.btn_corner_record_def);
            }
        }
    }

    /**
     * Reloads the newest loadSize rows into the adapter and ends any refresh or load-more
     * animation. It scrolls to the newest message only when asked to.
     */
    private void notifyDataSetChanged(boolean moveToLast) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged(getChatMessages(loadSize));
        }
        if (mRefreshRecyclerView.isRefreshing()) {
            mRefreshRecyclerView.stopRefresh(true);
        }
        if (mRefreshRecyclerView.isLoading()) {
            mRefreshRecyclerView.stopLoad(true);
        }
        if (moveToLast) {
            scrollToLastPosition();
        }
    }

    /**
     * Reads the newest limit rows, newest first by _id, and maps each row to a ChatMsgBean with a
     * MessageDetail. Inserting each bean at index 0 reverses the order, so rows 30 down to 21 end
     * up as 21 to 30, oldest first. It returns null when there is no database, no rows, or any
     * exception. The cursor is closed in every case.
     */
    private List<ChatMsgBean> getChatMessages(int limit) {
        ChatDatabase db = null;
        Cursor cursor = null;
        List<ChatMsgBean> chatMsgBeans = null;
        try {
            db = ChatDbFactory.createDbWrapper(getParentAct(), String.valueOf(currentUser.getId()), String.valueOf(currentHolder.getHolderId()));
            if (db == null)
                return null;
            // The limit is passed as a string, which becomes the query's LIMIT clause.
            cursor = db.query(null, null, null, "_id DESC", String.valueOf(limit));
            while (cursor != null && cursor.moveToNext()) {
                ChatMsgBean bean = null;
                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                int direction = cursor.getInt(cursor.getColumnIndex("direction"));
                int state = cursor.getInt(cursor.getColumnIndex("state"));
                int lenght = cursor.getInt(cursor.getColumnIndex("length"));
                int msgType = cursor.getInt(cursor.getColumnIndex("type"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                String path = cursor.getString(cursor.getColumnIndex("path"));
                String msgId = cursor.getString(cursor.getColumnIndex("msg_id"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String msg = cursor.getString(cursor.getColumnIndex("msg"));

                double latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
                double longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
                long reportTime = cursor.getLong(cursor.getColumnIndex("reportTime"));
                String address = cursor.getString(cursor.getColumnIndex("address"));

                String title = cursor.getString(cursor.getColumnIndex("title"));
                String content = cursor.getString(cursor.getColumnIndex("content"));
                int target = cursor.getInt(cursor.getColumnIndex("target"));
                String contentUrl = cursor.getString(cursor.getColumnIndex("contentUrl"));

                ChatMsgBean.MessageDetail detail = new ChatMsgBean.MessageDetail();
                detail.setLatitude(latitude);
                detail.setLongitude(longitude);
                detail.setAddress(address);
                detail.setReportTime(reportTime);
                detail.setTitle(title);
                detail.setContent(content);
                // The column holds an int, and only 1 counts as true.
                detail.setTarget(target == 1);
                detail.setUrl(contentUrl);

                bean = new ChatMsgBean();
                // Sender and receiver are always this user and holder. The stored direction column
                // tells which way the message went.
                bean.setFrom(currentUserId);
                bean.setTo(String.valueOf(currentHolder.getHolderId()));
                bean.setId(id);
                bean.setDirection(direction);
                bean.setState(state);
                bean.setLength(lenght);
                bean.setMsgType(msgType);
                bean.setMsgTime(time);
                bean.setPath(path);
                // An empty msg_id becomes 0. A non-numeric one throws, and the catch below then
                // drops the whole list and returns null.
                bean.setMessageId(StringUtil.isEmpty(msgId) ? 0L : Long.valueOf(msgId));
                bean.setUrl(url);
                bean.setMsg(msg);
                bean.setDetail(detail);
                if (chatMsgBeans == null) {
                    chatMsgBeans = new ArrayList<ChatMsgBean>();
                }
                chatMsgBeans.add(0, bean);
            }
        } catch (Exception e) {
            Log.e("getChatMessages", "Exception == " + e.toString());
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return chatMsgBeans;
    }

    @Override
    protected void fetchData() {

        // Without a holder the flag is false and the photo button stays hidden.
        s19DeviceFlag = currentHolder != null && "46".equals(currentHolder.getDevicetype());
        if (s19DeviceFlag) {
            senLocalPhoto.setVisibility(View.VISIBLE);
        } else {
            senLocalPhoto.setVisibility(View.GONE);
        }


        // Clears the new-message badge for tab index 2 of this holder, then hands user and holder
        // to the adapter to load.
        if (currentUser != null && currentHolder != null) {
            if (NotificationCenter.isTabNew(getParentAct(), 2, currentHolder.getHolderId())) {
                NotificationCenter.setTabNew(getParentAct(), 2, false, currentHolder.getHolderId());
            }
            mAdapter.initData(currentUser, currentHolder);
        }
    }

    @Override
    protected void onInvisible() {
        // Stops voice playback whenever the fragment stops being visible.
        LogUtils.e(TAG + "->onInvisible");
        stopPlay();
        super.onInvisible();
    }

    @Override
    public void onPause() {
        // Resets the record button background, then stops playback and any recording in progress.
        // Stopping rather than cancelling means an interrupted clip can still reach
        // STATE_RECORD_END.
        ivRecord.setBackgroundResource(emojiFlag ? R.color.login_btn_default : R.drawable.btn_corner_record_def);
        stopPlay();
        stopRecord();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The keyboard receiver is registered again by the next onCreateView.
        etContent.getViewTreeObserver().removeOnGlobalLayoutListener(softInputResultReceiver);
        stopPlay();
        // Detaches the root view from its parent, so a later inflation starts from a view that has
        // no parent.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        // Recorder and adapter are released and nulled. The null checks in stopPlay and in the
        // AmrManager listener rely on this.
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        if (mAdapter != null) {
            mAdapter.release();
            mAdapter = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    /**
     * Maps each recorder state to the overlay and to a toast. Only STATE_RECORDING shows the
     * overlay, and it resets the cancel look. STATE_RECORD_END sends the file at the recorder's
     * output path before hiding the overlay.
     */
    @Override
    public void onRecordStateChanged(SilentRecord.RecorderState oldState, SilentRecord.RecorderState newState) {

        switch (newState) {
            case STATE_IDLE:
                mRecordRootView.setVisibility(View.GONE);
                break;
            case STATE_RECORDING:
                mRecordRootView.setVisibility(View.VISIBLE);
                mLevelImg.setVisibility(View.VISIBLE);
                mCancelImg.setVisibility(View.INVISIBLE);
                mRecordTv.setText(R.string.press_talk_and_release_to_send);
                mRecordTv.setTextColor(getResources().getColor(R.color.black));
                mTextBg.setVisibility(View.GONE);
                break;
            case STATE_RECORD_SHORT:
                mRecordRootView.setVisibility(View.GONE);
                ToastUtil.show(getParentAct(), getParentAct().getResources().getString(R.string.record_time_short));
                break;
            case STATE_RECORD_END:
                LogUtils.e("\u6b63\u5e38\u53d1\u9001\u8bed\u97f3");
                sendVoiceMessage(mRecorder.getOutputFilePath());
                mRecordRootView.setVisibility(View.GONE);
                break;
            case STATE_CANCEL:
                mRecordRootView.setVisibility(View.GONE);
                ToastUtil.show(getParentAct(), getParentAct().getResources().getString(R.string.record_cacle_send));
                break;
            case STATE_ERROR:
                mRecordRootView.setVisibility(View.GONE);
                ToastUtil.show(getParentAct(), getParentAct().getResources().getString(R.string.record_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordMicStatusUpdate(int amplitude) {
        if (!isResumed()) {
            return;
        }
        switch (amplitude / 5) {
            case 0:
                mLevelImg.setImageResource(R.drawable.icon_vol_1);
                break;
            case 1:
                mLevelImg.setImageResource(R.drawable.icon_vol_2);
                break;
            case 2:
                mLevelImg.setImageResource(R.drawable.icon_vol_3);
                break;
            case 3:
                mLevelImg.setImageResource(R.drawable.icon_vol_4);
                break;
            case 4:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
            default:
                mLevelImg.setImageResource(R.drawable.icon_vol_5);
                break;
        }
    }

    private void stopPlay() {
        if (mAdapter != null) {
            mAdapter.stopPlayVoice();
        }
    }

    /**
     * Hides the overlay at once, whatever state the recorder reports afterwards.
     */
    private void stopRecord() {
        mRecordRootView.setVisibility(View.GONE);
        if (mRecorder != null) {
            mRecorder.stopRecord();
        }
    }

    /**
     * Builds a type-1 message for the recorded file and sends it through AmrManager. A null path
     * or a missing user or holder sends nothing. If the duration cannot be read, the bean keeps
     * its default length.
     */
    private void sendVoiceMessage(String path) {
        if (path == null) {
            return;
        }

        if (currentUser != null && currentHolder != null) {
            long now = System.currentTimeMillis();
            ChatMsgBean chatMsgBean = new ChatMsgBean();
            chatMsgBean.setFrom(currentUserId);
            chatMsgBean.setTo(String.valueOf(currentHolder.getHolderId()));
            chatMsgBean.setPath(path);
            chatMsgBean.setMsgTime(now);
            try {
                chatMsgBean.setLength(Utility.getFileDuration(path));
            } catch (Exception e) {
                e.printStackTrace();
            }
            chatMsgBean.setMsgType(1);

            // The sync flag is true for the same three device types that get the text-emoji page.
            boolean sync = "21".equals(currentHolder.getDevicetype()) || "35".equals(currentHolder.getDevicetype())
                    || "46".equals(currentHolder.getDevicetype());
            AmrManager.getManager().sendMessage(getParentAct(), chatMsgBean, sync, currentUser.getMobile());
        }
    }

    @Override
    @OnClick({R.id.refresh_view, R.id.send_local_photo, R.id.ivCall, R.id.ivText, R.id.ivVoice, R.id.etContent, R.id.ivEmoji, R.id.go_camera, R.id.go_gallery})
    public void onClick(View v) {
        switch (v.getId()) {
            //拍照发送
            case R.id.go_camera:
                showPopupMenu(true);
                break;
            //发送本地图片
            case R.id.go_gallery:
                showPopupMenu(false);
                break;
            //一键拨号
            case R.id.ivCall:
                // Without a holder, the app's add prompt is shown instead of dialing.
                if (currentHolder == null) {
                    App.showAddCapsule(getParentAct());
                    return;
                }

                String phone = currentHolder.getSim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.show(App.appContext, getString(R.string.home_no_phone));
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in; the user still
                    // places the call.
                    Intent callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    startActivity(callintent);
                }
                scrollToLastPosition();
                break;
            //切换文本类型
            case R.id.ivText:
                // Text mode: the input field replaces the record button and the keyboard is opened
                // for it.
                ivVoice.setVisibility(View.VISIBLE);
                ivText.setVisibility(View.GONE);
                ivRecord.setVisibility(View.GONE);
                etContent.setVisibility(View.VISIBLE);
                etContent.requestFocus();
                etContent.setText("");
                judgeShowSoftInput(etContent.getText().toString());
                break;
            //切换语音类型
            case R.id.ivVoice:
                ivVoice.setVisibility(View.GONE);
                ivText.setVisibility(View.VISIBLE);
                etContent.setVisibility(View.GONE);
                ivRecord.setVisibility(View.VISIBLE);
                // Voice mode: the keyboard is closed, and once that is confirmed the emoji frame
                // is hidden. The listener then removes itself from the receiver.
                toggleSoftInput(etContent, false, new InputToggleResult() {

                    @Override
                    public void onResult(int resultCode) {
                        hideEmojiFrame();
                        softInputResultReceiver.removeSoftKeyboardStateListener(this);
                    }
                });

                break;
            //显示表情
            case R.id.ivEmoji:
                sendLocalPhotoLiner.setVisibility(View.GONE);
                judgeShowOrHiddenEmojiPager(etContent.getText().toString());
                break;
            case R.id.etContent:
                judgeShowSoftInput(etContent.getText().toString());
                break;
            case R.id.refresh_view:
                // A tap on the list does nothing unless the keyboard or the emoji frame is
                // showing.
                if (softInputResultReceiver.isSoftInputActive() || isEmojiFrameVisible()) {
                    toggleSoftInput(etContent, false, new InputToggleResult() {

                        @Override
                        public void onResult(int resultCode) {
                            hideEmojiFrame();
                            softInputResultReceiver.removeSoftKeyboardStateListener(this);
                        }
                    });
                }
                break;
            case R.id.send_local_photo:
                // Clears and unfocuses the input, closes the emoji frame, toggles the photo row
                // and hides the keyboard.
                etContent.setText("");
                etContent.clearFocus();
                emojiFrame.setVisibility(View.GONE);
                toggleSendPhotoLiner();
                mInputMethodManager.hideSoftInputFromWindow(etContent.getWindowToken(), 0, null);
                break;
            default:
                break;
        }
    }


    private boolean isEmojiFrameVisible() {
        return emojiFrame.getVisibility() == View.VISIBLE;
    }

    /**
     * On Android holders, opening the emoji frame also switches the toolbar to text mode, because
     * emoji go into the text field.
     */
    private void showEmojiFrame() {
        emojiFrame.setVisibility(View.VISIBLE);
        if (androidDeviceFlag) {
            ivVoice.setVisibility(View.VISIBLE);
            ivText.setVisibility(View.GONE);
            ivRecord.setVisibility(View.GONE);
            etContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also collapses the photo row and scrolls to the newest message.
     */
    private void hideEmojiFrame() {
        emojiFrame.setVisibility(View.GONE);
        sendLocalPhotoLiner.setVisibility(View.GONE);
        scrollToLastPosition();
    }

    /**
     * Requires mAdapter to be non-null. It does nothing on an empty list and otherwise scrolls to
     * index getItemCount().
     */
    private synchronized void scrollToLastPosition() {
        if (mAdapter.getItemCount()>0) {
            mRefreshRecyclerView.scrollToPosition(mAdapter.getItemCount());
        }
    }

    /**
     * Requests the keyboard state and reports back through onToggled. Without a target view or an
     * input manager, the wanted result is reported at once. Otherwise the listener is registered
     * first, so the layout change caused by the request reaches it. If the manager returns false,
     * the listener is called directly, because no layout change will follow.
     */
    private void toggleSoftInput(View target, boolean doOpen, InputToggleResult onToggled) {
        LogUtils.d("toggleSoftInput>>>" + doOpen);
        if (target == null) {
            if (onToggled != null) {
                onToggled.onResult(doOpen ? InputToggleResult.INPUT_OPENED : InputToggleResult.INPUT_CLOSED);
            }
            return;
        }
        InputMethodManager imm = (InputMethodManager) getParentAct().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            LogUtils.e("\u6ca1\u6709\u627e\u5230\u952e\u76d8");
            if (onToggled != null) {
                onToggled.onResult(doOpen ? InputToggleResult.INPUT_OPENED : InputToggleResult.INPUT_CLOSED);
            }
            return;
        }
        softInputResultReceiver.addSoftKeyboardStateListener(onToggled);
        if (doOpen) {
            if (!imm.showSoftInput(target, 0) && onToggled != null) {
                onToggled.onResult(InputToggleResult.INPUT_OPENED);
            }
        } else {
            if (!imm.hideSoftInputFromWindow(target.getWindowToken(), 0) && onToggled != null) {
                onToggled.onResult(InputToggleResult.INPUT_CLOSED);
            }
        }
    }

    /**
     * If the current text contains emoji, an open emoji frame keeps it and nothing else happens;
     * otherwise the text is cleared. The keyboard is then opened if needed, and the emoji frame is
     * hidden once it reports back.
     */
    private void judgeShowSoftInput(String content) {
        boolean contentContainsEmoji = false;
        if (!StringUtil.isEmpty(content)) {
            String posting = StringUtil.replaceBlank(content); // 去除空白字符
            if (EmojiFilter.isWherecomEmoji(posting)) {
                contentContainsEmoji = true;
            }

        }

        if (contentContainsEmoji) {
            if (isEmojiFrameVisible()) {
                return;
            }
            etContent.setText("");
        }
        if (!softInputResultReceiver.isSoftInputActive()) {
            toggleSoftInput(etContent, true, new InputToggleResult() {

                @Override
                public void onResult(int resultCode) {
                    hideEmojiFrame();
                    softInputResultReceiver.removeSoftKeyboardStateListener(this);
                }
            });
        }
    }

    /**
     * Clears the text unless it already holds emoji, closes the keyboard if it is open, and then
     * toggles the emoji frame. When the keyboard was open, the scroll waits for its close
     * callback, so it runs after the layout shrinks back.
     */
    private void judgeShowOrHiddenEmojiPager(String content) {
        String posting = StringUtil.replaceBlank(content); // 去除空白字符
        if (!EmojiFilter.isWherecomEmoji(posting)) {
            etContent.setText("");
        }
        // 是否需要隐藏输入键盘
        boolean needToHideInput = softInputResultReceiver.isSoftInputActive();
        if (needToHideInput) {
            toggleSoftInput(etContent, false, new InputToggleResult() {

                @Override
                public void onResult(int resultCode) {
                    scrollToLastPosition();
                    softInputResultReceiver.removeSoftKeyboardStateListener(this);
                }
            });
        }

        if (isEmojiFrameVisible()) {
            hideEmojiFrame();
        } else {
            showEmojiFrame();
        }
        if (!needToHideInput) {
            scrollToLastPosition();
        }

        // Keeps focus in the field with the cursor at the end of any remaining text.
        etContent.requestFocus();
        etContent.setSelection(etContent.getText().length());

    }

    private void toggleSendPhotoLiner() {
        if (sendLocalPhotoLiner.getVisibility() == View.VISIBLE) {
            sendLocalPhotoLiner.setVisibility(View.GONE);
        } else {
            sendLocalPhotoLiner.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 从相机和相册获取图片
     *
     * @param isCamera
     */
    protected void showPopupMenu(boolean isCamera) {
        // Camera and gallery both return through onActivityResult with their own request code.
        if (isCamera) {

            Intent intent = new Intent(getActivity(), TakePhotoActivity.class);
            startActivityForResult(intent, Extras.REQUEST_CHAT_TAKE_PHOTO);

        } else {

            Intent intent = new Intent(getActivity(), SelectPictureActivity.class);
            intent.putExtra(Extras.FORM_CHAT_FRAGMENT, true);
            intent.putExtra(Extras.FORM_CHAT_SELECT_PICTURE, true);
            startActivityForResult(intent, Extras.REQUEST_CHAT_SELECT_PICTURE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        String photoPath = data.getStringExtra("selected_picture_path");

        if (requestCode != Extras.REQUEST_CHAT_TAKE_PHOTO && requestCode != Extras.REQUEST_CHAT_SELECT_PICTURE) {
            throw new IllegalStateException("Unexpected value: " + requestCode);
        }
        upPicture2Watch(BitmapUtil.compressImage(photoPath));

    }

    /**
     * Sends a compressed picture as a type-6 message. Its name is built from the user's mobile, an
     * underscore, the send time as yyMMddHHmmss and ".amr". A null path sends nothing, and a
     * missing user or holder is only logged.
     */
    private void upPicture2Watch(String photoPath) {

        if (photoPath == null) {
            return;
        }
        String userMobile = null;
        if (currentUser != null && currentHolder != null) {
            long now = System.currentTimeMillis();
            userMobile = currentUser.getMobile();
            String photoName = userMobile + "_" + CommonUtils.time2Date(now, "yyMMddHHmmss")
                    + ".amr";
            ChatMsgBean chatMsgBean = new ChatMsgBean();
            chatMsgBean.setFrom(currentUserId);
            chatMsgBean.setTo(String.valueOf(currentHolder.getHolderId()));
            chatMsgBean.setPath(photoPath);
            chatMsgBean.setMsg(photoName);
            chatMsgBean.setMsgTime(now);
            chatMsgBean.setMsgType(6);

            // Uses the same sync rule as sendVoiceMessage.
            boolean sync = "21".equals(currentHolder.getDevicetype()) || "35".equals(currentHolder.getDevicetype())
                    || "46".equals(currentHolder.getDevicetype());
            AmrManager.getManager().upLocalImageView(getParentAct(), chatMsgBean, sync, currentUser.getMobile());
        } else {
            LogUtils.e("user:" + currentUser + ",holder:" + currentHolder);
        }
    }

    /**
     * Serves the emoji pages from mGridViewList and keeps one dot per page marker in
     * pointContainer. Every position is taken modulo the list size.
     */
    private class MyPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        private List<View> pointViews;

        MyPagerAdapter(int pointCount) {
            createPointView(pointCount);
        }

        private void createPointView(int length) {
            // One params object is shared by all dots. The left margin set while building the
            // first dot therefore applies to every dot.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utility.dip2px(getParentAct(), 10), Utility.dip2px(getParentAct(), 10));
            pointViews = new ArrayList<>(length);
            // Old dots from an earlier adapter are removed first, so rebuilding for a new holder
            // does not add more.
            pointContainer.removeAllViews();
            for (int i = 0; i < length; i++) {
                View view = new View(getParentAct());
                if (i == 0) {
                    // The first dot starts blue, matching page 0 being shown first.
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_blue));
                    params.setMargins(Utility.dip2px(getParentAct(), 10), 0, 0, 0);
                } else {
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_gray));
                }
                view.setLayoutParams(params);
                pointContainer.addView(view);
                pointViews.add(view);
            }
        }

        @Override
        public int getCount() {
            return mGridViewList == null ? 0 : mGridViewList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            position %= mGridViewList.size();
            View view = mGridViewList.get(position);
            // Pages are added to emojiViewPager itself, which is the container the pager passes
            // in.
            emojiViewPager.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position %= mGridViewList.size();
            View view = mGridViewList.get(position);
            emojiViewPager.removeView(view);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Turns the dot at the selected index blue and every other dot gray.
            position %= mGridViewList.size();
            int i = 0;
            for (View view : pointViews) {
                view.setBackgroundDrawable(getResources().getDrawable(position == i ? R.drawable.point_blue : R.drawable.point_gray));
                i++;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Result codes passed to keyboard listeners: 2 when the keyboard opened and 3 when it closed.
     */
    private interface InputToggleResult {

        int INPUT_OPENED = 2;
        int INPUT_CLOSED = 3;

        void onResult(int resultCode);
    }

    /**
     * Detects the soft keyboard from layout changes. After each layout it compares the root view's
     * height with the visible window frame, minus any navigation bar. It reports only state
     * changes, posted through the handler to every registered listener.
     */
    private class SoftInputStateReceiver implements ViewTreeObserver.OnGlobalLayoutListener {
        private final List<InputToggleResult> listeners = new LinkedList<InputToggleResult>();
        private boolean softInputActive;
        private int lastSoftKeyboardHeightInPx;
        private final View activityRootView;
        private final Handler mHandler;

        public SoftInputStateReceiver(View contentView, Handler uiThreadHandler) {
            this(contentView, uiThreadHandler, false);
        }

        public SoftInputStateReceiver(View contentView, Handler uiThreadHandler, boolean softInputActive) {
            activityRootView = contentView;
            this.softInputActive = softInputActive;
            mHandler = uiThreadHandler;
            activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }

        @Override
        public void onGlobalLayout() {

            Rect r = new Rect();
            // r will be populated with the coordinates of your view that area
            // still visible.
            activityRootView.getWindowVisibleDisplayFrame(r);
            // Example: root 2000 px and visible frame 1200 px give 800, minus a 120 px navigation
            // bar gives 680, so the keyboard counts as open. When the frame is back at 1880 px,
            // the result is 120 - 120 = 0, which counts as closed.
            int heightDiff = activityRootView.getRootView().getHeight() - (r.bottom - r.top);
            if (NavagationBarUtil.checkDeviceHasNavigationBar(getParentAct())) {
                heightDiff -= NavagationBarUtil.getVirtualBarHeigh(getParentAct());
            }

            // The threshold is 100 px. A difference of exactly 100 leaves the state unchanged in
            // either direction.
            if (!softInputActive && heightDiff > 100) { // if more than 100 pixels,
                // its probably a keyboard...
                softInputActive = true;
                notifyOnSoftKeyboardOpened(heightDiff);
            } else if (softInputActive && heightDiff < 100) {
                softInputActive = false;
                notifyOnSoftKeyboardClosed();
            }
        }

        /**
         * The last state detected by onGlobalLayout. It starts false from the two-argument
         * constructor.
         */
        public boolean isSoftInputActive() {
            return softInputActive;
        }

        /**
         * The height, after the navigation bar is subtracted, from the most recent opening. It
         * stays 0 until the first opening is seen.
         */
        public int getLastSoftKeyboardHeightInPx() {
            return lastSoftKeyboardHeightInPx;
        }

        public void addSoftKeyboardStateListener(InputToggleResult listener) {
            // Nulls are ignored. The same listener can be added twice, and each copy is called.
            if (listener != null) {
                listeners.add(listener);
            }
        }

        public void removeSoftKeyboardStateListener(InputToggleResult listener) {
            // Removes only the first matching entry.
            listeners.remove(listener);
        }

        private void notifyOnSoftKeyboardOpened(int keyboardHeightInPx) {
            this.lastSoftKeyboardHeightInPx = keyboardHeightInPx;

            if (mHandler != null) {
                // Posting defers the callbacks until the current layout pass is over, on the
                // Handler that initView built. Without a handler they run at once.
                mHandler.post(new MyRunnable(InputToggleResult.INPUT_OPENED));
            } else {
                onReceiveResult(InputToggleResult.INPUT_OPENED);
            }
        }

        private void notifyOnSoftKeyboardClosed() {

            if (mHandler != null) {
                mHandler.post(new MyRunnable(InputToggleResult.INPUT_CLOSED));
            } else {
                onReceiveResult(InputToggleResult.INPUT_CLOSED);
            }
        }

        /**
         * Every registered listener gets the same code. Listeners stay registered until they
         * remove themselves, which the callers in this class do inside onResult; the loop runs
         * over a copy, so that removal skips no other listener.
         */
        private void onReceiveResult(int resultCode) {
            for (InputToggleResult listener : new ArrayList<>(listeners)) {
                if (listener != null)
                    listener.onResult(resultCode);
            }
        }

        /**
         * Carries one result code to onReceiveResult on the handler's thread.
         */
        class MyRunnable implements Runnable {

            final int mResultCode;

            MyRunnable(int resultCode) {
                mResultCode = resultCode;
            }

            @Override
            public void run() {
                onReceiveResult(mResultCode);
            }

        }

    }
}
