/*
 * Robolectric tests for the launch and login screen, run against an in-process WatchService that
 * setUp starts for each test and tearDown stops. setUp seeds one account and one watch bound to
 * it, and grants the runtime permissions the screen checks. The tests fill the login form, click
 * its buttons and check the toasts, the next started activity and the user that App keeps. The
 * form's own input checks show their toasts at once, while the service's answers arrive later and
 * are polled with waitFor. The register and forgot-password screens are built from the intents the
 * login screen starts, and their results are fed back with receiveResult.
 */
package com.brasavel.capsule.ui.launch;

import static com.brasavel.capsule.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brasavel.capsule.R;
import com.brasavel.capsule.TestSupport;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.ui.MainTabActivity;
import com.brasavel.capsule.ui.setting.UserInfoActivity;
import com.brasavel.utils.MD5;
import com.brasavel.watchservice.WatchService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Start and log in. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private WatchService service;
    private WatchService.Account account;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService();
        // The password is stored as its MD5 hash, yet the tests type the plain "secret" and expect
        // it to be accepted; the phone number given here is what the logged-in user's getTel
        // returns.
        account = service.addAccount("ann@example.com", MD5.MD5Hash("secret"), "5551234");
        service.bind(service.addWatch("860000000000001", "Mia", "18"), account, true);
        // Granted up front; the register test withdraws CAMERA once, and while it is missing the
        // screen stays on the login form.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        service.stop();
    }

    /**
     * The isLogout extra lets these tests use the form at once, without idling the main looper as
     * the first-run test does.
     */
    private WelcomeActivity loginForm() {
        return Robolectric.buildActivity(WelcomeActivity.class,
                new Intent().putExtra("isLogout", true)).setup().get();
    }

    /**
     * Clicking login runs the form's own checks, whose toasts can be read right away; a login that
     * reaches the service has to be waited for.
     */
    private static void type(Activity activity, String username, String password) {
        ((EditText) activity.findViewById(R.id.act_login_edt_username)).setText(username);
        ((EditText) activity.findViewById(R.id.act_login_edt_password)).setText(password);
        activity.findViewById(R.id.act_login_btn_login).performClick();
    }

    @Test
    public void firstRunShowsGuideThenLoginLogsInAndOpensMain() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity activity = controller.get();
        // Idles the main looper for three seconds so delayed launch work runs before the guide
        // pager is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(android.view.View.VISIBLE, activity.findViewById(R.id.welcom_guide_pager).getVisibility());

        type(activity, "ann@example.com", "secret");
        // Polls with peek, which leaves the intent in place, so getNextStartedActivity below still
        // returns it.
        waitFor("the main screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("5551234", App.getUser(activity).getTel());
        assertEquals(account.memberId, App.getUser(activity).getId());
    }

    @Test
    public void refusedInputsAndAnswersShowTheirMessages() {
        WelcomeActivity activity = loginForm();
        // Three local refusals: an empty username, "ann", which fails the username check and gets
        // the register screen's number message, and an empty password. Each toast is read without
        // waiting.
        type(activity, "", "secret");
        assertEquals(activity.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
        type(activity, "ann", "secret");
        assertEquals(activity.getString(R.string.register_first_step_false_number), ShadowToast.getTextOfLatestToast());
        type(activity, "ann@example.com", "");
        assertEquals(activity.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());

        // A wrong password and an unknown account each get their own message from the service, and
        // neither leaves a user stored in App.
        type(activity, "ann@example.com", "wrong");
        waitFor("the refusal", () -> activity.getString(R.string.userorpassword_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        type(activity, "bob@example.com", "secret");
        waitFor("the unknown account", () -> activity.getString(R.string.no_has_member)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertNull(App.getUser(activity));
    }

    @Test
    public void newAccountFromRegisterLogsInAndAsksForThePhoneNumber() {
        WelcomeActivity activity = loginForm();
        activity.findViewById(R.id.act_login_btn_register).performClick();
        Intent register = shadowOf(activity).getNextStartedActivity();
        RegisterActivity registerActivity = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        ((EditText) registerActivity.findViewById(R.id.account_edt_first)).setText("cem@example.com");
        ((EditText) registerActivity.findViewById(R.id.account_edt_second)).setText("pw");
        registerActivity.findViewById(R.id.account_btn_submit).performClick();
        // The register screen finishes only after the service has made the account.
        waitFor("registration", registerActivity::isFinishing);
        assertNotNull(service.accounts.get("cem@example.com"));

        Intent registered = shadowOf(registerActivity).getResultIntent();
        // This first result has its password replaced by "x", so the login made from it is
        // refused, but the form stays shown with the registered username filled in.
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, new Intent(registered).putExtra("password", "x"));
        waitFor("the refusal", () -> activity.getString(R.string.userorpassword_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_login_layout_login).getVisibility());
        assertEquals("cem@example.com", ((EditText) activity.findViewById(R.id.act_login_edt_username)).getText().toString());
        // With CAMERA denied, the same result moves nothing on: the login layout stays visible.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, registered);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.act_login_layout_login).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Clearing the started intents means the next peek sees only what the third, unchanged
        // result starts.
        shadowOf(activity).clearNextStartedActivities();

        shadowOf(activity).receiveResult(register, Activity.RESULT_OK, registered);
        waitFor("the phone number screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        // After registering with an email, the stored user's mobile holds that email, and the
        // phone number screen opens instead of the main one.
        assertEquals("cem@example.com", App.getUser(activity).getMobile());
    }

    @Test
    public void forgotPasswordComesBackWithTheAccountAndAStoredUserSkipsTheForm() {
        WelcomeActivity activity = loginForm();
        ((EditText) activity.findViewById(R.id.act_login_edt_username)).setText("ann@example.com");
        // The typed username travels to the forgot-password screen, which is submitted without
        // typing and hands the same username back with RESULT_OK.
        activity.findViewById(R.id.act_login_btn_forget).performClick();
        Intent forget = shadowOf(activity).getNextStartedActivity();
        ForgotPasswordActivity forgotActivity = Robolectric.buildActivity(ForgotPasswordActivity.class, forget)
                .setup().get();
        forgotActivity.findViewById(R.id.account_btn_submit).performClick();
        waitFor("the reset", forgotActivity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(forgotActivity).getResultCode());
        assertEquals("ann@example.com", shadowOf(forgotActivity).getResultIntent().getStringExtra("username"));

        // With a user already stored, a launch without isLogout goes to the main screen by itself
        // once the looper runs.
        TestSupport.login(service, account);
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MainTabActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
