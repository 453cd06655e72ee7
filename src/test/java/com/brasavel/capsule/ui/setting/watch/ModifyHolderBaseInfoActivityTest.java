/*
 * Robolectric tests for the wearer's profile screen, run against an in-process WatchService whose
 * watch fields setUp fills. open binds a new account to the watch as admin or not, logs it in,
 * stores the matching HolderBean in the local database and launches the screen with it. It returns
 * once the name from the service shows. Rows open a ChooseDialog or a date popup, the avatar row
 * starts a picker for a result, and the right title button saves. The tests check the shown texts,
 * the toasts, the service's watch fields and files, and the local database copy.
 */
package com.brasavel.capsule.ui.setting.watch;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.bean.HolderBean;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.ui.TakePhotoActivity;
import com.brasavel.utils.MD5;
import com.brasavel.widget.ChooseDialog;
import com.brasavel.watchservice.WatchService;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.Collections;

/** The wearer's profile. */
@RunWith(RobolectricTestRunner.class)
public class ModifyHolderBaseInfoActivityTest {

    private WatchService service;
    private WatchService.Watch watch;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        watch = service.addWatch("860000000000001", "Mia", "18");
        watch.sim = "5550001";
        watch.sex = "woman";
        watch.height = "120";
        watch.grade = "2";
        // The service's stored values; the screen shows "woman" as Girl and grade "2" as Grade 1.
        watch.birthday = "2018-05-04";
    }

    @After
    public void tearDown() {
        service.stop();
    }

    private ModifyHolderBaseInfoActivity open(boolean admin) {
        // The account has no phone number; bind's last argument sets whether it is the watch's
        // admin, and open is called once per test.
        WatchService.Account account = service.addAccount("ann@example.com", MD5.MD5Hash("secret"), null);
        service.bind(watch, account, admin);
        TestSupport.login(service, account);
        HolderBean holder = new Gson().fromJson("{\"holderId\":" + watch.holderId + ",\"monitorId\":"
                + account.memberId + ",\"isAdmin\":" + (admin ? 1 : 0) + ",\"sim\":\"5550001\"}", HolderBean.class);
        // The locally saved holder gives the save test a stored copy to compare with the service
        // afterwards.
        DBAdapter.saveHolders(RuntimeEnvironment.getApplication(), Collections.singletonList(holder));
        ModifyHolderBaseInfoActivity activity = Robolectric.buildActivity(ModifyHolderBaseInfoActivity.class,
                new Intent().putExtra("current_holder", holder)).setup().get();
        waitFor("the details", () -> "Mia".equals(text(activity, R.id.name)));
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * value is the picker's position, not the shown text: height value 80 shows as "130 cm".
     */
    private static void choose(Activity activity, int row, int value) {
        activity.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.choose_picker)).setValue(value);
        dialog.findViewById(R.id.choose_ok).performClick();
    }

    private static void pickBirthday(Activity activity, int year) {
        activity.findViewById(R.id.birthday_button).performClick();
        PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((DatePicker) window.getContentView().findViewById(R.id.date_picker)).updateDate(year, 0, 2);
        window.getContentView().findViewById(R.id.choose_ok).performClick();
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.act_abs_btn_right).performClick();
    }

    @Test
    public void adminEditsTheDetailsAndSaves() throws Exception {
        ModifyHolderBaseInfoActivity activity = open(true);
        assertArrayEquals(new String[]{"5550001", "120", "Grade 1", "Girl", "2018-05-04"},
                new String[]{text(activity, R.id.phone_number), text(activity, R.id.tv_height),
                        text(activity, R.id.tv_grade), text(activity, R.id.tv_sex), text(activity, R.id.birthday)});

        ((EditText) activity.findViewById(R.id.name)).setText("Mila");
        choose(activity, R.id.ll_height, 80);
        choose(activity, R.id.ll_grade, 3);
        choose(activity, R.id.layout_Sex, 0);
        pickBirthday(activity, 2017);
        activity.findViewById(R.id.ll_avatar).performClick();
        // Item 1 of the avatar dialog starts the activity whose result carries the photo path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A three-byte file serves as the picked photo so that the upload can be matched byte for
        // byte in the service.
        File photo = File.createTempFile("photo", ".jpg");
        photo.deleteOnExit();
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra(TakePhotoActivity.EXTRA_PATH, photo.getPath()));
        assertEquals("130 cm", text(activity, R.id.tv_height));
        save(activity);
        waitFor("the save", activity::isFinishing);

        assertEquals(activity.getString(R.string.submit_succeed), ShadowToast.getTextOfLatestToast());
        HolderBean stored = DBAdapter.getHolderById(activity, watch.holderId);
        // The service's watch and the local database must both hold the new values: height picker
        // 80 saved as "130", grade 3 as "3", sex 0 as "male".
        String[] expected = {"Mila", "130", "3", "male", "2017-01-02", watch.fullAvatar};
        assertArrayEquals(expected, new String[]{watch.holderName, watch.height, watch.grade, watch.sex,
                watch.birthday, watch.fullAvatar});
        assertArrayEquals(expected, new String[]{stored.getHolderName(), stored.getHeight(), stored.getGrade(),
                stored.getSex(), stored.getBirthday(), stored.getFullAvatar()});
        // The file name after the last slash of fullAvatar keys the uploaded bytes in the service.
        assertArrayEquals(new byte[]{1, 2, 3}, service.files.get(watch.fullAvatar.substring(
                watch.fullAvatar.lastIndexOf('/') + 1)));
    }

    @Test
    public void unchangedEmptyPhoneOrNameAndFutureBirthdayAreRefused() throws Exception {
        ModifyHolderBaseInfoActivity activity = open(true);
        save(activity);
        // Saving with nothing changed leaves the screen open; the sleep and idle give any answer
        // time to arrive before that is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        ((EditText) activity.findViewById(R.id.phone_number)).setText("");
        // The phone is checked first and the name next, and each is refused with its own toast.
        save(activity);
        assertEquals(activity.getString(R.string.set_capsuleinfo_sim_hint), ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.phone_number)).setText("5550001");
        ((EditText) activity.findViewById(R.id.name)).setText("");
        save(activity);
        assertEquals(activity.getString(R.string.name_null_value_remide), ShadowToast.getTextOfLatestToast());

        // A birthday in next year is refused with a toast, and the shown date stays as it was.
        pickBirthday(activity, Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals(activity.getString(R.string.birthday_after_today), ShadowToast.getTextOfLatestToast());
        assertEquals("2018-05-04", text(activity, R.id.birthday));
    }

    @Test
    public void nonAdminCannotEdit() {
        ModifyHolderBaseInfoActivity activity = open(false);
        // Without admin, the save button and the icHeight view are hidden, the name can't be
        // edited, and the height and birthday rows open nothing.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.act_abs_btn_right).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.icHeight).getVisibility());
        assertFalse(activity.findViewById(R.id.name).isEnabled());
        activity.findViewById(R.id.ll_height).performClick();
        activity.findViewById(R.id.birthday_button).performClick();
        assertFalse(ShadowDialog.getLatestDialog() instanceof ChooseDialog);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

        // opened without a holder, the screen just closes
        ActivityController<ModifyHolderBaseInfoActivity> none =
                Robolectric.buildActivity(ModifyHolderBaseInfoActivity.class, new Intent()).create();
        assertTrue(none.get().isFinishing());
        none.destroy();
    }
}
