/*
 * Drives the safe-zone screen under Robolectric against a WatchService started for each test, in
 * which one watch is bound to a logged-in account; a saved zone lands as JSON in the watch's zones
 * list, which the tests read back. A screen started by another is built by hand from the intent
 * Robolectric recorded, and results are fed back with receiveResult. Geocoder lookups are answered
 * by the shadow below, so any tap on the map resolves to the same address. The tests cover adding,
 * showing and editing a zone, the main screen's zone list, a save without a centre and a viewer
 * without admin rights.
 */
package com.brasavel.capsule.ui.setting.watch;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.SecurityZoneBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.watchservice.WatchService;
import com.brasavel.widget.wheel.WheelView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** Safety zones. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SecurityZoneSetActivityTest.AddressShadow.class)
public class SecurityZoneSetActivityTest {

    /** Every Geocoder finds one address. */
    @Implements(Geocoder.class)
    public static class AddressShadow {
        /**
         * Ignores the coordinates and the maximum count and returns a single US address whose
         * first line is "1 Main St", which the tests then wait to see in the address field.
         */
        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, "1 Main St");
            return Collections.singletonList(address);
        }
    }

    /**
     * Started anew in setUp and stopped in tearDown, so no test sees data left by another.
     */
    private WatchService service;
    /**
     * The one watch bound in setUp; its zones list is where a saved zone is expected to appear as
     * a JSON object.
     */
    private WatchService.Watch watch;

    @Before
    public void setUp() throws Exception {
        // The account and the watch are created and bound before login; bind needs both to exist
        // first.
        service = TestSupport.startService();
        WatchService.Account account = service.addAccount("ann@example.com", "pw", "5551234");
        watch = service.addWatch("860000000000001", "Mia", "18");
        service.bind(watch, account, true);
        TestSupport.login(service, account);
        // Grants fine location so that reading the last known position a test sets is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * Starts the zone screen for the bound watch: isAdmin is 1 for an admin and 0 for a viewer. A
     * null zone opens the screen for a new zone, while a zone JSON, such as an entry of
     * watch.zones, is turned into a SecurityZoneBean and passed so the screen shows it.
     */
    private SecurityZoneSetActivity open(int isAdmin, JsonObject zone) {
        HolderBean holder = new Gson().fromJson("{\"holderId\":" + watch.holderId + ",\"holderName\":\"Mia\","
                + "\"isAdmin\":" + isAdmin + "}", HolderBean.class);
        Intent intent = new Intent().putExtra(SecurityZoneSetActivity.EXTRA_HOLDER, holder);
        if (zone != null) {
            intent.putExtra(SecurityZoneSetActivity.EXTRA_ZONE, new Gson().fromJson(zone, SecurityZoneBean.class));
        }
        // setup() runs the screen through create, start and resume, so a dialog it shows on
        // opening is already the latest dialog when this returns.
        return Robolectric.buildActivity(SecurityZoneSetActivity.class, intent).setup().get();
    }

    private static MapView map(Activity activity) {
        // The map is expected as the first child of the content layout, so this cast breaks if the
        // layout puts anything before it.
        return (MapView) ((ViewGroup) activity.findViewById(R.id.sec_zone_layout_content)).getChildAt(0);
    }

    private static void tapMapCentre(Activity activity) {
        MapView map = map(activity);
        // Down and up share one time stamp and the map's middle point, so the pair reads as a
        // single tap at the centre rather than a press or a drag.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.dispatchTouchEvent(MotionEvent.obtain(t, t, action, map.getWidth() / 2f, map.getHeight() / 2f, 0));
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void adminAddsAZoneThenOpensAndEditsIt() {
        // The last known GPS fix is set before opening, and the zone is later expected to be saved
        // at exactly these coordinates after a tap at the map's middle.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(41.01);
        here.setLongitude(28.97);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SecurityZoneSetActivity activity = open(1, null);

        // A new zone opens with a name dialog; its second preset button gives the name "School"
        // once the right button confirms it.
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        nameDialog.findViewById(R.id.dialog_edit_zone_btn_home2).performClick();
        nameDialog.findViewById(R.id.btn_alert_right).performClick();
        assertEquals("School", text(activity, R.id.sec_zone_tv_name));
        tapMapCentre(activity);
        // The address is filled in from the Geocoder shadow after the tap, so the test waits for
        // it instead of reading it at once.
        waitFor("the address", () -> "1 Main St".equals(text(activity, R.id.sec_zone_tv_address)));
        ((SeekBar) activity.findViewById(R.id.sec_zone_seekbar_radius)).setProgress(400);
        // Progress 400 is expected to read 600m, and later progress 800 saves 1000, so the shown
        // and saved radius is the bar's progress plus 200.
        assertEquals("600m", text(activity, R.id.sec_zone_tv_right));

        activity.findViewById(R.id.sec_zone_layout_time).performClick();
        // Robolectric does not start the next screen itself, so the intent it recorded is used to
        // build the time screen by hand.
        Intent timeIntent = shadowOf(activity).getNextStartedActivity();
        SecurityZoneTimeSettingActivity time = Robolectric.buildActivity(SecurityZoneTimeSettingActivity.class,
                timeIntent).setup().get();
        time.findViewById(R.id.zone_set_time_layout).performClick();
        // In the range dialog the wheel position is the hour, so items 9 and 17 give 09:00 and
        // 17:00.
        Dialog range = ShadowDialog.getLatestDialog();
        ((WheelView) range.findViewById(R.id.time_range_wheel_start)).setCurrentItem(9);
        ((WheelView) range.findViewById(R.id.time_range_wheel_end)).setCurrentItem(17);
        range.findViewById(R.id.time_range_btn_ok).performClick();
        assertEquals("09:00-17:00", text(time, R.id.security_set_time));
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk5)).setChecked(false);
        ((CheckBox) time.findViewById(R.id.security_set_rang_chk6)).setChecked(false);
        // With the last two day boxes cleared, the right button finishes the time screen with a
        // result that the next line hands back to the zone screen as its activity result.
        time.findViewById(R.id.act_abs_btn_right).performClick();
        shadowOf(activity).receiveResult(timeIntent, shadowOf(time).getResultCode(), shadowOf(time).getResultIntent());
        // The summary lists only the five days still ticked, after the time range.
        assertEquals("09:00-17:00 , Mon Tue Wed Thu Fri ", text(activity, R.id.sec_zone_tv_repeat_time));

        // Saves the new zone; the test waits for the screen to finish before reading the watch's
        // zones.
        activity.findViewById(R.id.act_abs_btn_right).performClick();
        waitFor("the new zone", activity::isFinishing);
        assertEquals(1, watch.zones.size());
        JsonObject zone = watch.zones.get(0);
        assertEquals("School", zone.get("railName").getAsString());
        assertEquals("1 Main St", zone.get("address").getAsString());
        assertEquals(41.01, zone.get("latitude").getAsDouble(), 1e-9);
        assertEquals(28.97, zone.get("longitude").getAsDouble(), 1e-9);
        assertEquals(600, zone.get("radius").getAsInt());
        // Seven flags with the middle five set, matching Mon to Fri in the summary, and the two
        // cleared days as the first and last flags.
        assertEquals("0111110", zone.get("weekTime").getAsString());
        assertEquals("09:00", zone.get("startHours").getAsString());
        assertEquals("17:00", zone.get("endHours").getAsString());

        // The stored JSON is reopened as an admin to check that each saved field shows again and
        // is drawn on the map.
        SecurityZoneSetActivity shown = open(1, zone);
        assertEquals("School", text(shown, R.id.sec_zone_tv_name));
        assertEquals("1 Main St", text(shown, R.id.sec_zone_tv_address));
        assertEquals("09:00-17:00 , Mon Tue Wed Thu Fri ", text(shown, R.id.sec_zone_tv_repeat_time));
        GoogleMap[] drawn = new GoogleMap[1];
        // getMapAsync hands over the map once it is ready; the one-element array lets the lambda
        // store it for the wait that follows.
        map(shown).getMapAsync(m -> drawn[0] = m);
        waitFor("the map", () -> drawn[0] != null);
        // The saved centre and radius are expected on the first circle and the first marker, with
        // the camera on the same point.
        CircleOptions circle = drawn[0].circles.get(0);
        assertEquals(41.01, circle.getCenter().latitude, 1e-9);
        assertEquals(600, circle.getRadius(), 0);
        assertEquals(28.97, drawn[0].markers.get(0).getPosition().longitude, 1e-9);
        assertEquals(41.01, drawn[0].getCameraPosition().target.latitude, 1e-9);

        // An opened zone takes two taps of the right button: the radius is changed between them,
        // and only after the second does the test wait for the screen to finish.
        shown.findViewById(R.id.act_abs_btn_right).performClick();
        ((SeekBar) shown.findViewById(R.id.sec_zone_seekbar_radius)).setProgress(800);
        shown.findViewById(R.id.act_abs_btn_right).performClick();
        waitFor("the edit", shown::isFinishing);
        assertEquals(1, watch.zones.size());
        // The same barrierId and a count of one show that the edit replaced the zone instead of
        // adding a second; progress 800 gives 1000 by the plus-200 rule.
        assertEquals(zone.get("barrierId"), watch.zones.get(0).get("barrierId"));
        assertEquals(1000, watch.zones.get(0).get("radius").getAsInt());
    }

    /** Taps the main screen's "Safe zone" row and waits for the list of the watch's zones. */
    private static AlertDialog zoneList(MainTabActivity main) {
        // Kept so the wait below can tell a newly shown dialog from one left by an earlier step;
        // the comparison is by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        ((ListView) main.findViewById(R.id.main_tab_settings_list)).performItemClick(null, 5, 0);
        waitFor("the zone list", () -> ShadowDialog.getLatestDialog() != before);
        // The new dialog is expected to be an AlertDialog whose items are the zone names followed
        // by the add entry.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Picks a row of the list and opens the zone screen it starts; a new zone gets a name and a centre. */
    private static SecurityZoneSetActivity pick(MainTabActivity main, AlertDialog list, int row, int nameButton) {
        // Clicking a row makes the main screen start the zone screen, whose recorded intent is
        // then built by hand.
        shadowOf(list).clickOnItem(row);
        SecurityZoneSetActivity zone = Robolectric.buildActivity(SecurityZoneSetActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // A nameButton of 0 means an existing zone was picked, so the name dialog and the centre
        // tap are skipped.
        if (nameButton != 0) {
            Dialog nameDialog = ShadowDialog.getLatestDialog();
            nameDialog.findViewById(nameButton).performClick();
            nameDialog.findViewById(R.id.btn_alert_right).performClick();
            tapMapCentre(zone);
            waitFor("the address", () -> "1 Main St".equals(text(zone, R.id.sec_zone_tv_address)));
        }
        return zone;
    }

    private static int icon(Activity activity) {
        // Compares by the resource id the drawable was created from, which Robolectric records.
        return shadowOf(((ImageView) activity.findViewById(R.id.sec_zone_icon_home)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> items(AlertDialog list) {
        List<String> items = new ArrayList<>();
        // Item texts are turned into strings so the lists compare with equals against plain
        // strings.
        for (CharSequence item : shadowOf(list).getItems()) {
            items.add(item.toString());
        }
        return items;
    }

    @Test
    public void theMainScreensRowListsTheWatchsZonesToShowEditOrAddOne() {
        // A last known fix at latitude and longitude zero is enough here, since this test only
        // checks names, icons and the radius.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
        // The main screen is built only after the admin holder is stored locally.
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(new Gson().fromJson(
                "{\"holderId\":" + watch.holderId + ",\"holderName\":\"Mia\",\"isAdmin\":1}", HolderBean.class)));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        String add = main.getString(R.string.add_security_setting);

        AlertDialog list = zoneList(main);
        // With no zones yet the list holds only the add entry, so row 0 starts a new zone.
        assertEquals(Collections.singletonList(add), items(list));
        SecurityZoneSetActivity home = pick(main, list, 0, R.id.dialog_edit_zone_btn_home1);
        // The first preset name is expected to show the icon_sec_zone_2 drawable, both here and
        // when the zone is reopened.
        assertEquals(R.drawable.icon_sec_zone_2, icon(home));
        home.findViewById(R.id.act_abs_btn_right).performClick();
        waitFor("the new zone", home::isFinishing);

        list = zoneList(main);
        // Saved zones come before the add entry, which moves to the last row.
        assertEquals(Arrays.asList("Home", add), items(list));
        // Row 0 is now the saved Home zone, so no name dialog is expected.
        SecurityZoneSetActivity shown = pick(main, list, 0, 0);
        assertEquals("Home", text(shown, R.id.sec_zone_tv_name));
        assertEquals(R.drawable.icon_sec_zone_2, icon(shown));
        shown.findViewById(R.id.act_abs_btn_right).performClick();
        ((SeekBar) shown.findViewById(R.id.sec_zone_seekbar_radius)).setProgress(800);
        shown.findViewById(R.id.act_abs_btn_right).performClick();
        waitFor("the edit", shown::isFinishing);
        assertEquals(1, watch.zones.size());
        assertEquals(1000, watch.zones.get(0).get("radius").getAsInt());

        // Row 1 is the add entry, now after Home; the second preset makes a School zone.
        SecurityZoneSetActivity school = pick(main, zoneList(main), 1, R.id.dialog_edit_zone_btn_home2);
        school.findViewById(R.id.act_abs_btn_right).performClick();
        // The icon is checked right after the save tap, before the screen finishes, and the second
        // preset is expected to use icon_sec_zone_1.
        assertEquals(R.drawable.icon_sec_zone_1, icon(school));
        waitFor("the second zone", school::isFinishing);
        // Zones are listed in the order they were added, before the add entry.
        assertEquals(Arrays.asList("Home", "School", add), items(zoneList(main)));
    }

    @Test
    public void noCentreIsRefusedAndANonAdminCannotEdit() {
        // No last known location is set in this test, and the name dialog is dismissed with its
        // left button, so the zone has no centre when saved.
        SecurityZoneSetActivity activity = open(1, null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_left).performClick();
        activity.findViewById(R.id.act_abs_btn_right).performClick();
        // Saving without a centre is refused with a toast, and the end of the test checks that no
        // zone reached the watch.
        assertEquals(activity.getString(R.string.secourity_please_set_location), ShadowToast.getTextOfLatestToast());

        JsonObject zone = new Gson().fromJson("{\"barrierId\":\"z1\",\"railName\":\"Home\",\"address\":\"1 Main St\","
                + "\"latitude\":41.01,\"longitude\":28.97,\"radius\":500,\"weekTime\":\"1111111\","
                + "\"startHours\":\"08:00\",\"endHours\":\"18:00\"}", JsonObject.class);
        // isAdmin 0 opens an existing zone for viewing only.
        SecurityZoneSetActivity viewer = open(0, zone);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.act_abs_btn_right).getVisibility());
        // Counts the shown dialogs before the taps, so a dialog opened by the map, the name row or
        // the time row would change the total.
        int dialogs = ShadowDialog.getShownDialogs().size();
        tapMapCentre(viewer);
        viewer.findViewById(R.id.sec_zone_layout_home).performClick();
        viewer.findViewById(R.id.sec_zone_layout_time).performClick();
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // The time row must not start the time screen for a viewer.
        assertTrue(shadowOf(viewer).getNextStartedActivity() == null);
        assertTrue(watch.zones.isEmpty());
    }
}
