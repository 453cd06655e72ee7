/*
 * Logs in against the test watch service, stores one watch with holderId 7 locally, opens the main
 * screen, switches to its settings list and clicks items by position. Position 2 must start
 * ClockListActivity with the user and the holder as Serializable extras. Position 6 first starts
 * EditTypeActivity with type -1; after a result with request code 112 and back_type 1, the next
 * click passes type 1. The positions are tied to the list's order, so reordering the list breaks
 * these checks.
 */
package com.brasavel.capsule.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.setting.watch.ClockListActivity;
import com.brasavel.capsule.ui.setting.watch.EditTypeActivity;
import com.brasavel.watchservice.WatchService;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The main screen's settings list opens each watch screen with the user and the current watch. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

    @Test
    public void settingsOpenTheWatchScreensAndKeepTheChosenMemberType() throws Exception {
        WatchService service = TestSupport.startService();
        WatchService.Account account = service.addAccount("ann@example.com", "pw", "1");
        TestSupport.login(service, account);
        // No imei is given; only holderId 7 is checked later.
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(
                new Gson().fromJson("{\"holderId\":7,\"holderName\":\"Mia\",\"devicetype\":\"18\"}", HolderBean.class)));
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        main.findViewById(R.id.main_tab_settings).performClick();
        ListView list = main.findViewById(R.id.main_tab_settings_list);

        // The clicked view passed here is null, so only position 2 reaches the listener, which
        // therefore must not rely on the view.
        list.performItemClick(null, 2, 0);
        Intent alarms = shadowOf(main).getNextStartedActivity();
        assertEquals(ClockListActivity.class.getName(), alarms.getComponent().getClassName());
        assertNotNull(alarms.getSerializableExtra("current_user"));
        assertEquals(7, ((HolderBean) alarms.getSerializableExtra("current_holder")).getHolderId());

        list.performItemClick(null, 6, 0);
        Intent type = shadowOf(main).getNextStartedActivity();
        assertEquals(EditTypeActivity.class.getName(), type.getComponent().getClassName());
        assertEquals(-1, type.getIntExtra("type", 0));
        // Delivers a result for request code 112 carrying back_type 1; the screen is expected to
        // keep that value for the next open.
        shadowOf(main).receiveResult(type, 112, new Intent().putExtra("back_type", 1));
        list.performItemClick(null, 6, 0);
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("type", 0));
        service.stop();
    }
}
