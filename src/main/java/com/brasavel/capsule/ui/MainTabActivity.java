/*
 * Main screen for the current watch, switching between the chat fragment and a settings list.
 * onCreate needs a logged-in user and a current holder from DBAdapter, and otherwise sends the
 * user away. It then attaches or reuses the ChatFragment and fills the list from SETTINGS. The
 * current holder always comes from DBAdapter's is_current mark: selectHolder applies an intent's
 * holderId, and onHolderChanged pushes a new holder to the chat tab and title. Server answers come
 * through onApiResult. A refreshed holder list replaces the stored holders and may change or drop
 * the current watch, and a zone list opens a chooser.
 */
package com.brasavel.capsule.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.chat.ChatFragment;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.EditTypeActivity;
import com.brasavel.capsule.ui.setting.watch.FallOffActivity;
import com.brasavel.capsule.ui.setting.watch.ModifyHolderBaseInfoActivity;
import com.brasavel.capsule.ui.setting.watch.SecurityZoneSetActivity;
import com.brasavel.capsule.ui.setting.watch.SetWatchModelActivity;
import com.brasavel.capsule.ui.setting.watch.SportRemindActivity;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 * The main screen for the current watch: the chat tab and the watch's settings. Extras
 * "holderId" (switches the current watch) and "cmd" (2 shows the chat tab).
 */
public class MainTabActivity extends BaseActivity {

    /**
     * The chat tab implements this; onUpdate receives the new current watch after a switch.
     */
    public interface UpdateAble {
        void onUpdate(HolderBean holder);

        /** -1 shows the current watch's name as the title. */
        int getTitleRes();
    }

    /**
     * Request code for EditTypeActivity, answered in onActivityResult.
     */
    private static final int REQUEST_MEMBER_TYPE = 1;
    /**
     * The array order is the row order in the list. openSetting dispatches on the string id, not
     * the position, and an id it does not match falls through to the member-type screen.
     */
    private static final int[] SETTINGS = {R.string.detail_jbxx, R.string.advanced, R.string.clock_list,
            R.string.off_alarm_title, R.string.set_frag_motor_pattern, R.string.security_setting,
            R.string.member_choose_type, R.string.add_watch};

    private User mUser;
    private HolderBean mCurrentHolder;
    private ChatFragment mChatTab;
    private View mChatContent;
    private ListView mSettingsList;

    /**
     * showaddfllowdialog shows a dialog from its extras. The other registered action refetches the
     * holder list, whose answer lands in onApiResult.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("showaddfllowdialog".equals(intent.getAction())) {
                new AlertDialog.Builder(MainTabActivity.this)
                        .setTitle(intent.getStringExtra("notification_title"))
                        .setMessage(intent.getStringExtra("notification_content"))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            } else {
                SWHttpApi.getHolderList(MainTabActivity.this, mUser.getId());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returning before setContentView leaves mSettingsList null, and onDestroy relies on that.
        mUser = App.getUser(this);
        if (mUser == null) {
            App.exitToLogin(this);
            return;
        }
        // Runs before the fragment is built, so a holderId in the launching intent decides which
        // watch chat opens with.
        selectHolder(getIntent());
        if (mCurrentHolder == null) {
            App.showAddCapsule(this);
            finish();
            return;
        }
        setContentView(R.layout.act_main_tab, 0, false);
        mChatContent = findViewById(R.id.main_tab_content);
        mSettingsList = findViewById(R.id.main_tab_settings_list);
        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up first to avoid adding a second one. commitNow attaches it before updateToolbar reads
        // its title.
        mChatTab = (ChatFragment) getSupportFragmentManager().findFragmentById(R.id.main_tab_content);
        if (mChatTab == null) {
            mChatTab = ChatFragment.newInstance(mCurrentHolder, mUser);
            getSupportFragmentManager().beginTransaction().add(R.id.main_tab_content, mChatTab).commitNow();
        }
        String[] titles = new String[SETTINGS.length];
        for (int i = 0; i < SETTINGS.length; i++) {
            titles[i] = getString(SETTINGS[i]);
        }
        mSettingsList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        // position indexes SETTINGS directly, because titles was built in the same order.
        mSettingsList.setOnItemClickListener((parent, view, position, id) -> openSetting(SETTINGS[position]));
        findViewById(R.id.main_tab_chat).setOnClickListener(v -> showTab(true));
        findViewById(R.id.main_tab_settings).setOnClickListener(v -> showTab(false));
        IntentFilter filter = new IntentFilter("com.brasavel.capsule.REFRESH_DEVICE_LIST");
        filter.addAction("showaddfllowdialog");
        // Registered here and unregistered in onDestroy, so refreshes arrive even while the
        // activity is in the back stack.
        registerReceiver(mReceiver, filter);
        updateToolbar();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only a real change of id refreshes the chat tab; an intent naming the same watch again
        // leaves it alone.
        HolderBean previous = mCurrentHolder;
        selectHolder(intent);
        if (mCurrentHolder != null && (previous == null || previous.getHolderId() != mCurrentHolder.getHolderId())) {
            onHolderChanged();
        }
        // cmd 2 shows chat; any other value leaves the visible tab as it is.
        if (intent.getIntExtra("cmd", -1) == 2) {
            showTab(true);
        }
    }

    private void selectHolder(Intent intent) {
        // 0 means the extra is absent. An id that is not stored is ignored, and the existing mark,
        // or the lowest id, decides the current watch.
        long holderId = intent.getLongExtra("holderId", 0);
        if (holderId != 0 && DBAdapter.getHolderById(this, holderId) != null) {
            DBAdapter.setCurrentHolder(this, holderId);
        }
        mCurrentHolder = DBAdapter.getCurrentHolder(this);
    }

    private void onHolderChanged() {
        if (mChatTab != null) {
            // mChatTab is null when onCreate returned before building the screen.
            mChatTab.onUpdate(mCurrentHolder);
        }
        updateToolbar();
    }

    /** Hiding the chat fragment (not only its frame) lets it stop playing and fetch when shown again. */
    private void showTab(boolean chat) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        (chat ? ft.show(mChatTab) : ft.hide(mChatTab)).commitNowAllowingStateLoss();
        mChatContent.setVisibility(chat ? View.VISIBLE : View.GONE);
        mSettingsList.setVisibility(chat ? View.GONE : View.VISIBLE);
        updateToolbar();
    }

    /** Each screen gets the watch as last stored, since a setting screen may have changed it. */
    private void openSetting(int titleRes) {
        mCurrentHolder = DBAdapter.getCurrentHolder(this);
        Intent intent;
        if (titleRes == R.string.add_watch) {
            App.showAddCapsule(this);
            return;
        } else if (titleRes == R.string.detail_jbxx) {
            intent = new Intent(this, ModifyHolderBaseInfoActivity.class);
        } else if (titleRes == R.string.advanced) {
            intent = new Intent(this, SetWatchModelActivity.class);
        } else if (titleRes == R.string.clock_list) {
            intent = new Intent(this, ClockListActivity.class);
        } else if (titleRes == R.string.off_alarm_title) {
            intent = new Intent(this, FallOffActivity.class);
        } else if (titleRes == R.string.set_frag_motor_pattern) {
            intent = new Intent(this, SportRemindActivity.class);
        } else if (titleRes == R.string.security_setting) {
            // Zones are fetched first, and chooseZone opens from onApiResult only when the call
            // succeeds.
            SWHttpApi.getSecurityZoneList(this, mCurrentHolder.getHolderId());
            return;
        } else {
            // The stored member type for this watch, or -1, goes to the picker; the choice comes
            // back in onActivityResult.
            startActivityForResult(new Intent(this, EditTypeActivity.class)
                    .putExtra("type", Hawk.get(memberTypeKey(), -1)), REQUEST_MEMBER_TYPE);
            return;
        }
        startActivity(intent.putExtra("current_user", mUser).putExtra("current_holder", mCurrentHolder));
    }

    /** The watch's zones, each opening its own view, and a last row that adds a new zone. */
    private void chooseZone(List<SecurityZoneBean> zones) {
        // One extra slot holds the add row. With 2 zones, names has 3 entries, and index 2 adds a
        // zone.
        String[] names = new String[zones.size() + 1];
        for (int i = 0; i < zones.size(); i++) {
            names[i] = zones.get(i).getRailName();
        }
        names[zones.size()] = getString(R.string.add_security_setting);
        new AlertDialog.Builder(this).setTitle(R.string.security_setting).setItems(names, (dialog, which) -> {
            Intent intent = new Intent(this, SecurityZoneSetActivity.class)
                    .putExtra(SecurityZoneSetActivity.EXTRA_HOLDER, mCurrentHolder);
            if (which < zones.size()) {
                // Leaving out EXTRA_ZONE tells the screen to create a new zone.
                intent.putExtra(SecurityZoneSetActivity.EXTRA_ZONE, zones.get(which));
            }
            startActivity(intent.putExtra("current_user", mUser).putExtra("current_holder", mCurrentHolder));
        }).show();
    }

    private String memberTypeKey() {
        // A separate key per watch, e.g. holder 15 gives "member_type_15", so each watch keeps its
        // own type.
        return "member_type_" + mCurrentHolder.getHolderId();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 112 stores the choice; any other result leaves the stored type
        // unchanged.
        if (requestCode == REQUEST_MEMBER_TYPE && resultCode == 112) {
            Hawk.put(memberTypeKey(), data.getIntExtra("back_type", -1));
        }
    }

    /** The title is the chat tab's title, or the current watch's name. */
    public void updateToolbar() {
        // With the settings list shown, the title is the settings string; with chat shown, it is
        // the fragment's title id.
        int titleRes = mChatTab == null || mChatContent.getVisibility() != View.VISIBLE ? R.string.settings
                : mChatTab.getTitleRes();
        setTitle(titleRes == -1 ? mCurrentHolder.getHolderName() : getString(titleRes));
    }

    public void setTabVisibility(int visibility) {
        // Shows or hides the tab bar only; the visible tab stays the same.
        findViewById(R.id.main_tab_bar).setVisibility(visibility);
    }

    public HolderBean getmCurrentHolder() {
        return mCurrentHolder;
    }

    public boolean isChatFragmentVisibale() {
        // True only while the chat frame is shown and the activity is resumed, so a paused
        // activity gives false.
        return mChatTab != null && mChatContent.getVisibility() == View.VISIBLE
                && getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onApiResult(boolean success, String message, ApiEnum api, ReturnBean<?> result, Object tag) {
        // The zone list is handled here; the check below then returns, because the api differs.
        if (success && api == ApiEnum.GET_SECURITY_ZONE_LIST) {
            chooseZone((List<SecurityZoneBean>) result.getObject());
        }
        if (!success || api != ApiEnum.GET_HOLDER_LIST) {
            return;
        }
        // The mark stays on the same id if that watch is kept. If it was removed, getCurrentHolder
        // picks the lowest id, which counts as a change below.
        DBAdapter.saveHolders(this, (List<HolderBean>) result.getObject());
        HolderBean previous = mCurrentHolder;
        mCurrentHolder = DBAdapter.getCurrentHolder(this);
        // An empty list leaves no watch, so the add screen opens and this screen closes.
        if (mCurrentHolder == null) {
            App.showAddCapsule(this);
            finish();
        } else if (previous.getHolderId() != mCurrentHolder.getHolderId()) {
            onHolderChanged();
        } else {
            updateToolbar();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mSettingsList is set only on the full onCreate path, which is also the only path that
        // registers the receiver.
        if (mSettingsList != null) {
            unregisterReceiver(mReceiver);
        }
    }
}
