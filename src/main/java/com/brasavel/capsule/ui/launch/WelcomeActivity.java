/*
 * Runs the app's launch screen as three display states: a splash, a four-page guide pager and a
 * login form, with mState recording which one is showing. onCreate publishes HTTP header values to
 * App, then after a delay resumes a stored user, shows the guide when the stored version code is
 * behind the current one, or animates the splash into the login form. Login checks the fields,
 * hashes the password and chains two API calls through onApiResult: a token login, then a
 * user-info fetch whose user is saved and routed by nextStep. A fixed runtime permission set must
 * be held before login is sent.
 */
package com.brasavel.capsule.ui.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.orhanobut.hawk.Hawk;
import com.brasavel.capsule.R;
import com.brasavel.capsule.base.App;
import com.brasavel.capsule.base.BaseActivity;
import com.brasavel.capsule.bean.Oauth2LoginBean;
import com.brasavel.capsule.bean.ReturnBean;
import com.brasavel.capsule.bean.User;
import com.brasavel.capsule.database.DBAdapter;
import com.brasavel.capsule.http.ApiEnum;
import com.brasavel.capsule.http.SWHttpApi;
import com.brasavel.capsule.ui.setting.UserInfoActivity;
import com.brasavel.utils.CommonUtils;
import com.brasavel.utils.ImageUtils;
import com.brasavel.utils.MD5;
import com.brasavel.utils.ScreenUtils;
import com.brasavel.utils.StatusBarColorUtils;
import com.brasavel.utils.StringUtil;
import com.brasavel.utils.ToastUtil;
import com.brasavel.widget.ProgressHUD;
import com.brasavel.widget.edittext.CommonEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class WelcomeActivity extends BaseActivity implements View.OnClickListener,
        EasyPermissions.PermissionCallbacks,
        EasyPermissions.RationaleCallbacks {

    private static final String VERSION_PREF = "version";
    /**
     * Milliseconds: the splash delay (halved to 1000 when a user is stored), the logo animation
     * length, and one less (1999) for the welcome text animation.
     */
    private static final long TIME_DELAYED = 2000;

    /**
     * onBackPressed acts on these states; setState is the only place that moves mState between
     * them.
     */
    private static final int STATE_SPLASH = 0;
    private static final int STATE_GUIDE = 1;
    private static final int STATE_LOGIN = 2;

    /**
     * Request codes that onActivityResult uses to tell the register result from the
     * forgot-password result.
     */
    private static final int REQUEST_REGISTER = 101;
    private static final int REQUEST_FORGET = 102;

    @ViewInject(R.id.welcome_framelayout)
    private FrameLayout mFrameLayout;
    @ViewInject(R.id.act_login_layout_splash)
    private View mSplashLayout;
    @ViewInject(R.id.act_login_iv_splashlogo)
    private ImageView mSplashLogo;
    @ViewInject(R.id.act_login_tv_welcome)
    private TextView mSplashTv;
    @ViewInject(R.id.act_login_layout_login)
    private View mLoginLayout;
    @ViewInject(R.id.act_login_iv_loginlogo)
    private ImageView mLoginLogo;
    @ViewInject(R.id.act_login_edt_username)
    private CommonEditText mUsernameEdt;
    @ViewInject(R.id.act_login_edt_password)
    private CommonEditText mPasswordEdt;
    @ViewInject(R.id.welcom_guide_pager)
    private ViewPager mPager;

    /**
     * Starts as splash, so back presses are ignored until setState changes it.
     */
    private int mState = STATE_SPLASH;
    private String mUserName = null;
    /**
     * Holds the typed password until login replaces it with its MD5 hash, and GET_USERINFO stores
     * that hash in the saved user.
     */
    private String mPassword = null;

    /**
     * Read from Hawk at startup and replaced by the OAUTH2_LOGIN result, which also copies it to
     * App.Authorization and Hawk.
     */
    public static String Authorization;

    /**
     * Filled by initHttpBaseData on every onCreate and handed to App.setHttpData.
     */
    public static String version;
    public static String client_id;
    public static String client_secret;
    public static String lang;
    public static String timezone;
    public static final String MOBILE = "mobile";
    /**
     * Hawk keys used to persist values between launches.
     */
    public static final String ACCESS_TOKEN = "access_token";
    public static final String CLIENT_ID = "client_id";
    private static final String UPTOKEN = "uptoken";
    private static final String FILEURL = "fileurl";
    public static final String CLIENT_SECRET = "client_secret";
    /**
     * Passed unchanged as the last argument of oauth2TokenLogin.
     */
    private int Pushmode = 2;
    /**
     * Filled across two API results: the alias from the token login, every other field from the
     * user-info call.
     */
    private User oauthUser;
    private String mobile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_welcome);
        // Must follow setContentView so the @ViewInject fields and @OnClick handler bind to views
        // of the inflated layout.
        ViewUtils.inject(this);
        StatusBarColorUtils.setTranslucentStatusBar(this, true);
        // Runs before any request, so App has the header values before login can be sent.
        initHttpBaseData();
        oauthUser = new User();

        mPasswordEdt.setOnKeyListener(new CommonEditText.OnCommonEditTextKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the key-up of Enter submits, so one press, which delivers both a down and
                // an up event, sends one login.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                    login(true);
                    return true;
                }
                return false;
            }
        });

        // A logout intent goes straight to the login form and skips both the delayed routing and
        // the permission request.
        if (getIntent().getBooleanExtra("isLogout", false)) {
            setState(STATE_LOGIN);
        } else {
            // The delay is 2000 ms with no stored user and 1000 ms with one; routing comes first
            // and the permission request follows.
            mSplashLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    nextStep(App.getUser(WelcomeActivity.this));
                    requestPermissionTask();
                }
            }, App.getUser(this) == null ? TIME_DELAYED : TIME_DELAYED / 2);
        }

    }

    private void initHttpBaseData() {
        // For example, version code 37 gives "android-37".
        version = "android-" + CommonUtils.getVersionCode(this);
        // With no saved token the header value is the empty string.
        Authorization = Hawk.get(ACCESS_TOKEN, "");
        // Language comes from the resource configuration and country from the default locale, e.g.
        // "en" and "US" give "en-US".
        lang = getResources().getConfiguration().locale.getLanguage() + "-" + Locale.getDefault().getCountry();
        // The short name of the standard (non-daylight) time zone.
        timezone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        client_id = Hawk.get(CLIENT_ID, "YOUR_CLIENT_ID");
        App.setHttpData(version, Authorization, lang, timezone, client_id);
    }

    private void startSplashAnimation() {
        // Screen positions are read now, so the logos and text must already be laid out for the
        // offsets to be right.
        int[] splashLogo = new int[2], loginLogo = new int[2];
        int[] splashTv = new int[2];
        mSplashLogo.getLocationOnScreen(splashLogo);
        mLoginLogo.getLocationOnScreen(loginLogo);
        mSplashTv.getLocationOnScreen(splashTv);

        // Moves the splash logo vertically by the gap to the login logo, e.g. splash y 800 and
        // login y 300 give -500, an upward move.
        TranslateAnimation animator = new TranslateAnimation(0, 0, 0, loginLogo[1] - splashLogo[1]);

        // Drops the welcome text to the screen bottom, e.g. height 1920 minus y 1000 gives 920 px,
        // speeding up with factor 2.
        TranslateAnimation animator1 = new TranslateAnimation(0, 0, 0, ScreenUtils.getScreenHeight(this) - splashTv[1]);
        // One millisecond shorter than the logo animation, so the text finishes before the logo's
        // end switches to the login state.
        animator1.setDuration(TIME_DELAYED-1);
        animator1.setInterpolator(new AccelerateInterpolator(2));

        animator.setDuration(TIME_DELAYED);
        animator.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Switching to login when the logo stops is what hides the splash layout and shows
                // the form.
                setState(STATE_LOGIN);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mSplashLogo.startAnimation(animator);
        mSplashTv.startAnimation(animator1);
    }

    /**
     * Shows one layer and records it in mState; any other value changes nothing.
     */
    private void setState(int state) {
        switch (state) {
            case STATE_SPLASH:
                mState = STATE_SPLASH;
                // INVISIBLE keeps the login layout in place, so mLoginLogo still has a screen
                // position for startSplashAnimation to measure.
                mLoginLayout.setVisibility(View.INVISIBLE);
                mPager.setVisibility(View.GONE);
                mSplashLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_GUIDE:
                mState = STATE_GUIDE;
                mPager.setVisibility(View.VISIBLE);
                mLoginLayout.setVisibility(View.INVISIBLE);
                // A new adapter is built each time the guide is entered.
                mPager.setAdapter(new GuidePagerAdapter(this));
                break;
            case STATE_LOGIN:
                // The login background is only set here, so it stays after the first switch to
                // login.
                mFrameLayout.setBackgroundResource(R.drawable.wiky_login_backgroud);
                mState = STATE_LOGIN;
                mSplashLayout.setVisibility(View.GONE);
                mPager.setVisibility(View.GONE);
                mLoginLayout.setVisibility(View.VISIBLE);
                // An account already in the field (as typed or returned) is kept.
                if (StringUtil.isEmpty(mUsernameEdt.getText().toString()))
                    mUsernameEdt.setText((String) Hawk.get("pref_account", null));

                break;
        }
    }

    /**
     * reportError only decides whether a failed check shows a toast; every shown caller passes
     * true.
     */
    private void login(boolean reportError) {
        // The username is trimmed but the password is used exactly as typed.
        mUserName = mUsernameEdt.getText().toString().trim();
        mPassword = mPasswordEdt.getText().toString();

        if (StringUtil.isEmpty(mUserName)) {
            if (reportError)
                ToastUtil.show(this, R.string.login_username_empty);
            return;
        }

        // The username must pass CommonUtils.isEmail, checked after emptiness and before the
        // password.
        if (!CommonUtils.isEmail(mUserName)) {
            if (reportError)
                ToastUtil.show(this, R.string.register_first_step_false_number);
            return;
        }

        if (StringUtil.isEmpty(mPassword)) {
            if (reportError)
                ToastUtil.show(this, R.string.login_password_empty);
            return;
        }

        User user = App.getUser(WelcomeActivity.this);
        // A different account is logging in: clear the stored local data
        if (user != null) {
            if (!mUserName.equals(user.getMobile())) {
                DBAdapter.delAllData(WelcomeActivity.this);
            }
        }

        // Persists the current client id so initHttpBaseData reads it on the next launch.
        Hawk.put(CLIENT_ID, client_id);
        // From here on mPassword holds the hash, which is what is sent and later stored in the
        // user.
        mPassword = MD5.MD5Hash(mPassword);

        // Without the full permission set no request is sent; the form is shown again and the
        // permissions are asked for.
        if (hasAllPermissions()) {
            ProgressHUD.showProgress(this, R.string.login_logining);
            // The username goes through respaceAtoJ here; the result comes back in onApiResult as
            // OAUTH2_LOGIN.
            SWHttpApi.oauth2TokenLogin(this, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", CommonUtils.respaceAtoJ(mUserName), mPassword, version, lang, timezone, Pushmode);

        } else {
            setState(STATE_LOGIN);
            requestPermissionTask();
        }
    }

    /**
     * A null user means no one is signed in; otherwise the user is shown in the form and sent on
     * to the next screen.
     */
    private void nextStep(User user) {
        if (user != null) {
            mUsernameEdt.setText(CommonUtils.respaceJtoA(user.getMobile()));
            mPasswordEdt.setText(user.getPassword());
            // Saves the displayed account so a later login form is pre-filled with it.
            Hawk.put("pref_account", mUsernameEdt.getText().toString());
            // A user with no tel goes to UserInfoActivity flagged requested_by_app, and this
            // screen finishes; otherwise the main screen opens.
            if (StringUtil.isEmpty(user.getTel())) {
                startActivity(new Intent(this, UserInfoActivity.class).putExtra("requested_by_app", true));
                finish();
            } else {
                App.startMain(this,true);
            }
        } else {
            // A missing stored version reads as 0, so the first run always shows the guide.
            int versionCode = Hawk.get(VERSION_PREF, 0);
            int newVersionCode = CommonUtils.getVersion(this);
            // For example, stored 4 and current 5 stores 5 and shows the guide; on the next launch
            // 5 is not above 5, so the splash animation runs.
            if (newVersionCode > versionCode) {
                Hawk.put(VERSION_PREF, newVersionCode);
                setState(STATE_GUIDE);
            } else {
                startSplashAnimation();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the result intent is then read without a null check.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGISTER:
                    // After registration both fields are filled from the result and login starts
                    // at once.
                    mUserName = data.getStringExtra("username");
                    mPassword = data.getStringExtra("password");
                    mUsernameEdt.setText(mUserName);
                    mPasswordEdt.setText(mPassword);
                    setState(STATE_SPLASH);
                    login(true);
                    break;
                case REQUEST_FORGET:
                    // After password recovery only the username is filled; the password field
                    // keeps whatever it held.
                    mUserName = data.getStringExtra("username");
                    mUsernameEdt.setText(mUserName);
                    setState(STATE_LOGIN);
                    break;
            }
        }
    }

    @Override
    @OnClick({R.id.act_login_btn_forget, R.id.act_login_btn_login, R.id.act_login_btn_register,
            R.id.act_login_btn_splash_logo, R.id.act_login_btn_settings, R.id.btn_startuse,
            R.id.btn_startuse_red, R.id.btn_startuse_white})
    public void onClick(View view) {
        // Only four of the listed ids have cases; the rest fall to default and do nothing.
        switch (view.getId()) {
            case R.id.act_login_btn_forget:
                // The trimmed username is passed on so the recovery screen can start from it.
                mUserName = mUsernameEdt.getText().toString().trim();
                Intent forgePassword = new Intent();
                forgePassword.setClass(this, ForgotPasswordActivity.class);
                forgePassword.putExtra("username", mUserName);
                startActivityForResult(forgePassword, REQUEST_FORGET);
                break;
            case R.id.act_login_btn_login:
                login(true);
                break;
            case R.id.act_login_btn_register:
                startActivityForResult(new Intent(WelcomeActivity.this, RegisterActivity.class), REQUEST_REGISTER);
                break;
            // Leaving the guide replays the splash layout and its animation, which then opens the
            // login form.
            case R.id.btn_startuse:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            default:
                break;
        }
    }

    @Override
    public void onApiResult(boolean result, String errorMessage, ApiEnum apiName, ReturnBean<?> beanData, Object object) {
        // Success dismisses the progress shown by login before handling either call.
        if (result) {
            ProgressHUD.dismissProgress(this);
            Oauth2LoginBean oauth2TokenBean;
            switch (apiName) {
                case OAUTH2_LOGIN:
                    oauth2TokenBean = (Oauth2LoginBean) beanData.getObject();
                    // The token is kept in three places: this static field, App, and Hawk under
                    // ACCESS_TOKEN.
                    Authorization = oauth2TokenBean.getAccess_token();
                    App.Authorization = Authorization;
                    oauthUser.setAlias(oauth2TokenBean.getAlias());
                    App.REAL_FILE_HOST = oauth2TokenBean.getFileUrl();
                    Hawk.put(ACCESS_TOKEN, oauth2TokenBean.getAccess_token());
                    Hawk.put(UPTOKEN, oauth2TokenBean.getUpToken());
                    Hawk.put(FILEURL, oauth2TokenBean.getFileUrl());
                    // The second step of login: its result returns here as GET_USERINFO.
                    SWHttpApi.getUserInfo(this, oauth2TokenBean.getMemberId());
                    break;
                case GET_USERINFO:
                    oauth2TokenBean = (Oauth2LoginBean) beanData.getObject();
                    // The member id is narrowed to int for the stored user.
                    oauthUser.setId((int) oauth2TokenBean.getMemberId());
                    oauthUser.setPassword(mPassword);
                    oauthUser.setNickName(oauth2TokenBean.getNickName());
                    oauthUser.setMobile(oauth2TokenBean.getMobile());
                    oauthUser.setAvatar(oauth2TokenBean.getAvatar());
                    oauthUser.setGender(oauth2TokenBean.getGender());
                    oauthUser.setTel(oauth2TokenBean.getTel());
                    // Saving before nextStep means App.getUser returns this user on the next
                    // launch.
                    App.setUser(this,oauthUser);
                    nextStep(oauthUser);
                    break;
            }
        } else {
            // Any failure of either call brings back the login form before the error is shown.
            setState(STATE_LOGIN);
            if (beanData != null) {
                // A response code of "20002" picks the no_has_member message, any other code
                // userorpassword_error, and no response at all the network error.
                if (beanData.getCode().equals("20002")){
                    ProgressHUD.dismissProgress(this, false, R.string.no_has_member);
                }else
                ProgressHUD.dismissProgress(this, false, R.string.userorpassword_error);
            } else {
                ProgressHUD.dismissProgress(this, false, R.string.unknown_network_error);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash, so the animation can't be cut short.
        switch (mState) {
            case STATE_SPLASH:
                break;
            // Back from the guide skips the remaining pages and plays the splash animation into
            // login.
            case STATE_GUIDE:
                setState(STATE_SPLASH);
                startSplashAnimation();
                break;
            case STATE_LOGIN:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Four fixed pages built once and reused; instantiateItem returns the page view itself, so
     * isViewFromObject compares by identity.
     */
    private class GuidePagerAdapter extends PagerAdapter {
        private List<View> listViews = new ArrayList<>();

        public GuidePagerAdapter(Context context) {
            ImageView image1 = new ImageView(context);
            image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image1.setBackgroundResource(R.drawable.welcome_page1);

            ImageView image2 = new ImageView(context);
            image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image2.setBackgroundResource(R.drawable.welcome_page2);

            ImageView image3 = new ImageView(context);
            image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image3.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            image3.setBackgroundResource(R.drawable.welcome_page3);

            // The last page is inflated here, after injection, so its button's click listener is
            // set by hand and reaches onClick as btn_startuse.
            View image4 = LayoutInflater.from(context).inflate(R.layout.navigation_last_page, null);
            Button btn = (Button) image4.findViewById(R.id.btn_startuse);
            btn.setOnClickListener(WelcomeActivity.this);

            listViews.add(image1);
            listViews.add(image2);
            listViews.add(image3);
            listViews.add(image4);

        }

        @Override
        public int getCount() {
            return listViews.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view but keeps it in listViews for reuse.
            container.removeView(listViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Index 0 puts the page first in the container; the pager places pages by position, so
            // this order does not matter.
            container.addView(listViews.get(position), 0);
            return listViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private static final int ARRAY_PERM = 128;

    /**
     * All six must be held for hasAllPermissions to be true, which login needs.
     */
    String[] PERMISSION_ARRAY = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    /**
     * EasyPermissions calls this again when the whole set has been granted, so initialisation runs
     * then.
     */
    @AfterPermissionGranted(ARRAY_PERM)
    public void requestPermissionTask() {

        if (hasAllPermissions()) {
            // ImageUtils is set up on the app SD directory with the default avatar as both
            // drawable arguments.
            ImageUtils.init(this, App.getAppSDDir(), R.drawable.avatar_1_def, R.drawable.avatar_1_def);

        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.please_allow_permission), ARRAY_PERM, PERMISSION_ARRAY);

        }
    }

    private boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSION_ARRAY);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Below Android Q this initialises ImageUtils as soon as any requested permission is
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            ImageUtils.init(this, App.getAppSDDir(), R.drawable.avatar_1_def, R.drawable.avatar_1_def);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only permanent denial opens the settings dialog; otherwise the next login asks again.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is what lets EasyPermissions call the callbacks and the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * The rationale dialog's choices need no handling; the grant callbacks cover the outcome.
     */
    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    @Override
    public void onRationaleDenied(int requestCode) {

    }
}
