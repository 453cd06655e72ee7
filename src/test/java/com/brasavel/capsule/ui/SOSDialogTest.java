/*
 * sos builds a type-14 push record for holder 7, saves it through DBAdapter into capsule.db and
 * returns it; open passes that record to SOSDialogActivity as the messagedata extra. isRead reads
 * is_read from the first push_message row, so it assumes the saved record is the first row in the
 * table. The tests cover a record with position and address, one without a position, one with a
 * position but no address, and SOSDialogNoAddressActivity opened with holderId alone.
 */
package com.brasavel.capsule.ui;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.bean.PushMessageData;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.map.PushMsgDetailMapActivity;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The SOS alert dialogs. */
@RunWith(RobolectricTestRunner.class)
public class SOSDialogTest {

    private static PushMessageData sos(String lat, String lon, String address) {
        PushMessageData data = new PushMessageData();
        data.setType(14);
        data.setName("Mia");
        data.setDatatime("2026-12-17 10:00:00");
        data.setDate("2026-12-17 10:00:00");
        data.setHolderId(7);
        data.setLatitude(lat);
        data.setLongitude(lon);
        data.setAddress(address);
        data.setMessageId(42);
        // Saved first because isRead and the address wait read the stored row, not this object.
        DBAdapter.savePushData(RuntimeEnvironment.getApplication(), data);
        return data;
    }

    private static SOSDialogActivity open(PushMessageData data) {
        return Robolectric.buildActivity(SOSDialogActivity.class,
                new Intent().putExtra("messagedata", data)).setup().get();
    }

    private static int isRead() {
        try (Cursor c = RuntimeEnvironment.getApplication().openOrCreateDatabase("capsule.db", 0, null)
                .rawQuery("SELECT is_read FROM push_message", null)) {
            // The result of moveToFirst is ignored; if there is no row, getInt throws and the test
            // fails.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void sosWithPositionShowsItAndLookOpensTheMap() {
        SOSDialogActivity activity = open(sos("41.01", "28.97", "1 Main St"));
        assertEquals(activity.getString(R.string.act_sos_meeage, "Mia"),
                ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        assertEquals("1 Main St", ((TextView) activity.findViewById(R.id.tv_adress)).getText().toString());
        assertEquals("2026-12-17 10:00:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        // Look must open the map, mark the record read and finish the dialog.
        activity.findViewById(R.id.btn_look).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(PushMsgDetailMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals(1, isRead());
        assertTrue(activity.isFinishing());
        // Building the map screen from the exact intent checks that its extras are enough for
        // setup to run without throwing.
        Robolectric.buildActivity(PushMsgDetailMapActivity.class, map).setup();

        // A position but no address: the wait polls push_message until the dialog's address
        // write-back matches the query.
        open(sos("41.01", "28.97", null));
        waitFor("the looked-up address", () -> DatabaseUtils.longForQuery(RuntimeEnvironment.getApplication()
                .openOrCreateDatabase("capsule.db", 0, null), "SELECT COUNT(*) FROM push_message WHERE address = ''", null) > 0);
    }

    @Test
    public void sosWithoutPositionSaysSoAndIsStillRead() {
        SOSDialogActivity activity = open(sos(null, null, null));
        // Without coordinates, Look shows the coordinate_info toast, starts nothing and still
        // marks the record read.
        activity.findViewById(R.id.btn_look).performClick();
        assertEquals(activity.getString(R.string.coordinate_info), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        assertEquals(1, isRead());

        // Empty-string coordinates, and an intent that carries only holderId, must also set up
        // without throwing.
        open(sos("", "", null));
        Robolectric.buildActivity(SOSDialogActivity.class, new Intent().putExtra("holderId", 7L)).setup();
    }

    @Test
    public void sosWithoutAddressNamesTheWearerAndLookOpensTheMainScreen() {
        // The stored holderName is the name the dialog message is expected to show.
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new Gson().fromJson("{\"holderId\":7,\"holderName\":\"Mia\"}", HolderBean.class)));
        SOSDialogNoAddressActivity activity = Robolectric.buildActivity(SOSDialogNoAddressActivity.class,
                new Intent().putExtra("holderId", 7L)).setup().get();
        assertEquals(activity.getString(R.string.sosDialogMessage, "Mia"),
                ((TextView) activity.findViewById(R.id.tv_message)).getText().toString());
        activity.findViewById(R.id.btn_look).performClick();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());
        // Look hands holderId 7 and cmd 2 to the main screen.
        assertEquals(7L, main.getLongExtra("holderId", 0));
        assertEquals(2, main.getIntExtra("cmd", 0));
    }
}
