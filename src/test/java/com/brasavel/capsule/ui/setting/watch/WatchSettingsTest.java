/*
 * Checks the watch settings screens against a WatchService started for each test, with one watch
 * bound to an account whose password is given as an MD5 hash and then logged in. Screens get the
 * logged-in user and a holder JSON through intent extras. The tests set the watch's fields before
 * opening a screen to control what it fetches, then read those fields or the service's commands
 * list to see what was written. Requests that show a progress dialog are awaited through
 * answered(). Covered are the sound mode and remote shutdown, the fall-off alarm, the move and
 * rest reminders, and the member type picker.
 */
package com.brasavel.capsule.ui.setting.watch;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.utils.MD5;
import com.brasavel.watchservice.WatchService;
import com.brasavel.widget.wheel.WheelView;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

/** Watch mode and power, fall-off alarm, reminders, member type. */
@RunWith(RobolectricTestRunner.class)
public class WatchSettingsTest {

    /**
     * Started in setUp and stopped in tearDown; its commands list holds the commands the screens
     * send, as strings such as "shutdown" with the holder id.
     */
    private WatchService service;
    private WatchService.Watch watch;
    /**
     * The user returned by login, passed to each screen as the current_user extra.
     */
    private User user;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        WatchService.Account account = service.addAccount("ann@example.com", MD5.MD5Hash("secret"), "5551234");
        watch = service.addWatch("860000000000001", "Mia", "18");
        service.bind(watch, account, true);
        user = TestSupport.login(service, account);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Holder for the bound watch with device type 18; isAdmin is 1 or 0, and both reminders start
     * as the string "false", which the reminder tests later expect to become "true".
     */
    private HolderBean holder(int isAdmin) {
        return new Gson().fromJson("{\"holderId\":" + watch.holderId + ",\"devicetype\":\"18\",\"isAdmin\":"
                + isAdmin + ",\"isMoveRemind\":\"false\",\"staticOpen\":\"false\"}", HolderBean.class);
    }

    /**
     * The extras use the literal keys current_user and current_holder, which the screens under
     * test read.
     */
    private <T extends Activity> T start(Class<T> screen, int isAdmin) {
        return Robolectric.buildActivity(screen, new Intent().putExtra("current_user", user)
                .putExtra("current_holder", holder(isAdmin))).setup().get();
    }

    /** The check box of a SuperTextView row. */
    private static CheckBox box(Activity activity, int id) {
        // Casts the row's second child, so it relies on the check box sitting at index 1.
        return (CheckBox) ((ViewGroup) activity.findViewById(id)).getChildAt(1);
    }

    /** Waits until the answer to the request that showed the progress dialog came. */
    private static void answered() {
        // Polls the latest dialog, so it must be called only after a request has shown one; it
        // returns once that dialog is dismissed.
        waitFor("the answer", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private SetWatchModelActivity loadedModel(int audioTypes) {
        // Set before the screen starts, so the mode it fetches on opening is this code.
        watch.audioTypes = audioTypes;
        SetWatchModelActivity activity = start(SetWatchModelActivity.class, 1);
        answered();
        return activity;
    }

    @Test
    public void modeIsReadAndWrittenAndShutdownConfirmed() {
        // With UNVIBRATION_MUTE the screen shows vibration off and mute on; turning vibration on
        // is expected to store VIBRATION_MUTE.
        SetWatchModelActivity activity = loadedModel(SetWatchModelActivity.UNVIBRATION_MUTE);
        assertFalse(box(activity, R.id.set_vibration).isChecked());
        assertTrue(box(activity, R.id.set_mute).isChecked());
        box(activity, R.id.set_vibration).performClick();
        answered();
        assertEquals(SetWatchModelActivity.VIBRATION_MUTE, watch.audioTypes);

        activity.findViewById(R.id.set_remote_shutdown).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_determine).performClick();
        // The wait holds only when the commands list is exactly this one entry, so the mode change
        // above is not expected among the recorded commands.
        waitFor("the shutdown", () -> service.commands.equals(Collections.singletonList("shutdown " + watch.holderId)));
    }

    @Test
    public void audioTypeCodesMapToBothSwitches() {
        // code read, vibration shown, mute shown, code sent when mute is flipped
        int[][] cases = {{1, 1, 0, 2}, {2, 1, 1, 1}, {3, 0, 1, 4}, {4, 0, 0, 3}, {0, 0, 0, 3}};
        // For example, code 1 shows vibration on and mute off, and flipping mute yields 2, both
        // on; codes 0 and 4 both show both off and flip to 3.
        for (int[] c : cases) {
            // Each case opens a fresh screen, with the watch's code set before it starts.
            SetWatchModelActivity activity = loadedModel(c[0]);
            assertEquals("vibration " + c[0], c[1] == 1, box(activity, R.id.set_vibration).isChecked());
            assertEquals("mute " + c[0], c[2] == 1, box(activity, R.id.set_mute).isChecked());
            box(activity, R.id.set_mute).performClick();
            answered();
            assertEquals("sent for " + c[0], c[3], watch.audioTypes);
        }
    }

    @Test
    public void fallOffSwitchShowsAndWritesParameter5() {
        // Set before opening so the fetched alarm value is on.
        watch.deviceOffAlarm = true;
        CheckBox box = start(FallOffActivity.class, 1).findViewById(R.id.shutdown_chk_onoff);
        // showing the fetched value writes it back
        waitFor("the switch", () -> service.commands.size() == 1);
        // The box shows the fetched value once the write-back is recorded as the first command.
        assertTrue(box.isChecked());
        box.performClick();
        waitFor("parameter 5", () -> !watch.deviceOffAlarm);
        // Turning the box off is the second recorded command, carrying the value false and the
        // holder id.
        assertEquals("param5 false " + watch.holderId, service.commands.get(1));
    }

    @Test
    public void remindersFlipAndTheRestRangeIsSaved() {
        // The holder is stored locally because the reminder's new value is checked in the local
        // database as well as on the watch.
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(holder(1)));
        SportRemindActivity activity = start(SportRemindActivity.class, 1);
        activity.findViewById(R.id.ck_sport).performClick();
        // The move reminder is expected as the string "true" in both the local holder and the
        // watch.
        waitFor("the move reminder", () -> "true".equals(DBAdapter.getHolderById(activity, watch.holderId)
                .getIsMoveRemind()));
        assertEquals("true", watch.isMoveRemind);

        activity.findViewById(R.id.ck_static).performClick();
        waitFor("the rest reminder", () -> "true".equals(DBAdapter.getHolderById(activity, watch.holderId)
                .getStaticOpen()));
        assertEquals("true", watch.staticOpen);
        // Turning the rest reminder on without a range stores the whole day, 00:00 to 23:59, and
        // shows the range row.
        assertEquals("00:00-23:59", watch.startHours + "-" + watch.endHours);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.static_time_layout).getVisibility());

        activity.findViewById(R.id.static_time_layout).performClick();
        // In this dialog the wheel position is the hour, so items 22 and 6 give a range that runs
        // past midnight, 22:00 to 06:00.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.start_time)).setCurrentItem(22);
        ((WheelView) dialog.findViewById(R.id.end_time)).setCurrentItem(6);
        dialog.findViewById(R.id.btn_add).performClick();
        // The end hour is awaited first and the start checked after, since both come from the same
        // save.
        waitFor("the range", () -> "06:00".equals(watch.endHours));
        assertEquals("22:00", watch.startHours);
        assertEquals(activity.getString(R.string.set_disturb_time1, "22:00", "06:00"),
                ((TextView) activity.findViewById(R.id.tv_static_time)).getText().toString());

        // A non-admin holder whose start hour is the string "null" is opened without a
        // current_user extra.
        HolderBean unset = holder(0);
        unset.setStartHours("null");
        unset.setEndHours("06:00");
        SportRemindActivity member = Robolectric.buildActivity(SportRemindActivity.class,
                new Intent().putExtra("current_holder", unset)).setup().get();
        // Both reminder boxes are disabled for a non-admin.
        assertFalse(member.findViewById(R.id.ck_sport).isEnabled());
        assertFalse(member.findViewById(R.id.ck_static).isEnabled());
        // With an unset start, the whole-day range is shown even though an end hour is given.
        assertEquals("00:00-23:59", ((TextView) member.findViewById(R.id.tv_static_time)).getText().toString());
    }

    /** Opens "Activity reminder" from the main screen, the intent passed through a Parcel as Android does. */
    private static SportRemindActivity openReminders(MainTabActivity main) {
        ((ListView) main.findViewById(R.id.main_tab_settings_list)).performItemClick(null, 4, 0);
        // The started intent is written to a Parcel and read back, so the screen gets extras
        // rebuilt from their parcel form rather than the objects the main screen put in.
        Parcel parcel = Parcel.obtain();
        shadowOf(main).getNextStartedActivity().writeToParcel(parcel, 0);
        // Rewinds so that createFromParcel reads from the start.
        parcel.setDataPosition(0);
        return Robolectric.buildActivity(SportRemindActivity.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
    }

    @Test
    public void aReopenedSettingShowsTheWatchAsLastStored() {
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(holder(1)));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        SportRemindActivity first = openReminders(main);
        first.findViewById(R.id.ck_sport).performClick();
        waitFor("the move reminder", () -> "true".equals(DBAdapter.getHolderById(first, watch.holderId)
                .getIsMoveRemind()));
        // After the first screen finishes, the row is opened again from the same main screen, and
        // the box must show the move reminder as the first screen stored it.
        first.finish();
        assertTrue(((CheckBox) openReminders(main).findViewById(R.id.ck_sport)).isChecked());
    }

    @Test
    public void memberTypeIsChosenAndHandedBack() {
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(holder(1)));
        // Type 0 is the type shown as chosen on opening.
        EditTypeActivity activity = Robolectric.buildActivity(EditTypeActivity.class,
                new Intent().putExtra("type", 0)).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_type0).getVisibility());
        assertEquals(activity.getString(R.string.member_type0),
                ((TextView) activity.findViewById(R.id.tv_type)).getText().toString());
        activity.findViewById(R.id.layout_type1).performClick();
        // Choosing type 1 hides the check mark of type 0.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_type0).getVisibility());
        activity.findViewById(R.id.act_abs_btn_right).performClick();
        // Confirming returns result code 112 with the chosen type in back_type and finishes the
        // screen.
        assertEquals(112, shadowOf(activity).getResultCode());
        assertEquals(1, shadowOf(activity).getResultIntent().getIntExtra("back_type", -1));
        assertTrue(activity.isFinishing());
    }
}
