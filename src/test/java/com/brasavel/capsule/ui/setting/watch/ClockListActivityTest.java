/*
 * Robolectric tests for the alarm list and its editor, run against an in-process WatchService
 * whose watch.alarms list of JSON objects is the stored copy that the tests seed and check. Each
 * test seeds alarms with addAlarm and opens the list with a HolderBean whose isAdmin decides
 * whether adding, editing, switching and deleting are offered. It then acts on rows and compares
 * the row texts with watch.alarms. The list starts the editor for a result, and Robolectric only
 * records that start, so edit builds the editor from the started intent, saves it and passes its
 * result back to the list. Loading and saving go through the service asynchronously, so checks
 * after a change poll with waitFor.
 */
package com.brasavel.capsule.ui.setting.watch;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.utils.MD5;
import com.brasavel.watchservice.WatchService;
import com.brasavel.widget.CustomAlertDialog;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.function.Consumer;

/** Alarms. */
@RunWith(RobolectricTestRunner.class)
public class ClockListActivityTest {

    private WatchService service;
    private WatchService.Watch watch;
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
     * Writes an alarm straight into the service's store. alarmId is 1000 plus the current count,
     * so the ids run 1000, 1001 and so on. The time is today at the given hour with minute zero.
     * repeatExpression holds seven flags starting at Sunday: "0100100" reads as "Mon Thu",
     * "1000010" as "Fri Sun", and with repeatFlag 0 no days are shown.
     */
    private void addAlarm(String name, int hour, String repeat, int repeatFlag) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        JsonObject a = new JsonObject();
        a.addProperty("alarmId", 1000 + watch.alarms.size());
        a.addProperty("alarmName", name);
        a.addProperty("alarmTime", c.getTimeInMillis());
        a.addProperty("repeatExpression", repeat);
        a.addProperty("repeatFlag", repeatFlag);
        a.addProperty("status", true);
        watch.alarms.add(a);
    }

    /**
     * The holder JSON carries only holderId and isAdmin, where 1 means admin. The method returns
     * once the adapter holds the expected number of alarms, since they load asynchronously.
     */
    private ClockListActivity open(int isAdmin, int alarms) {
        HolderBean holder = new Gson().fromJson("{\"holderId\":" + watch.holderId + ",\"isAdmin\":" + isAdmin + "}",
                HolderBean.class);
        ClockListActivity list = Robolectric.buildActivity(ClockListActivity.class, new Intent()
                .putExtra("current_user", user).putExtra("current_holder", holder)).setup().get();
        waitFor("the alarms", () -> listView(list).getAdapter().getCount() == alarms);
        return list;
    }

    private static ListView listView(ClockListActivity list) {
        return list.findViewById(R.id.listView);
    }

    /**
     * Asks the adapter for a new row with no view to reuse, so it also reads positions that are
     * not laid out in the ListView.
     */
    private static String detail(ClockListActivity list, int position) {
        return text(listView(list).getAdapter().getView(position, null, listView(list)), R.id.clock_list_tv_detail);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Opens the editor the list started, lets edit change it, saves and hands the result back. */
    private static void edit(ClockListActivity list, Consumer<ClockSettingActivity> edit) {
        // Takes, and so consumes, the intent the list started for a result; each edit needs a new
        // start from the list.
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        ClockSettingActivity setting = Robolectric.buildActivity(ClockSettingActivity.class, started.intent).setup().get();
        edit.accept(setting);
        setting.findViewById(R.id.act_abs_btn_right).performClick();
        shadowOf(list).receiveResult(started.intent, shadowOf(setting).getResultCode(),
                shadowOf(setting).getResultIntent());
    }

    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /** Drags the row from the right edge to the left, then taps where its menu shows. */
    private static void swipeAndTapMenu(ListView listView, View row) {
        // y is the row's vertical middle and x starts five pixels in from the right edge. The drag
        // moves left by 60 pixels, then to x = 5, and lifts; a second tap at the right edge lands
        // where the revealed menu sits.
        float y = row.getTop() + row.getHeight() / 2f, right = listView.getWidth() - 5;
        touch(listView, MotionEvent.ACTION_DOWN, right, y);
        touch(listView, MotionEvent.ACTION_MOVE, right - 60, y);
        touch(listView, MotionEvent.ACTION_MOVE, 5, y);
        touch(listView, MotionEvent.ACTION_UP, 5, y);
        touch(listView, MotionEvent.ACTION_DOWN, right, y);
        touch(listView, MotionEvent.ACTION_UP, right, y);
    }

    @Test
    public void adminListsAddsEditsSwitchesAndDeletesAlarms() {
        addAlarm("School", 0, "0100100", 1);
        ClockListActivity list = open(1, 1);
        ListView listView = listView(list);
        waitFor("the row", () -> listView.getChildCount() == 1);
        // Hour 0 shows as "00:00", and "0100100" appears after the name as "Mon Thu " with a
        // trailing space.
        assertEquals("00:00", text(listView.getChildAt(0), R.id.clock_list_tv_time));
        assertEquals("School , Mon Thu ", text(listView.getChildAt(0), R.id.clock_list_tv_detail));

        list.findViewById(R.id.act_abs_btn_right).performClick();
        edit(list, setting -> {
            ((EditText) setting.findViewById(R.id.clock_set_edt_tag)).setText("Piano");
            // Checkbox 6 is Sunday in the editor's Monday-first order, so the new alarm is stored
            // Sunday-first as "1000000".
            setting.findViewById(R.id.watch_set_rang_chk6).performClick();
        });
        waitFor("the new alarm", () -> listView.getChildCount() == 2);
        assertEquals("Piano", watch.alarms.get(1).get("alarmName").getAsString());
        assertEquals("1000000", watch.alarms.get(1).get("repeatExpression").getAsString());

        listView.performItemClick(listView.getChildAt(0), 0, 0);
        // Changing only the name keeps the stored repeat days.
        edit(list, setting -> ((EditText) setting.findViewById(R.id.clock_set_edt_tag)).setText("Gym"));
        waitFor("the edit", () -> text(listView.getChildAt(0), R.id.clock_list_tv_detail).startsWith("Gym , Mon Thu"));
        assertEquals("Gym", watch.alarms.get(0).get("alarmName").getAsString());
        assertEquals("0100100", watch.alarms.get(0).get("repeatExpression").getAsString());

        listView.getChildAt(0).findViewById(R.id.clock_list_chk_onoff).performClick();
        // The switch shows a dialog; once that dialog is no longer showing, the stored status
        // reads off.
        waitFor("the switch", () -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(watch.alarms.get(0).get("status").getAsBoolean());

        swipeAndTapMenu(listView, listView.getChildAt(0));
        CustomAlertDialog dialog = (CustomAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The right button confirms the delete; School goes, and Piano moves to index 0 in both
        // the list and the store.
        dialog.onRightBtnClick();
        waitFor("the deletion", () -> listView.getChildCount() == 1);
        assertEquals("Piano", watch.alarms.get(0).get("alarmName").getAsString());
        assertEquals(1, watch.alarms.size());
    }

    @Test
    public void repeatDaysRotateToMondayFirstAndBackAndReadAsText() {
        addAlarm("A", 1, "0111110", 1);
        addAlarm("B", 2, "1111111", 1);
        addAlarm("C", 3, "1000001", 1);
        addAlarm("D", 4, "1000010", 1);
        addAlarm("E", 5, "1000010", 0);
        ClockListActivity list = open(1, 5);
        // Sunday-first "0111110" reads as Weekdays, all ones as Every day and "1000001" (Sunday
        // and Saturday) as Weekends. "1000010" reads as "Fri Sun " in Monday-first order, and E
        // shows only its name because its repeatFlag is 0.
        assertEquals("A , Weekdays", detail(list, 0));
        assertEquals("B , Every day", detail(list, 1));
        assertEquals("C , Weekends", detail(list, 2));
        assertEquals("D , Fri Sun ", detail(list, 3));
        assertEquals("E", detail(list, 4));

        // an editor left without saving changes nothing, and a later save keeps the stored days
        listView(list).performItemClick(null, 2, 2);
        // Leaving the editor by the left button sends nothing the list acts on, and the row stays
        // as it was.
        Robolectric.buildActivity(ClockSettingActivity.class, shadowOf(list).getNextStartedActivityForResult().intent)
                .setup().get().findViewById(R.id.act_abs_btn_left).performClick();
        assertEquals("C , Weekends", detail(list, 2));
        listView(list).performItemClick(null, 2, 2);
        edit(list, setting -> {
            for (int i = 0; i < 7; i++) {
                CheckBox day = setting.findViewById(setting.getResources().getIdentifier(
                        "watch_set_rang_chk" + i, "id", setting.getPackageName()));
                // Stored "1000001" is shown Monday-first, so only checkboxes 5 and 6, Saturday and
                // Sunday, are checked.
                assertEquals("day " + i, i >= 5, day.isChecked());
            }
            EditText name = setting.findViewById(R.id.clock_set_edt_tag);
            name.setText("");
            setting.findViewById(R.id.act_abs_btn_right).performClick();
            // An empty name is refused with a toast and the editor stays open; the name is then
            // set so edit's own save goes through.
            assertEquals(setting.getString(R.string.please_input_clock_tag), ShadowToast.getTextOfLatestToast());
            assertFalse(setting.isFinishing());
            name.setText("C2");
        });
        waitFor("the edit", () -> "C2".equals(watch.alarms.get(2).get("alarmName").getAsString()));
        // The days come back in the stored Sunday-first form.
        assertEquals("1000001", watch.alarms.get(2).get("repeatExpression").getAsString());
    }

    @Test
    public void addingStopsAtFiveAlarmsAndIsForAdminsOnly() {
        for (int i = 0; i < 4; i++) {
            addAlarm("A" + i, i, "0000000", 0);
        }
        ClockListActivity list = open(1, 4);
        View add = list.findViewById(R.id.act_abs_btn_right);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        edit(list, setting -> { });
        // Saving the editor untouched still adds an alarm, and at five alarms the add button
        // becomes INVISIBLE.
        waitFor("the fifth alarm", () -> listView(list).getAdapter().getCount() == 5);
        assertEquals(View.INVISIBLE, add.getVisibility());
        // an answer with no list object reads as no alarms
        list.onApiResult(true, "ok", ApiEnum.HOLDERALARM_GET, new ReturnBean<>(), null);
        assertEquals(0, listView(list).getAdapter().getCount());
        assertEquals(View.VISIBLE, add.getVisibility());

        // With isAdmin 0 the add button is hidden, and a row click or swipe starts no editor,
        // shows no delete dialog and leaves the row unmoved.
        ClockListActivity other = open(0, 5);
        ListView listView = listView(other);
        waitFor("the rows", () -> listView.getChildCount() > 0);
        assertEquals(View.INVISIBLE, other.findViewById(R.id.act_abs_btn_right).getVisibility());
        shadowOf(other).clearNextStartedActivities();
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        swipeAndTapMenu(listView, listView.getChildAt(0));
        assertNull(shadowOf(other).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog() instanceof CustomAlertDialog);
        assertEquals(0f, listView.getChildAt(0).getTranslationX(), 0);
    }
}
